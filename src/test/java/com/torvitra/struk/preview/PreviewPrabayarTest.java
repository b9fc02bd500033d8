package com.torvitra.struk.preview;

import static com.torvitra.struk.hosts.PreviewHost.prefs;
import static com.torvitra.struk.hosts.PreviewHost.print;
import static com.torvitra.struk.hosts.PreviewHost.shown;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;
import com.torvitra.struk.hosts.RecordingShadowUsbManager;
import com.torvitra.struk.util.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadowUsbManager.class)
public class PreviewPrabayarTest {
    // as PrintTextFragment sends it: upper-cased
    static final String PASTED = "STRUK PEMBELIAN LISTRIK PRABAYAR\nPRODUK : PLN 20\nNO METER : 12345678901\n"
            + "NAMA : BUDI SANTOSO\nTARIF/DAYA : R1/1300VA\nJML KWH : 13,5\nTOKEN : 1234-5678-9012-3456-7890\nTERIMA KASIH";

    static void markers() {
        prefs("PraInput", "awalNom", "PRODUK : PLN", "akhirNom", "NO METER", "awalId", "NO METER :", "akhirId", "NAMA",
                "awalToken", "TOKEN : ", "akhirToken", "TERIMA", "awalNama", "NAMA : ", "akhirNama", "TARIF",
                "awalTrf", "TARIF/DAYA : ", "akhirTrf", "JML", "awalkwh", "JML KWH : ", "akhirkwh", "TOKEN");
    }

    @Test
    public void pastedReceiptIsShownAndPrintedOverBluetoothWithTemplateLines() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        markers();
        prefs("TempInput", "awal1", "TOKO MAJU JAYA", "akhir1", "SEMOGA PUAS");
        PreviewPrabayar a = start(PreviewPrabayar.class, new Intent().putExtra("sendResult", PASTED)
                .putExtra("sendTanggal", "05/03/2021 09:07").putExtra("sendTglSwitch", true));

        assertEquals("12345678901", shown(a, R.id.meter));
        assertEquals("BUDI SANTOSO", shown(a, R.id.nama));
        assertEquals("R1/1300VA", shown(a, R.id.tarif));
        assertEquals("20,000", shown(a, R.id.tag));
        assertEquals("22,500", shown(a, R.id.ttag));
        assertEquals("1234-5678-9012-3456-7890", shown(a, R.id.tokenvalue));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("TOKO MAJU JAYA\r\n"));
        assertTrue(out, out.contains("STRUK PEMBELIAN LISTRIK PRABAYAR\r\n"));
        assertTrue(out, out.contains("TANGGAL    : 05/03/2021 09:07\r\nNO METER   : 12345678901\r\nNAMA       : BUDI SANTOSO\r\n"));
        assertTrue(out, out.contains("RP TOKEN   : Rp       20,000\r\nADMIN BANK : Rp        2,500\r\nTOTAL      : Rp       22,500\r\n"));
        assertTrue(out, out.contains("\u001BE\u00011234-5678-9012-3456-7890\r\n"));
        assertTrue(out, out.contains("SEMOGA PUAS\r\n"));
    }

    @Test
    public void lineNumberReceiptIsPrintedOverUsbWithTheLogo() {
        PrinterBytes printer = PrinterHost.start().connectUsb();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("strukPro", true).commit();
        Bitmap logo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        new ImageSaver(RuntimeEnvironment.getApplication()).setFileName("logo.png").setDirectoryName("images").save(logo);
        // what PrintSetupFragment sends after reading the numbered lines
        PreviewPrabayar a = start(PreviewPrabayar.class, new Intent().putExtra("mManual", "Manual")
                .putExtra("awalTglGet", "").putExtra("awalNomGet", "50").putExtra("awalIdGet", "12345678901")
                .putExtra("awalNamaGet", "BUDI SANTOSO").putExtra("awalTokenGet", "1111-2222-3333-4444-5555")
                .putExtra("awalBlGet", "").putExtra("awalTrfGet", "R1").putExtra("awalDayaGet", "1300VA")
                .putExtra("awalkwhGet", "34,2").putExtra("awalSmGet", "").putExtra("awalRefGet", "")
                .putExtra("awalTagGet", "").putExtra("awalAdmGet", "").putExtra("tCheck", false));

        assertEquals("52,500", shown(a, R.id.ttag));
        print(a);
        String out = printer.text();
        // the logo as a GS v 0 raster 384 dots (48 bytes) wide, before the receipt
        assertTrue(out, out.startsWith("\u001B@\u001Ba\u0000\u001Dv0\u00000\u0000"));
        // no cut (GS V) between the logo and the receipt
        assertEquals(out, -1, out.substring(0, out.indexOf("NO METER")).indexOf("\u001DV"));
        assertTrue(out, out.contains("NO METER   : 12345678901\nNAMA       : BUDI SANTOSO\n"));
        assertTrue(out, out.contains("TARIF/DAYA : R1/1300VA\nJML KWH    : 34,2\n"));
        assertTrue(out, out.contains("TOTAL      : Rp       52,500\n"));
        assertTrue(out, out.contains("1111-2222-3333-4444-5555\n"));
    }

    @Test
    public void receiptIsSharedAsImage() {
        // the library keeps the Context its provider gets in a static: give it this test's
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.torvitra.struk.tedpermissionprovider");
        markers();
        PreviewPrabayar a = start(PreviewPrabayar.class, new Intent().putExtra("sendResult", PASTED));
        a.findViewById(R.id.shared).performClick();
        PrinterHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "Gambar"
        PrinterHost.idle();
        // TedPermission asks in its own screen
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(TedPermissionActivity.class, ask).setup();
        PrinterHost.idle();

        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Bitmap jpeg = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(a.findViewById(R.id.previewPrabayar).getHeight(), jpeg.getHeight());
    }
}
