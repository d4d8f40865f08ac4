/*
 * Scans or accepts typed-in article codes, classifies each one through ScanGoScanResult, and turns
 * it into basket items that are handed back to the calling basket screen as the activity result.
 * Camera scans arrive in sendScannedCode and typed codes come from the manual-input dialog; both
 * reach handleEnteredCode, which stops the image processor and routes the code by type. In-store,
 * newspaper and deposit-slip GTINs are built locally, while other GTINs and PLU codes go through
 * an asynchronous article lookup that checkArticlesAndPerform evaluates. A scanned discount code
 * stays in discountCode across scans, switches the screen into a discount mode and is applied to
 * the next article. Invalid-code, voucher and not-discountable dialogs restart capture when
 * confirmed, while the repeated-scan dialog leaves through back navigation.
 */
package de.rennemex.mlfbase.features.scango;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.PeDepositSlipGtin;
import de.rennemex.mlfbase.utility.scango.PeGtinType;
import de.rennemex.mlfbase.utility.scango.PeInstoreGtin;
import de.rennemex.mlfbase.utility.scango.PeNewspaperGtin;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanResultType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ArticleScannerActivity extends ScannerBaseActivity {
    /**
     * Bound to the main looper so that codes delivered by the scanner are handled on the UI
     * thread, where dialogs and views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private DataManager dataManager;
    /**
     * Survives from one scan to the next: it is set when a valid discount code is scanned and
     * cleared only after a successful hand-off or a repeated-scan notice, so the following article
     * is scanned in discount mode.
     */
    private PeInstoreGtin discountCode;
    /**
     * Last code passed to handleEnteredCode; trackEvent reports it as the event label when no
     * discount is active.
     */
    private String scannedCode = "";
    private ScanGoConfig config;
    /**
     * Rebuilt for every handled code and again when a lookup response is evaluated, so each result
     * carries only the items from the current scan.
     */
    private ArrayList<BasketItem> articles;
    ProgressBarHandler progressDialog;
    private int[] supportedBarcodeTypes;

    /**
     * Checks whether a valid discount code has been scanned.
     *
     * @return true if the discount code is valid
     */
    private boolean hasDiscountCode() {
        // A discount code that was parsed but failed validation counts the same as no discount
        // code, so every discount-dependent branch checks through here.
        return this.discountCode != null && this.discountCode.isValid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config must be built before the explanation text, the analytics call and the
        // manual-input switch below, because all three read from it.
        this.config = new ScanGoConfig(this.featureName);

        this.explanation.setText(this.config.getScannerText());
        this.dataManager = new DataManager(this.featureName);
        trackViewShowPage();

        // The manual-entry button is shown only when the config enables it; pressing it stops
        // scanning first so that no camera result can arrive while the dialog is open.
        if (this.config.getArtManualEnabled()) {
            // Manuelle Eingabe aktiv
            bottomPanelLeftButton.setVisibility(View.VISIBLE);
            bottomPanelLeftButton.setOnClickListener(v -> {
                stopCapture();
                trackViewManualInput();
                showManualInputlDialog(this);
            });
        } else {
            // Manuelle Eingabe nicht aktiv
            bottomPanelLeftButton.setVisibility(View.GONE);
        }

        progressDialog = new ProgressBarHandler(this);
        String articleNumber = "42178170";
        articleNumber = articleNumber.replace("K", "");

    }

    @Override
    public void onRestart() {
        super.onRestart();
        this.trackViewShowPage();
    }

    @Override
    protected void initialize() {
        // Builds its own config instance instead of relying on the field that onCreate sets.
        this.config = new ScanGoConfig(this.featureName);

        // Scanner component
        supportedBarcodeTypes = this.config.getScannerSupportedCodeTypes();

        // 32 = EAN-13
        options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                32,
                                supportedBarcodeTypes)
                        .build();
    }

    @Override
    public void sendScannedCode(String LpCode) {
        // The base class handles the raw code first; empty codes are then ignored, so the scanner
        // keeps running without a result.
        super.sendScannedCode(LpCode);

        String barcode = LpCode;

        if (!TextUtils.isEmpty(barcode)) {

            // Posting defers the handling to the main thread, because handleEnteredCode updates
            // views and may open dialogs.
            handler.post(() -> {
                        handleEnteredCode(barcode, false);
                    }
            );
        }
    }

    /**
     * Hands the collected items back as extras along with the feature name, sets RESULT_OK and
     * finishes, so this is the success exit for every item path.
     */
    private void navigateBackToBasketActivity(ArrayList<BasketItem> articles) {
        Intent intent = new Intent(ArticleScannerActivity.this, BasketTabActivity.class);
        intent.putExtra("CALLER_FEATURENAME", this.featureName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SCANGO_SCANNED_ARTICLES", articles);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showManualInputlDialog(Context context) {
        // Nothing is shown when the context is not an activity or is already finishing, because a
        // dialog cannot be attached to it.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        final EditText edittext = new EditText(context);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);

        // Only digits are accepted and the length filter caps the input at 13 characters, the
        // length of an EAN-13 code.
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setTextColor(Color.BLACK);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(13);
        edittext.setFilters(FilterArray);

        edittext.requestFocus();
        dialog.setView(edittext);
        DialogInterface.OnClickListener dialogClickListener = (dialogInterface, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    String barcode = edittext.getText().toString();
                    // Confirming an empty field shows no error and simply resumes scanning.
                    if (!TextUtils.isEmpty(barcode)) {
                        handleEnteredCode(barcode, true);
                    } else {
                        restartCapture();
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    trackViewShowPage();
                    //No button clicked
                    restartCapture();
                    break;
            }
        };

        // The accept and cancel texts come from the app-wide config and the message comes from the
        // feature config; dismissing the dialog with back or an outside tap also resumes scanning.
        AlertDialog alertDialog = dialog.setMessage(this.config.getArtManualText())
                .setPositiveButton(this.appConfig.getAcceptButtonText(), dialogClickListener)
                .setNegativeButton(this.appConfig.getCancelButtonText(), dialogClickListener)
                .setOnCancelListener(dialogInterface -> restartCapture()).create();
        // Asks for the soft keyboard to open together with the dialog, so the user can start
        // typing at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.show();

    }

    private void handleEnteredCode(String barcode, boolean isManualInput) {
        // Frame processing stops before any work starts, so a second code cannot arrive while this
        // one is being looked up or while a dialog is open.
        this.stopImageProcessor();
        this.scannedCode = barcode;
        articles = new ArrayList<>();
        // Refreshes the explanation texts and records the scan event; when a discount is held, the
        // screen shows the discount banner.
        initControls();

        ScanGoScanResult scanResult = new ScanGoScanResult(barcode, this.featureName);

        if (scanResult.type == ScanResultType.Gtin) {
            handleGtin(scanResult);
        } else if (scanResult.type == ScanResultType.Pluk) {
            // PLU codes typed in by hand are rejected unless the config allows manual PLU entry,
            // while scanned PLU codes are always looked up.
            if (isManualInput && !this.config.getArtManualPlukEnabled()) {
                this.showInvalidCodeErrorMessage(scanResult.scannedCode);
            } else {
                this.handlePluk(scanResult);
            }
        } else {
            this.showInvalidCodeErrorMessage(scanResult.scannedCode);
        }
    }

    private void handleGtin(ScanGoScanResult scanResult) {

        // Dispatch is by the enum ordinal: 0 is an in-store code, 1 to 4 are newspapers, 6 is a
        // deposit slip and 7 to 16 are vouchers, while 5 and anything above 16 fall into the
        // default lookup branch.
        switch (scanResult.gtinType.ordinal()) {
            case 0: {
                // In-store code
                PeInstoreGtin instoreGtin = scanResult.instoreGtin;
                if (instoreGtin != null && scanResult.instoreGtin.isValid()) {
                    switch (instoreGtin.getEncodingType()) {
                        case Discount:

                            // The value is in hundredths of a percent, as calculateDiscountPercent
                            // shows: 1500 becomes 15.0 percent, so the accepted range 1 to 10000
                            // covers more than zero up to 100 percent.
                            int discount = instoreGtin.getValue();
                            if (discount > 0 && discount <= 10000) {
                                this.discountCode = scanResult.instoreGtin;
                                //Neue Iteration, damit wird der Plug selber auch nochmal gescanned werden, damit der Plug ggf. über den Rabattcode gemappt werden kann.
                                startScanningOfDiscountedArticle();
                            } else {
                                showInvalidCodeErrorMessage(scanResult.scannedCode);
                            }
                            break;
                        case Price:
                        default:
                            // If both an article number and a PLU are encoded, only the article
                            // number is looked up.
                            if (instoreGtin.getArticleNumber() != null) {
                                // The article-number lookup goes through the same path as PLU
                                // codes, and loadByArticleNumber passes the scan result on so that
                                // a price encoded in the code can later override the looked-up
                                // price.
                                this.loadByArticleNumber(instoreGtin.getArticleNumber(), scanResult);
                            } else if (instoreGtin.getPluk() != null) {
                                this.loadByPluk(instoreGtin.getPluk(), scanResult);
                            }
                            break;
                    }

                } else {
                    this.showInvalidCodeErrorMessage(scanResult.scannedCode);
                    break;
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4: {
                // Newspaper codes
                PeNewspaperGtin newspaperGtin = scanResult.newspaperGtin;
                if (newspaperGtin != null && newspaperGtin.isValid()) {
                    // Newspapers cannot take a discount, so a held discount code blocks them with
                    // an error and stays held.
                    if (this.hasDiscountCode()) {
                        this.showNotDiscountableErrorMessage();
                        break;
                    }

                    String articleNumber = newspaperGtin.getArticleNumber();
                    BasketItem basketItem = DataManager.createBasketItem();
                    basketItem.setFeatureName(this.featureName);
                    basketItem.setScannedCode(scanResult.scannedCode);
                    basketItem.setDiscountPercent(0.0);
                    basketItem.setGtin(scanResult.gtin);
                    basketItem.setBrandName(newspaperGtin.getDescription());
                    basketItem.setArticleNumber(articleNumber);
                    // Cents become currency units, so 150 cents becomes a retail price of 1.5.
                    basketItem.setRetailPrice(newspaperGtin.getPriceInCent() / 100.0);
                    articles.add(basketItem);
                    navigateBackToBasketActivity(articles);
                } else {
                    this.showInvalidCodeErrorMessage(scanResult.scannedCode);
                    break;
                }
                break;
            }
            case 6: {
                // Deposit slip
                PeDepositSlipGtin slipGtin = scanResult.depositSlipGtin;

                if (scanResult.depositSlipGtin != null && scanResult.depositSlipGtin.isValid()) {
                    if (this.hasDiscountCode()) {
                        this.showNotDiscountableErrorMessage();
                        break;
                    }

                    String articleNumber = slipGtin.getArticleNumber();
                    // A deposit slip whose article number is already in the basket without a
                    // discount is refused as a repeated scan, so the same slip cannot be redeemed
                    // twice.
                    if (DataManager.isBasketItemModelExist(articleNumber, 0.0)) {
                        this.showScannerRepeated();
                        break;
                    }
                    BasketItem basketItem = DataManager.createBasketItem();
                    basketItem.setFeatureName(this.featureName);
                    basketItem.setDiscountPercent(0.0);
                    basketItem.setScannedCode(scanResult.scannedCode);
                    basketItem.setGtin(scanResult.gtin);
                    basketItem.setBrandName(slipGtin.getDescription());
                    basketItem.setArticleNumber(articleNumber);
                    // The price is negated because a slip reduces the total: 250 cents becomes
                    // -2.5.
                    basketItem.setRetailPrice(slipGtin.getPriceInCent() * -1.0 / 100.0);
                    articles.add(basketItem);
                    navigateBackToBasketActivity(articles);
                } else {
                    this.showInvalidCodeErrorMessage(scanResult.scannedCode);
                    break;
                }
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Voucher-type codes
                this.showVoucherMessage();
                break;
            default:

                // Empty codes are logged with a fixed label rather than an empty string, and book
                // GTINs are refused while a discount is held.
                if (TextUtils.isEmpty(scanResult.scannedCode)){
                    this.showInvalidCodeErrorMessage("No Code");
                } else if (this.hasDiscountCode() && scanResult.gtinType == PeGtinType.book) {
                    this.showNotDiscountableErrorMessage();
                } else {
                    // The GTIN, which for a "P=GT" URL code is the code inside the URL.
                    this.loadByEAN(scanResult.gtin, scanResult);
                }
                break;
        }
    }

    private void handlePluk(ScanGoScanResult scanResult) {
        this.loadByPluk(scanResult.pluk, scanResult);
    }

    private void loadByEAN(String ean, ScanGoScanResult scanResult) {
        // The API base URL and the app key are read per feature from the module config on every
        // lookup.
        String modulUrl = PEConfigReader.getModuleByString(this.featureName).getString("PeApiUrl");
        String appKey = PEConfigReader.getModuleByString(this.featureName).getString("PeApiAppKey");
        String url = PEModulesUrlHelper.GetArticle(modulUrl, ean);
        this.doRequest(appKey, scanResult, url);
    }

    private void loadByArticleNumber(String articleNumber, ScanGoScanResult scanResult) {
        String modulUrl = PEConfigReader.getModuleByString(this.featureName).getString("PeApiUrl");
        String appKey = PEConfigReader.getModuleByString(this.featureName).getString("PeApiAppKey");
        String url = PEModulesUrlHelper.GetAllArticlesByArticleNumber(modulUrl, articleNumber);
        this.doRequest(appKey, scanResult, url);
    }

    private void loadByPluk(String pluk, ScanGoScanResult scanResult) {
        // The article number is the configured prefix directly followed by the PLU, so the PLU
        // lookup reuses the article-number endpoint.
        String articleNumber = this.config.getArtPlukPrefix() + pluk;
        this.loadByArticleNumber(articleNumber, scanResult);
    }

    private void doRequest(String appKey, final ScanGoScanResult scanResult, String url) {

        // The indicator is hidden in both callbacks, so it stays up exactly as long as the request
        // is in flight.
        showLoadingIndicator();
        RequestHelper.getInstance().loadAsync(url, appKey, new PeArticleServiceCallback() {
            @Override
            public void success(JsonArray jsonArray, Response response) {
                // The result arrives off the UI thread, so the mapping and the checks that open
                // dialogs or finish the activity run through runOnUiThread.
                runOnUiThread(() -> {
                    hideLoadingIndicator();
                    List<BasketItem> newItems = dataManager.mapToBasketItemModels(jsonArray);
                    checkArticlesAndPerform(newItems, scanResult);
                });
            }

            @Override
            public void failure(ServiceException error) {
                // The scanner was stopped for this code: the error message restarts it.
                runOnUiThread(() -> {
                    hideLoadingIndicator();
                    showInvalidCodeErrorMessage(scanResult.scannedCode);
                });
            }
        });
    }

    private void checkArticlesAndPerform(List<BasketItem> items, ScanGoScanResult scanResult) {
        PeInstoreGtin instoreGtin = scanResult.instoreGtin;
        articles = new ArrayList<>();
        // Gives 0 when no discount code is held; otherwise, for example, 2000 gives 20.0.
        double discountPercent = calculateDiscountPercent(this.discountCode);

        // When the lookup finds nothing, an in-store code that carries its own description still
        // becomes an item built from the code alone; without a description, the code is reported
        // as invalid.
        if (items.size() == 0) {
            if (instoreGtin == null || TextUtils.isEmpty(instoreGtin.getDescription())) {
                this.showInvalidCodeErrorMessage(scanResult.scannedCode);
                return;
            } else {
                BasketItem basketItem = DataManager.createBasketItem();
                basketItem.setFeatureName(this.featureName);
                // Only price-encoded codes set a price here, with cents converted to units; for
                // any other encoding type the price keeps whatever value createBasketItem starts
                // with.
                switch (instoreGtin.getEncodingType()) {
                    case Price:
                        basketItem.setRetailPrice(instoreGtin.getValue() / 100.0);
                        break;
                }

                if (this.hasDiscountCode() && basketItem.getIsDiscountable()) {
                    basketItem.setDiscountGtin(this.discountCode.getGtin());
                    basketItem.setDiscountPercent(discountPercent);
                    // The discount price is the retail price reduced by the percentage: 4.00 at
                    // 25.0 percent gives 4.00 * 0.75 = 3.00.
                    basketItem.setDiscountPrice(basketItem.getRetailPrice() * (1 - discountPercent / 100));
                } else {
                    basketItem.setDiscountPercent(0.0);
                }
                basketItem.setScannedCode(scanResult.scannedCode);
                basketItem.setGtin(scanResult.gtin);
                basketItem.setBrandName(instoreGtin.getDescription());

                // The article number comes from the prefixed PLU first, and an explicit article
                // number from the code then replaces it when both are present.
                if (!TextUtils.isEmpty(instoreGtin.getPluk())) {
                    basketItem.setPluk(instoreGtin.getPluk());
                    basketItem.setArticleNumber(this.config.getArtPlukPrefix() + instoreGtin.getPluk());
                }
                if (!TextUtils.isEmpty(instoreGtin.getArticleNumber())) {
                    basketItem.setArticleNumber(instoreGtin.getArticleNumber());
                }

                articles.add(basketItem);
            }
        } else {
            for (BasketItem item : items) {
                // If a discount is held, a single non-discountable item aborts the whole result
                // and the discount code stays held, so the user can scan a different article.
                if (this.hasDiscountCode() && !item.getIsDiscountable()) {
                    this.showNotDiscountableErrorMessage();
                    return;
                } else {
                    // A price encoded in an in-store code overrides the price returned by the
                    // service.
                    if (instoreGtin != null) {
                        switch (instoreGtin.getEncodingType()) {
                            case Price:
                                item.setRetailPrice(instoreGtin.getValue() / 100.0);
                                break;
                        }
                    }
                    if (this.hasDiscountCode() && item.getIsDiscountable()) {
                        item.setDiscountGtin(this.discountCode.getGtin());
                        item.setDiscountPercent(discountPercent);
                        item.setDiscountPrice(item.getRetailPrice() * (1 - discountPercent / 100));
                    } else {
                        item.setDiscountPercent(0.0);
                    }

                    // Books never keep a discount: a discount set just above is cleared again
                    // here, and the item is marked non-discountable.
                    if (scanResult.type == ScanResultType.Gtin) {
                        switch (scanResult.gtinType) {
                            case book:
                                item.setDiscountGtin(null);
                                item.setIsDiscountable(false);
                                item.setDiscountPercent(0.0);
                                break;
                        }
                    }

                    item.setScannedCode(scanResult.scannedCode);
                    if (scanResult.type == ScanResultType.Pluk) {
                        item.setPluk(scanResult.pluk);
                    }
                    articles.add(item);
                }
            }
        }
        // Erneut gescannter Artikel?
        if (instoreGtin != null && items.size() > 0 && dataManager.isBasketItemModelExist(items.get(0).getArticleNumber(), discountPercent)) {
            this.showScannerRepeated();
            return;
        }

        // The discount is consumed here, so the next scan starts without it.
        discountCode = null;
        navigateBackToBasketActivity(articles);
    }

    /**
     * Records the manual-input screen view, with the configured analytics title and display title
     * each suffixed for that screen.
     */
    private void trackViewManualInput() {
        GA.trackView(this.config.getTitleAnalytics(),
                this.config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_Manual_Input_Suffix,
                this.config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_Manual_Input_Suffix);
    }


    private void showScannerRepeated() {
        GA.trackView(this.config.getTitleAnalytics(),
                this.config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_RepeatedScan_Suffix,
                this.config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_RepeatedScan_Suffix);
        // Dropping the discount here means a repeated scan also cancels a pending discount;
        // confirming the dialog then leaves the screen through back navigation instead of
        // restarting capture.
        this.discountCode = null;
        AlertDialogHelper.showDialog(this,
                dialogResult -> ArticleScannerActivity.this.onBackPressed(),
                null,
                this.config.getScannerRepeatedScanText(),
                this.appConfig.getOkButtonText(),
                null);
    }

    /**
     * Turns the code's value from hundredths of a percent into a percent, for example 750 into
     * 7.5, and returns 0 for null so that undiscounted callers can use the result without a check.
     */
    private static double calculateDiscountPercent(PeInstoreGtin discountCode) {
        double percent = 0;

        if (discountCode != null) {
            percent = discountCode.getValue() / 100.0;
        }

        return percent;
    }

    private void showInvalidCodeErrorMessage(String scannedCode) {
        // The rejected code is logged as the event label before the error dialog opens; confirming
        // the dialog restarts scanning.
        GA.trackEvent(this.config.getTitleAnalytics(),
                MLFGaIntStrings.ScanGo_ArticleScanner_Error_Action,
                scannedCode);
        AlertDialogHelper.showDialog(this,
                dialogResult -> restartCapture(),
                null,
                this.config.getScannerErrorText(),
                this.appConfig.getOkButtonText(),
                null);
    }

    /**
     * Both indicator helpers skip the call when onCreate has not yet created the progress handler.
     */
    private void showLoadingIndicator() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    private void hideLoadingIndicator() {
        if (this.progressDialog != null) {
            this.progressDialog.hide();
        }
    }

    /**
     * Called once a discount code is accepted: the controls switch to discount mode and scanning
     * resumes, so the next scan picks the article the discount applies to.
     */
    private void startScanningOfDiscountedArticle() {
        GA.trackView(this.config.getTitleAnalytics(),
                this.config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScanner_Suffix,
                this.config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScanner_Suffix);
        initControls();
        restartCapture();
    }

    /**
     * Overrides the base method only to stop frame processing; the capture itself is left running.
     */
    protected void stopCapture() {
        stopImageProcessor();
    }

    private void restartCapture() {
        // While a discount is held, the scanner options are rebuilt from the configured list
        // without QR codes before frame processing resumes.
        if (hasDiscountCode()) {
            this.setBarcodeTypeExlusiveQR();
        }

        restartImageProcessor();
    }

    private void setBarcodeTypeExlusiveQR() {
        // Same format setup as initialize, except that the configured types come from the list
        // without QR codes.
        int[] codeTypes = this.config.getScannerSupportedCodeTypesWithoutQR();
        // 32 = EAN-13
        options =
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(
                                32,
                                codeTypes)
                        .build();
    }

    /**
     * Records the error view and then shows the config's not-discountable text; confirming it
     * resumes scanning while the discount code stays held.
     */
    private void showNotDiscountableErrorMessage() {
        GA.trackView(this.config.getTitleAnalytics(),
                this.config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScannerError_Suffix,
                this.config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScannerError_Suffix);
        AlertDialogHelper.showDialog(this,
                dialogResult -> restartCapture(),
                null,
                this.config.getScannerNotDiscountableErrorText(),
                this.appConfig.getOkButtonText(),
                null);
    }

    /**
     * Records the voucher screen view and shows the configured voucher text; the OK button's
     * callback resumes scanning.
     */
    private void showVoucherMessage() {
        GA.trackView(this.config.getTitleAnalytics(),
                this.config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_Voucher_ScreenSuffix,
                this.config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_Voucher_ScreenSuffix);
        AlertDialogHelper.showDialog(this,
                dialogResult -> restartCapture(),
                null,
                this.config.getScannerVoucherText(),
                this.appConfig.getOkButtonText(),
                null);
    }

    /**
     * Records the scanner page view; it is also called from onRestart and when the manual dialog
     * is cancelled, so returning to the camera counts again.
     */
    private void trackViewShowPage() {
        GA.trackView(this.config.getTitleAnalytics(),
                this.config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_Show_Suffix,
                this.config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_Show_Suffix);
    }

    private void initControls() {
        // Logs the scan event first, so that the discount or code label reflects the state before
        // the texts change.
        this.trackEvent();
        int discountPercent;
        if (this.hasDiscountCode()) {
            // Integer division drops any fraction for display: 1550 shows as 15 even though the
            // item discount is calculated as 15.5.
            discountPercent = this.discountCode.getValue() / 100;
            this.explanationTitle.setText(this.config.getScannerDiscountTitle().replace(PeInstoreGtin.getDiscountPlaceholder(), String.valueOf(discountPercent)));
            this.explanationTitle.setTextColor(this.config.getScannerDiscountFontColor());
            this.explanationTitle.setBackgroundColor(this.config.getScannerDiscountBackColor());
            this.explanationTitle.setVisibility(View.VISIBLE);

            this.explanation.setText(this.config.getScannerDiscountText().replace(PeInstoreGtin.getDiscountPlaceholder(), String.valueOf(discountPercent)));
            this.explanation.setTextColor(this.config.getScannerDiscountFontColor());
            this.explanation.setBackgroundColor(this.config.getScannerDiscountBackColor());
        } else {
            // Without a discount, the title is emptied and hidden and the normal scanner text is
            // restored, which undoes the discount styling set in the other branch.
            this.explanationTitle.setText("");
            this.explanationTitle.setVisibility(View.GONE);
            this.explanation.setText(this.config.getScannerText());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress display so that a request still running at destroy time does not
        // leave it on screen.
        hideLoadingIndicator();
    }

    private void trackEvent() {
        if (this.hasDiscountCode()) {
            // The discount percent fills the {Rabatt} placeholder of the basket discount text,
            // which is logged instead of the scanned code.
            int discountPercent = this.discountCode.getValue() / 100;
            GA.trackEvent(this.config.getTitleAnalytics(),
                    MLFGaIntStrings.ScanGo_DiscountArticle_Scanned_Action,
                    this.config.getBasketDiscountText().replace("{Rabatt}", String.valueOf(discountPercent)));
        } else {
            GA.trackEvent(this.config.getTitleAnalytics(),
                    MLFGaIntStrings.ScanGo_ArticleScanner_Code_Scanned_Action, this.scannedCode);
        }
    }
}
