/*
 * Shows the conversation list, and every way into a conversation goes through openChat, which
 * starts ChatsDetailActivity with the partner id and the caller feature name. The adapter's data
 * come from ChatUtil: the grouped latest messages and the unread count per partner. Both are read
 * again on each onResume and each onNewMessage call. While resumed, the activity registers itself
 * with App as the screen activity, and onPause clears that. The contact picker builds parallel
 * name and id lists, so a tapped dialog row maps to a partner id.
 */
package de.rennemex.mlfbase.features.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * The conversations: the latest message of each partner with the number of unread messages; a
 * tap opens the conversation, the menu starts a new one with a chat contact. A chat push
 * refreshes the list while it is shown. Opened from a chat notification (ARTICLENUMBER = partner),
 * it opens that conversation at once.
 */
public class ChatsActivity extends BaseAppCompatActivity {

    /**
     * Null when no caller module was passed; the title then comes from the chat module's own
     * feature name, and openChat passes the null on.
     */
    private String featureName;
    private ChatConfig chatConfig;
    private ConversationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        chatConfig = ChatUtil.getChatConfig();
        // Falls back to the chat module's feature name when the intent carried no caller module,
        // so that a title can still be looked up.
        ConfigModuleWrapper module = new ConfigModuleWrapper(TextUtils.isEmpty(featureName) ? chatConfig.getFeatureName() : featureName);
        if (module.Exists()) {
            setTitle(module.getTitle());
        }
        setBackgroundColor();

        ListView list = findViewById(R.id.list);
        adapter = new ConversationsAdapter();
        list.setAdapter(adapter);
        // The position indexes the adapter's current list of latest messages, so a tap opens the
        // partner shown in that row.
        list.setOnItemClickListener((parent, view, position, id) -> openChat(adapter.getItem(position).getPartnerId()));

        String partnerId = getIntent().getStringExtra("ARTICLENUMBER");
        // Checked only on a fresh start; after a restore, savedInstanceState is non-null and the
        // conversation is not opened a second time.
        if (savedInstanceState == null && !TextUtils.isEmpty(partnerId)) {
            openChat(partnerId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the overview screen under the chat module's analytics title, with the overview
        // suffix appended.
        GA.trackView(chatConfig.getTitleAnalytics(), chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatOverviewScreenSuffix, chatConfig.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the registration lasts only while the activity is in
        // the foreground.
        App.getInstance().setScreenActivity(this);
        // Reloads on every resume, so the list is current after returning from a conversation or
        // any other screen.
        onNewMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setScreenActivity(null);
    }

    /**
     * Reads the conversations again, e.g. when a chat push arrived.
     */
    public void onNewMessage() {
        // Posting to the UI thread lets callers on any thread use this, since notifyDataSetChanged
        // has to run on the UI thread.
        runOnUiThread(() -> adapter.reload());
    }

    private void openChat(String partnerId) {
        Intent intent = new Intent(this, ChatsDetailActivity.class);
        intent.putExtra("ARTICLENUMBER", partnerId);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added in code with a fixed id so that onOptionsItemSelected can recognise
        // it.
        menu.add(Menu.NONE, R.id.action_new_chat, Menu.NONE, chatConfig.getContactsTitle())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_chat) {
            showContactPicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick a chat contact, sorted as the contacts modules sort them.
     */
    private void showContactPicker() {
        JsonArray contacts = ChatUtil.getChatContacts(true);
        // A null contact array leaves nothing to offer, so no dialog is shown.
        if (contacts == null) {
            return;
        }
        contacts = JsonUtils.sort(contacts, ChatUtil.getSortFieldsForChatContacts(true));
        HashMap<String, SingleContact> known = ChatUtil.getContacts();
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (JsonElement contact : contacts) {
            String id = JsonUtils.getString(contact.getAsJsonObject(), "ArticleNumber", "");
            // Skips contacts without an id and the logged-in chat user, so the user is not offered
            // a chat with themselves.
            if (TextUtils.isEmpty(id) || id.equals(de.rennemex.mlfbase.utility.prefs.ChatPrefs.getInstance().getUser())) {
                continue;
            }
            SingleContact sc = known.get(id);
            // ids and names grow together, so the dialog's which index picks the same contact in
            // both; for example, which = 2 opens ids.get(2).
            ids.add(id);
            // Contacts missing from ChatUtil.getContacts still get a row, labelled with the
            // configured unknown-contact name.
            names.add(sc != null ? sc.getUserName() : chatConfig.getUnknownContactname());
        }
        new AlertDialog.Builder(this)
                .setTitle(chatConfig.getContactsTitle())
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names), (dialog, which) -> openChat(ids.get(which)))
                .show();
        GA.trackView(chatConfig.getTitleAnalytics(), chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatContactsScreenSuffix, chatConfig.getContactsTitle());
    }

    private class ConversationsAdapter extends BaseAdapter {
        /**
         * Both start empty, so the list has no rows until the first reload, which onResume
         * triggers.
         */
        private List<ChatMessage> latest = new ArrayList<>();
        private HashMap<String, Integer> unread = new HashMap<>();

        void reload() {
            ChatUtil chatUtil = new ChatUtil();
            latest = chatUtil.getGroupedMessages();
            unread = chatUtil.getUnreadMessages();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return latest.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return latest.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; every view in the row is set below, so
            // nothing carries over from the row's previous content.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(ChatsActivity.this).inflate(R.layout.activity_chats_rowlayout, parent, false);
            ChatMessage message = getItem(position);
            SingleContact contact = ChatUtil.getContacts().get(message.getPartnerId());
            ((TextView) row.findViewById(R.id.mainText)).setText(contact != null ? contact.getUserName() : chatConfig.getUnknownContactname());
            ((TextView) row.findViewById(R.id.subText)).setText(message.getMessage());
            ((TextView) row.findViewById(R.id.subText2)).setText(message.getDateFormatted());
            TextView badge = row.findViewById(R.id.badge);
            // A partner with no entry in the unread map gets the badge hidden; otherwise the badge
            // shows the count, for example 3.
            Integer count = unread.get(message.getPartnerId());
            badge.setVisibility(count == null ? View.GONE : View.VISIBLE);
            badge.setText(count == null ? "" : String.valueOf(count));
            badge.setBackgroundColor(chatConfig.getBackColorBadge());
            badge.setTextColor(chatConfig.getFontColorBadge());
            return row;
        }
    }
}
