/*
 * Resolves the current owner id, sorts scanned QR text into a VCardQrCodeType, builds the QR
 * payload for a contact by the configured type, and makes sure the user's own contact row exists.
 * insertMyContactIfNotExists tries, in order, the local database, a placeholder for the
 * not-logged-in case, the cached chat contacts and finally a remote article lookup, and reports
 * through a ResultHandler. The remote path hands its result back on the main thread through the
 * shared static handler.
 */
package de.rennemex.mlfbase.utility.networking;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;

import okhttp3.Response;

public class NetworkingHelper {
    public final static String VCARD_V2_1 = "2.1";
    public final static String VCARD_V3_0 = "3.0";
    public final static String VCARD_V4_0 = "4.0";

    /**
     * With an OIDC auth provider the not-logged-in id is always used, whatever the chat login
     * state; otherwise the logged-in chat user is the owner. Contact rows and the own-entry check
     * are keyed on this value.
     */
    public static String getOwnerId() {
        var config = new AppConfig();
        if (config.isAuthProviderOidc()) {
            return App.getInstance().NotLoggedUserId;
        }

        return ChatPrefs.getInstance().isLogged()
            ? ChatPrefs.getInstance().getUser()
            : App.getInstance().NotLoggedUserId;
    }

    /**
     * The checks run in order and ignore case, so text holding both BEGIN:VCARD and END:VCARD
     * counts as VCard even if it also has the osag markers. Unmatched text of at most 36 chars is
     * taken as an ID. Null, empty or longer unmatched text returns null.
     */
    public static VCardQrCodeType getVCardQrCodeType(String rawValue) {
        if (!TextUtils.isEmpty(rawValue))  {
            if (rawValue.toUpperCase().contains("BEGIN:VCARD") && rawValue.toUpperCase().contains("END:VCARD")) {
                return VCardQrCodeType.VCard;
            }
            else if (rawValue.toLowerCase().contains("p=osag:contact") && rawValue.toLowerCase().contains("v=1")) {
                return VCardQrCodeType.OsagContact;
            }
            else if (rawValue.length() <= 36) {
                return VCardQrCodeType.ID;
            }
        }

        return null;
    }

    /**
     * Builds the string to be encoded in the QR code, according to the configured VCardQrCodeType
     * */
    public static String buildQRCodeString(VCard contact) {
        // Returns the empty string when no version is configured, whatever the type, and also when
        // the type is none of the three. For ID the payload is just the user id, and the version
        // is not used.
        var config = NetworkingConfig.getNetworkingConfig();
        String version = config.getVcardQrCodeTypeVersion();
        var type = config.getVcardQrCodeType();

        if (!TextUtils.isEmpty(version)) {
            if (type == VCardQrCodeType.VCard) {
                return QRCodeTypeVCardHelper.formatStringForQRCode(contact, version);
            }
            else if (type == VCardQrCodeType.OsagContact) {
                return QRCodeTypeOsagContactHelper.formatStringForQRCode(contact, version);
            }
            else if (type == VCardQrCodeType.ID) {
                return contact.UserId;
            }
        }

        return "";
    }

    /**
     * Method for inserting "me" (self)
     * */
    public static void insertMyContactIfNotExists(ResultHandler<VCard> contactResultHandler) {
        // The own entry is the row whose UserId equals the owner id, so the existence check passes
        // the same value twice.
        var ownerId = NetworkingHelper.getOwnerId();
        var isExist = DataManager.isContactExists(ownerId, ownerId);
        if (isExist) {
            // The handler gets null data both here and after a placeholder insert; only the chat
            // and remote paths pass a contact. In these early cases the handler runs synchronously
            // on the caller's thread.
            contactResultHandler.onComplete(null, null);
            return;
        }

        // We are not logged in
        if (App.getInstance().NotLoggedUserId.equals(ownerId)) {
            DataManager.insertNotLoggedUserMeContact(ownerId);
            contactResultHandler.onComplete(null, null);
            return;
        }

        // We have logged in, take the data from the chat
        JsonElement chatItem = null;
        // The cached chat contacts are searched for an item whose article number equals the owner
        // id before any network request is made.
        var chatItems = ChatUtil.getChatContacts(false);
        if (!CollectionUtils.isEmpty(chatItems)) {
            chatItem = JsonUtils.findItemByArticleNumber(chatItems, ownerId);
        }

        if (chatItem != null) {
            var contact = QRCodeTypeIdHelper.parseQRCode(chatItem.getAsJsonObject());
            DataManager.insertLoggedUserMeContact(contact, NetworkingHelper.getOwnerId());
            contactResultHandler.onComplete(contact, null);
            return;
        }

        // Load by articleNumber
        loadByArticleNumber(ownerId, (result, error) -> {
            // This runs later on the main thread. An error or an empty array ends the flow with no
            // insert, and the error, which may be null, is passed on. Only the first array element
            // is parsed.
            if (error != null || result.size() <= 0) {
                contactResultHandler.onComplete(null, error);
                return;
            }

            var contact = QRCodeTypeIdHelper.parseQRCode(result.get(0).getAsJsonObject());
            DataManager.insertLoggedUserMeContact(contact, NetworkingHelper.getOwnerId());
            contactResultHandler.onComplete(contact, null);
        });
    }

    /**
     * Load all articles by article number; the result is delivered on the main thread
     * */
    private static void loadByArticleNumber(String articleNumber, ResultHandler<JsonArray> resultHandler) {
        var config = NetworkingConfig.getNetworkingConfig();
        var baseUrl = config.getPeApiUrl();
        var apiKey = config.getPeApiAppKey();
        var url = PEModulesUrlHelper.GetAllArticlesByArticleNumber(baseUrl, articleNumber);

        var requestHelper = RequestHelper.getInstance();
        requestHelper.loadAsync(url, apiKey, new PeArticleServiceCallback() {
            @Override
            public void success(JsonArray jsonElement, Response response) {
                // Success is delivered 50 ms later on the main looper, and failure is posted at
                // once. Both check resultHandler for null only when they run.
                handler.postDelayed(() -> {
                    if (resultHandler != null) {
                        resultHandler.onComplete(jsonElement, null);
                    }
                }, 50);
            }

            @Override
            public void failure(ServiceException exception) {
                handler.post(() -> {
                    if (resultHandler != null) {
                        resultHandler.onComplete(null, exception);
                    }
                });
            }
        });
    }

    /**
     * The handler is bound to the main looper, so posts from callback threads run on the UI
     * thread. As a static field it is created when the class is initialised, before any of these
     * methods runs.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
}
