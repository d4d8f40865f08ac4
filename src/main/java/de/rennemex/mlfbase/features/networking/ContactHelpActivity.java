/*
 * Shows the help page for contact scanning, with a title, a text and an optional image, all taken
 * from the calling feature's networking config. onCreate reads the feature name and builds the
 * configs. It then records an analytics view, colours the text views and background, and loads or
 * hides the image. It fills the texts through setScanHelpText last, because that method needs the
 * title and text views already bound.
 */
package de.rennemex.mlfbase.features.networking;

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
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class ContactHelpActivity extends BaseAppCompatActivity {

    /**
     * Each string passes through formatNewLine and is then rendered as HTML. This must run after
     * onCreate binds title and text, or those fields are still null.
     */
    private void setScanHelpText() {

        String scanHelpTitle = StringUtils.formatNewLine(this.config.getScanHelpTitle());

        this.title.setText(HtmlUtil.fromHtml(scanHelpTitle));

        String scanHelpText = StringUtils.formatNewLine(this.config.getScanHelpText());

        this.text.setText(HtmlUtil.fromHtml(scanHelpText));
    }

    private TextView title;
    private TextView text;
    private ImageView image;
    private String featureName;
    private NetworkingConfig config;
    private AppConfig appConfig;
    private LoadImageUtil loadImageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_help);

        this.featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
        this.config = new NetworkingConfig(this.featureName);

        //region Set Display Settings
        this.appConfig = new AppConfig();
        this.loadImageUtil = new LoadImageUtil();

        this.setTitle(this.config.getTitle());

        // The analytics screen name is the feature's analytics title plus the scan-help suffix,
        // and the unformatted help title is the label.
        GA.trackView(this.config.getTitleAnalytics(), this.config.getTitleAnalytics() + MLFGaIntStrings.Contact_Scan_Help_Suffix, this.config.getScanHelpTitle());

        this.title = ((TextView) findViewById(R.id.title));
        this.title.setTextColor(this.appConfig.getFontColor());

        this.text = ((TextView) findViewById(R.id.text));
        this.text.setTextColor(this.appConfig.getFontColor());

        //endregion

        this.image = (ImageView)findViewById(R.id.image);

        View layout = findViewById(R.id.wrapper);

        layout.setBackgroundColor(this.appConfig.getBackgroundColor());

        String imageId = this.config.getScanHelpImageId();

        // Without an image id, the image view is removed; otherwise the image is requested at
        // display width for both size arguments.
        if (!TextUtils.isEmpty(imageId)) {
            String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(this.config.getImageService(), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);

            this.loadImageUtil.loadImage(imageUrl, image, true);
        } else {
            image.setVisibility(View.GONE);
        }

        this.setScanHelpText();
    }//onCreate
}
