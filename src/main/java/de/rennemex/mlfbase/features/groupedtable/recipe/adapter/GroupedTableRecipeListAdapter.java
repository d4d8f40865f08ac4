/*
 * Lists the cached recipes of one feature and opens the recipe detail screen when a row is tapped.
 * The constructor loads the feature's JSON array from CacheUtil once, and getCount and getView
 * read it by position. Each row shows the value of the configured ItemTextField next to a tinted
 * arrow, and its click listener passes the row's position, the recipe's ArticleGuid and the
 * feature name to GroupedTableRecipeDetailActivity.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.adapter;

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
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class GroupedTableRecipeListAdapter extends BaseAdapter {

    JsonArray items;
    protected String featureName;
    ImageView arrowImage;

    /**
     * NoDataException from CacheUtil.getFeature is passed on to the caller, so a failed load
     * leaves no adapter behind.
     */
    public GroupedTableRecipeListAdapter(final String featureName) throws NoDataException {
        this.featureName = featureName;
        items = CacheUtil.getFeature(Feature.GroupedTable_Recipe, featureName);
    }

    @Override
    public int getCount() {
        return items.size();
    }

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
        final ViewHolder holder;
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            convertView = inflater.inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);

            // init the view
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);

            // hook into the UI
            convertView.setTag(holder);

            // tint the arrow image
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            // The tint is applied only at inflation; recycled rows keep it because the color comes
            // from the app module, not from the row's item.
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        }
        else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }
        DrawableUtil.processTableItemsTextColor(convertView);

        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))) {
            holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        }
        else {
            // Clearing the text matters for recycled rows, which would otherwise still show the
            // previous recipe's name.
            holder.textView.setText("");
        }
        convertView.setOnClickListener(getOnClickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(App.getInstance(), GroupedTableRecipeDetailActivity.class);
                // The activity is started from the application context rather than an Activity,
                // which Android only permits with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SELECTEDINDEX", position);
                // Each item is expected to carry an ArticleGuid field; it is read only when the
                // row is tapped, not when it is drawn.
                intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                intent.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(intent);
            }
        };
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
