/*
 * Shows a feature's configured web page or PDF inside a WebView, or hands it to an external
 * browser or PDF app. onCreate first checks connectivity. It then takes the title, URL and
 * header/body parameters from the feature's WebApp config when no URL extra is given, and from the
 * intent extras otherwise. It substitutes auth placeholders, records an analytics view and picks
 * one of three paths: PDF app, external browser or runWebView. Results from the PDF app and the
 * network settings screen return through registered launchers to getOnActivityResult, which either
 * finishes the activity or relaunches it with the same extras. AdvancedWebView page callbacks
 * drive ads for main-menu modules and an error dialog on load failure, while MyChrome handles
 * fullscreen video.
 */
package de.rennemex.mlfbase.features.webapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NavUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.GroupTableWebConfig;
import de.rennemex.mlfbase.utility.config.WebAppConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;

import java.util.List;
import java.util.Map;

public class WebAppActivity extends BaseAppCompatActivity implements AdvancedWebView.Listener {
    /**
     * Key that getOnActivityResult switches on when the PDF app returns.
     */
    private static final int REQUEST_CODE_PDF_INTENT = 199;
    /**
     * Key for returning from the wireless settings screen; on that result the activity relaunches
     * itself.
     */
    public static final int REQUEST_CODE_NETWORK = 98745;
    private AdvancedWebView webView;
    /**
     * Start URL after placeholder substitution; onCreate uses it to choose between the PDF,
     * browser and WebView paths.
     */
    private String origlUrl;
    /**
     * Last URL loaded into the WebView, read by the open-in-browser action. It starts empty, so
     * that action does nothing until runWebView has loaded something.
     */
    private String currentUrl = "";
    /**
     * Sent with every loadUrl call, including the viewer reload in the page-finished handler.
     */
    private Map<String, String> headerParams;
    private Map<String, String> bodyParams;
    private AlertDialog alertDialog;
    private String featureName;
    /**
     * Chooses which config supplies the sharing and browser flags, and which analytics format
     * trackViewGA uses.
     */
    private boolean isGroupedTableWebFeature;
    /**
     * True only for a WebApp feature started without a URL extra; content then comes from the
     * feature config instead of the intent.
     */
    private boolean isRealWebAppModule;
    /**
     * Controls whether the first menu item is shown; stays false for features that are neither
     * WebApp nor GroupedTable_Web.
     */
    private boolean isMenuItemOpenInBrowserVisible = false;
    /**
     * Cleared once a PDF is handed to an external app, so back presses stop walking the WebView
     * history.
     */
    private volatile boolean shouldRunWebView;
    /**
     * Marks a first-level WebApp module, which shows ads before a start PDF opens and after pages
     * finish.
     */
    private boolean isMainMenuModule;
    /**
     * Blocks stacked ad dialogs; the ad callback resets it.
     */
    private boolean isAdvertisingRunning = false;
    /**
     * Tells getOnActivityResult whether to stay open when the PDF app returns: true for links
     * tapped in a page, false when the start URL itself was a PDF.
     */
    private boolean isPdfInnerLinkClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);
        // When offline, nothing is loaded. The settings button opens wireless settings, whose
        // result relaunches this activity, and the other button finishes it.
        if (!NetworkStateUtil.isOnline(this)) {
            DialogResultListener listener = buttonType -> {
                if (buttonType == DialogResult.YES) {
                    startActivityForResult_REQUEST_CODE_NETWORK.launch(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                // Dismissed for both choices; with YES the activity stays alive so the settings
                // result can still arrive.
                alertDialog.dismiss();
                if (buttonType != DialogResult.YES) {
                    finish();
                }
            };
            AppConfig config = new AppConfig();
            alertDialog = AlertDialogHelper.createDialog(this, listener, null, config.getNoInternetBody(), config.getSettingsButtonText(), config.getOkButtonText());
            alertDialog.show();
        } else {
            featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
            isGroupedTableWebFeature = PEConfigReader.getFeature(featureName) == Feature.GroupedTable_Web;
            boolean isWebAppFeature = PEConfigReader.getFeature(featureName) == Feature.WebApp;
            webView = findViewById(R.id.webView);
            String title = "", url = "", headerParamsStr = "", bodyParamsStr = "";
            WebAppConfig config = new WebAppConfig(featureName);
            // An explicit URL extra overrides the config even for WebApp features.
            isRealWebAppModule = isWebAppFeature && TextUtils.isEmpty(getIntent().getStringExtra("URL"));
            isMainMenuModule = isRealWebAppModule && PEConfigReader.firstLevelModules.contains(featureName);
            isAdvertisingRunning = false;
            isMenuItemOpenInBrowserVisible = false;
            boolean isOpenInBrowserAction = false;
            // Only WebApp and GroupedTable_Web features read the sharing and open-in-browser
            // flags.
            if (isWebAppFeature) {
                isOpenInBrowserAction = config.shouldBeOpenedInBrowser();
                isMenuItemOpenInBrowserVisible = config.isSharingEnabled();
            } else if (isGroupedTableWebFeature) {
                GroupTableWebConfig config2 = new GroupTableWebConfig(featureName);
                isMenuItemOpenInBrowserVisible = config2.isSharingEnabled();
                isOpenInBrowserAction = config2.shouldBeOpenedInBrowser();
            }
            if (isRealWebAppModule) {
                title = config.getTitle();
                url = config.getUrl();
                this.origlUrl = url;
                headerParamsStr = config.getHeaderParams();
                bodyParamsStr = config.getBodyParams();
            } else {
                title = getIntent().getStringExtra("TITLE");
                url = getIntent().getStringExtra("URL");
                this.origlUrl = url;
                headerParamsStr = getIntent().getStringExtra("HEADER_PARAMS");
                bodyParamsStr = getIntent().getStringExtra("BODY_PARAMS");
            }
            setTitle(title);
            // A missing URL or feature name closes the activity at once; the return skips all
            // WebView setup.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(featureName)) {
                finish();
                return;
            }
            // Every path after this uses origlUrl, so only its substituted value matters.
            this.origlUrl = PeAuthManager.getInstance().replacePlaceholdersWithOidcParamsInString(this.origlUrl);
            PeAuthManager.getInstance().replacePlaceholdersWithOidcParamsInString(url);
            headerParams = PeAuthManager.getInstance().getParamsAsMap(headerParamsStr);
            bodyParams = PeAuthManager.getInstance().getParamsAsMap(bodyParamsStr);
            trackViewGA();
            shouldRunWebView = true;
            isPdfInnerLinkClicked = false;
            if (origlUrl.toLowerCase().startsWith("http") && (origlUrl.toLowerCase().contains("pdf=true") || origlUrl.toLowerCase().endsWith(".pdf"))) {
                String finalUrl = origlUrl;
                // For main-menu modules the PDF opens only in the ad callback, whether or not the
                // ad failed.
                if (isMainMenuModule) {
                    AlertDialogHelper.showAdsModule(this, featureName, (isDialogOpened, error) -> tryOpenPDFInViewer(finalUrl, false));
                } else {
                    tryOpenPDFInViewer(finalUrl, false);
                }
            } else if (isOpenInBrowserAction) {
                // Started from the application context, which needs NEW_TASK; this activity is not
                // finished and keeps an empty WebView.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(origlUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(i);
            } else {
                runWebView(origlUrl);
            }
        }
    }

    /**
     * Configures the WebView, shows the spinner and starts loading with the headers. It then
     * installs a client whose page-finished handler shows the view and hides the spinner.
     */
    private void runWebView(String url) {
        webView.setListener(this, this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new MyChrome());

        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        webView.loadUrl(url, headerParams);
        // Recorded at load start, so open-in-browser works before the page finishes.
        currentUrl = url;
        // Replaces the plain client set above; page finishes from this point on go through this
        // handler.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                WebAppActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (url.toLowerCase().endsWith(".pdf") && !url.toLowerCase().startsWith("https://docs.google.com/gview?embedded=true&url=")) {
                                currentUrl = "https://docs.google.com/gview?embedded=true&url=" + url;
                                webView.loadUrl(currentUrl, headerParams);
                            }
                            webView.setVisibility(View.VISIBLE);
                            PushUtils.startPushBroadcast(WebAppActivity.this);
                        } catch (Exception ex) {
                            Logger.LogError(ex.getMessage());
                        }
                        // Runs even when the block above threw, so the spinner never stays
                        // visible.
                        findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Field initializers register the launchers before the activity starts, as the Activity Result
     * API requires.
     */
    ActivityResultLauncher<Intent> startActivityForResult_REQUEST_CODE_PDF_INTENT = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                getOnActivityResult(REQUEST_CODE_PDF_INTENT, result.getResultCode(), result.getData());
            }
    );
    ActivityResultLauncher<Intent> startActivityForResult_REQUEST_CODE_NETWORK = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                getOnActivityResult(REQUEST_CODE_NETWORK, result.getResultCode(), result.getData());
            }
    );
    ActivityResultLauncher<Intent> startActivityForResult_32013 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                getOnActivityResult(32013, result.getResultCode(), result.getData());
            }
    );

    /**
     * Only the request code decides the action; the result code and data are ignored.
     */
    void getOnActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PDF_INTENT:
                // If the PDF was the start URL, nothing else is on screen, so the activity closes;
                // a PDF tapped inside a page leaves the WebView open.
                if (!isPdfInnerLinkClicked) {
                    finish();
                }
                break;
            case REQUEST_CODE_NETWORK: {
                // Relaunches with the original extras so onCreate checks connectivity again;
                // finish drops this instance.
                Intent intent = new Intent(this, WebAppActivity.class);
                intent.putExtra("CALLER_FEATURENAME", getIntent().getStringExtra("CALLER_FEATURENAME"));
                intent.putExtra("TITLE", getIntent().getStringExtra("TITLE"));
                intent.putExtra("URL", getIntent().getStringExtra("URL"));
                intent.putExtra("HEADER_PARAMS", getIntent().getStringExtra("HEADER_PARAMS"));
                intent.putExtra("BODY_PARAMS", getIntent().getStringExtra("BODY_PARAMS"));
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {
        // For main-menu modules, an ad is shown one second after a page finishes. Further finishes
        // are ignored until the ad callback clears the flag.
        if (isMainMenuModule && !isAdvertisingRunning) {
            isAdvertisingRunning = true;
            new Handler().postDelayed(() -> {
                AlertDialogHelper.showAdsModule(WebAppActivity.this, featureName, (isDialogOpened, error) -> isAdvertisingRunning = false);
            }, 1000);
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Blanks the failed page and closes any open dialog before showErrorDialog replaces the
        // alertDialog reference.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        showErrorDialog();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, String userAgent, long contentLength) {
        // Download requests are only logged; nothing is downloaded.
        Logger.LogDebug(" -------- onDownloadRequested ---- ");
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // PDF links tapped inside a page go to an external app with the inner-link flag set; the
        // method returns false in every case.
        if (url.toLowerCase().endsWith(".pdf")) {
            tryOpenPDFInViewer(url, true);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview, menu);
        // The first item of the inflated menu gets the sharing flag, while tinting looks up the
        // open-in-browser item by id.
        menu.getItem(0).setVisible(isMenuItemOpenInBrowserVisible);
        DrawableUtil.setMenuItemColorModeSrcIn(menu.findItem(R.id.action_open_in_browser));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_open_in_browser && currentUrl.toLowerCase().startsWith("http")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when a parent activity intent is declared and navigation was started.
     */
    private boolean navigateUp() {

        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Records another analytics view whenever the activity comes back from the stopped state,
        // on top of the one in onCreate.
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
        if (isGroupedTableWebFeature) {
            // Grouped tables add the activity title. For example, an analytics title "News" and
            // activity title "Today" give "News (Today)".
            GA.trackView(wrapper.getTitleAnalytics(), String.format("%s (%s)", wrapper.getTitleAnalytics(), getTitle()), getTitle().toString());
        } else {
            GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics(), wrapper.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy.
        webView = null;
        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; after a PDF handoff, or when no WebView was set
        // up, the activity handles back normally.
        if (shouldRunWebView && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void showErrorDialog() {
        // Connectivity is read once here, and the listener uses that snapshot, not the state at
        // button time.
        boolean isOnline = NetworkStateUtil.isOnline(this);
        DialogResultListener listener = buttonType -> {
            // Settings open only when offline with the settings button pressed; the single-button
            // online dialog and every other choice finish the activity.
            if (buttonType == DialogResult.YES && !isOnline) {
                startActivityForResult_REQUEST_CODE_NETWORK.launch(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } else {
                finish();
            }
        };
        AppConfig config = new AppConfig();
        if (isOnline) {
            alertDialog = AlertDialogHelper.createDialog(this, listener, null, config.getNoInternetBody(), config.getOkButtonText(), null);
        } else {
            alertDialog = AlertDialogHelper.createDialog(this, listener, null, config.getNoInternetBody(), config.getSettingsButtonText(), config.getOkButtonText());
        }
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Opens a PDF URL in an external app through the PDF launcher, recording whether it came from
     * a tapped link.
     */
    public void tryOpenPDFInViewer(String pdfUrl, boolean isPdfInnerLinkClicked) {
        this.isPdfInnerLinkClicked = isPdfInnerLinkClicked;
        // From here on, back closes the activity instead of navigating the WebView history.
        shouldRunWebView = false;
        Uri pdfUri = Uri.parse(pdfUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, pdfUri);
        intent.setDataAndType(pdfUri, "application/pdf");

        Context context = App.getInstance();
        final PackageManager pm = context.getPackageManager();
        // Read access is granted to every app that can handle a PDF view intent, through the
        // application context.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, pdfUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // On Android 11 and later without all-files access, setFlags replaces the earlier flags
        // with CLEAR_TOP, and the URI travels as clip data with read and write grant flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClipData(ClipData.newRawUri("", pdfUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        try {
            startActivityForResult_REQUEST_CODE_PDF_INTENT.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Die Pdf-Datei kann nicht ge\u00f6ffnet werden, weil keine PDF-App installiert ist", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(this, "Die Pdf-Datei kann nicht ge\u00f6ffnet werden", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is still null when onCreate took the offline branch, hence the check.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * Shows fullscreen web video by attaching the supplied view to the decor view. It saves the
     * system UI visibility and orientation first and restores them on hide.
     */
    private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster is returned only while a custom view is showing.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(WebAppActivity.this.getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) WebAppActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            WebAppActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            WebAppActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            // The WebView is notified only after UI visibility and orientation are restored.
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second show request while one view is showing hides the current one and ignores
            // the new view.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saved before any change so onHideCustomView can restore the exact previous state.
            this.mOriginalSystemUiVisibility = WebAppActivity.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = WebAppActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) WebAppActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            WebAppActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
