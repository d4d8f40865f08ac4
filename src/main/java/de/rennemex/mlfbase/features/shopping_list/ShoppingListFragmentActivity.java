/*
 * Shows the shopping list screen for the feature whose name arrives in the intent extra
 * "CALLER_FEATURENAME". onCreate sets the title from that feature's config module, and each
 * onStart puts a new ShoppingListFragment, given the same feature name, into the placeholder.
 */
package de.rennemex.mlfbase.features.shopping_list;

import android.os.Bundle;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class ShoppingListFragmentActivity extends BaseAppCompatActivity {

    public boolean isScannerResult;
    protected String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
    }

    private void addFragment() {
        ShoppingListFragment fragment = new ShoppingListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("CALLER_FEATURENAME", featureName);
        fragment.setArguments(bundle);
        // Replacing rather than adding keeps one fragment in the placeholder across repeated
        // starts, and commitAllowingStateLoss lets the commit go through even after the activity's
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        // Running this in onStart rather than onCreate rebuilds the fragment, and so reloads the
        // list, whenever the activity comes back to the foreground, for example after the scanner
        // finishes.
        super.onStart();
        addFragment();
    }
}
