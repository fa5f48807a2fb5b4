/*
 * Base of the main screen: sets the main layout and puts in it the main web view, with
 * JavaScript on, loading the app's page from assets.
 */
package task;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.task.StorageActivity;

import java.util.Vector;

import jp.co.roland.BossKatana3Editor.R;

import plugin.AndroidPlugin;

public abstract class TaskActivity extends StorageActivity {
    public WebView mainWebView;
    public int designWidth;
    public int designHeight;
    public Vector extraPlugins = new Vector();

    public abstract AndroidPlugin findPlugin(String name);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainWebView = new WebView(this);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) findViewById(R.id.main)).addView(mainWebView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainWebView.loadUrl("file:///android_asset/index.html");
    }
}
