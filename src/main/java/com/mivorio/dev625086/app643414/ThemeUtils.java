package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads the toolbar theme named in the activity theme, and the colours the player controls take
 * from it.
 */
public final class ThemeUtils {

    /**
     * The style resource that the theme attribute attr points at, or 0 when the theme does not
     * set it.
     */
    static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The context's own theme with the style styleRes laid over it.
     */
    static Context getThemedContext(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes);
    }

    /**
     * The theme's primary text colour, which the toolbar uses for its title and icons.
     */
    static int getToolbarColor(Context themedContext) {
        return readColor(themedContext, android.R.attr.textColorPrimary, 0);
    }

    /**
     * The colour the theme gives activated controls, its accent, or fallback when it sets none.
     */
    static int getAccentColor(Context themedContext, int fallback) {
        return readColor(themedContext, R.attr.colorControlActivated, fallback);
    }

    /**
     * The colour held by the theme attribute attr, or 0 when the theme does not set it.
     */
    static int resolveColor(Context context, int attr) {
        return readColor(context, attr, 0);
    }

    /**
     * A colour state list gives its default colour.
     */
    private static int readColor(Context context, int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        int color = values.getColor(0, fallback);
        values.recycle();
        return color;
    }
}
