/*
 * Builds its view in code: one centred TextView showing the configured no-internet body, or the
 * app's no_data string when that body is null, empty or cannot be read.
 */
package de.rennemex.mlfbase.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * Shown in place of a module's content when it has no data: the app's "no internet" text.
 */
public class NoDataFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels and truncated; at density 2.0 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        String body = null;
        // A RuntimeException from the configuration leaves body null, so the fallback text shows.
        try {
            body = new AppConfig().getNoInternetBody();
        } catch (RuntimeException e) {
            // no configuration yet
        }
        text.setText(TextUtils.isEmpty(body) ? getString(R.string.no_data) : body);
        return text;
    }
}
