/*
 * Backs a contacts list view with a JSON array that is loaded from the feature cache and sorted
 * once in the constructor. Each row shows the configured text field, an optional second line, an
 * optional letter section header, an optional chat-state icon and an optional thumbnail. The
 * adapter keeps two references: origData holds the full sorted list, and items holds what is
 * currently shown. Filtering replaces items and refreshes the list; an empty query or reinit()
 * points items back at origData. Tapping a row opens the contact detail screen for the item at
 * that position.
 */
package de.rennemex.mlfbase.features.contacts.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.config.SortConfigUtils;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * Rows currently shown; getCount, getView, the click handler, section lookup and filtering all
     * read it, and publishResults and reinit reassign it.
     */
    private JsonArray items;
    /**
     * Full sorted list, kept so an empty filter query or reinit can restore it.
     */
    private JsonArray origData;
    private LoadImageUtil loadImageUtil;
    private Drawable thumbnailFallback;
    private String featureName;
    private List<String> searchFields;
    private String itemTextFieldName;
    private boolean isListIndexAndGroupingEnabled;
    private boolean isListText2Enabled;
    private String itemText2FieldName;
    private boolean isListImageEnabled;
    private int listItemAccessoryColor;
    /**
     * Only the last inflated row's arrow is held here; the field serves just to tint each new
     * row's arrow once.
     */
    private ImageView arrowImage;
    private ContactsConfig contactsConfig;
    private ChatConfig chatConfig;
    private boolean showChatLoginState;
    private String redirectAfterLoginFeatureName;
    private String redirectAfterLoginArticleNumber;
    private Filter filter;

    public ContactsAdapter(String featureName, String redirectAfterLoginFeatureName, String redirectAfterLoginArticleNumber) throws NoDataException {
        this.featureName = featureName;
        this.redirectAfterLoginFeatureName = redirectAfterLoginFeatureName;
        this.redirectAfterLoginArticleNumber = redirectAfterLoginArticleNumber;
        this.contactsConfig = new ContactsConfig(featureName);
        this.chatConfig = ChatUtil.getChatConfig();
        // The chat icon column appears only when chat is enabled, this feature is listed among the
        // chat contact features, and the contacts config asks for it.
        this.showChatLoginState = chatConfig.isEnabled() && chatConfig.getContactsFeatures().contains(featureName) && contactsConfig.showChatLoginState();
        this.items = CacheUtil.getFeature(Feature.Contacts, featureName);
        // initial data sort
        String sortExpression = SortConfigUtils.getSortField(Feature.Contacts, featureName);
        // Both fields point at the same sorted array, so until a filter runs, items and origData
        // are one object.
        this.origData = items = JsonUtils.sort(items, sortExpression);
        this.loadImageUtil = new LoadImageUtil();
        this.thumbnailFallback = DrawableUtil.getDrawable(R.drawable.chat_anonym);

        this.searchFields = contactsConfig.getListSearchFields();
        this.itemTextFieldName = contactsConfig.getItemTextField();
        this.isListIndexAndGroupingEnabled = contactsConfig.isListIndexAndGroupingEnabled();
        this.isListText2Enabled = contactsConfig.isListText2Enabled();
        this.itemText2FieldName = contactsConfig.getListText2Field();
        this.isListImageEnabled = contactsConfig.isListImageEnabled();

        this.listItemAccessoryColor = new AppConfig().getListItemAccessoryColor();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ViewHolder viewHolder = null;

        // New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
        // reuse that holder and skip the lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            view = inflater.inflate(R.layout.activity_indexlist_contacts_rowlayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            viewHolder.textView = (TextView) view.findViewById(R.id.mainText);
            viewHolder.textView2 = (TextView) view.findViewById(R.id.subText);
            viewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
            viewHolder.header = (LinearLayout) view.findViewById(R.id.section);
            view.setTag(viewHolder);
            arrowImage = (ImageView) view.findViewById(R.id.image1);
            // The accessory tint is applied only at inflation, and recycled rows keep the tint
            // they already had.
            arrowImage.setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DrawableUtil.processTableItemsTextColor(view);
        JsonObject o = items.get(position).getAsJsonObject();

        String itemText = JsonUtils.getString(items, position, itemTextFieldName, "");
        viewHolder.textView.setText(itemText);

        // Visibility is set on every bind because a recycled row keeps whatever state its previous
        // item left behind.
        if (isListText2Enabled) {
            String itemText2 = JsonUtils.getString(o, itemText2FieldName, "");
            viewHolder.textView2.setText(itemText2);
        } else {
            viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.textView2.setVisibility(View.GONE);
        }

        // A header is drawn where the first letter, accent-stripped and upper-cased, differs from
        // the previous row's. For example, "Bernd" after "Anna" compares 'B' with 'A' and shows a
        // header, while "Berta" after "Bernd" compares 'B' with 'B' and hides it.
        if (isListIndexAndGroupingEnabled && !itemText.isEmpty()) {
            String contactsFirstName = StringUtils.removeAccents(itemText);
            char sectionSeperator = contactsFirstName.toUpperCase().charAt(0);

            if (position == 0) {
                RenderUtils.setSection(viewHolder.header, contactsFirstName);
                viewHolder.header.setVisibility(View.VISIBLE);
            } else {
                String contactsFirstNameOld = StringUtils.removeAccents(JsonUtils.getString(items, position - 1, itemTextFieldName, ""));
                // An empty previous text maps to '\0', which cannot equal the first letter of a
                // non-empty name, so the current row then gets a header.
                char previousSectionSeperator = contactsFirstNameOld.isEmpty() ? '\0' : contactsFirstNameOld.toUpperCase().charAt(0);
                if (sectionSeperator != previousSectionSeperator) {
                    RenderUtils.setSection(viewHolder.header, contactsFirstName);
                    viewHolder.header.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.header.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        if (showChatLoginState) {
            String chatEnabledFieldName = contactsConfig.getChatEnabledField();
            String chatState = JsonUtils.getString(o, chatEnabledFieldName, "");
            // The state value is lower-cased before the lookup, so "Active" and "active" are
            // treated alike.
            boolean showChatEnabledIcon = ChatUtil.CHAT_ACTIVE_LIST.contains(chatState.toLowerCase());
            viewHolder.image2.setVisibility(showChatEnabledIcon ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.image2.setVisibility(View.GONE);
        }

        if (isListImageEnabled) {
            String imageUrl = PEImageUrlGenerator.getListItemImageUrl(Feature.Contacts, contactsConfig.getFeatureName(), o);
            loadImageUtil.loadImage(imageUrl, viewHolder.thumbnail, thumbnailFallback);
        } else {
            viewHolder.thumbnail.setVisibility(View.GONE);
        }

        // A fresh listener is bound on each bind so a recycled row opens its current position
        // rather than the one it was first built for.
        view.setOnClickListener(getOnclickListener(position));
        return view;
    }

    /**
     * The listener captures only the position and reads items when tapped, so it resolves against
     * whatever list is shown at that moment.
     */
    private View.OnClickListener getOnclickListener(final int position) {

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(App.getInstance(), ContactsDetailActivity.class);
                // The activity is started from App.getInstance() rather than from an activity, and
                // this flag launches it in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ARTICLEGUID", JsonUtils.getArticleGuid(items, position));
                intent.putExtra("CALLER_FEATURENAME", featureName);
                intent.putExtra("CALLER_FEATURENAME_AFTER_LOGIN", redirectAfterLoginFeatureName);
                intent.putExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN", redirectAfterLoginArticleNumber);
                App.getInstance().startActivity(intent);
            }
        };

        return onClickListener;
    }

    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }

    /**
     * Scans rows in order and returns the first whose upper-cased first character equals the
     * section value taken as a character code. For example, section 'M' (77) matches "mia" at
     * index 3 if no earlier row starts with M. It returns -1 when nothing matches.
     */
    @Override
    public int getPositionForSection(int section) {

        for (int i = 0; i < items.size(); i++) {
            String item = JsonUtils.getString(items, i, itemTextFieldName, "");
            if (!item.isEmpty() && item.toUpperCase().charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {

        return null;
    }

    @Override
    public Filter getFilter() {

        // The filter is created on first request and reused afterwards.
        if (filter == null) filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test, so "mül" matches a field holding
                // "Müller".
                String filterString = constraint.toString().toLowerCase();
                final FilterResults results = new FilterResults();

                // An empty query skips the scan and restores the full sorted list.
                if (filterString.toString().length() > 0) {

                    final JsonArray filteredItems = new JsonArray();
                    // Candidates are read from items, the currently shown list, not from origData.
                    for (JsonElement next : items) {

                        JsonElement e = null;

                        // search in the defined field names
                        for (String searchFieldName : searchFields) {

                            if (next.getAsJsonObject().has(searchFieldName)) {
                                e = next.getAsJsonObject().get(searchFieldName);

                                // Only primitive values are compared; nested objects and arrays in
                                // a search field are skipped.
                                if (e != null && e.isJsonPrimitive()) {
                                    String field = e.getAsString().toLowerCase();
                                    if (field.contains(filterString)) {
                                        filteredItems.add(next);
                                        // Stopping at the first matching field keeps an item from
                                        // being added once per field that contains the query.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();

                } else {
                    results.values = origData;
                    results.count = origData.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The shown list is replaced wholesale, and notifyDataSetChanged makes the view
                // re-query getCount and getView.
                items = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Caches a row's child views so getView can avoid repeated findViewById calls on recycled
     * rows.
     */
    public static class ViewHolder {

        public LinearLayout header;
        public ImageView thumbnail;
        public ImageView image2;
        public TextView textView;
        public TextView textView2;
    }

    /**
     * Restores the full sorted list without notifying the view, so the caller must trigger a
     * refresh itself.
     */
    public void reinit() {

        this.items = origData;
    }
}
