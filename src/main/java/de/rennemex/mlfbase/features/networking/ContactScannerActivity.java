/*
 * Scans QR codes with the camera and turns each scanned string into a contact scan result, which
 * it hands back to the calling screen as the activity result. sendScannedCode posts each non-empty
 * code to the main thread, where handleEnteredCode rejects invalid codes, the owner's own code and
 * contacts that are already stored. Otherwise it either returns the parsed VCard at once or, for
 * an id-only code, loads the article with that id over the network and parses the first object
 * returned. Image processing is stopped while a code is handled and restarted when an error dialog
 * is dismissed. A left bottom-panel button opens the owner's own card instead.
 */
package de.rennemex.mlfbase.features.networking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.networking.DataManager;
import de.rennemex.mlfbase.utility.networking.NetworkingHelper;
import de.rennemex.mlfbase.utility.networking.QRCodeTypeIdHelper;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.utility.networking.VCardQrCodeType;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactScanResult;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactScanResultFactory;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactScanTypeIdResult;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactScanTypeOsagContactResult;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactScanTypeVCardResult;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;

import okhttp3.Response;

public class ContactScannerActivity extends ScannerBaseActivity {

    /**
     * Created at the end of onCreate; showLoadingIndicator and hideLoadingIndicator check for
     * null, so calling them before it exists does nothing.
     */
    ProgressBarHandler progressDialog;

    private ImageView visitingCardImageView;
    private VCardQrCodeType configVCardQrCodeType;
    private NetworkingConfig config;

    /**
     * Bound to the main looper so that code handling, which shows dialogs and finishes the
     * activity, runs on the UI thread whatever thread delivers the scan.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private String scannedCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config Objekt erzeugen und per ModulName auslesen
        config = new NetworkingConfig(featureName);
        configVCardQrCodeType = config.getVcardQrCodeType();

        // initControls and trackViewShowPage both read config, so they must run after it is
        // created.
        initControls();
        trackViewShowPage();

        // Initialisierung des Buttons zum QRCode der eigenen Karte
        bottomPanelLeftButton.setVisibility(View.VISIBLE);
        bottomPanelLeftButton.setImageResource(R.drawable.outline_contact_mail_black_24);
        DrawableUtil.applyColorFilter(bottomPanelLeftButton.getDrawable(), Color.WHITE);

        bottomPanelLeftButton.setOnClickListener(v -> {
            // Scanning is paused before anything else so that no code is handled while the own
            // card is looked up or opened.
            stopCapture();

            // Looks up the owner's own entry, whose contact id is the owner id itself. If there is
            // none, capture is restarted.
            VCardsModel model = DataManager.getContact(NetworkingHelper.getOwnerId(), NetworkingHelper.getOwnerId());
            if (model != null) {
                Intent intent = new Intent(ContactScannerActivity.this, MyVCardActivity.class);
                intent.putExtra("ID", model.getId());
                intent.putExtra("CALLER_FEATURENAME", featureName);
                startActivity(intent);
            } else {
                // Without an own entry there is nothing to show, so scanning resumes as if the
                // button had not been pressed.
                restartCapture();
            }
        });

        progressDialog = new ProgressBarHandler(this);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Tracks the scan view again when the user comes back from another screen, such as the own
        // card or the help page.
        trackViewShowPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.networking_contact_scanner_help, menu);

        MenuItem item = menu.getItem(0);
        DrawableUtil.setMenuItemColorModeSrcIn(item);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Image processing is stopped for every selected item, including the ones passed on to the
        // superclass; only the help item opens another screen here.
        stopImageProcessor();

        if (item.getItemId() == R.id.action_contacts_help) {
            Intent intent = new Intent(getApplicationContext(), ContactHelpActivity.class);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initialize() {
        // 256 = QR code format
        options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(256)
                .build();
    }

    /**
     * Callback: after scan has been detected.
     * Handle scanned code and display result.
     * This method calls handleEnteredCode()!
     */
    @Override
    public void sendScannedCode(String barcode) {
        super.sendScannedCode(barcode);

        // TextUtils.isEmpty is true for both null and "", so neither reaches handleEnteredCode.
        if (!TextUtils.isEmpty(barcode))
        {
            // Process the result on the main thread.
            handler.post(() -> { handleEnteredCode(barcode, false); });
        }
    }


