/*
 * One Robolectric test of SetupTextFragment: a PLN token receipt is pasted, start and end markers
 * for each field are typed, and the preview button is expected to start PreviewPrabayar. Built
 * from the started intent, that preview must show the meter, name and token values cut from the
 * text between the markers, with no print button.
 */
package com.torvitra.struk.fragment;

import static com.torvitra.struk.hosts.FragmentHost.type;
import static com.torvitra.struk.hosts.PreviewHost.shown;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static com.torvitra.struk.hosts.PreviewHost.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.preview.PreviewPrabayar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Setup PPOB" page: markers per receipt type, tried on a pasted receipt. */
@RunWith(RobolectricTestRunner.class)
public class SetupTextFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedMarkersCutAPastedPrabayarReceiptInItsPreview() {
        View page = FragmentHost.host(SetupTextFragment.class).requireView();
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("struk",
                "Token Listrik\nProduk : PLN 20\nNo Meter : 12345678901\nNama : BUDI SANTOSO\n"
                        + "Token : 1234-5678-9012-3456-7890\nTerima kasih"));
        page.findViewById(R.id.ivPastestruk).performClick();
        // Markers are typed in lower case while the receipt is mixed-case, and the values are
        // still expected to be cut. For example, between "No Meter :" and "Nama" lies "
        // 12345678901" and a line break, and the meter is expected as "12345678901".
        type(page, R.id.awal_nominal, "produk : pln", R.id.akhir_nominal, "no meter",
                R.id.awal_id, "no meter :", R.id.akhir_id, "nama", R.id.awal_nama, "nama : ", R.id.akhir_nama, "token",
                R.id.awal_token, "token : ", R.id.akhir_token, "terima");
        // No looper wait follows, so this preview is expected to start at once.
        page.findViewById(R.id.previewsetup).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewPrabayar.class.getName(), started.getComponent().getClassName());
        PreviewPrabayar preview = start(PreviewPrabayar.class, started);
        assertEquals("12345678901", shown(preview, R.id.meter));
        assertEquals("BUDI SANTOSO", shown(preview, R.id.nama));
        assertEquals("1234-5678-9012-3456-7890", shown(preview, R.id.tokenvalue));
        // a setup preview only shows
        assertFalse(visible(preview, R.id.button_print));
    }
}
