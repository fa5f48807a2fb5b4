/*
 * Hosts a web-based UI and bridges it to native plugins. onCreate sets up edge-to-edge insets and
 * status-bar styling and builds the plugin list: utility, app, BLE and system, plus a web handler
 * when webEnabled is true. It can also create a second WebView, and it exposes every plugin to
 * mainWebView as a JavaScript interface. Pause, resume and destroy are forwarded to every plugin
 * in list order. Activity and permission results are routed by request code to the BLE plugin or
 * the file chooser, and findPlugin is the shared name lookup these paths use.
 */
package quattro.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import app.layout.LayoutStep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.r_2;

import ble.BleBridge;

import constraint.ConstraintParams;

import core.AppPlugin;

import decor.DecorViewHelper;

import insets.InsetsControllerApi26;
import insets.InsetsControllerApi30;
import insets.LegacyInsetsController;
import viewhelper.ViewInsets;

import java.util.Vector;

import app.layout.LayoutChangeListener;

import plugin.AndroidPlugin;

import support.WindowStyler;

import system.SystemPlugin;

import app.task.InputInsetsListener;
import task.TaskActivity;

import util.UtilPlugin;

import web.AppWebView;
import web.FileChooserClient;
import web.WebBridge;
import web.WebViewHandler;

public class BossAppMainActivity extends TaskActivity {
  public static final int INITIAL_CODE = 0;

  /**
   * When true, onCreate creates the secondary WebView and file-chooser client; onActivityResult
   * reads chromeClient only while this is true, since chromeClient is null otherwise.
   */
  public boolean webEnabled = false;
  public boolean edgeToEdge = true;
  /**
   * Holds AndroidPlugin instances in registration order; findPlugin and the lifecycle methods walk
   * it front to back, so for duplicate names the earlier entry wins.
   */
  public Vector plugins = new Vector();

  public AppWebView webView = null;
  /**
   * Holds the pending file-chooser callback that request code 11 in onActivityResult consumes.
   */
  public FileChooserClient chromeClient = null;

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // On success the scan starts; otherwise, only when a scan callback is pending, cancelScan() is
      // called on it and the scan is finished.
      case 256: {
        BleBridge plugin = (BleBridge)findPlugin("bssBle");
        if (resultCode == RESULT_OK) {
          plugin.startScan();
        }
        else {
          r_2 callback = plugin.scanCallback;
          if (callback != null) {
            callback.cancelScan();
            plugin.finishScan();
          }
        }
        break;
      }

      // One picked URI is passed as a one-element array, while a result with no data string or a
      // non-OK one, such as a cancel, passes null; either way the callback is then cleared so it
      // is used at most once.
      case 11:
        if (webEnabled) {
          String uri = resultCode == RESULT_OK ? data.getDataString() : null;
          if (uri != null) {
            Uri[] uris = { Uri.parse(uri) };
            ValueCallback callback = chromeClient.filePathCallback;
            if (callback != null) {
              callback.onReceiveValue(uris);
              chromeClient.filePathCallback = null;
            }
          }
          else {
            ValueCallback callback = chromeClient.filePathCallback;
            if (callback != null) {
              callback.onReceiveValue(null);
              chromeClient.filePathCallback = null;
            }
          }
        }
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // The insets listener is installed on the root layout only in edge-to-edge mode.
    if (edgeToEdge) {
      View view = findViewById(jp.co.roland.BossKatana3Editor.R.id.main);
      InputInsetsListener listener = new InputInsetsListener(1, this);
      ViewInsets.setInsetsListener(view, listener);
    }

    Window window = this.getWindow();
    View decorView = this.getWindow().getDecorView();
    DecorViewHelper helper = new DecorViewHelper(decorView);
    // Chooses the insets controller by API level: 30 and up wraps the window's own
    // WindowInsetsController, while 26 to 29 and older levels each get a window-based
    // implementation.
    int sdk = Build.VERSION.SDK_INT;
    WindowStyler manager;
    if (sdk >= 30) {
      WindowInsetsController insetsController = window.getInsetsController();
      InsetsControllerApi30 controller = new InsetsControllerApi30(insetsController, helper);
      manager = controller;
      controller.window = window;
    }
    else {
      manager = sdk >= 26 ? new InsetsControllerApi26(window, helper) : new LegacyInsetsController(window, helper);
    }

    // Status-bar icons are set light only when the theme attribute resolves and its data is
    // non-zero; an unresolved attribute counts as false.
    TypedValue value = new TypedValue();
    manager.setLightStatusBars(
      getTheme().resolveAttribute(android.R.attr.windowLightStatusBar, value, true) && value.data != 0 );

    // Order matters, because findPlugin returns the first name match and lifecycle calls run in
    // this order.
    plugins.addElement(new UtilPlugin(this));
    plugins.addElement(new AppPlugin(this));
    plugins.addElement(new BleBridge(this));
    plugins.addElement(new SystemPlugin(this));

