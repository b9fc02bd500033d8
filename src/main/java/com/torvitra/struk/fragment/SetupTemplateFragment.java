/*
 * Lets the user edit a receipt template: three header and three footer text lines, an alignment
 * for each group, an optional logo image and a reward-point label. Edits stay in the views and
 * fields until Save or Preview. Either button copies the texts with getData, checks their length
 * with cekData, and only then writes them to the "TempInput" preferences and the logo to
 * images/logo.png. A picked logo passes through convertUri, convertImage and createImageCenter
 * before showImage displays it. onCreateView, onStart and onResume each reload the stored template
 * with getTemp followed by setData, so initView must have run before any of them.
 */
package com.torvitra.struk.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brouding.blockbutton.BlockButton;
import com.google.android.material.snackbar.Snackbar;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.driver.BitmapConvertUtil;
import com.torvitra.struk.preview.PreviewTemplate;
import com.torvitra.struk.util.ImageSaver;
import com.torvitra.struk.util.PermissionUtils;
import com.torvitra.struk.util.TriangleLabelView;
import com.gun0912.tedpermission.PermissionListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import gun0912.tedbottompicker.TedBottomPicker;

import java.util.List;
import java.util.Objects;

public class SetupTemplateFragment extends BaseFragment {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Both views are shown or hidden by updatePro; point also carries the reward count written by
     * setPoint.
     */
    private LinearLayout logopro;
    private TriangleLabelView point;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View view;
    /**
     * Set in onCreateView to the host activity; every preference, dialog and toast call goes
     * through it, so those methods rely on onCreateView having run.
     */
    Context CONTEXT;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_template_fragment, container, false);
        CONTEXT = getActivity();
        // initView must run before the spinner setup and setData below, because they use the view
        // fields it fills.
        initView(view);
        // Items are set before setData calls setSelectedIndex, so a stored index points into LIGN;
        // setPosListener maps 0 to centre, 1 to start and 2 to end gravity.
        spAwal.setItems(LIGN);
        // The lambda's view parameter is the spinner, not the fragment's view field; the snackbar
        // attaches to it and its text is forced white.
        spAwal.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar snackbar = Snackbar.make(view, "Awalan " + item, Snackbar.LENGTH_SHORT);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            // Stores the index for saveData and applies the matching gravity to the three header
            // fields at once.
            spAwalPos = position;
            setPosListener();
        });

        spAkhir.setItems(LIGN);
        spAkhir.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar snackbar = Snackbar.make(view, "Akhiran " + item, Snackbar.LENGTH_SHORT);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            spAkhirPos = position;
            setPosListener();
        });

        // getTemp comes right before setData, which reads the ...get fields; onStart and onResume
        // repeat the same pair.
        getTemp(CONTEXT);
        setData();

        // getSettingBoolean and getPoint run before setPoint and updatePro, which read ctkPro,
        // strPro and rewardPoint; onResume keeps the same order.
        getSettingBoolean(CONTEXT);
        getPoint(CONTEXT);
        setPoint();
        updatePro();

        return view;
    }

    /**
     * Spinner labels; their indexes are the values kept in spAwalPos and spAkhirPos and stored in
     * TempInput.
     */
    private static final String[] LIGN = {"Tengah", "Kiri", "Kanan"};
    private MaterialSpinner spAwal, spAkhir;
    private MaterialEditText awalBaris1, awalBaris2, awalBaris3;
    private MaterialEditText akhirBaris1, akhirBaris2, akhirBaris3;
    private ImageView iLogo, iimage, clearImage;
    private Button rw_logo;

    /**
     * Looks up every view and wires the click listeners; the save and preview buttons stay local
     * because nothing else uses them later.
     */
    private void initView(View view) {
        rw_logo = view.findViewById(R.id.rw_logo);
        iLogo = view.findViewById(R.id.logo);
        iimage = view.findViewById(R.id.insertImage);
        spAwal = view.findViewById(R.id.sp_awal);
        awalBaris1 = view.findViewById(R.id.awal_baris1);
        awalBaris2 = view.findViewById(R.id.awal_baris2);
        awalBaris3 = view.findViewById(R.id.awal_baris3);
        spAkhir = view.findViewById(R.id.sp_akhir);
        akhirBaris1 = view.findViewById(R.id.akhir_baris1);
        akhirBaris2 = view.findViewById(R.id.akhir_baris2);
        akhirBaris3 = view.findViewById(R.id.akhir_baris3);
        BlockButton templateSet = view.findViewById(R.id.saveTemplate);
        BlockButton templatePreview = view.findViewById(R.id.previewTemplate);

        iimage.setOnClickListener(insertImageClickListener);
        rw_logo.setOnClickListener(rewardClickListener);
        templateSet.setOnClickListener(saveClickListener);
        templatePreview.setOnClickListener(previewClickListener);

        clearImage = view.findViewById(R.id.clearImage);
        clearImage.setOnClickListener(clearImageClickListener);

        logopro = view.findViewById(R.id.logopro);
        point = view.findViewById(R.id.point);

        // The logo label doubles as the hidden reset control counted by resetPoint.
        TextView tlogo = view.findViewById(R.id.tlogo);
        tlogo.setOnClickListener(resetPoint);
    }

    /**
     * Tap count for resetPoint. It returns to 0 only when a reset fires, so taps spread over time
     * still add up while the fragment lives.
     */
    private int reser = 0;
    // more than five taps on the logo label resets the reward points
    private final View.OnClickListener resetPoint = view -> {
        Log.d(TAG, "onClick = iLogoClickListener");
        reser++;
        // The sixth tap makes reser 6, which passes this test and resets both counters.
        if (reser > 5) {
            rewardPoint = 0;
            reser = 0;
            // savePoint writes 0 and refreshes the label; updatePro then redoes the visibility.
            savePoint();
            updatePro();
        }
    };

    private final View.OnClickListener rewardClickListener = view -> PointDialog();

    private final View.OnClickListener insertImageClickListener = view -> {
        Log.d(TAG, "onClick = iLogoClickListener");
        showPictureModeChooseDialog();
    };

    private final View.OnClickListener saveClickListener = view -> {
        Log.d(TAG, "onClick = saveClickListener");

        // getData must come first, because cekData reads the strings it copies and those are null
        // before the first call.
        getData();
        if (cekData()) {
            saveData();
        }
    };

    /**
     * Saves before opening the preview, so the stored text, positions and logo.png match the
     * screen when the preview starts. A line over 30 characters stops both, as it stops a save.
     */
    private final View.OnClickListener previewClickListener = view -> {
        Log.d(TAG, "onClick = previewClickListener");

        getData();
        if (cekData()) {
            saveData();
            showPreview();
        }
    };

    private Uri imageUri;
    /**
     * Both storage permissions are requested first; the picker opens only once they are granted,
     * and a denial shows the denied list.
     */
    private void showPictureModeChooseDialog() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        PermissionUtils.requestPermission(CONTEXT, permissions, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker.with(getActivity())
                        .showCameraTile(false)
                        .setSelectedUri(imageUri)
                        .setPeekHeight(1000)
                        .setTitle("Pilih Gambar")
                        .show(uri -> {
                            Log.d("ted", "uri: " + String.valueOf(uri));
                            Log.d("ted", "uri.getPath(): " + uri.getPath());
                            imageUri = uri;
                            // convertUri fills mBitmap1, which showImage then displays.
                            convertUri(imageUri);
                            showImage(mBitmap1);
                        });
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                showToasty(CONTEXT, "Permission Denied\n" + deniedPermissions.toString(), 1);
            }
        });
    }

    /**
     * mBitmap holds the decoded, width-scaled image; mBitmap1 is the height-limited copy centred
     * on a 400 px strip that gets displayed. Both are recycled in onDestroy.
     */
    private Bitmap mBitmap, mBitmap1;
    /**
     * convert uri to bitmap
     * @param uri uri
     */
    private void convertUri(Uri uri) {
        // The picked image is decoded and scaled with 384 as the width argument before
        // convertImage limits its height.
        mBitmap = BitmapConvertUtil.decodeSampledBitmapFromUri(getActivity(), uri, 384, 4000);
        Log.d(TAG, "mBitmap13 = " + mBitmap.getWidth() + " : " + mBitmap.getHeight());

        mBitmap = BitmapConvertUtil.scaleToRequiredWidth(mBitmap, 384);

        convertImage(mBitmap);
    }
    /**
     * limit image height and center it on the paper width
     * @param bitmap bitmap
     */
    private void convertImage(Bitmap bitmap) {
        if (bitmap != null) {
            // Only images taller than 120 px are shrunk, keeping the aspect ratio: 384x240 becomes
            // 192x120, while 384x100 is used as it is.
            if (bitmap.getHeight() > 120) {
                mBitmap1 = scaleToRequiredHeight(mBitmap, 120);
            } else {
                mBitmap1 = bitmap;
            }

            Log.d(TAG, "mBitmap = " + bitmap.getWidth() + " : " + mBitmap.getHeight());
            Log.d(TAG, "mBitmap1 = " + mBitmap1.getWidth() + " : " + mBitmap1.getHeight());

            // Every result is then placed on a 400 px wide white strip of the same height.
            mBitmap1 = createImageCenter(mBitmap1);

            Log.d(TAG, "mBitmap12 = " + mBitmap1.getWidth() + " : " + mBitmap1.getHeight());
        }
    }
    /**
     * show image on IMAGE VIEW
     * @param bitmap bitmap
     */
    private void showImage(Bitmap bitmap) {
        // Clearing the background leaves only the bitmap visible.
        iLogo.setBackground(null);
        iLogo.setImageBitmap(bitmap);

        // Saturation 0 draws the logo in grey on screen. The filter belongs to the ImageView, so
        // the bitmap itself, which getBitmap later reads back and saves, keeps its colours.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);

        // updateLay hides the insert control and shows the clear control whenever mBitmap1 is set.
        updateLay();
        Log.d("mBitmap1 showImage", String.valueOf(mBitmap1));
    }

    /**
     * Scale bitmap to required height
     * @param bitmap bitmap
     * @param requiredHeight required Height in px
     * @return scaled bitmap
     */
    private static Bitmap scaleToRequiredHeight(Bitmap bitmap, int requiredHeight) {
        // One factor for both axes keeps the aspect ratio: a target of 120 and an image 240 px
        // tall give 0.5, so 384x240 becomes 192x120. Filtering is on to smooth the result.
        Matrix matrix = new Matrix();
        float scale = 1.0f * requiredHeight;
        matrix.postScale(scale / bitmap.getHeight(), scale / bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return bitmap;
    }
    /**
     * create image in center
     * @param bitmap bitmap
     * @return CENTER image
     */
    private Bitmap createImageCenter(Bitmap bitmap) {
        Paint paint = new Paint();
        Bitmap bitmap1;
        // The width is fixed at 400 and the height follows the image, so nothing is added above or
        // below it.
        bitmap1 = Bitmap.createBitmap(400, bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap1);
        paint.setColor(Color.WHITE);
        // The white fill gives the area beside the image a white background instead of transparent
        // pixels.
        canvas.drawRect(0, 0, bitmap1.getWidth(), bitmap1.getHeight(), paint);
        // Offsets use integer division: a 192 px wide image starts at (400-192)/2 = 104, and the
        // vertical offset is 0. An image wider than 400 gets a negative offset and loses equal
        // parts on both sides.
        canvas.drawBitmap(bitmap, (bitmap1.getWidth() - bitmap.getWidth()) / 2,
                (bitmap1.getHeight() - bitmap.getHeight()) / 2, paint);
        return bitmap1;
    }

    /**
     * Shows either the insert or the clear control, depending on whether a logo bitmap is held;
     * with no logo the reward button is hidden as well.
     */
    private void updateLay() {
        if (mBitmap1 != null) {
            iimage.setVisibility(View.GONE);
            clearImage.setVisibility(View.VISIBLE);
        }
        else {
            iimage.setVisibility(View.VISIBLE);
            clearImage.setVisibility(View.GONE);
            rw_logo.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on a live bitmap, so a second tap skips straight to updateLay. Setting resource 0
     * empties iLogo, so a later getBitmap yields null. mBitmap is left untouched.
     */
    private final View.OnClickListener clearImageClickListener = view -> {
        if (mBitmap1 != null && !mBitmap1.isRecycled()) {
            mBitmap1.recycle();
            mBitmap1 = null;
            System.gc();

            imageUri = null;

            Log.d(TAG, "onClick = llTextImageClickListener");
            iLogo.setImageResource(0);
        }

        updateLay();
    };


    /**
     * point and rw_logo are hidden in both branches; logopro is shown only when ctkPro && !strPro
     * is false.
     */
    private void updatePro() {
        if (ctkPro && !strPro) {
            point.setVisibility(View.GONE);
            rw_logo.setVisibility(View.GONE);

            if (rewardPoint == 0) {
                logopro.setVisibility(View.GONE);
            } else {
                logopro.setVisibility(View.GONE);
            }
        } else {
            point.setVisibility(View.GONE);
            rw_logo.setVisibility(View.GONE);
            logopro.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null checks cover a fragment where no image was picked or loaded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }

        if (mBitmap1 != null) {
            mBitmap1.recycle();
            mBitmap1 = null;
            System.gc();
        }
    }

    /**
     * Error text that cekData sets on each field longer than 30 characters.
     */
    private static final String INVALID = "Max Text 30 huruf";

    /**
     * Copies of the six fields taken by getData; they stay null until its first call, and cekData
     * and saveData read them.
     */
    private String awal1 , awal2 , awal3 , akhir1 , akhir2 , akhir3;

    /**
     * Spinner indexes 0 to 2, set from stored values by setData and from user picks by the spinner
     * listeners.
     */
    private int spAwalPos;
    private int spAkhirPos;

    public void getData() {
        // Objects.requireNonNull throws a NullPointerException if a field returns null text,
        // instead of letting a null reach the stored strings.
        awal1 = Objects.requireNonNull(awalBaris1.getText()).toString();
        awal2 = Objects.requireNonNull(awalBaris2.getText()).toString();
        awal3 = Objects.requireNonNull(awalBaris3.getText()).toString();

        akhir1 = Objects.requireNonNull(akhirBaris1.getText()).toString();
        akhir2 = Objects.requireNonNull(akhirBaris2.getText()).toString();
        akhir3 = Objects.requireNonNull(akhirBaris3.getText()).toString();
    }

    private void saveData() {
        SharedPreferences sharedPreferences1 = CONTEXT.getSharedPreferences("TempInput", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences1.edit();
        editor.putInt("spAwalPos",spAwalPos);
        editor.putString("awal1",awal1);
        editor.putString("awal2",awal2);
        editor.putString("awal3",awal3);
        editor.putInt("spAkhirPos",spAkhirPos);
        editor.putString("akhir1",akhir1);
        editor.putString("akhir2",akhir2);
        editor.putString("akhir3",akhir3);
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        editor.apply();

        // The logo is read back from iLogo rather than from mBitmap1, so what is on screen is what
        // gets written to images/logo.png.
        getBitmap();

        new ImageSaver(CONTEXT).setFileName("logo.png").setDirectoryName("images").save(mBitmapGet);

        Log.d("mBitmap1 saveData", String.valueOf(mBitmapGet));

        showToasty(CONTEXT, "Simpan data berhasil", 2);
    }

    /**
     * A logo bitmap already in memory is shown; otherwise this call loads logo.png into mBitmap1,
     * and the next setData call (from onStart, then onResume) shows it. The texts and positions
     * are restored either way.
     */
    private void setData() {
        if (mBitmap1 != null) {
            showImage(mBitmap1);
        } else {
            loadLogo();
        }

        // Indexes and texts come from the ...get fields. An empty stored text leaves the field's
        // current content as it is instead of clearing it.
        spAwal.setSelectedIndex(spAwalPosget);
        spAwalPos = spAwalPosget;

        if (awal1get.length() > 0) awalBaris1.setText(awal1get, TextView.BufferType.EDITABLE);
        if (awal2get.length() > 0) awalBaris2.setText(awal2get, TextView.BufferType.EDITABLE);
        if (awal3get.length() > 0) awalBaris3.setText(awal3get, TextView.BufferType.EDITABLE);

        spAkhir.setSelectedIndex(spAkhirPosget);
        spAkhirPos = spAkhirPosget;

        if (akhir1get.length() > 0) akhirBaris1.setText(akhir1get, TextView.BufferType.EDITABLE);
        if (akhir2get.length() > 0) akhirBaris2.setText(akhir2get, TextView.BufferType.EDITABLE);
        if (akhir3get.length() > 0) akhirBaris3.setText(akhir3get, TextView.BufferType.EDITABLE);

        // Gravity is applied only after both indexes are restored.
        setPosListener();
    }

    private void setPosListener() {
        // Any index outside 0 to 2 leaves the gravity as it was.
        switch (spAwalPos) {
            case 0:
                awalBaris1.setGravity(Gravity.CENTER);
                awalBaris2.setGravity(Gravity.CENTER);
                awalBaris3.setGravity(Gravity.CENTER);
                break;
            case 1:
                awalBaris1.setGravity(Gravity.START); // A box to the left side.
                awalBaris2.setGravity(Gravity.START);
                awalBaris3.setGravity(Gravity.START);
                break;
            case 2:
                awalBaris1.setGravity(Gravity.END);
                awalBaris2.setGravity(Gravity.END);
                awalBaris3.setGravity(Gravity.END);
                break;
        }
        // The footer group uses the same mapping with its own index.
        switch (spAkhirPos) {
            case 0:
                akhirBaris1.setGravity(Gravity.CENTER);
                akhirBaris2.setGravity(Gravity.CENTER);
                akhirBaris3.setGravity(Gravity.CENTER);
                break;
            case 1:
                akhirBaris1.setGravity(Gravity.START); // A box to the left side.
                akhirBaris2.setGravity(Gravity.START);
                akhirBaris3.setGravity(Gravity.START);
                break;
            case 2:
                akhirBaris1.setGravity(Gravity.END);
                akhirBaris2.setGravity(Gravity.END);
                akhirBaris3.setGravity(Gravity.END);
                break;
        }
    }

    /**
     * Flags each over-long field and returns true only when none is, so each caller decides
     * whether to go on to saveData.
     * Each over-long field requests focus in turn, so the last one checked that is over 30
     * characters ends up focused. A length of exactly 30 passes.
     */
    private boolean cekData() {
        boolean valid = true;
        if (awal1.length() > 30) {
            awalBaris1.setError(INVALID);
            awalBaris1.requestFocus();
            valid = false;
        }
        if (awal2.length() > 30) {
            awalBaris2.setError(INVALID);
            awalBaris2.requestFocus();
            valid = false;
        }
        if (awal3.length() > 30) {
            awalBaris3.setError(INVALID);
            awalBaris3.requestFocus();
            valid = false;
        }
        if (akhir1.length() > 30) {
            akhirBaris1.setError(INVALID);
            akhirBaris1.requestFocus();
            valid = false;
        }
        if (akhir2.length() > 30) {
            akhirBaris2.setError(INVALID);
            akhirBaris2.requestFocus();
            valid = false;
        }
        if (akhir3.length() > 30) {
            akhirBaris3.setError(INVALID);
            akhirBaris3.requestFocus();
            valid = false;
        }
        return valid;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "+++ ON RESUME +++");
        // Runs after onStart on every return to the fragment. Besides repeating the reload, it
        // refreshes updateLay and the points; on first display setData therefore runs three times,
        // counting onCreateView.
        super.onResume();
        getTemp(CONTEXT);
        getSettingBoolean(CONTEXT);
        setData();
        updateLay();

        getPoint(CONTEXT);
        setPoint();
        updatePro();
    }


    @Override
    public void onStart() {
        // On first display, loadLogo has already filled mBitmap1 during onCreateView, so this
        // setData call is the first that can show a stored logo.
        super.onStart();
        getTemp(CONTEXT);
        setData();
    }

    private void showPreview() {
        // Offline, DialogAppear is shown instead; the caller has already saved the data by then.
        if (isOnline(CONTEXT)) {
            startActivity(new Intent(CONTEXT, PreviewTemplate.class));
        } else {
            DialogAppear(CONTEXT);
        }
    }

    /* *******   Point System    *********** */

    private void savePoint() {
        // The count is kept under the key pointPref in a preference file of the same name;
        // setPoint then shows the new value.
        SharedPreferences POINT = CONTEXT.getSharedPreferences("pointPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = POINT.edit();
        editor.putInt("pointPref", rewardPoint);
        editor.apply();
        Log.d("point1", "point " + rewardPoint);
        setPoint();
    }

    private void setPoint() {
        point.setSecondaryText(String.valueOf(rewardPoint));
    }

    /**
     * Opened by the reward button; the neutral button dismisses the dialog.
     */
    private void PointDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CONTEXT);
        builder.title("Video Reward");
        builder.content("Dapatkan point,\ndengan menonton video\n\n1 point = 1 print logo");
        builder.neutralText("Batal");
        builder.positiveText("Watch Video");
        builder.onPositive((dialog, which) -> {});
        builder.onNeutral((dialog, which) -> dialog.dismiss());
        builder.show();
    }


    private void loadLogo() {
        // Any failure is printed and ignored, which leaves mBitmap1 unchanged (null on the setData
        // path), so nothing is shown until a later call.
        try {
            mBitmap1 = new ImageSaver(CONTEXT).setFileName("logo.png").setDirectoryName("images").load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmap read from iLogo for saving; it is null when the view has no drawable.
     */
    private Bitmap mBitmapGet;
    private void getBitmap() {
        try {
            // With no drawable, getDrawable returns null and the getBitmap call throws; the catch
            // turns that into a null result.
            mBitmapGet = ((BitmapDrawable)iLogo.getDrawable()).getBitmap();
        } catch (NullPointerException e) {
            mBitmapGet = null;
        }
    }

}
