/*
 * Gates a scan-and-go session behind a start code scanned with the camera. onCreate resets an
 * expired basket and goes straight to the basket screen when the start code is disabled or a
 * session is still active; otherwise it shows the scanner and its help menu. Decoded codes arrive
 * in sendScannedCode, are posted to the main thread and checked in handleCode against the
 * configured secure id. A match resets the basket, logs in with the branch code and opens the
 * basket; a mismatch shows an error dialog whose dismissal restarts scanning.
 */
package de.rennemex.mlfbase.features.scango;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanResultType;

public class StartCodeScannerActivity
  extends ScannerBaseActivity
{
  private ScanGoConfig config;
  private DataManager dataManager;
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Last handled code; an identical repeat returns early, so the same invalid code scanned again
   * after the dialog is ignored.
   */
  private String scannedCode = "";
  
  private boolean isEmulator()
  {
    return (Build.HARDWARE.contains("goldfish")) || (Build.HARDWARE.contains("ranchu")) || (Build.PRODUCT.contains("sdk_"));
  }
  
  private void startBasketActivity()
  {
    Intent intent = new Intent(getApplicationContext(), BasketTabActivity.class);
    intent.putExtra("CALLER_FEATURENAME", featureName);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }
  
  private void trackViewGA()
  {
    GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_StartCode_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_StartCode_Suffix);
  }
  
  private void handleCode(String code)
  {
    if (scannedCode.equals(code)) {
      return;
    }
    // Scanning stops before the code is checked, so no further codes arrive while navigation or
    // the error dialog is pending.
    stopImageProcessor();
    scannedCode = code;
    ScanGoScanResult scanResult = new ScanGoScanResult(code, featureName);
    String secureId = scanResult.startCodeSecureId;
    String branchCode = scanResult.startCodeBranchCode;
    
	// All four checks must pass: start code type, non-empty branch code, non-empty secure id, and
	// a secure id equal to the configured one.
	if ((scanResult.type == ScanResultType.StartCode) && (!TextUtils.isEmpty(branchCode)) && (!TextUtils.isEmpty(secureId)) && (secureId.equals(config.getStartCodeSecureId())))
    {
      DataManager.resetBasket();
      // Login is stored with the branch code and the current time as last activity, after the
      // basket from any earlier session has been cleared.
      ScanGoPrefs.getInstance().edit().logIn(branchCode).setLastActive(System.currentTimeMillis()).apply();
	  
	  GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_StartCode_Scannded_Action, branchCode);
      startBasketActivity();
      return;
    }
    GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_StartCode_InvalidCode, code);
    // Dismissing the dialog restarts the image processor that was stopped above.
    AlertDialogHelper.showDialog(this, result ->
    {
      restartImageProcessor();
    }, null, config.getStartCodeErrorText(), appConfig.getOkButtonText(), null);
  }
  
  protected void initialize()
  {
    options = new BarcodeScannerOptions.Builder().setBarcodeFormats(256).build();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
	super.onCreate(savedInstanceState);
    config = new ScanGoConfig(featureName);
	
    explanation.setText(config.getStartCodeText());
    dataManager = new DataManager(featureName);
    // An expired basket is cleared first, before the session check below reads the same expiry
    // state.
    if (dataManager.isBasketExpired()) {
      DataManager.resetBasket();
    }
    boolean startCodeDisabled = false;
    if (!config.getStartCodeEnabled())
    {
      // A last-active time of 0 marks that no login has happened yet; with the start code disabled
      // the app logs in once with an empty branch code.
      if (ScanGoPrefs.getInstance().getLastActive() == 0L) {
        ScanGoPrefs.getInstance().edit().logIn("").setLastActive(System.currentTimeMillis()).apply();
      }
      startCodeDisabled = true;
    }
    // An active session or a disabled start code skips the start code scan
    // A session is reused only while logged in, the basket has not expired, and payment has not
    // completed.
    boolean sessionActive = (ScanGoPrefs.getInstance().isLogged()) && (!dataManager.isBasketExpired()) && (!ScanGoPrefs.getInstance().isPaymentCompleted());
    if (startCodeDisabled || sessionActive) {
      startBasketActivity();
    } else {
      trackViewGA();
      // Without the left button, the lamp container is widened to fill the bottom panel.
      bottomPanelLeftButton.setVisibility(View.GONE);
      findViewById(R.id.lamp_container).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      AlertDialogHelper.showAdsModule(this, featureName);
    }
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.scango_startcode_help, menu);
    DrawableUtil.setMenuItemColorModeSrcIn(menu.getItem(0));
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.action_scango_help)
    {
      stopImageProcessor();
      Intent intent = new Intent(getApplicationContext(), StartCodeScannerHelpActivity.class);
      intent.putExtra("CALLER_FEATURENAME", featureName);
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  protected void onRestart()
  {
    super.onRestart();
    trackViewGA();
    // Scanning was stopped before the help screen opened, so it is restarted on return here.
    restartImageProcessor();
  }
  
  public void sendScannedCode(String code)
  {
    super.sendScannedCode(code);
    // Posting to the main looper makes handleCode run on the UI thread, which the dialog and
    // activity start need.
    handler.post(() -> handleCode(code));
  }
}
