/*
 * Drives the PDF tab hosted in MainActivity. A document chosen through ACTION_OPEN_DOCUMENT hides
 * the choose panel, and the print button renders its pages into one PNG in app-private storage,
 * whose name reaches PreviewFile in the "file" extra. PdfBoxShadowPdfRenderer and its ShadowPage
 * are installed as Robolectric shadows for the rendering, and the test PDFs are built on the fly
 * with PDFBox. Each test picks a document, taps print, advances the main looper 300 ms, then
 * decodes the saved picture and checks its size and ink.
 */
package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;


import com.torvitra.struk.MainActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.MainScreen;
import com.torvitra.struk.hosts.PdfBoxShadowPdfRenderer;
import com.torvitra.struk.preview.PreviewFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** PDF tab: the chosen PDF's pages are rendered to a private PNG that PreviewFile opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfBoxShadowPdfRenderer.class, PdfBoxShadowPdfRenderer.ShadowPage.class})
public class PrintFileFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aChosenPdfPageReachesPreviewFile() throws Exception {
        ActivityController<MainActivity> host = FragmentHost.hostIn(PrintFileFragment.class);
        View page = MainScreen.shown(host.get()).requireView();
        page.findViewById(R.id.ll_print_file_choose).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, choose.intent.getAction());
        assertEquals("application/pdf", choose.intent.getType());
        // The picker's answer comes back as an activity result carrying the file Uri, the way a
        // document picker returns it.
        shadowOf(host.get()).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(pdf("TOKEN 1234 5678")));
        FragmentHost.idle();
        assertEquals(View.GONE, page.findViewById(R.id.ll_print_file_choose).getVisibility());

        page.findViewById(R.id.print).performClick();
        // idleFor also runs tasks posted with a delay of up to 300 ms, which a plain idle() would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewFile.class.getName(), started.getComponent().getClassName());
        Bitmap saved;
        // The extra is a bare file name inside the app's private files directory, so it is opened
        // with openFileInput.
        try (InputStream in = app.openFileInput(started.getStringExtra("file"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // an A6 page (105 x 148 mm) at 768 px wide, white paper with the dark text on it
        assertEquals(768, saved.getWidth());
        // The height keeps the A6 ratio: 768 * 420 / 298 with integer division is 322560 / 298 =
        // 1082 px.
        assertEquals(768 * 420 / 298, saved.getHeight());
        // 0xffffffff is opaque white, so the page background is painted white rather than left
        // transparent.
        assertEquals(0xffffffff, saved.getPixel(0, 0));
        // 500 dark pixels is a loose floor that only shows the text was drawn.
        assertTrue(darkPixels(saved) > 500);
    }

    @Test
    public void everyPageOfAPdfIsInThePicture() throws Exception {
        ActivityController<MainActivity> host = FragmentHost.hostIn(PrintFileFragment.class);
        View page = MainScreen.shown(host.get()).requireView();
        page.findViewById(R.id.ll_print_file_choose).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(host.get()).getNextStartedActivityForResult();
        shadowOf(host.get()).receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().setData(pdf("TOKEN 1234 5678", "TOTAL 25.000")));
        FragmentHost.idle();

        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Bitmap saved;
        try (InputStream in = app.openFileInput(shadowOf(app).getNextStartedActivity().getStringExtra("file"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // Pages are stacked top to bottom, each 1082 px high, so two pages give 2164 px.
        int pageHeight = 768 * 420 / 298;
        assertEquals(2 * pageHeight, saved.getHeight());
        // The 768 x 1082 crop starting at y = 1082 holds the second page alone, so the second text
        // must leave ink there.
        assertTrue(darkPixels(Bitmap.createBitmap(saved, 0, pageHeight, 768, pageHeight)) > 500);
    }

    @Test
    public void printingWithoutAPdfAsksForOne() {
        View page = FragmentHost.host(PrintFileFragment.class).requireView();
        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Pilih PDF terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** An A6 page with each text. */
    private Uri pdf(String... texts) throws Exception {
        File file = new File(app.getCacheDir(), "struk.pdf");
        try (PDDocument document = new PDDocument()) {
            for (String text : texts) {
                // The A6 media box is about 298 x 420 points, the ratio that the height checks
                // rely on.
                PDPage pdfPage = new PDPage(PDRectangle.A6);
                document.addPage(pdfPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 24);
                    // The 24 pt bold line starts 20 points from the left edge and 300 up from the
                    // bottom, well inside the page.
                    content.newLineAtOffset(20, 300);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
        return Uri.fromFile(file);
    }

    private static int darkPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int dark = 0;
        for (int pixel : pixels) {
            // Only the low byte, the blue channel, is tested; on grey text over white paper it
            // tracks brightness, so a value under 100 of 255 counts as dark.
            if ((pixel & 0xff) < 100) {
                dark++;
            }
        }
        return dark;
    }
}
