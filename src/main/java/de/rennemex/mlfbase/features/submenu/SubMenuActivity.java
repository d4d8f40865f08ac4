/*
 * Shows a feature's submenu. It reads the feature name from the CALLER_FEATURENAME extra, titles
 * the screen from that feature's config and places a NavigationTableFragment for the feature in
 * the layout. An analytics view is tracked on both onStart and onRestart. Android calls onStart
 * after onRestart, so returning from the stopped state passes through both.
 */
package de.rennemex.mlfbase.features.submenu;

import android.os.Bundle;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.generic.fragments.NavigationTableFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;

public class SubMenuActivity extends BaseAppCompatActivity {

  public String featureName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_submenu_root);
    featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
    ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
    setTitle(configModuleWrapper.getString("Title"));
    setBackgroundColor();
    // replace leaves exactly one fragment in the placeholder, including after the activity is
    // recreated.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.submenu_frame_placeholder, NavigationTableFragment.getInstance(featureName))
        .commit();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    trackViewGA();
  }

  @Override
  protected void onStart() {
    super.onStart();
    trackViewGA();
  }

  /**
   * The analytics title is passed as both the first and second argument, and the plain title as
   * the third.
   */
  private void trackViewGA() {
    ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
    GA.trackView(
        wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics(), wrapper.getTitle());
  }
}
