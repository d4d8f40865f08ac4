package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created;

/**
 * The service's answer to a sent message: its id and time.
 */
public class CreateMessageData {
    int MessageId;
    String Created;

    public int getMessageId() {
        return MessageId;
    }

    public String getCreated() {
        return Created;
    }
}
