/*
 * Builds one DAO for each of the eleven entities from the configs that DaoMaster registered. Each
 * DAO gets a per-session copy of its config with the chosen identity scope and is registered under
 * its entity class in AbstractDaoSession. Callers then use either the typed getters or the
 * session's generic entity methods, which find the DAO through that registration. Every DAO of one
 * session works on the same SQLiteDatabase passed in.
 */
package de.rennemex.mlfbase;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * One session over the app's database with a DAO for each entity; App keeps the session it opens.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * All eleven DAOs are final and set once in the constructor, so they live as long as the
     * session.
     */
    private final AdvertisingModelDao advertisingModelDao;
    private final BarcodePosterModelDao barcodePosterModelDao;
    private final BasketItemModelDao basketItemModelDao;
    private final BeaconModelDao beaconModelDao;
    private final CacheModelDao cacheModelDao;
    private final ChatModelDao chatModelDao;
    private final ImageModelDao imageModelDao;
    private final PushModelDao pushModelDao;
    private final ShoppingListModelDao shoppingListModelDao;
    private final ShoppingListV2ModelDao shoppingListV2ModelDao;
    private final VCardsModelDao vCardsModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set next belongs to this session only
        // and does not touch the master's shared config or other sessions. If DaoMaster did not
        // register the DAO class, get returns null and clone throws.
        DaoConfig advertisingModelDaoConfig = daoConfigMap.get(AdvertisingModelDao.class).clone();
        // With IdentityScopeType.Session this creates an object cache keyed by row id. With None,
        // no cache is kept.
        advertisingModelDaoConfig.initIdentityScope(type);
        // Passing this ties the DAO to the session.
        advertisingModelDao = new AdvertisingModelDao(advertisingModelDaoConfig, this);
        // Maps the entity class to its DAO, which the session's generic methods, such as insert or
        // load by class, look up.
        registerDao(AdvertisingModel.class, advertisingModelDao);

        DaoConfig barcodePosterModelDaoConfig = daoConfigMap.get(BarcodePosterModelDao.class).clone();
        barcodePosterModelDaoConfig.initIdentityScope(type);
        barcodePosterModelDao = new BarcodePosterModelDao(barcodePosterModelDaoConfig, this);
        registerDao(BarcodePosterModel.class, barcodePosterModelDao);

        DaoConfig basketItemModelDaoConfig = daoConfigMap.get(BasketItemModelDao.class).clone();
        basketItemModelDaoConfig.initIdentityScope(type);
        basketItemModelDao = new BasketItemModelDao(basketItemModelDaoConfig, this);
        registerDao(BasketItemModel.class, basketItemModelDao);

        DaoConfig beaconModelDaoConfig = daoConfigMap.get(BeaconModelDao.class).clone();
        beaconModelDaoConfig.initIdentityScope(type);
        beaconModelDao = new BeaconModelDao(beaconModelDaoConfig, this);
        registerDao(BeaconModel.class, beaconModelDao);

        // The same four steps for CacheModel: clone, scope, construct, register. The order matters
        // because the DAO must be built from the scoped config before it is registered.
        DaoConfig cacheModelDaoConfig = daoConfigMap.get(CacheModelDao.class).clone();
        cacheModelDaoConfig.initIdentityScope(type);
        cacheModelDao = new CacheModelDao(cacheModelDaoConfig, this);
        registerDao(CacheModel.class, cacheModelDao);

        DaoConfig chatModelDaoConfig = daoConfigMap.get(ChatModelDao.class).clone();
        chatModelDaoConfig.initIdentityScope(type);
        chatModelDao = new ChatModelDao(chatModelDaoConfig, this);
        registerDao(ChatModel.class, chatModelDao);

        DaoConfig imageModelDaoConfig = daoConfigMap.get(ImageModelDao.class).clone();
        imageModelDaoConfig.initIdentityScope(type);
        imageModelDao = new ImageModelDao(imageModelDaoConfig, this);
        registerDao(ImageModel.class, imageModelDao);

        DaoConfig pushModelDaoConfig = daoConfigMap.get(PushModelDao.class).clone();
        pushModelDaoConfig.initIdentityScope(type);
        pushModelDao = new PushModelDao(pushModelDaoConfig, this);
        registerDao(PushModel.class, pushModelDao);

        DaoConfig shoppingListModelDaoConfig = daoConfigMap.get(ShoppingListModelDao.class).clone();
        shoppingListModelDaoConfig.initIdentityScope(type);
        shoppingListModelDao = new ShoppingListModelDao(shoppingListModelDaoConfig, this);
        registerDao(ShoppingListModel.class, shoppingListModelDao);

        DaoConfig shoppingListV2ModelDaoConfig = daoConfigMap.get(ShoppingListV2ModelDao.class).clone();
        shoppingListV2ModelDaoConfig.initIdentityScope(type);
        shoppingListV2ModelDao = new ShoppingListV2ModelDao(shoppingListV2ModelDaoConfig, this);
        registerDao(ShoppingListV2Model.class, shoppingListV2ModelDao);

        DaoConfig vCardsModelDaoConfig = daoConfigMap.get(VCardsModelDao.class).clone();
        vCardsModelDaoConfig.initIdentityScope(type);
        vCardsModelDao = new VCardsModelDao(vCardsModelDaoConfig, this);
        registerDao(VCardsModel.class, vCardsModelDao);
    }

    /**
     * Getters return the instances built in the constructor, so repeated calls give the same DAO
     * and the same identity cache.
     */
    public AdvertisingModelDao getAdvertisingModelDao() {
        return advertisingModelDao;
    }

    public BarcodePosterModelDao getBarcodePosterModelDao() {
        return barcodePosterModelDao;
    }

    public BasketItemModelDao getBasketItemModelDao() {
        return basketItemModelDao;
    }

    public BeaconModelDao getBeaconModelDao() {
        return beaconModelDao;
    }

    public CacheModelDao getCacheModelDao() {
        return cacheModelDao;
    }

    public ChatModelDao getChatModelDao() {
        return chatModelDao;
    }

    public ImageModelDao getImageModelDao() {
        return imageModelDao;
    }

    public PushModelDao getPushModelDao() {
        return pushModelDao;
    }

    public ShoppingListModelDao getShoppingListModelDao() {
        return shoppingListModelDao;
    }

    public ShoppingListV2ModelDao getShoppingListV2ModelDao() {
        return shoppingListV2ModelDao;
    }

    public VCardsModelDao getVCardsModelDao() {
        return vCardsModelDao;
    }
}
