package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others;

import java.util.List;

/**
 * The messages others sent to me, newest first.
 */
public class OtherMessagesData {
    List<Message> Messages;

    public List<Message> getMessages() {
        return Messages;
    }
}
