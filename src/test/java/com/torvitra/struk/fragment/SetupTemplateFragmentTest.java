/*
 * Tests of SetupTemplateFragment, which edits header lines (awal) and footer lines (akhir), their
 * alignment spinners and a logo, kept in the "TempInput" preferences. The first test runs end to
 * end: with a Bluetooth printer fake from PrinterHost, it picks a logo through TedPermission and
 * the image picker, types one header and one footer line, sets the footer alignment and checks
 * PreviewTemplate. It then prints a PreviewText receipt and checks that the printer bytes place
 * the logo's ESC/POS raster command (GS v 0) before the header and the footer after the body. The
 * other tests check that stored lines and alignment reload and survive an untouched save, that a
 * line over 30 characters is refused, and that without Pro the logo area is hidden.
 */
package com.torvitra.struk.fragment;

import static com.torvitra.struk.hosts.PreviewHost.print;
import static com.torvitra.struk.hosts.PreviewHost.shown;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.MainScreen;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;
import com.torvitra.struk.preview.PreviewTemplate;
import com.torvitra.struk.preview.PreviewText;
import com.torvitra.struk.util.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The Template page of the Setup tab: header and footer lines, their alignment and the logo. */
@RunWith(RobolectricTestRunner.class)
public class SetupTemplateFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedTemplateShowsInItsPreviewAndOnAPrintedReceipt() throws Exception {
        pro(true);
        PrinterHost main = PrinterHost.start();
        // The returned fake records the bytes sent to the printer; text() below reads them back.
        PrinterBytes printer = main.connectBluetooth();
        // Selects the main screen's tab at index 2 before looking up the Template page in that
        // activity.
        MainScreen.tab(main.activity, 2);
        View page = MainScreen.page(main.activity, SetupTemplateFragment.class).requireView();
        pickLogo(main.activity, page);
        type(page, R.id.awal_baris1, "TOKO SETUP JAYA");
        type(page, R.id.akhir_baris1, "SAMPAI JUMPA");
        // Index 1 of the footer alignment spinner; the preview is then expected to show the footer
        // with START gravity.
        FragmentHost.pick(page.findViewById(R.id.sp_akhir), 1);
        page.findViewById(R.id.previewTemplate).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewTemplate.class.getName(), started.getComponent().getClassName());
        PreviewTemplate preview = start(PreviewTemplate.class, started);
        assertEquals("TOKO SETUP JAYA", shown(preview, R.id.awal1));
        assertEquals("SAMPAI JUMPA", shown(preview, R.id.akhir1));
        // Gravity holds vertical and horizontal bits together, so the value is masked with START
        // before it is compared.
        assertEquals(Gravity.START, ((TextView) preview.findViewById(R.id.akhir1)).getGravity() & Gravity.START);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.logo_input).getVisibility());

        // the text follows the logo after the delay of the settings (1 s here)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("delay_key", "1").commit();
        print(start(PreviewText.class, new Intent().putExtra("sendResult", "ISI STRUK")));
        // Bytes arrive over time, since the text waits for the delay after the logo. Reading is
        // retried up to 20 more times until the footer appears.
        String out = printer.text();
        for (int i = 0; i < 20 && !out.contains("SAMPAI JUMPA"); i++) out = printer.text();
        int logo = out.indexOf("\u001Dv0");
        // The "\r\n" after the header ensures the printed line is found. The whole output is the
        // failure message, so a failure shows the bytes.
        assertTrue(out, logo >= 0 && logo < out.indexOf("TOKO SETUP JAYA\r\n"));
        assertTrue(out, out.indexOf("SAMPAI JUMPA") > out.indexOf("ISI STRUK"));
    }

    @Test
    public void savedLinesWithoutALogoShowAgainAndAnUntouchedSaveKeepsThem() {
        pro(true);
        // Lines are written straight into the preferences, and no logo file is saved in this test.
        app.getSharedPreferences("TempInput", 0).edit().putString("awal1", "TOKO MAJU JAYA")
                .putString("akhir1", "TERIMA KASIH").commit();
        View page = FragmentHost.host(SetupTemplateFragment.class).requireView();
        assertEquals("TOKO MAJU JAYA", ((TextView) page.findViewById(R.id.awal_baris1)).getText().toString());

        page.findViewById(R.id.saveTemplate).performClick();
        // Saving without edits must write back the stored footer, not blank it.
        assertEquals("TERIMA KASIH", app.getSharedPreferences("TempInput", 0).getString("akhir1", ""));
    }

    @Test
    public void anUntouchedSaveKeepsTheSavedAlignment() {
        pro(true);
        // Unlike the test above, a 40 by 20 logo exists as images/logo.png before the page is
        // hosted.
        new ImageSaver(app).setFileName("logo.png").setDirectoryName("images")
                .save(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // Header position 1 is expected to give START gravity, just as footer index 1 did in the
        // first test.
        app.getSharedPreferences("TempInput", 0).edit().putInt("spAwalPos", 1).putInt("spAkhirPos", 2).commit();
        View page = FragmentHost.host(SetupTemplateFragment.class).requireView();
        assertEquals(Gravity.START, ((TextView) page.findViewById(R.id.awal_baris1)).getGravity() & Gravity.START);

        page.findViewById(R.id.saveTemplate).performClick();
        assertEquals(1, app.getSharedPreferences("TempInput", 0).getInt("spAwalPos", 0));
        assertEquals(2, app.getSharedPreferences("TempInput", 0).getInt("spAkhirPos", 0));
    }

    @Test
    public void aLineOver30CharactersIsNeitherSavedNorPreviewed() {
        pro(true);
        View page = FragmentHost.host(SetupTemplateFragment.class).requireView();
        // 32 characters, two over the limit of 30.
        type(page, R.id.awal_baris1, "TOKO SERBA ADA MAJU JAYA SENTOSA");
        page.findViewById(R.id.saveTemplate).performClick();
        page.findViewById(R.id.previewTemplate).performClick();
        assertEquals("Max Text 30 huruf", ((EditText) page.findViewById(R.id.awal_baris1)).getError().toString());
        // The default "" comes back, so the save wrote nothing for this line.
        assertEquals("", app.getSharedPreferences("TempInput", 0).getString("awal1", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutProTheLogoAreaIsHidden() {
        pro(false);
        View page = FragmentHost.host(SetupTemplateFragment.class).requireView();
        assertEquals(View.GONE, page.findViewById(R.id.logopro).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.awal_baris1).getVisibility());
    }

    private void pro(boolean pro) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("strukPro", pro).commit();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Taps the add-logo icon, grants the storage permissions and answers the picker with a PNG. */
    private void pickLogo(Activity host, View page) throws Exception {
        // The permissions are granted before the click, so TedPermissionActivity finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.insertImage).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Building TedPermissionActivity from the captured intent runs its check. The idle then
        // lets the fragment's callback start the picker.
        Robolectric.buildActivity(TedPermissionActivity.class, ask).setup();
        FragmentHost.idle();

        // A 200 by 60 black PNG in the cache directory stands in for the picked image.
        Bitmap png = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.BLACK);
        File file = new File(app.getCacheDir(), "logo-pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker was started for a result from the host activity. It is answered with
        // RESULT_OK and the PNG's file Uri.
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        FragmentHost.idle();
        // The clear icon appearing shows that the fragment accepted the logo.
        assertEquals(View.VISIBLE, page.findViewById(R.id.clearImage).getVisibility());
    }
}
