/*
 * Serializable value object for one article line in a scan-and-go basket, with product text,
 * codes, quantity, deposit, discount, age and image data. DataManager fills it from JSON or with
 * defaults. Its two price methods turn quantity and unit prices into line totals that
 * DataManager.calculateTotalSum adds up.
 */
package de.rennemex.mlfbase.utility.scango;

import java.io.Serializable;

/**
 * Every field uses a boxed type, so any of them may be null. The no-arg constructor leaves all
 * fields null, and only getPosPrice and getPosDepositPrice treat null as zero; a caller that
 * unboxes a getter result directly needs the field to have been set first.
 */
public class BasketItem implements Serializable {
    /**
     * DataManager's mapping and factory methods never set this field; only the two id-taking
     * constructors and setId assign it.
     */
    private Long id;

    private String ArticleGuid;
    private String ArticleNumber;
    private String FeatureName;
    private String BrandName;
    private String LongDescription;
    /**
     * Kept apart from Gtin. DataManager.mapToBasketItemModel sets neither this, Gtin nor Pluk, so
     * after that mapping all three are null; createBasketItem sets ScannedCode and Gtin to "" but
     * leaves Pluk null.
     */
    private String ScannedCode;
    private String Gtin;
    private String Pluk;
    /**
     * Multiplier in both line-total methods, with null counting as 0. Mapping from JSON starts it
     * at 0, and DataManager.addToBasket refuses a quantity of 0, so it must be raised before the
     * item is stored.
     */
    private Integer Quantity;
    private String BasePriceDescription;
    /**
     * Derived by DataManager.hasDeposit. DepositPrice is parsed from JSON only when this is true
     * and otherwise stays 0.
     */
    private Boolean DepositFlag;
    private Double DepositPrice;
    // Discount
    private Boolean IsDiscountable;
    private String DiscountArticleNumber;
    private String DiscountCheckDigit;
    private String DiscountDescription;
    private String DiscountGtin;
    /**
     * Any value above 0 makes getPosPrice use DiscountPrice instead of RetailPrice. DataManager
     * also uses ArticleNumber plus this exact value as the key for stored basket rows, so the same
     * article at two percentages is stored as two rows.
     */
    private Double DiscountPercent;
    /**
     * Taken as the unit price itself when DiscountPercent is above 0; nothing here computes it
     * from RetailPrice and the percentage.
     */
    private Double DiscountPrice;
    private Integer DiscountQuantity;
    private String DiscountTemplate;
    private Double DiscountWeight;
    private String PackingUnit;
    private String PackShotImageGuid;
    private Boolean IsAgeRequired;
    /**
     * Filled only when IsAgeRequired is true, and then holds a digit string from 1 to 99.
     * Otherwise the DataManager builders leave it as "".
     */
    private String RequiredAge;
    /**
     * Unit price used when DiscountPercent is null or not above 0. DataManager parses it from JSON
     * after turning a decimal comma into a dot.
     */
    private Double RetailPrice;
    private String ImageName;
    /**
     * DataManager builds this only when ImageName is non-empty. Otherwise mapping leaves it null,
     * while createBasketItem sets it to "".
     */
    private String ImageUrl;

    /**
     * Leaves every field null, id included. DataManager.createBasketItem starts from this and then
     * fills in non-null defaults.
     */
    public BasketItem() {
    }

