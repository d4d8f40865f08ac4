/*
 * Decorates text with the content group name stored for a module title, putting the second of the
 * two parts in parentheses.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.prefs.ContentGroup;

public class ContentGroupUtil {

    public static String formatWithContentGroup(String text, String modulTitle){
        return formatWithContentGroup( text, true, modulTitle);
    }

    /**
     * With text "News" and group "Sport" the result is " News (Sport) ", or " Sport (News) " when
     * contentFirst is false, spaces included. Empty text or no stored group returns text
     * unchanged.
     */
    public static String formatWithContentGroup(String text, boolean contentFirst, String modulTitle){
        if(!TextUtils.isEmpty(ContentGroup.getInstance().getGroup(modulTitle))&& !TextUtils.isEmpty(text)) {
            if(contentFirst){
                text = format(text, ContentGroup.getInstance().getGroup(modulTitle));
            }else {
                text = format(ContentGroup.getInstance().getGroup(modulTitle),text);
            }
        }
        return text;
    }

    private static String format(String beginning, String ending){
        return String.format(" %s (%s) ", beginning, ending);
    }
}
