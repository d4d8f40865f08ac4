/*
 * Shows the no-data screen on its own. The caller's feature name comes from the
 * "CALLER_FEATURENAME" extra and is used to look up that module's configured "Title" for the
 * window title. A NoDataFragment is placed into the wrapper container.
 */
package de.rennemex.mlfbase.features.generic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class NoDataActivity extends BaseAppCompatActivity {

    protected String featureName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nodata);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");


        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));


        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = new NoDataFragment();
        // The replacement runs on each onCreate, so a recreated activity shows a fresh
        // NoDataFragment in the wrapper.
        fragmentManager.beginTransaction().replace(R.id.wrapper, newFragment).commit();



    }

}
