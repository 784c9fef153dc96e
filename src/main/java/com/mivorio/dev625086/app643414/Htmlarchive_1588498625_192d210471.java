/*
 * Shows bundled HTML asset pages or a default URL in a WebView, sends link taps with non-web
 * schemes to other apps, and answers location permission prompts from pages. onCreate sets up the
 * WebView, attaches WebViewChromeClient and PageWebViewClient, and then picks the first page from
 * an intent extra, from saved state or from a string resource. PageWebViewClient writes currentUrl
 * and lastUrl as pages start and links are handled, and the refresh item, the retry dialog and the
 * about:blank redispatch read them back. A geolocation prompt parks its callback and origin in
 * pendingGeoCallback and pendingGeoOrigin until a dialog or onRequestPermissionsResult answers it.
 * Lifecycle callbacks pause and resume the WebView and cookie syncing, and they track resumed so
 * the error dialog is shown only in the foreground.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * Activity owning one WebView whose fields (webView, refreshItem, loading, resumed, currentUrl,
 * pending geolocation pair) are shared with the inner client classes.
 */
public class Htmlarchive_1588498625_192d210471 extends MivorioActivity
{
	// We will remember the page we are currently on (if any) and reload it when requested.
	private String currentUrl;

	protected final void updateRefreshItem()
	{
		// refreshItem is null until onCreateOptionsMenu runs, so a load that starts earlier
		// expands nothing here; onCreateOptionsMenu calls this again when loading is still true,
		// and onPageFinished collapses the item.
		if (this.refreshItem != null) android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
	}

	//region Custom behaviors

