/*
 * Converts an HTML string to styled text using Android's legacy parsing mode.
 */
package de.rennemex.mlfbase.utility;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtil {
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
