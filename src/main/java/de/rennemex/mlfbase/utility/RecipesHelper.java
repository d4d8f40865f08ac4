package de.rennemex.mlfbase.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads amounts of recipe ingredients.
 */
public class RecipesHelper {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * The first whole number in the text ("250 g" gives 250); 1 when there is none.
     */
    public static int getQuantityFromString(String quantity) {
        if (quantity != null) {
            Matcher m = NUMBER.matcher(quantity);
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group());
                } catch (NumberFormatException e) {
                    return 1;
                }
            }
        }
        return 1;
    }
}
