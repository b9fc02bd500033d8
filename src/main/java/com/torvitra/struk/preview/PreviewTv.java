/*
 * Turns a raw transaction text, or a set of manually supplied values, into a bill receipt that is
 * shown on screen, printed or shared. In onCreate the activity loads settings and stored markers;
 * then either previewTv cuts each field out of the text between its configured start and end
 * markers, or setManual copies the manual values, and setTextData puts the results into the views.
 * Both paths fill the same result fields and the previewPrint flag, and that flag gates printing
 * and sharing. Ticking the admin checkbox or picking from its spinners reruns the same extraction
 * and rendering. Printing goes through printChoice, which lets the user pick the optional Logo,
 * Awalan and Akhiran sections, and then startPrint sends the receipt to the Bluetooth path or the
 * byte-stream path.
 */
package com.torvitra.struk.preview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.torvitra.struk.BaseActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.controller.PrintPicture;
import com.torvitra.struk.controller.PrinterCommand;
import com.torvitra.struk.database.DBHandler;
import com.torvitra.struk.driver.BitmapConvertUtil;
import com.torvitra.struk.fragment.ConnectFragment;
import com.torvitra.struk.util.ImageSaver;
import com.torvitra.struk.util.PermissionUtils;
import com.gun0912.tedpermission.PermissionListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.torvitra.struk.controller.Command.ESC_Align;
import static com.torvitra.struk.fragment.ConnectFragment.BLUETOOTH_PRINTER;

/**
 * Keeps all per-receipt state in instance fields. Any handler that changes an input must rerun
 * extraction (previewTv or setManual) and then setTextData, so the screen and the print data stay
 * in step.
 */
