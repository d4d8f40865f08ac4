/*
 * Turns the stored shopping list entries into list rows. Each reload reads every entry from the
 * DAO, appends a synthetic caption entry when any entry is checked, and sorts so that open entries
 * come first, oldest first, then the caption, then checked entries, newest first. getView inflates
 * either a caption row or an entry row. An entry row lets the user check or uncheck the entry,
 * edit or delete it through a dialog, or start the article scanner. Each change is written to the
 * DAO and then goes through notifyDataSetChanged(int), which reloads the list and reports
 * firstVisiblePos to the registered observer. Every click is also forwarded to the optional click
 * listener.
 */
package de.rennemex.mlfbase.features.shopping_list.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.ShoppingListChangeItemDialogResultListener;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;

public class ShoppingListListAdapter extends BaseAdapter {

    /**
     * Used as both the id and the timestamp of the caption entry; the timestamp is later than any
     * real entry's, so the caption sorts first among the checked entries.
     */
    private static final Long CAPTION_ITEM_ID = Long.MAX_VALUE;
    private ShoppingListFragment fragment;
    private String featureName;

    private View.OnClickListener clickListener;
    private ShoppingListConfig config;
    private ShoppingListHelper helper;
    private ResultHandler<Integer> dataSetZopPositionObserver;
    /**
     * Set from outside this class; after each change made from a row it is handed to the
     * top-position observer so the list can return to that position.
     */
    public int firstVisiblePos;
    private boolean doNotLinkItems;
    private AppConfig appConfig;
    private ConfigModuleWrapper configWrapper;
    private List<ShoppingListV2Model> list;

