/*
 * Keeps the chat's shared configuration and a contact map keyed by the ArticleNumber of each
 * contact, and stores chat messages in a local database table through a DAO. The static methods
 * read contact features from CacheUtil and turn them into JSON arrays, sort-field maps or the
 * contact map; getContacts lazily rebuilds the map whenever it is empty. The instance methods rely
 * on the static DAO, which the constructor looks up, to count, mark, insert, delete and load
 * messages. getChatModel and getAllFromCache convert between ChatMessage and ChatModel and map
 * ChatMessage.INIT_DATE to a stored 0 and back.
 */
package de.rennemex.mlfbase.utility.chat;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ChatModel;
import de.rennemex.mlfbase.ChatModelDao;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

public class ChatUtil {

    /**
     * Created on first access by getChatConfig unless setChatConfig has supplied one.
     */
    private static ChatConfig chatConfig;
    /**
     * Shared by all instances and looked up once, by the first constructor; every instance method
     * uses it.
     */
    private static ChatModelDao chatModelDao;

    /**
     * Compared against lowercased field values, so "TRUE", "Ja" and "1" all mark a contact as
     * chat-enabled.
     */
    public static final List<String> CHAT_ACTIVE_LIST = Arrays.asList("true", "ja", "1");

    /**
     * Public and replaced as a whole by setContacts and removeAllCache; an empty map makes the
     * next getContacts reload from the cache.
     */
    public static HashMap<String, SingleContact> contacts = new HashMap<>();

    public synchronized static ChatConfig getChatConfig() {
        if (chatConfig == null) {
            chatConfig = new ChatConfig();
        }
        return chatConfig;
    }

    public synchronized static void setChatConfig(ChatConfig config) {
        chatConfig = config;
    }

    public synchronized static HashMap<String, SingleContact> getContacts() {
        // While chat is disabled or no contacts are cached, the map stays empty and every call
        // repeats the reload attempt.
        if (contacts.isEmpty()) {
            loadChatContactsFromCache();
        }
        return contacts;
    }

    public synchronized static void setContacts(HashMap<String, SingleContact> chatContacts) {
        contacts = chatContacts;
    }

    public ChatUtil() {
        intChatModelDao();
    }

    /**
     * Only the first call performs the lookup; App.getInstance must already have its daoSession.
     */
    private static void intChatModelDao() {
        if (chatModelDao == null) {
            chatModelDao = App.getInstance().daoSession.getChatModelDao();
        }
    }

    /**
     * Concatenates the per-feature arrays into the first feature's array; returns null only when
     * no contacts feature is configured, since the per-feature overload never returns null.
     */
    public static JsonArray getChatContacts(final boolean forChat) {
        JsonArray result = null;
        for (String feature : getChatConfig().getContactsFeatures()) {
            JsonArray chatContacts = getChatContacts(feature, forChat);
            if (chatContacts == null) {
                continue;
            }
            if (result == null) {
                result = chatContacts;
                continue;
            }
            result.addAll(chatContacts);
        }
        return result;
    }

