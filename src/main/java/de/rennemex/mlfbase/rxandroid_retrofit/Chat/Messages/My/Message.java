/*
 * Parsed form of a sent message: id, text, creation time and receiver, read through getters.
 * Unlike the received kind it has no tag or sender.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My;

/**
 * A message I sent.
 */
public class Message {
    Integer Id;
    String Message;
    String Created;
    String ReceiverId;

    public Integer getId() {
        return Id;
    }

    public String getMessage() {
        return Message;
    }

    public String getCreated() {
        return Created;
    }

    public String getReceiverId() {
        return ReceiverId;
    }
}
