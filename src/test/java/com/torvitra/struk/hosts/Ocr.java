package com.torvitra.struk.hosts;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * For the OCR jobs: a PNG of black text on white (one line, or two columns) that Tesseract reads back, and a wait for the
 * dialog that shows the text (recognition runs on the recognizer's worker thread).
 */
public final class Ocr {

    private Ocr() {
    }

    public static Uri png(Context context, String text) throws IOException {
        return png(context, 480, 100, new String[]{text}, 20, 65);
    }

    /**
     * Two columns of lines, the right one starting 40 px higher: Tesseract finds the left column
     * as the first block and the right one as the second.
     */
    public static Uri columns(Context context, String[] left, String[] right) throws IOException {
        return png(context, 820, 320, left, 20, 100, right, 500, 60);
    }

    /** Black text on white; each group of lines (50 px apart) is followed by its x and first baseline y. */
    private static Uri png(Context context, int width, int height, Object... linesXY) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        for (int i = 0; i < linesXY.length; i += 3) {
            String[] lines = (String[]) linesXY[i];
            for (int l = 0; l < lines.length; l++) {
                g.drawString(lines[l], (Integer) linesXY[i + 1], (Integer) linesXY[i + 2] + 50 * l);
            }
        }
        g.dispose();
        File file = new File(context.getCacheDir(), "text-" + System.nanoTime() + ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Runs the main looper until a dialog shows, for at most 30 s. */
    public static Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            FragmentHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(100);
        }
        fail("no dialog within 30 s");
        return null;
    }
}
