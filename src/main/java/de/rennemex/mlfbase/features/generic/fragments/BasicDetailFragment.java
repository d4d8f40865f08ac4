/*
 * Shows one article from a feature's cached JSON data as a detail screen. newInstance fetches the
 * feature's cached array, picks the item by article number and fails with NoDataException if
 * nothing matches. onCreateView then fills the title, body text, image with caption and sponsor
 * area, with the module configuration naming which item fields supply each part. Links in the body
 * open in WebAppActivity. Recognized gestures scoring above 1.0 are shown as a toast.
 */
package de.rennemex.mlfbase.features.generic.fragments;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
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
import de.rennemex.mlfbase.utility.TextViewLinkHandler;

import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class BasicDetailFragment extends Fragment implements
        GestureOverlayView.OnGesturePerformedListener {
    private JsonObject item;
    protected String featureName;
    private Feature feature;
    private GestureLibrary gestureLib;


    /**
     * Use this factory rather than the constructor, because onCreateView reads item, featureName
     * and feature, which are only set here, directly on the fields.
     */
    public static BasicDetailFragment newInstance(String featureName, Feature feature, String articleNumber) throws NoDataException {
        BasicDetailFragment fragment = new BasicDetailFragment();
        fragment.feature = feature;
        fragment.featureName = featureName;
        JsonArray result;
        result = CacheUtil.getFeature(feature,
                featureName);


        // Any exception from the lookup and a null match are both turned into NoDataException, so
        // the caller handles a single failure type.
        try {
            fragment.item = JsonUtils.findItemByArticleNumber(result, articleNumber);
            if (fragment.item == null)
            {
                throw new Exception();
            }
        } catch (Exception e){
            throw new NoDataException();
        }

        return fragment;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = gestureLib.recognize(gesture);

        for (Prediction prediction : predictions) {
            // Only predictions with a score above 1.0 are shown, and each of them gets its own
            // toast.
            if (prediction.score > 1.0) {
                Toast.makeText(getActivity(), prediction.name,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_basic_detail,
                container, false);

        TextView textView;

        final ImageView mainImageView = (ImageView) rootView.findViewById(R.id.imageView);
        final TextView textimageitle = (TextView) rootView.findViewById(R.id.textImageTitle);

        // title text
        textView = (TextView) rootView.findViewById(R.id.textMaintitle);
        // The module configuration's DetailsTitleField names which field of the item holds the
        // title, so different modules can show different fields here.
        textView.setText(this.item.get(PEConfigReader.getModuleByString(this.featureName).getString("DetailsTitleField")).getAsString());

        // main text
        textView = (TextView) rootView.findViewById(R.id.textView);
        // The body is assembled from the configured fields by processDetailText. When it is empty,
        // the view keeps its layout text and gets no link handling.
        String text = processDetailText(featureName, item);
        if (!TextUtils.isEmpty(text))
        {
            // Link clicks go to WebAppActivity with the feature name, the module title and the
            // URL. FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
            // application context rather than from an activity.
            textView.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {

                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                 //Start the new task
                        intent.putExtra("CALLER_FEATURENAME", featureName);                 //Tell the helper which fragment is called by this Intent
                        intent.putExtra("TITLE", PEConfigReader.getModuleByString(featureName).getString("Title"));
                        intent.putExtra("URL", url);                                    //The url to open
                        App.getInstance().startActivity(intent);                              //Start the activity
                    }

                }
            });

            textView.setText(HtmlUtil.fromHtml(text));

            // interpret HTML text
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textView, pattern, "http://");
        }


        // Image
        String imgURL = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(this.feature, this.featureName, this.item, this.item.get("ArticleGuid").getAsString());
        // An empty URL means the article has no image, so the image view is hidden instead of
        // being left blank.
        if (!imgURL.equals("")) {
            // Laden des Bildes
            PEImageLoader.getInstance().displayImage(
                    imgURL, mainImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        // The caption is set only once the image has loaded. It comes from the
                        // field named by DetailsImageText and is skipped when that field is
                        // missing or empty, leaving the layout's text.
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Titel setzen
                            if (item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")) != null) {
                                if (!item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString().isEmpty())
                                    textimageitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString());

                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // On a failed load, both the image and its caption are hidden so no
                            // empty frame remains.
                            mainImageView.setVisibility(View.GONE);
                            textimageitle.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } else {
            //hide image, if no image URL
            mainImageView.setVisibility(View.GONE);
        }


        //Sponsor Text

        if (!PEConfigReader.getModuleByString(this.featureName).getString("SponsorText").isEmpty()) {
            // A non-empty SponsorText from the module configuration is shown as is. Otherwise the
            // view is hidden.
            textView = (TextView) rootView.findViewById(R.id.sponsorText);
            textView.setText(PEConfigReader.getModuleByString(this.featureName).getString("SponsorText"));

        } else {
            textView = (TextView) rootView.findViewById(R.id.sponsorText);
            textView.setVisibility(View.GONE);

        }

        // Sponsor Icon
        if (PEConfigReader.getModuleByString(this.featureName).getString("SponsorIcon").isEmpty() == false)
        {
            ImageView sponsorImageView = (ImageView) rootView.findViewById(R.id.imageSponsorIcon);
            // The configured icon name is lowercased and stripped of ".png" to match a drawable
            // name, for example "Sponsor.PNG" becomes "sponsor.png" and then "sponsor".
            String imageName = PEConfigReader.getModuleByString(this.featureName).getString("SponsorIcon").toLowerCase();
            imageName = imageName.replace(".png", "");
            int drawableId = DrawableUtil.getDrawableIntByName(imageName);

            // Only a positive id is applied. Otherwise the view keeps its layout image.
            if (drawableId > 0) {
                sponsorImageView.setImageResource(drawableId);
            }
        } else {
            ImageView sponsorImageView = (ImageView) rootView.findViewById(R.id.imageSponsorIcon);
            sponsorImageView.setVisibility(View.GONE);
        }

        return rootView;
    }


    /**
     * DetailsTextFields is a comma-separated list of item fields. For "Teaser,Body" the result is
     * the Teaser value followed directly by the Body value, with no separator.
     */
    private String processDetailText(String featureName, JsonObject item) {
        String restext = ""; // resulting text
        String[] fields = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields").split(",");

        // A configuration made only of commas splits into an empty array, which yields an empty
        // text.
        if (fields.length == 0) {
            restext = "";
        } else if (fields.length == 1) {
            // With a single field, a missing value yields the default "".
            restext = JsonUtils.getString(item, fields[0], "");
        } else if (fields.length > 1) {
            //add the first entry
            restext = JsonUtils.getString(item, fields[0]);
            // For several fields, the first is read without a default and may be null, so it is
            // reset to "" before the others are appended.
            if (restext == null)
                restext = "";
            //add all others without a line Break
            for (int i = 1; i < fields.length; i++) {
                // Fields the item lacks, and fields holding JSON null, are skipped instead of
                // failing.
                if (fields[i] != null && item.has(fields[i])) {
                    if (!item.get(fields[i]).isJsonNull()) {
                        restext += item.get(fields[i]).getAsString();
                    }
                }
            }
        }


        return restext;
    }


 }
