/*
 * Maps between VCard and vCard text. Parsing unfolds continued lines, drops property parameters
 * and unescapes values; formatting escapes values and ends each line with LF alone. escape,
 * unescape and split share the same backslash rules. ImageId is neither written nor read.
 */
package de.rennemex.mlfbase.utility.networking;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes contacts as vCard text (BEGIN:VCARD … END:VCARD).
 */
public class QRCodeTypeVCardHelper {

    /** The contact of a vCard text; unknown or missing properties stay null. */
    public static VCard parseQRCodeTypeVCard(String text) {
        VCard vCard = new VCard();
        // A line break followed by a space continues the previous line, so both forms are removed
        // before splitting on LF, with or without a CR before it.
        for (String line : text.replace("\r\n ", "").replace("\n ", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // Parameters are dropped, so "TEL;TYPE=CELL:123" gives name TEL and value "123". The
            // value keeps any later colons. A repeated property overwrites the earlier one.
            String name = line.substring(0, colon).split(";")[0].trim().toUpperCase();
            String value = line.substring(colon + 1);
            switch (name) {
                case "N": {
                    // N holds family;given;additional;prefix;suffix, so parts 2 and 4 are not
                    // read. For ORG only the first unit is kept.
                    List<String> parts = split(value);
                    vCard.SecondName = part(parts, 0);
                    vCard.FirstName = part(parts, 1);
                    vCard.NamePrefix = part(parts, 3);
                    break;
                }
                case "ORG":
                    vCard.Org = part(split(value), 0);
                    break;
                case "TITLE":
                    vCard.JobTitle = unescape(value);
                    break;
                case "TEL":
                    vCard.Tel = unescape(value);
                    break;
                case "EMAIL":
                    vCard.Email = unescape(value);
                    break;
                case "NOTE":
                    vCard.Note = unescape(value);
                    break;
                case "UID":
                    vCard.UserId = unescape(value);
                    break;
                default:
                    break;
            }
        }
        return vCard;
    }

    /** The contact as vCard text of the given version (2.1, 3.0 or 4.0). */
    public static String formatStringForQRCode(VCard vCard, String version) {
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\n");
        sb.append("VERSION:").append(version).append('\n');
        // A preset N is written unescaped. Otherwise SecondName "Muster" and FirstName "Max" with
        // no prefix give "N:Muster;Max;;;".
        if (!TextUtils.isEmpty(vCard.N)) {
            sb.append("N:").append(vCard.N).append('\n');
        } else {
            sb.append("N:").append(escape(vCard.SecondName)).append(';').append(escape(vCard.FirstName))
                    .append(";;").append(escape(vCard.NamePrefix)).append(";\n");
        }
        // With FN unset this gives "Max Muster". trim removes the trailing space when only the
        // first name is set.
        String fullName = (TextUtils.isEmpty(vCard.FirstName) ? "" : vCard.FirstName + " ") + (vCard.SecondName == null ? "" : vCard.SecondName);
        sb.append("FN:").append(escape(TextUtils.isEmpty(vCard.FN) ? fullName.trim() : vCard.FN)).append('\n');
        line(sb, "ORG", vCard.Org);
        line(sb, "TITLE", vCard.JobTitle);
        line(sb, "TEL", vCard.Tel);
        line(sb, "EMAIL", vCard.Email);
        line(sb, "NOTE", vCard.Note);
        line(sb, "UID", vCard.UserId);
        return sb.append("END:VCARD").toString();
    }

    private static void line(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append(':').append(escape(value)).append('\n');
        }
    }

    private static String escape(String value) {
        // Backslashes are doubled first so the escapes added afterwards are not escaped again.
        return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // \n or \N becomes a line break, any other escaped character stands for itself, and a
            // lone trailing backslash is kept.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Splits a structured value at its unescaped semicolons. */
    private static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < value.length(); i++) {
            // Skipping the escaped character keeps \; inside its part.
            if (value.charAt(i) == '\\') {
                i++;
            } else if (value.charAt(i) == ';') {
                parts.add(unescape(value.substring(start, i)));
                start = i + 1;
            }
        }
        parts.add(unescape(value.substring(start)));
        return parts;
    }

    private static String part(List<String> parts, int index) {
        // An index past the end, such as 3 when N had two parts, or an empty part gives null.
        return index < parts.size() && !parts.get(index).isEmpty() ? parts.get(index) : null;
    }
}
