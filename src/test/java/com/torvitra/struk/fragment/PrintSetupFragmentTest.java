/*
 * Robolectric tests that host PrintSetupFragment, type a sample receipt and line numbers into its
 * fields, and check what the save and preview buttons do. The first test expects saving to write
 * the numbers into the "PraSetupB" preferences, with the spaces dropped from "3 + 4". It then
 * expects preview to start PreviewPrabayar with the text of those lines as extras. The second
 * expects a line number past the end of the text to mark its field with an error and start
 * nothing. Both tests wait 500 ms on the main looper after the preview click before reading the
 * started activity.
 */
package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.preview.PreviewPrabayar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** BARIS tab: the line number of each field is saved per type and the preview gets those lines. */
@RunWith(RobolectricTestRunner.class)
public class PrintSetupFragmentTest {

    private static final String STRUK = "STRUK PEMBELIAN LISTRIK\n512345678901\nBudi\nSantoso\nRp 20.000\n1234 5678 9012 3456 7890";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linesAreSavedAndThePreviewGetsTheirText() {
        View page = FragmentHost.host(PrintSetupFragment.class).requireView();
        type(page, R.id.input_struk, STRUK);
        type(page, R.id.awal_id, "2");
        type(page, R.id.awal_nama, "3 + 4");
        type(page, R.id.awal_nominal, "5");
        type(page, R.id.awal_token, "6");
        page.findViewById(R.id.savesetup).performClick();
        assertEquals("Menyimpan data berhasil", ShadowToast.getTextOfLatestToast());
        SharedPreferences saved = app.getSharedPreferences("PraSetupB", 0);
        assertEquals("2", saved.getString("awalId", null));
        assertEquals("3+4", saved.getString("awalNama", null));

        page.findViewById(R.id.previewsetup).performClick();
        // The preview click does not start the activity at once, so delayed main-looper tasks are
        // run for 500 ms before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewPrabayar.class.getName(), started.getComponent().getClassName());
        assertEquals("Manual", started.getStringExtra("mManual"));
        assertEquals("512345678901", started.getStringExtra("awalIdGet"));
        assertEquals("BUDI SANTOSO", started.getStringExtra("awalNamaGet"));
        assertEquals("20", started.getStringExtra("awalNomGet"));
        assertEquals("1234 5678 9012 3456 7890", started.getStringExtra("awalTokenGet"));
        // The default passed is true, so this assertion passes only if the fragment put "tCheck"
        // as false.
        assertFalse(started.getBooleanExtra("tCheck", true));
    }

    @Test
    public void aLineBeyondTheTextIsMarkedAndNothingOpens() {
        View page = FragmentHost.host(PrintSetupFragment.class).requireView();
        type(page, R.id.input_struk, STRUK);
        type(page, R.id.awal_id, "2");
        type(page, R.id.awal_nominal, "5");
        type(page, R.id.awal_token, "9");
        page.findViewById(R.id.previewsetup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Invalid Text", ((EditText) page.findViewById(R.id.awal_token)).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sets the text directly on the EditText, with no key events.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
