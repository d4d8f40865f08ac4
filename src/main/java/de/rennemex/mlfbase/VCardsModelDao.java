/*
 * Maps VCardsModel objects to rows of the VCARDS_MODEL SQLite table for the greenDAO framework,
 * which calls these methods during inserts, updates, queries and refreshes. Each column has one
 * ordinal, used in four places: the Properties list, the CREATE TABLE column order, the 1-based
 * bind index in bindValues (ordinal plus one) and the cursor position in readEntity (offset plus
 * ordinal). Adding or reordering a column means changing all four in step, or values land in the
 * wrong fields. Booleans are stored as INTEGER 0 or 1, and null fields stay SQL NULL.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
* DAO for table "VCARDS_MODEL".
*/
public class VCardsModelDao extends AbstractDao<VCardsModel, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out rather than using this
     * constant, so a rename has to change all three strings.
     */
    public static final String TABLENAME = "VCARDS_MODEL";

    /**
     * Properties of entity VCardsModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name; Id is the only property flagged as primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "UserId", false, "USER_ID");
        public final static Property OwnerId = new Property(2, String.class, "OwnerId", false, "OWNER_ID");
        /**
         * Boolean properties are backed by INTEGER columns, so queries on them compare against 1
         * or 0.
         */
        public final static Property IsMe = new Property(3, Boolean.class, "IsMe", false, "IS_ME");
        public final static Property IsContact = new Property(4, Boolean.class, "IsContact", false, "IS_CONTACT");
        public final static Property IsFavorite = new Property(5, Boolean.class, "IsFavorite", false, "IS_FAVORITE");
        public final static Property FirstName = new Property(6, String.class, "FirstName", false, "FIRST_NAME");
        public final static Property Name = new Property(7, String.class, "Name", false, "NAME");
        public final static Property NamePrefix = new Property(8, String.class, "NamePrefix", false, "NAME_PREFIX");
        public final static Property JobTitle = new Property(9, String.class, "JobTitle", false, "JOB_TITLE");
        public final static Property Organization = new Property(10, String.class, "Organization", false, "ORGANIZATION");
        public final static Property Email = new Property(11, String.class, "Email", false, "EMAIL");
        public final static Property Phone = new Property(12, String.class, "Phone", false, "PHONE");
        public final static Property Note = new Property(13, String.class, "Note", false, "NOTE");
        public final static Property ImageId = new Property(14, String.class, "ImageId", false, "IMAGE_ID");
        /**
         * Created has the highest ordinal, 15; a new column would take ordinal 16, bind index 17
         * and cursor position offset + 16.
         */
        public final static Property Created = new Property(15, Long.class, "Created", false, "CREATED");
    }


    public VCardsModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to the base class alongside the config.
     */
    public VCardsModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so a row inserted
        // with a NULL id gets a generated value; USER_ID and OWNER_ID are the only NOT NULL
        // columns.
        db.execSQL("CREATE TABLE " + constraint + "\"VCARDS_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL ," + // 1: UserId
                "\"OWNER_ID\" TEXT NOT NULL ," + // 2: OwnerId
                "\"IS_ME\" INTEGER," + // 3: IsMe
                "\"IS_CONTACT\" INTEGER," + // 4: IsContact
                "\"IS_FAVORITE\" INTEGER," + // 5: IsFavorite
                "\"FIRST_NAME\" TEXT," + // 6: FirstName
                "\"NAME\" TEXT," + // 7: Name
                "\"NAME_PREFIX\" TEXT," + // 8: NamePrefix
                "\"JOB_TITLE\" TEXT," + // 9: JobTitle
                "\"ORGANIZATION\" TEXT," + // 10: Organization
                "\"EMAIL\" TEXT," + // 11: Email
                "\"PHONE\" TEXT," + // 12: Phone
                "\"NOTE\" TEXT," + // 13: Note
                "\"IMAGE_ID\" TEXT," + // 14: ImageId
                "\"CREATED\" INTEGER);"); // 15: Created
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the statement is plain DROP TABLE "VCARDS_MODEL", which fails when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VCARDS_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VCardsModel entity) {
        // The statement object is reused across entities, so without clearing, a null field would
        // keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so NULL is inserted and SQLite assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // UserId and OwnerId are bound without a null check; Android's bindString rejects null,
        // which matches the NOT NULL columns these values go to.
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getOwnerId());
 
        Boolean IsMe = entity.getIsMe();
        if (IsMe != null) {
            // IsMe has ordinal 3, so it binds at index 4, as 1 for true and 0 for false; a null
            // Boolean stays NULL rather than becoming 0.
            stmt.bindLong(4, IsMe ? 1L: 0L);
        }
 
        Boolean IsContact = entity.getIsContact();
        if (IsContact != null) {
            stmt.bindLong(5, IsContact ? 1L: 0L);
        }
 
        Boolean IsFavorite = entity.getIsFavorite();
        if (IsFavorite != null) {
            stmt.bindLong(6, IsFavorite ? 1L: 0L);
        }
 
        String FirstName = entity.getFirstName();
        if (FirstName != null) {
            stmt.bindString(7, FirstName);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(8, Name);
        }
 
        String NamePrefix = entity.getNamePrefix();
        if (NamePrefix != null) {
            stmt.bindString(9, NamePrefix);
        }
 
        String JobTitle = entity.getJobTitle();
        if (JobTitle != null) {
            stmt.bindString(10, JobTitle);
        }
 
        String Organization = entity.getOrganization();
        if (Organization != null) {
            stmt.bindString(11, Organization);
        }
 
        String Email = entity.getEmail();
        if (Email != null) {
            stmt.bindString(12, Email);
        }
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(13, Phone);
        }
 
        String Note = entity.getNote();
        if (Note != null) {
            stmt.bindString(14, Note);
        }
 
        String ImageId = entity.getImageId();
        if (ImageId != null) {
            stmt.bindString(15, ImageId);
        }
 
        Long Created = entity.getCreated();
        if (Created != null) {
            // Created has ordinal 15, so it binds at index 16, the last parameter.
            stmt.bindLong(16, Created);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start at any position in the cursor row; the key is
        // always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VCardsModel readEntity(Cursor cursor, int offset) {
        // Column order here must equal the constructor's parameter order. Boolean columns become
        // true for any nonzero short, so a stored 2 reads as true, and NULL reads as null rather
        // than false. UserId and OwnerId skip the null check because the schema forbids NULL
        // there.
        VCardsModel entity = new VCardsModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // UserId
            cursor.getString(offset + 2), // OwnerId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // IsMe
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // IsContact
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // IsFavorite
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // FirstName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // NamePrefix
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // JobTitle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Organization
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Email
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // Phone
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Note
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ImageId
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // Created
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VCardsModel entity, int offset) {
        // Refreshes an existing instance in place using the same column positions as the
        // constructor-based readEntity, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setOwnerId(cursor.getString(offset + 2));
        entity.setIsMe(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setIsContact(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsFavorite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setFirstName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNamePrefix(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJobTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrganization(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhone(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNote(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImageId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreated(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VCardsModel entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id. For example, an entity
        // inserted with a null id that receives rowid 7 ends up with id 7, and 7 is returned as
        // its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VCardsModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the framework run update statements for this entity, not only
        // inserts and deletes.
        return true;
    }
    
}
