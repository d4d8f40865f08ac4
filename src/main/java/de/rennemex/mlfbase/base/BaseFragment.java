package de.rennemex.mlfbase.base;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.bus.BusProvider;

/**
 * Base of the app's fragments: subscribers receive bus events between onResume and onPause, as
 * in BaseAppCompatActivity.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
