/*
 * Shows bundled HTML pages in a WebView inside a toolbar activity, hands links with special
 * schemes to other apps, and asks for location permission on a page's behalf. onCreate configures
 * the WebView and installs two clients: a chrome client for storage quota and geolocation prompts,
 * and a view client for load state, errors and URL routing. It then loads a page named by an
 * intent extra, the saved WebView state, or a default page. The view client keeps currentUrl and
 * loading up to date, and the refresh menu item and the retry dialog read them. A geolocation
 * request waits in geoCallback and geoOrigin until a dialog or onRequestPermissionsResult answers
 * it.
 */
package com.mivorio.dev625086.app643414;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Htmlarchive_1588498625_4f0c13da5f extends MivorioActivity {
    /**
     * Requested together under request code 1. A page gets location only when both are granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Used only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
    /**
     * Last URL other than about:blank that started loading. It is null until the first page
     * starts. Refresh, the retry dialog and showConnectionError's main-page check read it.
     */
    private String currentUrl;
    /**
     * When true, sms and smsto links are not sent to an app directly, and other non-internal URLs
     * are translated and opened in an external browser.
     */
    private boolean customSchemeHandling = false;
    /**
     * Pending geolocation answer, kept with geoOrigin so a dialog button or
     * onRequestPermissionsResult can reply later.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    /**
     * While false, every page request for location is denied and the WebView's geolocation setting
     * is left untouched.
     */
    private boolean geolocationEnabled = false;
    private String geoOrigin = null;
    /**
     * True between onPageStarted and onPageFinished, so a menu created mid-load can still show the
     * refresh item expanded.
     */
    private boolean loading = false;
    private int savedIndex = -1;
    /**
     * True between onResume and onPause. The connection-error dialog is only built while this is
     * true.
     */
    private boolean resumed;

    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Set to null after onDestroy or onRenderProcessGone destroys it. Code that runs later checks
     * it for null first.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so updateRefreshItem and onPageFinished check it first.
     */
    MenuItem refreshItem;
    int unusedCounter = -1;

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String method) {
        if (this.webView != null) {
            try {
                // getMethod only finds public methods, inherited ones included. A missing method
                // or a throwing call is swallowed, so the lifecycle callback that called it goes
                // on.
                WebView.class.getMethod(method, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Answers storage quota and geolocation requests from the page.
     */
    final class ArchiveChromeClient extends WebChromeClient {

        private ArchiveChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5,000,000 bytes gets a quota of
            // 10,000,000. The current and total quota arguments are not used.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if (Htmlarchive_1588498625_4f0c13da5f.this.geolocationEnabled) {
                // 0 is PERMISSION_GRANTED. With both permissions already held, the origin is
                // allowed at once. The last argument, false, means WebView does not remember the
                // decision.
                if (ContextCompat.checkSelfPermission(Htmlarchive_1588498625_4f0c13da5f.this, Manifest.permission.ACCESS_FINE_LOCATION) == 0 && ContextCompat.checkSelfPermission(Htmlarchive_1588498625_4f0c13da5f.this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored so the dialog listeners and onRequestPermissionsResult can answer this
                // origin after the method returns.
                Htmlarchive_1588498625_4f0c13da5f.this.geoCallback = callback;
                Htmlarchive_1588498625_4f0c13da5f.this.geoOrigin = origin;
                // Explains the request first when the system says a rationale should be shown for
                // either permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498625_4f0c13da5f.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498625_4f0c13da5f.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1588498625_4f0c13da5f.this).setMessage(Htmlarchive_1588498625_4f0c13da5f.this.getString(R.string.location_permission_request));
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // -2 is BUTTON_NEGATIVE and denies the origin. -1 is
                                // BUTTON_POSITIVE and asks the system, with request code 1, which
                                // onRequestPermissionsResult matches.
                                case -2:
                                    Htmlarchive_1588498625_4f0c13da5f.this.geoCallback.invoke(Htmlarchive_1588498625_4f0c13da5f.this.geoOrigin, false, false);
                                    return;
                                case -1:
                                    ActivityCompat.requestPermissions(Htmlarchive_1588498625_4f0c13da5f.this, Htmlarchive_1588498625_4f0c13da5f.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Cancelling the dialog also denies, so the page's request is never left
                    // without an answer.
                    builder.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Htmlarchive_1588498625_4f0c13da5f.this.geoCallback.invoke(Htmlarchive_1588498625_4f0c13da5f.this.geoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // No rationale is needed, so the system permission dialog is shown directly.
                ActivityCompat.requestPermissions(Htmlarchive_1588498625_4f0c13da5f.this, Htmlarchive_1588498625_4f0c13da5f.locationPermissions, 1);
                return;
            }
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Tracks page load state, turns failed main-page loads into a blank page plus a retry dialog,
     * and decides which URLs load in the WebView and which go to other apps.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URL that was routed or allowed to load. The about:blank branch of handleUrlLoading
         * replays it.
         */
        String lastUrl = "";

        private ArchiveWebViewClient() {
        }


        public final void onLoadResource(WebView view, String url) {
        }

        public final void onPageFinished(WebView view, String url) {
            // Collapses the refresh action view that onPageStarted expanded through
            // updateRefreshItem, and flushes cookies.
            Htmlarchive_1588498625_4f0c13da5f.this.loading = false;
            if (Htmlarchive_1588498625_4f0c13da5f.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1588498625_4f0c13da5f.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // showConnectionError loads about:blank after a failure. Clearing history then means
            // the back key, which checks canGoBack, cannot step into the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped, so after an error currentUrl still holds the failed page for
            // refresh and retry.
            if (!url.equals("about:blank")) {
                Htmlarchive_1588498625_4f0c13da5f.this.currentUrl = url;
            }
            Htmlarchive_1588498625_4f0c13da5f.this.loading = true;
            Htmlarchive_1588498625_4f0c13da5f.this.updateRefreshItem();
        }

        @Deprecated
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks end up in showConnectionError, which only reacts when the
            // failing URL is the page being shown.
            showConnectionError(view, failingUrl);
        }

        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
        }

        @TargetApi(26)
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and clears the field. Returning true reports the crash as
            // handled, so the app process is not killed.
            if (Htmlarchive_1588498625_4f0c13da5f.this.webView != null) {
                Htmlarchive_1588498625_4f0c13da5f.this.webView.destroy();
                Htmlarchive_1588498625_4f0c13da5f.this.webView = null;
            }
            return true;
        }

        @Deprecated
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads route through handleUrlLoading. true means the WebView must not load
            // the URL itself.
            return handleUrlLoading(view, request.getUrl());
        }

        @Deprecated
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: nothing loads, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            else {
                return handleUrlLoading(view, Uri.parse(url));
            }
        }

        /**
         * Records the URI first, so a later about:blank can re-dispatch it. Any exception shows a
         * toast and gives false. handleUrlLoading ignores the result and returns true either way.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Htmlarchive_1588498625_4f0c13da5f.this.startActivity(UrlHelper.createIntent(uri, scheme));
                return true;
            }
            catch (Exception e) {
                Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * An errorMessage of 0 suppresses the toast when no activity can take the intent.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessage) {
            this.lastUrl = uri.toString();
            try {
                Htmlarchive_1588498625_4f0c13da5f.this.startActivity(new Intent(action, uri));
                return true;
            }
            catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * The order of checks matters. App URIs come first, then tel, sms or smsto when custom
         * handling is off, mailto, geo, market and vnd.youtube, then custom handling, the webkit
         * asset page, and finally the about:blank replay or a plain load.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // App URIs never load in the WebView, even when opening them fails. The toast names
            // the URI.
            if (UriUtils.isAppUri(uri)) {
                if (!UrlHelper.openAppUri(Htmlarchive_1588498625_4f0c13da5f.this, uri)) {
                    Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), Htmlarchive_1588498625_4f0c13da5f.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                launchIntent("android.intent.action.DIAL", UriConverter.convert(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Htmlarchive_1588498625_4f0c13da5f.this.customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(UriConverter.convert(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Htmlarchive_1588498625_4f0c13da5f.this.customSchemeHandling) {
                Uri translatedUri = null;
                String translatedUrl = null;
                try {
                    if (UriUtils.isInternalUri(uri)) {
                        this.lastUrl = uriString;
                        return false;
                    }
                    translatedUri = UriConverter.toExternalUri(uri);
                    translatedUrl = translatedUri.toString();
                    try {
                        // ActivityNotFoundException is handled here, so the outer catch only sees
                        // failures from the URI checks, the translation or other errors from
                        // opening the browser.
                        UrlHelper.openInBrowser(view.getContext(), translatedUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = translatedUrl;
                    return true;
                } catch (Exception e) {
                    // If translatedUri is non-null, translation succeeded and the failure came
                    // later. In that case the toast and lastUrl use the translated form. Otherwise
                    // they use the original URI.
                    if (UriUtils.isInternalUri(uri)) {
                        Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), Htmlarchive_1588498625_4f0c13da5f.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                    } else if (translatedUri != null) {
                        Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), Htmlarchive_1588498625_4f0c13da5f.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayString(translatedUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = translatedUrl;
                        return true;
                    } else {
                        Toast.makeText(Htmlarchive_1588498625_4f0c13da5f.this.getApplicationContext(), Htmlarchive_1588498625_4f0c13da5f.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = uriString;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else {
                // A blank page replaces the previous URL: reopen it, handing special schemes to their apps again.
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    Uri lastUri = Uri.parse(this.lastUrl);
                    boolean isCustomScheme = false;
                    if (lastUri != null) {
                        scheme = lastUri.getScheme();
                        // These schemes match the dispatch branches above plus one more. If
                        // lastUrl was a tel: link, for example, the blank page makes the dialer
                        // open again instead of loading that link in the WebView.
                        if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            isCustomScheme = true;
                        }
                    }
                    if (isCustomScheme) {
                        // The recursion stops after one level, because lastUri's scheme is one of
                        // the listed ones and never "about".
                        handleUrlLoading(view, lastUri);
                    } else {
                        view.loadUrl(this.lastUrl);
                    }
                    return true;
                }
                // An ordinary URL is recorded and left to the WebView to load.
                this.lastUrl = uriString;
                return false;
            }
        }

        private void showConnectionError(final WebView view, String failedUrl) {
            // Only a failure of the main page, which onPageStarted stored in currentUrl, gets
            // handled. Failures of other URLs change nothing.
            if (Htmlarchive_1588498625_4f0c13da5f.this.currentUrl != null && Htmlarchive_1588498625_4f0c13da5f.this.currentUrl.equals(failedUrl)) {
                view.loadUrl("about:blank");
                // No dialog is built while the activity is paused or finishing.
                if (Htmlarchive_1588498625_4f0c13da5f.this.resumed && !Htmlarchive_1588498625_4f0c13da5f.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1588498625_4f0c13da5f.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Htmlarchive_1588498625_4f0c13da5f.this.currentUrl != null) {
                                // currentUrl still holds the failed URL, because onPageStarted
                                // skipped the blank page.
                                view.loadUrl(Htmlarchive_1588498625_4f0c13da5f.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view while a page loads. onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Htmlarchive_1588498625_4f0c13da5f_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        // The parent is reachable only when the helper reports the "material" theme.
        return helper.isTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        String url = "";
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Htmlarchive_1588498625_4f0c13da5f_activity_title);
        // Must exist before onPageFinished, onResume and onPause call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ArchiveChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new ArchiveWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data directory for its package.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 2 is MIXED_CONTENT_COMPATIBILITY_MODE. Third-party cookies are accepted for
            // this WebView.
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom and the wide viewport follow zoomEnabled, but the on-screen zoom buttons stay
        // hidden.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to an app that can view the MIME type. If there is none, the URL is
        // opened through UrlHelper instead.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Htmlarchive_1588498625_4f0c13da5f.this.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    UrlHelper.openInBrowser(Htmlarchive_1588498625_4f0c13da5f.this.webView.getContext(), url);
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev625086.app643414.NAVIGATION_PAGE");
        }
        // Without a page extra, a recreated activity restores its WebView history and a fresh one
        // loads the default page from resources. A page extra always wins over saved state.
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Htmlarchive_1588498625_4f0c13da5f_webview_content));
            }
        } else {
            this.webView.loadUrl("file:///android_asset/Htmlarchive_1588498625_4f0c13da5f" + url);
        }
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading, onPageStarted found no menu item to expand, so the item is
        // expanded here instead.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public void onDestroy() {
        if (this.webView != null) {
            // Destroyed before super.onDestroy. The field is cleared so later callbacks skip the
            // WebView.
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK. Back steps through the WebView's history while it can. Otherwise the
        // default handling applies.
        if (keyCode != 4 || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // Loading currentUrl rather than calling reload means that after an error, refresh
            // retries the failed page instead of reloading the blank one.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing. Clearing resumed stops
        // error dialogs from being built in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or with no pending geolocation prompt, go to the base
        // class.
        if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Granted only when every requested permission was granted.
        boolean granted = false;
        // An empty result array, as after an interrupted request, counts as denied. Results of [0,
        // -1] also deny, because of the break on the first non-zero value.
        if (grantResults.length > 0) {
            granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    granted = false;
                    break;
                }
            }
        }
        this.geoCallback.invoke(this.geoOrigin, granted, false);
        // Cleared so the callback is answered only once. A later result without a new prompt then
        // falls through to the base class.
        this.geoCallback = null;
        this.geoOrigin = null;
    }

    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the WebView's back and forward list into the bundle, which onCreate passes to
            // restoreState when no page extra is given.
            this.webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
