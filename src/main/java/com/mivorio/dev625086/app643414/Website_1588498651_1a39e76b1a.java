/*
 * Hosts one WebView screen that loads a bundled asset page named by an intent extra, a saved
 * state, or a default URL from resources. UrlWebViewClient keeps the current page in pageUrl and
 * sets a loading flag that drives the refresh menu item's expanded action view. It also shows a
 * retry dialog when the main page fails, and sends dial, SMS, mail, map, market, YouTube and app
 * URIs to other apps through intents. ChromeClient answers page geolocation prompts, holding the
 * WebView callback in geoCallback and geoOrigin until onRequestPermissionsResult delivers the
 * runtime permission outcome. The lifecycle methods pause, resume, save and destroy the WebView
 * and cookie syncing along with the activity.
 */
package com.mivorio.dev625086.app643414;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import java.lang.reflect.Method;

public class Website_1588498651_1a39e76b1a extends MivorioActivity
{
	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult grants the page only if every entry comes back granted.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

	/**
	 * -1 means the id has not been looked up yet, and onCreate fills it from AppIdentity.
	 */
	int appId = -1;

	WebView webView;
	/**
	 * Last non-blank URL a page started loading. The refresh item and the Retry button reload it,
	 * and showConnectionError compares against it to decide whether the main page failed.
	 */
	private String pageUrl;
	/**
	 * True between onResume and onPause, so the connection-error dialog is only built while the
	 * activity is in the foreground.
	 */
	private boolean resumed;
	private int navigationState = -1;
	/**
	 * When true, links without a special scheme are checked with UriUtils.isInternalUri and the
	 * rest go to an external browser. When false, sms and smsto links launch an intent instead.
	 */
	private boolean internalLinks = false;
	/**
	 * True from onPageStarted to onPageFinished, so a menu created mid-load still starts the
	 * refresh animation.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and whether ChromeClient asks for
	 * permission or refuses at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * A single switch that feeds built-in zoom, zoom support, overview mode and wide viewport in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, which is why every use
	 * checks it first.
	 */
	MenuItem refreshItem;

