/*
 * Maps AdvertisingModel to the ADVERTISING_MODEL SQLite table through greenDAO. It creates and
 * drops the table and binds entity fields to statement slots 1 to 5 for writes. It reads rows back
 * from cursor columns offset to offset+4. Properties, createTable, bindValues and readEntity must
 * keep the same column order. A null field is left unbound, stored as SQL NULL and read back as
 * null.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AdvertisingModelDao extends AbstractDao<AdvertisingModel, Long> {

    public static final String TABLENAME = "ADVERTISING_MODEL";

    /**
     * Properties of entity AdvertisingModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, which matches the cursor offset used in
         * readEntity; true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property ArticleNumber = new Property(2, String.class, "ArticleNumber", false, "ARTICLE_NUMBER");
        public final static Property NextDisplay = new Property(3, Long.class, "NextDisplay", false, "NEXT_DISPLAY");
        public final static Property IsLastDisplayed = new Property(4, Boolean.class, "IsLastDisplayed", false, "IS_LAST_DISPLAYED");
    }

    public AdvertisingModelDao(DaoConfig config) {
        super(config);
    }

    public AdvertisingModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADVERTISING_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: FeatureName
                "\"ARTICLE_NUMBER\" TEXT," + // 2: ArticleNumber
                "\"NEXT_DISPLAY\" INTEGER," + // 3: NextDisplay
                "\"IS_LAST_DISPLAYED\" INTEGER);"); // 4: IsLastDisplayed

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADVERTISING_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdvertisingModel entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values, so
        // skipped null fields become NULL.
        stmt.clearBindings();

        Long id  = entity.getId();
        if (id  != null) {
            stmt.bindLong(1, id);
        }

        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }

        String ArticleNumber = entity.getArticleNumber();
        if (ArticleNumber != null) {
            stmt.bindString(3, ArticleNumber);
        }

        Long NextDisplay = entity.getNextDisplay();
        if (NextDisplay != null) {
            stmt.bindLong(4, NextDisplay);
        }

        Boolean IsLastDisplayed = entity.getIsLastDisplayed();
        if (IsLastDisplayed != null) {
            // Stored as 1 for true and 0 for false.
            stmt.bindLong(5, IsLastDisplayed ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AdvertisingModel readEntity(Cursor cursor, int offset) {
        AdvertisingModel advertisingModel = new AdvertisingModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ArticleNumber
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // NextDisplay
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // IsLastDisplayed
        );
        return advertisingModel;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AdvertisingModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNextDisplay(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsLastDisplayed(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);

    }

    @Override
    protected Long updateKeyAfterInsert(AdvertisingModel entity, long rowId) {
        // Copies the row id that SQLite assigned on insert into the entity and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdvertisingModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities from the table.
        return true;
    }
}
