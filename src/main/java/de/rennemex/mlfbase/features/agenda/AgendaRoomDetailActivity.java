/*
 * Shows the detail screen for one room entry. onCreate takes the feature name and article GUID
 * from the launching intent, finds the matching entry in the cached Rooms data, and fills the
 * title, an HTML body and an image from it. processDetailText builds the body from the fields
 * listed in the module config. Links in the body open WebAppActivity. trackViewGA reports a view
 * on create and again on every restart, and it reads the same entry that onCreate stores in the
 * item field.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.RoomsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public class AgendaRoomDetailActivity extends BaseAppCompatActivity {

    /**
     * Gives the field that holds the detail title and the screen title for this feature; it is
     * also read inside the link handler.
     */
    private RoomsConfig config;
    private int backColor;
    private int fontColor;
    private LoadImageUtil loadImageUtil;
    private TextView textContent;
    private TextView textTitle;
    private ImageView mainImageView;
    /**
     * Comes from the CALLER_FEATURENAME extra. It selects the config, the cache entry and the
     * analytics module, and it is passed on to WebAppActivity.
     */
    private String featureName;
    /**
     * The room entry whose GUID matches the ARTICLEGUID extra; trackViewGA reads it again on each
     * restart.
     */
    private JsonObject item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_room_detail);

        Intent extras = getIntent();
        featureName = extras.getStringExtra("CALLER_FEATURENAME");

        config = new RoomsConfig(featureName);
        loadImageUtil = new LoadImageUtil();
        mainImageView = findViewById(R.id.imageView);


        textContent = findViewById(R.id.textView);
        textTitle = findViewById(R.id.textMaintitle);

        AppConfig appConfig = new AppConfig();
        backColor = appConfig.getBackgroundColor();
        fontColor = appConfig.getFontColor();

        textContent.setTextColor(fontColor);
        textTitle.setTextColor(fontColor);
        findViewById(R.id.scrollView).setBackgroundColor(backColor);

        // Searches the cached Rooms array of this feature for the entry with the GUID given in the
        // intent.
        item =  JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Rooms, featureName), getIntent().getStringExtra("ARTICLEGUID"));

        // TITLE
        textTitle.setText(JsonUtils.getString(item, config.getDetailsTitleField()));

        // Runs only after item is assigned, because the tracked label is the entry's title field.
        trackViewGA();
        setTitle(config.getTitle());

        String detailText = processDetailText(featureName, item);

        // IF EMPTY
        if (TextUtils.isEmpty(detailText)) {
            // With no body text the view is removed from the layout, so no empty block is left
            // under the title.
            textContent.setVisibility(View.GONE);
        } else {

            // MOVEMENT METHOD
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(final String url) {

                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we are in Application Context!
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("TITLE", config.getTitle());
                        intent.putExtra("URL", url);
                        App.getInstance().startActivity(intent);
                    }
                }
            });

            // TEXT
            textContent.setText(HtmlUtil.fromHtml(detailText));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, pattern, "http://");
        }

        // IMAGE
        String imageUrlForModelWithArticleGuid = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Rooms,
                featureName, item, getIntent().getStringExtra("ARTICLEGUID"));

        // The image URL is derived from the feature, the entry and the GUID, then loaded into the
        // header image.
        loadImageUtil.loadImage(imageUrlForModelWithArticleGuid, mainImageView);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reports the view again when the user comes back to this screen, for example from the web
        // view.
        trackViewGA();
    }



    private void trackViewGA() {
        ConfigModuleWrapper module = new ConfigModuleWrapper(featureName);
        GA.trackView(module.getTitleAnalytics(), module.getTitleAnalytics()
                + MLFGaIntStrings.DetailsSuffix, JsonUtils.getString(item, config.getDetailsTitleField()));
    }

    /**
     * Reads the comma-separated DetailsTextFields setting and returns HTML text. With one field,
     * its value is returned, or "" by default. With several fields, the values are joined with
     * "<br>". For example, "name,floor,info" on {name:"Hall A", floor:null, info:"Level 2"} gives
     * "Hall A<br>Level 2".
     */
    private String processDetailText(String featureName, JsonObject item) {

        String fields = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields");

        String[] fieldsArray = fields.split(",");

        if (fieldsArray.length == 0) {
            return "";
        }

        if (1==fieldsArray.length) {
            return JsonUtils.getString(item, fieldsArray[0], "");
        }


        // several fields: joined with line breaks
        String result = "";

        if (fieldsArray.length > 1) {

            // The first field is read without a default, so a null result leaves result empty
            // instead of failing.
            String tempField0 = JsonUtils.getString(item, fieldsArray[0]);

            if (null != tempField0) {
                result = tempField0;
            }

            for (int i = 1; i < fieldsArray.length; i++) {
                if (null == fieldsArray[i]) {
                    continue;
                }

                // Missing fields and JSON null values are skipped, so they add neither text nor a
                // line break.
                if (!item.has(fieldsArray[i])) {
                    continue;
                }

                if (item.get(fieldsArray[i]).isJsonNull()) {
                    continue;
                }

                // A break is added only after text already exists, so the result never starts with
                // "<br>". A null first field followed by "X" gives just "X".
                if (!TextUtils.isEmpty(result)) {
                    result += "<br>";
                }
                result += item.get(fieldsArray[i]).getAsString();
            }
        }

        return result;
    }
}
