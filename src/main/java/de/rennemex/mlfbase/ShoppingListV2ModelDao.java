/*
 * Maps ShoppingListV2Model objects to rows of the SHOPPING_LIST_V2_MODEL SQLite table for the
 * greenDAO AbstractDao base class. bindValues turns the nine getters into statement parameters for
 * writes. readEntity and readKey rebuild objects from cursor columns, and updateKeyAfterInsert
 * copies the inserted row id back into the entity. Columns are addressed only by position, so the
 * Properties ordinals, the CREATE TABLE order, the bind indexes and the cursor offsets must move
 * together whenever a field is added or reordered.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ShoppingListV2ModelDao extends AbstractDao<ShoppingListV2Model, Long> {

    /**
     * createTable and dropTable spell this name out in their SQL and must be kept equal to it.
     */
    public static final String TABLENAME = "SHOPPING_LIST_V2_MODEL";

    /**
     * Properties of entity ShoppingListV2Model.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemName = new Property(1, String.class, "ItemName", false, "ITEM_NAME");
        /**
         * Quantity is a String property backed by a TEXT column, so values such as mixed text and
         * numbers are kept exactly.
         */
        public final static Property Quantity = new Property(2, String.class, "Quantity", false, "QUANTITY");
        /**
         * The Boolean property maps to an INTEGER column holding 1, 0 or NULL.
         */
        public final static Property Checked = new Property(3, Boolean.class, "Checked", false, "CHECKED");
        public final static Property Origin = new Property(4, String.class, "Origin", false, "ORIGIN");
        public final static Property OriginFeatureName = new Property(5, String.class, "OriginFeatureName", false, "ORIGIN_FEATURE_NAME");
        public final static Property ArticleGuid = new Property(6, String.class, "ArticleGuid", false, "ARTICLE_GUID");
        public final static Property EanNumber = new Property(7, String.class, "EanNumber", false, "EAN_NUMBER");
        public final static Property Timestamp = new Property(8, Long.class, "Timestamp", false, "TIMESTAMP");
    }

    public ShoppingListV2ModelDao(DaoConfig config) {
        super(config);
    }

    public ShoppingListV2ModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails if the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_LIST_V2_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"ITEM_NAME\" TEXT," + // 1: ItemName
                "\"QUANTITY\" TEXT," + // 2: Quantity
                "\"CHECKED\" INTEGER," + // 3: Checked
                "\"ORIGIN\" TEXT," + // 4: Origin
                "\"ORIGIN_FEATURE_NAME\" TEXT," + // 5: OriginFeatureName
                "\"ARTICLE_GUID\" TEXT," + // 6: ArticleGuid
                "\"EAN_NUMBER\" TEXT," + // 7: EanNumber
                "\"TIMESTAMP\" INTEGER);"); // 8: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_LIST_V2_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingListV2Model entity) {
        // Clears bindings left from an earlier use of the same statement, so each null field
        // skipped below is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id inserts NULL, and SQLite then assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ItemName = entity.getItemName();
        if (ItemName != null) {
            stmt.bindString(2, ItemName);
        }

        String Quantity = entity.getQuantity();
        if (Quantity != null) {
            stmt.bindString(3, Quantity);
        }

        Boolean Checked = entity.getChecked();
        if (Checked != null) {
            // Encodes true as 1 and false as 0. The read side treats any nonzero value as true.
            stmt.bindLong(4, Checked ? 1L : 0L);
        }

        String Origin = entity.getOrigin();
        if (Origin != null) {
            stmt.bindString(5, Origin);
        }

        String OriginFeatureName = entity.getOriginFeatureName();
        if (OriginFeatureName != null) {
            stmt.bindString(6, OriginFeatureName);
        }

        String ArticleGuid = entity.getArticleGuid();
        if (ArticleGuid != null) {
            stmt.bindString(7, ArticleGuid);
        }

        String EanNumber = entity.getEanNumber();
        if (EanNumber != null) {
            stmt.bindString(8, EanNumber);
        }

        Long Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            // The last parameter, 9, corresponds to Timestamp at ordinal 8, one above as for every
            // field.
            stmt.bindLong(9, Timestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0, and is null when that
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ShoppingListV2Model readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 through offset + 8 into a new instance, testing isNull first
        // because the primitive getters cannot return null. For example, CHECKED 0 gives false, 1
        // gives true and NULL gives null.
        ShoppingListV2Model entity = new ShoppingListV2Model( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ItemName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Quantity
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // Checked
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Origin
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // OriginFeatureName
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ArticleGuid
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // EanNumber
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // Timestamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShoppingListV2Model entity, int offset) {
        // Refills the given instance in place, replacing every field including id. NULL columns
        // set fields to null rather than keeping earlier values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChecked(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setOrigin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOriginFeatureName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setArticleGuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEanNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(ShoppingListV2Model entity, long rowId) {
        // Copies the id SQLite reported for the insert into the entity, so getKey returns it
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ShoppingListV2Model entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks ShoppingListV2Model as an entity that the base class may update in
        // place.
        return true;
    }
}
