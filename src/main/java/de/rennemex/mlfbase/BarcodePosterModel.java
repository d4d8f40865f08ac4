/*
 * Holds the seven values of one scanned poster article as a plain object with a getter and a
 * setter for each value. It has three constructors: empty, with the GUID alone, or with every
 * value. The DAO fills it through the full constructor and reads it back through the getters.
 */
package de.rennemex.mlfbase;

/**
 * One scanned barcode poster article. Entity stored by BarcodePosterModelDao.
 */
public class BarcodePosterModel
{
    private String ArticleGUID;
    private String FeatureName;
    private String ArticleNumber;
    private String ItemTitle;
    /**
     * A boxed Long, so null can stand for a scan with no date.
     */
    private Long ScanDate;
    private String URL;
    private String WebUrlField;

    public BarcodePosterModel()
    {
    }

    /**
     * Sets only the GUID; every other value stays null.
     */
    public BarcodePosterModel(String ArticleGUID)
    {
        this.ArticleGUID = ArticleGUID;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public BarcodePosterModel(String articleGUID, String featureName, String articleNumber, String itemTitle, Long scanDate, String uRL, String webUrlField) {
        this.ArticleGUID = articleGUID;
        this.FeatureName = featureName;
        this.ArticleNumber = articleNumber;
        this.ItemTitle = itemTitle;
        this.ScanDate = scanDate;
        this.URL = uRL;
        this.WebUrlField = webUrlField;
    }

    public String getArticleGUID() {
        return this.ArticleGUID;
    }

    public void setArticleGUID(String ArticleGUID) {
        this.ArticleGUID = ArticleGUID;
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

    public String getItemTitle() {
        return this.ItemTitle;
    }

    public void setItemTitle(String ItemTitle) {
        this.ItemTitle = ItemTitle;
    }

    public Long getScanDate() {
        return this.ScanDate;
    }

    public void setScanDate(Long ScanDate) {
        this.ScanDate = ScanDate;
    }

    public String getURL() {
        return this.URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getWebUrlField() {
        return this.WebUrlField;
    }

    public void setWebUrlField(String WebUrlField) {
        this.WebUrlField = WebUrlField;
    }
}
