/*
 * Holds one row of the SHOPPING_LIST_V2_MODEL table as plain boxed fields, each with a getter and
 * a setter. ShoppingListV2ModelDao builds instances from cursor rows and reads them back when
 * writing. Null in any field stands for an SQL NULL column and is kept through a save and a
 * reload.
 */
package de.rennemex.mlfbase;

/**
 * One entry of the shopping list; ticked entries are Checked. Entity stored by ShoppingListV2ModelDao.
 */
public class ShoppingListV2Model
{
    /**
     * Null until the row is inserted; the DAO then writes the SQLite row id here.
     */
    private Long id;
    private String ItemName;
    /**
     * Unlike ShoppingListModel's Integer quantity, this is free text stored in a TEXT column, so
     * any string is kept as is.
     */
    private String Quantity;
    /**
     * Three-state flag stored as 1, 0 or NULL. On reading, any nonzero column value becomes true.
     */
    private Boolean Checked;
    private String Origin;
    private String OriginFeatureName;
    private String ArticleGuid;
    private String EanNumber;
    /**
     * Stored unchanged in an INTEGER column; no unit is applied by the shown code.
     */
    private Long Timestamp;

    public ShoppingListV2Model()
    {
    }

    /**
     * Leaves every other field null, so Checked saves as NULL rather than false.
     */
    public ShoppingListV2Model(Long id)
    {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public ShoppingListV2Model(Long id, String itemName, String quantity, Boolean checked, String origin, String originFeatureName, String articleGuid, String eanNumber, Long timestamp) {
        this.id = id;
        this.ItemName = itemName;
        this.Quantity = quantity;
        this.Checked = checked;
        this.Origin = origin;
        this.OriginFeatureName = originFeatureName;
        this.ArticleGuid = articleGuid;
        this.EanNumber = eanNumber;
        this.Timestamp = timestamp;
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

    public String getQuantity() {
        return this.Quantity;
    }

    public void setQuantity(String Quantity) {
        this.Quantity = Quantity;
    }

    public Boolean getChecked() {
        return this.Checked;
    }

    public void setChecked(Boolean Checked) {
        this.Checked = Checked;
    }

    public String getOrigin() {
        return this.Origin;
    }

    public void setOrigin(String Origin) {
        this.Origin = Origin;
    }

    public String getOriginFeatureName() {
        return this.OriginFeatureName;
    }

    public void setOriginFeatureName(String OriginFeatureName) {
        this.OriginFeatureName = OriginFeatureName;
    }

    public String getArticleGuid() {
        return this.ArticleGuid;
    }

    public void setArticleGuid(String ArticleGuid) {
        this.ArticleGuid = ArticleGuid;
    }

    public String getEanNumber() {
        return this.EanNumber;
    }

    public void setEanNumber(String EanNumber) {
        this.EanNumber = EanNumber;
    }

    public Long getTimestamp() {
        return this.Timestamp;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }
}
