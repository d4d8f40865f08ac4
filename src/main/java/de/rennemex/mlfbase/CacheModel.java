/*
 * Holds one row of the CACHE_MODEL table as plain nullable fields. CacheModelDao reads a cursor
 * row into the eleven-argument constructor or into the setters, and writes the getters back into
 * an insert or update statement. Every field is a boxed type, so null stands for an SQL NULL
 * column rather than for a zero or false default.
 */
package de.rennemex.mlfbase;

/**
 * One cached data set of a module (the JSON Value of its articles), with its source URL, hash and times. Entity stored by CacheModelDao.
 */
public class CacheModel
{
    /**
     * Row key. It stays null on a new object until an insert, after which the DAO writes the
     * assigned row id back through setId.
     */
    private Long id;
    private String FeatureName;
    private String FeatureType;
    private String Category;
    private String URL;
    private String Value;
    private String Hash;
    /**
     * Boxed so that a missing priority round-trips as NULL. The DAO stores it with bindLong and
     * reads it back with getInt.
     */
    private Integer Priority;
    /**
     * The three time fields are stored as INTEGER columns. Nothing in this class fixes their unit
     * or checks their order.
     */
    private Long CreatedDate;
    private Long UpdateDate;
    private Long LastUsed;

    public CacheModel()
    {
    }

    /**
     * Sets only the key. Every other field stays null until its setter is called.
     */
    public CacheModel(Long id)
    {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that readEntity reads.
     */
    public CacheModel(Long id, String featureName, String featureType, String category, String uRL, String value, String hash, Integer priority, Long createdDate, Long updateDate, Long lastUsed) {
        this.id = id;
        this.FeatureName = featureName;
        this.FeatureType = featureType;
        this.Category = category;
        this.URL = uRL;
        this.Value = value;
        this.Hash = hash;
        this.Priority = priority;
        this.CreatedDate = createdDate;
        this.UpdateDate = updateDate;
        this.LastUsed = lastUsed;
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

    public String getFeatureType() {
        return this.FeatureType;
    }

    public void setFeatureType(String FeatureType) {
        this.FeatureType = FeatureType;
    }

    public String getCategory() {
        return this.Category;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public String getURL() {
        return this.URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getValue() {
        return this.Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }

    public String getHash() {
        return this.Hash;
    }

    public void setHash(String Hash) {
        this.Hash = Hash;
    }

    public Integer getPriority() {
        return this.Priority;
    }

    public void setPriority(Integer Priority) {
        this.Priority = Priority;
    }

    public Long getCreatedDate() {
        return this.CreatedDate;
    }

    public void setCreatedDate(Long CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    public Long getUpdateDate() {
        return this.UpdateDate;
    }

    public void setUpdateDate(Long UpdateDate) {
        this.UpdateDate = UpdateDate;
    }

    public Long getLastUsed() {
        return this.LastUsed;
    }

    public void setLastUsed(Long LastUsed) {
        this.LastUsed = LastUsed;
    }
}