public class PreviewTv extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PreviewTv.class.getSimpleName();
    private static final String title = "Tv Preview";
    /**
     * Admin fee choices for the admin spinner. Each entry is parsed with Integer.parseInt, so each
     * must stay a plain digit string. The checkbox handler sets textAdm to the first entry when it
     * selects index 0.
     */
    private static final String[] ADMIN_BANK = {"1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "6000", "6500", "7000", "7500", "8000", "9500", "10000"};
    /**
     * Month-count choices. The picked count multiplies the chosen admin fee, so 3000 with 2 gives
     * an admin of 6000.
     */
    private static final String[] JML_BLN = {"1", "2", "3", "4", "5"};
    /**
     * tagVal, admVal and admF hold the bill amount, the admin amount and the formatted admin from
     * the last sum. admF is set only when more than one month is chosen.
     */
    public int tagVal;
    public String admF;
    public int admVal;
    private static DBHandler dbHandler;
    private TextView tagValue, admValue, ttagValue;
    private TextView tglValue, idValue, namaValue, pstValue, bulanValue, refValue;
    /**
     * Month count used in the last admin sum. It is reset to 0 when the admin checkbox is cleared,
     * which drops the month suffix from rpadm.
     */
    private int blnVal;
    private CheckBox mAdmCek;
    private LinearLayout adminLay, mAdmSpin, mBlnSpin;
    private MaterialSpinner mSpinAdm;
    private MaterialSpinner mSpinBln;
    int ttagVal;
    /**
     * Values cut from the receipt text or copied from manual input. A null value hides its row in
     * updatetextview and is skipped in print. rptag, rpadm and rpttag are the formatted bill,
     * admin and total.
     */
    private String resultId, resultNama, resultBl, resultRef, nom, resultAdm, resultTag, rptag, rpadm, rpttag, pst, resultSn;
    /**
     * True only while the last extraction and sum succeeded. onClick refuses to print or share
     * while it is false.
     */
    Boolean previewPrint = true;
    /**
     * Admin fee picked in the spinner. When it is null, the sum uses the admin read from the text
     * or the admin preference instead.
     */
    private String textAdm;
    private String mSpinAdmVal;
    private String mSpinBlnVal;

    /**
     * Groups digits with the grouping separator of the default locale, so 102500 becomes 102,500
     * in an English locale. Fractions are rounded away, which fits the int amounts used here.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");

    /**
     * Raw text that previewTv parses. In manual mode, setManual sets it to mManual, so the null
     * checks at the start of both print paths pass.
     */
    private String inputStrukText;
    String resultTgl;

    /**
     * Names of the optional template sections offered in printChoice. setDialog fills it once from
     * bLogo, bAwal and bAkhir.
     */
    ArrayList<String> list = new ArrayList<>();

    Button mBtnPrint, mBtnShared;
    /**
     * Paper-width flag passed to printImage. getLogo sets it to 0 for the 384 px width and to 1
     * for the 576 px width.
     */
    int type_printer = 0;

    LinearLayout llPreview;

    Uri imageUri;

    TextView awal1, awal2, awal3;

    TextView akhir1, akhir2, akhir3;

    TextView foot1, head1;

    LinearLayout lAwal, lAkhir, tglLay, namaLay, pstLay, bulanLay, refLay;

    /**
     * mBitmap is the logo as loaded for display. mBitmapPrint is the scaled bitmap that the
     * Bluetooth path prints.
     */
    Bitmap mBitmap, mBitmapPrint;
    Boolean bLogo = false;
    /**
     * Set by setTextTemp. bAwal or bAkhir is true when any of its three lines has text, and each
     * numbered flag marks one non-empty line that the print paths write.
     */
    boolean bAwal = false, bAwal1, bAwal2, bAwal3, bAkhir = false, bAkhir1, bAkhir2, bAkhir3;
    ImageView iLogo;
    /**
     * Logo already converted to printer bytes by getLogo for the byte-stream path. It stays null
     * until a logo has been prepared.
     */
    byte[] bitmapByte;
    byte headbyte1;

    /**
     * shareTv holds the start and end markers for each field. shareTvTemp holds the header, the
     * footer and the name-row alignment.
     */
    public SharedPreferences shareTv;
    public SharedPreferences shareTvTemp;

    /**
     * Start and end markers for each field, read in getsaveTv. A start marker written as marker+n
     * picks the text after the n-th occurrence of the marker instead of the first.
     */
    private String awalNomGet, akhirNomGet, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet,
            awalBlGet, akhirBlGet, awalRefGet, akhirRefGet, awalAdmGet, akhirAdmGet, awalTagGet, akhirTagGet;
    String awalTglGet, akhirTglGet;
    /**
     * When true, the amount read from the text is taken as a total that already includes the
     * admin. When false, it is the bill before admin.
     */
    private boolean tagCheck;
    /**
     * Alignment of the looked-up name row: 0 start, 1 center, 2 end. It defaults to 1 when nothing
     * is stored.
     */
    private int spTvGet = 1;

    private String headTvGet, footTvGet;

    /**
     * Names of the sections picked in printChoice, joined by " , ", for example "Logo , Akhiran".
     * Both print paths test it with contains, and a null value prints no optional section.
     */
    public String templateChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_tv);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

        }

        SwipeBackLayout layout = findViewById(R.id.swipe_layout);
        layout.setEnableFlingBack(false);

        // Kept in a static field. previewTv uses it to look up the name row from the extracted
        // number.
        dbHandler = new DBHandler(this);

        // The inherited loaders run first because later steps read inherited fields such as
        // mManual, tglSet, tapRem, headAlign and the prefix and suffix lines.
        getBundle();

        getTemp();

        getpref(this);

        getline();

        getfont();

        gettab();

        getBundleManual();

        // Must run before UpdateLay, which calls isEmpty on headTvGet and footTvGet; getDataTv
        // makes them non-null.
        getDataTv();

        getgaris();

        // Looks up the view references that UpdateLay, setTextTemp and all rendering use, so this
        // step must come before them.
        InitUIControl();

        // The print button is found before UpdateLay because UpdateLay sets its visibility.
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        adminLay = findViewById(R.id.admin_spin);

        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);

        UpdateLay();
        // When both inputs are present, the preview text is used because it is assigned last.
        if (inputStrukPrint != null) inputStrukText = inputStrukPrint;
        if (inputStrukPreview != null) inputStrukText = inputStrukPreview;

        // The markers must be loaded before previewTv and validateText read them.
        getsaveTv();

        // With no manual values, the raw text is parsed. Otherwise the manual values are used as
        // they are.
        if (mManual.isEmpty()){
            previewTv();}
        else {
            setManual();
        }
        if (mManual.isEmpty()) {
            // The parse runs even when a required marker is empty, but only a valid setup is
            // rendered. Otherwise a toast reports it and the views keep their layout text.
            if (validateText()) {
                setTextData();
            } else showToasty("Setup is empty", 1);
        } else setTextData();
        // Ticking selects the first admin and month entries and sets textAdm and mSpinBlnVal to
        // match, so the sum uses 1000 × 1 until the user picks again. Unticking clears both values
        // and zeroes blnVal. In both cases the receipt is rebuilt.
        mAdmCek.setOnClickListener(v -> {
            boolean checked = ((CheckBox) v).isChecked();
            if (checked) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                if (mManual.isEmpty())
                previewTv();
                else setManual();
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                blnVal = 0;
                if (mManual.isEmpty())
                previewTv();
                else setManual();
                setTextData();
            }
        });
        // Each listener clears its selected value when installed. The first render has therefore
        // used the admin from the text or from the preference.
        spinAdmListener();
        spinBlnListener();
        // setTextTemp and showLogo set bAwal, bAkhir and bLogo, so both must run before setDialog
        // builds the section list.
        setTextTemp();
        showLogo();
        setDialog();
        Log.e(TAG, "Send status " + inputStrukPreview);
        Log.e(TAG, "Send status " + inputStrukPrint);
    }

    /**
     * Builds the section names offered in printChoice. It is called once, so the list holds no
     * duplicates. With no logo and no prefix or suffix lines the list stays empty, and printChoice
     * then prints at once.
     */
    private void setDialog() {
        if (bLogo)
            list.add("Logo");
        if (bAwal)
            list.add("Awalan");
        if (bAkhir)
            list.add("Akhiran");

    }

    /**
     * A non-null preview puts the page in view-only mode and hides the print, share and admin
     * controls. Otherwise the buttons and the admin row show, and both spinners stay hidden until
     * the checkbox is ticked.
     */
    private void UpdateLay() {
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        } else {
            mBtnPrint.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            mSpinAdm.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        }
        // Alignment codes 0, 1 and 2 map to start, center and end. Any other value leaves the
        // gravity set in the layout.
        switch (headAlign) {
            case 0:
                head1.setGravity(Gravity.START);
                break;
            case 1:
                head1.setGravity(Gravity.CENTER);
                break;
            case 2:
                head1.setGravity(Gravity.END);
                break;
            default:
                break;
        }
        switch (footAlign) {
            case 0:
                foot1.setGravity(Gravity.START);
                break;
            case 1:
                foot1.setGravity(Gravity.CENTER);
                break;
            case 2:
                foot1.setGravity(Gravity.END);
            default:
                break;
        }
        // spTvGet uses the same mapping for the row holding the name looked up from the database.
        switch (spTvGet) {
            case 0:
                pstValue.setGravity(Gravity.START);
                break;
            case 1:
                pstValue.setGravity(Gravity.CENTER);
                break;
            case 2:
                pstValue.setGravity(Gravity.END);
            default:
                break;
        }
        // The stored header and footer replace the built-in strings only when they are not empty.
        if (!headTvGet.isEmpty()) head1.setText(headTvGet);
        else head1.setText(R.string.head_tv);

        if (!footTvGet.isEmpty()) foot1.setText(footTvGet);
        else foot1.setText(R.string.foot_tv);
    }

    /**
     * Fills the admin spinner. Each pick reruns extraction so the amounts include the chosen fee;
     * the fee is multiplied by the month count only when mSpinBlnVal is set.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<Object>)
                (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty())
                previewTv();
            else setManual();
            setTextData();
        });
    }

    /**
     * A month pick changes only mSpinBlnVal. While textAdm is null, the sum ignores the month
     * count, so the pick has no effect on the amounts.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<Object>)
                (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if (mManual.isEmpty())
                previewTv();
            else setManual();
            setTextData();
        });
    }

    /**
     * The id and amount markers are required. Other fields are optional and are skipped by
     * previewTv when their start marker is empty.
     */
    private boolean validateText() {
        boolean validate = true;
        if (TextUtils.isEmpty(awalIdGet))
            validate = false;
        if (TextUtils.isEmpty(akhirIdGet))
            validate = false;
        if (TextUtils.isEmpty(awalTagGet))
            validate = false;
        if (TextUtils.isEmpty(akhirTagGet))
            validate = false;
        return validate;
    }

    /**
     * The admin_spin row is stored in mAdmSpin here and in adminLay in onCreate, so both names
     * refer to the same row.
     */
    private void InitUIControl() {
        iLogo = findViewById(R.id.logo_input);
        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);

        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);

        llPreview = findViewById(R.id.previewTv);

        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        pstValue = findViewById(R.id.pst);
        bulanValue = findViewById(R.id.bulan);
        refValue = findViewById(R.id.ref);

        tglLay = findViewById(R.id.tgllay);
        namaLay = findViewById(R.id.namalay);
        pstLay = findViewById(R.id.pstll);
        bulanLay = findViewById(R.id.bulanlay);
        refLay = findViewById(R.id.reflay);

        tagValue = findViewById(R.id.tag);
        admValue = findViewById(R.id.adm);
        ttagValue = findViewById(R.id.ttag);
        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);
        mBlnSpin = findViewById(R.id.bulan_spin);
        mSpinBln = findViewById(R.id.spin_bln);

        head1 = findViewById(R.id.headTv);
        foot1 = findViewById(R.id.footTv);
    }

    /**
     * Puts the current result fields into the views and then lets updatetextview hide the rows
     * whose value is null.
     */
    private void setTextData() {
        // tanggal is formatted once, from the inherited date and format in the Indonesian locale,
        // and then reused.
        if (tanggal == null)
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        // With tglSet 2 the generated tanggal is always used, and its row is shown only when
        // dateshow is set. Otherwise a date extracted from the text wins, and tanggal fills in
        // when none was found.
        if (tglSet == 2) {
                if (dateshow){
                    tglLay.setVisibility(View.VISIBLE);
                }
                else tglLay.setVisibility(View.GONE);
            resultTgl = tanggal;
            tglValue.setText(resultTgl);
        }
        else if (resultTgl != null){
            tglValue.setText(resultTgl);
            tglLay.setVisibility(View.VISIBLE);
        } else {
            resultTgl = tanggal;
            tglValue.setText(resultTgl);
            tglLay.setVisibility(View.VISIBLE);
        }

        idValue.setText(resultId);
        namaValue.setText(resultNama);
        pstValue.setText(pst);
        bulanValue.setText(resultBl);
        refValue.setText(resultRef);

        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);

        updatetextview();
    }

    /**
     * Builds the same result fields from the manual m*Get values instead of parsing text. Only the
     * name is shortened, to tapRem characters.
     */
    private void setManual(){
        inputStrukText = mManual;
        Date date = new Date();
        // Manual receipts are stamped with the current time in the dd/MM/yyyy HH:mm pattern.
        // dateshow is forced on, so this date row shows when tglSet is 2.
        tanggal = formatDate(date, "dd/MM/yyyy" , new Locale("id"))+" "+formatDate(date, "HH:mm" , new Locale("id"));
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;

        if (mNamaGet.length()>tapRem)
            resultNama = mNamaGet.substring(0, tapRem);
        else resultNama = mNamaGet;

        pst = mNomGet;
        resultBl = mBlGet;
        resultRef = mRefGet;

        // An empty manual admin falls back to adminPref.
        if (!mAdmGet.isEmpty())
            resultAdm = mAdmGet;
        else resultAdm = adminPref;

        resultTag = mTagGet;

        /**
         * get admin,total tag and add total
         */
        try {
            // With a spinner fee, aAdm is the change from the original admin. Example: a fee of
            // 3000 for 2 months gives admVal 6000, and an original admin of 2500 gives aAdm 3500.
            // For an amount of 100000 with tagCheck set, the total becomes 103500 and the bill
            // 97500. Without tagCheck, the bill stays 100000 and the total is 106000.
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm)*blnVal;
                } else admVal = Integer.parseInt(textAdm);
                int aAdm = admVal - Integer.parseInt(resultAdm);
                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                    ttagVal = Integer.parseInt(resultTag) + aAdm;
                    tagVal = ttagVal - admVal;
                }
            } else {
                admVal = Integer.parseInt(resultAdm);
                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;
                }
            }
            /* untuk all money format forced int value*/
            if (blnVal > 1) {
                // More than one month appends the per-month fee, so rpadm reads like "6,000
                // (3,000X2)".
                String jBln = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + jBln;
            } else {
                rpadm = formatter.format(admVal);
            }
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e){
            // An unparsable or missing amount marks the result invalid. The formatted amounts keep
            // the values from the previous run.
            previewPrint = false;
        }
    }

    /**
     * Hides each row whose value is null so a missing field leaves no empty label. The date row
     * follows the same rules as setTextData.
     */
    private void updatetextview() {
        if (tglSet == 2) {
            if (dateshow){
                tglLay.setVisibility(View.VISIBLE);
            }
            else tglLay.setVisibility(View.GONE);}
        else {
            if (resultTgl == null) {
                tglLay.setVisibility(View.GONE);
            } else tglLay.setVisibility(View.VISIBLE);
        }

        if (resultNama == null) {
            namaLay.setVisibility(View.GONE);
        } else namaLay.setVisibility(View.VISIBLE);

        if (pst == null) {
            pstLay.setVisibility(View.GONE);
        } else pstLay.setVisibility(View.VISIBLE);

        if (resultBl == null) {
            bulanLay.setVisibility(View.GONE);
        } else bulanLay.setVisibility(View.VISIBLE);

        if (resultRef == null) {
            refLay.setVisibility(View.GONE);
        } else refLay.setVisibility(View.VISIBLE);
    }




    /**
     * Shows up to three prefix lines and three suffix lines and records which ones are present,
     * for the print paths and for setDialog.
     */
    private void setTextTemp() {

        // Each of the six inherited line strings must be non-null, because length is called on
        // each of them.
        if (awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }
        if (awal1get.length() > 0) {
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }
        if (awal2get.length() > 0) {
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }
        if (awal3get.length() > 0) {
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        } else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }

        if (akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0) {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        } else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }
        if (akhir1get.length() > 0) {
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        } else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }
        if (akhir2get.length() > 0) {
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        } else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }
        if (akhir3get.length() > 0) {
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        } else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }

        // Here 0 means center, 1 start and 2 end, unlike the mapping used for the header and
        // footer, where 0 is start. printText and startPrintUsb follow this by sending 1, 0 and 2.
        switch (spAwalPosget) {
            case 0:
                awal1.setGravity(Gravity.CENTER);
                awal2.setGravity(Gravity.CENTER);
                awal3.setGravity(Gravity.CENTER);
                break;
            case 1:
                awal1.setGravity(Gravity.START);
                awal2.setGravity(Gravity.START);
                awal3.setGravity(Gravity.START);
                break;
            case 2:
                awal1.setGravity(Gravity.END);
                awal2.setGravity(Gravity.END);
                awal3.setGravity(Gravity.END);
                break;
        }

        switch (spAkhirPosget) {
            case 0:
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;
            case 1:
                akhir1.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir3.setGravity(Gravity.START);
                break;
            case 2:
                akhir1.setGravity(Gravity.END);
                akhir2.setGravity(Gravity.END);
                akhir3.setGravity(Gravity.END);
                break;
        }

    }



    /**
     * Reads the markers with empty-string defaults, so a missing key reads as an empty marker.
     * Optional fields with an empty marker are then skipped, and validateText fails for the
     * required ones.
     */
    private void getsaveTv() {
        shareTv = getSharedPreferences("TvInput", Context.MODE_PRIVATE);
        awalNomGet= shareTv.getString("awalNom", "");
        akhirNomGet = shareTv.getString("akhirNom", "");
        awalTglGet = shareTv.getString("awalTgl","");
        akhirTglGet = shareTv.getString("akhirTgl", "");
        awalIdGet = shareTv.getString("awalId", "");
        akhirIdGet = shareTv.getString("akhirId", "");
        awalSnGet = shareTv.getString("awalSn", "");
        awalNamaGet = shareTv.getString("awalNama", "");
        akhirNamaGet = shareTv.getString("akhirNama", "");
        awalBlGet = shareTv.getString("awalBl", "" );
        akhirBlGet = shareTv.getString("akhirBl", "");
        awalRefGet = shareTv.getString("awalRef", "");
        akhirRefGet = shareTv.getString("akhirRef", "");
        awalTagGet = shareTv.getString("awalTag", "");
        akhirTagGet = shareTv.getString("akhirTag", "");
        awalAdmGet = shareTv.getString("awalAdm", "");
        akhirAdmGet = shareTv.getString("akhirAdm", "");
        tagCheck = shareTv.getBoolean("tCheck", false);
    }

    /**
     * Cuts each field from inputStrukText, taking the text after its start marker up to its end
     * marker. Id and number are searched in the whole text; the other fields are searched in
     * resultSn, the part after the serial marker.
     */
    private void previewTv() {
        // Each run starts valid unless a required marker is empty, and any marker that fails to
        // match sets previewPrint false. A field that is not found keeps the value it had before.
        previewPrint = validateText();

        // Newlines, carriage returns and tabs are removed first, so the markers must match the
        // text as it reads once joined into one line.
        String text = inputStrukText;
        text = text.replaceAll("\n", "");
        text = text.replaceAll("\\r", "");
        text = text.replaceAll("\\t", "");

        /***
         * get id
         */
        try {
            // marker+n form. Example: start marker "ID+2" on the text "ID 1|ID 2|ID 345|" splits
            // on "ID" into "", " 1|", " 2|", " 345|". It picks element 2, " 2|", which is cut at
            // the end marker "|" to " 2", and keeping only digits gives "2". Only the first two
            // parts around "+" are used.
            if (awalIdGet.contains("+")) {
                String[] awalsplit = awalIdGet.split(Pattern.quote("+"));
                String awalint = awalsplit[0];
                String awalspl = awalsplit[1];
                try {
                    // A non-numeric n marks the result invalid. An n beyond the number of
                    // occurrences throws an index error, which the outer catch handles.
                    int frekawal = Integer.parseInt(awalspl);
                    String[] spawal = text.split(Pattern.quote(awalint));
                    String Id = spawal[frekawal];
                    try {
                        Id = Id.split(Pattern.quote(akhirIdGet))[0];
                        // Only digits are kept, so spaces or separators inside the id are dropped.
                        resultId = Id.replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e){
                    previewPrint = false;
                }
            } else {
                // The plain form takes the text after the first occurrence. split drops trailing
                // empty parts, so a start marker at the very end of the text also fails here.
                String Id = text.split(Pattern.quote(awalIdGet))[1];
                try {
                    Id = Id.split(Pattern.quote(akhirIdGet))[0];
                    resultId = Id.replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            previewPrint = false;
        }

        /**
         * get serial number
         */
        if (awalSnGet.isEmpty())
            resultSn = text;
        else {
            // With a serial marker set, later fields other than id and number are searched only
            // after its first occurrence. With no serial marker, the whole text is used.
            try {
                resultSn = text.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                previewPrint = false;
            }
            // When no earlier value exists, a missing serial marker stops the parse here, and the
            // remaining fields keep their previous values.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        }
        Log.e(TAG, "status SN" + resultSn);

        /**
         * get nama
         */
        if (!awalNamaGet.isEmpty())
            try {
                // A name from the marker+n form is capped so that name plus tabSize fits in 21
                // characters; with tabSize 8, 13 characters are kept. A name from the plain form
                // is capped at tapRem.
                if (awalNamaGet.contains("+")) {
                    String[] awalsplit = awalNamaGet.split(Pattern.quote("+"));
                    String awalint = awalsplit[0];
                    String awalspl = awalsplit[1];
                    try {
                        int frekawal = Integer.parseInt(awalspl);
                        String[] spawal = resultSn.split(Pattern.quote(awalint));
                        String Nama = spawal[frekawal];
                        try {
                            Nama = Nama.split(Pattern.quote(akhirNamaGet))[0];
                            Log.d("resultNama1", Nama);
                            if ((Nama.length() + tabSize) > 21){
                                resultNama = Nama.substring(0, 21 - tabSize);
                            Log.d("resultNama2" , resultNama);}
                            else resultNama = Nama;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e){
                        previewPrint = false;
                    }
                } else {
                    String Nama = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        Nama = Nama.split(Pattern.quote(akhirNamaGet))[0];
                        Log.d("resultNama1", Nama);
                        if (Nama.length()>tapRem){
                        resultNama = Nama.substring(0, tapRem);
                            Log.d("resultNama2" , resultNama);}
                        else resultNama = Nama;
                   } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }

        /**
         * get periode bulan
         */
        if (!awalBlGet.isEmpty())
            try {
                // The month period is kept as found, inner spaces included. Only leading spaces
                // are trimmed further down.
                if (awalBlGet.contains("+")) {
                    String[] awalsplit = awalBlGet.split(Pattern.quote("+"));
                    String awalint = awalsplit[0];
                    String awalspl = awalsplit[1];
                    try {
                        int frekawal = Integer.parseInt(awalspl);
                        String[] spawal = resultSn.split(Pattern.quote(awalint));
                        String Bulan = spawal[frekawal];
                        try {
                            resultBl = Bulan.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;}
                    } catch (NumberFormatException e){
                            previewPrint = false;}
                } else {
                    String Bulan = resultSn.split(Pattern.quote(awalBlGet))[1];
                    try {
                        resultBl = Bulan.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e){
                previewPrint = false;
            }

        /***
         * get nomor pelanggan
         */
        if (!awalNomGet.isEmpty())
            try {
                // Every space is removed from the number, which is then used to look up the name
                // row.
                if (awalNomGet.contains("+")) {
                    String[] awalsplit = awalNomGet.split(Pattern.quote("+"));
                    String awalint = awalsplit[0];
                    String awalspl = awalsplit[1];
                    try {
                        int frekawal = Integer.parseInt(awalspl);
                        String[] spawal = text.split(Pattern.quote(awalint));
                        String Nomor = spawal[frekawal];
                        try {
                            nom = Nomor.split(Pattern.quote(akhirNomGet))[0].replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;}
                    } catch (NumberFormatException e){
                        previewPrint = false;}
                } else if(awalNomGet.equals("?")) {
                    String toCek = awalNomGet+text;
                    String Nomor = toCek.split(Pattern.quote(awalNomGet))[1];
                    try {
                        nom = Nomor.split(Pattern.quote(akhirNomGet))[0].replaceAll(" ", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }else {
                    String Nomor = text.split(Pattern.quote(awalNomGet))[1];
                    try {
                        nom = Nomor.split(Pattern.quote(akhirNomGet))[0].replaceAll(" ", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e){
                previewPrint = false;
            }

        /**
         * get id referensi
         */
        if (!awalRefGet.isEmpty())
            try{
            // The reference is kept as found apart from leading spaces. Print later splits it over
            // two lines when it is longer than tapRem.
            if (awalRefGet.contains("+")) {
                String[] awalsplit = awalRefGet.split(Pattern.quote("+"));
                String awalint = awalsplit[0];
                String awalspl = awalsplit[1];
                try {
                    int frekawal = Integer.parseInt(awalspl);
                    String[] spawal = resultSn.split(Pattern.quote(awalint));
                    String Ref = spawal[frekawal];
                    try {
                        resultRef = Ref.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;}
                } catch (NumberFormatException e){
                    previewPrint = false;}
            } else {
                String Ref = resultSn.split(Pattern.quote(awalRefGet))[1];
                try {
                    resultRef = Ref.split(Pattern.quote(akhirRefGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }}
            catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }

        /**
         * get total tagihan
         */
        try {
            // Only digits are kept, so "Rp 125.000" becomes "125000". An amount above 2147483647
            // then fails Integer.parseInt in the sum and marks the result invalid.
            if (awalTagGet.contains("+")) {
                String[] awalsplit = awalTagGet.split(Pattern.quote("+"));
                String awalint = awalsplit[0];
                String awalspl = awalsplit[1];
                try {
                    int frekawal = Integer.parseInt(awalspl);
                    String[] spawal = resultSn.split(Pattern.quote(awalint));
                    String Tag = spawal[frekawal];
                    try {
                        Tag = Tag.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (Tag.contains("."))
                            resultTag = Tag.split(Pattern.quote("."))[0] + Tag.split(Pattern.quote("."))[1];
                        else if (Tag. contains(","))
                            resultTag = Tag.split(Pattern.quote(","))[0] + Tag.split(Pattern.quote(","))[1];
                        else resultTag = Tag;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e){
                            previewPrint = false;}
            } else {
                String Tag = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    Tag = Tag.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (Tag.contains("."))
                        resultTag = Tag.split(Pattern.quote("."))[0] + Tag.split(Pattern.quote("."))[1];
                    else if (Tag. contains(","))
                        resultTag = Tag.split(Pattern.quote(","))[0] + Tag.split(Pattern.quote(","))[1];
                    else resultTag = Tag;
                } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            previewPrint = false;
        }

        /**
         * get admin biaya check
         */
        if (!awalAdmGet.isEmpty())
            try {
                // The admin is read like the amount, keeping only digits. When the admin start
                // marker is empty, the else after this try block takes adminPref instead.
                if (awalAdmGet.contains("+")) {
                    String[] awalsplit = awalAdmGet.split(Pattern.quote("+"));
                    String awalint = awalsplit[0];
                    String awalspl = awalsplit[1];
                    try {
                        int frekawal = Integer.parseInt(awalspl);
                        String[] spawal = resultSn.split(Pattern.quote(awalint));
                        String Adm = spawal[frekawal];
                        try {
                            Adm = Adm.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                            if (Adm.contains("."))
                                resultAdm = Adm.split(Pattern.quote("."))[0] + Adm.split(Pattern.quote("."))[1];
                            else if (Adm.contains(","))
                                resultAdm = Adm.split(Pattern.quote(","))[0] + Adm.split(Pattern.quote(","))[1];
                            else resultAdm = Adm;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;}
                } else {
                    String Adm = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        Adm = Adm.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (Adm.contains("."))
                            resultAdm = Adm.split(Pattern.quote("."))[0] + Adm.split(Pattern.quote("."))[1];
                        else if (Adm.contains(","))
                            resultAdm = Adm.split(Pattern.quote(","))[0] + Adm.split(Pattern.quote(","))[1];
                        else resultAdm = Adm;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
            else resultAdm = adminPref;

        /**
         * get tanggal pembayaran
         */
       if (!awalTglGet.isEmpty())
           try {
            // The date text is kept as found. It replaces the generated date in setTextData unless
            // tglSet is 2.
            if (awalTglGet.contains("+")) {
                String[] awalsplit = awalTglGet.split(Pattern.quote("+"));
                String awalint = awalsplit[0];
                String awalspl = awalsplit[1];
                try {
                    int frekawal = Integer.parseInt(awalspl);
                    String[] spawal = resultSn.split(Pattern.quote(awalint));
                    String Tgl = spawal[frekawal];
                    try {
                        resultTgl = Tgl.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet2" ,resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e){
                    previewPrint = false; }
            } else {
                String Tgl = resultSn.split(Pattern.quote(awalTglGet))[1];
                try {
                    resultTgl = Tgl.split(Pattern.quote(akhirTglGet))[0];
                    Log.d("akhirtglGet5",Tgl);
                    Log.d("akhirtglGet4" ,resultTgl);
                    Log.d("akhirtglGet6" ,awalTglGet);
                    Log.d("akhirtglGet7" ,akhirTglGet);
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e){
               previewPrint = false;
           }

        /**
         * get admin,total tag, and count total
         */
        try {
            // Without a spinner fee: an admin of 2500 from the text and an amount of 100000 give a
            // bill of 100000 and a total of 102500, or, with tagCheck, a total of 100000 and a
            // bill of 97500. A spinner fee replaces the admin and, with tagCheck, shifts the total
            // by its difference from the original admin.
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm)*blnVal;
                } else admVal = Integer.parseInt(textAdm);
                int aAdm = admVal - Integer.parseInt(resultAdm);
                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                    ttagVal = Integer.parseInt(resultTag) + aAdm;
                    tagVal = ttagVal - admVal;
                }
            } else {
                admVal = Integer.parseInt(resultAdm);
                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;
                }
            }
            /* untuk all money format forced int value*/
            if (blnVal > 1) {
                String jBln = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + jBln;
            } else {
                rpadm = formatter.format(admVal);
            }

            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e){
            previewPrint = false;
        }

        /**
         * remove leading spaces
         */
        if (resultId != null) {
            // Removes the leading spaces left after each start marker. Trailing spaces are kept.
            resultId = resultId.replaceFirst("^ *", "");
        }
        if (resultNama != null) {
            resultNama = resultNama.replaceFirst("^ *", "");
        }
        if (resultBl != null) {
            resultBl = resultBl.replaceFirst("^ *", "");
        }
        if (nom != null) {
            nom = nom.replaceFirst("^ *", "");
        }
        if (resultRef != null) {
            resultRef = resultRef.replaceFirst("^ *", "");
        }

        /**
         * get PST Name
         */
        try {
            // The name row comes from the database by the extracted number. Any exception sets pst
            // to null, which hides the row and leaves it out of print.
            if (nom != null) {
                pst = dbHandler.getNamaTv(nom);
                Log.d(" ProdukList1" , nom);
                Log.d(" ProdukList2" , String.valueOf(pst));
            }
        } catch (Exception e) {
            pst = null;
            Log.d(" ProdukList" , "Exception=" + e);
        }
    }

    private void startPrint() {
        // 0 = bluetooth, 1 and 2 = usb / network
        switch (ConnectFragment.currentMode) {
            case 0:
                startPrintBl();
                break;
            case 1:
            case 2:
                startPrintUsb();
                break;
            // Any other mode sends nothing.
            default:
        }
    }

    /**
     * Writes the receipt to the Bluetooth printer in the on-screen order: optional prefix lines
     * and a rule, then header and name, rule, labelled rows, rule, amounts, rule, footer, and
     * optional rule and suffix lines. Alignment is printer state, so each block that changes it
     * sets it back to 0 before the next one.
     */
    private void printText(){
        if (templateChoose != null){
        if (templateChoose.contains("Awalan")){
            // Sends the prefix position to the printer as 1, 0 and 2 for center, start and end,
            // matching the screen.
            switch (spAwalPosget){
                case 0:
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1:
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    break;
            }
            if (bAwal1) {
                BLUETOOTH_PRINTER.BT_Write(awal1get);
                BLUETOOTH_PRINTER.CR();
            }if (bAwal2) {
                BLUETOOTH_PRINTER.BT_Write(awal2get);
                BLUETOOTH_PRINTER.CR();
            }if (bAwal3) {
                BLUETOOTH_PRINTER.BT_Write(awal3get);
                BLUETOOTH_PRINTER.CR();
            }
            if (bAwal){
                BLUETOOTH_PRINTER.LF();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                BLUETOOTH_PRINTER.BT_Write(garisText);
                BLUETOOTH_PRINTER.CR();
            }
        }
        }

        // The header uses the inherited headbyte alignment, and the built-in header string when
        // none is stored.
        BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        BLUETOOTH_PRINTER.BT_Write(!headTvGet.isEmpty() ? headTvGet : getResources().getString(R.string.head_tv));
        if (pst != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(pst);
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        // The date follows the same rules as on screen: with tglSet 2 it prints only when dateshow
        // is set, and otherwise only a date found in the text is printed.
        if (tglSet == 2) {
            if (dateshow) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                BLUETOOTH_PRINTER.CR();
            }
        } else if (resultTgl != null) {BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultTgl);
        BLUETOOTH_PRINTER.CR();}
        BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem goes on its own right-aligned line under the label.
            if (resultNama.length() > tapRem) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.BT_Write(resultNama);
            } else BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (resultBl != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.bl_th), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultRef != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A reference longer than tapRem is split. With tapRem 16, a 20-character reference
            // prints 15 characters beside the label and the last 5 on the next line, under an
            // empty label.
            if (resultRef.length() > tapRem) {
                String substr = resultRef.substring(0, tapRem - 1);
                String substr2 = resultRef.substring(tapRem - 1);
                BLUETOOTH_PRINTER.BT_Write(" " + substr);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, "", "  " + substr2));
            } else
                BLUETOOTH_PRINTER.BT_Write(" " + resultRef);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // Amounts print as "Rp" followed by the value right-aligned in 12 columns, so 102,500
            // becomes " Rp      102,500".
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
        }
        // The carriage return is sent even when the amount is null, so the layout keeps three
        // amount lines.
        BLUETOOTH_PRINTER.CR();
        if (rpadm != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpadm));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpttag != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.total_tag), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpttag));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(!footTvGet.isEmpty() ? footTvGet : getResources().getString(R.string.foot_tv));
        BLUETOOTH_PRINTER.CR();
        if (templateChoose != null) {
            if (templateChoose.contains("Akhiran")) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                BLUETOOTH_PRINTER.BT_Write(garisText);
                BLUETOOTH_PRINTER.LF();
                switch (spAkhirPosget) {
                    case 0:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        break;
                    case 1:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                        break;
                    case 2:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        break;
                }
                if (bAkhir1) {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(akhir1get);}
                if (bAkhir2) {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(akhir2get);
                }
                if (bAkhir3) {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(akhir3get);
                }
            }
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.LF();
    }

    /**
     * Needs a connected printer and a source text. It resets the printer, applies the inherited
     * line spacing and font, and then prints the logo and text.
     */
    private void startPrintBl() {
        if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }

        if (inputStrukText == null)
            return;

        showProgressDialogSmall();

        BLUETOOTH_PRINTER.Begin();

        BLUETOOTH_PRINTER.LF();

        BLUETOOTH_PRINTER.SetDefaultSetting();
        BLUETOOTH_PRINTER.SetLineSpacing(linebyte);
        // fontSize 5 means bold, other positive sizes enlarge the font, and 0 or less selects a
        // character font.
        if (fontSize > 0) {
            if (fontSize == 5){
                BLUETOOTH_PRINTER.SetBold(boldbyte);
            }else  BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
        } else {
            BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }

        if (templateChoose != null) {

            if (templateChoose.contains("Logo")) {
                if (mBitmapPrint != null) {
                    BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                    // wait for the logo to be printed before sending the text
                    executorService.execute(() -> {
                        try {
                            // delayLogo is in seconds, so 3 waits 3000 ms. This branch closes the
                            // activity directly and does not show the finish dialog.
                            Thread.sleep(delayLogo * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        printText();
                        hideProgressDialog();
                        BLUETOOTH_PRINTER.CR();
                        BLUETOOTH_PRINTER.CR();
                        finish();
                    });
                } else {
                    // Without a prepared logo bitmap, only the text is printed.
                    printText();
                    hideProgressDialog();
                    printFinish();
                }
            } else {
                printText();
                hideProgressDialog();
                printFinish();
            }

        } else {
            printText();
            hideProgressDialog();
            printFinish();
        }
    }

    /**
     * Sends the same layout as printText as raw data through ConnectFragment, one SendDataString
     * per row. ESC_Align is a shared array whose third byte is rewritten before each alignment
     * send, so every block sets it first.
     */
    private void startPrintUsb() {
        if (inputStrukText == null)
        return;

        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(ESC_Align);

        if (templateChoose != null) {
            // Uses the bytes that getLogo built. Without them the logo is skipped.
            if (templateChoose.contains("Logo")) {
                if (bitmapByte != null)
                    ConnectFragment.SendDataByte(bitmapByte);
            }
        }

        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                switch (spAwalPosget) {
                    case 0:
                        ESC_Align[2] = 0x01;
                        ConnectFragment.SendDataByte(ESC_Align);
                        break;
                    case 1:
                        ESC_Align[2] = 0x00;
                        ConnectFragment.SendDataByte(ESC_Align);
                        break;
                    case 2:
                        ESC_Align[2] = 0x02;
                        ConnectFragment.SendDataByte(ESC_Align);
                        break;
                }
                if (bAwal1)
                    ConnectFragment.SendDataString(awal1get);
                if (bAwal2)
                    ConnectFragment.SendDataString(awal2get);
                if (bAwal3)
                    ConnectFragment.SendDataString(awal3get);
                if (bAwal) {
                    ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(ESC_Align);
                    ConnectFragment.SendDataString(garisText);
                }
            }
        }

        ESC_Align[2] = headbyte;
        ConnectFragment.SendDataByte(ESC_Align);
        ConnectFragment.SendDataString(!headTvGet.isEmpty() ? headTvGet : getResources().getString(R.string.head_tv));
        if (pst != null)
            ConnectFragment.SendDataString(pst);
        ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(ESC_Align);
        ConnectFragment.SendDataString(garisText);
        if (tglSet == 2) {
            if (dateshow)
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + tanggal);
        } else if (resultTgl != null)
    ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
        if (resultId != null)
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.idpel), ":") + " " + resultId);
        if (resultNama != null) {
            // A long name prints the label alone and then the name right-aligned. Alignment goes
            // back to 0x00 before the rule that follows.
            if (resultNama.length() > tapRem) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                ESC_Align[2] = 0x02;
                ConnectFragment.SendDataByte(ESC_Align);
                ConnectFragment.SendDataString(resultNama);
            } else ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
        }
        if (resultBl != null)
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.bl_th), ":") + " " + resultBl);
        if (resultRef != null) {
            if (resultRef.length() > tapRem) {
                String substr= resultRef.substring(0, tapRem - 1);
                String substr2 = resultRef.substring(tapRem - 1);
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + substr);
                ConnectFragment.SendDataString(String.format(tabLong, "", "  " + substr2));
            } else ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + resultRef);
        }
        ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(ESC_Align);
        ConnectFragment.SendDataString(garisText);
        if (rptag != null)
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tagihan), ":") + String.format(" %s %12s", "Rp", rptag));
        if (rpadm != null)
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", rpadm));
        if (rpttag != null)
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.total_tag), ":") + String.format(" %s %12s", "Rp", rpttag));
        ConnectFragment.SendDataString(garisText);
        // The footer uses the inherited footbyte alignment.
        ESC_Align[2] = footbyte;
        ConnectFragment.SendDataByte(ESC_Align);
        ConnectFragment.SendDataString(!footTvGet.isEmpty() ? footTvGet : getResources().getString(R.string.foot_tv));
        if (templateChoose != null) {
            if (templateChoose.contains("Akhiran")) {
                ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(ESC_Align);
                ConnectFragment.SendDataString(garisText);
                switch (spAkhirPosget) {
                    case 0:
                        ESC_Align[2] = 0x01;
                        ConnectFragment.SendDataByte(ESC_Align);
                        break;
                    case 1:
                        ESC_Align[2] = 0x00;
                        ConnectFragment.SendDataByte(ESC_Align);
                        break;
                    case 2:
                        ESC_Align[2] = 0x02;
                        ConnectFragment.SendDataByte(ESC_Align);
                        break;
                }
                if (bAkhir1)
                    ConnectFragment.SendDataString(akhir1get);
                if (bAkhir2)
                    ConnectFragment.SendDataString(akhir2get);
                if (bAkhir3)
                    ConnectFragment.SendDataString(akhir3get);
            }
        }
        // After the data is sent, the user is asked whether to feed paper before the activity
        // closes.
        printFinishUsb();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons are gated on previewPrint, so an invalid parse shows a toast instead.
        if (id == R.id.button_print) {
            if (previewPrint)
                printChoice();
            else
                showToasty("INVALID result" + "\n" + "cek ulang setup", 1);
        }
        if (id == R.id.shared) {
            if (previewPrint)
                sharedChoice();
            else
                showToasty("INVALID result" + "\n" + "cek ulang setup", 1);
        }
    }

    /**
     * Anything other than the exact item "Text" shares the preview as an image.
     */
    public void sharedChoice() {
        final String[] items = getResources().getStringArray(R.array.shared_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an item");
        builder.setSingleChoiceItems(items, -1, (dialog, which) -> {
            showToasty(items[which], 3);

            if (items[which].equals("Text"))
                sharedText();
            else sharedImage();

            dialog.dismiss();
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    /**
     * Builds a short summary: the word Tagihan with the looked-up name, a blank line, then
     * id/NAMA:/PTAG:/TAG:/ADM:/TTAG: values. The name row, the customer name and the month show as
     * empty when null.
     */
    private void sharedText() {
        String share = "Tagihan " + Objects.toString(pst, "") +"\n\n"+resultId+"/NAMA:"+Objects.toString(resultNama, "")+"/PTAG:"+Objects.toString(resultBl, "")+
        "/TAG:"+rptag+"/ADM:"+rpadm+"/TTAG:"+rpttag;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Tagihan Finance");
        intent.putExtra(Intent.EXTRA_TEXT, share);
        startActivity(Intent.createChooser(intent, "Choose an app"));
    }

    private void sharedImage() {
        showProgressDialogSmall();
            // The preview layout is drawn into a bitmap before permission is requested, so the
            // image matches the screen at the moment of the tap.
            Bitmap image = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());

            PermissionUtils.requestPermission(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                    new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            File file = null;
                            try {
                                // The JPEG is written at quality 100 to a new temp file under
                                // .temp on external storage. createTempFile adds a unique part to
                                // the name, so each share creates another file.
                                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                                file = File.createTempFile(
                                        "bitmap",  /* prefix */
                                        ".jpg",         /* suffix */
                                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/")      /* directory */
                                );
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                byte[] bitmapData = bytes.toByteArray();
                                FileOutputStream fos = new FileOutputStream(file);
                                fos.write(bitmapData);
                                fos.flush();
                                fos.close();

                                // The file URI is handed to a chooser with the read-URI flag set.
                                // The progress dialog closes once the chooser has been started.
                                Uri uri = Uri.fromFile(file);
                                if (uri != null) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.setType("image/jpeg");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                                    hideProgressDialog();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                hideProgressDialog();
                                showToasty("Gagal membagikan gambar", 1);
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            // A denied permission only closes the progress dialog.
                            hideProgressDialog();

                        }
                    });
    }

    /**
     * Offers the sections in list as a multi-choice dialog, and the Cetak button prepares the logo
     * and prints. autoDismiss is off, so the dialog stays open until Cetak dismisses it.
     */
    public void printChoice() {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog1, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog1.clearSelectedIndices();
                })
                .onPositive((dialog1, which) -> {
                    // The indices only feed the log. The actual choice is templateChoose, which
                    // alwaysCallMultiChoiceCallback keeps current on every toggle.
                    Integer[] indices = dialog1.getSelectedIndices();

                    StringBuilder sb = new StringBuilder();
                    for (Integer index : indices)
                        sb.append(index).append(" , ");
                    Log.d(TAG, sb.toString());

                    getLogo();
                    startPrint();
                    dialog1.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear")
                ;

        // With no sections to offer, printing starts at once and templateChoose is left as it is.
        if (!list.isEmpty()) {
            dialog
                    .onNegative((dialog12, which) -> dialog12.selectAllIndices())
                    .negativeText("Plih Semua")
                    .items(list)
                    .itemsCallbackMultiChoice(null, (dialog13, which, text) -> {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0)
                                sb.append(" , ");
                            sb.append(text[i]);
                        }
                        Log.d(TAG, sb.toString());
                        templateChoose = sb.toString();
                        return true;
                    })
                    .show();
        }else {
            getLogo();
            startPrint();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks whether to feed extra lines before the paper is torn off. Yes sends two carriage
     * returns; either answer closes the activity.
     */
    private void printFinish() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog1, which) -> {
                    dialog1.dismiss();
                    finish();
                })
                .onPositive((dialog1, which) -> {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CR();
                    dialog1.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Same question for the byte-stream path, where yes sends a single newline.
     */
    private void printFinishUsb() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog1, which) -> {
                    dialog1.dismiss();
                    finish();
                })
                .onPositive((dialog1, which) -> {
                    ConnectFragment.SendDataString("\n");
                    dialog1.dismiss();
                    finish();
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When a logo is shown, scales it to 384 px for size 0 or 576 px for size 1. Mode 0 keeps the
     * bitmap and the size flag for printImage; modes 1 and 2 convert it to bytes. Any other size
     * leaves the bitmap unscaled and bitmapByte unchanged.
     */
    private void getLogo(){
        if(bLogo){
            try {
                // When iLogo holds no drawable, getBitmap throws a NullPointerException, and the
                // catch below reports that there is no logo.
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();

                switch (ConnectFragment.currentMode) {
                    case 0:
                        switch (ConnectFragment.currentSize) {
                            case 0:
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                                type_printer = 0;
                                break;
                            case 1:
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                                type_printer = 1;
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                        switch (ConnectFragment.currentSize) {
                            case 0:
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                                bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 384, 0);
                                break;
                            case 1:
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                                bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 576, 0);
                                break;
                        }
                        break;
                }
            }catch (NullPointerException e){
                showToasty("Logo null", 1);
                mBitmapPrint = null;
            }
        }
    }

    /**
     * Loads logo.png from the images directory and shows it in gray. bLogo follows whether a
     * bitmap was loaded, and that decides whether Logo is offered in printChoice.
     */
    private void showLogo(){
        if (mBitmap != null) {
            // Any earlier bitmap is recycled before the new one is loaded.
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        mBitmap = new ImageSaver(this)
                .setFileName("logo.png")
                .setDirectoryName("images")
                .load();

        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 draws the logo in gray on screen only. The color filter leaves the bitmap
        // itself unchanged.
        matrix.setSaturation(0);
        final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);
        if (mBitmap!=null){
            iLogo.setVisibility(View.VISIBLE);
            bLogo = true;
        }else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
        }
    }

    /**
     * Reads the header, footer and name-row alignment from the TvTemp preferences, with empty text
     * and alignment 1 as defaults.
     */
    private void getDataTv() {
        shareTvTemp = getSharedPreferences("TvTemp", Context.MODE_PRIVATE);

        spTvGet = shareTvTemp.getInt("spPos", 1);
        headTvGet = shareTvTemp.getString("head" , "");
        footTvGet = shareTvTemp.getString("foot", "");

        // "@@z" in stored text marks a line break and becomes the platform line separator, so
        // "A@@zB" prints on two lines.
        headTvGet = headTvGet.replace("@@z", System.getProperty("line.separator"));
        footTvGet = footTvGet.replace("@@z", System.getProperty("line.separator"));

        // headbyte1 mirrors spTvGet as 0, 1 or 2. Any other value leaves it unchanged.
        switch (spTvGet) {
            case 0:
                headbyte1 = 0x00;
                break;
            case 1:
                headbyte1 = 0x01;
                break;
            case 2:
                headbyte1 = 0x02;

        }
    }

}
