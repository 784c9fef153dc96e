package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of every screen. onCreate sets the content view through the {@link #setContentView()} hook
 * and the action bar, so subclasses can look up their views and set the title as soon as
 * super.onCreate returns. Up (home) opens the first class that {@link #getParentClassNamesArray()}
 * names, when {@link #isParentReachable()} allows it.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Tells whether the theme of a screen belongs to a named theme family, such as "material".
	 */
	public static class ThemeChecker {
		/**
		 * True when the resource name of the theme the context runs under (the activity's own
		 * theme, else the application's) contains themeName, ignoring case.
		 */
		public boolean isTheme(Context context, String themeName) {
			int themeRes = context.getApplicationInfo().theme;
			if (context instanceof Activity) {
				try {
					int activityTheme = context.getPackageManager()
							.getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
					if (activityTheme != 0) {
						themeRes = activityTheme;
					}
				} catch (PackageManager.NameNotFoundException e) {
					// Not declared: the application theme applies.
				}
			}
			return themeRes != 0 && context.getResources().getResourceEntryName(themeRes).toLowerCase().contains(themeName.toLowerCase());
		}
	}

	/**
	 * The interstitial-type ad slots of this screen. onDelayedAdLoad loads them; when the user
	 * leaves the screen, the first slot with a loaded ad shows it.
	 */
	private final InterstitialHelperBase[] interstitialHelpers = {
			new AdmobInterstitialHelper("${mivorio.ads.interstitial.mivorio.admob.pool.id}"),
			new NoOpInterstitialHelper(), new NoOpRewardedHelper(), new NoOpSplashHelper()
	};

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * Sets the screen's layout; called by onCreate before the action bar is set up.
	 */
	protected abstract void setContentView();

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Called once after creation, when the screen may load its ads.
	 */
	public void onDelayedAdLoad() {
		for (InterstitialHelperBase helper : interstitialHelpers) {
			helper.loadAd(this);
		}
	}

	/**
	 * Colours of the toolbar swatch; -1 for either means none.
	 */
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AnalyticsHelper.analytics == null) {
			AnalyticsHelper.analytics = FirebaseAnalytics.getInstance(getApplicationContext());
		}

		setContentView();

		ActionBar actionBar = getSupportActionBar();
		if (isToolbarEnabled() && actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(hasParent());
		}

		// Posted so that it runs after onCreate, onStart and onResume have returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					onDelayedAdLoad();
				}
			}
		});
	}

	/**
	 * Once the screen has built its views, hands it the toolbar's colour as its swatch; -1 leaves
	 * the text colour to the toolbar theme. A screen that handles the window colour gets the
	 * status bar in that colour too.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		int swatchColor = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
		if (getHandleCustomWindowColor()) {
			getWindow().setStatusBarColor(swatchColor);
		}
		onToolbarSwatchReady(swatchColor, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.setScreen(this, getActivityTitleForAnalytics());
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		for (InterstitialHelperBase helper : interstitialHelpers) {
			if (helper.isLoaded() && helper.show(this)) {
				break;
			}
		}
	}

	protected void setToolbarTitle(int resId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(resId);
		} else {
			setTitle(resId);
		}
	}

	/**
	 * For screens that inflate their own menu with inflater first; showMenu tells whether the
	 * menu is shown.
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
		return super.onCreateOptionsMenu(menu) && showMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && hasParent()) {
			Intent intent = new Intent().setComponent(new ComponentName(this, getParentClassNamesArray()[0]));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean hasParent() {
		String[] parents = getParentClassNamesArray();
		return isParentReachable() && parents != null && parents.length > 0;
	}
}
