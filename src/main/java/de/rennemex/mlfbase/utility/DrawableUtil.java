/*
 * Android drawable, bitmap and toolbar helpers. Resource lookups by name go through the app's
 * Resources and package name, and tinting helpers apply color filters or set fill colors directly.
 * Menu helpers color item icons and span-color titles, by default with the navigation bar font
 * color from AppConfig. setActionbarStyles applies AppConfig's navigation bar colors to an
 * activity's title, back arrow, overflow button and background.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.util.ArrayList;

public class DrawableUtil {

    public static Drawable getDrawable(@DrawableRes int image) {
        return ResourcesCompat.getDrawable(App.getInstance().getResources(), image, App.getInstance().getTheme());
    }

    public static Drawable getDrawable(String image) {
        return getDrawable(getDrawableIntByName(image));
    }

    /**
     * Returns 0 when no drawable of that name exists in the app package; 0 is not a valid resource
     * id, so passing it on to getDrawable raises a resource-not-found error.
     */
    public static int getDrawableIntByName(String image) {
        return App.getInstance().getResources().getIdentifier(image,"drawable",App.getInstance().getPackageName());
    }

    /**
     * Prefers a round launcher icon in mipmap and falls back to an "appicon" drawable; 0 means
     * neither exists.
     */
    public static int getAppIconResourceId() {
        int result = App.getInstance().getResources().getIdentifier("round_appicon", "mipmap", App.getInstance().getPackageName());

        if (result == 0) {
            result = App.getInstance().getResources().getIdentifier("appicon", "drawable", App.getInstance().getPackageName());
        }

        return result;
    }

    /**
     * Sets the view's background rather than its image content, so the drawable is stretched to
     * the view's bounds.
     */
    public static ImageView setImageFromDrawableString(ImageView iv, String drawable) {
        iv.setBackground(getDrawable(getDrawableIntByName(drawable)));
        return iv;
    }

    /**
     * A null bitmap leaves the view untouched.
     */
    public static View setImageFromBitmap(View view, Bitmap bitmap) {
        if(bitmap == null)
            return view;

        view.setBackground(new BitmapDrawable(App.getInstance().getResources(), bitmap));
        return view;
    }

    /**
     * Scales both sides by the smaller of the width and height ratios, so the result fits inside
     * the boundary while keeping the image's aspect ratio; the int casts cut off fractional
     * pixels.
     */
    public static Dimension getScaledDimension(Dimension imgSize, Dimension boundary) {

        double widthRatio = boundary.getWidth() / imgSize.getWidth();
        double heightRatio = boundary.getHeight() / imgSize.getHeight();
        double ratio = Math.min(widthRatio, heightRatio);

        return new Dimension((int) (imgSize.width * ratio), (int) (imgSize.height * ratio));
    }

    /**
     * A null image or a zero target size yields null; otherwise the bitmap is stretched to exactly
     * the given size without filtering.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
        if (image == null || bitmapWidth == 0 || bitmapHeight == 0)
            return null;

        return Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, false);
    }

    /**
     * Sets the width to maxWidth and derives the height from the aspect ratio. An 800×600 image
     * with maxWidth 400 has aspect 1.333 and height round(400 / 1.333) = 300. Smaller images are
     * enlarged the same way, and a null image or zero height is returned as given.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxWidth) {
        if (image == null || image.getHeight() == 0)
            return image;

        int originWidth = image.getWidth();

        float aspect = (float) originWidth / image.getHeight();
        int height = Math.round(maxWidth / aspect);

        return Bitmap.createScaledBitmap(image, maxWidth, height, false);
    }

    public static Drawable applyColorFilter(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the filter doesn't tint other drawables
        // loaded from the same resource.
        Drawable mDrawable = drawable.mutate();

        // SRC_IN keeps the drawable's alpha and replaces its color, turning it into a single-color
        // silhouette.
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    public static void applyColorFilterToShape(Drawable drawable, int color) {
        Drawable mDrawable = drawable.mutate();

        // Shape, gradient and color drawables get their fill color set directly; any other type
        // falls back to the SRC_IN filter.
        if (mDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable) mDrawable).getPaint().setColor(color);
        } else if (mDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mDrawable).setColor(color);
        } else if (mDrawable instanceof ColorDrawable) {
            ((ColorDrawable) mDrawable).setColor(color);
        } else {
            applyColorFilter(mDrawable,color);
        }
    }

    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {

        // Works on a mutable copy, so the source bitmap is not changed. The copy is drawn onto
        // itself through a LightingColorFilter whose multiplier is color, scaling each RGB channel
        // by the matching channel of color.
        Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(),true);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    @NonNull
    public static MenuItem setMenuItemColoredText(MenuItem menuItem, String text){
        // Colors the whole given text white.
        return setMenuItemColoredText(menuItem, text, Color.WHITE);
    }

    @NonNull
    public static MenuItem setMenuItemColoredText(MenuItem menuItem, int themeColor) {
        // Recolors the item's current title; an item with no title is returned untouched.
        if(menuItem.getTitle() == null)
            return menuItem;

        return setMenuItemColoredText(menuItem, menuItem.getTitle().toString(), themeColor);
    }

    @NonNull
    public static MenuItem setMenuItemColoredText(MenuItem menuItem, String text, int themeColor) {
        SpannableString spanString = new SpannableString(text);
        // The span covers the whole title, and the spanned string replaces the item's previous
        // title.
        spanString.setSpan(new ForegroundColorSpan(themeColor), 0, spanString.length(), 0); //change color of text
        menuItem.setTitle(spanString);
        return menuItem;
    }

    /**
     * Icons are multiplied with the navigation bar font color, while non-empty titles are colored
     * white.
     */
    public static void setMenuItemsColor(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            setMenuItemColor(menuItem);

            // Setting text color
            if(!TextUtils.isEmpty(menuItem.getTitle())) {
                setMenuItemColoredText(menuItem, menuItem.getTitle().toString());
            }
        }
    }

    /**
     * Both the icon (MULTIPLY) and the title use themeColor.
     */
    public static void setMenuItemsColor(Menu menu, int themeColor) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            setMenuItemColor(menuItem, themeColor);

            // Setting text color
            setMenuItemColoredText(menuItem, themeColor);
        }
    }

    public static void setMenuItemColor(MenuItem item) {
        setMenuItemColor(item, PorterDuff.Mode.MULTIPLY);
    }

    public static void setMenuItemColor(MenuItem item, int themeColor) {
        setMenuItemIconColor(item, PorterDuff.Mode.MULTIPLY, themeColor);
    }

    public static void setMenuItemColorModeSrcIn(MenuItem item) {
        setMenuItemIconColor(item, PorterDuff.Mode.SRC_IN);
    }

    public static void setMenuItemColor(MenuItem item, PorterDuff.Mode mode) {
        setMenuItemIconColor(item, mode);
    }

    public static void setMenuItemIconColor(MenuItem item, PorterDuff.Mode mode) {
        // A new AppConfig is created on each call to read the navigation bar font color.
        setMenuItemIconColor(item, mode, new AppConfig().getNavBarFontColor());
    }

    /**
     * The filter is applied to the drawable returned by getIcon, which is then set back so the
     * item shows the tinted icon; a null item or icon is ignored.
     */
    public static void setMenuItemIconColor(MenuItem item, PorterDuff.Mode mode, int color) {
        if (item == null)
            return;

        Drawable drawable = item.getIcon();

        if (drawable != null) {
            drawable.setColorFilter(color, mode);
            item.setIcon(drawable);
        }
    }

    /**
     * Title, back arrow and overflow button use the navigation bar font color, and the background
     * uses its back color.
     */
    public static void setActionbarStyles(AppCompatActivity activity) {
        AppConfig appConfig = new AppConfig();
        setActionBarTitleColor(activity, appConfig.getNavBarFontColor());
        setActionBarBackArrowColor(activity, appConfig.getNavBarFontColor());
        setOverflowButtonColor(activity, appConfig.getNavBarFontColor());
        setActionBarBackgroundColor(activity, appConfig.getNavBarBackColor());
    }

    /**
     * Finds the overflow button by its accessibility content description rather than an id. The
     * search runs inside a global layout listener, so it finds the button once the toolbar has
     * laid it out. The listener stays registered and recolors on each later layout pass, and does
     * nothing while no matching view exists.
     */
    public static void setOverflowButtonColor(final AppCompatActivity activity, final int color) {
        final String overflowDescription = activity.getString(R.string.accessibility_overflow);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                // The first view with that description is taken as the overflow button and cast to
                // AppCompatImageView.
                AppCompatImageView overflow=(AppCompatImageView)outViews.get(0);
                overflow.setColorFilter(color);
            }
        });
    }

    public static void setActionBarBackArrowColor(AppCompatActivity activity, int color) {
        // Loads the AppCompat back arrow and tints it with SRC_IN; the try block below swallows
        // the failure when the activity has no support action bar.
        Drawable drawerArrow = ResourcesCompat.getDrawable(App.getInstance().getResources(), R.drawable.abc_ic_ab_back_material, null);
        drawerArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        try {
            activity.getSupportActionBar().setHomeAsUpIndicator(drawerArrow);
        } catch (Exception e) {
            // can be ignored
        }
    }

    public static void setActionBarBackgroundColor(AppCompatActivity activity, int color) {
        try {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            activity.getSupportActionBar().setBackgroundDrawable(colorDrawable);
        } catch (Exception e) {
            // can be ignored
        }
    }

    public static void setActionBarTitleColor(AppCompatActivity activity, int color) {
        // Looks for the toolbar under the action_bar id; without one the title color stays as it
        // is.
        Toolbar toolbar = activity.findViewById(R.id.action_bar);

        if(toolbar!=null){
            toolbar.setTitleTextColor(color);
        }
    }

    /**
     * Each of the four optional text views is colored when present: main texts with the primary
     * font color, sub texts with the secondary one. Any exception is printed and ignored.
     */
    public static void processTableItemsTextColor(View v) {
        try{
            AppConfig appConfig = new AppConfig();
            TextView txtView = v.findViewById(R.id.mainText);
            if(txtView!=null) {
                txtView.setTextColor(appConfig.getFontColor());
            }
            txtView = v.findViewById(R.id.mainText2);
            if(txtView!=null) {
                txtView.setTextColor(appConfig.getFontColor());
            }
            txtView = v.findViewById(R.id.subText);
            if(txtView!=null) {
                txtView.setTextColor(appConfig.getFontColor2());
            }
            txtView = v.findViewById(R.id.subText2);
            if(txtView!=null) {
                txtView.setTextColor(appConfig.getFontColor2());
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
