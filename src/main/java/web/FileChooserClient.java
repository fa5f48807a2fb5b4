/*
 * Opens the system's file chooser for the page (request 11), keeping the callback that the
 * activity's result completes.
 */
package web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class FileChooserClient extends WebChromeClient {
    public ValueCallback filePathCallback;
    public Activity activity;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filePathCallback = callback;
        activity.startActivityForResult(params.createIntent(), 11);
        return true;
    }
}
