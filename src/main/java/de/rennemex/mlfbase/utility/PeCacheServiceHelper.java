package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;

/**
 * Where the cache service's config call goes. It is needed before any configuration exists, so
 * it is a setting of the app (resources cache_service_url and cache_service_key).
 */
public class PeCacheServiceHelper {

    public static PeCacheServiceSettings getCacheServiceConfigSettings() {
        return new PeCacheServiceSettings(App.getInstance().getString(R.string.cache_service_url),
                App.getInstance().getString(R.string.cache_service_key));
    }
}
