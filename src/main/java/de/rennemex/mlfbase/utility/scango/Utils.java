/*
 * Copies basket items field by field between the BasketItemModel and BasketItem types, and builds
 * one delimited text that encodes the whole basket held by DataManager. getEncodedBasket writes a
 * header from ScanGoConfig and ScanGoPrefs, then appends getEncodedBasketItems, which re-parses
 * each item's scanned code with ScanGoScanResult to choose the article number it sends. The
 * feature name given to the constructor selects the config that decides prefixes, delimiter,
 * version and timestamp format for every encoding call.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {
    private ScanGoConfig config;
    private String featureName;

    public Utils(String featureName) {
        this.featureName = featureName;
        config = new ScanGoConfig(featureName);
    }

    /**
     * A null model yields a blank BasketItem rather than null; the copied fields must stay in step
     * with mapToBasketModel, which copies the same set back.
     */
    public static BasketItem mapToBasketItem(BasketItemModel basketItemModel) {
        BasketItem result = new BasketItem();

        if(basketItemModel == null) return result;

        result.setId(basketItemModel.getId());
        result.setArticleGuid(basketItemModel.getArticleGuid());
        result.setArticleNumber(basketItemModel.getArticleNumber());
        result.setFeatureName(basketItemModel.getFeatureName());
        result.setBrandName(basketItemModel.getBrandName());
        result.setLongDescription(basketItemModel.getLongDescription());
        result.setScannedCode(basketItemModel.getScannedCode());
        result.setGtin(basketItemModel.getGtin());
        result.setPluk(basketItemModel.getPluk());
        result.setQuantity(basketItemModel.getQuantity());
        result.setBasePriceDescription(basketItemModel.getBasePriceDescription());
        result.setDepositFlag(basketItemModel.getDepositFlag());
        result.setDepositPrice(basketItemModel.getDepositPrice());
        result.setIsDiscountable(basketItemModel.getIsDiscountable());
        result.setDiscountArticleNumber(basketItemModel.getDiscountArticleNumber());
        result.setDiscountCheckDigit(basketItemModel.getDiscountCheckDigit());
        result.setDiscountDescription(basketItemModel.getDiscountDescription());
        result.setDiscountGtin(basketItemModel.getDiscountGtin());
        result.setDiscountPercent(basketItemModel.getDiscountPercent());
        result.setDiscountPrice(basketItemModel.getDiscountPrice());
        result.setDiscountQuantity(basketItemModel.getDiscountQuantity());
        result.setDiscountTemplate(basketItemModel.getDiscountTemplate());
        result.setDiscountWeight(basketItemModel.getDiscountWeight());
        result.setPackingUnit(basketItemModel.getPackingUnit());
        result.setIsAgeRequired(basketItemModel.getIsAgeRequired());
        result.setRequiredAge(basketItemModel.getRequiredAge());
        result.setRetailPrice(basketItemModel.getRetailPrice());
        result.setImageName(basketItemModel.getImageName());
        result.setImageUrl(basketItemModel.getImageUrl());

        return result;
    }

    /**
     * Mirror of mapToBasketItem with the same null handling, so a round trip keeps every listed
     * field.
     */
    public static BasketItemModel mapToBasketModel(BasketItem basketItem) {
        BasketItemModel result = new BasketItemModel();

        if(basketItem == null) return result;

        result.setId(basketItem.getId());
        result.setArticleGuid(basketItem.getArticleGuid());
        result.setArticleNumber(basketItem.getArticleNumber());
        result.setFeatureName(basketItem.getFeatureName());
        result.setBrandName(basketItem.getBrandName());
        result.setLongDescription(basketItem.getLongDescription());
        result.setScannedCode(basketItem.getScannedCode());
        result.setGtin(basketItem.getGtin());
        result.setPluk(basketItem.getPluk());
        result.setQuantity(basketItem.getQuantity());
        result.setBasePriceDescription(basketItem.getBasePriceDescription());
        result.setDepositFlag(basketItem.getDepositFlag());
        result.setIsDiscountable(basketItem.getIsDiscountable());
        result.setDepositPrice(basketItem.getDepositPrice());
        result.setDiscountArticleNumber(basketItem.getDiscountArticleNumber());
        result.setDiscountCheckDigit(basketItem.getDiscountCheckDigit());
        result.setDiscountDescription(basketItem.getDiscountDescription());
        result.setDiscountGtin(basketItem.getDiscountGtin());
        result.setDiscountPercent(basketItem.getDiscountPercent());
        result.setDiscountPrice(basketItem.getDiscountPrice());
        result.setDiscountQuantity(basketItem.getDiscountQuantity());
        result.setDiscountTemplate(basketItem.getDiscountTemplate());
        result.setDiscountWeight(basketItem.getDiscountWeight());
        result.setPackingUnit(basketItem.getPackingUnit());
        result.setIsAgeRequired(basketItem.getIsAgeRequired());
        result.setRequiredAge(basketItem.getRequiredAge());
        result.setRetailPrice(basketItem.getRetailPrice());
        result.setImageName(basketItem.getImageName());
        result.setImageUrl(basketItem.getImageUrl());

        return result;
    }

    /**
     * A null list gives an empty list and null entries are dropped, so the result can be shorter
     * than the input.
     */
    public static List<BasketItem> mapToBasketItems(List<BasketItemModel> basketItemModels) {
        List<BasketItem> result = new ArrayList<>();

        if(basketItemModels != null) {
            for(BasketItemModel basketItemModel : basketItemModels) {
                if(basketItemModel != null) result.add(mapToBasketItem(basketItemModel));
            }
        }

        return result;
    }

    /**
     * Null entries are dropped as in mapToBasketItems.
     */
    public static List<BasketItemModel> mapToBasketModels(List<BasketItem> basketItems) {
        List<BasketItemModel> result = new ArrayList<>();

        for(BasketItem basketItem : basketItems) {
            if(basketItem != null) result.add(mapToBasketModel(basketItem));
        }

        return result;
    }

    /**
     * Header layout is version, zlib flag, market and timestamp joined by the configured
     * delimiter, with the items after it; e.g. version "1", delimiter ";", zlib off, market "12"
     * and no timestamp give "1;0;12;-1" followed by ";" and the items.
     */
    public String getEncodedBasket() {
        // -1 marks a missing market, the same placeholder used below for an absent timestamp.
        String marketNr = !TextUtils.isEmpty(ScanGoPrefs.getInstance().getMarket()) ? ScanGoPrefs.getInstance().getMarket() : "-1";
        String timestamp = "-1";

        // The timestamp is only written when enabled and a pattern is configured; it uses the
        // current time in the device's default time zone.
        if(config.getBasketEncodeUseTimestamp() && !TextUtils.isEmpty(config.getBasketEncodeTimestamp())) {
            SimpleDateFormat sdf = new SimpleDateFormat(config.getBasketEncodeTimestamp());
            timestamp = sdf.format(new Date());
        }

        String delimiter = config.getBasketEncodeDelimiter();
        String versionNr = config.getBasketEncodeVersion();

        String encodingParams = versionNr + delimiter + (config.getBasketEncodeUseZlib() ? "1" : "0");
        encodingParams += delimiter + marketNr;
        encodingParams += delimiter + timestamp;

        // Version "2" additionally puts the configured prefix in front, e.g. "PFX;2;0;12;-1".
        if(versionNr.equals("2")) encodingParams = config.getBasketEncodePrefix() + delimiter + encodingParams;

        String basketItems = getEncodedBasketItems();
        // An empty basket adds no trailing delimiter.
        if(!TextUtils.isEmpty(basketItems)) encodingParams += delimiter + basketItems;

        return encodingParams;
    }

    /**
     * Each item becomes "<articleNumber>x<quantity>" and entries are joined by the delimiter;
     * items whose scanned code yields no article number are left out, so the text can list fewer
     * items than the basket holds.
     */
    public String getEncodedBasketItems() {
        // Get Basketitems
        List<BasketItem> basketItems = Utils.mapToBasketItems(DataManager.getAllBasketItems());

        if(basketItems.size() == 0) return "";

        String delimiter = config.getBasketEncodeDelimiter();
        String encodedBasket = "";

        for(BasketItem basketItem : basketItems) {
            String itemEntry = "";
            String articleNumber = "";

            // Parsed with this instance's feature name rather than the item's own, so prefixes
            // come from the same config as the header.
            ScanGoScanResult scanResult = new ScanGoScanResult(basketItem.getScannedCode(), this.featureName);

            switch(scanResult.type) {
                case Gtin:
                    // Special GTIN kinds are sent as the checkout GTIN prefix plus the scanned
                    // GTIN, while every other kind, including none, uses the stored article
                    // number.
                    switch(scanResult.gtinType) {
                        case instore:
                        case depositSlip:
                        case newspaperFullVAT:
                        case newspaperReducedVAT:
                        case newspaperFullVATWithDisc:
                        case newspaperReducedVATWithDisc:
                        case book:
                        case voucher981:
                        case voucher982:
                        case voucher983:
                        case voucher984:
                        case voucher985:
                        case voucher986:
                        case voucher987:
                        case voucher988:
                        case voucher989:
                        case voucher99:
                            if(scanResult.gtin != null)
                                articleNumber = config.getCheckoutGtinPrefix() + scanResult.gtin;
                            break;
                        default:
                            if(!TextUtils.isEmpty(basketItem.getArticleNumber()))
                                articleNumber = basketItem.getArticleNumber();
                            break;
                    }
                    break;
                // PLUK items send the checkout PLUK prefix with the stored PLUK; Error and
                // StartCode results match no case, keep an empty article number and are skipped
                // below.
                case Pluk:
                    if(!TextUtils.isEmpty(basketItem.getPluk())) {
                        articleNumber = config.getCheckoutPlukPrefix() + basketItem.getPluk();
                    }
                    break;
            }

            if(!TextUtils.isEmpty(articleNumber)) {
                itemEntry = articleNumber + "x" + basketItem.getQuantity();

                // Discounts depend on the encoding version: version "2" appends the percentage
                // times ten, rounded, so 12.5 becomes "%125"; other versions put the discount GTIN
                // and a delimiter in front of the entry when one is set.
                if(basketItem.getDiscountPercent() > 0) {
                    String version = config.getBasketEncodeVersion();
                    switch(version) {
                        case "2":
                            int percent = (int)Math.round(basketItem.getDiscountPercent() * 10);
                            itemEntry += "%" + percent;
                            break;
                        default:
                            if(!TextUtils.isEmpty(basketItem.getDiscountGtin())) {
                                itemEntry = basketItem.getDiscountGtin() + delimiter + itemEntry;
                            }
                            break;
                    }
                }

                // The delimiter goes only between entries, so there is none at the start or end.
                if(!TextUtils.isEmpty(encodedBasket)) encodedBasket += delimiter;
                encodedBasket += itemEntry;
            }
        }

        return encodedBasket;
    }
}
