/*
 * Shows meal-of-the-day entries from the feature cache as list rows. The constructor loads the
 * cached JSON array for the given feature name and filters it with the configured valid-from and
 * valid-until fields. It refuses to build when nothing is left. getCount, getView and the click
 * listeners then read that same array by position. Each row shows up to three texts whose JSON
 * keys come from the feature's module configuration, and a click opens the detail screen with the
 * entry's ArticleGuid and the feature name.
 */
package de.rennemex.mlfbase.features.meal_of_the_day.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.meal_of_the_day.MealOfTheDayDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class MealOfTheDayListAdapter extends BaseAdapter {
    /**
     * Holds the three text views of one inflated row and is stored as that row's tag, so a
     * recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView textViewSub1;
        public TextView textViewSub2;
    }

//region Fields (2)

    private ImageView arrowImage;

    /**
     * Module name used to look up the per-row JSON keys and passed on to the detail screen.
     */
    private String featureName;

//endregion

//region Constructors (1)

    public MealOfTheDayListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        // Any exception raised while loading, filtering or sizing ends as NoDataException,
        // including the null-pointer case when items is null. So an adapter that gets built always
        // holds a non-null, non-empty array.
        try {
            items = CacheUtil.getFeatureOrNull(Feature.MealOfTheDay, featureName);

            // Remove expired items
            items = JsonUtils.cleanUpExpiredItems(items, featureName, "ValidFromField", "ValidUntilField");

            // The NoDataException thrown here is itself caught below and replaced by a new one,
            // which callers see the same way.
            if (items.size() == 0)
                throw new NoDataException();
        } catch (Exception e) {
            throw new NoDataException();
        }
    }

//endregion

//region Properties

    @Override
    public int getCount() {
        return items.size();
    }

//endregion

//region Public Methods

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and gets a
        // fresh holder; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            //region Inflate view layout
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_mealoftheday_rowlayout, parent, false);
            holder = new ViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.textViewSub1 = (TextView) convertView.findViewById(R.id.subText);
            holder.textViewSub2 = (TextView) convertView.findViewById(R.id.subText2);

            convertView.setTag(holder);

            // The accessory arrow is tinted by multiplying with the app's ListItemAccessoryColor.
            // This runs only for newly inflated rows, since a recycled row keeps the tint it got
            // when it was created.
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
            //endregion
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, for both new and recycled rows.
        DrawableUtil.processTableItemsTextColor(convertView);

        //region set Text Main
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))) {
            holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        } else {
            // Clearing matters for recycled rows: without it, a row reused for an entry that lacks
            // the configured key would keep the previous entry's text. For example, if item 3 has
            // no value under ItemTextField, row 3 shows empty main text.
            holder.textView.setText("");
        }
        //endregion

        //region set Text Sub1
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField"))) {
            holder.textViewSub1.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField")).getAsString());
        } else {
            holder.textViewSub1.setText("");
        }
        //endregion

        //region set Text Sub2
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemSubText2Field"))) {
            holder.textViewSub2.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemSubText2Field")).getAsString());
        } else {
            holder.textViewSub2.setText("");
        }
        //endregion

        //region Set OnClickListener
        convertView.setOnClickListener(getOnClickListener(position));
        //endregion

        return convertView;
    }
//endregion

    JsonArray items;

    /**
     * Builds a listener tied to this row's position, which is looked up in items only at click
     * time. getView sets a new one on every bind, so a recycled row never keeps an old position.
     */
    private View.OnClickListener getOnClickListener(final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsActivity = new Intent(App.getInstance(), MealOfTheDayDetailActivity.class);
                // The detail screen is started from the application context rather than an
                // activity, which needs FLAG_ACTIVITY_NEW_TASK.
                detailsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Each clicked entry must carry ArticleGuid: get returns null for a missing key,
                // and getAsString would then fail.
                detailsActivity.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());

                detailsActivity.putExtra("CALLER_FEATURENAME", featureName);

                App.getInstance().startActivity(detailsActivity);
            }
        };
        return onClickListener;
    }
}
