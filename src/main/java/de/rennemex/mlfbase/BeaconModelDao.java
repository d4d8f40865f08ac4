/*
 * Maps BeaconModel to the table BEACON_MODEL, which has the single column _id, an INTEGER PRIMARY
 * KEY. The static createTable and dropTable methods create and remove the table. The overrides
 * convert between the entity and a statement or cursor row. An entity inserted with a null id
 * leaves the column unbound, so SQLite assigns the row id, which updateKeyAfterInsert then writes
 * back into the entity.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BeaconModelDao extends AbstractDao<BeaconModel, Long> {

    public static final String TABLENAME = "BEACON_MODEL";

    /**
     * Properties of entity BeaconModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, marked as the primary key, stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public BeaconModelDao(DaoConfig config) {
        super(config);
    }

    public BeaconModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating a table that already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BEACON_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEACON_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconModel entity) {
        // Clearing first stops a value from the previous entity from staying bound when this
        // entity's id is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, which stores NULL and lets SQLite pick the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a null _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BeaconModel readEntity(Cursor cursor, int offset) {
        BeaconModel entity = new BeaconModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BeaconModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(BeaconModel entity, long rowId) {
        // Called after an insert with SQLite's new row id, so the entity and the DAO agree on the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BeaconModel entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
