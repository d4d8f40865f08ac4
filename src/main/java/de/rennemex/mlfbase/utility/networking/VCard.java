package de.rennemex.mlfbase.utility.networking;

import java.io.Serializable;

/**
 * A contact card as read from or written to a QR code.
 */
public class VCard implements Serializable {
    public String UserId;
    public String FirstName;
    public String SecondName;
    public String NamePrefix;
    public String JobTitle;
    public String Org;
    public String Tel;
    public String Email;
    public String Note;
    public String ImageId;
    /** Formatted name and structured name, when the card was made for a QR code. */
    public String FN;
    public String N;
}
