/*
 * Reads a web app module's URL, header and body parameter strings and two flags from the inherited
 * module on each call.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebAppConfig extends ListFeatureConfig {
    public WebAppConfig(@NonNull String parameter) {
        super(parameter);
    }

    @Nullable
    public String getUrl() {
        // UrlWithoutRedirect wins whenever it is non-empty; if it is null or empty, Url is
        // returned, even when that is also empty.
        return !TextUtils.isEmpty(module.getString("UrlWithoutRedirect"))
            ? module.getString("UrlWithoutRedirect")
            : module.getString("Url");
    }

    @Nullable
    public String getHeaderParams() {
        return module.getString("HeaderParams");
    }

    @Nullable
    public String getBodyParams() {
        return module.getString("BodyParams");
    }

    public boolean isSharingEnabled() {
        return module.getBool("SharingEnabled");
    }

    public boolean shouldBeOpenedInBrowser() {
        return module.getBool("OpenInBrowser");
    }
}
