/*
 * Shows the Scan&Go basket and drives the flow for adding articles: scanner, then an optional
 * article choice, then an optional quantity choice, then back to the refreshed basket. initialize
 * rebuilds the whole screen from the stored basket through DataManager, including the empty and
 * full layouts, the totals and the options menu. The three launchers at the end report back
 * through getActivityResult, which tells the screens apart by request code and either stores the
 * result and calls initialize or reopens the previous screen after a cancel. The parent activity
 * can also inject a scan result together with a shopping list article GUID, and that shopping list
 * entry is checked off once the article is added.
 */
package de.rennemex.mlfbase.features.scango.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketHelpActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.scango.CheckoutActivity;
import de.rennemex.mlfbase.features.scango.SelectArticleActivity;
import de.rennemex.mlfbase.features.scango.SelectQuantityActivity;
import de.rennemex.mlfbase.features.scango.adapter.BasketAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;
import de.rennemex.mlfbase.utility.scango.SelectQuantity;
import de.rennemex.mlfbase.utility.scango.Utils;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.io.Serializable;
import java.util.List;

/**
 * Handle the basket list
 */
public class BasketFragment extends Fragment {

    private TextView fullBasket;
    private ImageView basketEmptyImage;
    protected Button addItem;

    protected ScrollView scrollView;
    private LinearLayout listItemsWrapper;

    protected TextView basketEmptyText;
    /**
     * Records which screen led to the quantity dialog, so a cancelled dialog can reopen the
     * scanner or the article list, or just refresh the basket. Default matches none of those
     * branches, so a cancel then does nothing.
     */
    private SelectQuantity selectQuantityReferrer = SelectQuantity.Default;

    private TextView totalPrice, totalText, depositPrice, depositText;
    private LinearLayout totalContainer;
    private ACKListView listView;
    /**
     * Snapshot of the stored basket, remapped on each initialize; the menu, the totals and list
     * click positions all read it, so it goes stale until initialize runs again.
     */
    private List<BasketItem> items;
    private AppConfig appConfig;
    private LoadImageUtil loadImageUtil;
    private DataManager dataManager;
    private ScanGoConfig config;
    protected BasketAdapter adapter;
    private ScanGoTextItemFormatter formatter;

    protected String featureName;
    /**
     * The list last shown in SelectArticleActivity, kept so a cancelled quantity dialog can show
     * it again; it stays null until a scan returns more than one article.
     */
    private List<BasketItem> selectArticleItems = null;
    /**
     * Pending shopping list entry set by the parent's fragment result; an empty string means none,
     * and it is cleared on each initialize, on a cancelled scan and after it has been applied.
     */
    private String shoppingListArticleGuid;

    // Request codes for Activities
    public static final int RC_SCANGO_SELECT_ARTICLE = 27;
    /**
     * The codes are never handed to the platform: each launcher passes its own code to
     * getActivityResult to pick the branch, and the notification listener reuses the scan code.
     */
    public static final int RC_SCANGO_SCAN_ARTICLE = 28;
    public static final int RC_SCANGO_SELECT_QUANTITY = 29;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_scango_basket, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this the options menu callbacks below are not called, so neither help nor
        // checkout would appear.
        setHasOptionsMenu(true);
        // Registered with this fragment as lifecycle owner, so injected scan results are delivered
        // only while the fragment is at least started.
        registerNotificationListener();

        //find the first ScanGo feature to get the config
        featureName = PEConfigReader.getFirstFeatureName(Feature.ScanGo);
        // All helpers are keyed on the same first ScanGo feature name and must exist before
        // initialize, which reads config and dataManager.
        config = new ScanGoConfig(featureName);
        appConfig = new AppConfig();
        dataManager = new DataManager(featureName);
        formatter = new ScanGoTextItemFormatter(featureName);
        loadImageUtil = new LoadImageUtil();

        listView = (ACKListView) view.findViewById(R.id.listView);
        basketEmptyText = (TextView) view.findViewById(R.id.basket_empty_text);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        listItemsWrapper = (LinearLayout) view.findViewById(R.id.list_items_wrapper);

        totalContainer = (LinearLayout) view.findViewById(R.id.total_container);
        totalContainer.setVisibility(View.VISIBLE);

