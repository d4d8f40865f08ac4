/*
 * Shows the cached branch entries of one configured feature as list rows and opens
 * BranchesDetailActivity when a row is tapped. The constructor loads the entries into items and
 * origData. When ListIndexAndGroupingEnabled is set, it sorts both by the field configured under
 * Uebersicht1. getCount and getView read items, the filter replaces items with its matches on the
 * UI thread, and reinit puts origData back. Row texts and letter headers use field names looked up
 * in the module config on every call, not fixed JSON keys.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.view.Gravity;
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
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.util.List;

public class BranchesListListAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * Entries currently shown. getCount, getView, the click listeners and getPositionForSection
     * all index into it, and the filter and reinit swap it.
     */
    private JsonArray items;
    /**
     * Full entry set, returned for an empty query and restored by reinit.
     */
    private JsonArray origData;
    /**
     * Holds only the arrow of the most recently inflated row. Each new row is tinted once when it
     * is inflated and keeps that tint when it is recycled.
     */
    private ImageView arrowImage;
    private String featureName;

    private int listItemAccessoryColor;

    /**
     * These are config keys, not JSON keys. The module config maps them to the entry fields that
     * hold the first and second row text.
     */
    private static String TEXT_FIELD = "Uebersicht1";
    private static String TEXT_FIELD_2 = "Uebersicht2";

    /**
     * Entry fields, in order, that the filter compares with the query. They are read once, in the
     * constructor.
     */
    private List<String> searchFields;
    // holds the views of one list row
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public LinearLayout header;
    }

    public  BranchesListListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        // With grouping on, entries are sorted by the first text field so that equal initial
        // letters sit next to each other, which the header logic in getView relies on.
        if(PEConfigReader.getModuleByString(featureName).getBool("ListIndexAndGroupingEnabled")){
            items = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);
            items = JsonUtils.sort(items, PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD));
            origData = JsonUtils.sort(items, PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD));
        }
        else {
            items = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);
            origData = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);
        }

        searchFields = PEConfigReader.getModuleByString(featureName).getStringList("ListSearchFields");
        AppConfig config = new AppConfig();
        // Read once here, so a later change of the configured color does not reach this adapter.
        listItemAccessoryColor = config.getListItemAccessoryColor();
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
            arrowImage.setColorFilter(listItemAccessoryColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DrawableUtil.processTableItemsTextColor(convertView);
        // A missing field gives an empty string, which the header logic below treats as having no
        // initial letter.
        String text = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");
        viewHolder.textView.setText(text);
        if(PEConfigReader.getModuleByString(featureName).getBool("ListText2Enabled")) {
            String text2 = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD_2), "");
            viewHolder.textView2.setText(text2);
        }
        else{
            viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.textView2.setVisibility(View.GONE);
        }
        // Every branch sets the header visibility explicitly, because a recycled row keeps the
        // state of the entry it showed before.
        if(PEConfigReader.getModuleByString(featureName).getBool("ListIndexAndGroupingEnabled")) {
            // An entry with empty text gets no header and no initial letter.
            char firstChar = text.isEmpty() ? ' ' : text.toUpperCase().charAt(0);
            if (text.isEmpty()) {
                viewHolder.header.setVisibility(View.GONE);
            } else if (position == 0) {
                //show header if separator is at the beginning
                RenderUtils.setSection(viewHolder.header, text);
                viewHolder.header.setVisibility(View.VISIBLE);
            } else {
                // A missing or empty field in the previous entry counts as no initial letter.
                String lastText = JsonUtils.getString(items.get(position - 1).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");
                char lastChar = lastText.isEmpty() ? ' ' : lastText.toUpperCase().charAt(0);
                // Example: "Altona" after "Aachen" shares 'A' and hides the header, while "Berlin"
                // after "Altona" shows one. The comparison is on upper case, so "bremen" after
                // "Berlin" stays in the same group.
                if (firstChar != lastChar) {
                    RenderUtils.setSection(viewHolder.header, text);
                    viewHolder.header.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.header.setVisibility(View.GONE);
                }
            }
        }
        else {
            viewHolder.header.setVisibility(View.GONE);
        }

        // A new listener is made on each bind, so the captured position always matches the entry
        // the row now shows.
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
                // Each entry must carry an ArticleGuid field. The detail screen receives it
                // together with the caller's feature name and class name.
                myIntent.putExtra("ARTICLEGUID",items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                myIntent.putExtra("CALLER_FEATURENAME", featureName);
                myIntent.putExtra("CALLER_CLASSNAME", BranchesActivity.class.toString());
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
        return RenderUtils.getPositionForSection(items,featureName, i, TEXT_FIELD);

    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Both the query and the field values are lower-cased, so matching ignores case.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if(filterString.toString().length() > 0){
                    final JsonArray list = new JsonArray();
                    //filter if length of 'query' is greater 0
                    for(JsonElement object : items) {
                        for(String field : searchFields){
                            JsonElement value = null;
                            if(object.getAsJsonObject().has(field)){
                                value = object.getAsJsonObject().get(field);
                            }
                            // filter by fields
                            if(value != null && value.getAsString().toLowerCase().contains(filterString)) {
                                list.add(object.getAsJsonObject());
                                break;
                            }
                        }
                    }
                    results.values = list;
                    results.count = list.size();
                }
                else {
                    results.values = origData;
                    results.count = origData.size();
                }

                return results;
            }

            /*INFO: happens on UI thread*/
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // This runs on the UI thread, so items is only replaced on the thread where
                // getView also reads it.
                items = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Does not call notifyDataSetChanged, so the caller has to refresh the list afterwards.
     */
    public void reinit() {
        this.items = origData;
    }
}