    if (webEnabled) {
      // The new view doesn't exist yet, so the zoom comes from mainWebView's size or from the
      // density fallback in computeZoom.
      double zoom = computeZoom();
      AppWebView view = new AppWebView(this);
      view.zoom = zoom;

      // One bridge object is both the "bts" JavaScript interface and the WebViewClient, so script
      // calls and page-load callbacks share its pageLoaded and currentUrl fields.
      WebBridge bridge = new WebBridge();
      bridge.pageLoaded = false;
      bridge.currentUrl = "";
      bridge.handler = null;
      view.addJavascriptInterface(bridge, "bts");
      view.bridge = bridge;
      view.setWebViewClient(bridge);

      WebSettings settings = view.getSettings();
      String userAgent = settings.getUserAgentString();
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setSupportMultipleWindows(true);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setDomStorageEnabled(true);
      settings.setUserAgentString(userAgent + " acme.quattro(Android)");
      settings.setAllowUniversalAccessFromFileURLs(false);
      settings.setMediaPlaybackRequiresUserGesture(false);
      settings.setSupportMultipleWindows(true);
      view.clearCache(true);
      view.setVisibility(View.GONE);
      webView = view;

      // The handler gets the view and is attached to its bridge, then is appended to plugins at
      // the end of this block so it is exposed to script and receives lifecycle calls too.
      WebViewHandler handler = new WebViewHandler(this);
      handler.webView = webView;
      WebBridge webBridge = webView.bridge;
      if (webBridge != null)
        webBridge.handler = handler;
      if (webBridge != null)
        webBridge.handler = handler;

      // The chrome client keeps this activity and stores the filePathCallback that request 11
      // later consumes.
      FileChooserClient client = new FileChooserClient();
      client.filePathCallback = null;
      client.activity = this;
      chromeClient = client;
      webView.setWebChromeClient(chromeClient);

      ConstraintParams params = new ConstraintParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
      params.anchorStart = 0;
      params.anchorTop = 0;
      webView.setLayoutParams(params);
      ((ConstraintLayout)this.findViewById(jp.co.roland.BossKatana3Editor.R.id.main)).addView(webView);

      webView.getSettings().setTextZoom(100);
      webView.setVisibility(View.GONE);
      mainWebView.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
      mainWebView.post(new LayoutStep(8, this));
      plugins.addElement(handler);
    }
    mainWebView.getSettings().setTextZoom(100);

    // Each plugin is exposed to the page as "$$" followed by its name
    for (int i = 0; i < plugins.size(); ++i) {
      AndroidPlugin plugin = (AndroidPlugin)plugins.elementAt(i);
      // Registered on mainWebView, not on the secondary view; for example, a plugin named
      // "bssUtil" becomes $$bssUtil in script.
      mainWebView.addJavascriptInterface(plugin, "$$".concat(plugin.getName()));
    }
  }

  @Override
  public final void onDestroy() {
    // Plugins are released before the secondary WebView is destroyed and before super runs; the
    // list is then emptied and dropped.
    for (int i = 0; i < plugins.size(); ++i) {
      AndroidPlugin plugin = (AndroidPlugin)plugins.elementAt(i);
      plugin.release();
    }
    plugins.clear();
    plugins = null;
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Only plain-text shares with non-null text are forwarded, as fields joined by form feeds. For
    // shared text "hello" this gives "bssUtil\fonShareOpen\ftext/plain\fhello".
    if (Intent.ACTION_SEND.equals(intent.getAction())) {
      switch (intent.getType()) {
        case "text/plain":
          String text = intent.getStringExtra(Intent.EXTRA_TEXT);
          if (text != null) {
            AndroidPlugin plugin = (UtilPlugin)findPlugin("bssUtil");
            if (plugin != null)
              plugin.dispatch("bssUtil" + "\f" +
                "onShareOpen" + "\f" + intent.getType() + "\f" + text);
          }
          break;
      }
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    for (int i = 0; i < plugins.size(); ++i) {
      AndroidPlugin plugin = (AndroidPlugin)plugins.elementAt(i);
      plugin.pause();
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
    // An empty grants array ends the method before the switch, so super is not called either.
    if (grants == null || grants.length == 0)
      return;

    switch (requestCode) {
      // Only the first grant decides: granted starts the scan, and denied ends a pending scan the
      // same way as request 256 in onActivityResult.
      case 257:
        BleBridge plugin = (BleBridge)findPlugin("bssBle");
        if (plugin != null) {
          if (grants[0] == PackageManager.PERMISSION_GRANTED)
            plugin.startScan();
          else {
            r_2 callback = plugin.scanCallback;
            if (callback != null) {
              callback.cancelScan();
              plugin.finishScan();
            }
          }
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grants);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    for (int i = 0; i < plugins.size(); ++i) {
      AndroidPlugin plugin = (AndroidPlugin)plugins.elementAt(i);
      plugin.resume();
    }
  }

  @Override
  public final AndroidPlugin findPlugin(String name) {
    int i;
    // Searches this activity's plugins first, then extraPlugins, and returns null if neither list
    // has the name.
    for (i=0; i<plugins.size(); ++i) {
      AndroidPlugin plugin = (AndroidPlugin)plugins.elementAt(i);
      if (name.equals(plugin.getName()))
        return plugin;
    }

    for (i = 0; i < extraPlugins.size(); ++i)
      if (name.equals(((AndroidPlugin)extraPlugins.elementAt(i)).getName()))
        return (AndroidPlugin)extraPlugins.elementAt(i);
    return null;
  }

  // Zoom in percent that fits the design size into the main view
  public final double computeZoom() {
    // Takes the smaller of the width and height ratios so the design fits both ways, each
    // truncated to a whole percent. A 1080×2000 view with a 1200×1600 design gives min(90, 125) =
    // 90. Without a measured view or design size it falls back to 100 × density, for example 275
    // at density 2.75.
    if (mainWebView != null && designWidth > 0 && designHeight > 0) {
      int viewWidth = mainWebView.getWidth();
      int viewHeight = mainWebView.getHeight();

      if (viewWidth > 0 && viewHeight > 0) {
        return Math.min(
          (int)(100.            * viewWidth / designWidth ),
          (int)(100.            * viewHeight / designHeight) );
      }
    }
    return 100. * getResources().getDisplayMetrics().density;
  }
}
