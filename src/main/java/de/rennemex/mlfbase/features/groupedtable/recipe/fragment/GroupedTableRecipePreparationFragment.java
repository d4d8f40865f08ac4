/*
 * Shows the preparation tab of one recipe: it looks the recipe up in the cached feature data by
 * the article guid from the fragment arguments, fills the title from the configured Name field and
 * renders the body from processDetailText as HTML. The main image loads asynchronously when a URL
 * can be built for the recipe. The image view is hidden when the URL is empty or loading fails,
 * and narrowed to a portrait width when the loaded bitmap is portrait. A screen view is tracked
 * with the configured preparation text and the recipe name.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class GroupedTableRecipePreparationFragment extends GroupedTableRecipeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String featureName = getArguments().getString("featureName");
        String articleGuid = getArguments().getString("ARTICLEGUID");
        JsonObject detailsData = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.GroupedTable_Recipe, featureName), articleGuid);

        View rootView = inflater.inflate(R.layout.activity_recipes, container, false);

        // set the title of the recipe
        ((TextView) rootView.findViewById(R.id.textMaintitle)).setText(detailsData.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());

        // set the preparation text
        ((TextView) rootView.findViewById(R.id.textView)).setText(HtmlUtil.fromHtml(processDetailText(featureName, detailsData)));

        // main image
        final ImageView mainImageView = (ImageView) rootView.findViewById(R.id.imageView);
        // An empty string means no image for this recipe, and the branch below hides the view in
        // that case.
        String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.GroupedTable_Recipe, featureName, detailsData, articleGuid);

        if (!imageUrl.equals("")) {
            PEImageLoader.getInstance().displayImage(imageUrl, mainImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // GONE removes the image view from layout, so a failed load leaves no blank
                    // space above the text.
                    mainImageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ScreenHelper.ImageSize imgSize = ScreenHelper.getImageSize(loadedImage);
                    if (imgSize.isPortraitMode()) {
                        // Only the width changes, and only for portrait images; other images keep
                        // the layout's own size.
                        mainImageView.getLayoutParams().width = imgSize.getPortraitWidth();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else {
            mainImageView.setVisibility(View.GONE);
        }

        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesPreparationSuffix, PEConfigReader.getModuleByString(featureName).getString("TextPreparation") + " - " + detailsData.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
        return rootView;
    }

    /**
     * Splits the configured PreparationFields list and joins the field values in order with no
     * separator, e.g. "Steps,Tips" gives the Steps value directly followed by the Tips value. The
     * first field is read without a presence check, so it must exist in the recipe; later fields
     * are skipped when absent or JSON null.
     */
    String processDetailText(final String featureName, final JsonObject detailsData) {
        String[] itemsToShow = PEConfigReader.getModuleByString(featureName).getString("PreparationFields").split(",");
        String detailText = "";

        // Concatenate the configured fields; further fields are only appended if present
        if (itemsToShow.length == 0) {
            return detailText;
        }
        if (itemsToShow.length == 1) {
            // Single element
            detailText = detailsData.get(itemsToShow[0]).getAsString();
        }
        else if (itemsToShow.length > 1) {
            // We have more than one elements mapped
            detailText = detailsData.get(itemsToShow[0]).getAsString();
            // Starting at index 1 keeps the first field, already read above, from being appended
            // twice.
            for (int i = 1; i < itemsToShow.length; i++) {
                if (itemsToShow[i] != null && detailsData.has(itemsToShow[i]) && !detailsData.get(itemsToShow[i]).isJsonNull()) {
                    detailText += detailsData.get(itemsToShow[i]).getAsString();
                }
            }
        }
        return detailText;
    }
}
