/*
 * Turns an article object from the article service into a VCard. The user id comes from
 * ArticleNumber, and each other VCard field comes from the article field that the Networking
 * config names for it.
 */
package de.rennemex.mlfbase.utility.networking;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;

/**
 * Reads a contact from the article the article service gives for a scanned id; the fields are
 * those the Networking module names.
 */
public class QRCodeTypeIdHelper {

    public static VCard parseQRCode(JsonObject article) {
        NetworkingConfig config = NetworkingConfig.getNetworkingConfig();
        VCard vCard = new VCard();
        vCard.UserId = JsonUtils.getString(article, "ArticleNumber", "");
        vCard.FirstName = field(article, config.getVcardFirstnameField());
        vCard.SecondName = field(article, config.getVcardNameField());
        vCard.NamePrefix = field(article, config.getVcardNamePrefixField());
        vCard.JobTitle = field(article, config.getVcardTitleField());
        vCard.Org = field(article, config.getVcardOrgField());
        vCard.Tel = field(article, config.getVcardTelField());
        vCard.Email = field(article, config.getVcardEmailField());
        vCard.Note = field(article, config.getVcardNoteField());
        vCard.ImageId = field(article, config.getVcardPhotoField());
        return vCard;
    }

    private static String field(JsonObject article, String fieldName) {
        // When the config names no field, the article is not read and the property stays null.
        // Otherwise null is the fallback passed to JsonUtils, unlike the "" passed for
        // ArticleNumber.
        return fieldName == null ? null : JsonUtils.getString(article, fieldName, null);
    }
}
