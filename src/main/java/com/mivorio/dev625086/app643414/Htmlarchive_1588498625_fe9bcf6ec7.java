/*
 * Shows bundled asset pages or a configured start page in a WebView and decides, link by link,
 * whether each URL loads inside the WebView or goes to another app. onCreate sets up the WebView
 * and attaches ArchiveChromeClient and ArchiveWebViewClient. It then picks the first page from the
 * intent extra, the saved state or a string resource. ArchiveWebViewClient sends navigations
 * through handleUrl, which records lastUrl so an about:blank load can replay it, and it drives the
 * refresh indicator through the shared loading and refreshItem fields. ArchiveChromeClient keeps a
 * pending geolocation callback in geoCallback and geoOrigin until onRequestPermissionsResult
 * answers it under request code 1. Lifecycle methods pause and resume the WebView and cookie
 * syncing, and the resumed flag decides whether network error dialogs may appear.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Htmlarchive_1588498625_fe9bcf6ec7 extends MivorioActivity
{
	/**
	 * Shared by all instances; isParentReachable uses it to allow parent navigation only under the
	 * material theme.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	
	WebView webView;
	MenuItem refreshItem;
	/**
	 * The URL of the last page that began loading, other than about:blank; the refresh menu item,
	 * handleError and the Retry button all use it.
	 */
	private String currentUrl;
    /**
     * True between onResume and onPause; handleError shows its dialog only while this holds, so a
     * backgrounded activity never raises one.
     */
    private boolean resumed;
	int unused = -1;
	private int unusedCode = -1;
	/**
	 * When true, handleUrl opens web links outside the WebView, and sms/smsto links go through the
	 * rewrite branch instead of the messaging branch.
	 */
	private boolean rewriteLinks = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can restart the
	 * indicator if the menu is built while a page is still loading.
	 */
	private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Both permissions are requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String [] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * geoCallback and geoOrigin are set together while a WebView geolocation request waits on a
     * system permission answer; onRequestPermissionsResult acts only when both are non-null and
     * clears them afterwards.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. A missing method or an exception thrown from the call is swallowed, so the call
     * does nothing where the method doesn't exist. It also does nothing once webView is null,
     * after onDestroy or a lost render process.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try
            {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {}
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) {}
        }
    }

	/**
	 * Uses the expanded action view of the refresh item as the loading indicator; it does nothing
	 * until onCreateOptionsMenu has set refreshItem.
	 */
	protected final void startRefresh()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Htmlarchive_1588498625_fe9bcf6ec7_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "HTML Archive";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() 
	{ 
		return false; 
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return themeChecker.isTheme(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set toolbar title
		setToolbarTitle(R.string.Htmlarchive_1588498625_fe9bcf6ec7_activity_title);
		
		// The CookieSyncManager instance has to exist before onResume, onPause and onPageFinished
		// call getInstance on it.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());

        // The WebView setting is turned on only when the flag is set; ArchiveChromeClient checks
        // the same flag and denies prompts when it is off.
        if (this.geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content modes and the third-party cookie setting are only available from Lollipop
		// on, so they are applied only there.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// Enable third party cookies 
			CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled drives all of the zoom and viewport settings together, while
		// setDisplayZoomControls(false) hides the on-screen zoom buttons even when pinch zoom is
		// on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are given to whichever app handles ACTION_VIEW for the URL and MIME type; if
		// no app matches, the URL opens in a browser instead.
		webView.setDownloadListener(new DownloadListener() 
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) 
			{
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.parse(url), mimeType);
			    try
			    {
			    	startActivity(intent);
			    }
			    catch (ActivityNotFoundException e)
			    {
			    	UrlHelper.openInBrowser(webView.getContext(), url);
			    }
			}
		});
		
		String navigationName = "";
		Intent intent = getIntent();
		if (intent != null)
			navigationName = intent.getStringExtra("com.mivorio.dev625086.app643414.NAVIGATION_PAGE");
		if (navigationName != null && ! navigationName.equals(""))
		{
			String url = "file:///android_asset/Htmlarchive_1588498625_fe9bcf6ec7" + navigationName;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
		{
			// Brings back the back/forward list that onSaveInstanceState stored through saveState.
			webView.restoreState(savedInstanceState);
		}
		else 
		{
			webView.loadUrl(getString(R.string.Htmlarchive_1588498625_fe9bcf6ec7_webview_content));
		}

		// Load banner ad
		AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// If onPageStarted ran before the menu existed, startRefresh did nothing then, so the
		// indicator is started here once refreshItem is known.
		refreshItem = menu.findItem(R.id.refresh);
		
		if (loading)
			startRefresh();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() 
	{
		// webView is set to null after destroy so that later callbacks, which all check for null,
		// skip the dead view.
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The back key steps back through the WebView history first, and the activity handles it
	    // only when there is no page to go back to.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) 
	    {
	        webView.goBack();
	        return true;
	    } 
	    else
	    	return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Reloads currentUrl rather than the shown page. After an error the WebView shows
		// about:blank, but currentUrl still holds the failed URL because onPageStarted skips
		// about:blank. reload() is used only when no page has started yet.
		case R.id.refresh: 
			if (webView != null) 
			{
				if (currentUrl != null) 
					webView.loadUrl(currentUrl); 
				else 
					webView.reload();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() 
	{
		super.onPause();

        // Pauses the WebView, stops cookie syncing and clears resumed so that error dialogs are
        // held back while the activity is not in front.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Handles only request code 1 while a geolocation callback is waiting; everything else
        // goes to the superclass. Access is granted only when every result is granted, and an
        // empty result array counts as denied, so [GRANTED, DENIED] gives false. The callback is
        // called with retain=false and then cleared, so the next prompt starts fresh.
        if (requestCode == 1 && this.geoCallback != null && this.geoOrigin != null)
        {
            boolean granted = true;
            if (grantResults.length > 0)
            {
                for (int grantResult : grantResults)
                {
                    if (grantResult != android.content.pm.PackageManager.PERMISSION_GRANTED)
                    {
                        granted = false;
                        break;
                    }
                }
            }
            else
                granted = false;

            this.geoCallback.invoke(this.geoOrigin, granted, false);
            this.geoCallback = null;
            this.geoOrigin = null;
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	public void onResume() 
	{
		super.onResume();

        // Mirrors onPause by resuming the WebView and cookie syncing and setting resumed, which
        // lets handleError show dialogs again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
		this.resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the WebView history so that onCreate can restore it when no navigation extra is
		// given.
		if (webView != null)
			webView.saveState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	final class ArchiveChromeClient extends WebChromeClient
	{
		@Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants every quota request twice the estimated size, so an estimate of 5 MB raises
            // the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // With the flag off, every prompt is denied. If both location permissions are already
            // granted, the origin is allowed at once. Otherwise the callback is stored and either
            // a rationale dialog is shown first or the permissions are requested directly. The
            // answer comes back through onRequestPermissionsResult or through the dialog's cancel
            // paths.
            if (geolocationEnabled)
            {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1588498625_fe9bcf6ec7.this, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1588498625_fe9bcf6ec7.this, Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    callback.invoke(origin, true, false);
                else
                {
                    // Stored before any request is made, so that onRequestPermissionsResult and
                    // the dialog listeners can answer the same WebView request.
                    geoCallback = callback;
                    geoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498625_fe9bcf6ec7.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498625_fe9bcf6ec7.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK requests the permissions under code 1; Cancel, and
                                        // dismissing the dialog, deny the origin straight away
                                        // without asking the system.
                                        ActivityCompat.requestPermissions(Htmlarchive_1588498625_fe9bcf6ec7.this, LOCATION_PERMISSIONS, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1588498625_fe9bcf6ec7.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    }
                    else
                        ActivityCompat.requestPermissions(Htmlarchive_1588498625_fe9bcf6ec7.this, LOCATION_PERMISSIONS, 1);
                }
            }
            else
                callback.invoke(origin, false, false);
        }
	}

	final class ArchiveWebViewClient extends WebViewClient
	{
		/**
		 * The last URL routed through handleUrl, openIntent or openExternal; the about:blank
		 * branch of handleUrl replays it.
		 */
		String lastUrl = "";
		
		/**
		 * Acts only when the failing URL equals currentUrl, so failures of other URLs the page
		 * loads are ignored. It replaces the page with about:blank and then offers Retry, which
		 * reloads currentUrl. The dialog appears only while the activity is resumed and not
		 * finishing.
		 */
		private void handleError(final WebView view, String url)
		{
			if (currentUrl != null && currentUrl.equals(url)) 
			{
				view.loadUrl("about:blank");
				
				if (resumed && ! isFinishing())
				{
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1588498625_fe9bcf6ec7.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) 
		    			{
		    				if (currentUrl != null) 
		    					view.loadUrl(currentUrl);
		    			}
		    		});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) 
		    			{
		    				dialog.dismiss();
		    			}
		    		});
		    		builder.create().show();
				}
			}
		}
		
		/**
		 * Records lastUrl before trying, builds the intent from the URI and its original scheme,
		 * and shows a toast on any exception. The callers in handleUrl return true whatever this
		 * returns.
		 */
		private boolean openExternal(Uri urlUri, String origScheme)
		{
			lastUrl = urlUri.toString();
			
			try
			{
				// Create intent using the platforms intent launcher
				Intent intent = UrlHelper.createIntent(urlUri, origScheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		/**
		 * Both shouldOverrideUrlLoading overloads send their URLs here. The about:blank branch may
		 * call this method again once with lastUrl so that a link meant for another app is
		 * re-sent.
		 */
		private boolean handleUrl(final WebView view, Uri urlUri)
		{
			String scheme = urlUri.getScheme();
			String url = urlUri.toString();
			
			// Returns true when the URL was dealt with here, so the WebView must not load it, and
			// false to let the WebView load it. The branch order matters: Mivorio URIs are checked
			// first, and sms/smsto only go to the messaging app when links are not rewritten;
			// otherwise they fall into the rewrite branch. Most paths record lastUrl so an
			// about:blank load can replay it.
			if (UriUtils.isAppUri(urlUri)) 
			{
				// Internal Mivorio activity - open it
				if (! UrlHelper.openAppUri(Htmlarchive_1588498625_fe9bcf6ec7.this, urlUri)) {
					// Activity not found
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(urlUri)), Toast.LENGTH_SHORT).show();
				}
				// lastUrl is recorded even when the activity couldn't be opened, so an about:blank
				// replay tries the same URI again.
				lastUrl = urlUri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) 
			{
				// Open tel link in dialer
				openIntent(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toDialUri(urlUri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (! rewriteLinks && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				// Open SMS link in messaging app
				openExternal(UriConverter.convert(urlUri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) 
			{
				// Open mailto link in email app
				openIntent(Intent.ACTION_VIEW, UriConverter.convert(urlUri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) { 
				// Open geo link in maps app
				openIntent(Intent.ACTION_VIEW, UriConverter.convert(urlUri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) { 
				// Open market link in Play app
				openIntent(Intent.ACTION_VIEW, UriConverter.convert(urlUri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				// Open vnd.youtube link in YouTube app
				openIntent(Intent.ACTION_VIEW, UriConverter.convert(urlUri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (rewriteLinks)
			{
				// Open external browser
				String rewrittenUrl = null;
				// Internal URIs stay in the WebView. Any other URI is converted with toExternalUri
				// and opened in a browser, and a missing browser only causes a toast. Any other
				// exception during the conversion or opening falls through to the failure handling
				// below.
				Uri rewrittenUrlUri = null;
				try
				{
					// These URLs stay in the WebView
					if (UriUtils.isInternalUri(urlUri))
					{
						lastUrl = urlUri.toString();
						return false;
					}
					rewrittenUrlUri = UriConverter.toExternalUri(urlUri);
					rewrittenUrl = rewrittenUrlUri.toString();
					try
					{
						// Open the rewritten URL outside the app
						UrlHelper.openInBrowser(view.getContext(), rewrittenUrl);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = rewrittenUrl;
					return true;
				}
				catch (Exception e)
				{
				}
				
				// Failed to open/rewrite URL
				if (UriUtils.isInternalUri(urlUri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(urlUri))), Toast.LENGTH_SHORT).show();
				else if (rewrittenUrlUri != null)
				{
					// Reached when the conversion worked but opening the result failed, so the
					// toast and lastUrl use the rewritten form.
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(rewrittenUrlUri)), Toast.LENGTH_SHORT).show();
					lastUrl = rewrittenUrl;
					return true;
				}
				else
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(urlUri)), Toast.LENGTH_SHORT).show();
				// In the remaining failure cases the original URL is recorded, and true is
				// returned so the WebView doesn't load the link itself.
				lastUrl = url;
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url))
			{
				// This asset base URL loads inside the WebView without changing lastUrl.
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// Replays lastUrl when the WebView asks for about:blank. If its scheme is one of
				// those listed, handleUrl routes it again, so a recorded mailto link reopens the
				// email app; any other URL is loaded in the WebView. Either way, the about:blank
				// load itself is consumed.
				Uri lastUrlUri = Uri.parse(lastUrl);
				boolean restore = false;
				if (lastUrlUri != null)
				{
					String lastScheme = lastUrlUri.getScheme();
					restore = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (restore) 
					handleUrl(view, lastUrlUri);
				else 
					view.loadUrl(lastUrl);
				return true;
			}
			else
			{
				// Ordinary links are recorded and left to the WebView to load.
				lastUrl = url;
				return false;
			}
		}
		
		/**
		 * Records lastUrl, then starts an intent for the given action. On failure it shows the
		 * errorMsgId toast, unless the id is 0. The callers ignore the return value.
		 */
		private boolean openIntent(String action, Uri urlUri, int errorMsgId)
		{
			lastUrl = urlUri.toString();
			
			try
			{
				Intent intent = new Intent(action, urlUri);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if (errorMsgId != 0)
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		@Override
		public void onLoadResource(WebView view, String url) 
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clears loading, collapses the indicator and flushes cookies to storage. Clearing
			// history on about:blank removes the back/forward list, so after an error the back key
			// in onKeyDown leaves the activity instead of stepping back through the WebView
			// history.
			loading  = false;
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			
			CookieSyncManager.getInstance().sync();
			
			// Clear history on about blank
			if (url.equals("about:blank")) 
				view.clearHistory();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Remember current URL
			if (! url.equals("about:blank")) 
				currentUrl = url;

			// Start refresh indicator
			loading = true;
			startRefresh();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			// Both error callbacks pass the failing URL to handleError, which decides whether the
			// error concerns the current page.
			handleError(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) 
		{
			error.getErrorCode();
			handleError(view, request.getUrl().toString());
		}
		
		@Override
		public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail)
		{
			// The WebView's render process is gone, so destroy the (in fact already dead) WebView
			if (webView != null)
			{
				// Once webView is null, later lifecycle, key and menu handlers skip the WebView
				// through their null checks.
				webView.destroy();
				webView = null;
			}

			// returning `true` means the host application did handle the exception and as a result Android didn't terminate the app
			return true;
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
	        return super.shouldInterceptRequest(view, url);
	    }
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// The request-based callback routes through handleUrl in the same way as the string
			// overload below.
			Uri urlUri = request.getUrl();
			return handleUrl(view, urlUri);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed without loading anything and is stored in lastUrl;
			// any other URL is parsed and sent through handleUrl.
			boolean result = false;
			if (url != null && ! url.equals("")) {
				Uri urlUri = Uri.parse(url);
				result = handleUrl(view, urlUri);
			}
			else {
				lastUrl = url;
				result = true;
			}
			
			return result;
		}
	}
}
