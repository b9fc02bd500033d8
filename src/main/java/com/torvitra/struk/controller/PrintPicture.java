package com.torvitra.struk.controller;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into ESC/POS raster commands (GS v 0), for USB, Wi-Fi and the Bluetooth driver.
 */
public final class PrintPicture {
    // rows per GS v 0 block, so small printer buffers are not overrun
    private static final int BAND_ROWS = 128;

    private PrintPicture() {
    }

    /**
     * @param bmp    the picture, any size: it is scaled to nWidth dots, keeping its proportions
     * @param nWidth the printed width in dots, 384 (58 mm) or 576 (80 mm)
     * @param nMode  the GS v 0 mode byte (0 normal)
     * @return the raster commands; empty when there is nothing to print
     */
    public static byte[] POS_PrintBMP(Bitmap bmp, int nWidth, int nMode) {
        if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0 || nWidth <= 0) {
            return new byte[0];
        }
        int srcW = bmp.getWidth();
        int srcH = bmp.getHeight();
        int[] src = new int[srcW * srcH];
        bmp.getPixels(src, 0, srcW, 0, 0, srcW, srcH);

        int height = Math.max(1, Math.round((float) srcH * nWidth / srcW));
        int rowBytes = (nWidth + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(height * rowBytes + 8 * (height / BAND_ROWS + 1));
        for (int top = 0; top < height; top += BAND_ROWS) {
            int rows = Math.min(BAND_ROWS, height - top);
            out.write(0x1D);
            out.write(0x76);
            out.write(0x30);
            out.write(nMode);
            out.write(rowBytes & 0xFF);
            out.write((rowBytes >> 8) & 0xFF);
            out.write(rows & 0xFF);
            out.write((rows >> 8) & 0xFF);
            for (int y = top; y < top + rows; y++) {
                int sy = (int) ((long) y * srcH / height);
                for (int xb = 0; xb < rowBytes; xb++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xb * 8 + bit;
                        if (x < nWidth && isBlack(src[sy * srcW + (int) ((long) x * srcW / nWidth)])) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Dark pixels print; transparent ones count as white paper.
     */
    private static boolean isBlack(int argb) {
        int a = Color.alpha(argb);
        int lum = (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
        // blend over white
        lum = (lum * a + 255 * (255 - a)) / 255;
        return lum < 128;
    }
}
