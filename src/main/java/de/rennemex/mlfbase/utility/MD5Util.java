package de.rennemex.mlfbase.utility;

/**
 * The hash that identifies a chat message: MD5 of sender, receiver and text.
 */
public class MD5Util {

    public static String createMessageHash(String user, String partnerId, String text) {
        return Hasher.md5(user + partnerId + text);
    }
}
