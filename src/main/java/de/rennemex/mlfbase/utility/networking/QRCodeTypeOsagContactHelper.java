/*
 * Converts in both directions between VCard and the osag contact query text. Parsing hands the
 * text to Android's Uri parser, while formatting builds the same key=value pairs by hand, so the
 * keys in the two methods must match.
 */
package de.rennemex.mlfbase.utility.networking;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads and writes osag contacts: "p=osag:contact&v=1&id=…&n=…" with URL-encoded values
 * (id, fn first name, n name, np prefix, t job title, o organisation, tel, e e-mail, no note,
 * img image id).
 */
public class QRCodeTypeOsagContactHelper {

    public static VCard parseQRCodeTypeOsagContact(String text) {
        // The made-up scheme and host make the bare pairs a URI query that getQueryParameter can
        // read and percent-decode. An absent key gives null, and p and v are not checked.
        Uri uri = Uri.parse("osag://contact?" + text.trim());
        VCard vCard = new VCard();
        vCard.UserId = uri.getQueryParameter("id");
        vCard.FirstName = uri.getQueryParameter("fn");
        vCard.SecondName = uri.getQueryParameter("n");
        vCard.NamePrefix = uri.getQueryParameter("np");
        vCard.JobTitle = uri.getQueryParameter("t");
        vCard.Org = uri.getQueryParameter("o");
        vCard.Tel = uri.getQueryParameter("tel");
        vCard.Email = uri.getQueryParameter("e");
        vCard.Note = uri.getQueryParameter("no");
        vCard.ImageId = uri.getQueryParameter("img");
        return vCard;
    }

    public static String formatStringForQRCode(VCard vCard, String version) {
        StringBuilder sb = new StringBuilder("p=osag:contact&v=").append(Uri.encode(version));
        add(sb, "id", vCard.UserId);
        add(sb, "fn", vCard.FirstName);
        add(sb, "n", vCard.SecondName);
        add(sb, "np", vCard.NamePrefix);
        add(sb, "t", vCard.JobTitle);
        add(sb, "o", vCard.Org);
        add(sb, "tel", vCard.Tel);
        add(sb, "e", vCard.Email);
        add(sb, "no", vCard.Note);
        add(sb, "img", vCard.ImageId);
        return sb.toString();
    }

    private static void add(StringBuilder sb, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            // Null or empty values are left out, so they parse back as null. Uri.encode escapes &
            // and =, so "A&B" becomes "A%26B" and cannot split the pairs.
            sb.append('&').append(key).append('=').append(Uri.encode(value));
        }
    }
}