    /**
     * Maps the TEXT19 value of each feature's first contact to that feature's item text field;
     * when two features share a title, the earlier feature's field is kept.
     */
    public static Map<String, String> getSortFieldsForChatContacts(final boolean forChat) {
        Map<String, String> result = new HashedMap<>();
        for (String feature : getChatConfig().getContactsFeatures()) {
            final JsonArray chatContacts = getChatContacts(feature, forChat);
            if (CollectionUtils.isEmpty(chatContacts)) {
                continue;
            }
            final ContactsConfig config = new ContactsConfig(feature);
            // Only the first contact of each feature is read for the title.
            final String title = JsonUtils.getString(chatContacts.get(0).getAsJsonObject(), "TEXT19");
            final String field = config.getItemTextField();
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(field)) {
                continue;
            }
            if (!result.containsKey(title)) {
                result.put(title, field);
            }
        }
        return result;
    }

    /**
     * With forChat false every contact of the feature is returned; with forChat true only those
     * whose chat-enabled field holds one of the CHAT_ACTIVE_LIST values. A missing feature gives
     * an empty array, and an exception is logged and leaves whatever was collected so far.
     */
    public static JsonArray getChatContacts(String feature, final boolean forChat) {
        JsonArray result = new JsonArray();
        try {
            JsonArray array = CacheUtil.getFeatureOrNull(Feature.Contacts, feature);
            if (array == null) {
                return result;
            }
            final ContactsConfig config = new ContactsConfig(feature);
            final String chatField = config.getChatEnabledField();
            for (JsonElement obj : array) {
                JsonObject json = obj.getAsJsonObject();
                if (!forChat) {
                    result.add(json);
                    continue;
                }
                // The has check avoids a null field; a field that is not a primitive makes
                // getAsString throw, which ends the loop via the catch.
                if (json.has(chatField) && CHAT_ACTIVE_LIST.contains(json.get(chatField).getAsString().toLowerCase())) {
                    result.add(json);
                }
            }
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        return result;
    }

    /**
     * Builds a new map and swaps it in at the end, so a failure partway still publishes the
     * contacts read before it. When chat is disabled the current map is left unchanged.
     */
    public static void loadChatContactsFromCache() {
        final ChatConfig config = getChatConfig();
        if (!config.isEnabled()) {
            return;
        }
        HashMap<String, SingleContact> chatContacts = new HashMap<>();
        try {
            for (String feature : config.getContactsFeatures()) {
                final JsonArray contacts = CacheUtil.getFeatureOrNull(Feature.Contacts, feature);
                if (contacts == null) {
                    continue;
                }
                final ContactsConfig contactsConfig = new ContactsConfig(feature);
                for (JsonElement obj : contacts) {
                    final JsonObject json = obj.getAsJsonObject();
                    // The first feature that lists an ArticleNumber wins; later duplicates are
                    // skipped. A contact without ArticleNumber throws and stops the load.
                    if (chatContacts.containsKey(json.get("ArticleNumber").getAsString())) {
                        continue;
                    }
                    String contactName = JsonUtils.getString(json, contactsConfig.getItemTextField());
                    if (TextUtils.isEmpty(contactName)) {
                        // A contact with an empty name field gets the configured fallback name
                        // instead of being skipped.
                        contactName = config.getUnknownContactname();
                    }
                    chatContacts.put(json.get("ArticleNumber").getAsString(), new SingleContact(feature, json.get("ArticleNumber").getAsString(), contactName));
                }
            }
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        setContacts(chatContacts);
    }

    /**
     * Messages come newest first, so keeping the first one seen per partner yields each partner's
     * latest message, with the conversations ordered newest first.
     */
    public List<ChatMessage> getGroupedMessages() {
        List<ChatMessage> chatMessages = new ArrayList<>();
        List<String> checkedPartnerIds = new ArrayList<>();
        List<ChatMessage> chatMessagesensured = getAllFromCache(false, "");
        for (ChatMessage chatMessageensured : chatMessagesensured) {
            if (!checkedPartnerIds.contains(chatMessageensured.getPartnerId())) {
                chatMessages.add(chatMessageensured);
                checkedPartnerIds.add(chatMessageensured.getPartnerId());
            }
        }
        return chatMessages;
    }

    /**
     * Counts only incoming messages (IsMe false) still flagged unread; on a query failure the
     * error is logged and 0 is returned.
     */
    public int getUnreadMessagesCount() {
        int unreadMessageCount = 0;
        try {
            List<ChatModel> chatModelsensured = chatModelDao.queryBuilder()
                    .where(ChatModelDao.Properties.IsMe.eq(false))
                    .where(ChatModelDao.Properties.IsUnread.eq(true))
                    .list();
            unreadMessageCount = chatModelsensured.size();
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        return unreadMessageCount;

    }

    /**
     * Example: two unread incoming messages from partner A and one from B give {A=2, B=1};
     * partners with none are absent.
     */
    public HashMap<String, Integer> getUnreadMessages() {
        HashMap<String, Integer> unreadMessageList = new HashMap<>();
        try {
            List<ChatModel> chatModelsensured = chatModelDao.queryBuilder()
                    .where(ChatModelDao.Properties.IsMe.eq(false))
                    .where(ChatModelDao.Properties.IsUnread.eq(true))
                    .list();
            for (ChatModel chatModel : chatModelsensured) {
                if (unreadMessageList.containsKey(chatModel.getPartnerId())) {
                    int currCount = unreadMessageList.get(chatModel.getPartnerId());
                    unreadMessageList.put(chatModel.getPartnerId(), ++currCount);
                    continue;
                }
                unreadMessageList.put(chatModel.getPartnerId(), 1);
            }
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        return unreadMessageList;
    }


    /**
     * Marks every unread incoming message from one partner as read, writing each row back
     * separately.
     */
    public void updateUnreadMessages(String partnerId) {
        try {
            List<ChatModel> chatModelsensured = chatModelDao.queryBuilder()
                    .where(ChatModelDao.Properties.PartnerId.eq(partnerId))
                    .where(ChatModelDao.Properties.IsMe.eq(false))
                    .where(ChatModelDao.Properties.IsUnread.eq(true))
                    .list();
            for (ChatModel chatModel : chatModelsensured) {
                chatModel.setIsUnread(false);
                chatModelDao.update(chatModel);
            }
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
    }

    /**
     * Same as updateUnreadMessages but selects by message ID; outgoing messages are never changed.
     */
    public void updateUnreadMessage(int id) {
        try {
            List<ChatModel> chatModelsensured = chatModelDao.queryBuilder()
                    .where(ChatModelDao.Properties.MessageId.eq(id))
                    .where(ChatModelDao.Properties.IsMe.eq(false))
                    .where(ChatModelDao.Properties.IsUnread.eq(true))
                    .list();
            for (ChatModel chatModel : chatModelsensured) {
                chatModel.setIsUnread(false);
                chatModelDao.update(chatModel);
            }
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
    }

    /**
     * Deletes every stored message and empties the contact map, so the next getContacts call
     * rebuilds contacts from the feature cache.
     */
    public void removeAllCache() {
        try {
            chatModelDao.loadAll().clear();
            chatModelDao.deleteAll();
            contacts = new HashMap<>();
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
    }

    /**
     * Inserts only messages whose ID is not already stored, e.g. stored IDs {5, 7} and input IDs 5
     * and 8 insert just 8. Returns false for empty input or a failed insert; rows inserted before
     * a failure remain.
     */
    public boolean addToCache(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        // This query is outside both try blocks, so a failure here reaches the caller.
        List<ChatModel> alreadyMessages = chatModelDao.queryBuilder().list();
        List<Integer> alreadyMessageIds = new ArrayList<>();
        try {
            for (ChatModel model : alreadyMessages) {
                alreadyMessageIds.add(model.getMessageId());
            }
        } catch (Exception exception) {
            ;
        }
        try {
            for (ChatMessage chatMessage : messages) {
                if (!alreadyMessageIds.contains(chatMessage.getID())) {
                    chatModelDao.insert(getChatModel(chatMessage));

                }
            }
            return true;
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        return false;
    }

    /**
     * Skips null messages and ID 0 but does no duplicate check, unlike the list overload.
     */
    public void addToCache(ChatMessage chatMessage) {
        if (chatMessage == null || chatMessage.getID() == 0) {
            return;
        }
        try {
            chatModelDao.insert(getChatModel(chatMessage));
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        return;
    }

    private static ChatModel getChatModel(ChatMessage chatMessage) {
        ChatModel chatModel = new ChatModel();
        chatModel.setIsMe(chatMessage.isMe());
        chatModel.setMessageId(chatMessage.getID());
        chatModel.setMessage(chatMessage.getMessage());
        chatModel.setPartnerId(chatMessage.getPartnerId());
        chatModel.setIsUnread(chatMessage.isUnread());
        // INIT_DATE is matched by reference and stored as 0, which getAllFromCache turns back into
        // INIT_DATE.
        chatModel.setCreated(chatMessage.getCreated() == ChatMessage.INIT_DATE ? 0L : chatMessage.getCreated().getTime());
        return chatModel;
    }

    /**
     * Sorts by creation time ascending or descending in the query, then filters by partner in
     * memory; an empty or null partnerId returns every message.
     */
    public List<ChatMessage> getAllFromCache(boolean ascSorting, String partnerId) {
        List<ChatMessage> loaded = new ArrayList<>();
        boolean checkPartnerId = !TextUtils.isEmpty(partnerId);
        try {
            List<ChatModel> models;
            if (ascSorting) {
                models = chatModelDao.queryBuilder()
                        .orderAsc(ChatModelDao.Properties.Created)
                        .list();
            } else {
                models = chatModelDao.queryBuilder()
                        .orderDesc(ChatModelDao.Properties.Created)
                        .list();
            }
            for (ChatModel model : models) {
                if (checkPartnerId && !model.getPartnerId().equals(partnerId)) {
                    continue;
                }
                Date date;
                if (model.getCreated() == 0L) {
                    date = ChatMessage.INIT_DATE;
                } else {
                    date = new Date(model.getCreated());
                }
                ChatMessage message = ChatMessage.create(model.getIsMe(), model.getMessageId(), model.getMessage(), date, model.getPartnerId(), model.getIsUnread());
                loaded.add(message);
            }
        } catch (Exception exception) {
            Logger.LogError(exception.getMessage());
        }
        return loaded;
    }

}
