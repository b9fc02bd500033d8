/*
 * Drives the PreviewPascabayar screen in three ways: from a pasted receipt cut by markers saved in
 * PascaInput, from the per-field values sent after reading numbered lines, and through its
 * share-as-text action. Each print test first connects a PrinterHost transport. It then starts the
 * activity with an Intent, reads views with shown, calls print and checks the captured printer
 * text. Going by the asserted strings, Bluetooth output ends lines with \r\n while Wi-Fi output
 * ends them with \n.
 */
package com.torvitra.struk.preview;

import static com.torvitra.struk.hosts.PreviewHost.prefs;
import static com.torvitra.struk.hosts.PreviewHost.print;
import static com.torvitra.struk.hosts.PreviewHost.shown;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;


import com.torvitra.struk.R;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewPascabayarTest {
    /**
     * Amounts here use dots as thousand separators; the preview shows and prints them with commas
     * instead, so RP 150.000 becomes 150,000.
     */
    static final String PASTED = "STRUK PEMBAYARAN TAGIHAN LISTRIK\nIDPEL : 512345678901\nNAMA : SITI AMINAH\n"
            + "TARIF/DAYA : R1/900VA\nBL/TH : MAR21\nSTAND METER : 00012345-00012500\nRP TAG PLN : RP 150.000\n"
            + "ADMIN BANK : RP 3.000\nREF : 0ABC123DEF456\nTERIMA KASIH";

    /**
     * Each field is cut from the pasted text between its awal and akhir markers, as the asserts
     * show: "NAMA : " up to "TARIF" yields SITI AMINAH. Tests that paste text call this before
     * start.
     */
    static void markers() {
        prefs("PascaInput", "awalId", "IDPEL :", "akhirId", "NAMA", "awalNama", "NAMA : ", "akhirNama", "TARIF",
                "awalTrf", "TARIF/DAYA : ", "akhirTrf", "BL/TH", "awalBl", "BL/TH : ", "akhirBl", "STAND",
                "awalSm", "STAND METER : ", "akhirSm", "RP TAG", "awalTag", "RP TAG PLN :", "akhirTag", "ADMIN",
                "awalAdm", "ADMIN BANK :", "akhirAdm", "REF", "awalRef", "REF : ", "akhirRef", "TERIMA");
    }

    @Test
    public void pastedReceiptIsShownAndPrintedOverBluetooth() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        markers();
        // The date extras mirror what the Print tab sends alongside the pasted text.
        PreviewPascabayar a = start(PreviewPascabayar.class, new Intent().putExtra("sendResult", PASTED)
                .putExtra("sendTanggal", "05/03/2021 09:07").putExtra("sendTglSwitch", true));

        assertEquals("512345678901", shown(a, R.id.idpel));
        assertEquals("SITI AMINAH", shown(a, R.id.nama));
        assertEquals("MAR21", shown(a, R.id.bulan));
        // The total is the bill plus the admin fee: 150,000 + 3,000 = 153,000.
        assertEquals("153,000", shown(a, R.id.ttag));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBAYARAN TAGIHAN LISTRIK\r\n"));
        assertTrue(out, out.contains("IDPEL      : 512345678901\r\nNAMA       : SITI AMINAH\r\n"));
        assertTrue(out, out.contains("BL/TH      : MAR21\r\nSTAND MTR  : 00012345-00012500\r\nREF        : 0ABC123DEF456\r\n"));
        // Amounts are right-aligned after "Rp" in a fixed-width column, so shorter numbers get
        // more leading spaces.
        assertTrue(out, out.contains("TAGIHAN    : Rp      150,000\r\nADMIN BANK : Rp        3,000\r\nTOTAL      : Rp      153,000\r\n"));
    }

    @Test
    public void lineNumberReceiptIsPrintedOverWifi() throws Exception {
        PrinterBytes printer = PrinterHost.start().connectWifi();
        // what PrintSetupFragment sends after reading the numbered lines
        PreviewPascabayar a = start(PreviewPascabayar.class, new Intent().putExtra("mManual", "Manual")
                .putExtra("awalTglGet", "").putExtra("awalNomGet", "").putExtra("awalIdGet", "512345678901")
                .putExtra("awalNamaGet", "SITI AMINAH").putExtra("awalTokenGet", "").putExtra("awalBlGet", "MAR21")
                .putExtra("awalTrfGet", "R1").putExtra("awalDayaGet", "900VA").putExtra("awalkwhGet", "")
                .putExtra("awalSmGet", "00012345-00012500").putExtra("awalRefGet", "0ABC123DEF456")
                .putExtra("awalTagGet", "150000").putExtra("awalAdmGet", "3000").putExtra("tCheck", false));

        // Tariff and power arrive as separate extras, R1 and 900VA, and the screen joins them with
        // a slash.
        assertEquals("R1/900VA", shown(a, R.id.tarif));
        print(a);
        String out = printer.text();
        // The Wi-Fi output ends lines with \n only, unlike the \r\n of the Bluetooth test above.
        assertTrue(out, out.contains("IDPEL      : 512345678901\nNAMA       : SITI AMINAH\n"));
        assertTrue(out, out.contains("TARIF/DAYA : R1/900VA\nBL/TH      : MAR21\n"));
        assertTrue(out, out.contains("TOTAL      : Rp      153,000\n"));
    }

    @Test
    public void receiptIsSharedAsText() {
        markers();
        PreviewPascabayar a = start(PreviewPascabayar.class, new Intent().putExtra("sendResult", PASTED));
        a.findViewById(R.id.shared).performClick();
        // Idling runs pending UI work so the share dialog exists before getLatestDialog reads it,
        // and again after the click so the chosen share intent is started.
        PrinterHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // "Text"
        PrinterHost.idle();

        // Sharing starts a chooser, and the ACTION_SEND intent travels inside its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the title with the id, a blank line, then slash-joined fields with
        // comma-formatted amounts.
        assertEquals("Tagihan Listrik 512345678901\n\nSITI AMINAH/PTAG:MAR21/TD:R1/900VA/SM:00012345-00012500/"
                + "TAG:150,000/ADM:3,000/TTAG:153,000", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
