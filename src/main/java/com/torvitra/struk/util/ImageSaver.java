/*
 * Builds the target path from a private app directory and the file name on every save or load, so
 * the setters chained before save() or load() decide which file is touched. The instance holds no
 * open file and no cached image between calls.
 */
package com.torvitra.struk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps one image (the receipt logo) as a PNG file in an app-private directory:
 * {@code new ImageSaver(ctx).setFileName("logo.png").setDirectoryName("images").save(bitmap)} / {@code .load()}.
 * load() gives null when no file is stored; save(null) removes the stored file.
 */
public class ImageSaver {

    private static final String TAG = "ImageSaver";

    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    private File createFile() {
        // getDir creates the private directory when it is absent, so save() can open the file
        // without making parent directories first.
        File directory = context.getDir(directoryName, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    public void save(Bitmap bitmap) {
        File file = createFile();
        if (bitmap == null) {
            // A failed delete is only logged, so the old image stays in place and load() keeps
            // returning it.
            if (file.exists() && !file.delete()) Log.e(TAG, "Gagal menghapus " + file);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Gagal menyimpan " + file, e);
        }
    }

    public Bitmap load() {
        File file = createFile();
        if (!file.exists()) return null;
        // decodeFile gives null when the stored bytes cannot be decoded, so callers must handle
        // null even when the file exists.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
