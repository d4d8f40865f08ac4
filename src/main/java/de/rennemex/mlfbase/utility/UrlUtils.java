package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

public class UrlUtils {
    private final static String UTF8 = StandardCharsets.UTF_8.toString();

    public static String addHttpProtocol(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        if (!source.toLowerCase().startsWith("http")) {
            source = "http://" + source;
        }

        return source;
    }

    private static String decodeParam(String value) {
        String decodedUrl = value;

        try {
            // Form decoding, so '+' becomes a space and "%26" becomes '&'.
            decodedUrl = URLDecoder.decode(value, UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decodedUrl;
    }

    public static String encodeParam(String value) {
        String encodedUrl = value;

        try {
            // Form encoding, e.g. "a b&c" becomes "a+b%26c".
            encodedUrl = URLEncoder.encode(value, UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedUrl;
    }

    public static String encodeURLPathComponent(String value) {
        String result = value;

        try {
            // A URI built from a path alone quotes characters that are illegal in a path, e.g. "a
            // b" becomes "a%20b", and toASCIIString also escapes non-ASCII text. Input the URI
            // parser rejects is returned as given.
            URI uri = new URI(null, null, value, null);
            result =  uri.toASCIIString();
        } catch (URISyntaxException ignored) {
        }

        return result;
    }

    public static String decodeUrl(String url) {
        String decodedUrl = url;

        try {
            // Throws for text that is not a valid URI, such as an unescaped space, and the URL is
            // then returned unchanged.
            URI uri = new URI(url);
            String query = uri.getRawQuery();

            if (!TextUtils.isEmpty(query)) {
                // Each pair is split at its first '=' only, so values may contain '='. Only values
                // are decoded, and pairs without '=' pass through as is: "q=a%20b&f" becomes "q=a
                // b&f".
                String queryNew = Arrays.stream(query.split("&"))
                        .map(x -> {
                            String[] kv = x.split("=", 2);
                            return kv.length < 2 ? x : kv[0] + "=" + decodeParam(kv[1]);
                        })
                        .collect(Collectors.joining("&"));

                String fragment = uri.getRawFragment();
                // The URL is rebuilt from the text before the first '?', the decoded query and the
                // raw fragment. A URL without a query is returned untouched.
                decodedUrl = String.format("%s?%s", url.split("\\?")[0], queryNew)
                        + (fragment != null ? "#" + fragment : "");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return decodedUrl;
    }

    public static String encodeUrl(String url) {
        try {
            URL urlNew = new URL(url);
            // IDN turns the host into its ASCII form, and toASCIIString escapes the remaining
            // non-ASCII characters. The constructor quotes every '%' as "%25", so an escape that
            // the URL already held is put back: "a%20b" stays "a%20b", while "100%" becomes
            // "100%25". On any parse failure the URL is returned unchanged.
            URI uri = new URI(urlNew.getProtocol(), urlNew.getUserInfo(), IDN.toASCII(urlNew.getHost()), urlNew.getPort(), urlNew.getPath(), urlNew.getQuery(), urlNew.getRef());
            url = uri.toASCIIString().replaceAll("%25(\\p{XDigit}{2})", "%$1");
        } catch (URISyntaxException | MalformedURLException ignored) {
        }

        return url;
    }
}
