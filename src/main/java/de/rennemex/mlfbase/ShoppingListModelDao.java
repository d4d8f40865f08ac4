/*
 * Maps ShoppingListModel objects to rows of the SHOPPING_LIST_MODEL SQLite table for the greenDAO
 * AbstractDao base class. Writes go through bindValues, which turns eleven getters into statement
 * parameters 1 to 11. Reads go through readEntity, which takes eleven cursor columns starting at
 * an offset. After an insert, updateKeyAfterInsert stores the new row id in the entity. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must
 * stay aligned, because every method here addresses columns by position rather than by name.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ShoppingListModelDao extends AbstractDao<ShoppingListModel, Long> {

    /**
     * The SQL strings in createTable and dropTable repeat this name literally, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "SHOPPING_LIST_MODEL";

    /**
     * Properties of entity ShoppingListModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key "_id". readKey and both readEntity variants read it at
         * offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemName = new Property(1, String.class, "ItemName", false, "ITEM_NAME");
        /**
         * The Integer properties map to INTEGER columns; SQLite stores them as 64-bit values.
         */
        public final static Property Quantity = new Property(2, Integer.class, "Quantity", false, "QUANTITY");
        public final static Property MinQuantity = new Property(3, Integer.class, "MinQuantity", false, "MIN_QUANTITY");
        public final static Property MaxQuantity = new Property(4, Integer.class, "MaxQuantity", false, "MAX_QUANTITY");
        public final static Property QuantityStep = new Property(5, Integer.class, "QuantityStep", false, "QUANTITY_STEP");
        public final static Property QuantityUnit = new Property(6, String.class, "QuantityUnit", false, "QUANTITY_UNIT");
        public final static Property Origin = new Property(7, String.class, "Origin", false, "ORIGIN");
        public final static Property CellMode = new Property(8, Integer.class, "CellMode", false, "CELL_MODE");
        public final static Property ArticleGuid = new Property(9, String.class, "ArticleGuid", false, "ARTICLE_GUID");
        public final static Property FromModule = new Property(10, String.class, "FromModule", false, "FROM_MODULE");
    }

    public ShoppingListModelDao(DaoConfig config) {
        super(config);
    }

    public ShoppingListModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // If ifNotExists is false the statement is a plain CREATE TABLE and fails when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_LIST_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"ITEM_NAME\" TEXT," + // 1: ItemName
                "\"QUANTITY\" INTEGER," + // 2: Quantity
                "\"MIN_QUANTITY\" INTEGER," + // 3: MinQuantity
                "\"MAX_QUANTITY\" INTEGER," + // 4: MaxQuantity
                "\"QUANTITY_STEP\" INTEGER," + // 5: QuantityStep
                "\"QUANTITY_UNIT\" TEXT," + // 6: QuantityUnit
                "\"ORIGIN\" TEXT," + // 7: Origin
                "\"CELL_MODE\" INTEGER," + // 8: CellMode
                "\"ARTICLE_GUID\" TEXT," + // 9: ArticleGuid
                "\"FROM_MODULE\" TEXT);"); // 10: FromModule
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists decides whether dropping a table that is not there is a no-op or an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_LIST_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingListModel entity) {
        // A reused statement keeps its earlier bindings. Clearing them first makes every field
        // skipped below go in as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ItemName = entity.getItemName();
        if (ItemName != null) {
            stmt.bindString(2, ItemName);
        }

        Integer Quantity = entity.getQuantity();
        if (Quantity != null) {
            // Integer values are bound with bindLong; unboxing widens them without loss. Each
            // parameter index is the Property ordinal plus one, so Quantity, ordinal 2, is
            // parameter 3.
            stmt.bindLong(3, Quantity);
        }

        Integer MinQuantity = entity.getMinQuantity();
        if (MinQuantity != null) {
            stmt.bindLong(4, MinQuantity);
        }

        Integer MaxQuantity = entity.getMaxQuantity();
        if (MaxQuantity != null) {
            stmt.bindLong(5, MaxQuantity);
        }

        Integer QuantityStep = entity.getQuantityStep();
        if (QuantityStep != null) {
            stmt.bindLong(6, QuantityStep);
        }

        String QuantityUnit = entity.getQuantityUnit();
        if (QuantityUnit != null) {
            stmt.bindString(7, QuantityUnit);
        }

        String Origin = entity.getOrigin();
        if (Origin != null) {
            stmt.bindString(8, Origin);
        }

        Integer CellMode = entity.getCellMode();
        if (CellMode != null) {
            stmt.bindLong(9, CellMode);
        }

        String ArticleGuid = entity.getArticleGuid();
        if (ArticleGuid != null) {
            stmt.bindString(10, ArticleGuid);
        }

        String FromModule = entity.getFromModule();
        if (FromModule != null) {
            // The last parameter, 11, matches FromModule at ordinal 10 and the eleventh column in
            // createTable.
            stmt.bindString(11, FromModule);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, as it is for rows read back without a key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ShoppingListModel readEntity(Cursor cursor, int offset) {
        // Builds a new instance from columns offset + 0 through offset + 10. The isNull checks are
        // needed because getInt and getLong return primitives and cannot express NULL. For
        // example, with offset 0 a NULL QUANTITY at column 2 gives a null Quantity, while a stored
        // 3 gives 3.
        ShoppingListModel entity = new ShoppingListModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ItemName
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Quantity
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // MinQuantity
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // MaxQuantity
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // QuantityStep
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // QuantityUnit
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Origin
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // CellMode
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ArticleGuid
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // FromModule
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShoppingListModel entity, int offset) {
        // Refills an existing instance in place. Every field, including id, is replaced, and NULL
        // columns set the field to null instead of keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMinQuantity(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMaxQuantity(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQuantityStep(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQuantityUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrigin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCellMode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setArticleGuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFromModule(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(ShoppingListModel entity, long rowId) {
        // Writes the SQLite-assigned rowId into the entity and also returns it, so the object and
        // the base class agree on the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ShoppingListModel entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks ShoppingListModel as an entity that the base class may update in
        // place.
        return true;
    }
}
