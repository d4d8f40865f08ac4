/*
 * Scans a barcode, looks the code up through the configured article API and hands the found
 * article back to the calling activity as its result. A code from sendScannedCode is posted to the
 * main thread, which stops the image processor and starts the lookup under a progress indicator. A
 * result with a named article is put into the result intent and the activity finishes. A failed
 * request, or a result with no usable name, shows an error dialog, and scanning resumes only after
 * that dialog is dismissed.
 */
package de.rennemex.mlfbase.features.shopping_list;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListArticleDto;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;

import okhttp3.Response;

public class ShoppingListScannerActivity extends ScannerBaseActivity {

    /**
     * Bound to the main looper, so handleCode runs on the UI thread whatever thread
     * sendScannedCode is called from.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ProgressBarHandler progressDialog;
    private ShoppingListConfig config;
    private String scannedCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, whose base class provides featureName, and before the
        // explanation text and the analytics call, both of which read from it.
        config = new ShoppingListConfig(featureName);
        explanation.setText(config.getTextScanDescription());
        trackViewGA();

        bottomPanelLeftButton.setVisibility(View.GONE);
        progressDialog = new ProgressBarHandler(this);

        ViewGroup.LayoutParams params = ((LinearLayout) findViewById(R.id.lamp_container)).getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void trackViewGA() {
        // Screen name is the analytics title plus the scan suffix; onRestart calls this again, so
        // each return to the scanner is tracked as a new view.
        GA.trackView(config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ShoppingListScreenScanSuffix,
                config.getTitle() + MLFGaIntStrings.ShoppingListScreenScanSuffix);
    }

    private boolean isEmulator() {
        return Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_");
    }

    @Override
    protected void initialize() {

    }

    @Override
    public void sendScannedCode(String code) {
        super.sendScannedCode(code);
        this.handler.post(() -> handleCode(code));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
        // Image processing is stopped while a code is being looked up, so coming back to this
        // activity has to start it again.
        restartImageProcessor();
    }

    private void handleCode(String code) {
        // Stopping first keeps further scans from starting more lookups while this one is pending;
        // only the error dialog's callback or onRestart starts the processor again.
        stopImageProcessor();
        this.scannedCode = code;
        loadByEAN(code);
    }

    @Override
    public void onBackPressed() {
        stopImageProcessor();
        super.onBackPressed();
    }

    private void loadByEAN(String ean) {
        String apiUrl = config.getString("PeApiUrl");
        // The request URL is built from the configured API URL, the scanned EAN and the feature's
        // category, and is sent with the configured app key.
        doRequest(config.getString("PeApiAppKey"), PEModulesUrlHelper.GetArticlesByEan(apiUrl, ean, config.getCategory()), ean);
    }

    private void doRequest(String apikey, String url, String ean) {
        showLoadingIndicator();

        RequestHelper.getInstance().loadAsync(url, apikey, new PeArticleServiceCallback() {
            @Override
            public void success(JsonArray okResult, Response info) {
                // Parsing, the error dialog and finishing all run inside runOnUiThread, because
                // they touch views and the activity.
                runOnUiThread(() -> {
                    hideLoadingIndicator();
                    ShoppingListArticleDto dto = ShoppingListHelper.parseSingleArticle(okResult, ean, config.getScanArticleNameField());
                    // A missing DTO and a DTO with an empty name are handled like a failed
                    // request: both count as an unknown code.
                    if (dto == null || TextUtils.isEmpty(dto.name)) {
                        showInvalidCodeErrorMessage(ean);
                        return;
                    }
                    navigateBackToCallerActivity(dto);
                });
            }

            @Override
            public void failure(ServiceException ex) {
                hideLoadingIndicator();
                runOnUiThread(() -> showInvalidCodeErrorMessage(ean));
            }
        });
    }

    private void showInvalidCodeErrorMessage(String ean) {
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Scanner_Error_Action, ean);
        // The dialog's result callback restarts the image processor, so the camera stays paused
        // until the user confirms the error.
        AlertDialogHelper.showDialog(this, alertDialogResult -> restartImageProcessor(), null, config.getTextScanError(), appConfig.getOkButtonText(), null);
    }

    private void showLoadingIndicator() {
        if (progressDialog != null)
            progressDialog.show();
    }

    private void hideLoadingIndicator() {
        if (progressDialog != null)
            progressDialog.hide();
    }

    private void navigateBackToCallerActivity(ShoppingListArticleDto dto) {
        // The intent is not started; setResult hands it back to whatever started the scanner. It
        // carries the feature name and the serialized article under "ARTICLE".
        Intent intent = new Intent(this, ShoppingListFragmentActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ARTICLE", dto);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
