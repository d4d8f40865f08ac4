/*
 * Shows one lexicon article, chosen by the "ARTICLEGUID" extra from the cached items of the module
 * named by "CALLER_FEATURENAME". The title comes from the configured details title field, the body
 * from processDetailText, which joins the configured fields into HTML, and the image from a URL
 * built by PEImageUrlGenerator. Tapped links in the body open WebAppActivity with the module's
 * title.
 */
package de.rennemex.mlfbase.features.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.LexiconConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

/**
 * Lexikon detail activity.
 */
public class LexiconDetailActivity extends BaseAppCompatActivity {

    private JsonObject item;
    private JsonArray items;
    private TextView textTitle;
    private ImageView mainImageView;
    private TextView textContent;
    private Feature featureType = Feature.Lexicon;
    private String featureName;
    private LexiconConfig config;

    private AppConfig appConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexicon_detail);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new LexiconConfig(featureName);
        appConfig = new AppConfig();

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        trackViewGA();

        textTitle = findViewById(R.id.textMaintitle);
        mainImageView = findViewById(R.id.imageView);
        textContent = findViewById(R.id.textView);

        findViewById(R.id.textImageTitle).setVisibility(View.GONE);

        // Reads the module's items from the cache; the article is then found in them by its GUID.
        items = CacheUtil.getFeatureOrNull(Feature.Lexicon, featureName);

        item = JsonUtils.findItemByArticleGuid(items, getIntent().getStringExtra("ARTICLEGUID"));

        // The field shown as the title is chosen by the lexicon config, not fixed.
        textTitle.setText(JsonUtils.getString(item, config.getDetailsTitleField()));
        textTitle.setTextColor(appConfig.getFontColor());

        // If the joined text is empty, the content view gets no link handler and no new text.
        String textToDisplay = processDetailText(featureName, item);
        if (!TextUtils.isEmpty(textToDisplay)) {

            // Set before the text, so link taps go to this handler; empty URLs are ignored.
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // Started from the application context rather than this activity, which is
                        // why FLAG_ACTIVITY_NEW_TASK is set on the next line.
                        Intent myIntent = new Intent(App.getInstance(), WebAppActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myIntent.putExtra("CALLER_FEATURENAME", featureName);
                        myIntent.putExtra("TITLE", PEConfigReader.getModuleByString(featureName).getString("Title"));
                        myIntent.putExtra("URL", url);
                        App.getInstance().startActivity(myIntent);
                    }
                }
            });

            textContent.setText(HtmlUtil.fromHtml(textToDisplay));
            textContent.setTextColor(appConfig.getFontColor());
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, pattern, "http://");
        }

        // The GUID from the intent is passed along with the item to build the image URL.
        String imageURL = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(featureType,
                featureName, item, getIntent().getStringExtra("ARTICLEGUID"));
        LoadImageUtil imageUtil = new LoadImageUtil();
        imageUtil.loadImage(imageURL, mainImageView);

    }

    /**
     * Tracks GA view.
     */
    private void trackViewGA() {
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
        GA.trackView(ContentGroupUtil.formatWithContentGroup(configModuleWrapper.getTitleAnalytics(), featureName),
                configModuleWrapper.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix, configModuleWrapper.getTitle());
    }

    /**
     * Processes details for display
     *
     * @param featureName name of the feature module whose "DetailsTextFields" are used
     * @param item        the article to read the fields from
     * @return the configured fields joined with line breaks
     */
    private String processDetailText(String featureName, JsonObject item) {
        // A comma-separated list of field names such as "Term,Text,Source"; names are not trimmed,
        // so a space after a comma becomes part of the name.
        String detailFields = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields");
        String[] detailString = detailFields.split(",");

        // An empty config value splits into a single empty string, which this check catches;
        // trailing commas produce no extra entries.
        if (detailString.length == 1 && detailString[0].isEmpty()) {
            // empty String, skip
            return "";
        }

        // The first field defaults to ""; the null check below still guards the multi-field case.
        String displayString = JsonUtils.getString(item, detailString[0], "");

        if (detailString.length == 1) {
            // only one field, return it as displayString
            return displayString;
        }
        if (detailString.length > 1) {
            if (displayString == null) {
                // no field in string, we need an empty string
                displayString = "";
            }
            // Each later field that exists and is not JSON null is appended after "<br>". For
            // example, "Term,Text,Source" with Source missing gives "Term value<br>Text value". If
            // the first field is absent, the result starts with "<br>".
            for (int i = 1; i < detailString.length; i++) {
                if (detailString[i] != null && item.has(detailString[i]) && !item.get(detailString[i]).isJsonNull()) {
                    // add linebreak and validated string
                    displayString = displayString + "<br>";
                    displayString = displayString + item.get(detailString[i]).getAsString();
                }
            }
        }
        return displayString;
    }
}
