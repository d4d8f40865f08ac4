/*
 * Holds one row of the SHOPPING_LIST_MODEL table as plain boxed fields, each with a getter and a
 * setter. ShoppingListModelDao fills instances from a cursor and reads them back through the
 * getters when writing. The four quantity fields are independent Integers, and no setter checks
 * them against each other. A Quantity of 7 with a MaxQuantity of 5 is therefore kept and stored as
 * given. Null in any field stands for an SQL NULL column.
 */
package de.rennemex.mlfbase;

/**
 * One entry of the recipe shopping list with its quantity rules. Entity stored by ShoppingListModelDao.
 */
public class ShoppingListModel
{
    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id.
     */
    private Long id;
    private String ItemName;
    /**
     * Widened to a long when bound and narrowed back with getInt on read, so every Integer value
     * survives the round trip.
     */
    private Integer Quantity;
    private Integer MinQuantity;
    private Integer MaxQuantity;
    /**
     * Stored as given; this class does not reject zero or negative steps.
     */
    private Integer QuantityStep;
    private String QuantityUnit;
    private String Origin;
    /**
     * Stored and read as a plain Integer with no range check.
     */
    private Integer CellMode;
    private String ArticleGuid;
    private String FromModule;

    public ShoppingListModel()
    {
    }

    /**
     * Leaves all other fields null, including the four quantity fields, which then save as NULL.
     */
    public ShoppingListModel(Long id)
    {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public ShoppingListModel(Long id, String itemName, Integer quantity, Integer minQuantity, Integer maxQuantity, Integer quantityStep, String quantityUnit, String origin, Integer cellMode, String articleGuid, String fromModule) {
        this.id = id;
        this.ItemName = itemName;
        this.Quantity = quantity;
        this.MinQuantity = minQuantity;
        this.MaxQuantity = maxQuantity;
        this.QuantityStep = quantityStep;
        this.QuantityUnit = quantityUnit;
        this.Origin = origin;
        this.CellMode = cellMode;
        this.ArticleGuid = articleGuid;
        this.FromModule = fromModule;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemName() {
        return this.ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public Integer getQuantity() {
        return this.Quantity;
    }

    public void setQuantity(Integer Quantity) {
        this.Quantity = Quantity;
    }

    public Integer getMinQuantity() {
        return this.MinQuantity;
    }

    public void setMinQuantity(Integer MinQuantity) {
        this.MinQuantity = MinQuantity;
    }

    public Integer getMaxQuantity() {
        return this.MaxQuantity;
    }

    public void setMaxQuantity(Integer MaxQuantity) {
        this.MaxQuantity = MaxQuantity;
    }

    public Integer getQuantityStep() {
        return this.QuantityStep;
    }

    public void setQuantityStep(Integer QuantityStep) {
        this.QuantityStep = QuantityStep;
    }

    public String getQuantityUnit() {
        return this.QuantityUnit;
    }

    public void setQuantityUnit(String QuantityUnit) {
        this.QuantityUnit = QuantityUnit;
    }

    public String getOrigin() {
        return this.Origin;
    }

    public void setOrigin(String Origin) {
        this.Origin = Origin;
    }

    public Integer getCellMode() {
        return this.CellMode;
    }

    public void setCellMode(Integer CellMode) {
        this.CellMode = CellMode;
    }

    public String getArticleGuid() {
        return this.ArticleGuid;
    }

    public void setArticleGuid(String ArticleGuid) {
        this.ArticleGuid = ArticleGuid;
    }

    public String getFromModule() {
        return this.FromModule;
    }

    public void setFromModule(String FromModule) {
        this.FromModule = FromModule;
    }
}
