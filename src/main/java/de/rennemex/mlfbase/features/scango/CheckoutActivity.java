/*
 * Shows the checkout texts and a QR code made from the encoded basket, built by Utils and turned
 * into a bitmap by EncoderUtils. The button asks for confirmation. On yes, the payment is marked
 * completed in ScanGoPrefs, the basket is reset through DataManager, and the dashboard is started
 * with a cleared stack while this screen finishes. The menu opens a help dialog with texts from
 * ScanGoConfig, and the checkout, completion and help steps are each tracked in analytics.
 */
package de.rennemex.mlfbase.features.scango;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.EncoderUtils;
import de.rennemex.mlfbase.utility.scango.Utils;

/**
 * The checkout: the basket as a QR code for the cash register. The button confirms the finished
 * purchase, which ends the ScanGo session and empties the basket.
 */
public class CheckoutActivity extends BaseAppCompatActivity {
    private ScanGoConfig config;
    private String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scango_checkout);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        setTitle(config.getTitle());
        findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
        ((TextView) findViewById(R.id.text1)).setText(HtmlUtil.fromHtml(String.valueOf(config.getCheckoutText1()).replaceAll("\\\\n", "\n")));
        ((TextView) findViewById(R.id.text2)).setText(HtmlUtil.fromHtml(String.valueOf(config.getCheckoutText2()).replaceAll("\\\\n", "\n")));
        // If encoding fails with any exception, the error is logged and the checkout button is
        // disabled, so no purchase can be confirmed without a code.
        try {
            ((ImageView) findViewById(R.id.qrcode)).setImageBitmap(EncoderUtils.encodeAsBitmap(new Utils(featureName).getEncodedBasket()));
        } catch (Exception e) {
            Logger.LogError("CheckoutActivity: basket code not made: " + e.getMessage());
            findViewById(R.id.checkout_button).setEnabled(false);
        }
        // The button is set up after the try block, so a disabled button still gets its text,
        // colors and listener.
        Button button = findViewById(R.id.checkout_button);
        button.setText(config.getCheckoutButtonText());
        button.setTextColor(config.getCheckoutButtonFontColor());
        button.setBackgroundColor(config.getCheckoutButtonBackColor());
        button.setOnClickListener(v -> confirm());
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Checkout_CashRegister_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_Checkout_CashRegister_Suffix);
    }

    private void confirm() {
        // The completion view is tracked as soon as the button is pressed, before the user answers
        // the dialog.
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Checkout_Complete_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_Checkout_Complete_Suffix);
        AlertDialogHelper.showDialog(this, result -> {
            // Any answer other than YES leaves the basket and the stored session state as they
            // are.
            if (result == DialogResult.YES) {
                GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_Checkout_Completed_Action, featureName);
                // The payment is recorded and the basket emptied before navigating away.
                ScanGoPrefs.getInstance().edit().setPaymentCompleted().apply();
                DataManager.resetBasket();
                Intent intent = new Intent(this, DashboardActivity.class);
                // With CLEAR_TOP and NEW_TASK, a dashboard already in the task is brought back and
                // the screens above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // This activity also finishes itself, whether or not the flags cleared it.
                finish();
            }
        }, config.getCheckoutConfirmTitle(), config.getCheckoutConfirmText(), appConfig.getYesButtonText(), appConfig.getNoButtonText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The help item comes from the scango_startcode_help menu resource.
        getMenuInflater().inflate(R.menu.scango_startcode_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scango_help) {
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Checkout_Help_Suffix, config.getCheckoutHelpTitle());
            // The help text is converted from HTML and then turned back into a plain string by
            // String.valueOf, so the dialog shows the text without spans.
            AlertDialogHelper.showDialog(this, config.getCheckoutHelpTitle(), String.valueOf(HtmlUtil.fromHtml(String.valueOf(config.getCheckoutHelpText()))),
                    appConfig.getOkButtonText(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
