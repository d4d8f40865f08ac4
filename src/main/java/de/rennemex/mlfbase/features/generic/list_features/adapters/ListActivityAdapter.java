/*
 * Backs the feature list with a JSON array read from CacheUtil for one feature. The constructor
 * picks the text field, sorts the array and keeps it as origData, while items holds the rows
 * currently shown. getView draws each row with main text, optional sub text, an alphabet section
 * header when grouping is on, and an optional thumbnail. It also attaches a click listener that
 * either opens a URL for GroupedTable_Web or starts the detail activity chosen by AppRouter.
 * getFilter narrows items from origData in the background, reinit puts the full list back, and
 * ListActivity's search listener calls both in that order.
 */
package de.rennemex.mlfbase.features.generic.list_features.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Hasher;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.GroupTableWebConfig;
import de.rennemex.mlfbase.utility.config.SortConfigUtils;

import java.util.Date;
import java.util.List;

public class ListActivityAdapter extends BaseAdapter implements SectionIndexer, Filterable {
    private ActivityResultLauncher<Intent> authActivityResultLauncher;

    /**
     * Read by getCount, getView and the click listeners, so it may hold a filtered subset;
     * origData is assigned only in the constructor and keeps the full sorted array.
     */
    protected JsonArray items;
    protected JsonArray origData;

    protected String featureName;

    protected Feature featureType;

    private AppCompatActivity activity;

    protected Class detailsActivity;

    protected List<String> searchFields;

    protected ImageView arrowImage;

    /**
     * itemTextFieldName is the JSON field shown as the main text; configItemTextField is the
     * config key that names it ("ListTextField" if present, else "ItemTextField").
     */
    private String itemTextFieldName;
    private String configItemTextField;

    private LoadImageUtil loadImageUtil;
    private Drawable thumbnailFallback;

    boolean isListImageEnabled;

    /**
     * Read once in the constructor and applied as a tint to the arrow of each newly inflated row.
     */
    private int listItemAccessoryColor;


    private ConfigModule getModule() {
        return PEConfigReader.getModuleByString(featureName);
    }


    /**
     * With grouping on, rows are sorted by the text field so that rows sharing a first letter sit
     * together for the section headers. Otherwise they are sorted by the configured sort field, or
     * by the text field when no sort field is set.
     */
    public ListActivityAdapter(AppCompatActivity activity, Feature featureType, String featureName) throws NoDataException {

        this.featureType = featureType;
        this.featureName = featureName;
        this.activity = activity;
        this.searchFields = getModule().getStringList("ListSearchFields");

        if (!getModule().hasKey("ListTextField")) {
            configItemTextField = "ItemTextField";
        } else {
            configItemTextField = "ListTextField";
        }
        itemTextFieldName = getModule().getString(configItemTextField);

        items = CacheUtil.getFeature(featureType, featureName);
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled", false)) {
            items = JsonUtils.sort(items, itemTextFieldName);
        } else {
            String sortField = SortConfigUtils.getSortField(featureType, featureName);

            if (!TextUtils.isEmpty(sortField)) {
                String sortOrder = SortConfigUtils.getSortOrder(featureType, featureName);
                boolean asc = true;
                // Only a null order or "asc" in any case keeps ascending order: "Asc" gives asc
                // true, "DESC" gives false, and so does any other text.
                if (sortOrder != null && !sortOrder.equalsIgnoreCase("asc")) {
                    asc = false;
                }
                items = JsonUtils.sort(items, sortField, true, asc);
            } else {
                items = JsonUtils.sort(items, itemTextFieldName);
            }
        }
        // origData refers to the same sorted array; the filter builds new arrays and does not add
        // to or remove from this one.
        origData = items;

        loadImageUtil = new LoadImageUtil();

        thumbnailFallback = DrawableUtil.getDrawable(R.drawable.blank);
        isListImageEnabled = getModule().getBoolOrDefault("ListImageEnabled");

