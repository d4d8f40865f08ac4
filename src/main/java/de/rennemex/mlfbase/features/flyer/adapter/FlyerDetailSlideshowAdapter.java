/*
 * Feeds the flyer detail slideshow pager. It loads the cached flyer items for one feature once,
 * drops items without a flyer image identifier, and builds one zoomable image page per remaining
 * item. Pages are inflated on demand and start an asynchronous image load whose listener toggles
 * the page's spinner. The pager removes them again through destroyItem.
 */
package de.rennemex.mlfbase.features.flyer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.generic.views.TouchImageView;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;

public class FlyerDetailSlideshowAdapter extends PagerAdapter {

    String featureName;
    /**
     * Page positions index straight into this array after the same cleanup the grid adapter
     * applies, so a grid position selects the same item here.
     */
    protected JsonArray items;

    private LayoutInflater inflater;

    public FlyerDetailSlideshowAdapter(String featureName) {
        this.featureName = featureName;
        // The OrNull lookup can yield null, and getCount treats a null array as zero pages.
        this.items = CacheUtil.getFeatureOrNull(Feature.Flyer, featureName);
        items = JsonUtils.cleanUpItemsWithMissingFlyerImageIdentifier(items, featureName);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, so the page layout's root must be a
        // RelativeLayout for this cast and for the one in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching; the view is added to the pager explicitly below.
        View viewLayout = inflater.inflate(R.layout.fragment_flyer_detail_slideshow_page, container, false);


        TouchImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);


        JsonObject object = this.items.get(position).getAsJsonObject();


        // An empty URL means the page is still added, but with no image load and no spinner
        // change.
        String image2 = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Flyer, featureName, object);

        if (!image2.equals("")) {

            // The spinner shows while loading and is hidden on every outcome: failure, completion
            // or cancel.
            final ProgressBar spinner = (ProgressBar) viewLayout.findViewById(R.id.progressBar1);

            PEImageLoader.getInstance().displayImage(image2, imgDisplay, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    spinner.setVisibility(View.GONE);

                }
            });
        }

        ((ViewPager) container).addView(viewLayout);

        // The returned view is the key the pager later passes to isViewFromObject and destroyItem.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
