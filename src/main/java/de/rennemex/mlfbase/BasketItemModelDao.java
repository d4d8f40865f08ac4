/*
 * Maps BasketItemModel objects to and from rows of one SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. The Properties class, the CREATE TABLE text, bindValues and
 * both readEntity methods all list the same fields in one order, so property ordinal n is table
 * column n, SQL bind slot n+1 and cursor column offset+n. greenDAO calls bindValues to fill insert
 * or update statements, calls readKey and readEntity on query cursors, and calls
 * updateKeyAfterInsert once SQLite has assigned a row id. createTable and dropTable are static and
 * take the database directly, so they can run before any DAO instance exists.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BASKET_ITEM_MODEL".
*/
public class BasketItemModelDao extends AbstractDao<BasketItemModel, Long> {

    /**
     * Table name used by the DAO; it must match the quoted name built into the SQL text of
     * createTable and dropTable.
     */
    public static final String TABLENAME = "BASKET_ITEM_MODEL";

    /**
     * Properties of entity BasketItemModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal is the column position that readEntity reads at offset+ordinal and
         * that bindValues binds at ordinal+1, so a field added, removed or reordered here has to
         * change in the same way in all four places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ArticleGuid = new Property(1, String.class, "ArticleGuid", false, "ARTICLE_GUID");
        public final static Property ArticleNumber = new Property(2, String.class, "ArticleNumber", false, "ARTICLE_NUMBER");
        public final static Property FeatureName = new Property(3, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property BrandName = new Property(4, String.class, "BrandName", false, "BRAND_NAME");
        public final static Property LongDescription = new Property(5, String.class, "LongDescription", false, "LONG_DESCRIPTION");
        public final static Property ScannedCode = new Property(6, String.class, "ScannedCode", false, "SCANNED_CODE");
        public final static Property Gtin = new Property(7, String.class, "Gtin", false, "GTIN");
        public final static Property Pluk = new Property(8, String.class, "Pluk", false, "PLUK");
        /**
         * Quantity and DiscountQuantity are Integer objects rather than int, so a row can keep
         * NULL and reading it back gives null instead of zero.
         */
        public final static Property Quantity = new Property(9, Integer.class, "Quantity", false, "QUANTITY");
        public final static Property BasePriceDescription = new Property(10, String.class, "BasePriceDescription", false, "BASE_PRICE_DESCRIPTION");
        /**
         * The three Boolean properties (DepositFlag, IsDiscountable, IsAgeRequired) are declared
         * INTEGER in the table and hold 1, 0 or NULL.
         */
        public final static Property DepositFlag = new Property(11, Boolean.class, "DepositFlag", false, "DEPOSIT_FLAG");
        public final static Property DepositPrice = new Property(12, Double.class, "DepositPrice", false, "DEPOSIT_PRICE");
        public final static Property IsDiscountable = new Property(13, Boolean.class, "IsDiscountable", false, "IS_DISCOUNTABLE");
        public final static Property DiscountArticleNumber = new Property(14, String.class, "DiscountArticleNumber", false, "DISCOUNT_ARTICLE_NUMBER");
        public final static Property DiscountCheckDigit = new Property(15, String.class, "DiscountCheckDigit", false, "DISCOUNT_CHECK_DIGIT");
        public final static Property DiscountDescription = new Property(16, String.class, "DiscountDescription", false, "DISCOUNT_DESCRIPTION");
        public final static Property DiscountGtin = new Property(17, String.class, "DiscountGtin", false, "DISCOUNT_GTIN");
        public final static Property DiscountPercent = new Property(18, Double.class, "DiscountPercent", false, "DISCOUNT_PERCENT");
        public final static Property DiscountPrice = new Property(19, Double.class, "DiscountPrice", false, "DISCOUNT_PRICE");
        public final static Property DiscountQuantity = new Property(20, Integer.class, "DiscountQuantity", false, "DISCOUNT_QUANTITY");
        public final static Property DiscountTemplate = new Property(21, String.class, "DiscountTemplate", false, "DISCOUNT_TEMPLATE");
        public final static Property DiscountWeight = new Property(22, Double.class, "DiscountWeight", false, "DISCOUNT_WEIGHT");
        public final static Property PackingUnit = new Property(23, String.class, "PackingUnit", false, "PACKING_UNIT");
        public final static Property PackShotImageGuid = new Property(24, String.class, "PackShotImageGuid", false, "PACK_SHOT_IMAGE_GUID");
        public final static Property IsAgeRequired = new Property(25, Boolean.class, "IsAgeRequired", false, "IS_AGE_REQUIRED");
        public final static Property RequiredAge = new Property(26, String.class, "RequiredAge", false, "REQUIRED_AGE");
        public final static Property RetailPrice = new Property(27, Double.class, "RetailPrice", false, "RETAIL_PRICE");
        public final static Property ImageName = new Property(28, String.class, "ImageName", false, "IMAGE_NAME");
        public final static Property ImageUrl = new Property(29, String.class, "ImageUrl", false, "IMAGE_URL");
    };


    /**
     * Builds the DAO from a configuration alone and passes it to the superclass.
     */
    public BasketItemModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument constructor, but also passes the session on to AbstractDao.
     */
    public BasketItemModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so a repeated call
        // on an existing table is a no-op; with false, calling it on an existing table makes
        // SQLite report an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so inserting a NULL
        // id lets SQLite pick the next row id. The other columns have no NOT NULL constraint,
        // which lets every nullable field be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BASKET_ITEM_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ARTICLE_GUID\" TEXT," + // 1: ArticleGuid
                "\"ARTICLE_NUMBER\" TEXT," + // 2: ArticleNumber
                "\"FEATURE_NAME\" TEXT," + // 3: FeatureName
                "\"BRAND_NAME\" TEXT," + // 4: BrandName
                "\"LONG_DESCRIPTION\" TEXT," + // 5: LongDescription
                "\"SCANNED_CODE\" TEXT," + // 6: ScannedCode
                "\"GTIN\" TEXT," + // 7: Gtin
                "\"PLUK\" TEXT," + // 8: Pluk
                "\"QUANTITY\" INTEGER," + // 9: Quantity
                "\"BASE_PRICE_DESCRIPTION\" TEXT," + // 10: BasePriceDescription
                "\"DEPOSIT_FLAG\" INTEGER," + // 11: DepositFlag
                "\"DEPOSIT_PRICE\" REAL," + // 12: DepositPrice
                "\"IS_DISCOUNTABLE\" INTEGER," + // 13: IsDiscountable
                "\"DISCOUNT_ARTICLE_NUMBER\" TEXT," + // 14: DiscountArticleNumber
                "\"DISCOUNT_CHECK_DIGIT\" TEXT," + // 15: DiscountCheckDigit
                "\"DISCOUNT_DESCRIPTION\" TEXT," + // 16: DiscountDescription
                "\"DISCOUNT_GTIN\" TEXT," + // 17: DiscountGtin
                "\"DISCOUNT_PERCENT\" REAL," + // 18: DiscountPercent
                "\"DISCOUNT_PRICE\" REAL," + // 19: DiscountPrice
                "\"DISCOUNT_QUANTITY\" INTEGER," + // 20: DiscountQuantity
                "\"DISCOUNT_TEMPLATE\" TEXT," + // 21: DiscountTemplate
                "\"DISCOUNT_WEIGHT\" REAL," + // 22: DiscountWeight
                "\"PACKING_UNIT\" TEXT," + // 23: PackingUnit
                "\"PACK_SHOT_IMAGE_GUID\" TEXT," + // 24: PackShotImageGuid
                "\"IS_AGE_REQUIRED\" INTEGER," + // 25: IsAgeRequired
                "\"REQUIRED_AGE\" TEXT," + // 26: RequiredAge
                "\"RETAIL_PRICE\" REAL," + // 27: RetailPrice
                "\"IMAGE_NAME\" TEXT," + // 28: ImageName
                "\"IMAGE_URL\" TEXT);"); // 29: ImageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Mirrors createTable: with ifExists true, dropping a table that is missing does nothing
        // instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASKET_ITEM_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BasketItemModel entity) {
        // The statement may be compiled once and reused for many entities; clearing first resets
        // each slot to NULL, so a field that is null in this entity does not keep the value bound
        // for the previous one.
        stmt.clearBindings();
 
        // Bind slots are 1-based while Property ordinals are 0-based, hence the id goes to slot 1.
        // A null id is simply left unbound, which inserts NULL and lets SQLite assign the row id.
        Long id = entity.getId();
        if (id != null) {
            // Each field below follows the same pattern: read the getter once, bind only if
            // non-null, otherwise leave the cleared slot as NULL.
            stmt.bindLong(1, id);
        }
 
        String ArticleGuid = entity.getArticleGuid();
        if (ArticleGuid != null) {
            stmt.bindString(2, ArticleGuid);
        }
 
        String ArticleNumber = entity.getArticleNumber();
        if (ArticleNumber != null) {
            stmt.bindString(3, ArticleNumber);
        }
 
        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(4, FeatureName);
        }
 
        String BrandName = entity.getBrandName();
        if (BrandName != null) {
            stmt.bindString(5, BrandName);
        }
 
        String LongDescription = entity.getLongDescription();
        if (LongDescription != null) {
            stmt.bindString(6, LongDescription);
        }
 
        String ScannedCode = entity.getScannedCode();
        if (ScannedCode != null) {
            stmt.bindString(7, ScannedCode);
        }
 
        String Gtin = entity.getGtin();
        if (Gtin != null) {
            stmt.bindString(8, Gtin);
        }
 
        String Pluk = entity.getPluk();
        if (Pluk != null) {
            stmt.bindString(9, Pluk);
        }
 
        Integer Quantity = entity.getQuantity();
        if (Quantity != null) {
            // The Integer is unboxed and widened to long for bindLong; SQLite stores it as an
            // INTEGER.
            stmt.bindLong(10, Quantity);
        }
 
        String BasePriceDescription = entity.getBasePriceDescription();
        if (BasePriceDescription != null) {
            stmt.bindString(11, BasePriceDescription);
        }
 
        Boolean DepositFlag = entity.getDepositFlag();
        if (DepositFlag != null) {
            // Booleans become 1 for true and 0 for false, matching the INTEGER column; readEntity
            // converts back with != 0.
            stmt.bindLong(12, DepositFlag ? 1l: 0l);
        }
 
        Double DepositPrice = entity.getDepositPrice();
        if (DepositPrice != null) {
            stmt.bindDouble(13, DepositPrice);
        }
 
        Boolean IsDiscountable = entity.getIsDiscountable();
        if (IsDiscountable != null) {
            stmt.bindLong(14, IsDiscountable ? 1l: 0l);
        }
 
        String DiscountArticleNumber = entity.getDiscountArticleNumber();
        if (DiscountArticleNumber != null) {
            stmt.bindString(15, DiscountArticleNumber);
        }
 
        String DiscountCheckDigit = entity.getDiscountCheckDigit();
        if (DiscountCheckDigit != null) {
            stmt.bindString(16, DiscountCheckDigit);
        }
 
        String DiscountDescription = entity.getDiscountDescription();
        if (DiscountDescription != null) {
            stmt.bindString(17, DiscountDescription);
        }
 
        String DiscountGtin = entity.getDiscountGtin();
        if (DiscountGtin != null) {
            stmt.bindString(18, DiscountGtin);
        }
 
        Double DiscountPercent = entity.getDiscountPercent();
        if (DiscountPercent != null) {
            // Double columns such as DiscountPercent and DiscountPrice are bound with bindDouble
            // into REAL columns; the value is stored as given, with no rounding here.
            stmt.bindDouble(19, DiscountPercent);
        }
 
        Double DiscountPrice = entity.getDiscountPrice();
        if (DiscountPrice != null) {
            stmt.bindDouble(20, DiscountPrice);
        }
 
        Integer DiscountQuantity = entity.getDiscountQuantity();
        if (DiscountQuantity != null) {
            stmt.bindLong(21, DiscountQuantity);
        }
 
        String DiscountTemplate = entity.getDiscountTemplate();
        if (DiscountTemplate != null) {
            stmt.bindString(22, DiscountTemplate);
        }
 
        Double DiscountWeight = entity.getDiscountWeight();
        if (DiscountWeight != null) {
            stmt.bindDouble(23, DiscountWeight);
        }
 
        String PackingUnit = entity.getPackingUnit();
        if (PackingUnit != null) {
            stmt.bindString(24, PackingUnit);
        }
 
        String PackShotImageGuid = entity.getPackShotImageGuid();
        if (PackShotImageGuid != null) {
            stmt.bindString(25, PackShotImageGuid);
        }
 
        Boolean IsAgeRequired = entity.getIsAgeRequired();
        if (IsAgeRequired != null) {
            // Same 1/0 encoding as DepositFlag, applied to IsAgeRequired at slot 26.
            stmt.bindLong(26, IsAgeRequired ? 1l: 0l);
        }
 
        String RequiredAge = entity.getRequiredAge();
        if (RequiredAge != null) {
            stmt.bindString(27, RequiredAge);
        }
 
        Double RetailPrice = entity.getRetailPrice();
        if (RetailPrice != null) {
            stmt.bindDouble(28, RetailPrice);
        }
 
        String ImageName = entity.getImageName();
        if (ImageName != null) {
            stmt.bindString(29, ImageName);
        }
 
        String ImageUrl = entity.getImageUrl();
        if (ImageUrl != null) {
            // ImageUrl, ordinal 29, ends up in slot 30, the last placeholder; this number must
            // stay one above the last Property ordinal.
            stmt.bindString(30, ImageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key, at the first of the entity's columns. A NULL _id yields null
        // rather than 0, so the caller can tell a missing key from key zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BasketItemModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns that start at offset; the offset lets the entity's
        // columns sit after other columns in a wider result. For example, with offset 5 the id is
        // read from column 5, Quantity from column 14 and ImageUrl from column 34. Each column is
        // checked with isNull first, so NULL becomes a null field instead of 0, 0.0 or false. The
        // argument order has to match the BasketItemModel constructor parameter order.
        BasketItemModel entity = new BasketItemModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ArticleGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ArticleNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FeatureName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // BrandName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // LongDescription
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ScannedCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Gtin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Pluk
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // Quantity
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // BasePriceDescription
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // DepositFlag
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // DepositPrice
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // IsDiscountable
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // DiscountArticleNumber
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // DiscountCheckDigit
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // DiscountDescription
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // DiscountGtin
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // DiscountPercent
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // DiscountPrice
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // DiscountQuantity
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // DiscountTemplate
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // DiscountWeight
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // PackingUnit
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // PackShotImageGuid
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // IsAgeRequired
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // RequiredAge
            cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27), // RetailPrice
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // ImageName
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // ImageUrl
        );
        // The entity is returned as built; this DAO keeps no reference to it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BasketItemModel entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but writes into an existing
        // entity through setters, so the object keeps its identity while every field is
        // overwritten, including with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeatureName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBrandName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLongDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScannedCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGtin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPluk(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setQuantity(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBasePriceDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Same != 0 decoding as in the other readEntity, so a stored 1 or any other non-zero
        // number turns into Boolean true.
        entity.setDepositFlag(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setDepositPrice(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setIsDiscountable(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDiscountArticleNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDiscountCheckDigit(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDiscountDescription(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDiscountGtin(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDiscountPercent(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setDiscountPrice(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setDiscountQuantity(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setDiscountTemplate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDiscountWeight(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setPackingUnit(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPackShotImageGuid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIsAgeRequired(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setRequiredAge(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setRetailPrice(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setImageName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // ImageUrl at offset+29 is the last column read; a cursor with fewer columns after offset
        // cannot supply it.
        entity.setImageUrl(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BasketItemModel entity, long rowId) {
        // SQLite returns the new row id after an insert; storing it in the entity lets later
        // updates and deletes through getKey address the same row. For example, inserting an
        // entity whose id was null and getting row id 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BasketItemModel entity) {
        // A null entity gives a null key instead of throwing. A non-null entity that has not been
        // inserted yet and has no id also returns null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true means entities read by this DAO can be written back with update calls
        // through greenDAO, using bindValues and the key from getKey.
        return true;
    }
    
}
