/*
 * Shows a one-to-one chat screen with the partner whose id arrives as the "ARTICLENUMBER" intent
 * extra. onCreate loads the chat config and closes the screen at once if chat is disabled;
 * otherwise it sets the title from the partner's contact record, builds the views, fills the list
 * from cached history, checks over Retrofit whether the partner is available and marks the
 * partner's messages read. sendMessage locks the input, posts a hashed message body, and on
 * success caches and appends the message; on failure a dialog offers a retry that re-enters
 * sendMessage. Between onResume and onPause the activity is set as App's screen activity, and
 * onNewMessage appends incoming messages that belong to this partner.
 */
package de.rennemex.mlfbase.features.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.chat.adapter.ChatsDetailAdapter;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ChatsDetailActivity extends BaseAppCompatActivity {

    /**
     * Messages read from the cache by loadHistory; they are only used to seed the adapter.
     */
    private List<ChatMessage> chatHistory;
    /**
     * Starts with an empty list and grows one message at a time through displayMessage.
     */
    private ChatsDetailAdapter adapter;
    private ListView messagesContainer;
    private EditText messageEdit;
    /**
     * Lookup key into the contacts map, receiver of sent messages and filter for onNewMessage.
     */
    private String partnerId;
    private ChatUtil chatUtil;
    private ChatConfig chatConfig;
    private Button sendBtn;
    private AppConfig appConfig;
    private ProgressBarWithTextHandler progressTextDialog;
    private ContactsConfig contactConfig;
    /**
     * Null when the contacts map has no entry for partnerId; the title then stays the
     * unknown-contact name and item stays null.
     */
    private SingleContact partner;
    private TextView notAvailable;
    /**
     * The partner's JSON contact record; null disables the contact-details menu action.
     */
    private JsonObject item;

    public String getPartnerId() {
        return partnerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_detail);

        partnerId = getIntent().getStringExtra("ARTICLENUMBER");
        partner = ChatUtil.getContacts().get(partnerId);
        chatConfig = ChatUtil.getChatConfig();
        chatUtil = new ChatUtil();
        appConfig = new AppConfig();
        // Built before the enabled check but shown only while sendMessage waits for the server.
        progressTextDialog = new ProgressBarWithTextHandler(ChatsDetailActivity.this, chatConfig.getSendingMessage());

        // finish() does not stop onCreate, so the return is needed to keep view setup and network
        // calls from running on a closing screen.
        if (!chatConfig.isEnabled()) {
            finish();
            return;
        }

        // Fallback title; it is replaced only when both the partner and its JSON record are found.
        setTitle(chatConfig.getUnknownContactname());
        if (partner != null) {
            contactConfig = new ContactsConfig(partner.getFeatureName());

            // The partner's user id is matched against the article numbers in the contact list of
            // the partner's feature.
            JsonArray values = ChatUtil.getChatContacts(partner.getFeatureName(), false);
            item = JsonUtils.findItemByArticleNumber(values, partner.getUserId());

            if (item != null) {
                setTitle(item.get(contactConfig.getDetailsTitleField()).getAsString());
            }
        }
        trackViewGA();

        // Views must exist before the availability callback touches them, and the history is
        // loaded inside initControls.
        initControls();
        checkIfContactAvailable();

        // Make sure all messages from this chat partner are marked as read.
        chatUtil.updateUnreadMessages(partnerId);

    }

    /**
     * Asynchronous check. A success status enables the input; any other status enables it only if
     * the config allows chatting with users who are not logged in, and it shows the not-available
     * banner. A network failure changes nothing, and an exception while building the call is only
     * logged.
     */
    public void checkIfContactAvailable() {
        try {
            App.getInstance().getChatRetrofit().create(ContactService.class)
                    .isAvailable(App.getInstance().APIKey, partnerId)
                    .enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (ChatHttpStatusCode.isSuccess(response.code())) {
                                setMessageContainerEnabled(true);
                            } else {
                                setMessageContainerEnabled(chatConfig.allowChatWithNotLoggedInUser());
                                showTextNotAvailable();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_contacts_details, menu);

        MenuItem star = menu.findItem(R.id.action_contact_details);
        if (star != null) {
            Drawable unwrappedDrawable = star.getIcon();
            // Tints the details icon with the "NavBarFontColor" value from the app module config,
            // so it matches the navigation bar text.
            DrawableUtil.applyColorFilter(unwrappedDrawable, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
            star.setIcon(unwrappedDrawable);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item is only assigned inside the partner branch of onCreate, so partner is non-null
        // whenever this block runs.
        if (item.getItemId() == R.id.action_contact_details) {
            if (this.item != null) {
                Intent intent = new Intent(ChatsDetailActivity.this, ContactsDetailActivity.class);
                JsonObject secondItem = this.item.getAsJsonObject();

                // The details screen receives the record's ArticleGuid, a flag that hides its link
                // back to details, and the feature name of the caller.
                intent.putExtra("ARTICLEGUID", secondItem.get("ArticleGuid").getAsString());
                intent.putExtra("HIDE_LINK_TO_DETAILS", true);
                intent.putExtra("CALLER_FEATURENAME", partner.getFeatureName());
                startActivity(intent);
            }
        }

        // Every selection, including the handled one, is passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void showTextNotAvailable() {
        notAvailable.setText(chatConfig.getErrorContactNotAvailable());
        notAvailable.setTextColor(chatConfig.getFontColorError());
        notAvailable.setBackgroundColor(chatConfig.getBackColorError());
        notAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Enables or disables the list, the input and the send button together; sendMessage uses it as
     * a lock while a request is pending.
     */
    private void setMessageContainerEnabled(boolean enable) {
        messagesContainer.setEnabled(enable);
        messageEdit.setEnabled(enable);
        sendBtn.setEnabled(enable);
    }

    /**
     * Looks up and styles the views, attaches the empty-text watcher, loads the history and wires
     * the send button.
     */
    private void initControls() {
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        sendBtn = (Button) findViewById(R.id.chatSendButton);
        sendBtn.setText(chatConfig.getSendButton());

        notAvailable = (TextView) findViewById(R.id.not_available);

        messagesContainer.setBackground(new ColorDrawable(chatConfig.getBackColor()));

        // background border messageEdit
        messageEdit.setBackground(new ColorDrawable(Color.WHITE));
        // When the field is enabled, its configured background colour replaces the white
        // background set just above.
        if (messageEdit.isEnabled()) {
            messageEdit.setHint(chatConfig.getNewMessageHintText());
            messageEdit.setHintTextColor(chatConfig.getNewMessageHintColor());
            messageEdit.setTextColor(chatConfig.getNewMessageTextColor());
            messageEdit.setBackgroundColor(chatConfig.getNewMessageTextBackColor());
        }

        sendBtn.setTextColor(chatConfig.getNewMessageButtonColor());
        sendBtn.setBackground(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.container).setBackgroundColor(chatConfig.getNewMessageFrameColor());

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the send button while the field is empty, for example after a successful
                // send clears the text.
                sendBtn.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        loadHistory();

        sendBtn.setOnClickListener(view -> {
            String messageTxt = messageEdit.getText().toString();

            // Whitespace counts as text here; only a zero-length string is ignored.
            if (TextUtils.isEmpty(messageTxt)) {
                return;
            }

            sendMessage(messageTxt);
        });
    }

    /**
     * Shared by history loading, sent messages and incoming messages: append one item, refresh the
     * list, jump to the last row.
     */
    public void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Messages are added one by one through displayMessage rather than passed to the adapter
     * constructor, so each one also scrolls. An exception stops the loop and is logged, which
     * leaves the list partly filled.
     */
    private void loadHistory() {
        chatHistory = chatUtil.getAllFromCache(true, partnerId);

        adapter = new ChatsDetailAdapter(ChatsDetailActivity.this, new ArrayList<>());
        messagesContainer.setAdapter(adapter);

        try {
            for (int i = 0; i < chatHistory.size(); i++) {
                ChatMessage message = chatHistory.get(i);
                displayMessage(message);
            }
        } catch (Exception ex) {
            Logger.LogError(ex.getMessage());
        }
    }

    /**
     * The caller's text is kept in the callbacks so the error dialog can resend exactly the same
     * string.
     */
    public void sendMessage(String messageTxt) {
        setMessageContainerEnabled(false);

        showProgressTextDialog();

        try {
            MessageService messageService = App.getInstance().getChatRetrofit().create(MessageService.class);

            // The sender name stays empty when the current user has no entry in the contacts map.
            String senderName = "";
            SingleContact sc = ChatUtil.getContacts().get(ChatPrefs.getInstance().getUser());
            if (sc != null) {
                senderName = sc.getUserName();
            }

            // The hash is built from the sender id, the partner id and the text, so resending the
            // same text to the same partner gives the same hash.
            String messageHash = MD5Util.createMessageHash(ChatPrefs.getInstance().getUser(), partnerId, messageTxt);

            Call<CreateMessageData> call = messageService.create(new MessageBody(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), senderName,
                    partnerId, messageTxt, messageHash));

            call.enqueue(new retrofit2.Callback<CreateMessageData>() {
                @Override
                public void onResponse(retrofit2.Call<CreateMessageData> call, Response<CreateMessageData> response) {
                    hideProgressTextDialog();

                    // The input stays disabled here; showErrorMessage re-enables it on cancel, and
                    // a retry locks it again.
                    if (!ChatHttpStatusCode.isSuccess(response.code())) {
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSendMessageNotPossibleLabel);
                        showErrorMessage(messageTxt);
                    } else {
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSuccessLabel);

                        CreateMessageData createdMessage = response.body();

                        // The local copy is marked as the user's own and takes the server's
                        // message id.
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setMe(true);
                        chatMessage.setID(createdMessage.getMessageId());
                        chatMessage.setMessage(messageTxt);
                        chatMessage.setPartnerId(partnerId);

                        try {
                            // If the server timestamp cannot be parsed, the device's current time
                            // is used so the message still has a date.
                            Date date = ChatMessage.mapDate(createdMessage.getCreated());
                            chatMessage.setCreated(date);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            chatMessage.setCreated(new Date());
                        }

                        // The message is cached before it is shown. Clearing the field also hides
                        // the send button through the text watcher.
                        chatUtil.addToCache(chatMessage);

                        messageEdit.setText("");
                        setMessageContainerEnabled(true);

                        displayMessage(chatMessage);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<CreateMessageData> call, Throwable t) {
                    // Unlike the error-status path, this re-enables the input before the retry
                    // dialog appears.
                    hideProgressTextDialog();
                    setMessageContainerEnabled(true);
                    showErrorMessage(messageTxt);
                }
            });

        } catch (Exception e) {
            // An exception while building or queueing the call is handled like a network failure.
            hideProgressTextDialog();
            setMessageContainerEnabled(true);
            showErrorMessage(messageTxt);
        }
    }

    private void showErrorMessage(String messageTxt) {
        AlertDialogHelper.showDialog(ChatsDetailActivity.this,
                (result) -> {
                    // YES resends the same text, which locks the input again; any other result
                    // only unlocks it.
                    if (result == DialogResult.YES) {
                        GA.trackView(chatConfig.getTitleAnalytics() , MLFGaIntStrings.ChatSendMessageAgainLabel, MLFGaIntStrings.ChatSendMessageAgainLabel);
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSendMessageAgainLabel);

                        sendMessage(messageTxt);
                    } else {
                        setMessageContainerEnabled(true);
                    }
                },
                chatConfig.getSendTitle(),
                chatConfig.getSendErrorBody(),
                chatConfig.getRepeatButton(),
                appConfig.getCancelButtonText());
    }

    private void showProgressTextDialog() {
        progressTextDialog.show();
    }

    private void hideProgressTextDialog() {
        progressTextDialog.hide();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the list when the screen returns from the background.
        adapter.notifyDataSetChanged();

        trackViewGA();
    }

    private void trackViewGA() {
        GA.trackView(chatConfig.getTitleAnalytics(), chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatDetailScreenSuffix , chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatDetailScreenSuffix);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set here and cleared in onPause, so App points to this screen only while it is in the
        // foreground.
        App.getInstance().setScreenActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        App.getInstance().setScreenActivity(null);
    }

    public void onNewMessage(ChatMessage chatMessage) {
        // A message that arrives while the screen is closing is dropped without being marked read.
        if (isFinishing()) {
            return;
        }

        // Messages from other partners are ignored; matching ones are marked read by id and then
        // appended.
        if (chatMessage.getPartnerId().equals(partnerId)) {
            chatUtil.updateUnreadMessage(chatMessage.getID());
            displayMessage(chatMessage);
        }
    }
}
