/*
 * Answer of MessageService.get: one message with id, text, receiver, creation time and tag, read
 * through getters only.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get;

/**
 * One message fetched by its id.
 */
public class GetMessage {
    /**
     * Boxed, so the id can be null where an int would hold 0.
     */
    Integer Id;
    String Message;
    String ReceiverId;
    String Created;
    String Tag;

    public Integer getId() {
        return Id;
    }

    public String getMessage() {
        return Message;
    }

    public String getReceiverId() {
        return ReceiverId;
    }

    public String getCreated() {
        return Created;
    }

    public String getTag() {
        return Tag;
    }
}
