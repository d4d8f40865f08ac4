/*
 * Request body of the message-delete call, with the app and the message id, both sent as strings.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

/**
 * Body that deletes a message.
 */
public class DeleteMessageBody {
    String App;
    String MessageId;

    public DeleteMessageBody(String app, String messageId) {
        App = app;
        MessageId = messageId;
    }
}
