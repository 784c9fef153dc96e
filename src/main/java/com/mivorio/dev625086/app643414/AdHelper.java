package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' banner facade. It offers the screen's ad container (R.id.contentAdLayout) to each
 * banner-type slot in turn until one loads an ad; with the NoOp slots of this build none does, and
 * the container stays empty.
 */
public final class AdHelper {
    private static final BannerHelperBase[] bannerHelpers = {
            new NoOpBannerHelper(), new NoOpNativeHelper(), new NoOpVideoHelper(), new NoOpAppOpenHelper()
    };

    private AdHelper() {
    }

    static void loadBanner(Activity activity, LinearLayout layout) {
        for (BannerHelperBase helper : bannerHelpers) {
            if (helper.isEnabled() && helper.load(activity, layout, layout.getId())) {
                break;
            }
        }
    }

    /**
     * Nothing in this build turns personalised ads off.
     */
    static boolean isPersonalizationDisabled() {
        return false;
    }

    /**
     * An audio screen is back in front (its onRestart). The banner slots of this build hold no
     * ad to resume. The screens' other names for it (reset, refresh, refreshAds, onRestart,
     * onActivityRestarted, handleActivityRestart) point here.
     */
    static void resume() {
    }
}
