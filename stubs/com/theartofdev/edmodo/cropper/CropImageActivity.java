/*
 * Stand-in for Android-Image-Cropper's crop screen (see CropImage): shows the image in a
 * CropImageView; the menu button saves the part inside the crop window as a JPEG in the cache
 * and returns its Uri (RESULT_OK), or the error (CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE); back
 * cancels.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    private static final int MENU_CROP = 1;

    private Bitmap source;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        Uri uri = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = uri == null ? null : getContentResolver().openInputStream(uri)) {
            // The whole image is decoded at full size, with no down-sampling and no EXIF rotation.
            // The library samples large images down and turns them by their EXIF orientation.
            source = in == null ? null : BitmapFactory.decodeStream(in);
            if (source == null) {
                throw new IOException("Cannot decode an image from " + uri);
            }
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        cropImageView = new CropImageView(this);
        cropImageView.setImage(source, intent.getBooleanExtra(CropImage.EXTRA_GUIDELINES, false),
                intent.getIntArrayExtra(CropImage.EXTRA_MIN_SIZE), intent.getIntArrayExtra(CropImage.EXTRA_MAX_SIZE));
        setContentView(cropImageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CharSequence buttonTitle = getIntent().getCharSequenceExtra(CropImage.EXTRA_BUTTON_TITLE);
        // The crop button is the only menu item here. The library's crop screen also offers rotate
        // and flip by default.
        menu.add(Menu.NONE, MENU_CROP, Menu.NONE, buttonTitle != null ? buttonTitle : "Crop")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            crop();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void crop() {
        Rect rect = cropImageView.getCropRect();
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, error));
        finish();
    }
}
