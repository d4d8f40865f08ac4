/*
 * Shows a shopping list in a list view backed by ShoppingListListAdapter and lets the user add
 * rows by typing into a SearchView or by scanning a barcode. Typed text is inserted as a new
 * database row through the DAO when Done or Enter is pressed. Scanner results come back through
 * the two result launchers into getActivityResult. There they either bump the quantity of an
 * existing scanned row with the same EAN, insert a new row, or, for the ScanGo scanner, are
 * forwarded to the host through a fragment result. Adapter observers decide where the list scrolls
 * after data changes. A global layout listener guesses whether the soft keyboard is open and
 * reports to onVisibilityChanged for analytics; onDestroyView removes it.
 */
package de.rennemex.mlfbase.features.shopping_list.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListFragmentActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListScannerActivity;
import de.rennemex.mlfbase.features.shopping_list.adapter.ShoppingListListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.OnKeyboardVisibilityListener;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListArticleDto;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.UUID;

/**
 * Implements OnKeyboardVisibilityListener so that onViewCreated can pass itself to
 * setKeyboardVisibilityListener.
 */
public class ShoppingListFragment extends BaseFragment implements OnKeyboardVisibilityListener {

    /**
     * These request codes never reach the system; they only tell getActivityResult which of the
     * two launchers delivered the result.
     */
    private static final int SCANGO_SCANNER_REQUEST = 1535;
    private static final int SCANNER_REQUEST = 1530;
    private SearchView searchView;
    private LinearLayout searchViewContainer;
    private ImageView barcodeScanner;

