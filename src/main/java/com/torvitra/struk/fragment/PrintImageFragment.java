/*
 * Lets the user pick an image from a bottom picker, shows it in grayscale, optionally crops it,
 * reads its text on the device and passes the image on for printing. A pick or a crop result sets
 * imageUri and mCurrentImageUri, and updateLay then swaps the upload button for the text and clear
 * buttons. Tapping the shown image asks for storage permissions and opens the cropper, whose
 * result comes back through onActivityResult. The text button runs on-device recognition and shows
 * the sorted text in a dialog with a copy action. The print button hands the current URI, as a
 * string, to PreviewImage.
 */
package com.torvitra.struk.fragment;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brouding.blockbutton.BlockButton;
import com.bumptech.glide.Glide;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.driver.BitmapConvertUtil;
import com.torvitra.struk.preview.PreviewImage;
import com.torvitra.struk.util.PermissionUtils;
import com.torvitra.struk.util.UtilOcr;
import com.gun0912.tedpermission.PermissionListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PrintImageFragment extends BaseFragment {
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 208;
    private static final int ALBUM_IMAGE_ACTIVITY_REQUEST_CODE = 209;
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so every instance shares it: it holds the activity of whichever instance last ran
     * onCreateView, and it is the context used for toasts, dialogs, Glide, permissions and
     * recognition.
     */
    private static Context CONTEXT;
    private BlockButton llUploadImage;
    private BlockButton lltextImage;

    /**
     * Non-null means an image is shown; updateLay, the text button and the clear button all key
     * off this field rather than mCurrentImageUri.
     */
    private Uri imageUri = null;
    /**
     * Both URIs are set together whenever an image is shown. imageUri drives the button layout and
     * OCR; mCurrentImageUri is what crop and print use. The clear button resets both.
     */
    private Uri mCurrentImageUri = null;


    private ImageView ivImage;
    private ImageView clearImage;
    private BlockButton print;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.print_image_fragment, container, false);
        // Must be set before getTemp and before any listener runs, since they all use it as their
        // context.
        CONTEXT = getActivity();

        initView(view);
        // Syncs the buttons with imageUri, which keeps its value when the view is recreated while
        // the fragment instance lives.
        updateLay();

        getTemp(CONTEXT);

        llUploadImage.setOnClickListener(llUploadImageClickListener);
        lltextImage.setOnClickListener(llTextImageClickListener);
        // Tapping the image opens the cropper on the current image, not a new picker.
        ivImage.setOnClickListener(flContentClickListener);
        clearImage.setOnClickListener(clearImageClickListener);
        print.setOnClickListener(printClickListener);

        return view;
    }


    private void initView(View view) {
        llUploadImage = view.findViewById(R.id.ll_print_image_upload_image);
        lltextImage = view.findViewById(R.id.ll_get_text);
        clearImage = view.findViewById(R.id.clearImage);
        ivImage = view.findViewById(R.id.iv_print_image_image);
        print = view.findViewById(R.id.print);
    }

    /**
     * Exactly one of the upload and text buttons is visible: with an image, the text and clear
     * buttons show and upload hides; without one, the reverse.
     */
    private void updateLay() {
        if (imageUri != null) {
            lltextImage.setVisibility(View.VISIBLE);
            llUploadImage.setVisibility(View.GONE);
            clearImage.setVisibility(View.VISIBLE);
        } else {
            lltextImage.setVisibility(View.GONE);
            llUploadImage.setVisibility(View.VISIBLE);
            clearImage.setVisibility(View.GONE);
        }
    }

    /**
     * Set only when recognition runs out of memory reading the file and falls back to a
     * downsampled copy; clearBitmap recycles it in onDestroy.
     */
    public Bitmap mBitmap = null;
    private final View.OnClickListener llUploadImageClickListener = v -> {
        Log.d(TAG, "onClick = llUploadImageClickListener");
        showPictureModeChooseDialog();
    };

    private final View.OnClickListener flContentClickListener = v -> {
        Log.d(TAG, "onClick = flContentClickListener");
        onSelectImageClick();
    };

    /**
     * Does nothing until an image has been picked.
     */
    private final View.OnClickListener llTextImageClickListener = v -> {
        if (imageUri != null) {
            getTextUri(imageUri);
        }
    };

    /**
     * Clears the view and both URIs, so print and crop do nothing until a new pick; mBitmap is
     * left as it is.
     */
    private final View.OnClickListener clearImageClickListener = v -> {
        if (imageUri != null) {
            Log.d(TAG, "onClick = llTextImageClickListener");
            ivImage.setImageResource(0);
            imageUri = null;
            mCurrentImageUri = null;
            updateLay();
        }
    };

    private final View.OnClickListener printClickListener = v -> {
        Log.d(TAG, "onClick = printClickListener");
        // Print keys off mCurrentImageUri, so either a picked or a cropped image can be printed.
        if (mCurrentImageUri != null) {
            showProgressDialog();
            if (isOnline(CONTEXT)) {
                // The URI travels as its string form under the key sendResult.
                final String result = this.mCurrentImageUri.toString();
                final Intent i = new Intent(getActivity(), PreviewImage.class);
                i.putExtra("sendResult", result);
                // The 300 ms delay lets the progress dialog show before PreviewImage opens; the
                // dialog is hidden just before the activity starts.
                new Handler().postDelayed(() -> {
                    hideProgressDialog();
                    startActivity(i);
                }, 300);
            } else {
                DialogAppear(CONTEXT);
            }
        } else {
            showToasty(CONTEXT, "Pilih GAMBAR terlebih dahulu", 4);
        }
    };


    /**
     * Without a current image this does nothing; otherwise it asks for both storage permissions
     * and opens the cropper once they are granted, listing any denied ones in the toast.
     */
    private void onSelectImageClick() {
        if (mCurrentImageUri != null) {
            String[] permissions = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

            PermissionUtils.requestPermission(getActivity(), permissions, new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    startCropImageActivity(mCurrentImageUri);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    showToasty(CONTEXT, "Permission Denied\n" + deniedPermissions, 1);
                }
            });
        }
    }

    /**
     * Asks for storage write and camera before showing the picker, and the image already shown is
     * passed in as selected.
     */
    private void showPictureModeChooseDialog() {
        String[] permissions = {WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        PermissionUtils.requestPermission(CONTEXT, permissions, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker.with(getActivity())
                        .setSelectedUri(imageUri)
                        .setPeekHeight(600)
                        .setTitle("Pilih Gambar")
                        .show(uri -> {
                            Log.d("ted", "uri: " + uri);
                            Log.d("ted", "uri.getPath(): " + uri.getPath());
                            // Both URIs are set before showImage so that the updateLay call inside
                            // it sees the new image.
                            imageUri = uri;
                            mCurrentImageUri = uri;
                            // here is selected image uri
                            showImage(imageUri);
                        });
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                showToasty(CONTEXT, "Permission Denied\n", 1);
            }
        });

    }

    /**
     * Started with this fragment, so the result returns to this fragment's onActivityResult under
     * CropImage's request code; the crop must stay between 50x50 and 4000x4000 pixels.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Crop Image")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .setMinCropResultSize(50, 50)
                .setMaxCropResultSize(4000, 4000)
                .start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "imageUri = " + imageUri);
                showToasty(CONTEXT, "Klik gambar jika ingin dicrop", 3);
                showImage(imageUri);
            }
        } else if (requestCode == ALBUM_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "getData = " + intent.getData());
                imageUri = intent.getData();
                showToasty(CONTEXT, "Klik gambar jika ingin dicrop", 3);
                showImage(imageUri);
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read before resultCode is checked because the error branch also needs it for
            // getError.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "getCrop = " + result.getUri());
                // A successful crop replaces both URIs, so later recognition, crops and prints use
                // the cropped file.
                imageUri = result.getUri();
                mCurrentImageUri = imageUri;
                showImage(mCurrentImageUri);
                showToasty(CONTEXT, "Cropping berhasil", 2);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showToasty(CONTEXT, "Cropping gagal: " + result.getError(), 1);
            }
        }
    }

    /**
     * Glide loads asynchronously, so the picture appears after this returns. The saturation-0
     * filter grays only the ImageView; the file behind the URI is unchanged, and it is what crop
     * and recognition read.
     */
    private void showImage(Uri uri) {
        try {
            Glide.with(CONTEXT)
                    .load(uri)
                    .into(ivImage);

            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

            ivImage.setColorFilter(filter);
            mCurrentImageUri = uri;
            updateLay();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            showToasty(CONTEXT, "OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the buttons on return, for example from the cropper or from PreviewImage.
        getTemp(CONTEXT);
        updateLay();
    }

    /**
     * Skips a null or already recycled bitmap; nulling it lets the next recognition fallback
     * allocate a fresh one.
     */
    private void clearBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmap();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Decides on the first grant result alone. With a current image and that permission
        // granted it opens the cropper; otherwise it toasts the cancellation, including when no
        // image is set.
        if (mCurrentImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCurrentImageUri);
        } else {
            showToasty(CONTEXT, "Cancelling, required permissions are not granted", 1);
        }
    }

    /**
     * Reads the image straight from its URI first. Only if that runs out of memory does it decode
     * a downsampled copy into mBitmap, bounded by the 480 and 4000 arguments to BitmapConvertUtil,
     * and use that instead. Recognition runs asynchronously, so the outer catches cover only
     * setup; results and failures arrive through the listeners.
     */
    private void getTextUri(Uri imageUri) {
        showToasty(CONTEXT, "Memindai gambar . . .", 3);

        try {
            FirebaseVisionImage image;
            try {
                image = FirebaseVisionImage.fromFilePath(CONTEXT, imageUri);
            } catch (OutOfMemoryError e) {
                try {
                    showToasty(CONTEXT, "Convert gambar . . .", 3);
                    mBitmap = BitmapConvertUtil.decodeSampledBitmapFromUri(getActivity(), imageUri, 480, 4000);
                    image = FirebaseVisionImage.fromBitmap(mBitmap);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    showToasty(CONTEXT, "OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 4);
                    return;
                }
            }

            FirebaseVisionTextRecognizer textRecognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
            textRecognizer.processImage(image).addOnSuccessListener(texts -> {
                Log.d("Vision resultText", texts.getText());

                StringBuilder resultText = new StringBuilder();
                List<FirebaseVisionText.TextBlock> blocks = texts.getTextBlocks();
                // The list is copied into an array so Arrays.sort can order the blocks with
                // UtilOcr's comparator.
                FirebaseVisionText.TextBlock[] blocksArr = new FirebaseVisionText.TextBlock[blocks.size()];
                for (int i = 0; i < blocks.size(); i++) {
                    blocksArr[i] = blocks.get(i);
                }
                Arrays.sort(blocksArr, UtilOcr.FirebaseTextBlockComparator);
                for (FirebaseVisionText.TextBlock block : blocksArr) {
                    // Blocks are joined with a newline between them and none in front: blocks A
                    // then B give A, a newline, then B.
                    if (resultText.toString().equals("")) {
                        resultText.append(block.getText());
                    } else {
                        resultText.append("\n").append(block.getText());
                    }
                }
                // An empty result still opens the dialog, with empty content.
                getTextDialog(resultText.toString());
                System.gc();
            }).addOnFailureListener(e -> {
                // Hides a progress dialog in case one is showing; this method never opens one
                // itself.
                hideProgressDialog();
                showToasty(CONTEXT, "Gagal memindai gambar", 1);
                showToasty(CONTEXT, String.valueOf(e), 1);

                Log.d("VisionText", String.valueOf(e));
            });
        } catch (IOException e) {
            e.printStackTrace();
            showToasty(CONTEXT, "Gagal memindai gambar", 1);
        } catch (OutOfMemoryError e1) {
            e1.printStackTrace();
            showToasty(CONTEXT, "OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 4);
        } catch (Exception e) {
            hideProgressDialog();
            showToasty(CONTEXT, "Error memindai gambar", 1);
            showToasty(CONTEXT, String.valueOf(e), 1);

            e.printStackTrace();
        }
    }

    /**
     * Shown only while the activity has window focus, so a result that arrives while another
     * window covers it is dropped without notice. The Copy button puts the full text on the
     * clipboard.
     */
    private void getTextDialog(String finalText) {
        MaterialDialog dialog = new MaterialDialog.Builder(CONTEXT)
                .title("Hasil scan text dari gambar")
                .content(finalText)
                .positiveText("Copy")
                .onPositive((dialog1, which) -> setClipboard(CONTEXT, finalText))
                .build();

        // CONTEXT must be an Activity for this cast; onCreateView sets it from getActivity.
        if (((Activity) CONTEXT).hasWindowFocus()) {
            dialog.show();
        }
    }

    /**
     * Replaces the primary clip with plain text labelled Copied Text.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    private void detectText(Uri imageUri) {
        TextRecognizer detector = new TextRecognizer.Builder(getContext()).build();
        if (!detector.isOperational()) {

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = CONTEXT.registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                new AlertDialog.Builder(CONTEXT)
                        .setMessage("low_storage_error")
                        .show();
                return;
            } else {
                new AlertDialog.Builder(CONTEXT)
                        .setMessage("Text recognizer could not be set up on your device :(")
                        .show();

            }

        }

        Bitmap bitmap = BitmapConvertUtil.decodeSampledBitmapFromUri(getActivity(), imageUri, 480, 4000);
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<TextBlock> textBlocks = detector.detect(frame);

        for (int i = 0; i < textBlocks.size(); i++) {
            StringBuilder strBuilder = new StringBuilder();
            TextBlock textBlock = textBlocks.valueAt(i);
            if (textBlock != null && textBlock.getValue() != null) {
                if (strBuilder.toString().equals("")) {
                    strBuilder.append(textBlock.getValue());
                } else {
                    strBuilder.append("\n").append(textBlock.getValue());
                }
                getTextDialog(strBuilder.toString());
            }
        }
    }
}
