/*
 * Shows a web screenshot and lets the user capture one through WebActivity, read its text with
 * on-device OCR and copy it, clear it, or open PreviewWeb with it. The screenshot is kept as a URI
 * string under screenUri in the screenshot SharedPreferences. mCurrentImageUri is the shared state
 * that ties the methods together: getscreen fills it from preferences only while it is null,
 * clearImageUri nulls it and wipes the preferences, and updateLay swaps the visible buttons
 * according to it. onResume repeats the load, so a screenshot saved by the launched activity
 * appears when the user returns.
 */
package com.torvitra.struk.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brouding.blockbutton.BlockButton;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.WebActivity;
import com.torvitra.struk.preview.PreviewWeb;
import com.torvitra.struk.util.UtilOcr;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PrintWebFragment extends BaseFragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so it holds the activity from the latest onCreateView of any instance; every
     * listener and helper reads it, so none may run before that call.
     */
    private static Context CONTEXT;
    private ImageView screnshot;
    private BlockButton llgetWeb, llcaptureWeb, print;
    private ImageView clearImage;
    /**
     * Null means no screenshot is loaded; updateLay, the clear and print listeners all branch on
     * it.
     */
    private Uri mCurrentImageUri = null;
    /**
     * The text button is only visible while a URI is loaded (see updateLay), so getTextUri
     * receives a non-null URI here.
     */
    private final View.OnClickListener llgetWebClickListener = view -> {
        Log.d(TAG, "onClick = llInputWebClickListener");
        getTextUri(mCurrentImageUri);
    };

    private final View.OnClickListener llcaptureWebClickListener = view -> {
        Log.d(TAG, "onClick = llcaptureWebClickListener");
        if (isOnline(CONTEXT)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The launch waits 300 ms on the main thread's handler instead of starting at once.
            new Handler().postDelayed(() -> startActivity(intent), 300);
        } else {
            DialogAppear(CONTEXT);
        }
    };
    private final View.OnClickListener clearImageClickListener = view -> {
        // The null check makes a tap on an empty screenshot do nothing, although the clear button
        // is hidden in that state anyway.
        if (mCurrentImageUri != null) {
            Log.d(TAG, "onClick = llTextImageClickListener");
            screnshot.setImageResource(0);
            clearImageUri();
            updateLay();
        }
    };
    private final View.OnClickListener printClickListener = (v) -> {
        Log.d(TAG, "onClick = printClickListener");
        if (mCurrentImageUri != null) {
            showProgressDialog();
            if (isOnline(CONTEXT)) {
                Intent intent = new Intent(getActivity(), PreviewWeb.class);
                // The URI travels as a string extra named sendResult, which PreviewWeb must parse
                // back.
                intent.putExtra("sendResult", mCurrentImageUri.toString());
                new Handler().postDelayed(() -> {
                    hideProgressDialog();
                    startActivity(intent);
                }, 300);
            } else {
                DialogAppear(CONTEXT);
            }
        } else {
            showToasty(CONTEXT, "Screenshoot terlebih dahulu", 4);
        }
    };

    public PrintWebFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.print_web_fragment, container, false);
        // CONTEXT must be set first, because getpref, getTemp and getscreen all use it.
        CONTEXT = getActivity();
        getpref(CONTEXT);
        initView(rootView);
        getTemp(CONTEXT);
        llgetWeb.setOnClickListener(llgetWebClickListener);
        llcaptureWeb.setOnClickListener(llcaptureWebClickListener);
        print.setOnClickListener(printClickListener);
        clearImage.setOnClickListener(clearImageClickListener);
        // getscreen runs after initView, since it writes into the screenshot view, and before
        // updateLay so the buttons reflect a URI it loads.
        getscreen();
        updateLay();
        return rootView;

    }

    private void initView(View rootView) {
        llgetWeb = rootView.findViewById(R.id.ll_get_text_web);
        llcaptureWeb = rootView.findViewById(R.id.ll_get_pic);
        screnshot = rootView.findViewById(R.id.iv_screnshot);
        print = rootView.findViewById(R.id.print);
        clearImage = rootView.findViewById(R.id.clearImage);
    }

    private void getscreen() {
        // A URI already in memory is not overwritten by the stored one.
        if (mCurrentImageUri == null) {
            SharedPreferences sp = CONTEXT.getSharedPreferences("screenshot", Context.MODE_PRIVATE);
            String uri = sp.getString("screenUri", "");
            Log.d(TAG, "Get intent : " + Uri.parse(uri));
            // A missing key returns the empty default, so the URI stays null and the capture
            // button stays visible.
            if (uri.length() > 0) {
                mCurrentImageUri = Uri.parse(uri);
                screnshot.setImageURI(mCurrentImageUri);
            }
        }
    }

    private void updateLay() {
        if (mCurrentImageUri == null) {
            llgetWeb.setVisibility(View.GONE);
            llcaptureWeb.setVisibility(View.VISIBLE);
            clearImage.setVisibility(View.GONE);
        } else {
            llgetWeb.setVisibility(View.VISIBLE);
            llcaptureWeb.setVisibility(View.GONE);
            clearImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Recognition runs asynchronously. An unreadable file shows an error toast; a failed
     * recognition is only printed and no dialog appears.
     */
    private void getTextUri(Uri currentImagePath) {
        try {
            // fromFilePath throws IOException for a file that cannot be read, which lands in the
            // catch below.
            FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromFilePath(CONTEXT, currentImagePath);
            FirebaseVisionTextRecognizer firebaseVisionTextRecognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
            firebaseVisionTextRecognizer.processImage(firebaseVisionImage)
                    .addOnSuccessListener(firebaseVisionText -> {
                        String resultText = firebaseVisionText.getText();
                        Log.d("Vision resultText", resultText);
                        StringBuilder all = new StringBuilder();
                        List<FirebaseVisionText.TextBlock> blockList = firebaseVisionText.getTextBlocks();
                        // The blocks are copied into an array so Arrays.sort can order them with
                        // the UtilOcr comparator before joining.
                        FirebaseVisionText.TextBlock[] blockArray = new FirebaseVisionText.TextBlock[blockList.size()];
                        for (int i = 0; i < blockList.size(); i++) {
                            blockArray[i] = blockList.get(i);
                        }
                        Arrays.sort(blockArray, UtilOcr.FirebaseTextBlockComparator);
                        for (FirebaseVisionText.TextBlock block : blockArray) {
                            String blockText = block.getText();
                            // Only the first block is appended without a separator; blocks "A" and
                            // "B" join to "A\nB", and no blocks give an empty string, which still
                            // opens the dialog.
                            if (all.toString().equals("")) {
                                all.append(blockText);
                            } else {
                                all.append("\n");
                                all.append(blockText);
                            }
                        }
                        getTextDialog(all.toString());
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        } catch (IOException e) {
            e.printStackTrace();
            showToasty(CONTEXT, "Gagal memindai gambar", 1);
        }
    }

    private void getTextDialog(String allText) {
        MaterialDialog dialog = new MaterialDialog.Builder(CONTEXT)
                .title("Hasil scan text dari gambar")
                .content(allText)
                .positiveText("Copy")
                .onPositive((dialog1, which) -> setClipboard(CONTEXT,allText))
                .build();
        // The dialog only appears while the activity has window focus; otherwise the recognized
        // text is dropped.
        if (((Activity) CONTEXT).hasWindowFocus())
            dialog.show();

    }

    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up a URI that another activity saved to preferences while this
        // fragment was paused.
        getTemp(CONTEXT);
        getscreen();
        updateLay();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing on destroy means a new instance starts without a screenshot instead of
        // restoring the old one.
        clearImageUri();
    }

    private void clearImageUri() {
        mCurrentImageUri = null;
        SharedPreferences sp = CONTEXT.getSharedPreferences("screenshot", Context.MODE_PRIVATE);
        // clear() empties every key in the screenshot file, not just screenUri, and apply() writes
        // asynchronously.
        sp.edit().clear().remove("screenUri").apply();
    }
}