        totalPrice = (TextView) view.findViewById(R.id.total_sum);
        totalText = (TextView) view.findViewById(R.id.total_text);
        depositPrice = (TextView) view.findViewById(R.id.deposit_sum);
        depositText = (TextView) view.findViewById(R.id.deposit_sum_text);

        addItem = (Button) view.findViewById(R.id.add_item);

        fullBasket = (TextView) view.findViewById(R.id.full_busket_message);
        basketEmptyImage = (ImageView) view.findViewById(R.id.basket_empty_image);

        view.findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());

        initialize();
    }

    /**
     * Rebuilds every view from storage and is called after each basket change. It clears the
     * shopping list GUID first, so any caller that must check off a shopping list entry has to
     * call updateShoppingListItem before calling this.
     */
    private void initialize() {
        resetShoppingListArticle();
        // reset basket if already expired
        if (dataManager.isBasketExpired()) {
            DataManager.resetBasket();
        }

        items = Utils.mapToBasketItems(DataManager.getAllBasketItems());

        listView.setBackgroundColor(appConfig.getBackgroundColor());

        //Empty Basket
        boolean basketEmpty = dataManager.isBasketEmpty();
        if (basketEmpty) {
            basketEmptyText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            listItemsWrapper.setVisibility(View.GONE);
            fullBasket.setVisibility(View.GONE);
            addItem.setVisibility(View.VISIBLE);

        } else {
            basketEmptyText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            listItemsWrapper.setVisibility(View.VISIBLE);

            // A full basket keeps the list but swaps the add button for the full message, so no
            // further scan can start from the button.
            if (dataManager.isBasketFull()) {
                fullBasket.setVisibility(View.VISIBLE);
                addItem.setVisibility(View.GONE);
            } else {
                fullBasket.setVisibility(View.GONE);
                addItem.setVisibility(View.VISIBLE);
            }
        }

        // The image is hidden here, and only the empty-basket branch starts a load; whether it
        // becomes visible again is up to LoadImageUtil.loadImage.
        basketEmptyImage.setVisibility(View.GONE);

        if (basketEmpty) {
            String imageId = config.getBasketEmptyImageId();
            if (!TextUtils.isEmpty(imageId)) {
                // Width and height are both the display width, so the image is requested as a
                // square as wide as the screen.
                String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
                loadImageUtil.loadImage(imageUrl, basketEmptyImage, true);
            } else {
                basketEmptyImage.setVisibility(View.GONE);
            }
        }

        basketEmptyText.setOnClickListener(view -> startArticleScannerActivityForResult());

        // When full, no click listener is set on addItem in this pass; the button is hidden by the
        // layout step above.
        if (dataManager.isBasketFull()) {
            fullBasket.setText(config.getBasketMaxItemsText());
            fullBasket.setTextColor(config.getBasketAddFontColor());
            fullBasket.setBackgroundColor(config.getBasketAddBackColor());
        } else {
            addItem.setText("+");
            addItem.setOnClickListener(view -> startArticleScannerActivityForResult());

            addItem.setTextColor(config.getBasketAddFontColor());
            addItem.setBackgroundColor(config.getBasketAddBackColor());
        }


        String basketEmptyText = config.getBasketEmptyText();
        // A missing config text becomes an empty string so the replace below cannot fail on null.
        basketEmptyText = basketEmptyText != null ? basketEmptyText : "";

        //replace \n with new line
        String emptyText = basketEmptyText.replaceAll("\\\\n", "\n");
        this.basketEmptyText.setText(emptyText);
        this.basketEmptyText.setTextColor(appConfig.getFontColor());

        calculateDepositAndTotalPrice();

        if (!basketEmpty) {
            displayList();
        }
        // Forces onPrepareOptionsMenu to run again so the help or checkout icon matches the
        // refreshed items.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scango_basket, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem helpItem = menu.findItem(R.id.action_help);
        MenuItem checkoutItem = menu.findItem(R.id.action_checkout);

        // Null or empty items show only help; otherwise only checkout is shown, so exactly one of
        // the two is visible.
        if (CollectionUtils.isEmpty(items)) {
            helpItem.setVisible(true);
            checkoutItem.setVisible(false);
            DrawableUtil.setMenuItemColorModeSrcIn(helpItem);
        } else {
            helpItem.setVisible(false);
            checkoutItem.setVisible(true);
            DrawableUtil.setMenuItemColorModeSrcIn(checkoutItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Both menu ids share this handler; the target is chosen by the basket contents, not by
        // which id was tapped.
        if (itemId == R.id.action_checkout || itemId == R.id.action_help) {
            Intent i;
            if (CollectionUtils.isEmpty(items)) {
                i = new Intent(getActivity().getApplicationContext(), BasketHelpActivity.class);
            } else {
                i = new Intent(getActivity().getApplicationContext(), CheckoutActivity.class);
            }
            // Every launched Scan&Go screen gets the feature name so it reads the same config as
            // this fragment.
            i.putExtra("CALLER_FEATURENAME", featureName);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void displayList() {
        try {
            // The adapter's callback reruns initialize, so a change made inside a list row
            // refreshes totals, layout and menu here.
            adapter = new BasketAdapter(getActivity(), featureName, view -> initialize());
            listView.setAdapter(adapter);
            // Clicks index into items by position, so this relies on the adapter rows being in the
            // same order as items.
            listView.setOnItemClickListener((parent, itemView, position, id) ->
                    startSelectQuantityActivityForResult(items.get(position), SelectQuantity.Basket));

            // Scrolls to the last row, where a newly added article is expected; with no rows the
            // selection is -1.
            listView.setSelection(adapter.getCount() - 1);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking runs on each resume, including returns from the scanner and dialogs, and
        // reports full or normal basket by current state.
        trackViewShowBasket();
    }


    /**
     * Quantities are set to 1 in place on the same objects that are kept in selectArticleItems, so
     * each redisplay starts every article at 1.
     */
    private void startSelectArticleActivityForResult(List<BasketItem> articles) {
        Intent intent = new Intent(getActivity(), SelectArticleActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);

        // reset quantity to 1 for every article
        for (BasketItem item : articles) {
            item.setQuantity(1);
        }

        selectArticleItems = articles;
        // The cast requires that the list passed in is itself serializable.
        intent.putExtra("SCANGO_ARTICLES", (Serializable) articles);
        startActivityForResult_SELECT_ARTICLE.launch(intent);
    }

    private void startArticleScannerActivityForResult() {
        Intent intent = new Intent(getActivity(), ArticleScannerActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        startActivityForResult_SCAN_ARTICLE.launch(intent);
    }

    /**
     * The referrer is stored before launching so the cancel branch in getActivityResult knows
     * where to return.
     */
    public void startSelectQuantityActivityForResult(BasketItem item, SelectQuantity referrer) {
        selectQuantityReferrer = referrer;

        Intent intent = new Intent(getActivity(), SelectQuantityActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.putExtra("SCANGO_ITEM", item);
        intent.putExtra("SCANGO_SELECT_QUANTITY_REFERRER", referrer);
        startActivityForResult_SELECT_QUANTITY.launch(intent);
    }

    @SuppressWarnings("unchecked")
    protected void getActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SCANGO_SELECT_ARTICLE) {
            if (resultCode == Activity.RESULT_OK) {
                BasketItem basketItem = (BasketItem) data.getSerializableExtra("SCANGO_SELECTED_ARTICLE");
                handleArticle(basketItem, SelectQuantity.SelectArticle);
            } else {
                //back to ArticleScannerActivity
                startArticleScannerActivityForResult();
            }
        } else if (requestCode == RC_SCANGO_SCAN_ARTICLE) {
            if (resultCode == Activity.RESULT_OK) {
                List<BasketItem> basketItems = (List<BasketItem>) data.getSerializableExtra("SCANGO_SCANNED_ARTICLES");
                handleArticleList(basketItems, SelectQuantity.Scanner);
            } else {
                // A cancelled scan drops the pending shopping list entry so a later manual add
                // does not check it off.
                resetShoppingListArticle();
            }
        } else if (requestCode == RC_SCANGO_SELECT_QUANTITY) {
            if (resultCode == Activity.RESULT_OK) {
                int quantity;
                BasketItem basketItem = (BasketItem) data.getSerializableExtra("SCANGO_SELECTED_ARTICLE");
                // A missing extra gives 0, which is still stored; the shopping list is only
                // updated for a positive quantity, so setting 0 checks nothing off.
                quantity = data.getIntExtra("SCANGO_SELECTED_QUANTITY", 0);

                basketItem.setQuantity(quantity);
                DataManager.addToBasketOrUpdateQuantity(basketItem);

                if (basketItem.getQuantity() > 0) {
                    updateShoppingListItem();
                }

                trackViewShowBasket();

                // Runs after updateShoppingListItem because initialize clears the GUID that call
                // needs.
                initialize();
            } else { // return to either ArticleScannerActivity or SelectArticleActivity, depending on the source of the call/how we got to the SelectQuantity activity
                if (selectQuantityReferrer == SelectQuantity.Scanner) { // from ArticleScannerActivity
                    startArticleScannerActivityForResult();
                } else if (selectQuantityReferrer == SelectQuantity.SelectArticle) { // from SelectArticleActivity
                    if (selectArticleItems != null) {
                        startSelectArticleActivityForResult(selectArticleItems);
                    }
                } else if (selectQuantityReferrer == SelectQuantity.Basket) {
                    initialize();
                }
            }
        }
    }

    /**
     * Null or empty results are ignored; one article goes straight to handleArticle, while
     * several, e.g. three matches for one code, open the selection screen.
     */
    private void handleArticleList(List<BasketItem> basketItems, SelectQuantity referrer) {
        if (!CollectionUtils.isEmpty(basketItems)) {
            if (basketItems.size() == 1) {
                // if we only have 1 article, go directly to the "select quantity" screen
                handleArticle(basketItems.get(0), referrer);
            } else {
                // else start the "select articles" screen to allow choosing between different articles
                startSelectArticleActivityForResult(basketItems);
            }
        }
    }

    /**
     * Codes that ScanGoScanResult reports as in-store or deposit-slip GTINs are stored with
     * quantity 1 and no dialog. Other articles are checked against the unit limit and the
     * add-with-quantity-1 setting.
     */
    private void handleArticle(BasketItem item, SelectQuantity referrer) {
        ScanGoScanResult scanGoScanResult = new ScanGoScanResult(item.getScannedCode(), featureName);
        if (scanGoScanResult.isInstoreGtin() || scanGoScanResult.isDepositSlipGtin()) {
            item.setQuantity(1);              // no quantity selection here, always one unit

            DataManager.addToBasketOrUpdateQuantity(item);
            updateShoppingListItem();
            trackEventArticleAdded(item);

            initialize();
        } else {
            // Looked up by article number and discount percent, so the same article at another
            // discount is counted separately.
            int itemQuantity = DataManager.getBasketItemModelQuantity(item.getArticleNumber(), item.getDiscountPercent());

            // E.g. with a limit of 10 and 10 units already in the basket, the dialog opens at 10
            // instead of adding an eleventh unit.
            if (itemQuantity >= config.getBasketMaxUnits()) {                    // always display the quantity selection dialog when the maximum number of units for this product is reached
                item.setQuantity(itemQuantity);
                startSelectQuantityActivityForResult(item, referrer);
            } else {
                // E.g. 2 units in the basket become 3 and are stored straight away.
                if (config.getBasketAddWithQuantity1()) {                        // else add one more unit directly, without a quantity selection dialog
                    item.setQuantity(itemQuantity + 1);
                    DataManager.addToBasketOrUpdateQuantity(item);
                    updateShoppingListItem();
                    trackEventArticleAdded(item);

                    trackViewShowBasket();

                    initialize();
                } else {                                                         // else show the quantity selection dialog
                    // E.g. 0 in the basket opens the dialog at 1, while 4 opens it at 4.
                    item.setQuantity(Math.max(1, itemQuantity));   // start with the quantity already in the basket, at least 1
                    startSelectQuantityActivityForResult(item, referrer);
                }
            }

            displayList();
        }
    }

    /**
     * All total fields are cleared and hidden first, so an empty basket shows no sums and old
     * values never remain.
     */
    private void calculateDepositAndTotalPrice() {

        // reset header text and price
        depositText.setText("");
        depositPrice.setText("");
        depositText.setVisibility(View.GONE);

        depositPrice.setVisibility(View.GONE);
        totalText.setText("");
        totalPrice.setText("");

        totalText.setVisibility(View.GONE);
        totalPrice.setVisibility(View.GONE);
        totalText.setTextColor(config.getBasketSumTextFontColor());

        totalPrice.setTextColor(config.getBasketSumFontColor());

        // update header text and price
        if (!CollectionUtils.isEmpty(items)) {
            DataManager.Summary summary = DataManager.calculateTotalSum(items);

            // The deposit row is shown only if its formatted text is not empty, while the total
            // row is shown whenever there are items.
            depositPrice.setText(formatter.formatPriceTemplate(summary.depositSum, ""));
            depositText.setText(config.getBasketDepositText());

            if (!TextUtils.isEmpty(depositPrice.getText())) {
                depositPrice.setVisibility(View.VISIBLE);
                depositText.setVisibility(View.VISIBLE);
            }

            totalText.setText(config.getBasketSumText());
            totalPrice.setText(formatter.formatPriceTemplate(summary.totalSum));

            totalText.setVisibility(View.VISIBLE);
            totalPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the screen with a full-basket or normal-basket suffix, using the analytics title for
     * the event name and the display title for the screen label.
     */
    private void trackViewShowBasket() {
        if (dataManager.isBasketFull()) {
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Basket_Full_Basket_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_Basket_Full_Basket_Suffix);
        } else {
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Basket_Basket_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_Basket_Basket_Suffix);
        }
    }

    /**
     * The parent activity posts a scan result under this key. The GUID is stored before the
     * bundled Intent is replayed as a successful scan, so the add path can check off that shopping
     * list entry.
     */
    private void registerNotificationListener() {
        getParentFragmentManager()
                .setFragmentResultListener(BasketTabActivity.NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER, this, new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(String requestKey, Bundle bundle) {
                        shoppingListArticleGuid = bundle.getString("SHOPPING_LIST_ARTICLEGUID");
                        Intent data = bundle.getParcelable("INTENT");
                        getActivityResult(RC_SCANGO_SCAN_ARTICLE, Activity.RESULT_OK, data);
                    }
                });
    }

    /**
     * Does nothing without a pending GUID. If the entry exists and a shopping list feature is
     * configured, it frees a slot by deleting the oldest checked item when the checked limit is
     * reached, then marks the entry checked with the current time and saves it. The GUID is
     * cleared in every case, so one scan checks off at most one entry.
     */
    private void updateShoppingListItem(){
        if (!TextUtils.isEmpty(shoppingListArticleGuid)) {
            ShoppingListV2Model shoppingListItem = ShoppingListHelper.getShoppingListItemByArticleGuid(shoppingListArticleGuid);
            if(shoppingListItem != null){
                String shoppingListFeatureName = config.getShoppingListFeatureName();
                if (!TextUtils.isEmpty(shoppingListFeatureName)) {
                    ShoppingListHelper shoppingListHelper = new ShoppingListHelper(shoppingListFeatureName);
                    if (shoppingListHelper.isCheckedMaxCountAchieved()) {
                        shoppingListHelper.deleteOldestCheckedItem();
                    }
                    shoppingListItem.setChecked(true);
                    shoppingListItem.setTimestamp(System.currentTimeMillis());
                    App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(shoppingListItem);
                }
            }
            resetShoppingListArticle();
        }
    }

    private void resetShoppingListArticle(){
        // The empty string is what TextUtils.isEmpty in updateShoppingListItem treats as "no
        // pending entry".
        this.shoppingListArticleGuid = "";
    }

    /**
     * Logs one event per direct add, using the article number as the label.
     */
    private void trackEventArticleAdded(BasketItem item){
        GA.trackEvent(
                config.getTitleAnalytics(),
                MLFGaIntStrings.ScanGo_SelectQuantity_Added_Action,
                item.getArticleNumber()
        );
    }

    /* ----------------------------------------------------------------------------------------------------------------
     * Activity Results
     ------------------------------------------------------------------------------------------------------------------*/
    ActivityResultLauncher<Intent> startActivityForResult_SELECT_ARTICLE = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getActivityResult(RC_SCANGO_SELECT_ARTICLE, result.getResultCode(), result.getData()));

    /**
     * Like its two neighbours, this launcher is registered in a field initializer, since AndroidX
     * requires registerForActivityResult before the fragment is created; its lambda tags results
     * with the matching request code.
     */
    ActivityResultLauncher<Intent> startActivityForResult_SCAN_ARTICLE = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getActivityResult(RC_SCANGO_SCAN_ARTICLE, result.getResultCode(), result.getData()));

    ActivityResultLauncher<Intent> startActivityForResult_SELECT_QUANTITY = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getActivityResult(RC_SCANGO_SELECT_QUANTITY, result.getResultCode(), result.getData()));
}
