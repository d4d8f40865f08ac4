package de.rennemex.mlfbase.utility.chat;

/**
 * The chat service's HTTP answers.
 */
public class ChatHttpStatusCode {

    /** Any 2xx code. */
    public static boolean isSuccess(int httpCode) {
        return httpCode >= 200 && httpCode < 300;
    }
}
