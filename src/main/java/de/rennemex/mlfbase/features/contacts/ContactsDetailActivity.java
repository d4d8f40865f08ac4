/*
 * Adds chat actions to the generic list-details screen for contacts. canChat decides from the chat
 * config and the contact's item whether chat applies at all. onCreateOptionsMenu then offers a
 * login item or an open-chat item, depending on the login state in ChatPrefs, and
 * onOptionsItemSelected dispatches them. For the login, showLoginDialog hands each entered
 * password to login, which makes a blocking call to the chat service on a helper thread and, on
 * success, stores user and token. loggedIn then rebuilds the menu and continues to the module that
 * asked for the login.
 */
package de.rennemex.mlfbase.features.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicReference;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.generic.activities.ListDetailsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.TextDialogResult;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * A contact's details. When the contact can chat, the menu offers the chat: while nobody is
 * logged in, a login as this contact (password dialog); after it, the module that asked for the
 * login (CALLER_FEATURENAME_AFTER_LOGIN) opens. Logged in, it opens the conversation with the
 * contact, unless the screen was opened from that conversation (HIDE_LINK_TO_DETAILS).
 */
public class ContactsDetailActivity extends ListDetailsDetailActivity {

    /**
     * Set in onCreate; canChat and the menu code read it, so they depend on onCreate having run.
     */
    private ChatConfig chatConfig;

    public ContactsDetailActivity() {
        super(Feature.Contacts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatConfig = ChatUtil.getChatConfig();
    }

    private String contactId() {
        // item is the contact's JSON from the superclass, and its ArticleNumber is used as the
        // chat user id; the result is null when no item is loaded.
        return item == null ? null : JsonUtils.getString(item, "ArticleNumber", null);
    }

    private boolean canChat() {
        // Chat applies only when there is an item, the chat is enabled, and this module is one of
        // the chat's contacts modules.
        if (item == null || !chatConfig.isEnabled() || !chatConfig.getContactsFeatures().contains(featureName)) {
            return false;
        }
        String field = new ContactsConfig(featureName).getChatEnabledField();
        // Without a configured chat-enabled field every contact can chat. With one, the field's
        // lowercased value must be in CHAT_ACTIVE_LIST, and a missing field reads as an empty
        // string.
        return field == null || ChatUtil.CHAT_ACTIVE_LIST.contains(JsonUtils.getString(item, field, "").toLowerCase());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!canChat()) {
            return super.onCreateOptionsMenu(menu);
        }
        // A logged-out user gets the login item. A logged-in user gets the chat item unless
        // HIDE_LINK_TO_DETAILS is set or the contact is that same user.
        if (!ChatPrefs.getInstance().isLogged()) {
            menu.add(Menu.NONE, R.id.action_chat_login, Menu.NONE, chatConfig.getLoginButton())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (!getIntent().getBooleanExtra("HIDE_LINK_TO_DETAILS", false)
                && !ChatPrefs.getInstance().getUser().equals(contactId())) {
            menu.add(Menu.NONE, R.id.action_open_chat, Menu.NONE, chatConfig.getSendTitle())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Returning true shows what was added here; the superclass's menu is not built in this
        // branch.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_login) {
            showLoginDialog();
            return true;
        } else if (item.getItemId() == R.id.action_open_chat) {
            Intent intent = new Intent(this, ChatsDetailActivity.class);
            // Opens the conversation with this contact without passing a caller feature name.
            intent.putExtra("ARTICLENUMBER", contactId());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLoginDialog() {
        AppConfig appConfig = new AppConfig();
        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatInputPasswordLabel);
        // this::login checks each entered password; the result callback runs loggedIn when it
        // reports YES.
        AlertDialogHelper.showPasswordDialog(this, result -> {
            if (result == DialogResult.YES) {
                loggedIn();
            }
        }, chatConfig.getLoginTitle(), chatConfig.getLoginPwdBody(), chatConfig.getLoginButton(), appConfig.getCancelButtonText(), this::login);
    }

    /**
     * Asks the chat service to log the contact in with the password; the dialog stays open with
     * the reason when it refuses. The dialog takes the answer at once, so this waits for the call,
     * which the HTTP client's own timeouts end when the service does not answer.
     */
    private TextDialogResult login(String password) {
        TextDialogResult result = new TextDialogResult();
        String user = contactId();
        // The AtomicReference carries the response out of the worker thread and stays null if the
        // call throws.
        AtomicReference<Response<ResponseBody>> response = new AtomicReference<>();
        // The network call runs on its own thread because Android does not allow network access on
        // the main thread, and join makes this method wait for it.
        Thread call = new Thread(() -> {
            try {
                response.set(App.getInstance().getChatRetrofit().create(ContactService.class)
                        .login(new ContactBody(App.getInstance().APIKey, user, App.getInstance().UniqueID, password)).execute());
            } catch (Exception e) {
                Logger.LogError("ContactsDetailActivity: login failed: " + e.getMessage());
            }
        });
        call.start();
        try {
            call.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the response can then still be null, which the code
            // below treats as no server.
            Thread.currentThread().interrupt();
        }
        Response<ResponseBody> answer = response.get();
        if (answer != null && answer.isSuccessful()) {
            String token = "";
            try {
                // A missing or unreadable body leaves the token empty, but the login is stored
                // anyway.
                JsonObject body = JsonParser.parseString(answer.body().string()).getAsJsonObject();
                token = JsonUtils.getString(body, "Token", "");
            } catch (Exception e) {
                Logger.LogWarning("ContactsDetailActivity: login answer without token");
            }
            // Stores the contact id as the chat user, so the menu built afterwards sees a
            // logged-in state.
            ChatPrefs.getInstance().edit().logIn(user, token).apply();
            result.close = true;
            return result;
        }
        // On any failure refreshInput is set and a message is chosen by status: 401 means a wrong
        // password, 409 means the contact is logged in on another device, and any other code or no
        // answer means no server.
        result.refreshInput = true;
        if (answer != null && answer.code() == 401) {
            result.message = chatConfig.getLoginPwdWrongBody();
            GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatWrongPassLabel);
        } else if (answer != null && answer.code() == 409) {
            result.message = chatConfig.getLoginDoubleBody();
            GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatHasOtherDeviceLabel);
        } else {
            result.message = chatConfig.getLoginNoServerBody();
        }
        return result;
    }

    /**
     * After the login: tell the user, then open the module that asked for it.
     */
    private void loggedIn() {
        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatSuccessLabel);
        // Rebuilds the menu so that the login item gives way to the chat item.
        invalidateOptionsMenu();
        String nextFeature = getIntent().getStringExtra("CALLER_FEATURENAME_AFTER_LOGIN");
        String nextArticle = getIntent().getStringExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN");
        AlertDialogHelper.showDialog(this, false, result -> {
            // Without a follow-up module the screen stays open after the user confirms; with one,
            // the module opens through the access checks and this screen finishes.
            if (!TextUtils.isEmpty(nextFeature)) {
                new AccessControlHelper().startActivityWithCheckedAccess(this, nextFeature, nextArticle);
                finish();
            }
        }, chatConfig.getLoginTitle(), chatConfig.getLoginSuccessBody(), new AppConfig().getOkButtonText(), null);
    }
}
