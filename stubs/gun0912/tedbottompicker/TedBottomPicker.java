/*
 * Stand-in for TedBottomPicker (gun0912.tedbottompicker), which no reachable registry serves: only
 * what this app uses. show() opens the system picker for an image (ACTION_GET_CONTENT, image/*)
 * in a chooser with the title and hands the chosen Uri to the listener; nothing is called when the
 * user backs out. The system picker has no camera tile, preselection or peek height, so those
 * settings are taken and left unused.
 */
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class TedBottomPicker {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;
    private String title;

    private TedBottomPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static TedBottomPicker with(FragmentActivity activity) {
        return new TedBottomPicker(activity);
    }

    public TedBottomPicker showCameraTile(boolean show) {
        return this;
    }

    public TedBottomPicker setSelectedUri(Uri selectedUri) {
        return this;
    }

    public TedBottomPicker setPeekHeight(int peekHeight) {
        return this;
    }

    public TedBottomPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show(OnImageSelectedListener listener) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        AtomicReference<ActivityResultLauncher<Intent>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register(
                "TedBottomPicker#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher.get().unregister();
                    Intent data = result.getData();
                    if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
                        listener.onImageSelected(data.getData());
                    }
                }));
        launcher.get().launch(Intent.createChooser(pick, title));
    }
}
