/*
 * Holds one row of the CHAT_MODEL table as nullable boxed fields. ChatModelDao fills them from a
 * cursor row through the full constructor or the setters, and reads them back through the getters
 * when the row is written.
 */
package de.rennemex.mlfbase;

/**
 * One chat message, sent by me (IsMe) or received from the partner. Entity stored by ChatModelDao.
 */
public class ChatModel
{
    /**
     * Local row key, null until an insert assigns it. MessageId is a separate value with its own
     * column.
     */
    private Long id;
    private Integer MessageId;
    private String Message;
    private String PartnerId;
    /**
     * IsMe and IsUnread are Boolean so that null stays distinct from false. The DAO stores them as
     * 1 or 0.
     */
    private Boolean IsMe;
    private Boolean IsUnread;
    /**
     * Stored as an INTEGER column, and this class fixes no unit for it.
     */
    private Long Created;

    public ChatModel()
    {
    }

    public ChatModel(Long id)
    {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public ChatModel(Long id, Integer messageId, String message, String partnerId, Boolean isMe, Boolean isUnread, Long created) {
        this.id = id;
        this.MessageId = messageId;
        this.Message = message;
        this.PartnerId = partnerId;
        this.IsMe = isMe;
        this.IsUnread = isUnread;
        this.Created = created;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMessageId() {
        return this.MessageId;
    }

    public void setMessageId(Integer MessageId) {
        this.MessageId = MessageId;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getPartnerId() {
        return this.PartnerId;
    }

    public void setPartnerId(String PartnerId) {
        this.PartnerId = PartnerId;
    }

    public Boolean getIsMe() {
        return this.IsMe;
    }

    public void setIsMe(Boolean IsMe) {
        this.IsMe = IsMe;
    }

    public Boolean getIsUnread() {
        return this.IsUnread;
    }

    public void setIsUnread(Boolean IsUnread) {
        this.IsUnread = IsUnread;
    }

    public Long getCreated() {
        return this.Created;
    }

    public void setCreated(Long Created) {
        this.Created = Created;
    }
}