        listItemAccessoryColor = new AppConfig().getListItemAccessoryColor();
    }

    @Override
    public int getCount() {
        // With no array, the list shows zero rows rather than failing in size().
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;


        // Inflation runs only for a new row. The holder stored in the tag lets recycled rows skip
        // findViewById, and the accessory tint is set once here because it is the same for every
        // row.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());

            rowView = inflater.inflate(R.layout.activity_list_rowlayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
            viewHolder.textView = (TextView) rowView.findViewById(R.id.mainText);
            viewHolder.textView2 = (TextView) rowView.findViewById(R.id.subText);
            viewHolder.image2 = (ImageView) rowView.findViewById(R.id.image2);
            viewHolder.header = (LinearLayout) rowView.findViewById(R.id.section);

            rowView.setBackgroundColor(Color.TRANSPARENT);

            rowView.setTag(viewHolder);

            arrowImage = (ImageView) rowView.findViewById(R.id.image1);
            arrowImage.setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }


        DrawableUtil.processTableItemsTextColor(rowView);

        // position indexes items, which may be a filtered array, not origData.
        JsonObject jData = items.get(position).getAsJsonObject();

        String mainText = JsonUtils.getString(jData, itemTextFieldName, "");

        viewHolder.textView.setText(mainText);

        // Without sub text, the main text is centred vertically and the sub text view is removed;
        // the flag comes from config, so all rows follow the same branch.
        if (getModule().getBoolOrDefault("ListText2Enabled")) {
            String subText = JsonUtils.getString(jData.getAsJsonObject(), getModule().getString("ListText2Field"), "");
            viewHolder.textView2.setText(subText);
        } else {
            viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.textView2.setVisibility(View.GONE);
        }


        //check if the section (alphabet sidebar header) needs to be set
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled", false)) {
            // The first character of this row and of the previous row is compared after
            // StringUtils.removeAccents and upper-casing, with an empty text counted as '\0'.
            // Example: "apple" then "Banana" gives 'A' vs 'B', so the header shows; "banana" then
            // "Berry" hides it. Row 0 always gets a header, and every branch sets visibility so a
            // recycled row never keeps a stale one.
            String text = mainText;
            text = StringUtils.removeAccents(text);
            char curChar = text.isEmpty() ? '\0' : text.toUpperCase().charAt(0);

            if (position != 0) {
                String prevText = JsonUtils.getString(items.get(position - 1), itemTextFieldName, "");
                prevText = StringUtils.removeAccents(prevText).toUpperCase();
                char prevChar = prevText.isEmpty() ? '\0' : prevText.charAt(0);
                if (curChar != prevChar) {
                    RenderUtils.setSection(viewHolder.header, text); //set sideBar header
                    viewHolder.header.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.header.setVisibility(View.GONE);
                }
            } else {
                RenderUtils.setSection(viewHolder.header, text); //set sideBar header
                viewHolder.header.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }


        // image2 is hidden on every row; the thumbnail loads with a blank drawable as fallback, or
        // is removed when list images are off.
        viewHolder.image2.setVisibility(View.GONE);
        if (isListImageEnabled) {
            String url = PEImageUrlGenerator.getListItemImageUrl(featureType, featureName, jData);
            loadImageUtil.loadImage(url, viewHolder.thumbnail, thumbnailFallback);
        } else {
            viewHolder.thumbnail.setVisibility(View.GONE);
        }


        rowView.setOnClickListener(getOnclickListener(position));

        return rowView;
    }


    /**
     * The row position is captured here and looked up in items again at click time.
     */
    private View.OnClickListener getOnclickListener(final int position) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (featureType == Feature.GroupedTable_Web) {

                    String url = null;
                    try {
                        // Any failure reading the field named by UrlField, such as a missing key,
                        // is swallowed and leaves url null, so the click then does nothing.
                        url = items.get(position).getAsJsonObject().get(getModule().getString("UrlField")).getAsString();
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(url)) {
                        GroupTableWebConfig groupTableWebConfig = new GroupTableWebConfig(featureName);
                        // The hash query part is added only when the module configures
                        // TwtvHashBuilder.
                        if (!TextUtils.isEmpty(groupTableWebConfig.getTwtvHashBuilder())) {
                            url = url + createTierwohltvUrlHashPart(items.get(position).getAsJsonObject());
                        }

                        if (groupTableWebConfig.shouldBeOpenedInBrowser()) {
                            //open web page in the browser
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            // The new-task flag lets startActivity run from the App.getInstance()
                            // context instead of an Activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getInstance().startActivity(i);
                        } else {
                            //open web page inside the app
                            Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("CALLER_FEATURENAME", featureName);
                            // Header and body parameters come from item fields named in
                            // GroupTableWebConfig and go to WebAppActivity with the URL and the
                            // row's title.
                            String headerParams = JsonUtils.getString(items.get(position).getAsJsonObject(), groupTableWebConfig.getHeaderParamsField());
                            String bodyParams = JsonUtils.getString(items.get(position).getAsJsonObject(), groupTableWebConfig.getBodyParamsField());

                            intent.putExtra("HEADER_PARAMS", headerParams);
                            intent.putExtra("BODY_PARAMS", bodyParams);

                            intent.putExtra("URL", url);
                            String title = JsonUtils.getString(items, position, itemTextFieldName, "");
                            intent.putExtra("TITLE", title);
                            App.getInstance().startActivity(intent);
                        }
                    }


                } else {
                    // AppRouter returns an Activity instance, and only its class is used to build
                    // the intent; a null result makes the click do nothing.
                    Activity detailsActivity = AppRouter.getDetailActivity(featureType, featureName, JsonUtils.getArticleNumber(items, position));
                    if (detailsActivity != null) {
                        Intent intent = new Intent(App.getInstance(), detailsActivity.getClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        App.getInstance().startActivity(intent);
                    }
                }
            }
        };
        return clickListener;

    }


    /**
     * Returns "" when the item has no value in the field named by TwtvHashBuilder. Example: key
     * "abc", time 1000 and delay 300 hash "App1000300abc" and give
     * "&userID=App&time=1000&delay=300&hash=" followed by that hash.
     */
    private String createTierwohltvUrlHashPart(JsonObject jObject) {
        String res = "";
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);

        String keyField = configModuleWrapper.getString("TwtvHashBuilder");
        String key = JsonUtils.getString(jObject, keyField);

        if (!TextUtils.isEmpty(key)) {
            String userId = "App";
            // Milliseconds are divided by 1000.0 and rounded, so 1500 ms becomes 2 seconds rather
            // than being cut to 1.
            long unixTime = Math.round(new Date().getTime() / 1000.0);
            int delay = getTierwohlTvDelay(jObject, configModuleWrapper);


            // Java string concatenation joins the numbers as decimal text, in the same order as
            // the query parameters below.
            String hash = Hasher.md5(userId + unixTime + delay + key);

            res = String.format("&userID=%s&time=%d&delay=%d&hash=%s", userId, unixTime, delay, hash);
        }

        return res;
    }


    /**
     * Reads the delay from the item field named by TwtvDelay; an empty value or a non-integer such
     * as "5s" falls back to 300.
     */
    private int getTierwohlTvDelay(JsonObject jObject, ConfigModuleWrapper configModuleWrapper) {

        String delayField = configModuleWrapper.getString("TwtvDelay");
        String delayString = JsonUtils.getString(jObject, delayField);
        if (!TextUtils.isEmpty(delayString)) {
            try {
                return Integer.parseInt(delayString);
            } catch (Exception e) {
            }
        }

        return 300;
    }


    /**
     * Holds the row's subviews; getView stores it in the row's tag and reuses it when a row is
     * recycled.
     */
    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView textView;
        public TextView textView2;
        public ImageView image2;
        public LinearLayout header;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Delegates to RenderUtils with the current, possibly filtered items and the config key
        // name instead of the resolved field name.
        return RenderUtils.getPositionForSection(items, featureName, section, configItemTextField);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    //////search


    @Override
    public Filter getFilter() {
        // performFiltering runs in the background over origData, the full sorted list.
        // The match is a case-insensitive substring test on searchFields. An item is added once,
        // at its first matching field. An empty query restores origData.
        return new Filter() {
            //invoked on a background thread
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lower-cased once and each field value is lower-cased before
                // contains(), which makes the match case-insensitive: "App" matches "Apple Pie".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();
                if (filterString.toString().length() > 0) {


                    JsonArray filtered = new JsonArray();
                    for (JsonElement currentField : origData) {
                        for (String searchField : searchFields) {
                            String fieldValue = null;
                            JsonElement jeField = null;
                            if (currentField.getAsJsonObject().has(searchField)) {
                                jeField = currentField.getAsJsonObject().get(searchField);
                            }
                            // Only primitive values are compared; objects, arrays and JSON null
                            // fields are skipped, and items missing every search field never
                            // match.
                            if (jeField != null && jeField.isJsonPrimitive()) {
                                fieldValue = jeField.getAsString();
                                //compare filter string with the current field
                                if (fieldValue.toLowerCase().contains(filterString)) {
                                    filtered.add(currentField);
                                    //add the object and get out of the inner for loop
                                    break;
                                }
                            }
                        }
                    }

                    results.values = filtered;
                    results.count = filtered.size();
                } else {
                    results.values = origData;
                    results.count = origData.size();
                }
                return results;
            }

            //invoked on the UI thread
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; replacing items and then calling notifyDataSetChanged
                // makes getCount and getView use the new array.
                items = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Shows the full sorted list again at once, without waiting for a filter pass.
     */
    public void reinit() {
        items = origData;
    }

}