    private ACKListView listView;
    private ShoppingListListAdapter adapter;
    private String featureName;
    private String scanGoFeatureName;
    /**
     * Stays null unless a non-empty ScanGo feature name arrives in the arguments, which makes
     * isChildOfTabBasketActivity return false.
     */
    private ScanGoConfig scanGoConfig = null;
    private ShoppingListConfig config;
    /**
     * Written by startScanGoArticleScannerActivityForResult and read back in
     * notifyHostActivityStartScanner when that scanner returns.
     */
    private String articleGuidForScanner;//only used for scango
    /**
     * Both references are kept so onDestroyView can detach the exact listener object from the same
     * view.
     */
    private View keyboardParentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Registered while the fragment is constructed, because the Activity Result API requires
     * registration before the fragment reaches the started state.
     */
    ActivityResultLauncher<Intent> startActivityForResult_SCANNER_REQUEST = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            // after close of Scanner-Activity
            result -> getActivityResult(SCANNER_REQUEST, result.getResultCode(), result.getData())
    );

    ActivityResultLauncher<Intent> startActivityForResult_SCANGO_SCANNER_REQUEST = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            // after close of ScanGo-Scanner-Activity
            result -> getActivityResult(SCANGO_SCANNER_REQUEST, result.getResultCode(), result.getData())
    );


    /* return true if shopping list is inside of a tab of the tab-basket-feature */
    public boolean isChildOfTabBasketActivity() {
        // Before onViewCreated has run, or without a ScanGo feature name, this is false and
        // trackViewGA uses the plain shopping list screen names.
        return scanGoConfig != null && scanGoConfig.isEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoppinglist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments bundle is dereferenced without a check, so the fragment must be created
        // with arguments; CALLER_FEATURENAME selects the ShoppingListConfig below.
        featureName = getArguments().getString("CALLER_FEATURENAME");
        scanGoFeatureName = getArguments().getString("CALLER_SCANGO_FEATURENAME");
        if (!TextUtils.isEmpty(scanGoFeatureName)) {
            scanGoConfig = new ScanGoConfig(scanGoFeatureName); // need to be initialized to check when child of TabBasketFeature (if ScanGo is enabled)
        }

        AppConfig appConfig = new AppConfig();
        config = new ShoppingListConfig(featureName);

        View wrapper = view.findViewById(R.id.wrapper);
        wrapper.setBackgroundColor(appConfig.getBackgroundColor());

        // Create List
        adapter = new ShoppingListListAdapter(this, featureName, false);

        // ListView Setup
        listView = view.findViewById(R.id.shoppinglist);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Keeps adapter.firstVisiblePos in step with the list on every scroll callback.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Remember the first visible position in the adapter
                adapter.firstVisiblePos = firstVisibleItem;
            }
        });

        // Register DataSetObserver for TopPosition
        adapter.registerDataSetObserverTopPosition((position, id) -> {

            // Ignores requests beyond the last row: with 5 rows, position 5 gives 5 < 6 and
            // returns without scrolling.
            if (adapter.getCount() < position + 1) {
                return;
            }

            listView.smoothScrollToPositionFromTop(position, 0);
        });

        // When the List gets touched - reset the SearchView (lose focus, Remove text)
        adapter.registerOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearch();
            }
        });


        // Register DataSetObserver for Search
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {

                // An empty adapter has no row to scroll to.
                if (adapter.getCount() == 0) {
                    return;
                }

                // on applying a new article -> scroll to end of list/newly added item!
                boolean isScannerResult = (getActivity() instanceof ShoppingListFragmentActivity) && ((ShoppingListFragmentActivity) getActivity()).isScannerResult;
                // getActivityResult sets this flag before inserting a scanned article; it is
                // cleared here, so only the first data change after a scan jumps to the last row.
                if (isScannerResult) {
                    ((ShoppingListFragmentActivity) getActivity()).isScannerResult = false; // reset flag
                    listView.setSelection(adapter.getCount() - 1);
                    return;
                }

                // Get Caption Position
                int captionPosition = adapter.getCaptionItemPosition();
                // A negative caption position means the adapter reports no caption row. In that
                // case the list only scrolls when the last row is not already visible.
                boolean isListEmpty = captionPosition < 0;

                if (isListEmpty) {

                    int lastVisiblePosition = listView.getLastVisiblePosition();

                    // Is item at the end of the list?
                    int lastPosition = adapter.getCount() - 1;
                    if (lastVisiblePosition < lastPosition) {
                        // target position is not at the end of the list - so scroll down (list increased in size)
                        listView.smoothScrollToPositionFromTop(lastPosition, 0);
                    }
                } else {

                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();

                    // target item will get on top of the list
                    int targetPosition = captionPosition + 1 - (lastVisiblePosition - firstVisiblePosition + 1);

                    targetPosition = targetPosition + 2;//+1 for initial already found caption item, +1 already included target item

                    // Clamp for short lists: caption at 2 with rows 0 to 9 visible gives 3 - 10 +
                    // 2 = -5, which becomes 0.
                    if (targetPosition < 0)
                        targetPosition = 0;

                    listView.smoothScrollToPositionFromTop(targetPosition, 0);
                }
            }
        });

        // Barcode-Scanner Logic
        barcodeScanner = view.findViewById(R.id.scanner);
        // Only the button's visibility depends on the config; the click listener below is attached
        // in both cases.
        if (this.config.getScanEnabled()) {
            barcodeScanner.setVisibility(View.VISIBLE);
        } else {
            barcodeScanner.setVisibility(View.GONE);
        }

        barcodeScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScannerActivityForResult();
                // After launching the scanner, any half-typed query is cleared and the keyboard is
                // hidden.
                resetSearch();
            }
        });

        // Keyboard Visible Listener
        setKeyboardVisibilityListener(this);

        // SearchView Logic
        searchViewContainer = view.findViewById(R.id.searchbar_container);

        searchView = view.findViewById(R.id.searchbar);
        searchViewContainer.setBackgroundColor(appConfig.getSearchBarFrameColor());
        // The inner text field of SearchView is not exposed by public API, so it is looked up by
        // its framework resource name.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchTextView = searchView.findViewById(id);

        //hint
        searchTextView.setHint(config.getInputBarHintText());

        // setBackground
        searchTextView.setBackgroundColor(appConfig.getSearchBarBackColor());
        searchTextView.setTextColor(appConfig.getSearchBarFontColor());
        searchTextView.setHintTextColor(appConfig.getSearchBarHintColor());

        // plain text input, "done" action on the keyboard
        searchTextView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action creates an entry. Returning false even after handling lets
                // the default handling for the action still run.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }

                // createEntry reads searchView.getQuery(), which mirrors this field, so the text
                // must be cleared only after it.
                ShoppingListFragment.this.createEntry();// handle text as entered

                searchTextView.setText(""); // cleanup
                adapter.notifyDataSetChanged();

                return false;
            }
        });

        searchTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // The key action is not checked, so both the down and the up event of Enter reach
                // createEntry. The second call finds the query already cleared and returns early.
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                ShoppingListFragment.this.createEntry();

                searchTextView.setText(""); // cleanup
                adapter.notifyDataSetChanged();
                hideSoftKeyboard();

                // Unlike the Done path, this consumes the event and hides the keyboard itself.
                return true;// consume the event
            }
        });

        // SearchView Icon
        int picId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchV = searchView.findViewById(picId);

        // The framework ids may not resolve to a view, hence the null checks before styling.
        if (searchV != null) {
            searchV.setColorFilter(appConfig.getSearchBarIconColor());
            searchV.setImageResource(R.drawable.ic_mode_edit);
        }

        // close button functionality
        int crossId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView clearSV = searchView.findViewById(crossId);
        if (clearSV != null) {
            clearSV.setColorFilter(appConfig.getSearchBarIconColor());
        }

        // scanner icon
        barcodeScanner.setColorFilter(appConfig.getSearchBarIconColor());

        AlertDialogHelper.showAdsModule(getActivity(), featureName);
    }

    /**
     * Packs the pending article GUID and the scanner's intent into a fragment result under the
     * BasketTabActivity key, so whatever listens for that key on the parent fragment manager can
     * continue.
     */
    private void notifyHostActivityStartScanner(Intent data) {
        Bundle result = new Bundle();
        result.putString("SHOPPING_LIST_ARTICLEGUID", articleGuidForScanner);
        result.putParcelable("INTENT", data);
        getParentFragmentManager().setFragmentResult(
                BasketTabActivity.NOTIFY_HOST_ACTIVITY_START_SCANNER, result
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so rows inserted while another activity was on top, such as
        // scanned articles, are shown.
        adapter.refreshListView();
        trackViewGA();
    }

    @Override
    public void onDestroyView() {
        // Detaches the layout listener so it stops firing once the views are gone; nulling drops
        // the references to the old view hierarchy.
        if (keyboardParentView != null && keyboardLayoutListener != null) {
            keyboardParentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardParentView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }


    private void createEntry() {
        // Only an empty query is rejected; whitespace-only text is still stored as an item.
        if (TextUtils.isEmpty(searchView.getQuery())) { // avoid receive empty string
            return;
        }

        // Manual entries get a random GUID but no EAN, origin or quantity. Because
        // getShoppingListItemByEAN filters on the Barcode_Poster origin, a later scan never merges
        // into them.
        ShoppingListV2Model entity = new ShoppingListV2Model();
        entity.setArticleGuid(UUID.randomUUID().toString());

        entity.setItemName(String.valueOf(searchView.getQuery()));
        entity.setChecked(false);
        entity.setTimestamp(System.currentTimeMillis());

        ShoppingListV2ModelDao dao = App.getInstance().getDaoSession().getShoppingListV2ModelDao();
        dao.insert(entity);

        // The entered item text is sent as the event label.
        trackEventAddItemManual(entity.getItemName());
    }

    private void trackEventAddItemManual(String itemName) {
        GA.trackEvent(
                config.getTitleAnalytics(),
                MLFGaIntStrings.ShoppingList_Manual_Insert_Action,
                itemName);
    }

    /**
     * The screen name is the analytics title plus a suffix. The description combines the config
     * title with the module's UserContentAddText string.
     */
    private void trackViewAddItemManual() {
        GA.trackView(
                config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ShoppingListScreenManualEditSuffix,
                config.getTitle() + " (" + PEConfigReader.getModuleByString(featureName).getString("UserContentAddText") + ")");
    }

    /*
     * Catch whether Keyboard is shown or hidden
     * */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The listener is attached to the first child of the activity's content view and is
        // removed in onDestroyView.
        final View parentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        // Runs on every layout pass of the parent view and compares the window's visible height
        // with the root view height to infer the keyboard state.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // The threshold is 148dp converted to pixels. At density 2.0 that is 296px, so a
            // 1920px root with a 1200px visible frame gives a 720px difference and counts as
            // shown.
            private final int EstimatedKeyboardDP = 100 + 48;
            // Starts false, so no callback fires until the keyboard is first detected as open.
            private boolean isAlreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                float dp = EstimatedKeyboardDP;
                DisplayMetrics displayMetrics = parentView.getResources().getDisplayMetrics();
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);

                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Only changes are reported, so the add-item screen view is tracked once per
                // keyboard opening rather than on every layout pass.
                if (isShown == isAlreadyOpen) {
                    return;
                }

                isAlreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        };
        keyboardParentView = parentView;
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    // Callback from the scanner activities
    private void getActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed scan returns here before the intent is touched.
        if (resultCode != Activity.RESULT_OK)
            return; //failed or canceled

        if (requestCode == SCANNER_REQUEST) {

            // On RESULT_OK the intent is expected to carry extras with a serializable ARTICLE
            // entry.
            Bundle ex = data.getExtras();
            ShoppingListArticleDto article = (ShoppingListArticleDto) ex.getSerializable("ARTICLE");

            if (article == null) return;//if article is null do nothing!

            // track GA
            GA.trackEvent(
                    config.getTitleAnalytics(),
                    MLFGaIntStrings.ShoppingList_Scanner_Insert_Action,
                    article.name);

            // The flag is read by the data set observer in onViewCreated to scroll to the new last
            // row.
            if (getActivity() instanceof ShoppingListFragmentActivity) {
                // mark so the list scrolls to the newly scanned item
                ((ShoppingListFragmentActivity) getActivity()).isScannerResult = true;
            }
            createOrUpdateScannedEntry(article); // create or update new entry

        } else if (requestCode == SCANGO_SCANNER_REQUEST) {
            notifyHostActivityStartScanner(data);
        }
    }

    private void createOrUpdateScannedEntry(ShoppingListArticleDto article) {

        // Only earlier scanned rows can match, because the lookup also filters on the
        // Barcode_Poster origin.
        ShoppingListV2Model item = getShoppingListItemByEAN(article.ean);
        if (item != null) {
            String qty = item.getQuantity();
            // Only numeric quantities are incremented, for example "2" becomes "3". A non-numeric
            // quantity leaves the row unchanged and no new row is inserted either.
            if (StringUtils.isDigitsOnly(qty)) {
                int value = Integer.parseInt(qty);
                value++;
                item.setQuantity("" + value);
                // The timestamp is refreshed along with the quantity.
                item.setTimestamp(System.currentTimeMillis());

                App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(item);
            }
        } else {
            ShoppingListV2Model entity = new ShoppingListV2Model();
            entity.setArticleGuid(UUID.randomUUID().toString());
            entity.setItemName(article.name);
            entity.setEanNumber(article.ean);
            entity.setQuantity("1");
            // Tagging the origin is what lets a later scan of the same EAN find this row and
            // increment it instead of adding a duplicate.
            entity.setOrigin(Feature.Barcode_Poster.toString());
            entity.setChecked(false);
            entity.setTimestamp(System.currentTimeMillis());
            App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(entity);
        }
    }

    private ShoppingListV2Model getShoppingListItemByEAN(String ean) {
        // With no match, get(0) on the empty list throws, and the catch turns that into null. Any
        // query error also ends in null, and the caller then inserts a new row. If several rows
        // match, the first one returned is used.
        try {

            // get item by EAN from the database
            return App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder()
                    .where(ShoppingListV2ModelDao.Properties.Origin.eq(Feature.Barcode_Poster.toString()))
                    .where(ShoppingListV2ModelDao.Properties.EanNumber.eq(ean))
                    .list()
                    .get(0);

        } catch (Exception e) {
            // no item found with the given EAN
        }

        return null;
    }

    // Start Scanner
    private void startScannerActivityForResult() {
        // The feature name is passed on so the scanner works with the same feature configuration.
        Intent i = new Intent(getActivity(), ShoppingListScannerActivity.class);
        i.putExtra("CALLER_FEATURENAME", featureName);

        startActivityForResult_SCANNER_REQUEST.launch(i);
    }

    /**
     * The GUID is stored before launching, because the result callback only receives the scanner's
     * intent and takes the GUID from this field.
     */
    public void startScanGoArticleScannerActivityForResult(String articleGuid) {
        this.articleGuidForScanner = articleGuid;

        Intent i = new Intent(getActivity(), ArticleScannerActivity.class);
        // Uses the ScanGo feature name, which is null when the fragment was opened without one.
        i.putExtra("CALLER_FEATURENAME", scanGoFeatureName);

        startActivityForResult_SCANGO_SCANNER_REQUEST.launch(i);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only the keyboard opening is tracked, as the add-item screen view.
        if (visible) {
            trackViewAddItemManual();
        }
    }

    public void hideSoftKeyboard() {
        // Clears focus from the container before asking the input method manager to hide the
        // keyboard for the search view's window.
        searchViewContainer.clearFocus();

        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                searchView.getWindowToken(), 0);
    }

    public void resetSearch() {
        // Passing true submits the now-empty query as well as clearing the text.
        searchView.setQuery("", true);

        searchView.clearFocus();
        hideSoftKeyboard();
    }

    private void trackViewGA() {

        // Inside the tab basket the ScanGo titles plus a suffix are reported; standalone, the
        // shopping list's own titles are used.
        if (isChildOfTabBasketActivity()) {
            // when used as tab activity
            GA.trackView(
                    scanGoConfig.getTitleAnalytics(),
                    scanGoConfig.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ShoppingList_Suffix,
                    scanGoConfig.getTitle() + MLFGaIntStrings.ScanGo_ShoppingList_Suffix);
        } else {
            GA.trackView(
                    config.getTitleAnalytics(),
                    config.getTitleAnalytics(),
                    config.getTitle());
        }
    }
}
