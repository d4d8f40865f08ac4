/*
 * Maps article JSON into BasketItem objects and manages the persisted basket of BasketItemModel
 * rows through the app's DAO session. Instance methods use a per-feature ScanGoConfig for JSON
 * field names, image service, item limit and timeout. The static methods read, insert, update and
 * delete rows keyed by article number plus discount percent. addToBasket records a last-active
 * time in ScanGoPrefs, and isBasketExpired compares the current time against it. Most persistence
 * methods catch exceptions and return null, 0, false or an empty list instead of throwing.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.BasketItemModelDao;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    /**
     * Read once when the object is built; on a test device the basket timeout in isBasketExpired
     * shrinks to one minute whatever hours are configured.
     */
    private boolean isTest = App.preferences.getBoolean(App.TestDeviceEnabledKey, false);
    private long MILLIS_IN_ONE_MINUTE = 60000;
    private long MILLIS_IN_ONE_HOUR = 60000 * 60;

    private String featureName;
    /**
     * Built from featureName, and it supplies every configurable JSON field name that the mapping
     * methods below read.
     */
    private ScanGoConfig config;

    public DataManager(String featureName) {

        this.featureName = featureName;
        this.config = new ScanGoConfig(this.featureName);
    }

    /**
     * True only for a non-empty, digits-only value from 1 to 99: "18" gives true, while "0", "100"
     * and "-5" give false ("-5" fails the digits check). A digit string beyond int range makes
     * Integer.valueOf throw NumberFormatException out of this method.
     */
    public boolean shouldCheckRequiredAge(JsonObject dataModel) {

        String required_age = JsonUtils.getString(dataModel, config.getRequiredAgeField());
        return !TextUtils.isEmpty(required_age) && TextUtils.isDigitsOnly(required_age) && (Integer.valueOf(required_age) >= 1 && Integer.valueOf(required_age) <= 99);
    }

    // An empty value or "1" counts as discountable
    public boolean isDiscountable(JsonObject dataModel) {
        String val = JsonUtils.getString(dataModel, config.getDiscountableField());
        return TextUtils.isEmpty(val) || val.equals("1");
    }

    // Values "1" and "2" mark an article with deposit
    public boolean hasDeposit(JsonObject dataModel) {

    	String deposit_flag = JsonUtils.getString(dataModel, config.getArtDepositFlagField());
        return !TextUtils.isEmpty(deposit_flag) && (deposit_flag.equals("1") || deposit_flag.equals("2"));
    }

    /**
     * Produces one BasketItem per array element, in array order; an empty array gives an empty
     * list. An element that is not a JSON object makes getAsJsonObject throw, and the exception
     * propagates to the caller.
     */
    public List<BasketItem> mapToBasketItemModels(JsonArray dataModelCollection) {

        List<BasketItem> basketItems = new ArrayList<>();
        for (JsonElement dataModel : dataModelCollection) {
            basketItems.add(mapToBasketItemModel(dataModel));
        }
        return basketItems;
    }

    public BasketItem mapToBasketItemModel(JsonElement dataModel) {

        BasketItem basketItem = new BasketItem();

        final JsonObject jObject = dataModel.getAsJsonObject();

        basketItem.setArticleGuid(JsonUtils.getString(jObject, "ArticleGuid"));
        basketItem.setArticleNumber(JsonUtils.getString(jObject, "ArticleNumber"));

        // Taken from the constructor rather than the JSON, so every item mapped by this instance
        // carries the same feature name.
        basketItem.setFeatureName(featureName);
        basketItem.setBrandName(JsonUtils.getString(jObject, config.getArtBrandField()));
        basketItem.setLongDescription(JsonUtils.getString(jObject, config.getArtDescriptionField()));

        // Starts at 0. Callers must set a positive quantity before addToBasket, which rejects 0.
        basketItem.setQuantity(0);
        basketItem.setBasePriceDescription(JsonUtils.getString(jObject, config.getArtBasePriceTextField()));
        basketItem.setPackingUnit(JsonUtils.getString(jObject, config.getArtUnitTextField()));
        basketItem.setDepositFlag(hasDeposit(jObject));

        // Default written first so that a missing or unparsable deposit leaves 0 instead of null.
        basketItem.setDepositPrice((double) 0);

        if (basketItem.getDepositFlag()) {

            String deposit =  JsonUtils.getString(jObject, config.getArtDepositPriceField());

            try {
                // Replacing the comma lets a value such as "0,25" parse as 0.25. A null string
                // throws NullPointerException and non-numeric text throws NumberFormatException;
                // both are caught and the price stays 0.
                basketItem.setDepositPrice(Double.valueOf(deposit.replace(",", ".")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        basketItem.setRetailPrice((double) 0);

        String pricechf = JsonUtils.getString(jObject, config.getArtPriceField());

        try {
            // Same comma handling and fallback as the deposit: "2,49" becomes 2.49, and a failed
            // parse leaves RetailPrice at 0.
            basketItem.setRetailPrice(Double.valueOf(pricechf.replace(",", ".")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        basketItem.setRequiredAge("");
        // The age string is copied only after shouldCheckRequiredAge accepts it, so RequiredAge is
        // either "" or a validated value from 1 to 99.
        basketItem.setIsAgeRequired(shouldCheckRequiredAge(jObject));

        if (basketItem.getIsAgeRequired()) {
            basketItem.setRequiredAge(JsonUtils.getString(jObject, config.getRequiredAgeField()));
        }

        // Both zero, so getPosPrice uses RetailPrice for freshly mapped items.
        basketItem.setDiscountPercent((double) 0);
        basketItem.setDiscountPrice((double) 0);
        basketItem.setIsDiscountable(isDiscountable(jObject));

        basketItem.setImageName(JsonUtils.getString(jObject, config.getArtImageField()));

        if (!TextUtils.isEmpty(basketItem.getImageName())) {
            // Built only when an image name exists, at 600 by 600; otherwise ImageUrl stays null.
            basketItem.setImageUrl(PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), basketItem.getImageName(), 600, 600));
        }

        return basketItem;
    }

    /**
     * Gives every field a non-null default apart from id and Pluk. Strings are "", numbers 0,
     * flags false, and IsDiscountable is true. No config is involved, so FeatureName is "" rather
     * than this instance's feature.
     */
    public static BasketItem createBasketItem() {

        BasketItem basketItem = new BasketItem();

        basketItem.setArticleGuid("");
        basketItem.setArticleNumber("");

        basketItem.setFeatureName("");
        basketItem.setBrandName("");
        basketItem.setLongDescription("");

        basketItem.setGtin("");
        basketItem.setScannedCode("");
        basketItem.setQuantity(0);
        basketItem.setBasePriceDescription("");
        basketItem.setPackingUnit("");
        basketItem.setDepositFlag(false);
        basketItem.setDepositPrice((double)0);

        basketItem.setRetailPrice((double)0);

        basketItem.setRequiredAge("");
        basketItem.setIsAgeRequired(false);

        basketItem.setDiscountPercent((double)0);
        basketItem.setDiscountPrice((double)0);
        basketItem.setIsDiscountable(true);

        basketItem.setImageName("");
        basketItem.setImageUrl("");

        return basketItem;
    }

    /**
     * Matches on the article number and on exact double equality of the discount percent, and
     * returns the first match. No match makes list.get(0) throw, which is caught, so the result is
     * null; any DAO failure also gives null.
     */
    public static BasketItemModel getBasketItemModel(String ArticleNumber,double discountPercent) {
        try {
            List<BasketItemModel> list = App.getInstance().getDaoSession().getBasketItemModelDao().queryBuilder()
                    .where(BasketItemModelDao.Properties.ArticleNumber.eq(ArticleNumber))
                    .where(BasketItemModelDao.Properties.DiscountPercent.eq(discountPercent))
                    .list();
            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getBasketItemModelQuantity(String ArticleNumber,double discountPercent) {
        BasketItemModel model = getBasketItemModel(ArticleNumber,discountPercent);
        return model != null ? model.getQuantity() : 0;
    }

    public static boolean isBasketItemModelExist(String ArticleNumber,double discountPercent) {
        return getBasketItemModel(ArticleNumber,discountPercent) != null;
    }

    /**
     * Counts stored rows, not unit quantities: two rows with quantity 5 each give 2. Any failure
     * gives 0.
     */
    public static int getBasketItemModelCount() {
        try {
        	return getAllBasketItems().size();
        } catch (Exception e) {
        	return 0;
        }
    }

    /**
     * Basket images are removed before the rows. Both steps share one try block, so if the image
     * removal throws, the rows are not deleted.
     */
    public static void resetBasket() {
        try {
        	ImageCacheUtils imageCacheUtils = new ImageCacheUtils();
        	imageCacheUtils.removeAllBasketImages();

            App.getInstance().getDaoSession().getBasketItemModelDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<BasketItemModel> getAllBasketItems() {
        try {
            return App.getInstance().getDaoSession().getBasketItemModelDao().queryBuilder().list();
        } catch (Exception e) {
        	return new ArrayList<BasketItemModel>();
        }
    }

    /**
     * totalSum already includes deposits, and depositSum is the deposit share of it. Example:
     * quantity 2 at RetailPrice 1.50 with deposit 0.25 gives totalSum 3.00 + 0.50 = 3.50 and
     * depositSum 0.50. A null list returns both sums as 0.
     */
    public static Summary calculateTotalSum(List<BasketItem> basketItems) {

        Summary info = new Summary();
        if (basketItems == null) {
            return info;
        }

        for (BasketItem basketItem : basketItems) {
            info.depositSum += basketItem.getPosDepositPrice();
            info.totalSum += (basketItem.getPosPrice() + basketItem.getPosDepositPrice());
        }

        return info;
    }

    /**
     * A null model or quantity 0 returns false without touching storage. insertOrReplace
     * overwrites a row with the same key. A successful write also refreshes the last-active time
     * that isBasketExpired reads.
     */
    public static boolean addToBasket(BasketItemModel basketItemModel) {
        if (basketItemModel == null ||
        	basketItemModel.getQuantity() == 0) {
        	return false;
        }
        try {

			App.getInstance().getDaoSession().getBasketItemModelDao().insertOrReplace(basketItemModel);
			ScanGoPrefs.getInstance().edit().setLastActive(System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sets the stored quantity to the item's quantity rather than adding to it. A new key is
     * mapped with Utils.mapToBasketModel and inserted. An existing key goes through
     * updateBasketItemQuantity, which deletes the row when the quantity is 0; a new item with
     * quantity 0 is refused and returns false.
     */
    public static boolean addToBasketOrUpdateQuantity(BasketItem basketItem) {
        if (getBasketItemModel(basketItem.getArticleNumber(), basketItem.getDiscountPercent()) == null) {
            return addToBasket(Utils.mapToBasketModel(basketItem));
        } else {
            return updateBasketItemQuantity(basketItem.getArticleNumber(),basketItem.getDiscountPercent(), basketItem.getQuantity());
        }
    }

    /**
     * Does nothing when no row matches the article number and exact discount percent.
     */
    public static void deleteBasketItem(String ArticleNumber,double discountPercent) {
        try {

            BasketItemModel basketItem = getBasketItemModel(ArticleNumber,discountPercent);
            if (basketItem != null) {
                App.getInstance().getDaoSession().getBasketItemModelDao().delete(basketItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true even when no row matches. Quantity 0 deletes the row; an unchanged quantity
     * skips the write. This path does not refresh the last-active time, unlike addToBasket.
     */
    public static boolean updateBasketItemQuantity(String ArticleNumber, double discountPercent,int quantity) {
        try {
            BasketItemModel basketItem = getBasketItemModel(ArticleNumber,discountPercent);
            if (basketItem != null) {
                if (quantity == 0) {
                    deleteBasketItem(ArticleNumber,discountPercent);
                } else {
                    if (basketItem.getQuantity() != quantity) {
                        basketItem.setQuantity(quantity);
                        App.getInstance().getDaoSession().getBasketItemModelDao().update(basketItem);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Output of calculateTotalSum; both sums start at 0, which is what a null or empty list
     * yields.
     */
    public static class Summary {

        public double totalSum = 0;
        public double depositSum = 0;
    }
    
	/**
	 * Compares the number of distinct rows with config.getBasketMaxItems(): with a limit of 10,
	 * ten rows count as full even if each holds a single unit.
	 */
	public boolean isBasketFull() {
		return getBasketItemModelCount() >= config.getBasketMaxItems();
	}

	public boolean isBasketEmpty() {
		return getBasketItemModelCount() == 0;
	}
	
	/**
	 * The timeout is measured from the last-active time saved by addToBasket. Example: a timeout
	 * of 2 hours gives 7,200,000 ms, so the basket expires once more than that has passed; on a
	 * test device the limit is 60,000 ms.
	 */
	public boolean isBasketExpired() {
		if (!isBasketExpirationDefined()) return false;
		int basketTimeout = config.getBasketTimeoutInHours();
		long timeout = isTest ? MILLIS_IN_ONE_MINUTE : MILLIS_IN_ONE_HOUR * basketTimeout;
		long lastActive = ScanGoPrefs.getInstance().getLastActive();
		return (System.currentTimeMillis() - lastActive) > timeout;
	}
	
	/**
	 * A configured timeout below 1 hour, such as 0, means the basket never expires.
	 */
	public boolean isBasketExpirationDefined() {
		return config.getBasketTimeoutInHours() >= 1;
	}

}
