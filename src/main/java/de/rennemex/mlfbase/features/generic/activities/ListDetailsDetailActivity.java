/*
 * Shows one article from a list feature's cached data. The article is chosen by the "ARTICLEGUID"
 * extra, and its module comes from the "CALLER_FEATURENAME" extra. onCreate fills the title, then
 * the detail text assembled by processDetailText from configured fields, then the main image with
 * an optional caption, then the sponsor text and icon from module config. Links in the text open
 * WebAppActivity. A screen view is tracked on creation and again on each restart. Subclasses
 * supply the Feature type, which selects the cache the article is read from.
 */
package de.rennemex.mlfbase.features.generic.activities;

import android.content.Intent;
import android.graphics.Bitmap;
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
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.config.ListFeatureConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public abstract class ListDetailsDetailActivity extends BaseAppCompatActivity {

    protected JsonObject item;
    protected TextView textTitle;
    protected ImageView mainImageView;
    protected TextView textContent;
    protected TextView textimagetitle;
    protected TextView sponsorText;
    protected ImageView sponsorImage;

    protected String featureName;
    protected Feature featureType;

    /**
     * Concrete subclasses need a no-argument constructor for Android to create them, and they pass
     * their Feature type up through this one.
     */
    public ListDetailsDetailActivity(Feature featureType) {
        this.featureType = featureType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index_detail);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        textTitle = (TextView) findViewById(R.id.textMaintitle);
        mainImageView = (ImageView) findViewById(R.id.imageView);
        textContent = (TextView) findViewById(R.id.textView);
        textimagetitle = (TextView) findViewById(R.id.textImageTitle);
        sponsorText = (TextView)findViewById(R.id.sponsorText);
        sponsorImage = (ImageView)findViewById(R.id.imageSponsorIcon);

        ListFeatureConfig listFeatureModuleWrapper = new ListFeatureConfig(featureName);
        // The article is looked up by GUID in this feature type's cache. Every later step reads
        // fields from this item.
        item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(featureType, featureName), getIntent().getStringExtra("ARTICLEGUID"));


        textTitle.setText(JsonUtils.getString(item ,listFeatureModuleWrapper.getItemTextField()));





        trackViewGA();


        String long_text = processDetailText(featureName, item);

        if (!TextUtils.isEmpty(long_text)) {

            // The handler is set before the text so link taps go to onLinkClick, and empty URLs
            // are ignored.
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(final String url) {
                    if(!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                        // The activity is started from the application context rather than from
                        // this activity, and that requires FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("TITLE", PEConfigReader.getModuleByString(featureName).getString("Title"));
                        intent.putExtra("URL", url);
                        App.getInstance().startActivity(intent);
                    }
                }
            });

            textContent.setText((HtmlUtil.fromHtml(long_text)));
            Pattern p = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");


            Linkify.addLinks(textContent, p, "http://");
        }

        String url_imagepostfix = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(featureType,featureName, item, getIntent().getStringExtra("ARTICLEGUID"));

        // An empty image URL means the item has no picture, so the image view is hidden and no
        // load starts.
        if (!url_imagepostfix.equals("")) {


            PEImageLoader.getInstance().displayImage(url_imagepostfix, mainImageView, new ImageLoadingListener() {

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    // The caption is set only when the item has the field named by
                    // "DetailsImageText" and its value is not empty. Otherwise textimagetitle
                    // keeps its layout text.
                    if (!(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText"))==null) && !item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString().isEmpty()) {

                        textimagetitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString());
                    }

                    ScreenHelper.ImageSize size = ScreenHelper.getImageSize(bitmap);
                    // Portrait bitmaps get the width given by ScreenHelper, and other images keep
                    // the layout width.
                    if (size.isPortraitMode()) {

                        mainImageView.getLayoutParams().width = size.getPortraitWidth();

                    }
                }

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // hide view in case of failure
                    mainImageView.setVisibility(View.GONE);
                    // The caption is hidden along with the failed image so it is not shown without
                    // a picture.
                    textimagetitle.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {

            mainImageView.setVisibility(View.GONE);

        }



        // Show Sponsorblock
        if (!PEConfigReader.getModuleByString(featureName).getString("SponsorText").isEmpty()) {
            sponsorText.setText(PEConfigReader.getModuleByString(featureName).getString("SponsorText"));
        }
        else{
            sponsorText.setVisibility(View.GONE);
        }

        if (!PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").isEmpty()) {

            // The configured file name is turned into a drawable name. For example, "Logo.PNG"
            // becomes "logo.png" and then "logo".
            String imagename = PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").toLowerCase().replace(".png", "");
            int image = DrawableUtil.getDrawableIntByName(imagename);
            // A result of 0 or less leaves sponsorImage visible with whatever the layout gives it.
            if(image > 0){
                sponsorImage.setImageResource(image);
            }
        }
        else{
            sponsorImage.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to this screen from another activity counts as a new view.
        trackViewGA();
    }

    private void trackViewGA(){
        ListFeatureConfig listFeatureModuleWrapper = new ListFeatureConfig(featureName);

        // If a details title field is configured, its item value is used as the label, or "" when
        // the value is missing. Otherwise the label is the module title, the suffix, "-" and the
        // item's "ArticleNumber", such as Title + suffix + "-123".
        String articleN = listFeatureModuleWrapper.getDetailsTitleField() != null ? JsonUtils.getString(item,listFeatureModuleWrapper.getDetailsTitleField(),"") : listFeatureModuleWrapper.getTitle() + MLFGaIntStrings.GroupedTableDetailsDetailScreenSuffix + "-" + item.get("ArticleNumber").getAsString();

        GA.trackView(listFeatureModuleWrapper.getTitleAnalytics(), listFeatureModuleWrapper.getTitleAnalytics()+MLFGaIntStrings.GroupedTableDetailsDetailScreenSuffix, articleN);
    }


    /**
     * Builds the detail text from the comma-separated "DetailsTextFields" config. With one field,
     * the result is that field's value or "". With several, the values are joined in order with no
     * separator, and fields that return null are skipped. For example, "Intro,Body" yields Intro
     * followed by Body. Spaces after commas stay part of the field names.
     */
    private String processDetailText(String module, JsonObject item) {
        String long_text = "";

        String[] details_fields = PEConfigReader.getModuleByString(module).getString("DetailsTextFields").split(",");
        // String.split drops trailing empty strings, so a value made only of commas gives zero
        // fields and an empty result.
        if (details_fields.length == 0) {
            return "";

        }

        if (details_fields.length == 1) {

            return JsonUtils.getString(item, details_fields[0], "");
        } else if (details_fields.length > 1) {
            String beginning = JsonUtils.getString(item, details_fields[0]);
            if (beginning != null) {
                long_text = beginning;
            }

            for (int i = 1; i < details_fields.length; ++i) {
                String field = details_fields[i];
                if (field != null) {
                    String tmp = JsonUtils.getString(item, details_fields[i]);
                    if (tmp != null) {
                        long_text += tmp;
                    }
                }

            }
        }

        return long_text;
    }


}
