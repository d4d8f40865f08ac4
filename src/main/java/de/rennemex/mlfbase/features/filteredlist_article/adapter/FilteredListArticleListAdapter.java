/*
 * Shows the articles of one filtered-list feature with letter headers, alternating row colours,
 * text search and saved filters. The constructor reads the feature's cache row, parses its
 * "articles" array and runs requeryTable once. That pass keeps only articles matching none of the
 * filters stored under "selectedfilters". A search from getFilter matches the typed text against
 * the unfiltered list off the UI thread. publishResults then stores the hits in values and calls
 * requeryTable(true), so saved filters are applied on top of the search. values is the list that
 * getView and the click handlers read.
 */
package de.rennemex.mlfbase.features.filteredlist_article.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RenderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilteredListArticleListAdapter extends BaseAdapter implements SectionIndexer, Filterable {
    private static int currentpos;
    /**
     * This is the same array instance as allItems at construction. Empty searches and reinit fall
     * back to it, and later reassignment of allItems does not change it.
     */
    private JsonArray origData;
    private JsonArray values;
    protected String featureName;
    JsonArray allItems;
    SharedPreferences sharedPrefs;
    /**
     * It is parsed separately from allItems, so it is a distinct array. Searches match against it,
     * and a non-search requeryTable pass filters from it.
     */
    JsonArray allItemsOriginal;
    boolean isKioskMode;


    public FilteredListArticleListAdapter(String featureName, SharedPreferences prefs, boolean isKioskMode) throws NoDataException {
        try {
            // get(0) throws when no cache row exists for this feature type and name. The catch
            // turns that into a NoDataException, as it does a missing "articles" key or a bad
            // filter preference inside requeryTable.
            CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.FilteredList_Article.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
            allItems = JsonParser.parseString(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
            allItemsOriginal = JsonParser.parseString(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
            this.origData = allItems;
            this.featureName = featureName;
            sharedPrefs = prefs;
            this.isKioskMode = isKioskMode;
            // Applies the saved filters once, so the first display already excludes filtered
            // articles.
            requeryTable(false);
        } catch (Exception ex) {
            throw new NoDataException();
        }
    }

    @Override
    public int getCount() {
        return values != null ? values.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                values = (JsonArray) results.values;
                // Re-applies the saved filters to the search hits before the list redraws.
                requeryTable(true);
                notifyDataSetChanged();
            }

            // Runs off the UI thread. ItemTextField of the original list is matched as a
            // case-insensitive substring; publishResults then applies the saved filters.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if (filterString.toString().length() > 0) {
                    JsonArray filterList = new JsonArray();
                    for (JsonElement entry : allItemsOriginal) {
                        String text = entry.getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
                        if (text.toLowerCase().contains(filterString)) {
                            filterList.add(entry);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                } else {
                    // Reset to old data
                    results.values = origData;
                    // Empty text restores origData, which carries no saved filters. The
                    // requeryTable call in publishResults then filters it again.
                    results.count = origData.size();
                }
                return results;
            }
        };

        return filter;
    }

    public void reinit() {
        // Points values back at the unfiltered list without applying saved filters or notifying
        // the list view.
        values = origData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        View rowView = inflater.inflate(R.layout.activity_filteredlistarticle_rowlayout, parent, false);
        LinearLayout sec = (LinearLayout) rowView.findViewById(R.id.section);
        String section = values.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
        // A letter header shows on the first row and wherever the upper-cased first letter differs
        // from the previous row's. A row with empty text gets no header.
        if (section.isEmpty()) {
            sec.setVisibility(View.GONE);
        } else if (position == 0) {
            setSection(sec, section, rowView);
        } else {
            String oldSection = values.get(position - 1).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
            if (oldSection.isEmpty() || section.toUpperCase().charAt(0) != oldSection.toUpperCase().charAt(0)) {
                setSection(sec, section, rowView);
            } else {
                sec.setVisibility(View.GONE);
            }
            if (oldSection.length() == 0) {
            }
        }
        TextView t = (TextView) rowView.findViewById(R.id.mainText);
        t.setText(section);
        t.setTextColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemTextFontColor"));
        // Even positions take ItemBackColor2 and odd ones ItemBackColor1, so the first row uses
        // ItemBackColor2.
        if (position % 2 == 0) {
            rowView.setBackgroundColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemBackColor2"));
            currentpos = 1;
        } else {
            rowView.setBackgroundColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemBackColor1"));
        }
        rowView.setTag(values.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PEConfigReader.getModuleByString(featureName).getBool("DetailsEnabled")) {
                    Intent intent = new Intent(App.getInstance(), ArticleDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The article is looked up in values at click time, not when the row was
                    // built, so the position is resolved against whatever list is current then.
                    intent.putExtra("ARTICLEGUID", values.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    intent.putExtra("CALLER_FEATURETYPE", Feature.FilteredList_Article.name());

                    intent.putExtra("SHOPPINGLISTORIGIN", Feature.FilteredList_Article.name());

                    App.getInstance().startActivity(intent);
                }
            }
        });
        return rowView;
    }

    private void setSection(LinearLayout sec, String section, View rowView) {
        TextView sectext = (TextView) rowView.findViewById(R.id.sectionText);
        sec.setBackgroundColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemGroupBackColor"));
        sectext.setTextColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemGroupFontColor"));
        // Only the first character is shown, upper-cased: "apple" gives "A".
        sectext.setText(section.substring(0, 1).toUpperCase());

        sectext.setPadding(5, 0, 0, 0);
        sectext.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public int getPositionForSection(int section) {
        return RenderUtils.getPositionForSection(values, featureName, section, "ItemTextField");
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0 and getSections returns null. Only
        // getPositionForSection carries section logic, through RenderUtils.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public void requeryTable(boolean isSearch) {
        Logger.Log("RequeryTable");
        // The stored value is list text such as "[1, 3]". Removing brackets and spaces leaves
        // "1,3", whose entries are 1-based indices into the FilterValues config list.
        String filterPref = sharedPrefs.getString("selectedfilters", "");
        filterPref = filterPref.replace("[", "");
        filterPref = filterPref.replace("]", "");
        filterPref = filterPref.replace(" ", "");

        Logger.Log("All items: " + allItems.size());
        JsonArray allFilteredItems = new JsonArray();
        List<String> filterArr = PEConfigReader.getModuleByString(featureName).getStringList("FilterValues");
        if (!filterPref.isEmpty()) {
            // A search pass filters the current search hits, and any other pass starts from the
            // full original list. allItems is reassigned to that source.
            allItems = isSearch ? values : allItemsOriginal;
            int cnt = allItems.size();
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < cnt; i++) {
                String[] positions = filterPref.split(",");
                for (String item : positions) {
                    // Converts the 1-based preference entry to a list index. A non-numeric entry,
                    // or one outside FilterValues, throws here.
                    int pos = Integer.parseInt(item);
                    pos--;
                    String filter = filterArr.get(pos);
                    String filterString = allItems.get(i).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("FilterField")).getAsString();
                    // FilterField holds comma-separated values. ", " is normalised to "," so
                    // "Gluten, Nuts" splits into "Gluten" and "Nuts".
                    filterString = filterString.replace(", ", ",");
                    List<String> filterFields = Arrays.asList(filterString.split(","));

                    // An article that matches any selected filter is recorded, and the remaining
                    // filters are skipped for it.
                    if (filterFields.contains(filter.trim())) {
                        list.add(i);
                        break;
                    }
                }
            }
            // Selected filters exclude: only articles in none of the matches are kept. With
            // FilterValues ["Milk", "Nuts"] and selectedfilters "[2]", an article whose
            // FilterField is "Gluten, Nuts" is dropped.
            for (int i = 0; i < allItems.size(); i++) {
                if (!list.contains(i)) {
                    allFilteredItems.add(allItems.get(i));
                }
            }
            values = allFilteredItems;
        } else {
            // With no saved filters, a search pass leaves values as the hits, and any other pass
            // shows the whole original list.
            if (!isSearch) {
                values = allItemsOriginal;
            }
        }
        Logger.Log(values.size() + "");
    }
}