    @Override
    public int getCount() {
        // The count includes the caption entry when one is present.
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public ShoppingListListAdapter(ShoppingListFragment fragment, String featureName, boolean doNotLinkItems) {
        this.fragment = fragment;
        this.clickListener = null;
        this.doNotLinkItems = doNotLinkItems;
        this.featureName = featureName;

        configWrapper = new ConfigModuleWrapper(featureName);
        config = new ShoppingListConfig(featureName);
        helper = new ShoppingListHelper(featureName);
        appConfig = new AppConfig();

        list = getSortedList();
    }

    public void registerOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void registerDataSetObserverTopPosition(ResultHandler<Integer> callbackToCaptionViewPosition) {
        dataSetZopPositionObserver = callbackToCaptionViewPosition;
    }

    public int getCaptionItemPosition() {
        if (!CollectionUtils.isEmpty(list)) {
            // Yields -1 when no entry is checked, because no caption entry is added then.
            return IterableUtils.indexOf(list, item -> item.getId() == CAPTION_ITEM_ID);
        }
        return -1;
    }

    private List<ShoppingListV2Model> getSortedList() {
        List<ShoppingListV2Model> result = getList();
        // Unchecked sorts before checked; within a group, open entries go by ascending timestamp
        // and checked ones by descending. Example: open A(100), open B(50), checked C(200),
        // checked D(300), caption(MAX) gives B, A, caption, D, C.
        Collections.sort(result, (model1, model2) -> {
            if (model1.getTimestamp() != null && model2.getTimestamp() != null
                    && model1.getChecked() != null && model2.getChecked() != null) {
                int result1 = model1.getChecked().compareTo(model2.getChecked());
                if (result1 == 0) {
                    if (model2.getChecked()) {
                        return model2.getTimestamp().compareTo(model1.getTimestamp());
                    } else {
                        return model1.getTimestamp().compareTo(model2.getTimestamp());
                    }
                } else
                    return result1;
            } else
                return -1;
        });

        return result;
    }

    private List<ShoppingListV2Model> getList() {

        // Each call queries the DAO afresh, so the adapter keeps no separate copy of its own that
        // could drift from the stored entries.
        List<ShoppingListV2Model> result = App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder().list();
        boolean itemWithCheckedFlagFound = IterableUtils.find(result, item -> item.getChecked()) != null;

        if (itemWithCheckedFlagFound) {
            ShoppingListV2Model captionItem = createCaptionItem();
            // Appended at the end; the sort that follows moves it to the boundary between open and
            // checked entries.
            result.add(captionItem);
        }

        return result;
    }

    private ShoppingListV2Model createCaptionItem() {
        //caption item is used to mark split between open and done items
        ShoppingListV2Model captionItem = new ShoppingListV2Model();
        // new Date(x).getTime() returns x unchanged, so the timestamp equals CAPTION_ITEM_ID.
        captionItem.setTimestamp(new Date(CAPTION_ITEM_ID).getTime());
        captionItem.setChecked(true);
        captionItem.setItemName("");
        captionItem.setId(CAPTION_ITEM_ID);
        return captionItem;
    }

    public void refreshListView() {
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(int pos) {
        // Reloads first, so the observer is told the position only after the new data is in place;
        // the observer's second argument is always null.
        notifyDataSetChanged();

        if (dataSetZopPositionObserver != null)
            dataSetZopPositionObserver.onComplete(pos, null);
    }

    @Override
    public void notifyDataSetChanged() {
        // Because of this override, every refresh, including refreshListView, re-reads and
        // re-sorts from the DAO before the views are redrawn.
        list = getSortedList();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShoppingListV2Model item = list.get(position);
        // The caption entry is recognised only by its id; it has no stored row of its own.
        boolean captionItem = (long) item.getId() == CAPTION_ITEM_ID;

        LayoutInflater inflater = (LayoutInflater) App.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so each row's
        // listeners always refer to the item currently at this position.
        View rowView = inflater.inflate(captionItem ? R.layout.activity_shoppinglist_caption_rowlayout : R.layout.activity_shoppinglist_rowlayout, parent, false);
        rowView.setOnClickListener(view -> processClick());

        if (captionItem) {
            TextView txtCaption = (TextView) rowView.findViewById(R.id.caption);
            txtCaption.setText(config.getCheckedTitleText());
            txtCaption.setTextColor(config.getCheckedTitleFontColor());
            txtCaption.setBackgroundColor(config.getCheckedTitleBackColor());
        } else {
            TextView txtMainText = (TextView) rowView.findViewById(R.id.mainText);
            ImageView imghumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
            ImageView imgCheckIcon = (ImageView) rowView.findViewById(R.id.check_icon);
            TextView txtQuantity = (TextView) rowView.findViewById(R.id.quantity);
            ImageView imgScannerIcon = (ImageView) rowView.findViewById(R.id.scanner_icon);

            //set data
            txtMainText.setText(item.getItemName());
            txtQuantity.setText(item.getQuantity());

            //register clicks for item name
            txtMainText.setOnClickListener(view -> {
                processClick();
                ShowChangeQuantityDialog(item);
            });

            txtQuantity.setOnClickListener(view -> {
                processClick();
                ShowChangeQuantityDialog(item);
            });

            //register clicks for scanner icon
            imgScannerIcon.setOnClickListener(view -> {
                processClick();
                startBasketArticleScanner(item.getArticleGuid());
            });

            // Captured by the check icon's listener below; the value stays correct because every
            // change reloads the list and rebuilds the rows.
            boolean isChecked = item.getChecked();
            //set color according to the checked/not-checked status
            if (isChecked) {
                DrawableUtil.applyColorFilter(imgCheckIcon.getDrawable(), config.getUncheckButtonFontColor());
                imgCheckIcon.setBackgroundColor(config.getUncheckButtonBackColor());
                txtMainText.setTextColor(config.getFontColorDeleted());
                txtQuantity.setTextColor(config.getFontColorDeleted());
            } else {
                DrawableUtil.applyColorFilter(imgCheckIcon.getDrawable(), config.getCheckButtonFontColor());
                imgCheckIcon.setBackgroundColor(config.getCheckButtonBackColor());
                txtMainText.setTextColor(appConfig.getFontColor());
                txtQuantity.setTextColor(appConfig.getFontColor2());
            }

            //set color of the scanner icon according to the checked/not-checked status
            //do not show the scanner icon, if not loaded fragment is child of TabBasketActivity
            //or if entry is already checked
            if (fragment.isChildOfTabBasketActivity() && !isChecked) {
                DrawableUtil.applyColorFilter(imgScannerIcon.getDrawable(), config.getScanButtonFontColor());
                imgScannerIcon.setBackgroundColor(config.getScanButtonBackColor());
            } else
                imgScannerIcon.setVisibility(View.GONE);

            imgCheckIcon.setOnClickListener(view -> {
                processClick();
                //invert current checked value
                boolean newChecked = !isChecked;

                // The second argument is true when the entry is being unchecked, which selects the
                // uncheck analytics action.
                handleCheckItemAnalytics(txtMainText.getText().toString(), !newChecked);

                //if there are too many checked items -> delete the oldest entry
                if (newChecked && helper.isCheckedMaxCountAchieved()) {
                    helper.deleteOldestCheckedItem();
                }

                item.setChecked(newChecked);
                // A fresh timestamp moves the entry on the next sort: a newly checked entry goes
                // to the top of the checked group, and a newly unchecked one to the end of the
                // open group.
                item.setTimestamp(System.currentTimeMillis());
                App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(item);

                notifyDataSetChanged(firstVisiblePos);
            });

            //set icon for the main text (origin)
            Drawable recipe_icon = null;
            Feature value;
            // An origin that is null or names no Feature constant makes valueOf throw, so the
            // entry falls back to User and gets the edit icon from the default branch.
            try {
                value = Feature.valueOf(item.getOrigin());
            } catch (Exception e) {
                value = Feature.User;
            }
            switch (value) {
                case Offers:
                case ArticleDetail:
                case FilteredList_Article:
                    // Offer and article entries get the basket icon; like the other icons, it is
                    // drawn in the checked accent colour once the entry is checked.
                    recipe_icon = getDrawableWithColor(R.drawable.ic_shopping_basket, isChecked, config.getCheckedAccentColor(), config.getOffersAccentColor());
                    if (Feature.Offers.name().equals(item.getOrigin())) {
                        ConfigModule module = PEConfigReader.getModuleByString(item.getOriginFeatureName());
                        if (module != null) {
                            module.getBoolOrDefault("DetailsEnabled");
                        }
                    }
                    break;
                case Barcode_Poster:
                    recipe_icon = getDrawableWithColor(R.drawable.ic_barcode, isChecked, config.getCheckedAccentColor(), config.getScanAccentColor());
                    break;
                default:
                    recipe_icon = getDrawableWithColor(R.drawable.ic_mode_edit, isChecked, config.getCheckedAccentColor(), config.getUserContentAccentColor());
                    break;
            }
            imghumbnail.setImageDrawable(recipe_icon);

            imghumbnail.setOnClickListener(view -> processClick());

        }
        return rowView;
    }

    private void startBasketArticleScanner(String articleGuid) {
        fragment.startScanGoArticleScannerActivityForResult(articleGuid);
    }

    private void handleCheckItemAnalytics(String articleId, boolean isUnchecked) {

        // The action is chosen by the flag, and the label is the entry's displayed name.
        if (isUnchecked)
            GA.trackEvent(configWrapper.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_UnCheck_Item_Action, articleId);
        else
            GA.trackEvent(configWrapper.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Check_Item_Action, articleId);
    }

    private void ShowChangeQuantityDialog(ShoppingListV2Model model) {
        // YES with a non-empty name updates the entry; YES with an empty name and CANCEL both
        // delete it; NO leaves it unchanged. Each change is followed by a reload.
        ShoppingListChangeItemDialogResultListener changeItemDialogResultListener = result -> {

            if (result.result == DialogResult.YES) {
                if (!TextUtils.isEmpty(result.name)) {
                    updateItem(model, result.name, result.quantity);
                    notifyDataSetChanged(firstVisiblePos);
                } else {
                    deleteItem(model);
                    notifyDataSetChanged(firstVisiblePos);
                }
            } else if (result.result == DialogResult.CANCEL) {
                //delete the item on CANCEL result
                deleteItem(model);
                notifyDataSetChanged(firstVisiblePos);
            } else if (result.result == DialogResult.NO) {
                //do nothing on NO result
            }
        };

        GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.ShoppingList_Show_Change_Quality, configWrapper.getTitle() + MLFGaIntStrings.ShoppingList_Show_Change_Quality);
        AlertDialogHelper.showShoppingListChangeItemDialog(fragment.getActivity(), changeItemDialogResultListener, featureName, model.getItemName(), model.getQuantity());
    }

    private void deleteItem(ShoppingListV2Model model) {
        // The analytics event is sent before the row is deleted, while the model still holds its
        // name.
        GA.trackEvent(configWrapper.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Manual_Delete_Action, model.getItemName());
        App.getInstance().getDaoSession().getShoppingListV2ModelDao().delete(model);
    }

    private void updateItem(ShoppingListV2Model model, String name, String quantity) {
        // The event label joins the old item name and the new quantity, for example "Milk/2".
        GA.trackEvent(configWrapper.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Manual_Update_Action, model.getItemName() + "/" + quantity);
        model.setItemName(name);
        model.setQuantity(quantity);
        App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(model);
    }

    private Drawable getDrawableWithColor(int id, boolean isChecked, int checkedColorId, int notCheckedColorId) {

        // The colour comes from the two ids passed in, chosen by the checked flag, and the tinted
        // result is returned ready to be set on the view.
        int color = !isChecked ? notCheckedColorId : checkedColorId;
        Drawable icon = ContextCompat.getDrawable(App.getInstance(), id);
        return DrawableUtil.applyColorFilter(icon, color);
    }

    private void processClick() {
        // The listener always receives a null view, so it can only learn that some click happened,
        // not where.
        if (clickListener != null)
            clickListener.onClick(null);
    }
}