    /**
     * ContactsActivity reads USER_ID and VCARD in getOnActivityResult and stores the VCard as a
     * new contact. The success analytics event is sent here, so only scans that return a contact
     * count as successful.
     */
    private void navigateBackToContactsActivity(String userId, VCard vcard) {
        trackEvent();
        Intent intent = new Intent();
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("VCARD", vcard);

        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * Handles a scanned QR code: validates it and passes the found contact
     * back to the contacts list, or shows an error message.
     * @param contactCodeText
     * @param isTest
     */
    private void handleEnteredCode(String contactCodeText, boolean isTest) {

        // Stopped first so that no further code is handled while an error dialog or the network
        // request is still pending.
        stopImageProcessor();

        scannedCode = contactCodeText.trim();

        // Wandelt den Inhalt des gefundenen QR-Codes in ein Scan-Ergebnis um.
        ContactScanResult result = ContactScanResultFactory.getScanResult(contactCodeText);
        // The owner id serves two checks below: a code whose id equals it is rejected as the
        // owner's own card, and it also scopes the duplicate lookup to the owner's own contacts. A
        // null result, a null Id or isValid false all lead to the generic invalid-code dialog.
        String ownerId = NetworkingHelper.getOwnerId();

        // Check if result is valid
        if (result == null || result.Id == null || !result.isValid)
        {
            // Display error message
            showInvalidCodeErrorMessage(false);
        }

        else {
            // Don't scan own vCard
            if (result.Id.equals(ownerId)) {
                // Display error message
                showInvalidCodeErrorMessage(true);
            }

            // Es wurde eine ID erkannt. Ist der Kontakt bereits in der "Liste" vorhanden?
            else if (DataManager.isContactExists(result.Id, ownerId)) {
                // Display error message
                showDuplicateScanErrorMessage();
            }

            else {
                // Wurde eine vCard erkannt?
                if (result instanceof ContactScanTypeVCardResult) {
                    // Pass on found/parsed vCard, because this was a complete QR code.
                    VCard vCardOSAG = ((ContactScanTypeVCardResult) result).vCard;
                    // A full vCard code needs no request; the parsed card is returned at once and
                    // the activity finishes.
                    navigateBackToContactsActivity(result.Id, vCardOSAG);
                }

                // Ist eine QR Code von OSAG mit Daten gefunden worden?
                if (result instanceof ContactScanTypeOsagContactResult) {
                    // Pass on found/parsed vCard, because this was a complete QR code.
                    VCard vCardOSAG = ((ContactScanTypeOsagContactResult) result).vCard;
                    // The same hand-back as for a vCard, using the card carried by the
                    // ContactScanTypeOsagContactResult.
                    navigateBackToContactsActivity(result.Id, vCardOSAG);
                }

                // Wurde nur eine ID gefunden?
                else if (result instanceof ContactScanTypeIdResult) {

                    // The result contains only the id of the contact, but no details. These details will be loaded
                    // in loadByArticleNumber. Then, a parser is used, to parse them into a vCard.
                    loadByArticleNumber(result.Id, (result1, error) -> {

                        // The failure path passes (null, exception), so the error check must come
                        // first to avoid calling size() on null. An empty array also counts as not
                        // found and shows the invalid-code dialog.
                        if (error == null && result1.size() > 0)
                        {
                            // Only the first matching article is parsed; any further matches are
                            // ignored.
                            VCard vCard = QRCodeTypeIdHelper.parseQRCode(result1.get(0).getAsJsonObject());

                            // A parsed card with an empty SecondName is treated as unusable, so
                            // such an id ends in the generic invalid-code dialog rather than being
                            // returned.
                            if (!TextUtils.isEmpty(vCard.SecondName)) {
                                navigateBackToContactsActivity(result.Id, vCard);
                            }
                            else
                            {
                                showInvalidCodeErrorMessage(false);
                            }
                        }
                        else
                        {
                            showInvalidCodeErrorMessage(false);
                        }
                    });
                }
            }
        }

    }

    /**
     * The API URL and app key are read from the feature's module config on each call. The scanned
     * contact id is used as the article number to search for.
     */
    private void loadByArticleNumber(String articleNumber, ResultHandler<JsonArray> resultHandler) {

        String peApiUrl = PEConfigReader.getModuleByString(featureName).getString("PeApiUrl");
        String key = PEConfigReader.getModuleByString(featureName).getString("PeApiAppKey");

        String searchUrl = PEModulesUrlHelper.GetAllArticlesByArticleNumber(peApiUrl, articleNumber);
        doRequest(key, searchUrl, resultHandler);
    }

    private void doRequest(String key, String searchUrl, ResultHandler<JsonArray> resultHandler) {
        // The indicator is shown before the asynchronous call; both callbacks hide it on the UI
        // thread before calling the handler, so a dialog opened by the handler is not left behind
        // a spinner.
        showLoadingIndicator();

        RequestHelper.getInstance().loadAsync(searchUrl, key, new PeArticleServiceCallback() {
            @Override
            public void success(JsonArray response, Response responseRaw) {
                runOnUiThread(() -> {
                    hideLoadingIndicator();
                    // Only logs the response; it does not affect the handler's outcome.
                    displayResult(response, responseRaw);

                    // The handler is optional; without one the response is only logged.
                    if (resultHandler != null)
                        resultHandler.onComplete(response, null);
                });
            }

            @Override
            public void failure(ServiceException exception) {
                runOnUiThread(() -> {
                    hideLoadingIndicator();
                    if (resultHandler != null)
                        resultHandler.onComplete(null, exception);
                });
            }
        });
    }


    /**
     * Logs how many articles came back, or a marker line when there were none; it changes neither
     * the UI nor the flow.
     */
    private void displayResult(JsonArray result, Response response) {

        if (!CollectionUtils.isEmpty(result)) {
            JsonObject obj = result.get(0).getAsJsonObject();
            JsonUtils.getString(obj, "PRBEZ1");
            Logger.LogDebug("--- " + result.size());
        } else {
            Logger.LogDebug("--- ?????? ");
        }
    }

    private void showInvalidCodeErrorMessage(boolean isOwnVCard) {
        // The invalid-scan event is sent both for unreadable codes and for the owner's own card.
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.Contact_Scanned_Action, MLFGaIntStrings.Contact_Scanned_Invalid_Title);

        // isOwnVCard chooses the config text: one message for scanning one's own card, another for
        // every other invalid code.
        String text = isOwnVCard ? config.getScanErrorMeText() : config.getScanErrorText();
        text = StringUtils.formatNewLine(text);

        AlertDialogHelper.showDialog(ContactScannerActivity.this,
                (DialogResult result) -> {
                    // Scanning resumes only when the user dismisses the dialog, so no new code is
                    // handled while it is open.
                    restartCapture();
                }, null, text, appConfig.getOkButtonText(), null);

    }

