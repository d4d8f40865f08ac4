/*
 * Parsed form of a received message as listed in OtherMessagesData: id, text, creation time,
 * sender and tag. The fields have no setters and are only read through the getters.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others;

/**
 * A message another user sent to me.
 */
public class Message {
    Integer Id;
    String Message;
    String Created;
    String SenderId;
    String Tag;

    public Integer getId() {
        return Id;
    }

    public String getMessage() {
        return Message;
    }

    public String getCreated() {
        return Created;
    }

    public String getSenderId() {
        return SenderId;
    }

    public String getTag() {
        return Tag;
    }
}
