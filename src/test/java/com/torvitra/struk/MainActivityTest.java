/*
 * Robolectric tests drive the main screen through MainScreen helpers: they open it with an intent,
 * switch the bottom tabs, read the page names MainScreen.pages returns and open the drawer. Drawer
 * tests take the intent a menu item starts, build that activity from it and check what it shows.
 * Other tests cover text shared in through the intent, the tab bar collapsing when the display
 * height shrinks, and the pref_frag page choice taking effect only once strukPro is set.
 */
package com.torvitra.struk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.torvitra.struk.hosts.MainScreen;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs every task queued on the main looper, so that posted work such as dialogs and layout
     * passes is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer with the printer page's menu button, taps an item, opens the screen it starts. */
    private static <T extends BaseActivity> T fromDrawer(int item, Class<T> screen) {
        MainActivity main = MainScreen.open(new Intent());
        MainScreen.openDrawer(main);
        // Confirms that openDrawer really opened the start-side drawer before the menu action is
        // tried.
        assertTrue(MainActivity.mDrawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu item only starts an intent. The target activity is then built from that same
        // intent, so any extras it carries reach the screen under test.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and idle() then drains the
        // work those steps posted.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    @Test
    public void opensOnThePrinterTabAndSwitchesBetweenTheThreeTabs() {
        MainActivity main = MainScreen.open(new Intent());
        ViewPager pager = main.findViewById(R.id.viewpager2);
        // The pager opens on item 0, the printer tab, whose status line reads "no printer
        // connected" in the test.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.no_printer_connected),
                ((TextView) main.findViewById(R.id.txtPrinerStatus)).getText().toString());

        MainScreen.tab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("TEXT/PPOB", "BARIS", "GAMBAR", "PDF", "WEB"), MainScreen.pages(main));
        MainScreen.tab(main, 2);
        assertEquals(Arrays.asList("Template", "Setup PPOB", "Setup PPOB 2", "Table Voucher", "Table Finance",
                "Table Hp Pasca", "Table Tv Pasca"), MainScreen.pages(main));
        MainScreen.tab(main, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerOpensAboutWithNameVersionAndBackArrow() {
        About about = fromDrawer(R.id.menu_about, About.class);
        assertEquals("Cetak Struk", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("Versi 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // Clicking android.R.id.home stands in for the toolbar's back arrow, and the screen must
        // finish in response.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void drawerSettingsChangeAListSettingThatGetprefReads() {
        SettingActivity settings = fromDrawer(R.id.menu_settings, SettingActivity.class);
        PreferenceFragmentCompat shown = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        shown.findPreference("pref_line").performClick();
        idle();
        DialogFragment dialog = (DialogFragment) shown.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 0, 0); // "Rapat"
        idle();

        settings.getpref(settings);
        settings.getline();
        assertEquals(0, settings.lineSize);
        assertEquals(25, settings.linebyte);
    }

    @Test
    public void drawerProShowsBillingUnavailableAndChangesNoProFlag() {
        Purchase purchase = fromDrawer(R.id.menu_pro, Purchase.class);
        // With no billing service in the test, opening the screen shows this toast and keeps the
        // pro panel hidden. A purchase tap then reports that billing was not initialised.
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, purchase.findViewById(R.id.folding_pro).getVisibility());
        purchase.findViewById(R.id.purchasePro).performClick();
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(purchase);
        // Neither pro flag may be written, so a failed billing setup never unlocks pro.
        assertFalse(prefs.contains("strukPro"));
        assertFalse(prefs.contains("cetakPro"));
    }

    @Test
    public void sharedTextShowsInTheTextTab() {
        // The sharedText extra must reach the text page's input field unchanged, newline included.
        MainActivity main = MainScreen.open(new Intent().putExtra("sharedText", "ID PEL 123\nTOTAL 50.000"));
        MainScreen.tab(main, 1);
        View page = MainScreen.page(main, "TEXT/PPOB");
        assertEquals("ID PEL 123\nTOTAL 50.000", ((TextView) page.findViewById(R.id.input_text)).getText().toString());
    }

    @Test
    public void theKeyboardHidesTheTabBar() {
        MainActivity main = MainScreen.open(new Intent());
        View bar = main.findViewById(R.id.spaceTabLayout);
        View root = main.findViewById(R.id.drawerlayout);
        // The root's height before the change serves as the full screen height that later checks
        // compare against.
        int screen = root.getHeight();
        assertTrue(bar.getHeight() > 0);

        // the keyboard takes the lower part of the screen: the window's visible frame shrinks
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen - 300);
        root.requestLayout();
        idle();
        // With 300 px less visible height, the tab bar collapses to 0 and the pager takes the
        // root's former full height.
        assertEquals(0, bar.getHeight());
        assertEquals(screen, main.findViewById(R.id.viewpager2).getHeight());

        // Restoring the display height must bring the tab bar back.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen);
        root.requestLayout();
        idle();
        assertTrue(bar.getHeight() > 0);
    }

    @Test
    public void printTabsFollowPrefFragOnlyWithPro() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The page choice is stored before MainScreen.open, so the new screen sees it while
        // building the print tabs.
        prefs.edit().putStringSet("pref_frag", new HashSet<>(Arrays.asList("2", "4"))).commit();
        MainActivity main = MainScreen.open(new Intent());
        MainScreen.tab(main, 1);
        // Without strukPro the stored choice is ignored and all five pages show.
        assertEquals(Arrays.asList("TEXT/PPOB", "BARIS", "GAMBAR", "PDF", "WEB"), MainScreen.pages(main));

        // commit() writes synchronously, so the flag is in place before the screen is opened
        // again.
        prefs.edit().putBoolean("strukPro", true).commit();
        main = MainScreen.open(new Intent());
        MainScreen.tab(main, 1);
        // With strukPro set, the chosen entries drop out, counted from 1: 2 is BARIS and 4 is PDF.
        assertEquals(Arrays.asList("TEXT/PPOB", "GAMBAR", "WEB"), MainScreen.pages(main));
    }
}