	/**
	 * Pending WebView geolocation answer, kept while the runtime permission request is
	 * outstanding. It is answered and cleared in onRequestPermissionsResult, or answered by the
	 * rationale dialog's cancel paths.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;


	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Up navigation to a parent is offered only when the current theme is "material".
		return activityHelper.isTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	final class UrlWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// showConnectionError loads about:blank to stop a failed page, so about:blank must not
			// overwrite pageUrl, or Retry and refresh would reload the blank page.
			if (!url.equals("about:blank"))
			{
				pageUrl = url;
			}

			// The flag is set before animating so that onCreateOptionsMenu, if it runs later,
			// still knows to animate.
			loading = true;
			animateRefreshItem();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			loading = false;

			if (refreshItem != null)
			{
				// Collapsing the action view ends the indicator that onPageStarted expanded.
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Cookies are flushed after each finished page so they persist beyond the session.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank"))
			{
				// The blank page only appears after an error, so its history entries are dropped
				// and Back in onKeyDown does not step into the failed page.
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Both error overloads end in showConnectionError with the URL that failed.
			showConnectionError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error)
		{
			error.getErrorCode();

			// Subresource failures can arrive here too. showConnectionError ignores them unless
			// the URL equals pageUrl.
			showConnectionError(view, request.getUrl().toString());
		}

		private void showConnectionError(final WebView view, String failingUrl)
		{
			// Only a failure of the main page reacts. For example, a broken image at another URL
			// leaves the page as it is.
			if (pageUrl != null && pageUrl.equals(failingUrl))
			{
				// Stop trying to load content
				view.loadUrl("about:blank");

				// The isFinishing check keeps a dialog from being attached to an activity that is
				// closing.
				if (resumed && !isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Website_1588498651_1a39e76b1a.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");

					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// pageUrl is read at click time and still holds the failed URL,
							// because the blank page never replaces it.
							if (pageUrl != null)
							{
								view.loadUrl(pageUrl);
							}
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// The String overload at the end of this class parses the URL and reaches the same
			// handleUrl.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// After destroy, webView is null. onKeyDown, onDestroy, onSaveInstanceState,
			// invokeWebViewMethod and refresh all check for that.
			if (webView != null)
			{
				// The render process is gone, so release the webView that used it.
				webView.destroy();
				webView = null;
			}

			// Returning true tells the system the loss was handled, so the app process is not
			// killed with the renderer.
			return true;
		}

		/**
		 * Returns true when the link is consumed here and false to let the WebView load it.
		 * Schemes are tested in order: app URIs, tel, sms, mailto, geo, market, vnd.youtube, then
		 * the internalLinks branch, the asset webkit root, about:blank, and finally ordinary
		 * links. Most branches also record lastUrl for later replay.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();
			boolean specialLastUrl = false;
			boolean result = false;

			if (com.mivorio.dev625086.app643414.UriUtils.isAppUri(uri))
			{
				// Handle app-specific URL schemes
				if (!UrlHelper.openAppUri(Website_1588498651_1a39e76b1a.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, com.mivorio.dev625086.app643414.UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				// Consumed whether or not the open succeeded. lastUrl lets a later about:blank
				// navigation replay this link.
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// Handle dial links
				startIntentWithToast(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toDialUri(uri), 5432), com.mivorio.dev625086.app643414.R.string.dialer_not_available);
				// startIntentWithToast reports a missing dialer itself, so the link is consumed
				// either way.
				result = true;
			}
			else if (!internalLinks && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				// Handle SMS and SMSTO links
				launchIntentFromUri(UriConverter.convert(uri, 5432), scheme);
				// This branch is only reached while internalLinks is false. Otherwise SMS links
				// fall through to the internalLinks branch below.
				result = true;
			}
			else if ("mailto".equals(scheme))
			{
				// Handle mailto link
				startIntentWithToast(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), com.mivorio.dev625086.app643414.R.string.no_email_clients_configured);
				result = true;
			}
			else if ("geo".equals(scheme))
			{
				// Handle map location links
				startIntentWithToast(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), com.mivorio.dev625086.app643414.R.string.no_app_found_to_open_map_location);
				result = true;
			}
			else if ("market".equals(scheme))
			{
				// Handle Android market links
				startIntentWithToast(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), com.mivorio.dev625086.app643414.R.string.no_app_found_to_open_market_link);
				result = true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				// Handle YouTube links
				startIntentWithToast(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), com.mivorio.dev625086.app643414.R.string.no_app_found_to_open_url);
				result = true;
			}
			else if (internalLinks)
			{
				// Internal URIs load in the WebView. Others are converted to an external URI and
				// opened in a browser. When anything fails, a toast is shown and the link is still
				// consumed.
				result = false;
				Uri externalUri = null;
				String externalUrl = null;

				try
				{
					// Links that the WebView can show are loaded internally
					if (com.mivorio.dev625086.app643414.UriUtils.isInternalUri(uri))
					{
						lastUrl = url;
						return false;
					}

					externalUri = UriConverter.toExternalUri(uri);
					externalUrl = externalUri.toString();
				}
				catch (Exception e)
				{
				}

				// An exception from the check or the conversion leaves externalUri null, which
				// skips straight to the fallback toast.
				if (externalUri != null)
				{
					try
					{
						try
						{
							UrlHelper.openInBrowser(view.getContext(), externalUrl);
						}
						catch (ActivityNotFoundException e)
						{
							// Could not find a handler for the URL
							Toast.makeText(getApplicationContext(), com.mivorio.dev625086.app643414.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

						// Tell the webview that we handled this link
						result = true;
						// result stays true even after the ActivityNotFoundException toast,
						// because the link counts as handled.
						lastUrl = externalUrl;
					}
					catch (Exception e)
					{
					}
				}

				// Reached when externalUri is null or the browser launch threw something other
				// than ActivityNotFoundException.
				if (!result)
				{
					// The link could not be opened; report it and consume it
					if (com.mivorio.dev625086.app643414.UriUtils.isInternalUri(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					else if (externalUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}

					// Consuming a link that could not be opened stops the WebView from trying to
					// load it anyway.
					result = true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url))
			{
				// This exact asset URL loads normally in the WebView and does not change lastUrl.
				result = false;
			}
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// Replays the previous link. For example, with lastUrl "tel:123" the
				// special-scheme check sends it back through handleUrl and the dialer opens again,
				// while an https lastUrl is simply loaded in the WebView.
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();
					boolean specialScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
					if (specialScheme)
					{
						specialLastUrl = true;
					}
				}

				if (specialLastUrl)
				{
					// lastUri has a special scheme and so cannot be about:blank, which means this
					// recursion goes one level deep.
					handleUrl(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}

				result = true;
			}
			else
			{
				result = false;
				// Ordinary web links are left to the WebView and remembered as the replay target.
				lastUrl = url;
			}

			return result;
		}

		/**
		 * lastUrl is recorded before the attempt, so replay works even if the launch fails. Any
		 * exception shows the generic no-app toast.
		 */
		private boolean launchIntentFromUri(Uri uri, String scheme)
		{
			boolean result = false;
			lastUrl = uri.toString();

			try
			{
				Intent intent = UrlHelper.createIntent(uri, scheme);
				startActivity(intent);
				result = true;
			}
			catch (Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return result;
		}

		/**
		 * Any launch failure returns false. A toastMessage of 0 suppresses the toast.
		 */
		private boolean startIntentWithToast(String action, Uri uri, int toastMessage)
		{
			boolean result = false;
			lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				result = true;
			}
			catch (Exception e)
			{
				if (toastMessage != 0)
				{
					Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
				}
			}

			return result;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result = false;

			// An empty URL is consumed so the WebView does not load it.
			if (url != null && !url.equals(""))
			{
				Uri uri = Uri.parse(url);
				result = handleUrl(view, uri);
			}
			else
			{
				lastUrl = url;
				result = true;
			}

			return result;
		}

