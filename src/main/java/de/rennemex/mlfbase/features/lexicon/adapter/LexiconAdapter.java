/*
 * Shows one lexicon feature's cached JSON entries as list rows and opens a detail screen when a
 * row is tapped. The constructor loads the entries and reads the feature and app config once. It
 * keeps two arrays: origData, the full list, and items, the rows currently shown. getView, the
 * click listeners and getPositionForSection all read items. The Filter builds a new array from
 * origData and swaps it into items, so what a row position points to can change after each filter.
 * Row headers group entries by the first letter of their main text when grouping is enabled.
 */
package de.rennemex.mlfbase.features.lexicon.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LayoutUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.LexiconConfig;

import java.util.List;

public class LexiconAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * Computed once when the class loads, from the App scale factor, so App.getInstance() must
     * already exist; at scale 2.0 this gives 10 px.
     */
    public static int OFFSET_5_DP = (int) (5 * App.getInstance().scale);

    private String featureName;
    private LexiconConfig config;
    private AppConfig appConfig;
    /**
     * The rows being shown, either origData or a filtered copy of it; getCount, getView and the
     * click listeners index into this array.
     */
    private JsonArray items;
    /**
     * The full cached list; filtering always starts from it and never changes it.
     */
    private JsonArray origData;
    private LoadImageUtil loadImageUtil;
    private List<String> searchFields;

    // view
    private int listItemAccessoryColor;
    private ImageView arrowImage;

    // config
    private String itemTextFieldName;
    private boolean isListIndexAndGroupingEnabled;
    private boolean isListText2Enabled;
    private String itemText2FieldName;
    private boolean isListImageEnabled;

    public static class ViewHolder {

        public ImageView thumbnail;
        public RelativeLayout thumbnailContainer;
        public TextView textView;
        public TextView textView2;
        public LinearLayout textContainer;
        public LinearLayout header;

    }

    public LexiconAdapter(String featureName) throws NoDataException {

        this.featureName = featureName;
        this.config = new LexiconConfig(featureName);
        this.appConfig = new AppConfig();

        // Both fields start out as the same array; only the Filter and reinit reassign items
        // later.
        this.origData = this.items = CacheUtil.getFeature(Feature.Lexicon, featureName);

        loadImageUtil = new LoadImageUtil();

        this.searchFields = this.config.getListSearchFields();

        // config
        this.itemTextFieldName = this.config.getItemTextField();
        this.isListIndexAndGroupingEnabled = this.config.isListIndexAndGroupingEnabled();
        this.isListText2Enabled = this.config.isListText2Enabled();
        this.itemText2FieldName = this.config.getListText2Field();
        this.isListImageEnabled = this.config.isListImageEnabled();

        // view
        this.listItemAccessoryColor = this.appConfig.getListItemAccessoryColor();

    }

    @Override
    public int getCount() {

        return this.items.size();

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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Only a newly inflated row gets a holder, the arrow tint and the background colour;
            // recycled rows keep what was set here.
            convertView = LayoutInflater.from(App.getInstance()).
                    inflate(R.layout.activity_lexicon_rowlayout, parent, false);

            holder = new ViewHolder();

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailContainer = (RelativeLayout) convertView.findViewById(R.id.thumbnail_container);
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            holder.header = (LinearLayout) convertView.findViewById(R.id.section);
            holder.textContainer = ((LinearLayout) convertView.findViewById(R.id.text_container));

            convertView.setTag(holder);

            this.arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(this.listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
            convertView.findViewById(R.id.wrapper).setBackgroundColor(this.appConfig.getBackgroundColor());

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Called on every bind, recycled rows included, not just on inflation.
        DrawableUtil.processTableItemsTextColor(convertView);

        JsonObject data = this.items.get(position).getAsJsonObject();

        // The main text is read by position from items and the second text from that row's object;
        // both default to "" when the field is missing.
        String mainText = JsonUtils.getString(this.items, position, this.itemTextFieldName, "");
        holder.textView.setText(mainText);

        String subText = JsonUtils.getString(data, this.itemText2FieldName, "");
        holder.textView2.setText(subText);

        // The second line is hidden when it is turned off in config or has no text, so an empty
        // line never takes up space.
        if (!this.isListText2Enabled || TextUtils.isEmpty(subText)) {
            holder.textView2.setVisibility(View.GONE);
        } else {
            holder.textView2.setVisibility(View.VISIBLE);
        }

        if (this.isListIndexAndGroupingEnabled) {

            // The header is indented 5 dp less than the text container's left padding, e.g.
            // padding 48 px at scale 2.0 gives 48 − 10 = 38 px; with no padding the header is left
            // unchanged.
            int left = holder.textContainer.getPaddingLeft();

            if (left > 0) {

                LayoutUtils.setPadding(holder.header, left - OFFSET_5_DP, -1, -1, -1);
            }

            mainText = StringUtils.removeAccents(mainText);

            // The section key is the upper-cased first character of the accent-stripped text, or a
            // space for empty text, so empty entries form their own group.
            char section = mainText.isEmpty() ? ' ' : mainText.toUpperCase().charAt(0);

            // The first row always shows a header; each later row shows one only when its key
            // differs from the previous row's key, e.g. "apple" after "Avocado" both give 'A', so
            // that row's header is hidden.
            if (position == 0) {

                RenderUtils.setSection(holder.header, mainText);
                holder.header.setVisibility(View.VISIBLE);

            } else {

                String previous = JsonUtils.getString(this.items, position - 1, this.itemTextFieldName, "");
                previous = StringUtils.removeAccents(previous);

                char prevSection = previous.isEmpty() ? ' ' : previous.toUpperCase().charAt(0);

                if (section != prevSection) {

                    RenderUtils.setSection(holder.header, mainText);
                    holder.header.setVisibility(View.VISIBLE);

                } else {

                    holder.header.setVisibility(View.GONE);
                }
            }

        } else {

            holder.header.setVisibility(View.GONE);
        }

        // When images are disabled the whole thumbnail container is collapsed, not just the image.
        if (this.isListImageEnabled) {

            String imageUrl = PEImageUrlGenerator.getListItemImageUrl(Feature.Lexicon, this.config.getFeatureName(), data);
            this.loadImageUtil.loadImage(imageUrl, holder.thumbnail, true);

        } else {

            holder.thumbnailContainer.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so a recycled view opens the item at its current
        // position rather than the one it showed before.
        convertView.setOnClickListener(getOnclickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With live info enabled, a tap opens a web view of the service URL; if no service
                // is configured the tap does nothing. Without live info it opens the lexicon
                // detail screen for the row's article GUID.
                if (LexiconAdapter.this.config.isDetailsUseLiveInfo()) {

                    if (TextUtils.isEmpty(LexiconAdapter.this.config.getLiveInfoService())) {
                        return;
                    }

                    // A configured width or height of 0 or less falls back to the display size.
                    String url = PEModulesUrlHelper.getImageUrlForPELiveInfoService(
                            LexiconAdapter.this.config.getLiveInfoService(),
                            JsonUtils.getArticleGuid(LexiconAdapter.this.items, position),
                            LexiconAdapter.this.config.getLiveInfoTemplate(),
                            LexiconAdapter.this.config.getLiveInfoWidth() > 0 ? LexiconAdapter.this.config.getLiveInfoWidth() : App.getInstance().DisplayWidth,
                            LexiconAdapter.this.config.getLiveInfoHeight() > 0 ? LexiconAdapter.this.config.getLiveInfoHeight() : App.getInstance().DisplayHeight);

                    Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                    // The activity is started from the application context rather than an
                    // Activity, and Android needs FLAG_ACTIVITY_NEW_TASK for that.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("CALLER_FEATURENAME", LexiconAdapter.this.featureName);
                    intent.putExtra("TITLE", LexiconAdapter.this.config.getTitle());
                    intent.putExtra("URL", url);
                    App.getInstance().startActivity(intent);

                } else {

                    Intent i = new Intent(App.getInstance(), LexiconDetailActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("ARTICLEGUID", JsonUtils.getArticleGuid(LexiconAdapter.this.items, position));
                    i.putExtra("CALLER_FEATURENAME", LexiconAdapter.this.featureName);
                    App.getInstance().startActivity(i);
                }
            }
        };
    }

    @Override
    public int getSectionForPosition(int position) {

        return 0;

    }

    @Override
    public int getPositionForSection(int section) {

        for (int i = 0; i < this.items.size(); i++) {

            String text = JsonUtils.getString(this.items, i, this.itemTextFieldName, "");
            if (!text.isEmpty() && text.toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {

        return null;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with whatever performFiltering returned, either a new
                // array or origData itself.
                LexiconAdapter.this.items = (JsonArray) results.values;
                notifyDataSetChanged();
            }

            @SuppressWarnings("null")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test; an empty query gives back
                // origData unchanged.
                String filterText = constraint.toString().toLowerCase();

                FilterResults fr = new FilterResults();
                if (filterText.toString().length() > 0) {
                    JsonArray filteredArrayNames = new JsonArray();

                    // Searches origData, not the current items, so every query filters the full
                    // list, and an empty query restores the full list.
                    for (JsonElement element : LexiconAdapter.this.origData) {
                        // Each entry is checked against every configured search field in turn.
                        // Fields the entry lacks are skipped, and the break after the first match
                        // means an entry is added at most once, e.g. query "ap" matching both
                        // Title "Apple" and Text "grape" adds it once.
                        for (String fieldName : LexiconAdapter.this.searchFields) {
                            JsonElement value = null;

                            if (element.getAsJsonObject().has(fieldName)) {
                                value = element.getAsJsonObject().get(fieldName);
                            }

                            if (value != null && value.getAsString().toLowerCase().contains(filterText)) {
                                filteredArrayNames.add(element);
                                break;
                            }
                        }
                    }

                    fr.values = filteredArrayNames;
                    fr.count = filteredArrayNames.size();

                } else {

                    fr.values = LexiconAdapter.this.origData;
                    fr.count = LexiconAdapter.this.origData.size();
                }

                return fr;
            }
        };
    }

    /**
     * Points items back at the full list but does not call notifyDataSetChanged, so the caller has
     * to refresh the list view.
     */
    public void reinit() {
        this.items = this.origData;
    }
}