    private void showDuplicateScanErrorMessage()
    {
        // Unlike the invalid-code case, a duplicate scan sends no analytics event.
        String text = StringUtils.formatNewLine(config.getScanErrorDuplicateText());

         AlertDialogHelper.showDialog(ContactScannerActivity.this,
                 (DialogResult result) -> {
                        restartCapture();
                    },
                 null,
                 text,
                 appConfig.getOkButtonText(),
                 null
        );

    }

    private void showLoadingIndicator() {
        if (progressDialog != null)
            progressDialog.show();
    }

    private void hideLoadingIndicator() {
        if (progressDialog != null)
            progressDialog.hide();
    }

    /**
     * Protected wrapper kept next to restartCapture, so the button handler and the error dialogs
     * use one pair of calls to pause and resume scanning.
     */
    protected void stopCapture() {
        stopImageProcessor();
    }

    private void restartCapture() {
        restartImageProcessor();
    }

    private void trackViewShowPage() {
        // The scan suffix is appended to both the analytics name and the title, which separates
        // this view from the contacts list view.
        GA.trackView(
                config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.Contact_ScanSuffix,
                config.getTitle() + MLFGaIntStrings.Contact_ScanSuffix);
    }

    private void initControls() {
        // The title is cleared and hidden, so only the config's scan text explains what to scan.
        explanationTitle.setText("");
        explanationTitle.setVisibility(View.GONE);

        explanation.setText(config.getScanText());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress indicator in case a request is still pending when the activity is
        // destroyed.
        hideLoadingIndicator();
    }

    private void trackEvent() {
        // Success event; it is only sent from navigateBackToContactsActivity.
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.Contact_Scanned_Action, MLFGaIntStrings.Contact_Scanned_Title);
    }

}