		/**
		 * Starts empty and is written by most handleUrl branches and by both intent helpers.
		 */
		String lastUrl = "";
	}

	final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// When geolocation is disabled, the request is denied at once in the else branch.
			if (geolocationEnabled)
			{
				if (ContextCompat.checkSelfPermission(Website_1588498651_1a39e76b1a.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(Website_1588498651_1a39e76b1a.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					// A retain value of false means the grant is not remembered, so each later
					// prompt repeats this check.
					callback.invoke(origin, true, false);
				}
				else
				{
					// The callback is stored so it can be answered asynchronously, once the user
					// responds to the dialog or to the system permission request.
					geoCallback = callback;
					geoOrigin = origin;

					// The explanatory dialog appears only when the system says a rationale should
					// be shown. Otherwise the permission is requested directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1588498651_1a39e76b1a.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Website_1588498651_1a39e76b1a.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String message = getString(com.mivorio.dev625086.app643414.R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which)
								{
									case DialogInterface.BUTTON_NEGATIVE:
										// The Cancel button and the cancel listener both deny, so
										// a declined prompt does not leave the page waiting.
										geoCallback.invoke(geoOrigin, false, false);
										break;

									case DialogInterface.BUTTON_POSITIVE:
										// Uses the same request code 1 that
										// onRequestPermissionsResult matches.
										ActivityCompat.requestPermissions(Website_1588498651_1a39e76b1a.this, locationPermissions, 1);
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

						AlertDialog.Builder builder = new AlertDialog.Builder(Website_1588498651_1a39e76b1a.this);
						builder.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener);
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						ActivityCompat.requestPermissions(Website_1588498651_1a39e76b1a.this, locationPermissions, 1);
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants double the estimate. For example, an estimatedSize of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 1 is the location permission request made by this activity.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null)
		{
			// Starts true only for a non-empty result, so an interrupted request with an empty
			// array counts as denied. For example, [GRANTED, DENIED] gives false.
			boolean allGranted = grantResults.length > 0;

			for (int result : grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
				{
					allGranted = false;
					break;
				}
			}

			// The callback is answered once and then cleared, so a later, unrelated result cannot
			// reuse it.
			geoCallback.invoke(geoOrigin, allGranted, false);
			geoCallback = null;
			geoOrigin = null;
		}
		else
		{
			// Let superclass handle all other permission requests
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads the banner again into the same layout that onCreate filled.
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		com.mivorio.dev625086.app643414.AdHelper.loadBanner(this, layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the WebView history first and falls through to the activity only when no page
		// is left.
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website_1588498651_1a39e76b1a_activity_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (appId == -1)
		{
			// Looked up once per instance, because the -1 check skips later calls.
			appId = com.mivorio.dev625086.app643414.AppIdentity.getAppId(this);
		}

		setToolbarTitle(R.string.Website_1588498651_1a39e76b1a_activity_title);
		// The sync manager must exist before getInstance is called in onPageFinished, onResume and
		// onPause.
		CookieSyncManager.createInstance(this);

		// Get the webView
		webView = (WebView)findViewById(R.id.webView1);
		// Allow geolocation if enabled
		webView.setWebChromeClient(new ChromeClient());
		// The WebView setting is switched on only when the flag allows it, and ChromeClient checks
		// the same flag.
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database support.
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's private data directory for its package.
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		// Enable DOM storage for use with local storage.
		webView.getSettings().setDomStorageEnabled(true);

		// If we are running on Lollipop or later -
		// 1. Allow some non-secure content in a secure context
		// 2. Allow third-party cookies
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Turn on webview plugins, if supported
		if (Build.VERSION.SDK_INT>7)
		{
			// Plugins are turned on only when the SDK level is above 7.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Zoom and viewport settings.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom still works, but the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads open in an app that can view the URL and MIME type, or in a browser when none
		// exists.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Hand the download to an app that can view it, else open it in a browser.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(viewIntent);
				}
				catch (ActivityNotFoundException e) {
					UrlHelper.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String urlToLoad = "";
		Intent intent = getIntent();
		if (intent != null)
		{
			urlToLoad = intent.getStringExtra("com.mivorio.dev625086.app643414.NAVIGATION_PAGE");
		}

		// An explicit page from the intent takes priority over saved state, which is only restored
		// when no page is given.
		if (urlToLoad != null && !urlToLoad.equals(""))
		{
			urlToLoad = "file:///android_asset/Website_1588498651_1a39e76b1a" + urlToLoad;
			webView.loadUrl(urlToLoad);
		}
		else
		{
			// If we have saved state, use it to resume previous state.
			// This allows maintaining scroll position, page history and most form field states.
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				// No saved state, so load the default URL.
				urlToLoad = getString(R.string.Website_1588498651_1a39e76b1a_webview_content);
				webView.loadUrl(urlToLoad);
			}
		}

		LinearLayout layout = findViewById(R.id.contentAdLayout);
		com.mivorio.dev625086.app643414.AdHelper.loadBanner(this, layout);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// These WebView methods are called by name through invokeWebViewMethod.
		invokeWebViewMethod("onResume");
		// Cookies sync only while the activity is visible, and onPause stops it.
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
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
	public void onDestroy()
	{
		// The view is destroyed before super, and nulling it keeps later callbacks from touching
		// it.
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save the current page
		if (webView != null)
		{
			// The saved state is what restoreState reads back in onCreate.
			webView.saveState(outState);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is ignored, and nothing happens while webView is null, for example after the
	 * render process is lost.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				Class webViewClass = WebView.class;
				Method method = webViewClass.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
				// Calling the method is a best effort attempt, so failures are ignored.
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// Captured so that page callbacks can expand and collapse this item.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
		{
			animateRefreshItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.refresh:

				if (webView != null)
				{
					// pageUrl is loaded rather than calling reload, so that after an error
					// replaced the page with about:blank the original page is retried.
					if (pageUrl != null)
					{
						webView.loadUrl(pageUrl);
					}
					else
					{
						webView.reload();
					}
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Expands the refresh item's action view as the loading indicator, and onPageFinished
	 * collapses it.
	 */
	protected final void animateRefreshItem()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
}
