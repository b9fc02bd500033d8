package com.torvitra.struk.preview;

import static com.torvitra.struk.hosts.PreviewHost.prefs;
import static com.torvitra.struk.hosts.PreviewHost.print;
import static com.torvitra.struk.hosts.PreviewHost.shown;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;
import com.torvitra.struk.hosts.RecordingShadowUsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * BPJS, PDAM and Telkom receipts (and the admin fee choice of the other bills): from pasted text (upper-cased, with the date the Print tab
 * sends) cut by the markers saved in their *Input files, and from line numbers (the values
 * PrintSetupFragment sends), each printed once over Bluetooth and once over USB or Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadowUsbManager.class)
public class BillReceiptPreviewsTest {
    static final String BPJS = "STRUK PEMBAYARAN BPJS KESEHATAN\nNO VA : 8888801234567890\nNAMA : ANDI WIJAYA\n"
            + "JML PESERTA : 3 ORANG\nKODE : 0901\nCABANG : JAKARTA PUSAT\nPERIODE : 2 BULAN\nREF : 1A2B3C4D\n"
            + "TAGIHAN : RP 160.000\nADMIN : RP 2.500\nTERIMA KASIH";
    static final String PDAM = "STRUK PEMBAYARAN TAGIHAN PDAM\nIDPEL : 0123456789\nNAMA : RINA KUSUMA\nBL/TH : FEB21\n"
            + "STAND METER : 1200-1235\nREF : PDAM77X\nTAGIHAN : RP 85.000\nDENDA : RP 5.000\nADMIN : RP 2.000\nTERIMA KASIH";
    static final String TELKOM = "STRUK PEMBAYARAN TELKOM\nNO TELEPON : 0215551234\nNAMA : PT SEJAHTERA\nBL/TH : JAN21\n"
            + "REF : TLK998877\nTAGIHAN : RP 245.000\nADMIN : RP 2.500\nTERIMA KASIH";

    private static Intent pasted(String text) {
        return new Intent().putExtra("sendResult", text).putExtra("sendTanggal", "05/03/2021 09:07")
                .putExtra("sendTglSwitch", true);
    }

    /** The values PrintSetupFragment sends; the rest as it sends unused fields (empty). */
    private static Intent lines(String... keyValues) {
        Intent i = new Intent().putExtra("mManual", "Manual").putExtra("tCheck", false);
        for (String k : new String[]{"Tgl", "Nom", "Id", "Nama", "Token", "Bl", "Trf", "Daya", "kwh", "Sm", "Ref", "Tag", "Adm"}) {
            i.putExtra("awal" + k + "Get", "");
        }
        for (int k = 0; k < keyValues.length; k += 2) i.putExtra(keyValues[k], keyValues[k + 1]);
        return i;
    }

    private static void bpjsMarkers() {
        prefs("BpjsInput", "awalId", "NO VA :", "akhirId", "NAMA", "awalNama", "NAMA : ", "akhirNama", "JML",
                "awalToken", "JML PESERTA : ", "akhirToken", "KODE", "awalTrf", "KODE : ", "akhirTrf", "CABANG",
                "awalDaya", "CABANG : ", "akhirDaya", "PERIODE", "awalBl", "PERIODE : ", "akhirBl", "REF",
                "awalRef", "REF : ", "akhirRef", "TAGIHAN", "awalTag", "TAGIHAN :", "akhirTag", "ADMIN",
                "awalAdm", "ADMIN :", "akhirAdm", "TERIMA");
    }

    @Test
    public void bpjsFromPastedText_printedOverWifi() throws Exception {
        PrinterBytes printer = PrinterHost.start().connectWifi();
        bpjsMarkers();
        PreviewBpjs a = start(PreviewBpjs.class, pasted(BPJS));

        assertEquals("8888801234567890", shown(a, R.id.idpel));
        assertEquals("3 ORANG", shown(a, R.id.pst));
        assertEquals("JAKARTA PUSAT", shown(a, R.id.cab));
        assertEquals("162,500", shown(a, R.id.ttag));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBAYARAN BPJS KESEHATAN\n"));
        assertTrue(out, out.contains("IDPEL      : 8888801234567890\nNAMA       : ANDI WIJAYA\n\u001Ba\u0000"
                + "PESERTA    : 3 ORANG\nKODE       : 0901\nCABANG     : JAKARTA PUSAT\nPERIODE    : 2 BULAN\n"));
        assertTrue(out, out.contains("TAGIHAN    : Rp      160,000\nADMIN BANK : Rp        2,500\nTOTAL      : Rp      162,500\n"));
        assertTrue(out, out.contains("www.bpjs-kesehatan.go.id\n"));
    }

