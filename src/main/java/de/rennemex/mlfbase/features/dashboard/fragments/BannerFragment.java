/*
 * Shows a rotating banner on the dashboard, built from banner articles cached in the database.
 * onCreateView sets up the ViewFlipper with its flip interval, an optional slide animation and a
 * default background image. When kiosk mode is on, it also switches the feature name to the kiosk
 * variant. initialize later reads the cached "AppBanner" row for that feature name and drops
 * expired articles. It inflates one item view per remaining article, with texts, image, icon,
 * colors and a click handler, and flips only when there are at least two items. initialize needs
 * onCreateView to have run first, because it relies on viewFlipper and on the feature name chosen
 * there.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ACKColorUtility;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BannerFragment extends BaseFragment {

    /**
     * Stays null until onCreateView runs; initialize returns false while it is null.
     */
    public ViewFlipper viewFlipper;
    /**
     * One shared static instance, handed out by getInstance until reset clears it.
     */
    private static BannerFragment instance;

    /**
     * Used both as the cache lookup key and as the feature name given to
     * JsonUtils.cleanUpExpiredItems, so both follow the kiosk switch.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();

    /**
     * Creates the instance lazily and returns the same object on every later call until reset.
     */
    public static BannerFragment getInstance() {
        if (instance == null)
            instance = new BannerFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The name is switched before initialize runs, so the cache query looks up rows stored
        // under the kiosk-prefixed name.
        if (App.getInstance().kioskModeActive) {
            dashboardFeatureName = PEConfigReader.addKioskPrefix(Feature.Dashboard.name());
        }

        View view = inflater.inflate(R.layout.fragment_banner_flipper, container, false);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_banner_viewflipper);

        // The configured duration is in seconds and setFlipInterval takes milliseconds; for
        // example, 2.5 becomes 2500, and any fraction of a millisecond is cut off by the int cast.
        viewFlipper.setFlipInterval((int) (DashboardConfig.getBannerDuration() * 1000));
        // Only the Slideshow type sets in and out animations; every other type leaves the
        // flipper's animations unset.
        if (DashboardConfig.getBannerAnimationType() == DashboardConfig.BannerAnimationType.Slideshow) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_left_out));
        }

        // Gives the flipper a visible image, and a concrete size, before initialize adds any
        // items.
        setDefaultImageAsBackground();

        return view;
    }

    /**
     * Scales the configured default image to the display width and sets it on the flipper. It then
     * sizes the flipper's layout params to the bitmap, and initialize later uses that width for
     * image requests and upscaling. The drawable is cast to BitmapDrawable, so the default image
     * must be a bitmap resource.
     */
    public void setDefaultImageAsBackground() {
        Drawable defaultIcon = DrawableUtil.getDrawable(DashboardConfig.getBannerDefaultImage());
        if (defaultIcon != null) {
            Bitmap bitmap = DrawableUtil.getResizedBitmap(((BitmapDrawable) defaultIcon).getBitmap(),
                    App.getInstance().DisplayWidth);
            // An error while setting the image is only printed, and the layout sizing below still
            // runs.
            try {
                DrawableUtil.setImageFromBitmap(viewFlipper, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewFlipper.getLayoutParams().width = bitmap.getWidth();
            viewFlipper.getLayoutParams().height = bitmap.getHeight();
        }
    }

    /**
     * Rebuilds the banner items from the cache. It returns true once a cached value has been
     * processed, even if every article expired. It returns false when there is no activity,
     * inflater or flipper, no cached row or value, or when any exception occurs while parsing or
     * building.
     */
    public boolean initialize() {

        CacheModelDao mCacheModelDao = App.getInstance().getDaoSession().getCacheModelDao();

        if (getActivity() == null) {
            Logger.LogDebug("****** Banner 1-1, getActivity == null");
            return false;
        }

        final LayoutInflater layoutInflater;
        try {
            layoutInflater = LayoutInflater.from(getActivity());
        } catch (Exception e) {
            Logger.LogDebug("****** Banner 1-2 LayoutInflater.from == null");
            return false;
        }

        if (viewFlipper == null) {
            Logger.LogDebug("****** Banner 1-3 viewFlipper == null");
            return false;
        }

        // Clears earlier items so repeated calls replace the banner instead of appending to it.
        viewFlipper.removeAllViews();

        // If this URL is empty, no image or icon URLs are built, and each item falls back to the
        // configured default image and icon.
        String bannerServiceUrl = DashboardConfig.getBannerBannerImageService();

        try {
            CacheModel model = null;

            List<CacheModel> model_list = mCacheModelDao.queryBuilder()
                    .where(CacheModelDao.Properties.Category.eq("AppBanner"))
                    .where(CacheModelDao.Properties.FeatureName.eq(dashboardFeatureName))
                    .list();
            // If several rows match, only the first one returned is used.
            if (!CollectionUtils.isEmpty(model_list)) {
                model = model_list.get(0);
            }

            if (model != null && model.getValue() != null) {
                String data = model.getValue();

                // The cached value must be a JSON object with an "articles" array. Any other shape
                // throws, which the catch below turns into a false result after the flipper has
                // already been cleared.
                JsonObject bannerObject = JsonParser.parseString(data).getAsJsonObject();
                JsonArray jsonArray = bannerObject.get("articles").getAsJsonArray();
                JsonArray possibleBannerItems = JsonUtils.cleanUpExpiredItems(
                        jsonArray, dashboardFeatureName,
                        "BannerValidFromField", "BannerValidUntilField");
                for (JsonElement element : possibleBannerItems) {
                    String text1;
                    String text2;
                    // Both start empty, so an article without image or icon fields, or without a
                    // service URL, takes the default branches further down.
                    String image = "";
                    String icon = "";

                    JsonObject jsonObject = element.getAsJsonObject();
                    // Inflated without a parent; the view is attached only by addView at the end
                    // of the loop.
                    View view = layoutInflater.inflate(R.layout.fragment_banner_flipper_item,
                            null);

                    // A missing text field falls back to the configured default text, which may
                    // itself be empty.
                    if (jsonObject.has(DashboardConfig.getBannerText1Field())) {
                        text1 = jsonObject.get(DashboardConfig.getBannerText1Field()).getAsString();
                    } else {
                        text1 = DashboardConfig.getBannerDefaultText1();
                    }

                    if (jsonObject.has(DashboardConfig.getBannerText2Field())) {
                        text2 = jsonObject.get(DashboardConfig.getBannerText2Field()).getAsString();
                    } else {
                        text2 = DashboardConfig.getBannerDefaultText2();
                    }

                    if (!TextUtils.isEmpty(bannerServiceUrl)) {

                        if (jsonObject.has(DashboardConfig.getBannerImageField())) {
                            image = jsonObject.get(DashboardConfig.getBannerImageField()).getAsString();
                            // Builds an image service URL that passes the flipper's layout width
                            // as both size arguments.
                            image = PEModulesUrlHelper.getImageUrlForPEImageService(
                                    bannerServiceUrl, image,
                                    this.viewFlipper.getLayoutParams().width,
                                    this.viewFlipper.getLayoutParams().width);
                        }
                        if (!TextUtils.isEmpty(bannerServiceUrl)) {

                            if (jsonObject.has(DashboardConfig.getBannerIconField())) {
                                icon = jsonObject.get(DashboardConfig.getBannerIconField()).getAsString();
                                // Icons are always requested at a fixed 150 by 150 from the image
                                // service.
                                icon = PEModulesUrlHelper.getImageUrlForPEImageService(
                                        bannerServiceUrl, icon, 150, 150);
                            }
                        }
                    }

                    ImageView imageView = (ImageView) view.findViewById(R.id.banner_flipper_image);

                    // Order of preference: the remote image, then a drawable resource named by the
                    // default image setting. If that name resolves to no id above 0, the ImageView
                    // keeps its layout default.
                    if (!TextUtils.isEmpty(image)) {
                        LoadImage(imageView, image, this.viewFlipper.getLayoutParams().width);
                    } else if (!TextUtils.isEmpty(DashboardConfig.getBannerDefaultImage())) {
                        int resId = DrawableUtil.getDrawableIntByName(DashboardConfig.getBannerDefaultImage());
                        if (resId > 0) {
                            imageView.setImageResource(resId);
                        }
                    }

                    ImageView iconView = (ImageView) view.findViewById(R.id.banner_flipper_icon);

                    if (!TextUtils.isEmpty(icon)) {
                        LoadImage(iconView, icon, 0);
                    } else if (!TextUtils.isEmpty(DashboardConfig.getBannerDefaultIcon())) {
                        int resId = DrawableUtil.getDrawableIntByName(DashboardConfig.getBannerDefaultIcon());
                        if (resId > 0) {
                            iconView.setImageResource(resId);
                        }
                    }

                    // The icon box is forced to 50 units times the app scale whatever the image
                    // source; for example, a scale of 2.0 gives 100 by 100 pixels.
                    iconView.getLayoutParams().width = (int) (50.f * App.getInstance().scale);
                    iconView.getLayoutParams().height = (int) (50.f * App.getInstance().scale);

                    // --- click listener
                    final String featureName = JsonUtils.getString(jsonObject,
                            DashboardConfig.getBannerFeatureField(), "");
                    String articleId = JsonUtils.getString(jsonObject,
                            DashboardConfig.getBannerFeatureItemField());
                    final String articleNumber = articleId;
                    // The checks run at click time: the feature name must be non-empty, the config
                    // must contain that module, and the hosting activity must be a
                    // DashboardActivity. Only then does it open the feature with the article id.
                    View.OnClickListener l = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(featureName))
                                return;
                            if (!(new ConfigModuleWrapper(featureName)).Exists())
                                return;
                            if (getActivity() instanceof DashboardActivity) {
                                ((DashboardActivity) getActivity())
                                        .displayMainMenuFeature(featureName,
                                                articleNumber);
                            }

                        }
                    };

                    View textBox = view
                            .findViewById(R.id.banner_flipper_textbox_container);

                    // The text box is hidden only when both texts are empty, but it still gets the
                    // click listener below.
                    if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
                        textBox.setVisibility(View.GONE);
                    }

                    view.setOnClickListener(l);
                    textBox.setOnClickListener(l);

                    String textBackColor = "";
                    String textFontColor = "";

                    if (jsonObject.has(DashboardConfig.getBannerBackColorField())) {
                        textBackColor = jsonObject.get(DashboardConfig.getBannerBackColorField()).getAsString();
                    }
                    if (jsonObject.has(DashboardConfig.getBannerFontColorField())) {
                        textFontColor = jsonObject.get(DashboardConfig.getBannerFontColorField()).getAsString();
                    }

                    // The background color falls back to a default RGBA string and is always
                    // parsed. The font color default is already an int and is used as it is.
                    if (TextUtils.isEmpty(textBackColor))
                        textBackColor = DashboardConfig.getBannerDefaultBackColor();
                    int color = ACKColorUtility.processColorFromRGBAString(textBackColor);

                    int fontColor;
                    if (!TextUtils.isEmpty(textFontColor))
                        fontColor = ACKColorUtility.processColorFromRGBAString(textFontColor);
                    else
                        fontColor = DashboardConfig.getBannerDefaultFontColor();

                    TextView textView1 = (TextView) view.findViewById(R.id.banner_flipper_text1);

                    // Empty texts are not set, so the TextView keeps whatever the layout defines.
                    if (!TextUtils.isEmpty(text1)) {
                        textView1.setText(text1);
                        textView1.setTextColor(fontColor);
                    }

                    TextView textView2 = (TextView) view.findViewById(R.id.banner_flipper_text2);

                    if (!TextUtils.isEmpty(text2)) {
                        textView2.setText(text2);
                        textView2.setTextColor(fontColor);
                    }

                    // The tinted, slightly transparent background is applied when there is any
                    // text or icon, or when a default icon is configured.
                    if (!TextUtils.isEmpty(text1) || !TextUtils.isEmpty(text2) || !TextUtils.isEmpty(icon)
                            || !TextUtils.isEmpty(DashboardConfig.getBannerDefaultIcon())) {
                        view.findViewById(R.id.banner_flipper_textbox_container).setBackgroundColor(color);
                        view.findViewById(R.id.banner_flipper_textbox_container).setAlpha(0.9f);
                    }

                    this.viewFlipper.addView(view);

                }
                // Zero or one item stops flipping, so a single banner stays still; two or more
                // start the rotation.
                if (possibleBannerItems != null && possibleBannerItems.size() > 1) {
                    this.viewFlipper.startFlipping();
                } else {
                    this.viewFlipper.stopFlipping();
                }
                return true;

            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The next getInstance call creates a fresh fragment.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Hides the view until a bitmap arrives and shows it only when the load completes with a
     * non-null bitmap, so failed or cancelled loads leave it hidden. A width of 0, used for icons,
     * turns off upscaling. Otherwise a narrower image is resized to that width; for example, an
     * 800-pixel image with width 1080 is resized to 1080.
     */
    private void LoadImage(final ImageView imageView, String image, final int width) {
        if (imageView == null || TextUtils.isEmpty(image))
            return;
        imageView.setVisibility(View.GONE);

        PEImageLoader.getInstance().displayImage(
                image,
                imageView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View loadedView) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View loadedView,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            imageView.setVisibility(View.VISIBLE);
                            // upscale images narrower than the requested width
                            if (width > 0 && loadedImage.getWidth() < width) {
                                loadedImage = DrawableUtil.getResizedBitmap(loadedImage, width);
                                try {
                                    DrawableUtil.setImageFromBitmap(loadedView, loadedImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View loadedView) {

                    }
                });
    }
}
