/*
 * Builds an image service URL for one property of a JSON object, asking for a width and a height
 * both equal to the display width.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;

public class FeatureImageUtil {

    /**
     * Returns null when baseUrl is empty or the object lacks the property.
     */
    private String getUrl(String baseUrl, JsonObject obj, String property){
        String url = null;
        if(!TextUtils.isEmpty(baseUrl) && obj.has(property))
            url = PEModulesUrlHelper.getImageUrlForPEImageService(baseUrl, obj.get(property).getAsString(),
                    App.getInstance().DisplayWidth,
                    App.getInstance().DisplayWidth);
        return url;
    }
}
