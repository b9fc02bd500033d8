package com.torvitra.struk.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pictures printed as raster: an image from a content Uri (Print tab, GAMBAR), a web capture
 * (WEB) and a page file (PDF). Each picture is black on its left half, so every printed row is
 * 24 bytes 0xFF and 24 bytes 0x00 of the 48 bytes of a 384-dot line.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageWebFilePreviewsTest {
    private static final String RASTER_58MM = "\u001Dv0\u00000\u0000";
    private final Application app = RuntimeEnvironment.getApplication();
    private PrinterHost host;

    @Before
    public void setUp() {
        host = PrinterHost.start();
    }

    @Test
    public void imageFromAContentUriIsPrintedUnderTheHeaderLine() {
        PrinterBytes printer = host.connectBluetooth();
        app.getSharedPreferences("TempInput", 0).edit().putString("awal1", "TOKO MAJU JAYA").commit();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] png = png(192, 64);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        Activity a = open(PreviewImage.class, "sendResult", uri.toString());
        assertEquals("TOKO MAJU JAYA", ((TextView) a.findViewById(R.id.awal1)).getText().toString());

        a.findViewById(R.id.button_print).performClick();
        dialogButton(DialogAction.NEGATIVE); // "Plih Semua": Awalan
        dialogButton(DialogAction.POSITIVE);
        byte[] out = printer.bytes();
        int raster = indexOf(out, RASTER_58MM);
        assertTrue(indexOf(out, "TOKO MAJU JAYA") < raster);
        assertHalfBlackRow(out, raster);
    }

    @Test
    public void webCaptureIsPrintedOverWifiAboveTheFooterLine() throws IOException {
        PrinterBytes printer = host.connectWifi();
        app.getSharedPreferences("TempInput", 0).edit().putString("akhir1", "TERIMA KASIH").commit();
        // where WebActivity leaves the capture
        File capture = new File(app.getFilesDir(), "screenshot.png");
        try (FileOutputStream f = new FileOutputStream(capture)) {
            f.write(png(420, 100));
        }
        Activity a = open(PreviewWeb.class, "sendResult", Uri.fromFile(capture).toString());
        assertNotNull(((ImageView) a.findViewById(R.id.web_input)).getDrawable());

        a.findViewById(R.id.button_print).performClick();
        dialogButton(DialogAction.NEGATIVE); // "Plih Semua": Akhiran
        dialogButton(DialogAction.POSITIVE);
        byte[] out = printer.bytes();
        int raster = indexOf(out, RASTER_58MM);
        assertTrue(raster >= 0);
        assertHalfBlackRow(out, raster);
        assertTrue(indexOf(out, "TERIMA KASIH") > raster);
        // feed and cut below the footer
        assertTrue(indexOf(out, "\u001BJ0\u001DVB\u0001") > indexOf(out, "TERIMA KASIH"));
    }

    @Test
    public void pageFileNamedByTheFileExtraIsPrinted() throws IOException {
        PrinterBytes printer = host.connectBluetooth();
        try (FileOutputStream f = app.openFileOutput("pdf_page.png", 0)) {
            f.write(png(768, 200));
        }
        Activity a = open(PreviewFile.class, "file", "pdf_page.png");
        assertNotNull(((ImageView) a.findViewById(R.id.file_input)).getDrawable());

        a.findViewById(R.id.button_print).performClick();
        byte[] out = printer.bytes();
        assertHalfBlackRow(out, indexOf(out, RASTER_58MM));
    }

    @Test
    public void pageFileIsCutBelowTheFooterOverWifi() throws IOException {
        PrinterBytes printer = host.connectWifi();
        app.getSharedPreferences("TempInput", 0).edit().putString("akhir1", "TERIMA KASIH").commit();
        try (FileOutputStream f = app.openFileOutput("pdf_page.png", 0)) {
            f.write(png(768, 200));
        }
        Activity a = open(PreviewFile.class, "file", "pdf_page.png");

        a.findViewById(R.id.button_print).performClick();
        dialogButton(DialogAction.NEGATIVE); // "Plih Semua": Akhiran
        dialogButton(DialogAction.POSITIVE);
        byte[] out = printer.bytes();
        int footer = indexOf(out, "TERIMA KASIH");
        assertTrue(footer > indexOf(out, RASTER_58MM));
        assertTrue(indexOf(out, "\u001BJ0\u001DVB\u0001") > footer);
    }

    @Test
    public void missingPageFileShowsNothingAndPrintsNothing() {
        PrinterBytes printer = host.connectBluetooth();
        printer.clear();
        Activity a = open(PreviewFile.class, "file", "pdf_page.png");
        assertNull(((ImageView) a.findViewById(R.id.file_input)).getDrawable());

        a.findViewById(R.id.button_print).performClick();
        assertEquals(0, printer.bytes().length);
    }

    /** As the Print tab's pages start the previews: one extra. */
    private <T extends Activity> T open(Class<T> preview, String extra, String value) {
        T a = Robolectric.buildActivity(preview, new Intent(app, preview).putExtra(extra, value)).setup().get();
        PrinterHost.idle();
        return a;
    }

    /** A PNG whose left half is black and right half white. */
    private static byte[] png(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width / 2; x++) b.setPixel(x, y, Color.BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static void assertHalfBlackRow(byte[] out, int raster) {
        assertTrue(raster >= 0);
        byte[] expected = new byte[48];
        Arrays.fill(expected, 0, 24, (byte) 0xFF);
        int row = raster + 8;
        assertTrue(Arrays.equals(expected, Arrays.copyOfRange(out, row, row + 48)));
    }

    private static int indexOf(byte[] out, String what) {
        return new String(out, StandardCharsets.ISO_8859_1).indexOf(what);
    }

    private static void dialogButton(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        PrinterHost.idle();
    }
}
