/*
 * Stand-in for Firebase ML Kit's on-device text recognizer (see ../FirebaseVision). processImage
 * reads the image with Tesseract (Debian's libtesseract5 through tess4j's TessAPI; Indonesian and
 * English data from TESSDATA_PREFIX or /usr/share/tesseract-ocr/5/tessdata) on a worker thread
 * and returns the text blocks through a gms Task, which fails with the error when recognition
 * cannot be done.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseVisionTextRecognizer {

    private static final String DEFAULT_TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";
    private static final String[] LANGUAGES = {"ind", "eng"};
    private static final int LEVEL = ITessAPI.TessPageIteratorLevel.RIL_BLOCK;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseVisionTextRecognizer");
        thread.setDaemon(true);
        return thread;
    });

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        // the pixels are read now: the caller may recycle its bitmap before the worker runs
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return Tasks.call(WORKER, () -> {
            try {
                return recognize(pixels, width, height);
            } catch (Error e) {
                // a missing native library arrives as an Error, which would leave the Task open
                throw new IOException("Text recognition failed: " + e, e);
            }
        });
    }

    private static FirebaseVisionText recognize(int[] pixels, int width, int height) throws IOException {
        String tessdata = System.getenv("TESSDATA_PREFIX");
        if (tessdata == null || tessdata.isEmpty()) {
            tessdata = DEFAULT_TESSDATA;
        }
        StringBuilder languages = new StringBuilder();
        for (String language : LANGUAGES) {
            // Only the Tesseract language packs found on disk are used, and the Task fails when
            // neither file exists. ML Kit's on-device recognizer reads Latin-script text without
            // any such files.
            if (new File(tessdata, language + ".traineddata").isFile()) {
                languages.append(languages.length() > 0 ? "+" : "").append(language);
            }
        }
        if (languages.length() == 0) {
            throw new IOException("No Tesseract language data in " + tessdata);
        }

        ByteBuffer rgb = ByteBuffer.allocateDirect(pixels.length * 3);
        for (int pixel : pixels) {
            rgb.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel);
        }
        rgb.flip();

        TessAPI api = TessAPI.INSTANCE;
        ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
        try {
            if (api.TessBaseAPIInit3(handle, tessdata, languages.toString()) != 0) {
                throw new IOException("Tesseract could not load " + languages + " from " + tessdata);
            }
            api.TessBaseAPISetPageSegMode(handle, ITessAPI.TessPageSegMode.PSM_AUTO);
            api.TessBaseAPISetImage(handle, rgb, width, height, 3, width * 3);
            if (api.TessBaseAPIRecognize(handle, null) != 0) {
                throw new IOException("Tesseract could not recognize the image");
            }
            List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
            StringBuilder all = new StringBuilder();
            ITessAPI.TessResultIterator results = api.TessBaseAPIGetIterator(handle);
            if (results != null) {
                ITessAPI.TessPageIterator page = api.TessResultIteratorGetPageIterator(results);
                api.TessPageIteratorBegin(page);
                do {
                    Pointer textPointer = api.TessResultIteratorGetUTF8Text(results, LEVEL);
                    if (textPointer == null) {
                        continue;
                    }
                    String text = textPointer.getString(0, "UTF-8").trim();
                    api.TessDeleteText(textPointer);
                    if (text.isEmpty()) {
                        continue;
                    }
                    IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1);
                    IntBuffer right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
                    api.TessPageIteratorBoundingBox(page, LEVEL, left, top, right, bottom);
                    blocks.add(new FirebaseVisionText.TextBlock(text,
                            new Rect(left.get(0), top.get(0), right.get(0), bottom.get(0))));
                    all.append(all.length() > 0 ? "\n" : "").append(text);
                } while (api.TessPageIteratorNext(page, LEVEL) == ITessAPI.TRUE);
                api.TessResultIteratorDelete(results);
            }
            return new FirebaseVisionText(all.toString(), blocks);
        } finally {
            api.TessBaseAPIEnd(handle);
            api.TessBaseAPIDelete(handle);
        }
    }
}
