package de.rennemex.mlfbase.utility;

/**
 * Address (ending with "/") and access key of the cache service's config call.
 */
public class PeCacheServiceSettings {
    public String url;
    public String key;

    public PeCacheServiceSettings(String url, String key) {
        this.url = url;
        this.key = key;
    }
}
