/*
 * Maps ImageModel objects to the IMAGE_MODEL table for greenDAO, with five columns in the fixed
 * order id, URL, Hash, ExpirationDate, Modified. Properties, createTable, bindValues and the
 * readEntity methods all share that order. Entities are written through bindValues into a reused
 * statement and read back from a cursor at a given offset. Each entity gets its key from the row
 * id SQLite returns on insert.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ImageModelDao extends AbstractDao<ImageModel, Long> {

    public static final String TABLENAME = "IMAGE_MODEL";

    /**
     * Properties of entity ImageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark _id as the primary key. The other ordinals run 1 to 4
         * in column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property URL = new Property(1, String.class, "URL", false, "URL");
        public final static Property Hash = new Property(2, String.class, "Hash", false, "HASH");
        public final static Property ExpirationDate = new Property(3, Long.class, "ExpirationDate", false, "EXPIRATION_DATE");
        public final static Property Modified = new Property(4, Long.class, "Modified", false, "MODIFIED");
    }

    public ImageModelDao(DaoConfig config) {
        super(config);
    }

    public ImageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it is SQLite's row id and is filled in when a NULL id is
        // inserted. ExpirationDate and Modified are INTEGER columns with no unit fixed here.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"URL\" TEXT," + // 1: URL
                "\"HASH\" TEXT," + // 2: Hash
                "\"EXPIRATION_DATE\" INTEGER," + // 3: ExpirationDate
                "\"MODIFIED\" INTEGER);"); // 4: Modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true. Without it, a missing table raises an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ImageModel entity) {
        // Cleared first because null fields are left unbound and must not keep a value from the
        // previous entity.
        stmt.clearBindings();

        // The bind index is the ordinal + 1, so Hash at ordinal 2 binds at 3.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(2, URL);
        }

        String Hash = entity.getHash();
        if (Hash != null) {
            stmt.bindString(3, Hash);
        }

        Long ExpirationDate = entity.getExpirationDate();
        if (ExpirationDate != null) {
            stmt.bindLong(4, ExpirationDate);
        }

        Long Modified = entity.getModified();
        if (Modified != null) {
            stmt.bindLong(5, Modified);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ImageModel readEntity(Cursor cursor, int offset) {
        // Each read is guarded with isNull because getLong on a NULL column would give 0 instead
        // of null.
        ImageModel entity = new ImageModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // URL
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Hash
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // ExpirationDate
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // Modified
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImageModel entity, int offset) {
        // Updates an existing object in place. A NULL column resets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpirationDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setModified(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(ImageModel entity, long rowId) {
        // Writes the new row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ImageModel entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Every field has a setter, so in-place reads are possible.
        return true;
    }
}
