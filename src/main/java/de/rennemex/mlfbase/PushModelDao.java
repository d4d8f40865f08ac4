/*
 * Maps PushModel objects to rows of the PUSH_MODEL SQLite table for the greenDAO AbstractDao base
 * class. createTable and dropTable manage the schema. bindValues turns an entity into statement
 * parameters for writes, readEntity and readKey turn cursor columns back into objects, and
 * updateKeyAfterInsert copies the new row id into the entity. Column position is the shared
 * contract: the Property ordinal, the column order in CREATE TABLE, the bind index minus one and
 * the cursor offset all agree. Adding or moving a field therefore means changing all four
 * together.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PushModelDao extends AbstractDao<PushModel, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, because those SQL strings
     * spell it out instead of using this constant.
     */
    public static final String TABLENAME = "PUSH_MODEL";

    /**
     * Properties of entity PushModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key column "_id". The true flag marks it as the primary key, and
         * readKey reads the same position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property FeatureParam = new Property(2, String.class, "FeatureParam", false, "FEATURE_PARAM");
        public final static Property Title = new Property(3, String.class, "Title", false, "TITLE");
        public final static Property Message = new Property(4, String.class, "Message", false, "MESSAGE");
        public final static Property CloseButtonText = new Property(5, String.class, "CloseButtonText", false, "CLOSE_BUTTON_TEXT");
        /**
         * The Boolean properties map to INTEGER columns that hold 1, 0 or NULL.
         */
        public final static Property DialogOpened = new Property(6, Boolean.class, "DialogOpened", false, "DIALOG_OPENED");
        public final static Property ModuleWithMarkOpened = new Property(7, Boolean.class, "ModuleWithMarkOpened", false, "MODULE_WITH_MARK_OPENED");
        public final static Property DateTimeReceived = new Property(8, Long.class, "DateTimeReceived", false, "DATE_TIME_RECEIVED");
    }

    public PushModelDao(DaoConfig config) {
        super(config);
    }

    public PushModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the statement is a plain CREATE TABLE, which SQLite rejects
        // with an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: FeatureName
                "\"FEATURE_PARAM\" TEXT," + // 2: FeatureParam
                "\"TITLE\" TEXT," + // 3: Title
                "\"MESSAGE\" TEXT," + // 4: Message
                "\"CLOSE_BUTTON_TEXT\" TEXT," + // 5: CloseButtonText
                "\"DIALOG_OPENED\" INTEGER," + // 6: DialogOpened
                "\"MODULE_WITH_MARK_OPENED\" INTEGER," + // 7: ModuleWithMarkOpened
                "\"DATE_TIME_RECEIVED\" INTEGER);"); // 8: DateTimeReceived
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushModel entity) {
        // Bindings stay on a reused statement between calls. Without this clear, a null field
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, which inserts NULL and lets SQLite assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String FeatureName = entity.getFeatureName();
        // Bind indexes are 1-based and run one above the Property ordinal, so FeatureName, ordinal
        // 1, is parameter 2. A null field is skipped and stays NULL.
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }

        String FeatureParam = entity.getFeatureParam();
        if (FeatureParam != null) {
            stmt.bindString(3, FeatureParam);
        }

        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(4, Title);
        }

        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(5, Message);
        }

        String CloseButtonText = entity.getCloseButtonText();
        if (CloseButtonText != null) {
            stmt.bindString(6, CloseButtonText);
        }

        Boolean DialogOpened = entity.getDialogOpened();
        if (DialogOpened != null) {
            // Writes true as 1 and false as 0, which matches the != 0 test used when reading the
            // value back.
            stmt.bindLong(7, DialogOpened ? 1L : 0L);
        }

        Boolean ModuleWithMarkOpened = entity.getModuleWithMarkOpened();
        if (ModuleWithMarkOpened != null) {
            stmt.bindLong(8, ModuleWithMarkOpened ? 1L : 0L);
        }

        Long DateTimeReceived = entity.getDateTimeReceived();
        if (DateTimeReceived != null) {
            stmt.bindLong(9, DateTimeReceived);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block of columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PushModel readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the primitive cursor getters cannot
        // return null, and this keeps NULL as a null field. For example, DIALOG_OPENED at offset +
        // 6 gives true for 1, false for 0 and null for NULL.
        PushModel entity = new PushModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FeatureParam
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Title
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Message
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CloseButtonText
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // DialogOpened
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // ModuleWithMarkOpened
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // DateTimeReceived
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushModel entity, int offset) {
        // Overwrites every field of the given instance, including id. Where a column is NULL the
        // field is set to null rather than left at its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCloseButtonText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDialogOpened(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setModuleWithMarkOpened(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDateTimeReceived(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(PushModel entity, long rowId) {
        // rowId is the id SQLite reported for the insert. Storing it means getKey returns the
        // row's key from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushModel entity) {
        // A null entity yields a null key instead of throwing a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks PushModel as an entity that the base class may update in place.
        return true;
    }
}
