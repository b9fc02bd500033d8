package com.torvitra.struk.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torvitra.struk.R;
import com.torvitra.struk.database.DBHandler;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;
import com.torvitra.struk.hosts.RecordingShadowUsbManager;
import com.torvitra.struk.util.ImageSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Receipts from pasted PPOB text for Pulsa, Voucher, Finance, HP and TV: started as the Print tab
 * starts them (upper-cased text, date and date switch), the fields cut out by the markers saved
 * in their *Input files, printed on a printer joined through the Connect tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadowUsbManager.class)
public class ProductReceiptPreviewsTest {
    private static final String DATE = "12/03/2024 10:15";
    private final Application app = RuntimeEnvironment.getApplication();
    private PrinterHost host;

    @Before
    public void setUp() {
        // the Print tab offers these receipt types only to Pro users
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("strukPro", true).commit();
        host = PrinterHost.start();
    }

    @Test
    public void pulsaReceiptNamesTheOperatorAndAddsTheAdminFee_printedOverBluetoothAndUsb() {
        PrinterBytes printer = host.connectBluetooth();
        markers("PulsaInput", "awalNom", "TSEL", "akhirNom", "KE", "awalId", "KE", "akhirId", "SN:",
                "awalRef", "SN:", "akhirRef", "SALDO");
        String pasted = "TRX SUKSES TSEL 10 KE 081234567890 SN:RF778899 SALDO 50.000";
        Activity a = open(PreviewPulsa.class, pasted);

        assertEquals(DATE, text(a, R.id.tanggal));
        assertEquals("081234567890", text(a, R.id.idpel));
        assertEquals("TELKOMSEL", text(a, R.id.nama));
        assertEquals("RF778899 ", text(a, R.id.ref));
        assertEquals("10,000 2,500 12,500", text(a, R.id.tag) + " " + text(a, R.id.admin) + " " + text(a, R.id.ttag));

        a.findViewById(R.id.button_print).performClick();
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBELIAN PULSA"));
        assertTrue(out, out.contains("TANGGAL    : " + DATE));
        assertTrue(out, out.contains("NO HP      : 081234567890"));
        assertTrue(out, out.contains("OPERATOR   : TELKOMSEL"));
        assertTrue(out, out.contains("NOMINAL    : Rp       10,000"));
        assertTrue(out, out.contains("ADMIN      : Rp        2,500"));
        assertTrue(out, out.contains("TOTAL      : Rp       12,500"));
        assertTrue(out, out.contains("Terima kasih"));
        finishDialog(a, DialogAction.NEGATIVE);

        out = printedOtherWay(1, PreviewPulsa.class, pasted);
        assertTrue(out, out.contains("STRUK PEMBELIAN PULSA"));
        assertTrue(out, out.contains("NO HP      : 081234567890"));
        assertTrue(out, out.contains("TOTAL      : Rp       12,500"));
    }

    @Test
    public void voucherReceiptTakesThePackageNameFromTheVoucherTable_printedOverBluetoothAndUsb() {
        PrinterBytes printer = host.connectBluetooth();
        new DBHandler(app).insertVoucher("SF10", "SMARTFREN 10GB 30HR");
        markers("VoucherInput", "awalId", "NO:", "akhirId", "SN:", "awalNom", "KODE:", "akhirNom", "NO:",
                "awalRef", "SN:", "akhirRef", "HARGA:", "awalTag", "HARGA:", "akhirTag", "OK");
        String pasted = "VOUCHER SUKSES KODE:SF10 NO:088112345678 SN:1234-5678-9012 HARGA:10.250 OK";
        Activity a = open(PreviewVoucher.class, pasted);

        assertEquals("SMART", text(a, R.id.nama));
        assertEquals("SMARTFREN 10GB 30HR", text(a, R.id.pst));
        assertEquals("123456789012", text(a, R.id.ref));
        // the price goes up to the next thousand
        assertEquals("11,000", text(a, R.id.tag));

        a.findViewById(R.id.button_print).performClick();
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBELIAN VOUCHER"));
        assertTrue(out, out.contains("NO HP      : 088112345678"));
        assertTrue(out, out.contains("TOTAL      : Rp       11,000"));
        assertTrue(out, out.contains("PAKET"));
        assertTrue(out, out.contains(" SMARTFREN 10GB 30HR"));
        assertTrue(out, out.contains("KODE VOUCHER"));
        assertTrue(out, out.contains("\u001D!\u0011\u001BE\u0001123456789012"));
        finishDialog(a, DialogAction.NEGATIVE);

        out = printedOtherWay(1, PreviewVoucher.class, pasted);
        assertTrue(out, out.contains("STRUK PEMBELIAN VOUCHER"));
        assertTrue(out, out.contains("TOTAL      : Rp       11,000"));
        assertTrue(out, out.contains("\u001BE\u0001SMARTFREN 10GB 30HR"));
        assertTrue(out, out.contains("\u001D!\u0011\u001BE\u0001123456789012"));
    }

