/*
 * Shows the start code help screen: title, text and an optional image taken from the feature's
 * ScanGo config, drawn in the app's colours, and records a screen view on open.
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

public class StartCodeScannerHelpActivity
  extends BaseAppCompatActivity
{
  private AppConfig appConfig;
  private ScanGoConfig config;
  private String featureName;
  private ImageView image;
  private LoadImageUtil loadImageUtil;
  private TextView text;
  private TextView title;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scango_help);
    featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
    config = new ScanGoConfig(featureName);
    appConfig = new AppConfig();
    loadImageUtil = new LoadImageUtil();
    setTitle(config.getTitle());
    GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_StartCode_Help_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_StartCode_Help_Suffix);
    title = findViewById(R.id.title);
    title.setTextColor(appConfig.getFontColor());
    text = findViewById(R.id.text);
    text.setTextColor(appConfig.getFontColor());
    image = findViewById(R.id.image);
    findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
    String helpImageId = config.getStartCodeHelpImageId();
    if (!TextUtils.isEmpty(helpImageId))
    {
      // The image is requested square, with the display width used for both width and height.
      String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), helpImageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
      loadImageUtil.loadImage(imageUrl, image, true);
    }
    else
    {
      image.setVisibility(View.GONE);
    }
    // Literal backslash-n sequences from the config become line breaks before the text is parsed
    // as HTML.
    String helpTitle = config.getStartCodeHelpTitle().replaceAll("\\\\n", "\n");
    title.setText(HtmlUtil.fromHtml(helpTitle));
    String helpText = config.getStartCodeHelpText().replaceAll("\\\\n", "\n");
    text.setText(HtmlUtil.fromHtml(helpText));
  }
}
