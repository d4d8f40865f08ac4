/*
 * Maps CacheModel objects to the CACHE_MODEL SQLite table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues copies an entity into a prepared statement, and
 * readKey and the readEntity methods copy a cursor row back. All of them depend on one fixed
 * column order, id then FeatureName through LastUsed, which the Properties ordinals, the CREATE
 * TABLE column list, the bind indices and the cursor offsets must share. After an insert,
 * updateKeyAfterInsert writes the new row id into the entity so that later updates and deletes
 * find it by key.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CacheModelDao extends AbstractDao<CacheModel, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CACHE_MODEL";

    /**
     * Properties of entity CacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's 0-based position, used for cursor reads. The true
         * flag marks the primary key, and _id is its column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property FeatureType = new Property(2, String.class, "FeatureType", false, "FEATURE_TYPE");
        public final static Property Category = new Property(3, String.class, "Category", false, "CATEGORY");
        public final static Property URL = new Property(4, String.class, "URL", false, "URL");
        public final static Property Value = new Property(5, String.class, "Value", false, "VALUE");
        public final static Property Hash = new Property(6, String.class, "Hash", false, "HASH");
        public final static Property Priority = new Property(7, Integer.class, "Priority", false, "PRIORITY");
        public final static Property CreatedDate = new Property(8, Long.class, "CreatedDate", false, "CREATED_DATE");
        public final static Property UpdateDate = new Property(9, Long.class, "UpdateDate", false, "UPDATE_DATE");
        public final static Property LastUsed = new Property(10, Long.class, "LastUsed", false, "LAST_USED");
    }

    public CacheModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * Session form: the DAO is tied to the DaoSession that built it from a cloned config.
     */
    public CacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is present. With false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite makes it the row id and assigns one when a NULL id
        // is inserted. The column list order must match the Properties ordinals 0 to 10.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: FeatureName
                "\"FEATURE_TYPE\" TEXT," + // 2: FeatureType
                "\"CATEGORY\" TEXT," + // 3: Category
                "\"URL\" TEXT," + // 4: URL
                "\"VALUE\" TEXT," + // 5: Value
                "\"HASH\" TEXT," + // 6: Hash
                "\"PRIORITY\" INTEGER," + // 7: Priority
                "\"CREATED_DATE\" INTEGER," + // 8: CreatedDate
                "\"UPDATE_DATE\" INTEGER," + // 9: UpdateDate
                "\"LAST_USED\" INTEGER);"); // 10: LastUsed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CacheModel entity) {
        // Clears earlier bindings first because the statement is reused. A null field is simply
        // not bound, so it must read as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        // Bind indices are 1-based, one above the Property ordinals: id is ordinal 0 and binds at
        // 1, and Hash is ordinal 6 and binds at 7.
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite pick the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }

        String FeatureType = entity.getFeatureType();
        if (FeatureType != null) {
            stmt.bindString(3, FeatureType);
        }

        String Category = entity.getCategory();
        if (Category != null) {
            stmt.bindString(4, Category);
        }

        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(5, URL);
        }

        String Value = entity.getValue();
        if (Value != null) {
            stmt.bindString(6, Value);
        }

        String Hash = entity.getHash();
        if (Hash != null) {
            stmt.bindString(7, Hash);
        }

        Integer Priority = entity.getPriority();
        if (Priority != null) {
            // The Integer widens to long here, and readEntity narrows it again with getInt.
            stmt.bindLong(8, Priority);
        }

        Long CreatedDate = entity.getCreatedDate();
        if (CreatedDate != null) {
            stmt.bindLong(9, CreatedDate);
        }

        Long UpdateDate = entity.getUpdateDate();
        if (UpdateDate != null) {
            stmt.bindLong(10, UpdateDate);
        }

        Long LastUsed = entity.getLastUsed();
        if (LastUsed != null) {
            stmt.bindLong(11, LastUsed);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CacheModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. Each column is checked
        // with isNull first, so a NULL number becomes null rather than 0.
        CacheModel entity = new CacheModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FeatureType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Category
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // URL
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Value
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Hash
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // Priority
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // CreatedDate
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // UpdateDate
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // LastUsed
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheModel entity, int offset) {
        // Overwrites every field of an existing object from the row, including setting a field
        // back to null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHash(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPriority(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCreatedDate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUpdateDate(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLastUsed(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(CacheModel entity, long rowId) {
        // rowId is the value SQLite returned for the insert, and since _id is the row id it is
        // also the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CacheModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True because every field has a setter, which the in-place readEntity above needs.
        return true;
    }
}
