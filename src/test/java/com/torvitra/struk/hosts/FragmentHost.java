package com.torvitra.struk.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.torvitra.struk.MainActivity;

import org.robolectric.android.controller.ActivityController;

/**
 * Reaches a page fragment as a user does: opens the app, taps the bottom tab holding it (Print* pages
 * on 1, the Setup tab's pages on 2) and then its inner tab; picks a MaterialSpinner item the way a tap
 * in its dropdown does.
 */
public final class FragmentHost {

    private FragmentHost() {
    }

    /** The page as the app made it. */
    public static <T extends Fragment> T host(Class<T> page) {
        return page.cast(MainScreen.shown(hostIn(page).get()));
    }

    /** As host, returning MainActivity's controller (to pause and resume it, or give it window focus). */
    public static ActivityController<MainActivity> hostIn(Class<? extends Fragment> page) {
        ActivityController<MainActivity> main = MainScreen.launch(new Intent());
        MainScreen.tab(main.get(), page.getSimpleName().startsWith("Print") ? 1 : 2);
        MainScreen.page(main.get(), page);
        return main;
    }

    /** The dropdown leaves out the selected item, so later items sit one row higher. */
    public static void pick(MaterialSpinner spinner, int index) {
        int row = index > spinner.getSelectedIndex() ? index - 1 : index;
        spinner.getListView().performItemClick(null, row, row);
        idle();
    }

    /** Types into text fields: type(page, R.id.a, "x", R.id.b, "y"). */
    public static void type(View page, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) page.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