	private static boolean isInsideAssetFolder(final String url, final String basePath)
	{
		// The check works on the decoded URI path: a null path or one not starting with basePath
		// fails, and so does any segment equal to "..", splitting on either slash. Example:
		// "/android_asset/X/a/../b.html" starts with "/android_asset/X" but has a ".." segment, so
		// the result is false.
		String path = Uri.parse(url).getPath();
		if (path == null || !path.startsWith(basePath)) return false;
		for (String segment : path.split("[/\\\\]"))
		{
			if ("..".equals(segment)) return false;
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup and invocation
	 * failures are swallowed, so a missing method makes the call do nothing, as does a webView
	 * already set to null.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (this.webView == null) return;
		try
		{
			WebView.class.getMethod(methodName).invoke(this.webView);
		}
		catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
		{
		}
	}

	final class WebViewChromeClient extends WebChromeClient
	{
		/**
		 * The new quota is twice estimatedDatabaseSize, ignoring quota and totalQuota; an estimate
		 * of 5 MB yields 10 MB.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Double the quota...
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		/**
		 * Each prompt ends in one of three ways: it is refused at once when geolocationEnabled is
		 * false, it is granted at once when both location permissions are held, or it is parked
		 * while the runtime permissions are requested.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (Htmlarchive_1588498625_192d210471.this.geolocationEnabled)
			{
				if (
						android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1588498625_192d210471.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Htmlarchive_1588498625_192d210471.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					// The third argument false means the grant is not retained, so the next
					// request from this origin prompts again.
					callback.invoke(origin, true, false);
				}
				else
				{
					// Kept for the dialog listeners and for onRequestPermissionsResult; a second
					// prompt arriving before the answer overwrites the first pair.
					Htmlarchive_1588498625_192d210471.this.pendingGeoCallback = callback;
					Htmlarchive_1588498625_192d210471.this.pendingGeoOrigin = origin;

					if (
							ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498625_192d210471.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1588498625_192d210471.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String message = Htmlarchive_1588498625_192d210471.this.getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Negative denies the parked request now; positive starts the
								// runtime request with code 1, whose answer arrives in
								// onRequestPermissionsResult. Other button values do nothing.
								switch (which)
								{
									case DialogInterface.BUTTON_NEGATIVE:
										Htmlarchive_1588498625_192d210471.this.pendingGeoCallback.invoke(Htmlarchive_1588498625_192d210471.this.pendingGeoOrigin, false, false);
										break;

									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Htmlarchive_1588498625_192d210471.this, locationPermissions, 1);
										return;
								}
							}
						};
						// Cancelling the dialog counts as a denial, so the page's callback still
						// gets an answer.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								Htmlarchive_1588498625_192d210471.this.pendingGeoCallback.invoke(Htmlarchive_1588498625_192d210471.this.pendingGeoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1588498625_192d210471.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, onClickListener)
								.setNegativeButton(android.R.string.cancel, onClickListener)
								.setOnCancelListener(onCancelListener)
								.create().show();
					}
					else
					{
						// No rationale is needed, so the system permission request is made
						// directly with the same request code 1.
						ActivityCompat.requestPermissions(Htmlarchive_1588498625_192d210471.this, locationPermissions, 1);
					}
				}
			}
			else
			{
				// With geolocation off for this screen, every origin is refused and the refusal is
				// not retained.
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Tracks page loading for the refresh item and decides, per navigation, whether the WebView
	 * loads a URI itself or hands it to another app.
	 */
	final class PageWebViewClient extends WebViewClient
	{
		/**
		 * Last URI handled or dispatched; when an about:blank navigation arrives, handleUrl uses
		 * it to redo that last dispatch.
		 */
		String lastUrl = "";

		/**
		 * Reacts only when the failing URL is currentUrl, so failures of other URLs are ignored.
		 * The page is replaced by about:blank, whose finish clears history; the retry dialog
		 * appears only while resumed and not finishing, and Retry reloads currentUrl, which
		 * onPageStarted never sets to about:blank.
		 */
		private void handleErrorPage(final WebView view, final String failingUrl)
		{
			if (Htmlarchive_1588498625_192d210471.this.currentUrl != null && Htmlarchive_1588498625_192d210471.this.currentUrl.equals(failingUrl))
			{
				view.loadUrl("about:blank");
				if (Htmlarchive_1588498625_192d210471.this.resumed && !Htmlarchive_1588498625_192d210471.this.isFinishing())
				{
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Htmlarchive_1588498625_192d210471.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (Htmlarchive_1588498625_192d210471.this.currentUrl != null) view.loadUrl(Htmlarchive_1588498625_192d210471.this.currentUrl);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
	
					android.support.v7.app.AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

		@Override @TargetApi(24)
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
		{
			error.getErrorCode();
			// The request URL stands in for the failingUrl of the older callback, so both variants
			// share one comparison with currentUrl.
			handleErrorPage(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
		{
			handleErrorPage(view, failingUrl);
		}

		@Override
		public void onLoadResource(final WebView view, final String url)
		{
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
		{
			// about:blank is excluded so the error page never replaces the URL that Retry and the
			// refresh item reload.
			if (!url.equals("about:blank")) Htmlarchive_1588498625_192d210471.this.currentUrl = url;
			Htmlarchive_1588498625_192d210471.this.loading = true;
			Htmlarchive_1588498625_192d210471.this.updateRefreshItem();
		}

		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			Htmlarchive_1588498625_192d210471.this.loading = false;
			if (Htmlarchive_1588498625_192d210471.this.refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(Htmlarchive_1588498625_192d210471.this.refreshItem);
			CookieSyncManager.getInstance().sync();
			// Clearing history after the blank error page leaves canGoBack false, so the back key
			// in onKeyDown falls through to the activity.
			if (url.equals("about:blank")) view.clearHistory();
		}

		/**
		 * lastUrl is set before launching so an about:blank that follows can redispatch this URI.
		 * Any exception yields false, with a toast unless toastTextId is 0; handleUrl ignores the
		 * result.
		 */
		private boolean startIntentActivity(final String action, final Uri uri, final int toastTextId)
		{
			this.lastUrl = uri.toString();
			boolean succeeded = true;
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			}
			catch (Exception e)
			{
				succeeded = false;
				if (toastTextId != 0) Toast.makeText(getApplicationContext(), toastTextId, Toast.LENGTH_SHORT).show();
			}

			return succeeded;
		}

		/**
		 * Same pattern as startIntentActivity, but the Intent comes from UrlHelper.createIntent
		 * with the scheme and the toast text is fixed.
		 */
		private boolean launchExternalIntent(final Uri uri, final String scheme)
		{
			this.lastUrl = uri.toString();
			boolean succeeded = true;
			try
			{
				Intent intent = UrlHelper.createIntent(uri, scheme);
				startActivity(intent);
			}
			catch (Exception e)
			{
				succeeded = false;
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return succeeded;
		}

		/**
		 * Returns true when the WebView must not load the URI and false when it should. Checks run
		 * in order: app URIs, tel, sms/smsto only when handleCustomSchemes is false, mailto, geo,
		 * market, vnd.youtube, then either the custom-scheme branch or plain loading, depending on
		 * handleCustomSchemes.
		 */
		private boolean handleUrl(final WebView view, final Uri uri)
		{
			String scheme = uri.getScheme();
			String uriString = uri.toString();

			if (UriUtils.isAppUri(uri))
			{
				if (!UrlHelper.openAppUri(Htmlarchive_1588498625_192d210471.this, uri)) Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
				this.lastUrl = uri.toString();
			}
			else if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in, so the user still places
				// the call.
				startIntentActivity(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
			}
			else if (!Htmlarchive_1588498625_192d210471.this.handleCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchExternalIntent(UriConverter.convert(uri, 5432), scheme);
			}
			else if ("mailto".equals(scheme))
			{
				startIntentActivity(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
			}
			else if ("geo".equals(scheme))
			{
				startIntentActivity(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
			}
			else if ("market".equals(scheme))
			{
				startIntentActivity(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
			}
			else if ("vnd.youtube".equals(scheme))
			{
				startIntentActivity(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
			}
			else if (Htmlarchive_1588498625_192d210471.this.handleCustomSchemes)
			{
				// Some other scheme...
				Uri newUri = null;
				// Internal URIs are left to the WebView; others are converted and opened in a
				// browser, and a missing browser only shows a toast while the URI is still
				// consumed. On any other exception the toast names the internal URI, the converted
				// URI if conversion got that far, or the raw URI.
				try
				{
					if (UriUtils.isInternalUri(uri))
					{
						this.lastUrl = uriString;
						return false;
					}

					newUri = UriConverter.toExternalUri(uri);
					uriString = newUri.toString();

					try
					{
						UrlHelper.openInBrowser(view.getContext(), uriString);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					this.lastUrl = uriString;
				}
				catch (Exception e)
				{
					if (UriUtils.isInternalUri(uri)) Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
					else if (newUri != null) Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(newUri)), Toast.LENGTH_SHORT).show();
					else Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();

					this.lastUrl = uriString;
				}
			}
			else
			{
				// Only this exact asset root string is let through in this branch without updating
				// lastUrl.
				if ("file:///android_asset/webkit/".equals(uriString))
				{
					return false;
				}
				else if ("about:blank".equalsIgnoreCase(uriString))
				{
					// A blank page after an external scheme: dispatch the last URL again.
					Uri lastUri = Uri.parse(this.lastUrl);
					boolean externalScheme = false;
					if (lastUri != null)
					{
						String lastScheme = lastUri.getScheme();
						if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
								"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
								"sms".equals(lastScheme) || "smsto".equals(lastScheme))
						{
							externalScheme = true;
						}
					}

					if (!externalScheme) view.loadUrl(this.lastUrl);
					else this.handleUrl(view, lastUri);

					return true;
				}
				else
				{
					// An ordinary URL is recorded and left for the WebView to load.
					this.lastUrl = uriString;
					return false;
				}
			}

			// Every branch reaching here has launched something outside the WebView or reported a
			// failure, so the WebView is told not to load the URI.
			return true;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
		{
			// Used from API 24 on; the String overload below serves older versions.
			return this.handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			// A null or empty URL is consumed without loading, and lastUrl takes that value.
			if (url == null || url.equals(""))
			{
				this.lastUrl = url;
				return true;
			}
			return this.handleUrl(view, Uri.parse(url));
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean onRenderProcessGone(WebView webview, RenderProcessGoneDetail detail)
		{
			// Destroys and drops the crashed WebView; returning true reports the crash as handled
			// so the system does not kill the app. Later uses that check webView for null then do
			// nothing.
			if (Htmlarchive_1588498625_192d210471.this.webView != null)
			{
				Htmlarchive_1588498625_192d210471.this.webView.destroy();
				Htmlarchive_1588498625_192d210471.this.webView = null;
			}

			return true;
		}
	}

	/**
	 * Requested together on both request paths; request code 1 links them to
	 * onRequestPermissionsResult.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		boolean granted = false;
		// Results for other request codes, or with nothing parked, go to the superclass.
		if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		else
		{
			// A grant needs at least one result and all results granted; an empty array from a
			// cancelled request denies. Example: [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) granted = true;
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					granted = false;
					break;
				}
			}

			this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
			// Cleared after answering so the same callback cannot be answered twice by a later
			// result.
			this.pendingGeoCallback = null;
			this.pendingGeoOrigin = null;
		}
	}

	//endregion

	//region Standard stuff
	
	private static ThemeChecker themeChecker = new ThemeChecker();
	
	int pendingState = -1;
	private int pendingRequestCode = -1;

	/**
	 * Assigned in onCreateOptionsMenu; null before the menu exists.
	 */
	MenuItem refreshItem;

	/**
	 * Chooses, in handleUrl, between the sms/smsto branch and the custom-scheme branch.
	 */
	private boolean handleCustomSchemes = false;
	/**
	 * True between onPageStarted and onPageFinished; read when the menu is created late.
	 */
	private boolean loading = false;

	/**
	 * Read both when configuring the WebView and when a page asks for location.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Applied to the four zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * True between onResume and onPause; gates the connection error dialog.
	 */
	private boolean resumed;

	/**
	 * Becomes null after onDestroy or a renderer crash, so its users check for null first.
	 */
	WebView webView;
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override protected boolean isParentReachable()
	{
		return themeChecker.isTheme(this, "material");
	}
	
	@Override protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		this.setToolbarTitle(R.string.Htmlarchive_1588498625_192d210471_activity_title);
		// CookieSyncManager.getInstance in onResume, onPause and onPageFinished needs this
		// instance to exist first.
		CookieSyncManager.createInstance(this);

		this.webView = findViewById(R.id.webView1);

		// Both clients are attached before the first load so the first page already runs through
		// onPageStarted and handleUrl.
		this.webView.setWebChromeClient(new WebViewChromeClient());

		if (this.geolocationEnabled) this.webView.getSettings().setGeolocationEnabled(true);

		this.webView.setWebViewClient(new PageWebViewClient());
		// Enable JavaScript...
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept under the app's own data directory.
		this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);
		
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
			// On API 21 and later, mixed content uses compatibility mode and third-party cookies
			// are accepted for this WebView.
			this.webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > 7) this.webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);

		this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Built-in zoom follows zoomEnabled, but the on-screen buttons stay hidden, so pinch zoom
		// works without overlay controls.
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(zoomEnabled);

		this.webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength)
			{
				// A download is handed to any app that views its URL and MIME type; with none
				// available, the URL opens in a browser instead.
				Intent intentView = new Intent(Intent.ACTION_VIEW);
				intentView.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intentView);
				}
				catch (ActivityNotFoundException e)
				{
					UrlHelper.openInBrowser(webView.getContext(), url);
				}
			}
		});

		String navigationPage = "";
		Intent intent = this.getIntent();
		if (intent != null)
		{
			navigationPage = intent.getStringExtra("com.mivorio.dev625086.app643414.NAVIGATION_PAGE");
		}

		// With no extra, saved WebView state wins over the default page, so a recreated activity
		// returns to its history instead of starting over.
		if (navigationPage == null || navigationPage.equals(""))
		{
			// Check for saved state, otherwise, load the default...
			if (savedInstance != null)
			{
				this.webView.restoreState(savedInstance);
			}
			else
			{
				String defaultUrl = this.getString(R.string.Htmlarchive_1588498625_192d210471_webview_content);
				this.webView.loadUrl(defaultUrl);
			}
		}
		else
		{
			String url = "file:///android_asset/Htmlarchive_1588498625_192d210471" + navigationPage;
			if (isInsideAssetFolder(url, "/android_asset/Htmlarchive_1588498625_192d210471"))
			{
				this.webView.loadUrl(url);
			}
			else
			{
				String defaultUrl = this.getString(R.string.Htmlarchive_1588498625_192d210471_webview_content);
				this.webView.loadUrl(defaultUrl);
			}
		}

		// onDelayedAdLoad loads the banner into the same layout again.
		AdHelper.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved into the same bundle that onCreate restores when no page extra is given.
		if (this.webView != null) this.webView.saveState(outState);
	}
	
	@Override protected String getActivityTitleForAnalytics() { return this.getString(R.string.Htmlarchive_1588498625_192d210471_activity_title); }
	@Override protected String getActivityTypeForAnalytics() { return "HTML Archive"; }
	@Override protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadBanner(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		this.refreshItem = menu.findItem(R.id.refresh);
		// Loading may have begun before the menu existed, so the refresh item is expanded now.
		if (this.loading) this.updateRefreshItem();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (this.webView != null)
				{
					// Reloading currentUrl instead of calling reload means that, after the error
					// page, refresh goes back to the failed page; reload is used only when no page
					// has started yet.
					if (this.currentUrl != null) this.webView.loadUrl(this.currentUrl);
					else this.webView.reload();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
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
	public void onResume()
	{
		super.onResume();

		// The reflective WebView pause and resume calls are paired with stopping and starting
		// cookie syncing.
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		this.resumed = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();

		this.resumed = false;
	}

	@Override
	public void onDestroy()
	{
		if (this.webView != null)
		{
			// Destroyed before super.onDestroy and set to null so late callbacks and key handling
			// skip it.
			this.webView.destroy();
			this.webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key walks WebView history first and reaches the activity only when there is no
		// history or no WebView.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