    public BasketItem(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional. gtinScanned comes before gtin in the list and is stored in
     * ScannedCode, while gtin goes to Gtin, so swapping them at a call site silently exchanges the
     * two codes.
     */
    public BasketItem(Long id,
                      String articleGuid,
                      String articleNumber,
                      String featureName,
                      String brandName,
                      String longDescription,
                      String gtinScanned,
                      String gtin,
                      String pluk,
                      Integer quantity,
                      String basePriceDescription,
                      Boolean depositFlag,
                      Double depositPrice,
                      Boolean isDiscountable,
                      String discountArticleNumber,
                      String discountCheckDigit,
                      String discountDescription,
                      String discountGtin,
                      Double discountPercent,
                      Double discountPrice,
                      Integer discountQuantity,
                      String discountTemplate,
                      Double discountWeight,
                      String packingUnit,
                      String packShotImageGuid,
                      Boolean isAgeRequired,
                      String requiredAge,
                      Double retailPrice,
                      String imageName,
                      String imageUrl) {
        this.id = id;
        ArticleGuid = articleGuid;
        ArticleNumber = articleNumber;
        FeatureName = featureName;
        BrandName = brandName;
        LongDescription = longDescription;
        Gtin = gtin;
        ScannedCode = gtinScanned;
        Pluk = pluk;
        Quantity = quantity;
        BasePriceDescription = basePriceDescription;
        DepositFlag = depositFlag;
        DepositPrice = depositPrice;
        IsDiscountable = isDiscountable;
        DiscountArticleNumber = discountArticleNumber;
        DiscountCheckDigit = discountCheckDigit;
        DiscountDescription = discountDescription;
        DiscountGtin = discountGtin;
        DiscountPercent = discountPercent;
        DiscountPrice = discountPrice;
        DiscountQuantity = discountQuantity;
        DiscountTemplate = discountTemplate;
        DiscountWeight = discountWeight;
        PackingUnit = packingUnit;
        PackShotImageGuid = packShotImageGuid;
        IsAgeRequired = isAgeRequired;
        RequiredAge = requiredAge;
        RetailPrice = retailPrice;
        ImageName = imageName;
        ImageUrl = imageUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleGuid() {
        return ArticleGuid;
    }

    public void setArticleGuid(String articleGuid) {
        ArticleGuid = articleGuid;
    }

    public String getArticleNumber() {
        return ArticleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        ArticleNumber = articleNumber;
    }

    public String getFeatureName() {
        return FeatureName;
    }

    public void setFeatureName(String featureName) {
        FeatureName = featureName;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }

    public String getScannedCode() {
        return ScannedCode;
    }

    public void setScannedCode(String _ScannedCode) {
        ScannedCode = _ScannedCode;
    }

    public String getGtin() {
        return Gtin;
    }

    public void setGtin(String gtin) {
        Gtin = gtin;
    }

    public String getPluk() {
        return Pluk;
    }

    public void setPluk(String pluk) {
        Pluk = pluk;
    }

    public Integer getQuantity() {
        return Quantity;
    }

    public void setQuantity(Integer quantity) {
        Quantity = quantity;
    }

    public String getBasePriceDescription() {
        return BasePriceDescription;
    }

    public void setBasePriceDescription(String basePriceDescription) {
        BasePriceDescription = basePriceDescription;
    }

    public Boolean getDepositFlag() {
        return DepositFlag;
    }

    public void setDepositFlag(Boolean depositFlag) {
        DepositFlag = depositFlag;
    }

    public Double getDepositPrice() {
        return DepositPrice;
    }

    public void setDepositPrice(Double depositPrice) {
        DepositPrice = depositPrice;
    }

    public Boolean getIsDiscountable() {
        return IsDiscountable;
    }

    public void setIsDiscountable(Boolean isDiscountable) {
        IsDiscountable = isDiscountable;
    }

    public String getDiscountArticleNumber() {
        return DiscountArticleNumber;
    }

    public void setDiscountArticleNumber(String discountArticleNumber) {
        DiscountArticleNumber = discountArticleNumber;
    }

    public String getDiscountCheckDigit() {
        return DiscountCheckDigit;
    }

    public void setDiscountCheckDigit(String discountCheckDigit) {
        DiscountCheckDigit = discountCheckDigit;
    }

    public String getDiscountDescription() {
        return DiscountDescription;
    }

    public void setDiscountDescription(String discountDescription) {
        DiscountDescription = discountDescription;
    }

    public String getDiscountGtin() {
        return DiscountGtin;
    }

    public void setDiscountGtin(String discountGtin) {
        DiscountGtin = discountGtin;
    }

    public Double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        DiscountPercent = discountPercent;
    }

    public Double getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        DiscountPrice = discountPrice;
    }

    public Integer getDiscountQuantity() {
        return DiscountQuantity;
    }

    public void setDiscountQuantity(Integer discountQuantity) {
        DiscountQuantity = discountQuantity;
    }

    public String getDiscountTemplate() {
        return DiscountTemplate;
    }

    public void setDiscountTemplate(String discountTemplate) {
        DiscountTemplate = discountTemplate;
    }

    public Double getDiscountWeight() {
        return DiscountWeight;
    }

    public void setDiscountWeight(Double discountWeight) {
        DiscountWeight = discountWeight;
    }

    public String getPackingUnit() {
        return PackingUnit;
    }

    public void setPackingUnit(String packingUnit) {
        PackingUnit = packingUnit;
    }

    public String getPackShotImageGuid() {
        return PackShotImageGuid;
    }

    public void setPackShotImageGuid(String packShotImageGuid) {
        PackShotImageGuid = packShotImageGuid;
    }

    public Boolean getIsAgeRequired() {
        return IsAgeRequired;
    }

    public void setIsAgeRequired(Boolean isAgeRequired) {
        IsAgeRequired = isAgeRequired;
    }

    public String getRequiredAge() {
        return RequiredAge;
    }

    public void setRequiredAge(String requiredAge) {
        RequiredAge = requiredAge;
    }

    public Double getRetailPrice() {
        return RetailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        RetailPrice = retailPrice;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    /**
     * Line total without deposit, equal to Quantity times one unit price. The unit price is
     * DiscountPrice when DiscountPercent is above 0 and RetailPrice otherwise, with every null
     * read as 0. Example: Quantity 3, RetailPrice 2.00, DiscountPercent 20, DiscountPrice 1.60
     * gives 3 × 1.60 = 4.80; with DiscountPercent 0 it gives 3 × 2.00 = 6.00. If DiscountPercent
     * is above 0 but DiscountPrice is null, the result is 0.
     */
    public double getPosPrice() {
        int quantity = (Quantity != null) ? Quantity : 0;

        double discount = (DiscountPercent != null) ? DiscountPercent : 0;
        double price = 0;
        if (discount > 0) {
            price = (DiscountPrice != null) ? DiscountPrice : price;
        } else {
            price = (RetailPrice != null) ? RetailPrice : price;
        }
        return quantity * price;
    }

    /**
     * Deposit for the whole line, with null Quantity or DepositPrice counting as 0. Example:
     * Quantity 6 and DepositPrice 0.25 give 1.50. It ignores DepositFlag, so the flag affects the
     * total only through the price that was stored.
     */
    public double getPosDepositPrice() {
        double deposit = (DepositPrice != null) ? DepositPrice : 0;
        return ((Quantity != null) ? Quantity : 0) * deposit;
    }
}
