package com.mivorio.dev625086.app643414;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host, not a test: Robolectric stands in for the phone. It launches the manifest's
 * MAIN/LAUNCHER activity as a launcher would and prints what the screen shows. With
 * -Dentry="&lt;title&gt;" it taps that entry and prints the screen it opens (or the intent it sends);
 * with -Dtap="&lt;text&gt;" as well it taps that text in the opened screen and prints the screen a
 * second later; with -Dmenu="&lt;title&gt;" it then chooses that options-menu item ("Up" for the Up
 * arrow) and prints the screen again, or the one it opens. With -Dhold="&lt;text&gt;" (after any -Dtap) it
 * long-presses that text, chooses the context-menu entry -Dmenu names, and prints the dialog on top a
 * second later. The system's services for the audio screens are AudioHost's.
 * Run: mvn -B -q -Pstart test -Dentry="Website"
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class StartApp {
    private static AudioHost host;

    @Test
    public void start() throws Exception {
        host = new AudioHost();
        // The phone has a browser, as phones do.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity screen = open(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));

        String entry = System.getProperty("entry", "");
        if (!entry.isEmpty()) {
            View target = find(screen.getWindow().getDecorView(), entry);
            if (target == null) {
                System.out.println("No entry \"" + entry + "\" on this screen.");
                return;
            }
            System.out.println("> tap \"" + entry + "\"");
            target.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                System.out.println("Nothing opened.");
            } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                Activity opened = open(next);
                tap(opened, System.getProperty("tap", ""));
                if (!System.getProperty("hold", "").isEmpty()) {
                    hold(opened, System.getProperty("hold"), System.getProperty("menu", ""));
                    return;
                }
                menu(opened, System.getProperty("menu", ""));
            } else {
                System.out.println("Sent to another app: " + next.getAction() + " " + next.getData());
            }
        }
    }

    private static void tap(Activity screen, String text) throws Exception {
        if (text.isEmpty()) {
            return;
        }
        View target = find(screen.getWindow().getDecorView(), text);
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target == null) {
            System.out.println("No \"" + text + "\" on this screen.");
            return;
        }
        System.out.println("> tap \"" + text + "\"");
        target.performClick();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + screen.getClass().getSimpleName() + ", a second later");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Long-presses a text, chooses that context-menu entry and prints the dialog on top (or the
     * toast) a second later.
     */
    private static void hold(Activity screen, String text, String entry) throws Exception {
        View target = find(screen.getWindow().getDecorView(), text);
        while (target != null && !target.isLongClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target == null) {
            System.out.println("No \"" + text + "\" on this screen.");
            return;
        }
        System.out.println("> hold \"" + text + "\"");
        target.performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                System.out.println("> choose \"" + entry + "\"");
                menu.clickOnItem(i);
            }
        }
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog top = ShadowDialog.getLatestDialog();
        System.out.println("== " + (top.isShowing() ? "dialog" : "no dialog"));
        print(top.getWindow().getDecorView());
    }

    /**
     * Chooses an options-menu item by its title ("Up" is the action bar's Up arrow) and prints the
     * screen a second later, or the screen it opens.
     */
    private static void menu(Activity screen, String title) throws Exception {
        if (title.isEmpty()) {
            return;
        }
        MenuItem item = title.equals("Up") ? new RoboMenuItem(android.R.id.home) : find(shadowOf(screen).getOptionsMenu(), title);
        if (item == null) {
            System.out.println("No menu item \"" + title + "\" on this screen.");
            return;
        }
        System.out.println("> menu \"" + title + "\"");
        screen.onOptionsItemSelected(item);
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        } else {
            System.out.println("== " + screen.getClass().getSimpleName() + ", a second later");
            print(screen.getWindow().getDecorView());
        }
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuItem found = title.contentEquals(item.getTitle()) ? item : find(item.getSubMenu(), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        host.settle();
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
