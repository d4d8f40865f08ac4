/*
 * Shows the imprint screen for the module named by the caller's "CALLER_FEATURENAME" extra.
 * onCreate reads that module's "Title" and "Text" from the config, appends the app's version name
 * and code, and renders the result as HTML with clickable links. The options menu has a licenses
 * entry that opens LicenseActivity for the same module. A screen view is tracked on create and on
 * every restart through trackGA, which reads featureName, so that field must be set first.
 */
package de.rennemex.mlfbase.features.imprint;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.licenselist.LicenseActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;

import java.util.regex.Pattern;

/**
 * Impressum activity.
 */
public class ImpressumActivity extends BaseAppCompatActivity {

    /**
     * Set once in onCreate from the intent and reused later by the licenses menu handler and by
     * trackGA; it is null if the caller passed no extra.
     */
    String featureName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);
        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        TextView textView = findViewById(R.id.textViewImpressum);
        try {
            // LinkMovementMethod makes the link spans produced by the HTML conversion respond to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // The suffix is versionName, a dot, then versionCode; for example "2.1" and 34 give
            // "Version: 2.1.34". If the package lookup throws NameNotFoundException, no text is
            // set and the ads module is skipped.
            textView.setText(HtmlUtil.fromHtml(PEConfigReader.getModuleByString(featureName).getString("Text") + "<br><br>Version: "
                    + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "."
                    + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textView, pattern, "http://");
            // show ADS in Activity
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This call is outside the try block, so the view is tracked even when the version lookup
        // fails.
        trackGA();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.impessum, menu);

        // Colors the licenses item's text with the app module's NavBarFontColor so it matches the
        // navigation bar.
        DrawableUtil.setMenuItemColoredText(menu.findItem(R.id.action_licenses), PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_licenses) {
            Intent showLicences = new Intent(this, LicenseActivity.class);
            showLicences.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the same module name on, so the licenses screen reads the same config module.
            showLicences.putExtra("CALLER_FEATURENAME", featureName);
            startActivity(showLicences);
        }
        // Also returns the base class result for the licenses item, so the base class still sees
        // every selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as the licenses list, counts as a new view; the
        // first view is tracked in onCreate.
        trackGA();
    }

    /**
     * Tracks screenview for GA
     */
    private void trackGA() {
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
        GA.trackView(configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitle());
    }

}
