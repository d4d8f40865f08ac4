/*
 * Plain entity for one row of the ADVERTISING_MODEL table, read and written by AdvertisingModelDao
 * in the column order of its full constructor.
 */
package de.rennemex.mlfbase;

public class AdvertisingModel
{
    /**
     * Null until the row is inserted; the DAO then sets it to the row id SQLite assigned.
     */
    private Long id;
    private String FeatureName;
    private String ArticleNumber;
    private Long NextDisplay;
    /**
     * Stored as 1 or 0 and left null when unset, so a caller must handle a null result.
     */
    private Boolean IsLastDisplayed;

    public AdvertisingModel()
    {
    }

    public AdvertisingModel(Long id)
    {
        this.id = id;
    }

    /**
     * The argument order matches the column order that AdvertisingModelDao.readEntity reads.
     */
    public AdvertisingModel(Long id, String featureName, String articleNumber, Long nextDisplay, Boolean isLastDisplayed) {
        this.id = id;
        this.FeatureName = featureName;
        this.ArticleNumber = articleNumber;
        this.NextDisplay = nextDisplay;
        this.IsLastDisplayed = isLastDisplayed;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeatureName() {
        return this.FeatureName;
    }

    public void setFeatureName(String FeatureName) {
        this.FeatureName = FeatureName;
    }

    public String getArticleNumber() {
        return this.ArticleNumber;
    }

    public void setArticleNumber(String ArticleNumber) {
        this.ArticleNumber = ArticleNumber;
    }

    public Long getNextDisplay() {
        return this.NextDisplay;
    }

    public void setNextDisplay(Long NextDisplay) {
        this.NextDisplay = NextDisplay;
    }

    public Boolean getIsLastDisplayed() {
        return this.IsLastDisplayed;
    }

    public void setIsLastDisplayed(Boolean isLastDisplayed) {
        IsLastDisplayed = isLastDisplayed;
    }
}