    @Test
    public void financeReceiptWithLogoAndTemplateLines_printedOverUsbAndBluetooth() {
        PrinterBytes printer = host.connectUsb();
        new DBHandler(app).insertKredit("ADIRA", "ADIRA FINANCE");
        Bitmap logo = Bitmap.createBitmap(96, 24, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        new ImageSaver(app).setFileName("logo.png").setDirectoryName("images").save(logo);
        app.getSharedPreferences("TempInput", 0).edit().putString("awal1", "TOKO MAJU JAYA")
                .putString("akhir1", "TERIMA KASIH").commit();
        markers("KreditInput", "awalId", "NOKONTRAK:", "akhirId", "NAMA:", "awalNama", "NAMA:", "akhirNama", "PRODUK:",
                "awalNom", "PRODUK:", "akhirNom", "TENOR:", "awalTrf", "TENOR:", "akhirTrf", "ANGSURAN:",
                "awalDaya", "ANGSURAN:", "akhirDaya", "JTTEMPO:", "awalBl", "JTTEMPO:", "akhirBl", "REF:",
                "awalRef", "REF:", "akhirRef", "TAGIHAN:", "awalTag", "TAGIHAN:", "akhirTag", "ADMIN:",
                "awalAdm", "ADMIN:", "akhirAdm", "SELESAI");
        String pasted = "PEMBAYARAN ANGSURAN NOKONTRAK:5012345678 NAMA:BUDI SANTOSO PRODUK:ADIRA TENOR:24 BLN "
                + "ANGSURAN:12 JTTEMPO:15/03/2024 REF:AB12CD TAGIHAN:1.250.000 ADMIN:5.000 SELESAI";
        Activity a = open(PreviewKredit.class, pasted);

        assertEquals("ADIRA FINANCE", text(a, R.id.pst));
        assertEquals("BUDI SANTOSO ", text(a, R.id.nama));
        assertEquals("24 BLN ", text(a, R.id.kode));
        assertEquals("1,250,000 5,000 1,255,000", text(a, R.id.tag) + " " + text(a, R.id.adm) + " " + text(a, R.id.ttag));
        assertEquals(View.VISIBLE, a.findViewById(R.id.logo_input).getVisibility());

        a.findViewById(R.id.button_print).performClick();
        // "Cetak dgn Template": Logo, Awalan, Akhiran; pick all, then print
        dialogButton(DialogAction.NEGATIVE);
        dialogButton(DialogAction.POSITIVE);
        String out = printer.text();
        int raster = out.indexOf("\u001Dv0\u00000\u0000");
        assertTrue(out, raster >= 0 && raster < out.indexOf("TOKO MAJU JAYA\n"));
        assertTrue(out, out.contains("STRUK PEMBAYARAN ANGSURAN\nADIRA FINANCE\n"));
        assertTrue(out, out.contains("NO KONTRAK : 5012345678\n"));
        assertTrue(out, out.contains("TENOR      : 24 BLN \n"));
        assertTrue(out, out.contains("TAGIHAN    : Rp    1,250,000\n"));
        assertTrue(out, out.contains("ADMIN BANK : Rp        5,000\n"));
        assertTrue(out, out.contains("TOTAL      : Rp    1,255,000\n"));
        assertTrue(out, out.indexOf("TERIMA KASIH\n") > out.indexOf("TOTAL"));
        finishDialog(a, DialogAction.POSITIVE);

        out = printedOtherWay(0, PreviewKredit.class, pasted);
        assertTrue(out, out.contains("STRUK PEMBAYARAN ANGSURAN"));
        assertTrue(out, out.contains("NO KONTRAK : 5012345678"));
        assertTrue(out, out.contains("TOTAL      : Rp    1,255,000"));
    }

    @Test
    public void hpReceiptWithTheAdminFeeChangedForTwoMonths_printedOverBluetoothAndUsb() {
        PrinterBytes printer = host.connectBluetooth();
        new DBHandler(app).insertHp("HALO", "KARTU HALO");
        markers("HpInput", "awalId", "NOHP:", "akhirId", "NAMA:", "awalNama", "NAMA:", "akhirNama", "KODE:",
                "awalNom", "KODE:", "akhirNom", "BLN:", "awalBl", "BLN:", "akhirBl", "REF:",
                "awalRef", "REF:", "akhirRef", "TAGIHAN:", "awalTag", "TAGIHAN:", "akhirTag", "SELESAI");
        String pasted = "TAGIHAN HP NOHP:081398765432 NAMA:SITI AMINAH KODE:HALO BLN:MAR24 REF:778899 TAGIHAN:150.000 SELESAI";
        Activity a = open(PreviewHp.class, pasted);
        assertEquals("KARTU HALO", text(a, R.id.pst));
        assertEquals("150,000 2,500 152,500", text(a, R.id.tag) + " " + text(a, R.id.adm) + " " + text(a, R.id.ttag));

        // "Ubah admin": 3000 a month for 2 months
        a.findViewById(R.id.admin_cek).performClick();
        FragmentHost.pick(a.findViewById(R.id.spin_adm), 4);
        FragmentHost.pick(a.findViewById(R.id.spin_bln), 1);
        assertEquals("150,000 6,000 (3,000X2) 156,000", text(a, R.id.tag) + " " + text(a, R.id.adm) + " " + text(a, R.id.ttag));

        a.findViewById(R.id.button_print).performClick();
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBAYARAN HP PASCABAYAR"));
        assertTrue(out, out.contains("KARTU HALO"));
        assertTrue(out, out.contains("NO HP      : 081398765432"));
        assertTrue(out, out.contains("NAMA       : SITI AMINAH "));
        assertTrue(out, out.contains("BL/TH      : MAR24 "));
        assertTrue(out, out.contains("ADMIN BANK : Rp 6,000 (3,000X2)"));
        assertTrue(out, out.contains("TOTAL      : Rp      156,000"));
        finishDialog(a, DialogAction.NEGATIVE);

        out = printedOtherWay(1, PreviewHp.class, pasted);
        assertTrue(out, out.contains("STRUK PEMBAYARAN HP PASCABAYAR"));
        assertTrue(out, out.contains("NO HP      : 081398765432"));
        assertTrue(out, out.contains("TOTAL      : Rp      152,500"));
    }

    @Test
    public void tvReceiptPrintedOverBluetoothAndUsb() {
        PrinterBytes printer = host.connectBluetooth();
        new DBHandler(app).insertTv("INDOVISION", "MNC VISION");
        markers("TvInput", "awalId", "IDPEL:", "akhirId", "NAMA:", "awalNama", "NAMA:", "akhirNama", "KODE:",
                "awalNom", "KODE:", "akhirNom", "PERIODE:", "awalBl", "PERIODE:", "akhirBl", "REF:",
                "awalRef", "REF:", "akhirRef", "TAGIHAN:", "awalTag", "TAGIHAN:", "akhirTag", "ADMIN:",
                "awalAdm", "ADMIN:", "akhirAdm", "SELESAI");
        String pasted = "TV KABEL IDPEL:123456789 NAMA:ANDI KODE:INDOVISION PERIODE:APR24 "
                + "REF:TV5566 TAGIHAN:200.000 ADMIN:3.000 SELESAI";
        Activity a = open(PreviewTv.class, pasted);
        assertEquals("MNC VISION", text(a, R.id.pst));
        assertEquals("123456789", text(a, R.id.idpel));

        a.findViewById(R.id.button_print).performClick();
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBAYARAN TV KABEL"));
        assertTrue(out, out.contains("MNC VISION"));
        assertTrue(out, out.contains("IDPEL      : 123456789"));
        assertTrue(out, out.contains("NAMA       : ANDI "));
        assertTrue(out, out.contains("REF        : TV5566 "));
        assertTrue(out, out.contains("TAGIHAN    : Rp      200,000"));
        assertTrue(out, out.contains("ADMIN BANK : Rp        3,000"));
        assertTrue(out, out.contains("TOTAL      : Rp      203,000"));
        finishDialog(a, DialogAction.NEGATIVE);

        out = printedOtherWay(1, PreviewTv.class, pasted);
        assertTrue(out, out.contains("STRUK PEMBAYARAN TV KABEL"));
        assertTrue(out, out.contains("IDPEL      : 123456789"));
        assertTrue(out, out.contains("TOTAL      : Rp      203,000"));
    }

    @Test
    public void tickingTheAdminBoxShowsTheFeeItAddsToTheTotal() {
        markers("PulsaInput", "awalNom", "TSEL", "akhirNom", "KE", "awalId", "KE", "akhirId", "SN:");
        Activity pulsa = open(PreviewPulsa.class, "TRX SUKSES TSEL 10 KE 081234567890 SN:RF1");
        pulsa.findViewById(R.id.admin_cek).performClick();
        assertEquals("1000 11,000", text(pulsa, R.id.spin_adm) + " " + text(pulsa, R.id.ttag));

        // a voucher from line numbers (PrintSetupFragment's extras): 10,250 goes up to 11,000
        Activity voucher = Robolectric.buildActivity(PreviewVoucher.class, new Intent(app, PreviewVoucher.class)
                .putExtra("mManual", "Manual").putExtra("awalIdGet", "088112345678").putExtra("awalTagGet", "10250"))
                .setup().get();
        voucher.findViewById(R.id.admin_cek).performClick();
        assertEquals("12,000", text(voucher, R.id.tag));
    }

    @Test
    public void pulsaNumberTooShortIsRefusedAndNothingIsPrinted() {
        PrinterBytes printer = host.connectBluetooth();
        printer.clear();
        markers("PulsaInput", "awalNom", "TSEL", "akhirNom", "KE", "awalId", "KE", "akhirId", "SN:");
        Activity a = open(PreviewPulsa.class, "TRX SUKSES TSEL 10 KE 081 SN:RF1");
        assertTrue(ShadowToast.showedToast("Nomor tujuan salah"));

        a.findViewById(R.id.button_print).performClick();
        assertEquals("INVALID result\ncek ulang setup", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.bytes().length);
    }

    @Test
    public void financeTextWithoutTheSavedMarkersIsRefused() {
        PrinterBytes printer = host.connectBluetooth();
        printer.clear();
        markers("KreditInput", "awalId", "NOKONTRAK:", "akhirId", "NAMA:", "awalTag", "TAGIHAN:", "akhirTag", "ADMIN:");
        Activity a = open(PreviewKredit.class, "PEMBAYARAN BERHASIL NO 5012345678 TOTAL 1.250.000");
        assertEquals("", text(a, R.id.idpel));
        assertEquals("", text(a, R.id.ttag));

        a.findViewById(R.id.button_print).performClick();
        assertEquals("INVALID result\ncek ulang setup", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.bytes().length);
    }

    @Test
    public void tvWithoutSavedSetupSaysSoAndShowsNoFields() {
        Activity a = open(PreviewTv.class, "TV KABEL IDPEL:123456789 TAGIHAN:200.000");
        assertEquals("Setup is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.idpel));
        assertEquals("", text(a, R.id.tag));
    }

    private void markers(String file, String... keyValues) {
        SharedPreferences.Editor e = app.getSharedPreferences(file, 0).edit();
        for (int i = 0; i < keyValues.length; i += 2) e.putString(keyValues[i], keyValues[i + 1]);
        e.commit();
    }

    /** As PrintTextFragment starts a receipt preview. */
    private <T extends Activity> T open(Class<T> preview, String pasted) {
        Intent i = new Intent(app, preview).putExtra("sendResult", pasted.toUpperCase())
                .putExtra("sendTanggal", DATE).putExtra("sendTglSwitch", true);
        T activity = Robolectric.buildActivity(preview, i).setup().get();
        PrinterHost.idle();
        return activity;
    }

    /**
     * Unplugs the printer on the Connect tab, joins one the other way (0 Bluetooth, 1 USB), prints
     * the same receipt there (without template parts) and returns what arrived.
     */
    private String printedOtherWay(int mode, Class<? extends Activity> preview, String pasted) {
        host.click(R.id.unconnect);
        PrinterHost.idleUntil(() -> host.status().equals("Printer belum tersambung"));
        host.mode(mode);
        PrinterBytes printer = mode == 0 ? host.connectBluetooth() : host.connectUsb();
        open(preview, pasted).findViewById(R.id.button_print).performClick();
        PrinterHost.idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (d.isShowing() && "Cetak dgn Template".contentEquals(d.getTitleView().getText())) {
            dialogButton(DialogAction.POSITIVE);
        }
        return printer.text();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void dialogButton(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        PrinterHost.idle();
    }

    /** Answers "Finish Print" (feed or not), which closes the preview. */
    private static void finishDialog(Activity a, DialogAction action) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Finish Print", d.getTitleView().getText().toString());
        dialogButton(action);
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());
    }
}
