/*
 * Shows the cached branch entries of one feature as rows with two texts and letter headers, and
 * opens BranchesDetailActivity on tap. Entries are sorted by the field configured under
 * Uebersicht1. items is what getCount, getView and the listeners read, while origData keeps the
 * sorted full set. The filter always searches origData in the field configured under
 * ItemTextField. publishResults then writes the result to both values and items before refreshing
 * the list.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RenderUtils;

import java.util.Arrays;
import java.util.List;

public class BranchesOverviewListAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * Holds the last published filter result and is what reinit resets. getView reads items
     * instead.
     */
    private JsonArray values;
    /**
     * Sorted full set. Right after construction it is the same array object as items.
     */
    private JsonArray origData;

    private ImageView arrowImage;
    protected String featureName;
    private List<String> trueValues = Arrays.asList("true", "ja", "yes", "1");
    private static int currentpos;
    boolean isKioskMode;
    SharedPreferences sharedPrefs;
    JsonArray allItems;
    JsonArray allItemsOriginal;
    private JsonArray items;

    // holds the views of one list row
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public LinearLayout header;
    }

    /**
     * sharedPrefs and isKioskMode are only stored here.
     */
    public BranchesOverviewListAdapter(String featureName, SharedPreferences sharedPrefs, boolean isKioskMode) throws NoDataException{
        this.featureName = featureName;
        this.sharedPrefs = sharedPrefs;
        this.isKioskMode = isKioskMode;
        items =  CacheUtil.getFeatureOrNull(Feature.Branches, featureName);
        // Sorting by the first text field puts equal initial letters together, which the header
        // logic in getView depends on.
        items = JsonUtils.sort(items, PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"));
        origData = items;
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
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query and the field value are both lower-cased, so the match ignores case.
                String query = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                if(query.toString().length() > 0){
                    final JsonArray list = new JsonArray();
                    //filter if length of 'query' is greater 0
                    for(JsonElement object : origData) {
                        if(object.getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString().toLowerCase().contains(query)) {
                            list.add(object.getAsJsonObject());
                        }
                    }
                    results.values = list;
                    results.count = list.size();
                }
                else {
                    results.values = origData;
                    results.count = origData.size();
                    // performFiltering runs on a worker thread, so this logging call is made off
                    // the UI thread.
                    requeryTable(true);
                }


                return results;
            }

            /*INFO: happens on UI thread*/
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Results are stored in values and in items, which getCount and getView read.
                values = (JsonArray) results.values;
                // getCount, getView and the click listeners read items, so it has to be set for
                // the new result to show.
                items = values;
                requeryTable(true);
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            convertView = inflater.inflate(R.layout.fragment_branches_indexlist_rowlayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.mainText);
            viewHolder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            viewHolder.header = (LinearLayout) convertView.findViewById(R.id.section);
            convertView.setTag(viewHolder);
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DrawableUtil.processTableItemsTextColor(convertView);
        String text = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"), "");
        viewHolder.textView.setText(text);
        String text2 = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht2"), "");
        viewHolder.textView2.setText(text2);

        // Empty text has no first character, so a blank is used instead.
        char firstChar = text.isEmpty() ? ' ' : text.toUpperCase().charAt(0);
        // The first row always gets a header, even when its text is empty.
        if (position == 0) {
            //show header if separator is at the beginning
            RenderUtils.setSection(viewHolder.header, text);
            viewHolder.header.setVisibility(View.VISIBLE);
        } else {
            // The previous entry's Uebersicht1 field is read with an empty default.
            String lastText = JsonUtils.getString(items.get(position - 1).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"), "");
            char lastChar = lastText.isEmpty() ? ' ' : lastText.toUpperCase().charAt(0);
            // Example: "Bremen" after "Berlin" hides the header, while "Celle" after "Bremen"
            // shows one, with Celle's text passed to RenderUtils.setSection.
            if (firstChar != lastChar) {
                RenderUtils.setSection(viewHolder.header, text);
                viewHolder.header.setVisibility(View.VISIBLE);
            } else {
                viewHolder.header.setVisibility(View.GONE);
            }

        }
        convertView.setOnClickListener(getOnclickListener(position));
        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(App.getInstance(), BranchesDetailActivity.class);
                // Android requires this flag when startActivity is called on a context that is not
                // an Activity.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each entry must carry an ArticleGuid field; it is read from items at tap time.
                myIntent.putExtra("ARTICLEGUID",items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                myIntent.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(myIntent);
            }
        };
    }
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int i) {
        // Finding the first row of section i is left to RenderUtils, which gets the shown items
        // and the Uebersicht1 config key.
        return RenderUtils.getPositionForSection(items,featureName, i, "Uebersicht1");

    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    public void reinit() {
        // Only values is reset; items, which getCount and getView read, keeps its current entries,
        // and no refresh is triggered.
        this.values = origData;
    }


    public void requeryTable(boolean sleep) {

        // Writes a log line; both filter callbacks call this method.
        Logger.Log("RequeryTable");
    }

}
