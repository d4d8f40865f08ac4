/*
 * Holds one cached image entry: a row id, the image URL, the hash returned for it, and two Long
 * timestamps for expiry and last change. Everything goes through plain getters and setters that
 * store values as given, without checks.
 */
package de.rennemex.mlfbase;

/**
 * One cached image URL with the hash the cache service gave for it and its expiry. Entity stored by ImageModelDao.
 */
public class ImageModel
{
    private Long id;
    private String URL;
    private String Hash;
    private Long ExpirationDate;
    private Long Modified;

    public ImageModel()
    {
    }

    public ImageModel(Long id)
    {
        this.id = id;
    }

    /**
     * Every argument may be null and is kept as it is; the parameter uRL fills the field URL.
     */
    public ImageModel(Long id, String uRL, String hash, Long expirationDate, Long modified) {
        this.id = id;
        this.URL = uRL;
        this.Hash = hash;
        this.ExpirationDate = expirationDate;
        this.Modified = modified;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getURL() {
        return this.URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getHash() {
        return this.Hash;
    }

    public void setHash(String Hash) {
        this.Hash = Hash;
    }

    public Long getExpirationDate() {
        return this.ExpirationDate;
    }

    public void setExpirationDate(Long ExpirationDate) {
        this.ExpirationDate = ExpirationDate;
    }

    public Long getModified() {
        return this.Modified;
    }

    public void setModified(Long Modified) {
        this.Modified = Modified;
    }
}
