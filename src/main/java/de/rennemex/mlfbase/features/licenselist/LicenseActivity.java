/*
 * Shows the license list bundled in the app's assets as HTML in a WebView. It sends an analytics
 * screen view both when created and when restarted.
 */
package de.rennemex.mlfbase.features.licenselist;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        this.setTitle(getResources().getString(R.string.licenses));

        WebView webview = (WebView) findViewById(R.id.webView);
        // With the asset folder as base URL, relative links inside the HTML resolve to other
        // bundled assets.
        webview.loadDataWithBaseURL("file:///android_asset/", readTextFile(this), "text/html", "utf-8", "");

        GA.trackView(MLFGaIntStrings.LicenseFeatureType, MLFGaIntStrings.LicenseScreenName,
                        getResources().getString(R.string.licenses));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        GA.trackView(MLFGaIntStrings.LicenseFeatureType, MLFGaIntStrings.LicenseScreenName,
                        getResources().getString(R.string.licenses));
    }

    /**
     * Reads the asset line by line and adds back the newline that readLine strips; it returns null
     * on a read error and closes the stream in every case.
     */
    private static String readTextFile(Context con) {
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            json = con.getAssets().open("licenselist/licenselist.html");
            InputStreamReader inputStreamReader = new InputStreamReader(json);
            BufferedReader in = new BufferedReader(inputStreamReader);
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (json != null) {
                try {
                    json.close();
                } catch (IOException ignored) {
                    // nothing more to release
                }
            }
        }
        return buf.toString();
    }
}
