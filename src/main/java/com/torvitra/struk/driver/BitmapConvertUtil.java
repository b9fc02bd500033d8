package com.torvitra.struk.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the pictures that are previewed and printed.
 */
public final class BitmapConvertUtil {
    private static final String TAG = "BitmapConvertUtil";

    private BitmapConvertUtil() {
    }

    /**
     * Decodes the picture at uri, subsampled by a power of two while it stays at least
     * reqWidth x reqHeight.
     *
     * @return the bitmap, or null when the picture cannot be read
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot decode " + uri, e);
            return null;
        }
    }

    /**
     * @return a new bitmap, width pixels wide, with the proportions of the given one
     */
    public static Bitmap scaleToRequiredWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap hands back the same bitmap when nothing changes; callers recycle the result
        return scaled == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : scaled;
    }

    /**
     * @return a black and white copy, as the printer will print it (dark pixels black, the rest
     * white)
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = Color.alpha(p);
            int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            lum = (lum * a + 255 * (255 - a)) / 255;
            pixels[i] = lum < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
