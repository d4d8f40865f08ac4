/*
 * Sets up the whole database for greenDAO. The static methods create or drop every entity table,
 * and the OpenHelper classes call them when Android's SQLiteOpenHelper creates or upgrades the
 * database file. A DaoMaster built on an open database registers each DAO class and hands out
 * DaoSession objects. A DAO must appear in createAllTables, dropAllTables and the constructor
 * alike, or its table or its config will be missing.
 */
package de.rennemex.mlfbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema: creates and drops every table and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and to the master. Raising it makes an existing database at a
     * lower version run onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AdvertisingModelDao.createTable(db, ifNotExists);
        BarcodePosterModelDao.createTable(db, ifNotExists);
        BasketItemModelDao.createTable(db, ifNotExists);
        BeaconModelDao.createTable(db, ifNotExists);
        CacheModelDao.createTable(db, ifNotExists);
        ChatModelDao.createTable(db, ifNotExists);
        ImageModelDao.createTable(db, ifNotExists);
        PushModelDao.createTable(db, ifNotExists);
        ShoppingListModelDao.createTable(db, ifNotExists);
        ShoppingListV2ModelDao.createTable(db, ifNotExists);
        VCardsModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AdvertisingModelDao.dropTable(db, ifExists);
        BarcodePosterModelDao.dropTable(db, ifExists);
        BasketItemModelDao.dropTable(db, ifExists);
        BeaconModelDao.dropTable(db, ifExists);
        CacheModelDao.dropTable(db, ifExists);
        ChatModelDao.dropTable(db, ifExists);
        ImageModelDao.dropTable(db, ifExists);
        PushModelDao.dropTable(db, ifExists);
        ShoppingListModelDao.dropTable(db, ifExists);
        ShoppingListV2ModelDao.dropTable(db, ifExists);
        VCardsModelDao.dropTable(db, ifExists);
    }

    /** Creates the tables of a new database; the subclass decides what an upgrade does. */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SCHEMA_VERSION is fixed here, so each helper opens the database at the current
            // schema.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ifNotExists is false because onCreate runs only when the database file is new. A
            // plain CREATE TABLE is enough there, and an existing table would raise an error.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on an upgrade: the data are a cache that the app loads again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS so that a table missing from the old version does not stop the
            // upgrade, then rebuilds every table through onCreate. All stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that DaoSession later clones. A DAO class left
        // out here makes daoConfigMap.get return null in the DaoSession constructor.
        registerDaoClass(AdvertisingModelDao.class);
        registerDaoClass(BarcodePosterModelDao.class);
        registerDaoClass(BasketItemModelDao.class);
        registerDaoClass(BeaconModelDao.class);
        registerDaoClass(CacheModelDao.class);
        registerDaoClass(ChatModelDao.class);
        registerDaoClass(ImageModelDao.class);
        registerDaoClass(PushModelDao.class);
        registerDaoClass(ShoppingListModelDao.class);
        registerDaoClass(ShoppingListV2ModelDao.class);
        registerDaoClass(VCardsModelDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within the returned session, loading the same key again yields
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Same as above with a caller-chosen scope, for example IdentityScopeType.None to skip the
        // object cache.
        return new DaoSession(db, type, daoConfigMap);
    }
}
