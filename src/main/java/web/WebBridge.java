/*
 * The secondary web view's client and script bridge: a finished page sets pageLoaded and
 * currentUrl.
 */
package web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebBridge extends WebViewClient {
    public boolean pageLoaded;
    public String currentUrl;
    public WebViewHandler handler;

    @Override
    public void onPageFinished(WebView view, String url) {
        pageLoaded = true;
        currentUrl = url;
    }
}
