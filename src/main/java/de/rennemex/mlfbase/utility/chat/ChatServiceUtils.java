package de.rennemex.mlfbase.utility.chat;

/**
 * Keeps the chat contacts current.
 */
public class ChatServiceUtils {

    /**
     * Reads the chat contacts again from the cached contacts modules.
     */
    public void refreshContacts() {
        if (ChatUtil.getChatConfig().isEnabled()) {
            ChatUtil.loadChatContactsFromCache();
        }
    }
}
