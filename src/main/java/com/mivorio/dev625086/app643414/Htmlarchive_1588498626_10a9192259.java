/*
 * Shows HTML pages in a WebView, loading pages from the app's assets when asked and handing
 * non-web links to other apps. onCreate configures the WebView and picks the first page: an asset
 * path from the intent extra, else saved WebView state, else a URL from a string resource.
 * HtmlWebViewClient routes each navigation through handleUrl and keeps lastPageUrl and lastUrl,
 * which the refresh menu, the error dialog and the about:blank handling all read. The loading flag
 * and refreshItem link page start and finish to the menu's progress indicator. HtmlChromeClient
 * answers geolocation prompts, keeping the callback in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult delivers the answer under request code 1.
 */
package com.mivorio.dev625086.app643414;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Htmlarchive_1588498626_10a9192259 extends MivorioActivity {
  int unusedCode = -1;
  private int unusedIndex = -1;
  
  /**
   * Null until onCreateOptionsMenu runs, so showRefreshing and onPageFinished check it before
   * touching the action view.
   */
  MenuItem refreshItem;
  private static ThemeChecker themeChecker = new ThemeChecker();
  /**
   * When true, handleUrl skips the sms/smsto branch and sends every non-internal link to the
   * browser. When false, ordinary web links load inside the WebView.
   */
  private boolean nativeLinks = false;
  /**
   * Set true in onPageStarted and false in onPageFinished, so a menu created mid-load can restore
   * the indicator.
   */
  private boolean loading = false;
  /**
   * Gates both the WebView geolocation setting in onCreate and the prompt handler; while false,
   * every prompt is denied.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = true;

  /**
   * Holds the WebView's prompt between requestPermissions and onRequestPermissionsResult; both
   * fields are null when no request is outstanding.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  /**
   * Requested together under request code 1, the code onRequestPermissionsResult matches.
   */
  private static String[] LOCATION_PERMISSIONS = {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION};



  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Htmlarchive_1588498626_10a9192259_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics() {
    return "HTML Archive";
  }
  
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    // The parent screen is reachable only when the material theme is active.
    return themeChecker.isTheme(this, "material");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    // Nulling the field makes the later null checks in onKeyDown, refresh, onSaveInstanceState and
    // invokeWebViewMethod skip the destroyed view.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  // Calls a no-argument WebView method by reflection, ignoring failures
  private void invokeWebViewMethod(String methodName) {
    if (webView != null) {
      try {
        // getMethod finds only public methods with no parameters; if none exists, the call
        // silently does nothing.
        Method method = WebView.class.getMethod(methodName);
        method.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
  }

  /**
   * The expanded refresh action view serves as the loading indicator; before the menu exists this
   * does nothing.
   */
  protected final void showRefreshing() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    invokeWebViewMethod("onPause");
    // Pairs with startSync in onResume; both rely on CookieSyncManager.createInstance having run
    // in onCreate.
    CookieSyncManager.getInstance().stopSync();
    // The error dialog reads this flag, so it is only shown while the activity is in the
    // foreground.
    resumed = false;
  }
  
  @Override
  public void onStop() {
    super.onStop();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  WebView webView;
  /**
   * The URL of the last page started other than about:blank. Refresh reloads it, and
   * showErrorDialog compares failing URLs against it.
   */
  private String lastPageUrl;
  private boolean resumed;
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (webView != null) {
      // Saves the back/forward list. onCreate restores it only when the intent carries no
      // navigation page.
      webView.saveState(outState);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.webview_main);    
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Htmlarchive_1588498626_10a9192259_activity_title);

    // Must run before any CookieSyncManager.getInstance call in the lifecycle methods or in
    // onPageFinished; otherwise getInstance throws.
    CookieSyncManager.createInstance(this);

    webView = (WebView)findViewById(R.id.webView1);
    webView.setWebChromeClient(new HtmlChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new HtmlWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    // On Lollipop and later, mixed HTTP content is allowed in compatibility mode, and third-party
    // cookies are accepted.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    
    if(android.os.Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    // One flag drives all five zoom settings, while the on-screen zoom buttons stay hidden either
    // way.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    
    // Downloads are passed to another app as a VIEW intent with the server's MIME type. If no app
    // matches, the bare URL goes to UrlHelper.openInBrowser.
    webView.setDownloadListener(new DownloadListener() {
      public void onDownloadStart(String url, String userAgent,
          String contentDisposition, String mimetype,
          long contentLength) {
        Intent openIntent = new Intent("android.intent.action.VIEW");
        openIntent.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
          UrlHelper.openInBrowser(webView.getContext(), url);
        }
      }
    });
    Intent intent = getIntent();
    // getStringExtra returns null when the extra is missing, so both null and "" mean no
    // navigation page.
    String navigationPage = "";
    if (intent != null) { 
      navigationPage = intent.getStringExtra("com.mivorio.dev625086.app643414.NAVIGATION_PAGE"); 
    }

    if ((navigationPage != null) && (!navigationPage.equals(""))) {
      navigationPage = "file:///android_asset/Htmlarchive_1588498626_10a9192259" + navigationPage;
      webView.loadUrl(navigationPage);
    } else
    if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Htmlarchive_1588498626_10a9192259_webview_content));
    }
    // The banner is requested here and again in onDelayedAdLoad.
    AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)  { 
    // Back first steps through WebView history; only when there is none does it reach the
    // activity's default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack())  
    { 
      webView.goBack(); 
      return true; 
    } 
    return super.onKeyDown(keyCode, event); 
  } 

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // Captures the item so page callbacks can expand or collapse it later.
    refreshItem = menu.findItem(R.id.refresh);
    if (loading) {
      showRefreshing();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          // Reloads lastPageUrl rather than the current page. After an error has swapped in
          // about:blank, refresh returns to the page that failed.
          if (lastPageUrl != null) {
            webView.loadUrl(lastPageUrl);
          } else {
            webView.reload();
          }
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Routes each navigation, tracks the URLs used for retries and refreshes, and drives the loading
   * indicator.
   */
  final class HtmlWebViewClient extends WebViewClient {
    /**
     * The last URL sent through handleUrl or an external app, starting as "". The about:blank
     * branch dispatches it again.
     */
    String lastUrl = "";

    private void showErrorDialog(final WebView view, String url) {
      // Acts only when the failing URL equals the page being loaded, so errors reported for other
      // URLs, such as sub-resources, are ignored.
      if ((lastPageUrl != null)  && lastPageUrl.equals(url)) {
        // Blanking hides the error page. onPageStarted skips about:blank, so lastPageUrl keeps the
        // failed URL for Retry and refresh.
        view.loadUrl("about:blank");
        if (resumed && !isFinishing()) {
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1588498626_10a9192259.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (lastPageUrl != null) {
                view.loadUrl(lastPageUrl);
              }
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.create().show();
        }
      }
    }

    /**
     * Records the URI in lastUrl, then launches the intent UrlHelper builds. Any exception shows a
     * toast and returns false; handleUrl returns true whatever the result.
     */
    private boolean openExternal(Uri uri, String origScheme) {
      lastUrl = uri.toString();
      try {
        Intent openIntent = UrlHelper.createIntent(uri, origScheme);
        startActivity(openIntent);
        return true;
      } catch (Exception e) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    /**
     * API 24 and later call this overload; older versions use the String overload below.
     */
    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(view, request.getUrl());
    }
    
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url)  {
      // A null or empty URL is consumed without loading anything.
      if ((url != null) && (!url.equals(""))) {
        return handleUrl(view, Uri.parse(url));
      }
      lastUrl = url;
      return true;
    }

    /**
     * Returns true when the WebView must not load the URI itself, false to let it load. Checks run
     * in order: app URIs, tel, sms/smsto when nativeLinks is off, mailto, geo, market,
     * vnd.youtube, then the nativeLinks branch, the webkit asset URL, about:blank, and finally any
     * other URL loads in place. For example, a mailto link starts ACTION_VIEW and returns true
     * even when no mail app exists.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String origUrl = uri.toString();
      Uri targetUri = null;
      if (UriUtils.isAppUri(uri)) {
        if (!UrlHelper.openAppUri(Htmlarchive_1588498626_10a9192259.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return true;
      } else
      if ("tel".equals(scheme)) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        startActivityForUrl(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
        return true;
      } else
      if ((!nativeLinks) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        openExternal(UriConverter.convert(uri, 5432), scheme);
        return true;
      } else
      if ("mailto".equals(scheme)) {
        startActivityForUrl(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
        return true;
      } else
      if ("geo".equals(scheme)) {
        startActivityForUrl(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      } else
      if ("market".equals(scheme)) {
        startActivityForUrl(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      } else
      if ("vnd.youtube".equals(scheme)) {
        startActivityForUrl(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      } else
      if (nativeLinks) {
        String newUrl = null;
        try {
          // Internal URIs stay in the WebView even when links are meant to open natively.
          if (UriUtils.isInternalUri(uri)) {
            lastUrl = origUrl;
            return false;
          }
          targetUri = UriConverter.toExternalUri(uri);
          newUrl = targetUri.toString();
          try {
            UrlHelper.openInBrowser(view.getContext(), newUrl);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          lastUrl = newUrl;
          return true;
        } catch (Exception e) {
          // Each branch shows a toast naming the best-known form of the URI. Every path through
          // the catch returns true, so the failed link never loads in place.
          if (UriUtils.isInternalUri(uri)) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
          } else
          if (targetUri != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(targetUri)), Toast.LENGTH_SHORT).show();
            lastUrl = newUrl;
            return true;
          } else {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
          }
          lastUrl = origUrl;
          return true;
        }
      } else
      if ("file:///android_asset/webkit/".equals(origUrl)) {
        return false;
      } else
      if ("about:blank".equalsIgnoreCase(origUrl)) {
        // Re-dispatch the previous link if it was external, otherwise reload it
        Uri prevUri = Uri.parse(lastUrl);
        boolean prevExternal = false;
        if (prevUri != null) {
          String prevScheme = prevUri.getScheme();
          // These are the schemes dispatched elsewhere by the branches above, plus one more. Such
          // a previous link is sent through handleUrl again rather than loaded into the WebView.
          prevExternal =
              "mivorio".equals(prevScheme)
              || "tel".equals(prevScheme)
              || "mailto".equals(prevScheme)
              || "geo".equals(prevScheme)
              || "market".equals(prevScheme)
              || "vnd.youtube".equals(prevScheme)
              || "sms".equals(prevScheme)
              || "smsto".equals(prevScheme);
        }
        if (prevExternal) {
          handleUrl(view, prevUri);
        } else {
          // A normal previous URL is reloaded. Returning true stops about:blank itself from
          // loading.
          view.loadUrl(lastUrl);
        }
        return true;
      } else {
        // Any other URL is recorded and left for the WebView to load.
        lastUrl = origUrl;
        return false;
      }
    
    }

    /**
     * Records the URI before launching. A noAppMessage of 0 means a failure shows no toast.
     */
    private boolean startActivityForUrl(String action, Uri uri, int noAppMessage) {
      lastUrl = uri.toString();
      try {
        Intent openIntent = new Intent(action, uri);
        startActivity(openIntent);
        return true;
      } catch (Exception e) {
        if (noAppMessage != 0) {
          Toast.makeText(getApplicationContext(), noAppMessage, Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
          // Clears the loading state, collapses the indicator and flushes cookies to storage.
          loading = false;
          if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
          }
          CookieSyncManager.getInstance().sync();
          if (url.equals("about:blank")) {
            // Clearing history here keeps the back key from stepping onto the blanked error page.
            view.clearHistory();
          }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // About:blank is excluded so that lastPageUrl keeps the URL that failed.
      if (!url.equals("about:blank")) {
        lastPageUrl = url;
      }
      loading = true;
      showRefreshing();
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
      // Pre-API-23 error callback. Both overloads feed showErrorDialog, which filters by URL.
      showErrorDialog(view, failingUrl);
    }

    @TargetApi(24)
    @Override
    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
      int errorCode = error.getErrorCode();
      showErrorDialog(view, request.getUrl().toString());
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(26)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // After a renderer crash the view is unusable, so it is destroyed and nulled. Returning true
      // tells the system the app handled the crash, so the app process keeps running.
      if (webView != null) {
        webView.destroy();
        webView = null;
      }
      return true;
    }
    
  }

  /**
   * Grows the web database quota and handles geolocation prompts for the page.
   */
  final class HtmlChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size, for example 10 MB when the page estimates 5 MB.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // Disabled means deny. When both permissions are already granted, the prompt is allowed.
      // Otherwise the callback is kept and permissions are requested, with a rationale dialog
      // first if the system advises one.
      if (geolocationEnabled) {
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1588498626_10a9192259.this, Manifest.permission.ACCESS_FINE_LOCATION)
              != PackageManager.PERMISSION_GRANTED)
            || (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1588498626_10a9192259.this, Manifest.permission.ACCESS_COARSE_LOCATION)
              != PackageManager.PERMISSION_GRANTED)) {
          pendingGeoCallback = callback;
          pendingGeoOrigin = origin;
          if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498626_10a9192259.this, Manifest.permission.ACCESS_FINE_LOCATION)
              || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498626_10a9192259.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            
            String text = getString(R.string.location_permission_request);
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int button) {
                 switch (button) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // OK requests the permissions, and the answer arrives in
                    // onRequestPermissionsResult.
                    android.support.v4.app.ActivityCompat.requestPermissions(Htmlarchive_1588498626_10a9192259.this, LOCATION_PERMISSIONS, 1);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    // Cancel and dismissing the dialog both deny the pending prompt at once,
                    // without a permission request.
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);                    
                    break;
                 }
              }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              public void onCancel(DialogInterface dialog) {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
              }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1588498626_10a9192259.this);
            builder.setMessage(text).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(cancelListener).create().show();
          } else {
            android.support.v4.app.ActivityCompat.requestPermissions(Htmlarchive_1588498626_10a9192259.this, LOCATION_PERMISSIONS, 1);
          }
        } else {
          // The third argument, retain, is false, so the WebView asks again on the next prompt.
          callback.invoke(origin, true, false);
        }
      } else {
          callback.invoke(origin, false, false);
      }
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 with a pending prompt is handled here; everything else goes to the
    // superclass.
    if ((requestCode == 1)
        && (pendingGeoCallback != null)
        && (pendingGeoOrigin != null)) {
      // An empty result counts as denied
      boolean allowed = grantResults.length > 0;
      // Allowed only if every result is granted; for example, [GRANTED, DENIED] gives false.
      if (grantResults.length > 0) {
        for (int result: grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            allowed = false;
            break;
          }
        }
      }
      pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
      // Clearing the fields stops a later result from invoking the same callback twice.
      pendingGeoCallback = null;
      pendingGeoOrigin = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
