/*
 * Styles a platform SearchView and the LinearLayout framing it with colors and hint text from
 * AppConfig. It also wires up soft-keyboard handling and attaches the caller's query listener. The
 * views inside the SearchView are found at runtime by their framework "android:id/..." resource
 * names. The method does nothing when either view is null.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.config.AppConfig;

public class SearchViewUtils {

    public static void initSearch(SearchView.OnQueryTextListener listener, LinearLayout linearLayout, SearchView searchView) {
        if (linearLayout == null || searchView == null) {
            return;
        }

        AppConfig config = new AppConfig();
        linearLayout.setBackgroundColor(config.getSearchBarFrameColor());

        // Only the third padding argument gets a concrete value (20); the other three are passed
        // as -1 to LayoutUtils.
        int leftPadding = -1;
        int topPadding = -1;
        LayoutUtils.setUnscaledPadding(linearLayout, leftPadding, topPadding, 20, -1);

        // The query EditText inside SearchView has no public accessor, so its id is resolved by
        // name from the framework resources.
        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = searchView.findViewById(searchSrcTextId);

        searchEditText.setBackgroundColor(config.getSearchBarBackColor());
        searchEditText.setTextColor(config.getSearchBarFontColor());
        searchEditText.setHint(config.getSearchBarHintText());
        searchEditText.setHintTextColor(config.getSearchBarHintColor());

        // The magnifier and close icons are null-checked because a SearchView layout need not
        // contain them.
        int searchMagIconId = App.getInstance().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchMagIcon = searchView.findViewById(searchMagIconId);
        if (searchMagIcon != null) {
            searchMagIcon.setColorFilter(config.getSearchBarIconColor());
        }

        int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchCloseIcon = searchView.findViewById(searchCloseButtonId);
        if (searchCloseIcon != null) {
            searchCloseIcon.setColorFilter(config.getSearchBarIconColor());
        }

        // Tapping the view toggles the soft keyboard and moves focus to the search view.
        searchView.setOnClickListener(v -> {
            ((InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            searchView.requestFocus();
        });

        // The keyboard is hidden only when the query field loses focus, using the search view's
        // window token.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                ((InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });

        // The caller's listener is attached after styling and receives query text and submit
        // events.
        searchView.setOnQueryTextListener(listener);
    }
}
