/*
 * Registers the device's push token with a notification service through a single GET request. The
 * URL carries placeholders for token, app name, app version and OS version, plus a comma-separated
 * Tags list. The list starts with "Android", then adds ",Testgeraet" for test devices, ",-" plus
 * the app version, and, when content groups are configured, the main group id or ",KeineGruppe". A
 * failed registration is only logged.
 */
package de.rennemex.mlfbase.service;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import okhttp3.Response;

public class GooglePushMobilePortalService {
    public GooglePushMobilePortalService()
    {
    }


    /**
     * Does nothing when no registration id is stored.
     */
    public void registerGooglePushByMobilePortal()
    {
        String regid = GCMUtil.getInstance().getRegistrationId(App.getInstance());
        if (!TextUtils.isEmpty(regid)) {
            registerGooglePushByMobilePortal(regid);
        }
    }

    public void registerGooglePushByMobilePortal(String regId)
    {
        boolean isTestSystemEnabled = App.preferences.getBoolean(App.TestDeviceEnabledKey, false);
        String url = "https://notificationservice.example/PushService.ashx?Token=TOKEN&AppName=APPNAME&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION&Tags=Android";
        if (isTestSystemEnabled) {
            url = url + ",Testgeraet";
        }

        // For a test device with main group G, the tags become "Android,Testgeraet,-" + Version +
        // ",G".
        url += ",-" + App.getInstance().Version;

        try {
            if (!new AppConfig().getContentGroups().isEmpty()) {
                String cgId = ContentGroup.getInstance().getMainGroup();
                if (!TextUtils.isEmpty(cgId)) {
                    url += ("," + cgId);
                } else {
                    url += ",KeineGruppe";
                }
            }
        }
        catch (Exception ex) {
            // A failure while reading the content groups leaves out only the group tag;
            // registration still goes ahead.
            ex.printStackTrace();
        }

        // Placeholders are replaced after the tags are appended, and the values are inserted
        // without URL encoding.
        url = url.replace("TOKEN", regId)
                .replace("APPNAME", App.getInstance().APIKey)
                .replace("APPVERSION", App.getInstance().Version)
                .replace("OSVERSION", App.getInstance().OsVersion);

        Response httpResponse = RequestHelper.getInstance().getResponseFromUrl(url);
        if (httpResponse != null) {
            // Closing releases the body; the status code can still be read below.
            httpResponse.close();
        }
        // Only status 200 counts as success; a null response or any other code is logged as a
        // failure.
        if (httpResponse != null && httpResponse.code() == 200) {
            return;
        }

        Logger.LogError("REGISTRATION TO MOBILEPORTAL FAILED");
    }
}
