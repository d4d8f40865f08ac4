/*
 * Holds a chat message in the form the app displays and builds it from three server message types.
 * Messages from others become unread with the sender as partner, the user's own messages become
 * read with the receiver as partner, and GetMessage fills the observer id instead. Server date
 * strings are parsed with the shared SDF pattern, and a missing date becomes INIT_DATE. The list
 * mappers turn null into an empty list and skip entries that fail to parse.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

import android.text.TextUtils;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.utility.CalendarUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessage {

    /**
     * Sentinel date for a message whose creation time is missing; created starts with this value.
     */
    public static final Date INIT_DATE = CalendarUtils.getDate(1900, 0, 1);
    /**
     * Pattern of the server's created timestamps: date, time with milliseconds, and a time-zone
     * suffix.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
    public static final SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

    protected int iD;
    protected String message;
    protected boolean isMe;
    protected Date created = INIT_DATE;
    protected String observerId;
    protected String partnerId;
    protected boolean isUnread;
    protected String tag;

    public ChatMessage()
    {
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        this.isUnread = unread;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public boolean isMe()
    {
        return isMe;
    }

    public void setMe(boolean me)
    {
        isMe = me;
    }

    public Date getCreated()
    {
        return created;
    }

    public void setCreated(Date created)
    {
        this.created = created;
    }

    public int getID()
    {
        return iD;
    }

    /**
     * The Integer is unboxed into an int, so a null argument throws NullPointerException.
     */
    public void setID(Integer ID)
    {
        this.iD = ID;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getObserverId()
    {
        return observerId;
    }

    public void setObserverId(String observerId)
    {
        this.observerId = observerId;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    /**
     * Returns an empty string when created is null; whether the date is "today" is decided by
     * comparing day strings in the device's default time zone.
     */
    public String getDateFormatted()
    {
        if (created == null)
        {
            return "";
        }

        // Messages from today show only the time, older ones the date
        SimpleDateFormat sdf = sdfDate;
        if (sdf.format(created).equals(sdfDate.format(new Date()))) {
            sdf = sdfTime;
        }

        return sdf.format(created);
    }

    /**
     * Throws ParseException when created does not match SDF; a null tag is turned into an empty
     * string.
     */
    public static ChatMessage mapOther(Message message) throws ParseException
    {
        ChatMessage result = new ChatMessage();
        result.setMe(false);
        result.setID(message.getId());
        result.setMessage(message.getMessage());
        result.setCreated(mapDate(message.getCreated()));
        result.setPartnerId(message.getSenderId());
        result.setTag(StringUtils.emptyIfNull(message.getTag()));
        result.setUnread(true);
        return result;
    }

    /**
     * Leaves isMe and isUnread false and partnerId null, and stores the receiver as observer.
     */
    public static ChatMessage mapGet(GetMessage message) throws ParseException
    {
        ChatMessage result = new ChatMessage();
        result.setID(message.getId());
        result.setMessage(message.getMessage());
        result.setObserverId(message.getReceiverId());
        result.setCreated(mapDate(message.getCreated()));
        result.setTag(StringUtils.emptyIfNull(message.getTag()));
        return result;
    }

    public static List<ChatMessage> mapOthers(List<Message> messages)
    {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        if (messages == null)
        {
            return chatMessageList;
        }

        // A message that fails to map is skipped and logged; the remaining messages are still
        // mapped.
        for (Message message:messages)
        {
            try
            {
                chatMessageList.add(mapOther(message));
            } catch (Exception e)
            {
                Logger.LogError("ChatMessage: skipping a message that could not be mapped: " + e.getMessage());
            }
        }

        return chatMessageList;
    }

    /**
     * Unlike mapOther, this leaves the tag null.
     */
    public static ChatMessage mapMy(de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message message) throws ParseException
    {
        ChatMessage result = new ChatMessage();
        result.setMe(true);
        result.setID(message.getId());
        result.setMessage(message.getMessage());
        result.setCreated(mapDate(message.getCreated()));
        result.setPartnerId(message.getReceiverId());
        result.setPartnerId(message.getReceiverId());
        result.setUnread(false);
        return result;
    }

    public static List<ChatMessage> mapMy(List<de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message> messages)
    {
        List<ChatMessage> chatMessageList = new ArrayList<>();
        if (messages == null)
        {
            return chatMessageList;
        }

        // As in mapOthers, a failing message is skipped and logged.
        for (de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message message:messages)
        {
            try
            {
                chatMessageList.add(mapMy(message));
            } catch (Exception e)
            {
                Logger.LogError("ChatMessage: skipping a message that could not be mapped: " + e.getMessage());
            }
        }

        return chatMessageList;
    }

    /**
     * Builds a message directly, leaving tag and observerId null; a null created makes
     * getDateFormatted return an empty string.
     */
    public static ChatMessage create(boolean isMe, int id, String message, Date created, String partnerId, boolean isUnread)
    {
        ChatMessage result = new ChatMessage();
        result.setMe(isMe);
        result.setID(id);
        result.setMessage(message);
        result.setCreated(created);
        result.setPartnerId(partnerId);
        result.setUnread(isUnread);
        return result;
    }

    /**
     * Null or empty input gives INIT_DATE; any other string must match SDF or ParseException is
     * thrown, which the list mappers catch per entry.
     */
    public static Date mapDate(String chatDate) throws ParseException
    {
        if (TextUtils.isEmpty(chatDate))
        {
            return INIT_DATE;
        }

        return SDF.parse(chatDate);
    }
}
