/*
 * Holds one basket line as a plain mutable bean with thirty nullable fields, filled either one at
 * a time through setters or all at once through the positional constructor, and read back through
 * matching getters. No method validates, converts or derives anything, so each value comes back
 * exactly as it was stored, null included.
 */
package de.rennemex.mlfbase;

public class BasketItemModel {

    /**
     * id is the only field whose name starts in lowercase and the only one the single-argument
     * constructor sets; otherwise it stays null until setId is called.
     */
    private Long id;
    /**
     * Every field uses a wrapper type (String, Integer, Double, Boolean) rather than a primitive,
     * so null can stand for "not set", and a fresh instance from the no-argument constructor has
     * all thirty fields null.
     */
    private String ArticleGuid;
    private String ArticleNumber;
    private String FeatureName;
    private String BrandName;
    private String LongDescription;
    private String ScannedCode;
    private String Gtin;
    private String Pluk;
    /**
     * Quantity and DiscountQuantity are Integer, so arithmetic on an unset value unboxes null and
     * throws NullPointerException.
     */
    private Integer Quantity;
    private String BasePriceDescription;
    /**
     * The Boolean flags start out null, not false: if (item.getDepositFlag()) throws
     * NullPointerException on a fresh instance, while Boolean.TRUE.equals(item.getDepositFlag())
     * treats null as false.
     */
    private Boolean DepositFlag;
    /**
     * Price, percent and weight fields are binary floating point, so 0.1 + 0.2 yields
     * 0.30000000000000004 and sums of them can carry such tails into display.
     */
    private Double DepositPrice;
    private Boolean IsDiscountable;
    private String DiscountArticleNumber;
    private String DiscountCheckDigit;
    private String DiscountDescription;
    private String DiscountGtin;
    private Double DiscountPercent;
    private Double DiscountPrice;
    private Integer DiscountQuantity;
    private String DiscountTemplate;
    private Double DiscountWeight;
    private String PackingUnit;
    private String PackShotImageGuid;
    private Boolean IsAgeRequired;
    private String RequiredAge;
    private Double RetailPrice;
    private String ImageName;
    private String ImageUrl;

    /**
     * Leaves every field null, for callers that build the object first and fill it through
     * setters.
     */
    public BasketItemModel() {

    }

    public BasketItemModel(Long id) {
        this.id = id;
    }

