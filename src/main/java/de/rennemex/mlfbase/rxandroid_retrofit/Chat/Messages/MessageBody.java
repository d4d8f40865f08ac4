/*
 * Holds the fields of an outgoing chat message; note that the constructor takes the sender before
 * the receiver and the message before the hash.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

public class MessageBody {
    String App;
    String Message;
    String SenderName;
    String SenderId;
    String ReceiverId;
    String Hash;

    public MessageBody(String app, String senderId, String senderName, String receiverId,  String message, String hash)
    {
        App = app;
        Message = message;
        SenderName = senderName;
        Hash = hash;
        SenderId = senderId;
        ReceiverId = receiverId;
    }
}
