package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

/**
 * Body of a chat contact request: the app, the chat user, this install and the user's token.
 */
public class ContactBody {
    String App;
    String User;
    String UniqueId;
    String Token;

    public ContactBody(String app, String user, String uniqueId, String token) {
        App = app;
        User = user;
        UniqueId = uniqueId;
        Token = token;
    }
}
