/*
 * Sends and receives chat messages between two sample contacts through the backend's chat service,
 * checking the local database, the conversation list and the messages the backend holds. Each test
 * starts at the dashboard through the rule, with the local user logged into the chat as "K1". The
 * conversation with partner "K2" is opened by its ARTICLENUMBER. Incoming messages are posted to
 * the backend through the app's own Retrofit service, then announced by a push to
 * ACKFirebaseMessagingService, which loads them into the database. The password test logs out
 * first to reach the chat login.
 */
package de.rennemex.mlfbase.features.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import de.rennemex.mlfbase.ACKFirebaseMessagingService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.ChatModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

/**
 * Chat between two users of the app through the chat service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    @Before
    public void startToDashboard() throws Exception {
        // The logged-in state every test starts from; the password test undoes it.
        ChatPrefs.getInstance().edit().logIn("K1", "token").apply();
    }

    @Test
    public void sentMessageIsStoredShownOnMySideAndReachesThePartner() throws Exception {
        ChatsDetailActivity chat = app.run.start(ChatsDetailActivity.class, new Intent().putExtra("ARTICLENUMBER", "K2"));
        // Half a second for the conversation to load before typing.
        AppRun.settle(500);
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Hallo Bernd");
        ((Button) chat.findViewById(R.id.chatSendButton)).performClick();
        // Sending stores the message asynchronously, so the test waits until the database holds a
        // row.
        AppRun.waitFor(() -> App.getInstance().getDaoSession().getChatModelDao().count() > 0, 10_000);

        List<ChatModel> stored = App.getInstance().getDaoSession().getChatModelDao().loadAll();
        // Exactly one row, so the sent message is stored once.
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getIsMe());
        assertEquals("K2", stored.get(0).getPartnerId());
        ListView messages = chat.findViewById(R.id.messagesContainer);
        // The newest message is the adapter's last item.
        ChatMessage shown = (ChatMessage) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
        assertEquals("Hallo Bernd", shown.getMessage());
        assertTrue("on my side", shown.isMe());
        // The backend received the message addressed to K2.
        assertEquals("K2", app.backend.getChatMessages().get(0).get("ReceiverId").getAsString());
    }

    @Test
    public void pushedMessageShowsInTheOpenConversationAndOtherwiseCountsAsUnread() throws Exception {
        // Bernd writes to Anna
        String text = "Hallo Anna";
        // Posted synchronously with execute; the hash is built from sender, receiver and text by
        // MD5Util.createMessageHash.
        App.getInstance().getChatRetrofit().create(MessageService.class)
                .create(new MessageBody(App.getInstance().APIKey, "K2", "Bernd Claus", "K1", text, MD5Util.createMessageHash("K2", "K1", text))).execute();
        ChatsDetailActivity chat = app.run.start(ChatsDetailActivity.class, new Intent().putExtra("ARTICLENUMBER", "K2"));
        Bundle data = new Bundle();
        data.putString("peack-type", "chat");
        // The push carries only the type "chat" and the ID of the message held by the backend.
        data.putString("featureItemId", app.backend.getChatMessages().get(0).get("Id").getAsString());
        // Calls the service's handler directly with a push built from the bundle.
        Robolectric.buildService(ACKFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        AppRun.waitFor(() -> App.getInstance().getDaoSession().getChatModelDao().count() > 0, 10_000);
        // Extra looper time for the open conversation to show the stored message.
        AppRun.settle(300);
        ListView messages = chat.findViewById(R.id.messagesContainer);
        ChatMessage shown = (ChatMessage) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
        assertEquals(text, shown.getMessage());
        // A message from the partner shows on the partner's side.
        assertFalse(shown.isMe());

        // a second message while the conversation is closed stays unread
        app.run.close();
        // Clears the current screen, so the next push finds no open conversation.
        App.getInstance().setScreenActivity(null);
        App.getInstance().getChatRetrofit().create(MessageService.class)
                .create(new MessageBody(App.getInstance().APIKey, "K2", "Bernd Claus", "K1", "Noch da?", MD5Util.createMessageHash("K2", "K1", "Noch da?"))).execute();
        // The same bundle now points at the second message the backend holds, at index 1.
        data.putString("featureItemId", app.backend.getChatMessages().get(1).get("Id").getAsString());
        Robolectric.buildService(ACKFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        AppRun.waitFor(() -> App.getInstance().getDaoSession().getChatModelDao().count() > 1, 10_000);
        // With no conversation open the message counts as unread: one for K2.
        assertEquals(Integer.valueOf(1), new ChatUtil().getUnreadMessages().get("K2"));
    }

    @Test
    public void wrongChatPasswordIsRefusedWithItsMessage() throws Exception {
        // Logged out, so the contact detail offers the chat login.
        ChatPrefs.getInstance().edit().logOut().apply();
        ContactsDetailActivity detail = app.run.start(ContactsDetailActivity.class, new Intent()
                .putExtra("CALLER_FEATURENAME", "Kontakte").putExtra("ARTICLEGUID", "k-2"));
        // The chat login item opens the password dialog.
        shadowOf(detail).clickMenuItem(R.id.action_chat_login);
        AppRun.idle();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("falsch");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // A wrong password keeps the dialog open with the error message, and the user stays logged
        // out.
        assertTrue(password.isShowing());
        assertEquals("Das Passwort ist falsch.", shadowOf(password).getMessage().toString());
        assertFalse(ChatPrefs.getInstance().isLogged());
    }
}
