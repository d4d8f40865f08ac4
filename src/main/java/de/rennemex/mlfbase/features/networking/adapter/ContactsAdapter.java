/*
 * Backs the networking contact list. It loads the sorted contacts from DataManager, renders each
 * row with a name line, a subtitle, an optional favorite star, a thumbnail and an alphabetical
 * section header, and opens a detail screen on tap. Two lists are kept: items is what the rows
 * show, and origData is the list restored when the search text is cleared or reinit is called. The
 * Filter narrows items by name or organisation and publishes the result back into items.
 * updateResults reloads both lists from DataManager when favorites are in use.
 */
package de.rennemex.mlfbase.features.networking.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.content.res.AppCompatResources;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.networking.ContactActivity;
import de.rennemex.mlfbase.features.networking.MyVCardActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.networking.DataManager;
import de.rennemex.mlfbase.utility.networking.NetworkingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Adapter for the contacts index list. Also implements the Filterable interface.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer, Filterable {
    /**
     * When true, the list keeps only the user's own card and favorites; it is read in the
     * constructor and in updateResults.
     */
    public boolean displayOnlyFavorites = false;
    /**
     * Shared drawables created once when the class loads; the favorite icon is resolved from the
     * application context.
     */
    private final static Drawable TRANSPARENT_DRAWABLE;
    private final static Drawable FAVORITE_DRAWABLE;

    static {
        TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
        FAVORITE_DRAWABLE = AppCompatResources.getDrawable(App.getInstance(), R.drawable.ic_star);
    }

    private Activity activity;
    /**
     * Rows currently shown; replaced by filter results and reset from origData.
     */
    private List<VCardsModel> items;
    /**
     * Unfiltered list that an empty search or reinit restores; refreshed by updateResults.
     */
    private List<VCardsModel> origData;
    private NetworkingConfig networkingConfig;
    private LoadImageUtil loadImageUtil;
    private boolean showFavorites;
    private String featureName;
    private Drawable thumbnailFallback;
    /**
     * Refers to the arrow of the row inflated last; it is used only to tint that arrow at
     * inflation.
     */
    private ImageView arrowImage;

    // Feature visibilities
    private boolean isListIndexAndGroupingEnabled;
    private boolean isListText2Enabled;
    private boolean isListImageEnabled;

    private int listItemAccessoryColor;

    public ContactsAdapter(String featureName, Activity activity) throws NoDataException {
        this.featureName = featureName;
        this.activity = activity;
        this.networkingConfig = NetworkingConfig.getNetworkingConfig();
        this.showFavorites = networkingConfig.isUseFavorites();
        // Loads the contact list; the constructor declares NoDataException for this data access.
        this.items = DataManager.getSortedContacts();

        if (displayOnlyFavorites) {
            items = items.stream().filter(item -> item.getIsMe() || item.getIsFavorite()).collect(Collectors.toList());
        }

        this.origData = items;

        loadImageUtil = new LoadImageUtil();
        thumbnailFallback = DrawableUtil.getDrawable(R.drawable.chat_anonym);

        this.isListIndexAndGroupingEnabled = true;
        this.isListText2Enabled = true;
        this.isListImageEnabled = true;

        AppConfig appConfig = new AppConfig();
        listItemAccessoryColor = appConfig.getListItemAccessoryColor();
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
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; the holder stored in its tag
        // saves later view lookups.
        if (convertView == null) {
            // Inflate the row layout
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            convertView = inflater.inflate(R.layout.activity_indexlist_networking_contacts_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.thumbnail);
            holder.textView = convertView.findViewById(R.id.mainText);
            holder.textView2 = convertView.findViewById(R.id.subText);
            holder.image2 = convertView.findViewById(R.id.image2);
            holder.header = convertView.findViewById(R.id.section);

            convertView.setTag(holder);

            // Set accessory color
            arrowImage = convertView.findViewById(R.id.image1);
            // Tinted only here, since a recycled row already carries the filter from when it was
            // inflated.
            arrowImage.setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text colours are applied on every call, for new and recycled rows alike.
        DrawableUtil.processTableItemsTextColor(convertView);

        // Bind the data efficiently with the holder.
        VCardsModel vc = items.get(position);

        String firstLineItems = DataManager.formatListItemFistLine(vc);
        holder.textView.setText(firstLineItems);

        if (isListText2Enabled) {
            // The user's own card shows the configured vCard title as its subtitle; other cards
            // show their organisation.
            String subtext = vc.getIsMe() ? networkingConfig.getVcardTitle() : vc.getOrganization();
            holder.textView2.setText(subtext);
        } else {
            // Center first line
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView2.setVisibility(View.GONE);
        }

        if (isListIndexAndGroupingEnabled) {
            // For IndexList
            String missingChar = vc.getIsMe() ? " " : firstLineItems;
            String missingText = StringUtils.removeAccents(missingChar);
            // The upper-case first letter after removing accents is the grouping key; the first
            // line must be non-empty for charAt(0).
            char missingLetter = missingText.toUpperCase().charAt(0);

            RenderUtils.setSection(holder.header, missingText);

            // Header, if different
            if (position == 0) {
                if (vc.getIsMe()) {
                    holder.header.setVisibility(View.GONE);
                } else {
                    holder.header.setVisibility(View.VISIBLE);
                }
            } else {
                // Later rows show a header when the row above is the own card or starts with
                // another letter. For example, Anna, Axel, Bert shows headers above Anna and Bert
                // but not above Axel, and because accents are removed, Émile joins the E group.
                VCardsModel vcpred = items.get(position - 1);
                char missingLetterPred = StringUtils.removeAccents(
                        DataManager.formatListItemFistLine(vcpred)).toUpperCase().charAt(0);
                if (vcpred.getIsMe() || missingLetter != missingLetterPred) {
                    RenderUtils.setSection(holder.header, missingText);
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                }
            }
        } else {
            // Don't display header.
            holder.header.setVisibility(View.GONE);
        }

        // The star column appears only for rows marked as contacts, and only when favorites are
        // enabled.
        if ( showFavorites && vc.getIsContact() ) {
            holder.image2.setVisibility(View.VISIBLE);
            if (vc.getIsFavorite()) {
                holder.image2.setImageDrawable(FAVORITE_DRAWABLE);
            } else {
                // use transparent drawable as spacer
                holder.image2.setImageDrawable(TRANSPARENT_DRAWABLE);
            }
        } else {
            holder.image2.setVisibility(View.GONE);
        }

        if (isListImageEnabled) {
            // Clears the image left by a recycled row. Rows without an image id stay empty;
            // otherwise the loader fills the view or falls back to the anonymous picture.
            holder.thumbnail.setImageDrawable(null);

            String imageId = vc.getImageId();
            if (!TextUtils.isEmpty(imageId)) {
                String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(
                        networkingConfig.getString("ImageService"),
                        vc.getImageId(),
                        App.getInstance().DisplayWidth,
                        App.getInstance().DisplayWidth);

                loadImageUtil.loadImage(imageUrl, holder.thumbnail, thumbnailFallback);
            }
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }

        // The listener is bound on every call, so a recycled view opens the item at its new
        // position.
        convertView.setOnClickListener(getOnclickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is looked up at click time in the current items list.
                VCardsModel vCard = items.get(position);
                // Only a card flagged as own and owned by the current owner id opens
                // MyVCardActivity; every other card opens ContactActivity. Both receive the ID and
                // CALLER_FEATURENAME extras that MyVCardActivity reads in onCreate.
                boolean isMyVCard = vCard.getIsMe() && vCard.getOwnerId().equals(NetworkingHelper.getOwnerId());
                if (isMyVCard) {
                    // Handle vCard
                    Intent intent = new Intent(activity, MyVCardActivity.class);
                    intent.putExtra("ID", vCard.getId());
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    activity.startActivity(intent);
                } else {
                    // Handle contact
                    Intent intent = new Intent(activity, ContactActivity.class);
                    intent.putExtra("ID", vCard.getId());
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    activity.startActivity(intent);
                }
            }
        };
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int section) {
        // Returns the first index whose upper-cased first line starts with the character whose
        // code equals section; for example, section 66 finds the first row starting with B.
        // Returns -1 when no row matches. Accents are not removed here, unlike for the headers in
        // getView.
        for (int i = 0; i < items.size(); i++) {
            VCardsModel vc = items.get(i);
            if (DataManager.formatListItemFistLine(vc).toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * This ViewHolder improves performance of ListView.
     */
    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView textView;
        public TextView textView2;
        public ImageView image2;
        public LinearLayout header;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // Replaces the shown rows with the filtered list and redraws.
                items = (List<VCardsModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(
                    CharSequence constraint) {
                // Matching is case-insensitive, since both the search text and the candidate
                // fields are lower-cased.
                String filterString = constraint.toString().toLowerCase();
                Filter.FilterResults results = new Filter.FilterResults();
                if (filterString.toString().length() > 0) {
                    List<VCardsModel> filterList = new ArrayList<>();
                    // Candidates come from the current items, so a longer search narrows the
                    // previous result; an empty search returns origData instead.
                    for (VCardsModel cont : items) {
                        boolean nameMatches = DataManager.formatListItemFistLine(cont).toLowerCase().contains(filterString);
                        if (nameMatches) {
                            filterList.add(cont);
                        }
                        // The organisation is checked only when the name did not match, so each
                        // contact is added at most once. For example, "med" keeps a contact whose
                        // organisation is Medica even if its name has no "med". The own card is
                        // matched against the vCard title.
                        String org = cont.getIsMe() ? networkingConfig.getVcardTitle() : cont.getOrganization();
                        org = StringUtils.defaultString(org);
                        if (!nameMatches && org.toLowerCase().contains(filterString)) {
                            filterList.add(cont);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                } else {
                    // An empty constraint returns the full unfiltered list.
                    results.values = origData;
                    results.count = origData.size();
                }
                return results;
            }

        };
        return filter;
    }

    /**
     * Reinitialise items to the original list
     */
    public void reinit() {
        // No notifyDataSetChanged is sent here, so the rows redraw only when the adapter is next
        // notified.
        items = origData;
    }


    public void updateResults() {
        // Reloads only when favorites are used. Both the shown list and the filter base are
        // replaced, which drops any active filter, and the view is redrawn.
        if (showFavorites) {
            this.items = DataManager.getSortedContacts();

            if (displayOnlyFavorites) {
                items = items.stream().filter(item -> item.getIsMe() || item.getIsFavorite()).collect(Collectors.toList());
            }

            this.origData = items;
            notifyDataSetChanged();
        }
    }
}
