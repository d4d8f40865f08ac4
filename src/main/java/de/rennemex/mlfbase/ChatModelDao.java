/*
 * Maps ChatModel objects to the CHAT_MODEL table for greenDAO. Properties, createTable, bindValues
 * and both readEntity methods share one column order: id, MessageId, Message, PartnerId, IsMe,
 * IsUnread, Created. A column added or moved must therefore change all of them together. Boolean
 * fields are stored as INTEGER 1 or 0 and turned back into Boolean on read, and the row id SQLite
 * assigns on insert is written back into the entity.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ChatModelDao extends AbstractDao<ChatModel, Long> {

    public static final String TABLENAME = "CHAT_MODEL";

    /**
     * Properties of entity ChatModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, Integer.class, "MessageId", false, "MESSAGE_ID");
        public final static Property Message = new Property(2, String.class, "Message", false, "MESSAGE");
        public final static Property PartnerId = new Property(3, String.class, "PartnerId", false, "PARTNER_ID");
        public final static Property IsMe = new Property(4, Boolean.class, "IsMe", false, "IS_ME");
        public final static Property IsUnread = new Property(5, Boolean.class, "IsUnread", false, "IS_UNREAD");
        public final static Property Created = new Property(6, Long.class, "Created", false, "CREATED");
    }

    public ChatModelDao(DaoConfig config) {
        super(config);
    }

    public ChatModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_ME and IS_UNREAD are INTEGER columns because the booleans are written as 1 or 0. _id
        // as INTEGER PRIMARY KEY is the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MESSAGE_ID\" INTEGER," + // 1: MessageId
                "\"MESSAGE\" TEXT," + // 2: Message
                "\"PARTNER_ID\" TEXT," + // 3: PartnerId
                "\"IS_ME\" INTEGER," + // 4: IsMe
                "\"IS_UNREAD\" INTEGER," + // 5: IsUnread
                "\"CREATED\" INTEGER);"); // 6: Created
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatModel entity) {
        // Reset because the statement is reused across entities and null fields are skipped below.
        // Without it, an earlier entity's value could stay bound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer MessageId = entity.getMessageId();
        if (MessageId != null) {
            // The Integer MessageId widens to long for binding and comes back through getInt.
            stmt.bindLong(2, MessageId);
        }

        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(3, Message);
        }

        String PartnerId = entity.getPartnerId();
        if (PartnerId != null) {
            stmt.bindString(4, PartnerId);
        }

        Boolean IsMe = entity.getIsMe();
        if (IsMe != null) {
            // true binds 1 and false binds 0. null is left unbound and stored as NULL.
            stmt.bindLong(5, IsMe ? 1L : 0L);
        }

        Boolean IsUnread = entity.getIsUnread();
        if (IsUnread != null) {
            stmt.bindLong(6, IsUnread ? 1L : 0L);
        }

        Long Created = entity.getCreated();
        if (Created != null) {
            stmt.bindLong(7, Created);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ChatModel readEntity(Cursor cursor, int offset) {
        // Reads from offset onward, so this entity's columns may start at any position in the row.
        // For the two flags, any non-zero stored value reads as true: 1 gives true, 0 gives false,
        // and NULL stays null.
        ChatModel entity = new ChatModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // MessageId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Message
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PartnerId
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // IsMe
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // IsUnread
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // Created
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatModel entity, int offset) {
        // Refreshes an existing object in place. A NULL column sets its field back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPartnerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsMe(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsUnread(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreated(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(ChatModel entity, long rowId) {
        // Copies the SQLite row id into the entity, since _id is an INTEGER PRIMARY KEY and so
        // equals the row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatModel entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allowed because every field has a setter, as the in-place readEntity needs.
        return true;
    }
}
