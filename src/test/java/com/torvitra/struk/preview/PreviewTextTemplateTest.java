package com.torvitra.struk.preview;

import static com.torvitra.struk.hosts.PreviewHost.prefs;
import static com.torvitra.struk.hosts.PreviewHost.print;
import static com.torvitra.struk.hosts.PreviewHost.shown;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static com.torvitra.struk.hosts.PreviewHost.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.torvitra.struk.R;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;
import com.torvitra.struk.hosts.RecordingShadowUsbManager;
import com.torvitra.struk.util.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Free text from the Print tab (the text as typed, in "sendResult") and the template preview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadowUsbManager.class)
public class PreviewTextTemplateTest {
    static final String TYPED = "{b}TOTAL{/b} 25.000\nTerima kasih";

    @Test
    public void proTextHasItsTagsInterpreted_printedOverBluetoothWithTemplateLines() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("strukPro", true).commit();
        prefs("TempInput", "awal1", "TOKO MAJU JAYA", "akhir1", "SEMOGA PUAS");
        PreviewText a = start(PreviewText.class, new Intent().putExtra("sendResult", TYPED));

        assertTrue(shown(a, R.id.text_input).contains("TOTAL"));
        print(a);
        String out = printer.text();
        assertTrue(out, out.contains("TOKO MAJU JAYA\r\n"));
        assertTrue(out, out.contains("\u001BE\u0001TOTAL\u001BE\u0000 25.000\nTerima kasih"));
        assertTrue(out, out.contains("SEMOGA PUAS"));
    }

    @Test
    public void proTextHasItsTagsInterpreted_overUsb() {
        PrinterBytes printer = PrinterHost.start().connectUsb();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("strukPro", true).commit();
        print(start(PreviewText.class, new Intent().putExtra("sendResult", TYPED)));

        String out = printer.text();
        assertTrue(out, out.contains("\u001BE\u0001TOTAL\u001BE\u0000 25.000\nTerima kasih"));
        assertFalse(out, out.contains("{b}"));
    }

    @Test
    public void proTextHasItsTagsInterpreted_overWifi() throws Exception {
        PrinterBytes printer = PrinterHost.start().connectWifi();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("strukPro", true).commit();
        print(start(PreviewText.class, new Intent().putExtra("sendResult", TYPED)));

        String out = printer.text();
        assertTrue(out, out.contains("\u001BE\u0001TOTAL\u001BE\u0000 25.000\nTerima kasih\n"));
    }

    @Test
    public void textWithoutProIsSentAsWritten_overBluetooth() {
        PrinterBytes printer = PrinterHost.start().connectBluetooth();
        print(start(PreviewText.class, new Intent().putExtra("sendResult", TYPED)));

        String out = printer.text();
        assertTrue(out, out.contains("{b}TOTAL{/b} 25.000\nTerima kasih"));
        assertFalse(out, out.contains("\u001BE\u0001"));
    }

    @Test
    public void templatePreviewShowsTheSavedLogoAndLines() {
        prefs("TempInput", "awal1", "TOKO MAJU JAYA", "awal2", "JL. MERDEKA 10", "akhir1", "TERIMA KASIH");
        Bitmap logo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        new ImageSaver(RuntimeEnvironment.getApplication()).setFileName("logo.png").setDirectoryName("images").save(logo);
        PreviewTemplate a = start(PreviewTemplate.class, new Intent());

        assertEquals("TOKO MAJU JAYA", shown(a, R.id.awal1));
        assertEquals("JL. MERDEKA 10", shown(a, R.id.awal2));
        assertFalse(visible(a, R.id.awal3));
        assertEquals("TERIMA KASIH", shown(a, R.id.akhir1));
        assertTrue(visible(a, R.id.logo_input));
        Bitmap shownLogo = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.logo_input)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shownLogo.getPixel(5, 5));
    }
}
