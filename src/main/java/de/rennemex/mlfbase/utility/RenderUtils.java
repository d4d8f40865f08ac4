package de.rennemex.mlfbase.utility;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Letter sections of alphabetical lists.
 */
public class RenderUtils {

    /**
     * Shows the upper-cased first letter of the text in a section header: the header itself when
     * it is a TextView, else its first TextView child.
     */
    public static void setSection(View header, String text) {
        View label = header;
        if (header instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) header;
            for (int i = 0; i < group.getChildCount() && !(label instanceof TextView); i++) {
                label = group.getChildAt(i);
            }
        }
        if (label instanceof TextView) {
            ((TextView) label).setText(TextUtils.isEmpty(text) ? "" : text.substring(0, 1).toUpperCase());
        }
    }

    /**
     * The first row whose field (named by the module's config key fieldKey) starts with the
     * section's letter, upper-cased; -1 if none does.
     */
    public static int getPositionForSection(JsonArray values, String featureName, int section, String fieldKey) {
        if (values == null) {
            return -1;
        }
        String field = PEConfigReader.getModuleByString(featureName).getString(fieldKey);
        for (int i = 0; i < values.size(); i++) {
            JsonElement value = values.get(i).getAsJsonObject().get(field);
            if (value != null && !value.isJsonNull()) {
                String text = value.getAsString();
                if (!text.isEmpty() && text.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
        }
        return -1;
    }
}
