package de.rennemex.mlfbase.utility;

import android.net.Uri;

/**
 * Builds the URLs of the article service (a module's articles, look-ups by EAN and article
 * number) and of the image services.
 */
public class PEModulesUrlHelper {

    private static Uri.Builder articles(String peApiUrl) {
        return Uri.parse(peApiUrl.endsWith("/") ? peApiUrl + "articles" : peApiUrl + "/articles").buildUpon();
    }

    /** The articles of a category; the article service may be named in the module. */
    public static String GetArticles(String peApiUrl, String articleService, String category) {
        Uri.Builder b = articles(peApiUrl);
        if (articleService != null && !articleService.isEmpty()) {
            b.appendQueryParameter("Service", articleService);
        }
        return b.appendQueryParameter("Category", category == null ? "" : category)
                .appendQueryParameter("UserGuid", "")
                .appendQueryParameter("Udid", de.rennemex.mlfbase.App.getInstance().PhoneID)
                .build().toString();
    }

    public static String GetArticle(String peApiUrl, String ean) {
        return articles(peApiUrl).appendQueryParameter("Ean", ean).build().toString();
    }

    public static String GetArticlesByEan(String peApiUrl, String ean, String category) {
        return articles(peApiUrl).appendQueryParameter("Category", category == null ? "" : category)
                .appendQueryParameter("Ean", ean).build().toString();
    }

    public static String GetAllArticlesByArticleNumber(String peApiUrl, String articleNumber) {
        return articles(peApiUrl).appendQueryParameter("ArticleNumber", articleNumber).build().toString();
    }

    /** An image of the image service in the given size. */
    public static String getImageUrlForPEImageService(String imageService, String imageId, int width, int height) {
        return Uri.parse(imageService).buildUpon().appendQueryParameter("id", imageId)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build().toString();
    }

    /** An article rendered by the live-info service with a template. */
    public static String getImageUrlForPELiveInfoService(String service, String articleGuid, String template, int width, int height) {
        return Uri.parse(service).buildUpon().appendQueryParameter("ArticleGuid", articleGuid)
                .appendQueryParameter("Template", template)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build().toString();
    }

    /** The query of an image URL, by which the cache service knows the image. */
    public static String getQueryFromPEImageServiceUrl(String imageUrl) {
        int at = imageUrl.indexOf('?');
        return at < 0 ? "" : imageUrl.substring(at + 1);
    }
}
