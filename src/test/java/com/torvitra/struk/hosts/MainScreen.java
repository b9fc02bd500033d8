package com.torvitra.struk.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.torvitra.struk.MainActivity;
import com.torvitra.struk.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the app as its launcher icon does, on a phone without the store ({@code open(extras)});
 * {@code tab(activity, 1)} taps a tab of the bottom bar (0 printer, 1 print, 2 setup); {@code openDrawer(activity)};
 * {@code pages(activity)} reads the titles of the shown tab's inner tabs and {@code page(activity, "BARIS")}
 * taps one of them, returning the page's view ({@code page(activity, PrintSetupFragment.class)} returns the page).
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static MainActivity open(Intent extras) {
        return launch(extras).get();
    }

    /** As open, returning the activity's controller (to pause and resume it, or give it window focus). */
    public static ActivityController<MainActivity> launch(Intent extras) {
        // a clean start: no printer link left over from an earlier test
        PrinterHost.reset();
        // what Android does before the app runs: the library's provider gets its context
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.torvitra.struk.tedpermissionprovider");
        // no Play Store: nothing answers the billing service
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the start screen hides 2 s after onResume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    public static void tab(MainActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.spaceTabLayout)).getChildAt(position).performClick();
        slide(activity.findViewById(R.id.viewpager2));
    }

    /** Taps the printer page's menu button; the drawer slides open. */
    public static void openDrawer(MainActivity activity) {
        activity.findViewById(R.id.menu_button).performClick();
        slide(MainActivity.mDrawer);
    }

    /** Pagers and the drawer slide on draws, which Robolectric makes none of: runs the slide to its end. */
    private static void slide(View view) {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    private static ViewPager inner(MainActivity activity) {
        ViewPager main = activity.findViewById(R.id.viewpager2);
        View page = main.getAdapter() == null ? null : item(main, main.getCurrentItem()).getView();
        return page instanceof ViewPager ? (ViewPager) page : null;
    }

    private static Fragment item(ViewPager pager, int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    public static List<String> pages(MainActivity activity) {
        TabLayout tabs = (TabLayout) inner(activity).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    public static View page(MainActivity activity, String title) {
        ViewPager pager = inner(activity);
        TabLayout tabs = (TabLayout) pager.getChildAt(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        slide(pager);
        return shown(activity).getView();
    }

    /** Taps the inner tab holding the page of this class; returns that page as the app made it. */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> page) {
        ViewPager pager = inner(activity);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (page.isInstance(item(pager, i))) {
                page(activity, String.valueOf(pager.getAdapter().getPageTitle(i)));
                return page.cast(shown(activity));
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not on this tab");
    }

    /** The page of the inner tab shown. */
    public static Fragment shown(MainActivity activity) {
        ViewPager pager = inner(activity);
        return item(pager, pager.getCurrentItem());
    }
}
