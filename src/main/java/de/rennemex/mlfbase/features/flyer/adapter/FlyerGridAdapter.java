/*
 * Backs the flyer overview grid. It reads the cached flyer items for one feature, drops items
 * missing a flyer image identifier, and renders each as a thumbnail cell loaded asynchronously.
 * Construction fails with NoDataException when the cache read or the cleanup throws, which lets
 * callers fall back to an empty state. Cells are recycled through a ViewHolder, and each finished
 * image load resizes its cell to a fixed square.
 */
package de.rennemex.mlfbase.features.flyer.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.config.Settings;

public class FlyerGridAdapter extends BaseAdapter {

    protected String featureName;

    protected JsonArray items;

    public FlyerGridAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;

        try {
            // Unlike the OrNull lookup in the slideshow adapter, this read is wrapped so that any
            // failure, not only missing data, becomes NoDataException.
            this.items = CacheUtil.getFeature(Feature.Flyer, featureName);
            items = JsonUtils.cleanUpItemsWithMissingFlyerImageIdentifier(items, featureName);

        } catch (Exception ex) {
            throw new NoDataException();
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        // A new cell is inflated, and its image view cached in a tagged holder, only when the grid
        // offers no recycled view; a recycled cell keeps its existing holder.
        if (convertView == null) {
            v = LayoutInflater.from(App.getInstance()).inflate(R.layout.fragment_flyer_grid_image, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = v.findViewById(R.id.image);
            v.setTag(viewHolder);
        } else {
            v = convertView;
        }

        ViewHolder viewHolder = (ViewHolder) v.getTag();


        // The position indexes the filtered array, matching the slideshow adapter's page
        // positions.
        JsonObject object = this.items.get(position).getAsJsonObject();


        // An empty URL skips the image load for this cell.
        String image2 = PEImageUrlGenerator.getListItemImageUrl(Feature.Flyer, featureName, object);
        if (!image2.equals("")) {
            // The spinner is looked up on each bind rather than kept in the holder.
            final ProgressBar spinner = (ProgressBar) v.findViewById(R.id.progressBar1);

            PEImageLoader.getInstance().displayImage(image2, viewHolder.imageView, new ImageLoadingListener() {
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
                    if (view != null) {
                        final View parent = (View) view.getParent();
                        // The image view's parent, the cell root, becomes a square of
                        // FLYER_CELL_SIZE by FLYER_CELL_SIZE pixels once the bitmap is in; for
                        // example, a value of 200 gives a 200 by 200 cell.
                        parent.setLayoutParams(new AbsListView.LayoutParams(Settings.FLYER_CELL_SIZE, Settings.FLYER_CELL_SIZE));
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    spinner.setVisibility(View.GONE);
                }
            });
        }


        return v;
    }

    /**
     * Holds the cell's image view so that rebinding a recycled cell skips that lookup.
     */
    static class ViewHolder {
        ImageView imageView;
    }
}
