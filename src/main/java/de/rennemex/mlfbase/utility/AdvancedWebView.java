/*
 * Routes the WebView's client and download callbacks to one Listener for page starts, finishes,
 * main-frame errors, downloads and link overrides. A private ForwardingClient is installed on the
 * superclass at construction. setWebViewClient is overridden to replace only the delegate, so the
 * forwarder stays in place and passes page callbacks first to the delegate, then to the Listener.
 * For link loading the Listener is asked first, and the delegate only when the Listener answers
 * false.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that tells a listener when pages start, finish and fail, which links are followed and
 * which downloads are asked for. A WebViewClient set on it still gets every call.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, String userAgent, long contentLength);

        void onExternalPageRequest(String url);

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
    }

    private Listener listener;
    /**
     * Starts as a plain WebViewClient, so the forwarder has a delegate before any setWebViewClient
     * call.
     */
    private WebViewClient client = new WebViewClient();

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // super is needed because this class's setWebViewClient only stores the delegate. Without
        // it the forwarder would never be registered.
        super.setWebViewClient(new ForwardingClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                // The file name is guessed from URL, Content-Disposition and MIME type. With no
                // listener set, the request is dropped.
                listener.onDownloadRequested(url, android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, userAgent, contentLength);
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    private class ForwardingClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
            // Only main-frame failures reach the listener. A failing sub-resource such as an image
            // goes to the delegate alone.
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A true from the listener ends the decision without asking the delegate.
            if (listener != null && listener.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return client.shouldOverrideUrlLoading(view, request);
        }
    }
}
