/*
 * Tests of SetupTextFragment2, a Pro page whose type spinner switches the marker fields and labels
 * between receipt types, with markers saved per type. The first test saves a marker for type 0,
 * switches to type 1 and expects the tag row shown with the price and voucher labels and an empty
 * id field. Switching back is expected to restore the saved marker and hide the tag row. The
 * second expects saved markers to reappear in a newly hosted page, and the third expects that
 * without Pro only the locked notice shows. open() writes the Pro flag before hosting, so each
 * page reads it when it starts.
 */
package com.torvitra.struk.fragment;

import static com.torvitra.struk.hosts.FragmentHost.type;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "Setup PPOB 2" page (Pulsa, Voucher, Finance, Hp Pasca, Tv Pasca; Pro). Its markers cutting
 * a pasted receipt: TableFragmentsTest, with a product of each table.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTextFragment2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choosingATypeShowsItsOwnRowsLabelsAndSavedMarkers() {
        View page = open(true);
        MaterialSpinner type = page.findViewById(R.id.jenis_struk);
        assertEquals(View.GONE, page.findViewById(R.id.tag).getVisibility());
        type(page, R.id.awal_id, "NO HP:");
        // The marker is saved under type 0 before switching, so the switch back shows what was
        // stored.
        page.findViewById(R.id.savesetup2).performClick();

        FragmentHost.pick(type, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tag).getVisibility());
        assertEquals(app.getString(R.string.harga), label(page, R.id.text_tag));
        assertEquals(app.getString(R.string.voucher), label(page, R.id.text_ref));
        // Type 1 keeps its own markers, and none are saved for it, so its id field is empty.
        assertEquals("", label(page, R.id.awal_id));

        FragmentHost.pick(type, 0);
        assertEquals("NO HP:", label(page, R.id.awal_id));
        assertEquals(View.GONE, page.findViewById(R.id.tag).getVisibility());
    }

    @Test
    public void savedPulsaMarkersShowAgainWhenTheAppIsOpenedAgain() {
        View page = open(true);
        type(page, R.id.awal_id, "NO HP:");
        page.findViewById(R.id.savesetup2).performClick();

        // A newly hosted page must read the marker from the same preferences.
        assertEquals("NO HP:", label(open(true), R.id.awal_id));
    }

    @Test
    public void withoutProOnlyTheLockedNoticeShows() {
        View page = open(false);
        assertEquals(View.GONE, page.findViewById(R.id.setup2).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.setup21).getVisibility());
    }

    private View open(boolean pro) {
        // commit() writes synchronously, so the fragment hosted next sees the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("strukPro", pro).commit();
        return FragmentHost.host(SetupTextFragment2.class).requireView();
    }

    private static String label(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