    @Test
    public void bpjsFromLineNumbers_printedOverBluetooth() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        PreviewBpjs a = start(PreviewBpjs.class, lines("awalIdGet", "8888801234567890", "awalNamaGet", "ANDI WIJAYA",
                "awalTokenGet", "3 ORANG", "awalTrfGet", "0901", "awalDayaGet", "JAKARTA PUSAT", "awalBlGet", "2 BULAN",
                "awalRefGet", "1A2B3C4D", "awalTagGet", "160000", "awalAdmGet", "2500"));

        assertEquals("ANDI WIJAYA", shown(a, R.id.nama));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("PESERTA    : 3 ORANG\r\nKODE       : 0901\r\nCABANG     : JAKARTA PUSAT\r\n"));
        assertTrue(out, out.contains("TOTAL      : Rp      162,500\r\n"));
    }

    @Test
    public void pdamFromPastedText_printedOverUsb() {
        PrinterBytes printer = PrinterHost.start().connectUsb();
        prefs("PdamInput", "awalId", "IDPEL :", "akhirId", "NAMA", "awalNama", "NAMA : ", "akhirNama", "BL/TH",
                "awalBl", "BL/TH : ", "akhirBl", "STAND", "awalSm", "STAND METER : ", "akhirSm", "REF",
                "awalRef", "REF : ", "akhirRef", "TAGIHAN", "awalTag", "TAGIHAN :", "akhirTag", "DENDA",
                "awalToken", "DENDA :", "akhirToken", "ADMIN", "awalAdm", "ADMIN :", "akhirAdm", "TERIMA");
        PreviewPdam a = start(PreviewPdam.class, pasted(PDAM));

        assertEquals("0123456789", shown(a, R.id.idpel));
        assertEquals("RINA KUSUMA", shown(a, R.id.nama));
        assertEquals("5,000", shown(a, R.id.denda));
        assertEquals("92,000", shown(a, R.id.ttag));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBAYARAN TAGIHAN PDAM\n"));
        assertTrue(out, out.contains("BL/TH      : FEB21\nSTAND MTR  : 1200-1235\nREF        : PDAM77X\n"));
        assertTrue(out, out.contains("TAGIHAN    : Rp       85,000\nDENDA      : Rp        5,000\n"
                + "ADMIN BANK : Rp        2,000\nTOTAL      : Rp       92,000\n"));
    }

    @Test
    public void pdamFromLineNumbers_printedOverBluetooth() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        PreviewPdam a = start(PreviewPdam.class, lines("awalIdGet", "0123456789", "awalNamaGet", "RINA KUSUMA",
                "awalBlGet", "FEB21", "awalSmGet", "1200-1235", "awalRefGet", "PDAM77X", "awalTokenGet", "5000",
                "awalTagGet", "85000", "awalAdmGet", "2000"));

        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("IDPEL      : 0123456789\r\nNAMA       : RINA KUSUMA\r\n"));
        assertTrue(out, out.contains("DENDA      : Rp        5,000\r\nADMIN BANK : Rp        2,000\r\n"
                + "TOTAL      : Rp       92,000\r\n"));
    }

    @Test
    public void telkomFromPastedText_printedOverBluetooth() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        prefs("TelkomInput", "awalId", "NO TELEPON :", "akhirId", "NAMA", "awalNama", "NAMA : ", "akhirNama", "BL/TH",
                "awalBl", "BL/TH : ", "akhirBl", "REF", "awalRef", "REF : ", "akhirRef", "TAGIHAN",
                "awalTag", "TAGIHAN :", "akhirTag", "ADMIN", "awalAdm", "ADMIN :", "akhirAdm", "TERIMA");
        PreviewTelkom a = start(PreviewTelkom.class, pasted(TELKOM));

        assertEquals("0215551234", shown(a, R.id.idpel));
        assertEquals("247,500", shown(a, R.id.ttag));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("STRUK PEMBAYARAN TELKOM\r\n"));
        assertTrue(out, out.contains("NO JASTEL  : 0215551234\r\nNAMA       : PT SEJAHTERA\r\n"));
        assertTrue(out, out.contains("TAGIHAN    : Rp      245,000\r\nADMIN BANK : Rp        2,500\r\nTOTAL      : Rp      247,500\r\n"));
    }

    @Test
    public void telkomFromLineNumbers_printedOverUsb() {
        PrinterBytes printer = PrinterHost.start().connectUsb();
        PreviewTelkom a = start(PreviewTelkom.class, lines("awalIdGet", "0215551234", "awalNamaGet", "PT SEJAHTERA",
                "awalBlGet", "JAN21", "awalRefGet", "TLK998877", "awalTagGet", "245000", "awalAdmGet", "2500"));

        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("NO JASTEL  : 0215551234\nNAMA       : PT SEJAHTERA\n"));
        assertTrue(out, out.contains("BL/TH      : JAN21\nREF        : TLK998877\n"));
        assertTrue(out, out.contains("TOTAL      : Rp      247,500\n"));
    }

    @Test
    public void chosenAdminFeeCountsOncePerMonth() {
        bpjsMarkers();
        PreviewBpjs a = start(PreviewBpjs.class, pasted(BPJS));
        a.findViewById(R.id.admin_cek).performClick();
        FragmentHost.pick(a.findViewById(R.id.spin_adm), 4); // 3000
        FragmentHost.pick(a.findViewById(R.id.spin_bln), 1); // 2 months

        assertEquals("6,000 (3,000X2)", shown(a, R.id.adm));
        assertEquals("166,000", shown(a, R.id.ttag));
    }

    @Test
    public void adminIncludedBoxTakesTheLineNumberTagihanAsTheTotal() {
        for (Class<? extends Activity> preview : new Class[]{PreviewBpjs.class, PreviewPdam.class, PreviewTelkom.class}) {
            Activity a = start(preview, lines("awalTagGet", "150000", "awalAdmGet", "2500", "awalTokenGet", "0")
                    .putExtra("tCheck", true));
            assertEquals(preview.getSimpleName(), "147,500 150,000", shown(a, R.id.tag) + " " + shown(a, R.id.ttag));
        }
    }

    /** Ticking "Ubah admin", choosing a fee for three months, then unticking: the receipt's own fee again. */
    @Test
    public void untickingTheAdminFeeDropsTheChosenMonths() {
        for (Class<? extends Activity> preview : new Class[]{PreviewPascabayar.class, PreviewPdam.class,
                PreviewTelkom.class, PreviewKredit.class, PreviewHp.class, PreviewTv.class}) {
            Activity a = start(preview, lines("awalTagGet", "150000", "awalAdmGet", "2500", "awalTokenGet", "0"));
            a.findViewById(R.id.admin_cek).performClick();
            FragmentHost.pick(a.findViewById(R.id.spin_adm), 4); // 3000
            FragmentHost.pick(a.findViewById(R.id.spin_bln), 2); // 3 months
            a.findViewById(R.id.admin_cek).performClick();

            assertEquals(preview.getSimpleName(), "2,500 152,500", shown(a, R.id.adm) + " " + shown(a, R.id.ttag));
        }
    }

    @Test
    public void printingWithNoPrinterConnectedSaysSo() {
        PrinterHost.start();
        PreviewTelkom a = start(PreviewTelkom.class, lines("awalIdGet", "0215551234", "awalTagGet", "245000"));
        print(a);

        assertEquals("Printer belum tersambung", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unmatchedPasteLeavesTheFieldsEmptyAndIsNotPrinted() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        printer.clear();
        prefs("PdamInput", "awalId", "IDPEL :", "akhirId", "NAMA", "awalTag", "TAGIHAN :", "akhirTag", "DENDA");
        PreviewPdam a = start(PreviewPdam.class, pasted("TRANSAKSI GAGAL, SILAKAN ULANGI"));

        assertEquals("", shown(a, R.id.idpel));
        assertEquals("", shown(a, R.id.ttag));
        a.findViewById(R.id.button_print).performClick();
        assertEquals("INVALID result\ncek ulang setup", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.bytes().length);
    }
}
