package com.torvitra.struk.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Opens the app as its launcher icon does, on a phone without the store ({@code open(extras)});
 * {@code tab(activity, 1)} taps a tab of the bottom bar (0 printer, 1 print, 2 setup); {@code openDrawer(activity)};
 * {@code pages(activity)} reads the titles of the shown tab's inner tabs and {@code page(activity, "BARIS")}
 * taps one of them, returning the page's view.
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static MainActivity open(Intent extras) {
        // what Android does before the app runs: the library's provider gets its context
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.torvitra.struk.tedpermissionprovider");
        // no Play Store: nothing answers the billing service
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the start screen hides 2 s after onResume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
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
        View page = main.getAdapter() == null ? null : ((androidx.fragment.app.FragmentPagerAdapter) main.getAdapter())
                .getItem(main.getCurrentItem()).getView();
        return page instanceof ViewPager ? (ViewPager) page : null;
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
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
