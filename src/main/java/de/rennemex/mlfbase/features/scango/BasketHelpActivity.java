/*
 * Fills the basket help screen from the ScanGoConfig of the module named in CALLER_FEATURENAME,
 * with font and background colors taken from AppConfig. When an image id is configured, the image
 * is loaded from the configured image service. Title and text are converted from HTML after
 * escaped line breaks are turned into real ones, and the view is tracked with the basket help
 * suffix.
 */
package de.rennemex.mlfbase.features.scango;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * Shows the configured help image, title and text for the basket.
 */
public class BasketHelpActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scango_help);
        String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        ScanGoConfig config = new ScanGoConfig(featureName);
        AppConfig appConfig = new AppConfig();
        setTitle(config.getTitle());
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Basket_Help_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_Basket_Help_Suffix);
        TextView title = findViewById(R.id.title);
        TextView text = findViewById(R.id.text);
        ImageView image = findViewById(R.id.image);
        title.setTextColor(appConfig.getFontColor());
        text.setTextColor(appConfig.getFontColor());
        findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
        String helpImageId = config.getBasketHelpImageId();
        // Without an image id the image view is hidden, leaving only the title and text.
        if (!TextUtils.isEmpty(helpImageId)) {
            // The image is requested at the display width for both width and height.
            new LoadImageUtil().loadImage(PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), helpImageId,
                    App.getInstance().DisplayWidth, App.getInstance().DisplayWidth), image, true);
        } else {
            image.setVisibility(View.GONE);
        }
        // Config text may hold the two characters backslash and n. The regex "\\\\n" matches that
        // pair and replaces it with a real newline character before the HTML conversion.
        title.setText(HtmlUtil.fromHtml(config.getBasketHelpTitle().replaceAll("\\\\n", "\n")));
        text.setText(HtmlUtil.fromHtml(config.getBasketHelpText().replaceAll("\\\\n", "\n")));
    }
}
