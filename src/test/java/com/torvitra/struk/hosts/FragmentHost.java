package com.torvitra.struk.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Hosts a page fragment in a plain activity (as the main screen's pager adds it), and picks a
 * MaterialSpinner item the way a tap in its dropdown does.
 */
public final class FragmentHost {

    private FragmentHost() {
    }

    public static <T extends Fragment> T host(T fragment) {
        hostIn(fragment);
        return fragment;
    }

    /** As host, returning the activity's controller (to pause and resume it, or give it window focus). */
    public static ActivityController<AppCompatActivity> hostIn(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return controller;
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