    /**
     * Assigns each parameter to the field of the same name; many neighbouring parameters share a
     * type (ArticleGuid, ArticleNumber, FeatureName and BrandName are all String), so passing two
     * of them swapped still compiles and silently stores values in the wrong fields.
     */
    public BasketItemModel(Long id, String ArticleGuid, String ArticleNumber, String FeatureName, String BrandName, String LongDescription, String ScannedCode, String Gtin, String Pluk, Integer Quantity, String BasePriceDescription, Boolean DepositFlag, Double DepositPrice, Boolean IsDiscountable, String DiscountArticleNumber, String DiscountCheckDigit, String DiscountDescription, String DiscountGtin, Double DiscountPercent, Double DiscountPrice, Integer DiscountQuantity, String DiscountTemplate, Double DiscountWeight, String PackingUnit, String PackShotImageGuid, Boolean IsAgeRequired, String RequiredAge, Double RetailPrice, String ImageName, String ImageUrl) {
        this.id = id;
        this.ArticleGuid = ArticleGuid;
        this.ArticleNumber = ArticleNumber;
        this.FeatureName = FeatureName;
        this.BrandName = BrandName;
        this.LongDescription = LongDescription;
        this.ScannedCode = ScannedCode;
        this.Gtin = Gtin;
        this.Pluk = Pluk;
        this.Quantity = Quantity;
        this.BasePriceDescription = BasePriceDescription;
        this.DepositFlag = DepositFlag;
        this.DepositPrice = DepositPrice;
        this.IsDiscountable = IsDiscountable;
        this.DiscountArticleNumber = DiscountArticleNumber;
        this.DiscountCheckDigit = DiscountCheckDigit;
        this.DiscountDescription = DiscountDescription;
        this.DiscountGtin = DiscountGtin;
        this.DiscountPercent = DiscountPercent;
        this.DiscountPrice = DiscountPrice;
        this.DiscountQuantity = DiscountQuantity;
        this.DiscountTemplate = DiscountTemplate;
        this.DiscountWeight = DiscountWeight;
        this.PackingUnit = PackingUnit;
        this.PackShotImageGuid = PackShotImageGuid;
        this.IsAgeRequired = IsAgeRequired;
        this.RequiredAge = RequiredAge;
        this.RetailPrice = RetailPrice;
        this.ImageName = ImageName;
        this.ImageUrl = ImageUrl;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Replaces the id without any check, so passing null returns the object to the "no id" state.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleGuid() {
        return this.ArticleGuid;
    }

    public void setArticleGuid(String ArticleGuid) {
        this.ArticleGuid = ArticleGuid;
    }

    public String getArticleNumber() {
        return this.ArticleNumber;
    }

    public void setArticleNumber(String ArticleNumber) {
        this.ArticleNumber = ArticleNumber;
    }


    public String getFeatureName() {
        return this.FeatureName;
    }

    public void setFeatureName(String FeatureName) {
        this.FeatureName = FeatureName;
    }

    public String getBrandName() {
        return this.BrandName;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public String getLongDescription() {
        return this.LongDescription;
    }

    public void setLongDescription(String LongDescription) {
        this.LongDescription = LongDescription;
    }

    public String getScannedCode() {
        return this.ScannedCode;
    }

    public void setScannedCode(String ScannedCode) {
        this.ScannedCode = ScannedCode;
    }

    public String getGtin() {
        return this.Gtin;
    }

    public void setGtin(String Gtin) {
        this.Gtin = Gtin;
    }

    public String getPluk() {
        return this.Pluk;
    }

    public void setPluk(String Pluk) {
        this.Pluk = Pluk;
    }

    public Integer getQuantity() {
        return this.Quantity;
    }

    /**
     * Setters store the argument as given: setQuantity(-3) and setQuantity(null) are both kept and
     * returned unchanged by getQuantity.
     */
    public void setQuantity(Integer Quantity) {
        this.Quantity = Quantity;
    }

    public String getBasePriceDescription() {
        return this.BasePriceDescription;
    }

    public void setBasePriceDescription(String BasePriceDescription) {
        this.BasePriceDescription = BasePriceDescription;
    }

    public Boolean getDepositFlag() {
        return this.DepositFlag;
    }

    public void setDepositFlag(Boolean DepositFlag) {
        this.DepositFlag = DepositFlag;
    }

    public Double getDepositPrice() {
        return this.DepositPrice;
    }

    public void setDepositPrice(Double DepositPrice) {
        this.DepositPrice = DepositPrice;
    }

    /**
     * The getter is named after the boxed field IsDiscountable and returns null when unset, so the
     * same unboxing rule applies as for DepositFlag.
     */
    public Boolean getIsDiscountable() {
        return this.IsDiscountable;
    }

    public void setIsDiscountable(Boolean IsDiscountable) {
        this.IsDiscountable = IsDiscountable;
    }

    public String getDiscountArticleNumber() {
        return this.DiscountArticleNumber;
    }

    public void setDiscountArticleNumber(String DiscountArticleNumber) {
        this.DiscountArticleNumber = DiscountArticleNumber;
    }

    public String getDiscountCheckDigit() {
        return this.DiscountCheckDigit;
    }

    public void setDiscountCheckDigit(String DiscountCheckDigit) {
        this.DiscountCheckDigit = DiscountCheckDigit;
    }

    public String getDiscountDescription() {
        return this.DiscountDescription;
    }

    public void setDiscountDescription(String DiscountDescription) {
        this.DiscountDescription = DiscountDescription;
    }

    public String getDiscountGtin() {
        return this.DiscountGtin;
    }

    public void setDiscountGtin(String DiscountGtin) {
        this.DiscountGtin = DiscountGtin;
    }

    public Double getDiscountPercent() {
        return this.DiscountPercent;
    }

    /**
     * DiscountPercent and DiscountPrice are independent; setting one never recomputes the other or
     * RetailPrice.
     */
    public void setDiscountPercent(Double DiscountPercent) {
        this.DiscountPercent = DiscountPercent;
    }

    public Double getDiscountPrice() {
        return this.DiscountPrice;
    }

    public void setDiscountPrice(Double DiscountPrice) {
        this.DiscountPrice = DiscountPrice;
    }

    public Integer getDiscountQuantity() {
        return this.DiscountQuantity;
    }

    public void setDiscountQuantity(Integer DiscountQuantity) {
        this.DiscountQuantity = DiscountQuantity;
    }

    public String getDiscountTemplate() {
        return this.DiscountTemplate;
    }

    public void setDiscountTemplate(String DiscountTemplate) {
        this.DiscountTemplate = DiscountTemplate;
    }

    public Double getDiscountWeight() {
        return this.DiscountWeight;
    }

    public void setDiscountWeight(Double DiscountWeight) {
        this.DiscountWeight = DiscountWeight;
    }

    public String getPackingUnit() {
        return this.PackingUnit;
    }

    public void setPackingUnit(String PackingUnit) {
        this.PackingUnit = PackingUnit;
    }

    public String getPackShotImageGuid() {
        return this.PackShotImageGuid;
    }

    public void setPackShotImageGuid(String PackShotImageGuid) {
        this.PackShotImageGuid = PackShotImageGuid;
    }

    public Boolean getIsAgeRequired() {
        return this.IsAgeRequired;
    }

    public void setIsAgeRequired(Boolean IsAgeRequired) {
        this.IsAgeRequired = IsAgeRequired;
    }

    /**
     * RequiredAge is a String stored separately from the Boolean IsAgeRequired, so nothing keeps
     * the two consistent; RequiredAge can hold a value while IsAgeRequired is false or null.
     */
    public String getRequiredAge() {
        return this.RequiredAge;
    }

    public void setRequiredAge(String RequiredAge) {
        this.RequiredAge = RequiredAge;
    }

    public Double getRetailPrice() {
        return this.RetailPrice;
    }

    /**
     * RetailPrice is stored as given and is not adjusted by any discount or deposit field.
     */
    public void setRetailPrice(Double RetailPrice) {
        this.RetailPrice = RetailPrice;
    }

    public String getImageName() {
        return this.ImageName;
    }

    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    public String getImageUrl() {
        return this.ImageUrl;
    }

    /**
     * Stores any string without parsing it as a URL, so a malformed value only shows up where the
     * caller uses it; ImageName is kept separately and is not derived from it.
     */
    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }



}
