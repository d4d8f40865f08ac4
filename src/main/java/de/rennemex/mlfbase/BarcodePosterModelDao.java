/*
 * Maps BarcodePosterModel objects to the SQLite table BARCODE_POSTER_MODEL through greenDAO's
 * AbstractDao, keyed by the ArticleGUID string rather than a row id. createTable and dropTable
 * manage the schema, bindValues writes an entity into a prepared statement, and both readEntity
 * variants plus readKey read it back from a cursor. The seven columns share one order across
 * Properties, the CREATE TABLE text, the bind indices and the cursor offsets, so adding or moving
 * a column means changing all four together.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BARCODE_POSTER_MODEL".
*/
public class BarcodePosterModelDao extends AbstractDao<BarcodePosterModel, String> {

    /**
     * The SQL strings below repeat this name as a literal instead of using the constant, so a
     * rename has to touch both.
     */
    public static final String TABLENAME = "BARCODE_POSTER_MODEL";

    /**
     * Properties of entity BarcodePosterModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to its cursor offset, and
         * the true flag marks ArticleGUID as the primary key.
         */
        public final static Property ArticleGUID = new Property(0, String.class, "ArticleGUID", true, "ARTICLE_GUID");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property ArticleNumber = new Property(2, String.class, "ArticleNumber", false, "ARTICLE_NUMBER");
        public final static Property ItemTitle = new Property(3, String.class, "ItemTitle", false, "ITEM_TITLE");
        /**
         * ScanDate is the only numeric column: it is stored as INTEGER, bound with bindLong and
         * read with getLong, while every other column is TEXT.
         */
        public final static Property ScanDate = new Property(4, Long.class, "ScanDate", false, "SCAN_DATE");
        public final static Property URL = new Property(5, String.class, "URL", false, "URL");
        public final static Property WebUrlField = new Property(6, String.class, "WebUrlField", false, "WEB_URL_FIELD");
    };


    public BarcodePosterModelDao(DaoConfig config) {
        super(config);
    }
    
    public BarcodePosterModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS
        // 'BARCODE_POSTER_MODEL' (...)", so calling it on an existing database does nothing; with
        // false, SQLite rejects the second creation with an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ARTICLE_GUID is NOT NULL, so inserting an entity whose GUID is null fails: bindValues
        // leaves that parameter unbound, which SQLite treats as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'BARCODE_POSTER_MODEL' (" +
                "'ARTICLE_GUID' TEXT PRIMARY KEY NOT NULL ," + // 0: ArticleGUID
                "'FEATURE_NAME' TEXT," + // 1: FeatureName
                "'ARTICLE_NUMBER' TEXT," + // 2: ArticleNumber
                "'ITEM_TITLE' TEXT," + // 3: ItemTitle
                "'SCAN_DATE' INTEGER," + // 4: ScanDate
                "'URL' TEXT," + // 5: URL
                "'WEB_URL_FIELD' TEXT);"); // 6: WebUrlField
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BARCODE_POSTER_MODEL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BarcodePosterModel entity) {
        // Null fields are skipped rather than bound, so without clearing, a reused statement would
        // keep the previous entity's value in those slots instead of writing NULL.
        stmt.clearBindings();
 
        String ArticleGUID = entity.getArticleGUID();
        if (ArticleGUID != null) {
            // Statement indices are 1-based, one above the property ordinal: ArticleGUID has
            // ordinal 0 and binds at index 1, WebUrlField has ordinal 6 and binds at 7.
            stmt.bindString(1, ArticleGUID);
        }
 
        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }
 
        String ArticleNumber = entity.getArticleNumber();
        if (ArticleNumber != null) {
            stmt.bindString(3, ArticleNumber);
        }
 
        String ItemTitle = entity.getItemTitle();
        if (ItemTitle != null) {
            stmt.bindString(4, ItemTitle);
        }
 
        Long ScanDate = entity.getScanDate();
        if (ScanDate != null) {
            stmt.bindLong(5, ScanDate);
        }
 
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(6, URL);
        }
 
        String WebUrlField = entity.getWebUrlField();
        if (WebUrlField != null) {
            stmt.bindString(7, WebUrlField);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a wider cursor; with offset 3
        // the key is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BarcodePosterModel readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes null rather than a default; this matters for ScanDate, where
        // getLong on a NULL column would otherwise give 0.
        BarcodePosterModel entity = new BarcodePosterModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ArticleGUID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ArticleNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ItemTitle
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // ScanDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // URL
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // WebUrlField
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BarcodePosterModel entity, int offset) {
        // Overwrites every field of an existing instance in place, nulls included, so fields not
        // stored in the table are left as they were.
        entity.setArticleGUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScanDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWebUrlField(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BarcodePosterModel entity, long rowId) {
        // The key is the caller-supplied GUID, so the SQLite rowId is ignored and the entity's own
        // key is returned unchanged.
        return entity.getArticleGUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BarcodePosterModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getArticleGUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and in-place refreshes for this entity.
        return true;
    }
    
}
