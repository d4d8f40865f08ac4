/*
 * Turns the cached offers feed for one feature into a sectioned list for a HeaderListView, and
 * lets each row's plus button put the article on the stored shopping list. The constructor runs
 * getTableData, which maps every JSON item through mapJsonElementToModel, orders the rows with
 * getSortedList and cuts them into sections. Each section is keyed by its group and subgroup in a
 * LinkedHashMap, so insertion order decides section order. The sections array snapshots those keys
 * once, so a section index is a position in that snapshot, and the data stays fixed for the
 * adapter's lifetime. Header views pick one of two layouts from the separator inside the key, and
 * row views are recycled through OffersViewHolder.
 */
package de.rennemex.mlfbase.features.offers.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.SectionAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.offers.OffersDataModel;
import de.rennemex.mlfbase.features.offers.OffersTextItemFormatter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.RecipeIngredient;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.OffersConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OffersListAdapter extends SectionAdapter {
    /** Joins group and subgroup in the key of a section shown under the subgroup alone. */
    private static final String SUBSECTION_KEY_SEPARATOR = "#~#";

    protected String featureName;
    protected OffersConfig config;
    protected AppConfig appConfig;
    protected Activity activity;

    /**
     * Section keys in LinkedHashMap insertion order; the list's section index is an index into
     * this array, so it must stay in step with tableData.
     */
    private final Object[] sections;
    /**
     * Maps each section key ("group###subgroup" or "group#~#subgroup") to its rows in display
     * order.
     */
    LinkedHashMap<String, List<OffersDataModel>> tableData;

    LayoutInflater li;

    /**
     * Throws NoDataException when the feed has no usable items. getTableData returns null for an
     * empty feed, and the keySet call then fails inside the try, so that case also ends up as
     * NoDataException.
     */
    public OffersListAdapter(Activity activity, String featureName) throws NoDataException {
        this.activity = activity;
        li = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.config = new OffersConfig(featureName);
        this.appConfig = new AppConfig();
        try {
            this.featureName = featureName;
            tableData = this.getTableData(featureName);
            this.sections = tableData.keySet().toArray();
            Logger.Log("Init OffersListAdapter");
        } catch (Exception e) {
            // Every failure while building the table, including a null table, is reported as the
            // single NoDataException with no cause attached.
            throw new NoDataException();
        }
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public int numberOfSections() {
        return sections.length;
    }

    @Override
    public int numberOfRows(int section) {
        // Row count comes straight from the list behind this section's key.
        String currentSectionObject = (String) sections[section];
        return tableData.get(currentSectionObject).size();
    }

    @Override
    public Object getRowItem(int section, int row) {
        return null;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        View v = convertView;

        String currentSectionObject = (String) sections[section];
        OffersDataModel currentBindDataList = tableData.get(currentSectionObject).get(row);

        // A new view is inflated and configured only when nothing is recycled; otherwise the
        // holder stored in the view's tag is reused, so colors and listeners set below carry over
        // to later rows.
        OffersViewHolder holder = null;
        if (v == null) {
            holder = new OffersViewHolder();

            v = li.inflate(R.layout.activity_offers_rowlayout, parent, false);

            v.setBackgroundColor(this.appConfig.getBackgroundColor());

            holder.imageView = (ImageView) v.findViewById(R.id.offerItemImage);

            holder.imageView.setTag(R.string.offers_broadcast_imgguid, currentBindDataList.imgGuid);
            holder.imageView.setTag(R.string.offers_broadcast_articleguid, currentBindDataList.articleGuid);
            holder.textItem1 = (TextView) v.findViewById(R.id.textItem1);
            holder.textItem2 = (TextView) v.findViewById(R.id.textItem2);
            holder.textItem3 = (TextView) v.findViewById(R.id.textItem3);
            holder.textItem4 = (TextView) v.findViewById(R.id.textItem4);
            holder.textItem5 = (TextView) v.findViewById(R.id.textItem5);
            holder.itemImageBox = (LinearLayout) v.findViewById(R.id.itemImageBox);
            holder.plusBox = (LinearLayout) v.findViewById(R.id.plusbox);

            holder.plusIcon = (ImageView) v.findViewById(R.id.offerItemRowPlusTxt);
            holder.priceBox = (LinearLayout) v.findViewById(R.id.offerItemRowPriceBox);
            holder.offerTextItems = (RelativeLayout) v.findViewById(R.id.offerTextItems);
            holder.discount = (TextView) v.findViewById(R.id.offerItemRowDiscount);
            holder.price = (TextView) v.findViewById(R.id.offerItemRowPrice);
            holder.price2 = (TextView) v.findViewById(R.id.offerItemRowPrice2);

            // configuration
            holder.textItem1.setTextColor(this.appConfig.getFontColor());
            holder.textItem2.setTextColor(this.appConfig.getFontColor2());
            holder.textItem3.setTextColor(this.appConfig.getFontColor2());
            holder.textItem4.setTextColor(this.appConfig.getFontColor2());
            holder.textItem5.setTextColor(this.appConfig.getFontColor2());

            holder.price.setTextColor(this.config.getItemPriceFontColor());
            holder.price2.setTextColor(this.config.getItemPrice2FontColor());

            holder.plusBox.setBackgroundColor(this.config.getPlusBackColor());
            // MULTIPLY tints the existing icon pixels with the configured plus color, so a white
            // icon takes that color fully.
            Drawable icon = holder.plusIcon.getDrawable();
            if (icon != null) {
                icon.setColorFilter(this.config.getPlusFontColor(), PorterDuff.Mode.MULTIPLY);
                holder.plusIcon.setImageDrawable(icon);
            }

            // The flag is copied once per inflated view; every later bind of this view reads it
            // from the holder.
            holder.shoppingListEnabled = this.config.getIsShoppingListEnabled();

            v.setTag(holder);


        } else {
            holder = (OffersViewHolder) v.getTag();
        }

        // set holdermodel

        PEImageLoader.getInstance().displayImage(currentBindDataList.imageUrl, holder.imageView);
        setTextAndVisibily(holder.textItem1, currentBindDataList.textItem1);
        setTextAndVisibily(holder.textItem2, currentBindDataList.textItem2);
        setTextAndVisibily(holder.textItem3, currentBindDataList.textItem3);
        setTextAndVisibily(holder.textItem4, currentBindDataList.textItem4);
        setTextAndVisibily(holder.textItem5, currentBindDataList.textItem5);
        // descriptionTextItem names which of the five text views holds the description (1 to 5, 0
        // for none), and only that view is allowed three lines.
        if (currentBindDataList.descriptionTextItem > 0) {
            if (currentBindDataList.descriptionTextItem == 1) {
                holder.textItem1.setMaxLines(3);
            } else if (currentBindDataList.descriptionTextItem == 2) {
                holder.textItem2.setMaxLines(3);
            } else if (currentBindDataList.descriptionTextItem == 3) {
                holder.textItem3.setMaxLines(3);
            } else if (currentBindDataList.descriptionTextItem == 4) {
                holder.textItem4.setMaxLines(3);
            } else if (currentBindDataList.descriptionTextItem == 5) {
                holder.textItem5.setMaxLines(3);
            }
        }

        // An empty discount clears both text and background, so a recycled view does not keep the
        // previous row's colored badge.
        if (!TextUtils.isEmpty(currentBindDataList.discount)) {
            holder.discount.setText(currentBindDataList.discount);
            holder.discount.setTextColor(this.config.getItemDiscountFontColor());
            holder.discount.setBackgroundColor(this.config.getItemDiscountBackColor());
        } else {
            holder.discount.setText("");
            holder.discount.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.price.setText(currentBindDataList.price);
        holder.price2.setText(currentBindDataList.price2);
        // Price2 is drawn struck through; OR-ing the flag keeps any paint flags already set.
        holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // plus click event
        if (holder.shoppingListEnabled) {
            // The listener is set again on each bind so that it captures this row's model; a
            // recycled view thus adds the article it currently shows.
            holder.plusBox.setOnClickListener(v1 -> {
                addArticleToShoppingList(currentBindDataList);
                Toast.makeText(activity, this.config.getShoppingListAddedText(),
                        Toast.LENGTH_LONG).show();
            });
        }

        // resize text content
        int textWidth;
        // The text column gets whatever width the fixed boxes leave. Example: display width 1080,
        // image box 300, price box 200 and plus box 120 leave 460; without the plus box the text
        // gets 580.
        if (holder.shoppingListEnabled) {
            textWidth = App.getInstance().DisplayWidth - holder.itemImageBox.getLayoutParams().width - holder.priceBox.getLayoutParams().width - holder.plusBox.getLayoutParams().width;
        } else {
            holder.plusBox.setVisibility(View.GONE);
            textWidth = App.getInstance().DisplayWidth - holder.itemImageBox.getLayoutParams().width - holder.priceBox.getLayoutParams().width;
        }
        holder.offerTextItems.getLayoutParams().width = textWidth;

        return v;
    }

    /**
     * Empty or null text hides the view and leaves its old text in place; non-empty text sets the
     * text and makes the view visible again.
     */
    private static void setTextAndVisibily(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one offer to the shopping list, or unchecks it if it is already there, then reports the
     * add to analytics when the feed item has an ArticleNumber.
     */
    public void addArticleToShoppingList(OffersDataModel currentBindDataList) {

        // add in shoppinglist_v2
        RecipeIngredient recipeIngredient = new RecipeIngredient();
        recipeIngredient.quantity = 1;
        recipeIngredient.title = currentBindDataList.textItem1;

        // Stored guids are composite. Example: guid "A17" with title "Milk" becomes "A17###Milk",
        // while a guid that already contains "###" is kept as it is.
        if (currentBindDataList.articleGuid.contains("###")) {
            recipeIngredient.articleGuid = currentBindDataList.articleGuid;
        } else {
            recipeIngredient.articleGuid = currentBindDataList.articleGuid + "###" + recipeIngredient.title;
        }
        Logger.LogDebug("GUID OFFERS       ::" + recipeIngredient.articleGuid);
        // An existing entry is matched by origin and composite guid, so the same article under
        // another title counts as a different entry.
        ShoppingListV2Model existingArticle = getShoppingListItemByArticleGuid(recipeIngredient.articleGuid);
        if (existingArticle != null) {
            // A present, unchecked entry is left unchanged: adding twice neither duplicates it nor
            // raises its quantity.
            if (existingArticle.getChecked()) {
                existingArticle.setChecked(false);
                App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(existingArticle);
            }
        } else {
            ShoppingListV2Model shoppinglistModel = new ShoppingListV2Model();
            shoppinglistModel.setItemName(recipeIngredient.title);
            shoppinglistModel.setChecked(false);
            shoppinglistModel.setOrigin(Feature.Offers.name());
            shoppinglistModel.setOriginFeatureName(this.featureName);
            shoppinglistModel.setArticleGuid(recipeIngredient.articleGuid);
            shoppinglistModel.setTimestamp(System.currentTimeMillis());

            // Before inserting, the oldest checked item is removed once the helper reports the
            // checked limit reached, so the checked count does not grow past that limit.
            ShoppingListHelper helper = new ShoppingListHelper(this.featureName);
            if (helper.isCheckedMaxCountAchieved()) {
                helper.deleteOldestCheckedItem();
            }

            App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(shoppinglistModel);
        }

        // The analytics lookup uses the raw article guid from the feed, not the composite key. An
        // unknown guid gives an empty object.
        JsonObject item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Offers, this.featureName), currentBindDataList.articleGuid);
        if (item != null && item.has("ArticleNumber")) {
            String articleNumber = item.getAsJsonObject().get("ArticleNumber").getAsString();
            GA.trackEvent(MLFGaIntStrings.ShoppingListName, MLFGaIntStrings.Offers_Events_Add, articleNumber);
        }


    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // Two header layouts exist; getSectionHeaderItemViewType returns 0 or 1 to choose between
        // them.
        return 2;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {

        String currentSectionObject = (String) sections[section];
        if (currentSectionObject == null) return 0;
        // Keys with "###" (first subgroup of a group) get type 0, the two-line group-and-subgroup
        // header. "#~#" keys get type 1, the subgroup-only header. Example: "Fruit###Apples" is 0
        // and "Fruit#~#Pears" is 1.
        return !currentSectionObject.contains("###") ? 1 : 0;
    }

    @Override
    public View getSectionHeaderView(int section, View v, ViewGroup parent) {
        String currentSectionObject = (String) sections[section];
        // A null key leaves the passed view untouched, inflated or not.
        if (currentSectionObject == null) return v;

        View vi = v;
        if (vi == null) {
            // A view is inflated only when none is passed in, and its layout follows this
            // section's header type.
            if (getSectionHeaderItemViewType(section) == 1) {
                vi = li.inflate(R.layout.activity_offers_subsection, null);
            } else {
                vi = li.inflate(R.layout.activity_offers_section, null);
            }
        }

        if (getSectionHeaderItemViewType(section) == 0) {
            TextView flatDiscountTitle = (TextView) vi.findViewById(android.R.id.text1);
            flatDiscountTitle.setText(currentSectionObject.split("###")[0]);
            flatDiscountTitle.setTextSize(20);
            flatDiscountTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            flatDiscountTitle.setBackgroundColor(this.appConfig.getBackgroundColor());
            flatDiscountTitle.setTextColor(this.config.getItemGroup1FontColor());
            flatDiscountTitle.setPadding(10, 10, 10, 10);

            TextView flatDiscountTitle2 = (TextView) vi.findViewById(android.R.id.text2);
            // The -1 limit keeps a trailing empty field, so "Fruit###" yields an empty subgroup
            // title instead of an index out of bounds.
            flatDiscountTitle2.setText(currentSectionObject.split("###", -1)[1]);
            flatDiscountTitle2.setTextSize(20);
            flatDiscountTitle2.setGravity(Gravity.CENTER_HORIZONTAL);
            flatDiscountTitle2.setTextColor(this.config.getItemGroup2FontColor());
            flatDiscountTitle2.setBackgroundColor(this.config.getItemGroup2BackColor());
            flatDiscountTitle2.setPadding(10, 10, 10, 10);
        } else {
            TextView flatDiscountTitle2 = (TextView) vi.findViewById(android.R.id.text1);
            // Shows only the text after the first "#~#"; for example "Fruit#~#Pears" shows
            // "Pears".
            flatDiscountTitle2.setText(currentSectionObject.substring(currentSectionObject.indexOf(SUBSECTION_KEY_SEPARATOR) + SUBSECTION_KEY_SEPARATOR.length()));
            flatDiscountTitle2.setMinHeight(0);
            flatDiscountTitle2.setTextSize(20);
            flatDiscountTitle2.setGravity(Gravity.CENTER_HORIZONTAL);
            flatDiscountTitle2.setTextColor(this.config.getItemGroup2FontColor());
            flatDiscountTitle2.setBackgroundColor(this.config.getItemGroup2BackColor());
            flatDiscountTitle2.setPadding(10, 10, 10, 10);
        }

        return vi;
    }


    /**
     * Returns the first offers-origin entry with this composite guid, or null.
     */
    private ShoppingListV2Model getShoppingListItemByArticleGuid(String articleGuid) {
        try {
            List<ShoppingListV2Model> list = App.getInstance().getDaoSession().getShoppingListV2ModelDao()
                    .queryBuilder()
                    .where(ShoppingListV2ModelDao.Properties.Origin.eq(Feature.Offers.name()))
                    .where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq(articleGuid))
                    .list();
            // An empty result makes get(0) throw, and the catch turns that into null, so null
            // means no match or a failed query.
            return list.get(0);
        } catch (Exception ex) {
            return null;
        }
    }


    private LinkedHashMap<String, List<OffersDataModel>> getTableData(String featureName) {
        LinkedHashMap<String, List<OffersDataModel>> tableDataInternal = new LinkedHashMap<>();

        // Items whose validity window has passed are dropped before mapping, using the configured
        // date fields.
        JsonArray jsonArray = CacheUtil.getFeatureOrNull(Feature.Offers, featureName);
        jsonArray = JsonUtils.cleanUpExpiredItems(jsonArray, featureName, "ValidFromField", "ValidUntilField");
        // An empty feed returns null, which the constructor reports as NoDataException.
        if (jsonArray.size() == 0) return null;

        List<OffersDataModel> sectionRows = new ArrayList<>();


        if (jsonArray.size() == 0) {
            return null;
        }

        List<OffersDataModel> offersDataModeList = new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {

            // Items that fail to map come back as null and are skipped, so one bad item does not
            // drop the whole feed.
            OffersDataModel dataModel = mapJsonElementToModel(jsonElement);

            if (dataModel != null) {
                offersDataModeList.add(dataModel);
            }

        }

        // Rows arrive sorted by group and subgroup, and this loop cuts them into sections. The
        // first subgroup of a new group gets the key "sectionOne###sectionTwo"; later subgroups of
        // the same group get "sectionOne#~#sectionTwo", shown with the subgroup alone. That way the
        // group title header appears only once per group. oldModal is non-null exactly while the open section still needs the
        // group prefix.
        OffersDataModel oldModal = null;
        String lastSection = null;
        String lastSubSection = null;
        for (OffersDataModel offerModelSorted : getSortedList(offersDataModeList)) {
            // The first row opens the first section and, through oldModal, marks it to be keyed
            // with the group prefix.
            if (lastSubSection == null && lastSection == null) {
                lastSubSection = offerModelSorted.sectionTwo;
                lastSection = offerModelSorted.sectionOne;
                sectionRows.add(offerModelSorted);
                oldModal = offerModelSorted;
                continue;
            }
            // Rows of one group and one subgroup are contiguous after getSortedList, so each key
            // is written exactly once when its run ends.
            if (!lastSection.equals(offerModelSorted.sectionOne)) {
                // A new group always starts a new section, even with the same subgroup name.
                if (oldModal == null) {
                    // The group in the key keeps equal subgroup names of two groups apart.
                    tableDataInternal.put(lastSection + SUBSECTION_KEY_SEPARATOR + lastSubSection, sectionRows);
                } else {
                    tableDataInternal.put(oldModal.sectionOne + "###" + lastSubSection, sectionRows);
                }

                sectionRows = new ArrayList<>();
                offerModelSorted.showSection = true;
                sectionRows.add(offerModelSorted);
                lastSubSection = offerModelSorted.sectionTwo;
                lastSection = offerModelSorted.sectionOne;
                oldModal = offerModelSorted;
            } else {

                // A row in the same subgroup only extends the open section.
                if (lastSubSection != null && lastSubSection.equals(offerModelSorted.sectionTwo)) {
                    sectionRows.add(offerModelSorted);
                    lastSubSection = offerModelSorted.sectionTwo;
                } else {

                    if (oldModal == null) {
                        tableDataInternal.put(lastSection + SUBSECTION_KEY_SEPARATOR + lastSubSection, sectionRows);
                    } else {
                        tableDataInternal.put(oldModal.sectionOne + "###" + lastSubSection, sectionRows);
                        // Clearing oldModal gives the next subgroup of this group a "#~#" key and a
                        // single-line header.
                        oldModal = null;
                    }
                    lastSection = offerModelSorted.sectionOne;
                    lastSubSection = offerModelSorted.sectionTwo;
                    sectionRows = new ArrayList<>();
                    sectionRows.add(offerModelSorted);

                }

            }
        }

        // Final flush of the last open section. Here an empty group name also falls back to the
        // subgroup-only header. Example: rows (Fruit, Apples), (Fruit, Pears), (Dairy, Milk) give the
        // keys "Fruit###Apples", "Fruit#~#Pears" and "Dairy###Milk".
        if (oldModal != null && !oldModal.sectionOne.equals("")) {
            tableDataInternal.put(oldModal.sectionOne + "###" + lastSubSection, sectionRows);
        } else {
            tableDataInternal.put(lastSection + SUBSECTION_KEY_SEPARATOR + lastSubSection, sectionRows);
        }


        return tableDataInternal;
    }

    private List<OffersDataModel> sortSecondLevelList(List<OffersDataModel> offersDataModeList) {
        List<OffersDataModel> sortedOffersDataModelList = new ArrayList<>();

        List<String> sortSections = new ArrayList<>();
        for (OffersDataModel item : offersDataModeList) {
            if (!TextUtils.isEmpty(item.sortLvl1) && !sortSections.contains(item.sortLvl1)) {
                sortSections.add(item.sortLvl1);
            }
        }

        Collections.sort(sortSections);

        for (String sortItem : sortSections) {
            sortedOffersDataModelList.addAll(sortSecondLevelListSection(offersDataModeList, sortItem));
        }


        return sortedOffersDataModelList;
    }

    private List<OffersDataModel> sortSecondLevelListSection(List<OffersDataModel> offersDataModeList, String sortSection) {
        List<OffersDataModel> sortedOffersDataModelList = new ArrayList<>();

        for (OffersDataModel item : offersDataModeList) {
            if (item.sortLvl1.equals(sortSection)) {
                sortedOffersDataModelList.add(item);
            }
        }

        Collections.sort(sortedOffersDataModelList, (o1, o2) -> o1.sortLvl2.compareTo(o2.sortLvl2));

        return sortedOffersDataModelList;
    }

    /**
     * Orders rows as group, then subgroup, then item, and returns them as one flat list.
     * groupingBy rejects a null group or subgroup with NullPointerException, which the constructor
     * reports as NoDataException.
     */
    private static List<OffersDataModel> getSortedList(List<OffersDataModel> inputData) {
        List<OffersDataModel> result = new ArrayList<>();
        Map<String, List<OffersDataModel>> test = inputData.stream().collect(Collectors.groupingBy(OffersDataModel::getSectionOne));
        Set<Map.Entry<String, List<OffersDataModel>>> oneEntry = test.entrySet();

        Stream<Map.Entry<String, List<OffersDataModel>>> sortedOneStream = oneEntry.stream()
                .sorted((entry1, entry2) -> {
                    // A group's position comes from the sortLvl1 of its first row in feed order,
                    // since groupingBy keeps encounter order inside each list.
                    return entry1.getValue().get(0).sortLvl1.compareTo(entry2.getValue().get(0).sortLvl1);
                });
        Map<String, List<OffersDataModel>> sortOneResult = sortedOneStream.collect(
                Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (key1, key2) -> key1, LinkedHashMap::new));
        for (Map.Entry<String, List<OffersDataModel>> entryOne : sortOneResult.entrySet()) {

            Map<String, List<OffersDataModel>> test2 = entryOne.getValue().stream().collect(Collectors.groupingBy(OffersDataModel::getSectionTwo));
            Set<Map.Entry<String, List<OffersDataModel>>> twoEntry = test2.entrySet();

            Stream<Map.Entry<String, List<OffersDataModel>>> sortedTwoStream = twoEntry.stream()
                    .sorted((entry1, entry2) -> {
                        // Subgroups inside a group are ordered by the sortLvl2 of their first row.
                        return entry1.getValue().get(0).sortLvl2.compareTo(entry2.getValue().get(0).sortLvl2);
                    });

            Map<String, List<OffersDataModel>> sortTwoResult = sortedTwoStream.collect(
                    Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (key1, key2) -> key1, LinkedHashMap::new));


            for (Map.Entry<String, List<OffersDataModel>> entryByTwo : sortTwoResult.entrySet()) {
                // Items are compared as strings, so "10" sorts before "9". The sort is stable, so
                // equal keys keep their feed order.
                result.addAll(entryByTwo.getValue().stream().sorted((e1, e2) -> {
                    return e1.itemSort.compareTo(e2.itemSort);
                }).collect(Collectors.toList()));
            }
        }

        return result;
    }

    /**
     * Builds one row model from a feed item through the configured field names and templates, and
     * returns null on any exception.
     */
    private OffersDataModel mapJsonElementToModel(JsonElement jsonElement) {

        try {
            OffersDataModel model = new OffersDataModel();

            JsonObject jsonElementValues = jsonElement.getAsJsonObject();
            model.sectionOne = JsonUtils.getString(jsonElementValues, this.config.getItemGroup1Field());
            model.sectionTwo = JsonUtils.getString(jsonElementValues, this.config.getItemGroup2Field());
            model.imgGuid = JsonUtils.getString(jsonElementValues, this.config.getItemImageField());
            // The image URL asks the image service for a 1000 by 1000 image of the item's image
            // guid.
            model.imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(this.config.getImageService(), model.imgGuid, 1000, 1000);
            OffersTextItemFormatter offerTextTemplateFormatter = new OffersTextItemFormatter(this.featureName, jsonElementValues);

            model.textItem1 = offerTextTemplateFormatter.formatTemplate(this.config.getItemText());
            model.textItem2 = offerTextTemplateFormatter.formatTemplate(this.config.getItemText2());
            model.textItem3 = offerTextTemplateFormatter.formatTemplate(this.config.getItemText3());
            model.textItem4 = offerTextTemplateFormatter.formatTemplate(this.config.getItemText4());
            model.textItem5 = offerTextTemplateFormatter.formatTemplate(this.config.getItemText5());

            model.discount = JsonUtils.getString(jsonElementValues, this.config.ItemDiscountTextField());
            model.price = offerTextTemplateFormatter.formatPriceTemplate(this.config.getItemPriceField());
            model.price2 = offerTextTemplateFormatter.formatPriceTemplate(this.config.getItemPrice2Field());

            // remember which text item holds the description
            if (OffersTextItemFormatter.isDescriptionTextItem(this.config.getItemText())) {
                model.descriptionTextItem = 1;
            } else if (OffersTextItemFormatter.isDescriptionTextItem(this.config.getItemText2())) {
                model.descriptionTextItem = 2;
            } else if (OffersTextItemFormatter.isDescriptionTextItem(this.config.getItemText3())) {
                model.descriptionTextItem = 3;
            } else if (OffersTextItemFormatter.isDescriptionTextItem(this.config.getItemText4())) {
                model.descriptionTextItem = 4;
            } else if (OffersTextItemFormatter.isDescriptionTextItem(this.config.getItemText5())) {
                model.descriptionTextItem = 5;
            } else {
                model.descriptionTextItem = 0;
            }

            // Dates arrive as "dd.MM.yyyy". The start is written with its parsed midnight time,
            // and the end gets the literal time 23:59:59, so the last day counts in full.
            DateFormat originalFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat targetFormat2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            Date date = null;
            try {
                date = originalFormat.parse(JsonUtils.getString(jsonElementValues, this.config.getValidFromField()));
                Date dat2 = originalFormat.parse(JsonUtils.getString(jsonElementValues, this.config.getValidUntilField()));

                model.validFrom = targetFormat.format(date);

                // Both dates are parsed before either is assigned, so if either fails to parse,
                // validFrom and validUntil both stay unset while the row is still kept.
                model.validUntil = targetFormat2.format(dat2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A missing sort field name, or a missing value, gives "", so the comparisons in
            // getSortedList never meet a null key.
            if (!TextUtils.isEmpty(this.config.getItemGroup1SortField()) && jsonElementValues.get(this.config.getItemGroup1SortField()) != null) {
                model.sortLvl1 = jsonElementValues.get(this.config.getItemGroup1SortField()).getAsString();
            } else model.sortLvl1 = "";
            if (!TextUtils.isEmpty(this.config.getItemGroup2SortField()) && jsonElementValues.get(this.config.getItemGroup2SortField()) != null) {
                model.sortLvl2 = jsonElementValues.get(this.config.getItemGroup2SortField()).getAsString();
            } else model.sortLvl2 = "";
            if (!TextUtils.isEmpty(this.config.getItemSortField()) && jsonElementValues.get(this.config.getItemSortField()) != null) {
                model.itemSort = jsonElementValues.get(this.config.getItemSortField()).getAsString();
            } else model.itemSort = "";

            // JsonObject.get returns null for a missing ArticleGuid, and the call on it throws, so
            // items without a guid are dropped.
            model.articleGuid = jsonElementValues.get("ArticleGuid").getAsString();

            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Caches the child views of one row layout, so that rebinding skips the findViewById lookups.
     */
    public static class OffersViewHolder {
        public ImageView imageView;
        public TextView textItem1;
        public TextView textItem2;
        public TextView textItem3;
        public TextView textItem4;
        public TextView textItem5;
        public LinearLayout itemImageBox;
        public LinearLayout plusBox;
        public ImageView plusIcon;
        public LinearLayout priceBox;
        public RelativeLayout offerTextItems;
        public TextView discount;
        public TextView price;
        public TextView price2;
        /**
         * Copied from the config when the view is inflated; it decides whether the plus box gets a
         * listener or is hidden.
         */
        public boolean shoppingListEnabled;
    }
}
