/*
 * Builds a preview of a BPJS payment receipt from raw receipt text or from manually entered
 * values, then prints it or shares it. In onCreate, settings are loaded from preferences and
 * helper getters. Then either previewBpjs cuts each field out of inputStrukText using marker pairs
 * saved under "BpjsInput", or setManual copies the m*Get values. Both compute the bill, admin and
 * total amounts, and setTextData pushes the results into the views. The admin checkbox and its two
 * spinners rerun that calculation whenever they change. Printing goes through printChoice and
 * startPrint, which writes the same receipt layout either with BLUETOOTH_PRINTER calls or as ESC
 * byte commands over SendDataByte/SendDataString, depending on ConnectFragment.currentMode. The
 * previewPrint flag gates printing and sharing.
 */
package com.torvitra.struk.preview;

import android.Manifest;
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
import com.torvitra.struk.controller.Command;
import com.torvitra.struk.controller.PrintPicture;
import com.torvitra.struk.controller.PrinterCommand;
import com.torvitra.struk.fragment.ConnectFragment;
import com.torvitra.struk.util.ImageSaver;
import com.torvitra.struk.util.PermissionUtils;
import com.gun0912.tedpermission.PermissionListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import com.torvitra.struk.driver.BitmapConvertUtil;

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

/**
 * The result*, pst, kode, cab and rp* fields are shared state: parsing writes them, and the views
 * and both print paths read them. A field that is null was not extracted, and its row is hidden or
 * skipped.
 */
public class PreviewBpjs extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewBpjs";

    private static final String title = "Bpjs Preview";

    /**
     * Items of the admin spinner. Each is parsed with Integer.parseInt during the amount
     * calculation and multiplied by the chosen month count, so every entry must stay a plain
     * integer string.
     */
    private static final String[] ADMIN_BANK =
            {"1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "6000", "6500", "7000",
            "7500", "8000", "9500", "10000"};
    /**
     * Month counts for the second spinner. A selected value multiplies the chosen admin fee, for
     * example "3" with "2000" gives 6000.
     */
    private static final String[] JML_BLN = {"1", "2", "3", "4", "5"};
    /**
     * Handle opened by getsaveBpjs on the "BpjsInput" preferences. It is only read here, to load
     * the marker strings.
     */
    public SharedPreferences shareBpjs;
    LinearLayout llPreview, tglLay, namaLay, pstLay, kodeLay, cabLay, bulanLay, refLay, lAwal, lAkhir;
    ImageView iLogo;
    /**
     * mBitmap is the logo loaded by showLogo for display. mBitmapPrint is the copy that getLogo
     * scales for the Bluetooth printImage call.
     */
    Bitmap mBitmap, mBitmapPrint;
    /**
     * ESC command bytes for the logo. getLogo builds them in USB modes 1 and 2, and startPrintUsb
     * sends them when "Logo" was chosen.
     */
    byte[] bitmapByte;
    private TextView tglValue, idValue, namaValue, pstValue, kodeValue, cabValue, bulanValue, refValue, tagValue, admValue, ttagValue;
    TextView awal1, awal2, awal3;
    TextView akhir1, akhir2, akhir3;
    TextView head1, foot1;
    Button mBtnPrint, mBtnShared;
    private LinearLayout adminLay;
    private CheckBox mAdmCek;
    /**
     * Formatted admin total, used as the leading part of rpadm when more than one month is
     * selected.
     */
    public String admF;
    /**
     * Labels ticked in the print dialog, joined with " , ". Print code checks it with
     * contains("Logo"), contains("Awalan") and contains("Akhiran"); null means no optional block
     * is printed.
     */
    public String templateChoose;
    /**
     * Admin amount used in the totals: the spinner fee times the months, or the parsed or
     * preference admin value when no spinner fee is set.
     */
    public int admVal;
    /**
     * Template labels offered in the print dialog, filled once by setDialog from bLogo, bAwal and
     * bAkhir.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Passed to printImage on the Bluetooth path. getLogo sets it to 0 for the 384-dot size and to
     * 1 for the 576-dot size.
     */
    int type_printer = 0;
    Boolean bLogo = false;
    /**
     * Starts true and is reset from validateText at the top of each previewBpjs. Any parse or
     * number failure then clears it, and onClick refuses to print or share while it is false.
     */
    Boolean previewPrint = true;
    /**
     * Bill amount before admin. With tagCheck or mtCheck set, it is derived as the total minus
     * admVal.
     */
    public int tagVal;
    Uri imageUri;
    /**
     * Total amount, the bill plus admVal, formatted into rpttag.
     */
    int ttagVal;
    /**
     * Set by setTextTemp. The numbered flags mark which prefix and suffix lines are non-empty, and
     * bAwal/bAkhir mark whether any line of each group exists. Print paths and setDialog read
     * them.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3, bAkhir1, bAkhir2, bAkhir3, bAkhir;
    private LinearLayout mAdmSpin, mBlnSpin;
    private MaterialSpinner mSpinAdm, mSpinBln;
    /**
     * The awal*Get/akhir*Get pairs are marker strings loaded by getsaveBpjs. Text between the two
     * markers becomes a field. A start marker of the form "text+N" picks the N-th piece of a split
     * on "text" instead of the piece after the first occurrence.
     */
    private String kode, pst, rptag, rpttag, rpadm, cab, textAdm, mSpinAdmVal, mSpinBlnVal, awalAdmGet, akhirAdmGet, awalBlGet, akhirBlGet, awalTagGet, akhirTagGet, awalSnGet, headGet, footGet;
    private String awalIdGet, akhirIdGet, awalTokenGet, akhirTokenGet, awalNamaGet, akhirNamaGet, awalDayaGet, akhirDayaGet, awalRefGet, akhirRefGet, awalTrfGet, akhirTrfGet;
    String awalTglGet, akhirTglGet;
    /**
     * Date text cut from the receipt by previewBpjs, or mTglGet in manual mode. setTextData
     * replaces a null with tanggal.
     */
    String resultTgl;
    /**
     * resultId and resultTag hold digits only, because previewBpjs strips every non-digit.
     * resultAdm falls back to adminPref when no admin marker or manual value exists.
     */
    private String resultTag, inputStrukText, resultId, resultNama, resultSn, resultBl, resultRef, resultAdm;
    /**
     * The pattern groups digits by thousands using the default locale's separator, so 150000
     * formats as "150,000" in an English locale.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Month multiplier. It is parsed only when both an admin fee and a month are selected, and the
     * checkbox resets it to 0 when unchecked so the "(fee X n)" suffix disappears.
     */
    private int blnVal;
    /**
     * Loaded from "tCheck". When true, the amount cut from the receipt is treated as the total and
     * the bill is derived by subtracting admin.
     */
    private boolean tagCheck;

    /**
     * Alignment index read from "spPos" in "BpjsTemp", defaulting to 1.
     */
    private int spGet = 1;
    /**
     * Filled by getDataTemp from spGet. Values 0, 1 and 2 are copied; any other value leaves it
     * unchanged.
     */
    byte headbyte1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_bpjs);
        //Setup toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Fling-back is disabled, so the swipe-back layout does not close the screen on a fast
        // swipe alone.
        SwipeBackLayout mSwipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);

        //get setup dari bundle
        getBundle();

        getTemp();

        //get setup preview
        getpref(this);

        // get data line space
        getline();

        getfont();

        gettab();

        getBundleManual();

        getDataTemp();

        getgaris();

        InitUIControl();

        //button initialization and set on click listener
        mBtnPrint = findViewById(R.id.button_print);
        // The print button starts hidden; UpdateLay below decides its final visibility from
        // preview.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        adminLay = findViewById(R.id.admin_spin);

        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);

        // UpdateLay reads views found in InitUIControl and headGet/footGet from getDataTemp. Both
        // must run before it, or the calls fail on null.
        UpdateLay();

        //check dan set variable global inputStrukText
        if(inputStrukPrint != null)inputStrukText = inputStrukPrint;

        // When both inputs are set, the preview text wins because it is assigned last.
        if(inputStrukPreview != null)inputStrukText = inputStrukPreview;

        //get setup save template bpjs
        getsaveBpjs();

        // run perintah preview data bpjs dari inputStrukText
        if (mManual.isEmpty())previewBpjs();else setManual();

        if (mManual.isEmpty()){
            // Only the parsed path requires the ID and tag markers. With any of them empty, the
            // views are left unfilled and only a toast is shown, although previewBpjs has already
            // run and cleared previewPrint.
            if (validateText()){
                setTextData();
            }else {
                showToasty("Setup is empty",1);

            }
        }else{
            setTextData();
        }

        // Checking the box selects the first admin fee, "1000", and one month, then recalculates.
        // The fields are set directly alongside setSelectedIndex. Unchecking clears the fee, the
        // month and blnVal, so the next calculation falls back to resultAdm and drops any month
        // suffix.
        mAdmCek.setOnClickListener(view -> {
            if (((CheckBox)view).isChecked()){
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                if (mManual.isEmpty())previewBpjs();else setManual();
                setTextData();
            }else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                blnVal = 0;
                if (mManual.isEmpty())previewBpjs();else setManual();
                setTextData();
            }

        });

        // spinAdmListener and spinBlnListener reset textAdm and mSpinBlnVal to null. They run
        // after the first calculation, so the initial preview never uses a spinner fee.
        spinAdmListener();

        spinBlnListener();

        // setTextTemp sets bAwal and bAkhir, and showLogo sets bLogo. Both must run before
        // setDialog, which reads those flags to build the template list.
        setTextTemp();

        showLogo();

        setDialog();

        Log.e(TAG, "Send status " + inputStrukPreview);
        Log.e(TAG, "Send status " + inputStrukPrint);
    }

    /**
     * The labels added here are later matched with contains() against templateChoose in printText
     * and startPrintUsb, so they must not change independently. Each call appends, so a second
     * call would duplicate the entries.
     */
    private void setDialog() {
        if (bLogo)list.add("Logo");
        if (bAwal)list.add("Awalan");
        if (bAkhir)list.add("Akhiran");
    }

    /**
     * A non-null preview puts the screen in view-only mode, hiding print, share and admin
     * controls. Otherwise the admin row is shown but both spinners stay hidden until the checkbox
     * is ticked. Either way the checkbox starts unchecked.
     */
    private void UpdateLay() {
        if(preview != null){
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        }else{
            mBtnPrint.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            mSpinAdm.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        }
        // Header and footer alignment map 0 to start, 1 to center and 2 to end; any other value
        // keeps the layout's own gravity. The prefix and suffix lines in setTextTemp use a
        // different mapping, where 0 means center.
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
                break;
        }
        // getDataTemp defaults head and foot to "", so they are never null here, and an empty
        // value shows the string resource instead.
        if (!headGet.isEmpty()){
            head1.setText(headGet);
        }else head1.setText(R.string.head_bpjs);

        if (!footGet.isEmpty()){
            foot1.setText(footGet);
        }else foot1.setText(R.string.foot_bpjs);

    }

    /**
     * textAdm stays null until an item is picked or the checkbox is ticked; null means the admin
     * amount comes from the receipt or adminPref. Every pick recalculates and refreshes the views.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            // Items come from ADMIN_BANK, so the later Integer.parseInt of textAdm succeeds.
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty())previewBpjs();else setManual();
            setTextData();

        });

    }

    /**
     * mSpinBlnVal is read only when textAdm is non-null, so a month choice changes the amounts
     * only while an admin fee is selected.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if (mManual.isEmpty())previewBpjs();else setManual();
            setTextData();

        });

    }

    /**
     * Only the ID and tag marker pairs are required; every other field marker may be empty. All
     * four checks run, and the result is false if any marker is empty.
     */
    private boolean validateText() {
        boolean valid = true;

        if (TextUtils.isEmpty(awalIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalTagGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirTagGet)) {
            valid = false;
        }
        return valid;
    }

    /**
     * Must run before any method that touches the views, such as UpdateLay, setTextData,
     * setTextTemp and showLogo.
     */
    private void InitUIControl() {

        iLogo = (ImageView) findViewById(R.id.logo_input);
        lAwal = (LinearLayout) findViewById(R.id.awal);
        awal1 = (TextView) findViewById(R.id.awal1);
        awal2 = (TextView) findViewById(R.id.awal2);
        awal3 = (TextView) findViewById(R.id.awal3);
        lAkhir = (LinearLayout) findViewById(R.id.akhir);
        akhir1 = (TextView) findViewById(R.id.akhir1);
        akhir2 = (TextView) findViewById(R.id.akhir2);
        akhir3 = (TextView) findViewById(R.id.akhir3);
        llPreview = (LinearLayout) findViewById(R.id.previewBpjs);

        tglValue = (TextView) findViewById(R.id.tanggal);
        idValue = (TextView) findViewById(R.id.idpel);
        namaValue = (TextView) findViewById(R.id.nama);
        pstValue = (TextView) findViewById(R.id.pst);
        kodeValue = (TextView) findViewById(R.id.kode);
        cabValue = (TextView) findViewById(R.id.cab);
        bulanValue = (TextView) findViewById(R.id.bulan);
        refValue = (TextView) findViewById(R.id.ref);
        tglLay = (LinearLayout) findViewById(R.id.tgllay);
        namaLay = (LinearLayout) findViewById(R.id.namalay);
        pstLay = (LinearLayout) findViewById(R.id.pstll);
        kodeLay = (LinearLayout) findViewById(R.id.kodell);
        cabLay = (LinearLayout) findViewById(R.id.cabll);
        bulanLay = (LinearLayout) findViewById(R.id.bulanlay);
        refLay = (LinearLayout) findViewById(R.id.reflay);
        tagValue = (TextView) findViewById(R.id.tag);
        admValue = (TextView) findViewById(R.id.adm);
        ttagValue = (TextView) findViewById(R.id.ttag);
        mAdmCek = (CheckBox) findViewById(R.id.admin_cek);
        mAdmSpin = (LinearLayout) findViewById(R.id.admin_spin);
        mSpinAdm =  findViewById(R.id.spin_adm);
        mBlnSpin = (LinearLayout) findViewById(R.id.bulan_spin);
        mSpinBln =  findViewById(R.id.spin_bln);

        head1 = (TextView) findViewById(R.id.headBpjs);
        foot1 = (TextView) findViewById(R.id.footBpjs);

    }

    private void setTextData(){
        // When tanggal is null, it is built from date with the formatTanggal pattern in the
        // Indonesian locale.
        if (tanggal == null){
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }
        // With tglSet 2, the current tanggal is always shown, with the row visibility taken from
        // dateshow. Otherwise the parsed resultTgl is preferred and tanggal fills in when it is
        // null, so the row is always visible on that branch.
        if (tglSet == 2){
            if(dateshow){
                tglLay.setVisibility(View.VISIBLE);
            }else tglLay.setVisibility(View.GONE);
            resultTgl = tanggal;
            tglValue.setText(resultTgl);
        }else {
            if (resultTgl != null){
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            }else {
                resultTgl = tanggal;
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            }
        }

        // A null value leaves the TextView empty; updatetextview then hides the rows of null
        // fields.
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        pstValue.setText(pst);
        kodeValue.setText(kode);
        cabValue.setText(cab);
        bulanValue.setText(resultBl);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);
        updatetextview();
    }


    /**
     * Replaces parsing with the m*Get values. It does not reset previewPrint, so a number failure
     * here only clears it.
     */
    private void setManual() {

        inputStrukText = mManual;
        final Locale localeID = new Locale("id");
        Date currentTime = new Date();
        String strDateFormat = "dd/MM/yyyy";
        String curDate = formatDate(currentTime, strDateFormat, localeID);
        String curTime = formatDate(currentTime, "HH:mm", localeID);
        // tanggal becomes the current time in "dd/MM/yyyy HH:mm" form, and dateshow is forced true
        // so the date row shows when tglSet is 2.
        tanggal = curDate + " " + curTime;
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;
        // The name is cut to tapRem characters. For example, with tapRem 15 a 20-character name
        // keeps its first 15.
        if (mNamaGet.length() > tapRem){
            resultNama = mNamaGet.substring(0, tapRem);
        }else resultNama = mNamaGet;
        pst = mTokenGet;
        kode = mTrfGet;
        cab = mDayaGet;
        resultBl = mBlGet;
        resultRef = mRefGet;
        // An empty manual admin value falls back to adminPref, which must then hold an integer
        // string or the calculation below fails.
        if (!mAdmGet.isEmpty()){
            resultAdm = mAdmGet;
        }else resultAdm = adminPref;
        resultTag = mTagGet;

        // Example: textAdm "2500" with month "2" gives admVal 5000, and with resultAdm "2500",
        // parry is 2500. With mtCheck false and resultTag "100000", the total is 105000. With
        // mtCheck true, the total is 100000 + 2500 = 102500 and the bill is 102500 − 5000 = 97500.
        try {
            if (textAdm != null){
                if (mSpinBlnVal != null){
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                }else admVal = Integer.parseInt(textAdm);

                int parr = Integer.parseInt(resultAdm);
                int parry = admVal - parr;

                if (!mtCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                    ttagVal = Integer.parseInt(resultTag) + parry;
                    tagVal = ttagVal - admVal;
                }
            }else {
                // Without a spinner fee, the admin is resultAdm itself. With mtCheck set,
                // resultTag is taken as the total, so 102500 with admin 2500 gives a bill of
                // 100000.
                admVal = Integer.parseInt(resultAdm);

                if (!mtCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;

                }else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;

                }
            }

            // blnVal above 1 appends the per-month breakdown. For example, 2500 for 2 months gives
            // rpadm "5,000 (2,500X2)" in an English locale.
            if (blnVal > 1){
                String teks = " ("+ formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + teks;
            }else rpadm = formatter.format(admVal);

            rptag = formatter.format(tagVal);

            rpttag = formatter.format(ttagVal);
        }catch (NumberFormatException | NullPointerException ignored){
            previewPrint = false;
        }
    }

    private void updatetextview() {

        // On the non-2 branch a null resultTgl hides the row, but setTextData always fills
        // resultTgl first, so that case only arises if this is called on its own.
        if (tglSet == 2){
            if(dateshow){
                tglLay.setVisibility(View.VISIBLE);
            }else tglLay.setVisibility(View.GONE);
        }else {
            if (resultTgl != null){
                tglLay.setVisibility(View.VISIBLE);
            }else {
                tglLay.setVisibility(View.GONE);
            }
        }


        // Only null hides a row; an empty string extracted between adjacent markers still shows
        // the row with a blank value.
        if (resultNama == null)namaLay.setVisibility(View.GONE);else namaLay.setVisibility(View.VISIBLE);
        if (pst == null)pstLay.setVisibility(View.GONE);else pstLay.setVisibility(View.VISIBLE);
        if (kode == null)kodeLay.setVisibility(View.GONE);else kodeLay.setVisibility(View.VISIBLE);
        if (cab == null)cabLay.setVisibility(View.GONE);else cabLay.setVisibility(View.VISIBLE);
        if (resultBl == null)bulanLay.setVisibility(View.GONE);else bulanLay.setVisibility(View.VISIBLE);
        if (resultRef == null)refLay.setVisibility(View.GONE);else refLay.setVisibility(View.VISIBLE);
    }

    /**
     * The non-short-circuit | evaluates all three lengths. The awal*get and akhir*get values must
     * be non-null, or length() throws.
     */
    private void setTextTemp() {
        boolean yes = awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0;
        if(yes){
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        }else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }
        if(awal1get.length() > 0){
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        }else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if(awal2get.length() > 0){
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        }else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        if(awal3get.length() > 0){
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        }else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }

        boolean aYes = akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0;
        if(aYes){
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        }else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }
        if(akhir1get.length() > 0){
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        }else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }

        if(akhir2get.length() > 0){
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        }else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }

        if(akhir3get.length() > 0){
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        }else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }

        // Prefix and suffix alignment map 0 to center, 1 to start and 2 to end. printText and
        // startPrintUsb translate the same indices into printer alignment bytes 1, 0 and 2.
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


    private void getsaveBpjs() {
        // All keys default to "", so the marker fields are never null. An empty optional marker
        // means the field is not extracted, and an empty awalSn means the whole text is searched.
        shareBpjs = getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);

        awalTglGet = shareBpjs.getString("awalTgl", "");
        akhirTglGet = shareBpjs.getString("akhirTgl", "");
        awalIdGet = shareBpjs.getString("awalId", "");
        akhirIdGet = shareBpjs.getString("akhirId", "");
        awalSnGet = shareBpjs.getString("awalSn", "");
        awalNamaGet = shareBpjs.getString("awalNama", "");
        akhirNamaGet = shareBpjs.getString("akhirNama", "");
        awalTokenGet = shareBpjs.getString("awalToken", "");
        akhirTokenGet = shareBpjs.getString("akhirToken", "");
        awalBlGet = shareBpjs.getString("awalBl", "");
        akhirBlGet = shareBpjs.getString("akhirBl", "");
        awalTrfGet = shareBpjs.getString("awalTrf", "");
        akhirTrfGet = shareBpjs.getString("akhirTrf", "");
        awalDayaGet = shareBpjs.getString("awalDaya", "");
        akhirDayaGet = shareBpjs.getString("akhirDaya", "");
        awalRefGet = shareBpjs.getString("awalRef", "");
        akhirRefGet = shareBpjs.getString("akhirRef", "");

        awalTagGet = shareBpjs.getString("awalTag", "");
        akhirTagGet = shareBpjs.getString("akhirTag", "");
        awalAdmGet = shareBpjs.getString("awalAdm", "");
        akhirAdmGet = shareBpjs.getString("akhirAdm", "");
        // Read once per onCreate, so a change to "tCheck" takes effect only on the next launch of
        // this screen.
        tagCheck = shareBpjs.getBoolean("tCheck", false);

    }

    private void previewBpjs() {
        // previewPrint is reset only here. Later failures can only clear it, so one bad field
        // keeps printing blocked until the next recalculation.
        previewPrint = validateText();
        // Line breaks, carriage returns and tabs are removed so markers match across lines. For
        // example, "ID:\n123" becomes "ID:123", which means markers must be saved without those
        // characters.
        String text = inputStrukText.replaceAll("\n", "").replaceAll("\\r", "").replaceAll("\\t", "");
        try {
            // With the "x+N" form the text is split on x and piece N is kept. For example, "No+2"
            // on "No A No 123 Nama" gives pieces "", " A ", " 123 Nama", and piece 2 is " 123
            // Nama". A trailing "+" with no number leaves one piece, so twoStrings[1] throws and
            // the outer catch marks the preview invalid.
            if (awalIdGet.contains("+")){
                String[] twoStrings = awalIdGet.split(Pattern.quote("+"));
                String x = twoStrings[0];
                String y = twoStrings[1];
                try {
                    int temp = Integer.parseInt(y);
                    // An index beyond the number of pieces throws ArrayIndexOutOfBoundsException,
                    // which reaches the outer catch.
                    String lin = text.split(Pattern.quote(x))[temp];
                    try {
                        // Text before the end marker keeps only its digits, so " 12 34-5 " becomes
                        // "12345".
                        resultId = lin.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+","");
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }catch (NumberFormatException e){
                    previewPrint = false;
                }
            }else {
                // Without "+", the piece after the first occurrence of the marker is used. A
                // marker missing from the text yields a single piece, so index 1 throws and the
                // preview is marked invalid.
                String lin = text.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = lin.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+","");
                }catch (ArrayIndexOutOfBoundsException e){
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException e){
            previewPrint = false;
        }

        // A non-empty awalSn narrows every later search to the text after that marker; otherwise
        // the whole cleaned text is searched. The early return skips all later fields and the
        // amount calculation, leaving their previous values.
        if(!awalSnGet.isEmpty()){
            try{
                resultSn = text.split(Pattern.quote(awalSnGet))[1];
            }catch (ArrayIndexOutOfBoundsException e){
                previewPrint = false;
            }
            if (resultSn == null){
                previewPrint = false;
                return;
            }
        }else resultSn = text;

        Log.e(TAG, "status SN" + resultSn);

        try {
            if (!awalNamaGet.isEmpty()){
                if (awalNamaGet.contains("+")){
                    String[] twoStrings = awalNamaGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            String inserVal = lin.split(Pattern.quote(akhirNamaGet))[0];
                            // The "+" form limits the name to 21 minus tabSize characters, so with
                            // tabSize 8 it keeps 13. The plain form limits it to tapRem instead.
                            if (inserVal.length() + tabSize > 21){
                                resultNama = inserVal.substring(0, 21 - tabSize);
                            }else resultNama = inserVal;
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        String inserVal = lin.split(Pattern.quote(akhirNamaGet))[0];
                        if (inserVal.length() > tapRem){
                            resultNama = inserVal.substring(0, tapRem);
                        }else resultNama = inserVal;
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }


        // The month, token (pst), tariff (kode), daya (cab) and reference fields follow the same
        // start/end marker rules. They keep the raw text between markers, without digit filtering.
        try {
            if (!awalBlGet.isEmpty()){
                if (awalBlGet.contains("+")){
                    String[] twoStrings = awalBlGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            resultBl = lin.split(Pattern.quote(akhirBlGet))[0];
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalBlGet))[1];
                    try {
                        resultBl = lin.split(Pattern.quote(akhirBlGet))[0];
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }

                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }

        try {
            if (!awalTokenGet.isEmpty()){
                if (awalTokenGet.contains("+")){
                    String[] twoStrings = awalTokenGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            pst = lin.split(Pattern.quote(akhirTokenGet))[0];
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalTokenGet))[1];
                    try {
                        pst = lin.split(Pattern.quote(akhirTokenGet))[0];
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }


        try {
            if (!awalTrfGet.isEmpty()){
                if (awalTrfGet.contains("+")){
                    String[] twoStrings = awalTrfGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            kode = lin.split(Pattern.quote(akhirTrfGet))[0];
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalTrfGet))[1];
                    try {
                        kode = lin.split(Pattern.quote(akhirTrfGet))[0];
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }

        try {
            if (!awalDayaGet.isEmpty()){
                if (awalDayaGet.contains("+")){
                    String[] twoStrings = awalDayaGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            cab = lin.split(Pattern.quote(akhirDayaGet))[0];
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalDayaGet))[1];
                    try {
                        cab = lin.split(Pattern.quote(akhirDayaGet))[0];
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }

        try {
            if (!awalRefGet.isEmpty()){
                if (awalRefGet.contains("+")){
                    String[] twoStrings = awalRefGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            resultRef = lin.split(Pattern.quote(akhirRefGet))[0];
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = lin.split(Pattern.quote(akhirRefGet))[0];
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }


        // The tag marker has no empty check because validateText requires it. The value keeps only
        // digits, so "Rp 150.000,-" becomes "150000".
        try {
            if (awalTagGet.contains("+")){
                String[] twoStrings = awalTagGet.split(Pattern.quote("+"));
                String x = twoStrings[0];
                String y = twoStrings[1];
                try {
                    int temp = Integer.parseInt(y);
                    String lin = resultSn.split(Pattern.quote(x))[temp];
                    try {
                        String syncVal = lin.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+","");
                        if (syncVal.contains(".")){
                            resultTag = syncVal.split(Pattern.quote("."))[0] + syncVal.split(Pattern.quote("."))[1];
                        }else if (syncVal.contains(",")){
                            resultTag = syncVal.split(Pattern.quote(","))[0] + syncVal.split(Pattern.quote(","))[1];
                        }else {
                            resultTag = syncVal;
                        }

                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }catch (NumberFormatException e){
                    previewPrint = false;
                }
            }else {
                String lin = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String syncVal = lin.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+","");
                    if (syncVal.contains(".")){
                        resultTag = syncVal.split(Pattern.quote("."))[0] + syncVal.split(Pattern.quote("."))[1];
                    }else if (syncVal.contains(",")){
                        resultTag = syncVal.split(Pattern.quote(","))[0] + syncVal.split(Pattern.quote(","))[1];
                    }else {
                        resultTag = syncVal;
                    }

                }catch (ArrayIndexOutOfBoundsException e){
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }

        try {
            // With no admin marker, adminPref is used, and it must parse as an integer for the
            // totals to be computed.
            if (!awalAdmGet.isEmpty()){
                if (awalAdmGet.contains("+")){
                    String[] twoStrings = awalAdmGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            // This local String admValue hides the TextView field of the same name
                            // within this block.
                            String admValue = lin.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+","");
                            if (admValue.contains(".")){
                                resultAdm = admValue.split(Pattern.quote("."))[0] + admValue.split(Pattern.quote("."))[1];
                            }else if (admValue.contains(",")){
                                resultAdm = admValue.split(Pattern.quote(","))[0] + admValue.split(Pattern.quote(","))[1];
                            }else {
                                resultAdm = admValue;
                            }
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        String admValue = lin.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+","");
                        if (admValue.contains(".")){
                            resultAdm = admValue.split(Pattern.quote("."))[0] + admValue.split(Pattern.quote("."))[1];
                        }else if (admValue.contains(",")){
                            resultAdm = admValue.split(Pattern.quote(","))[0] + admValue.split(Pattern.quote(","))[1];
                        }else {
                            resultAdm = admValue;
                        }
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }else {
                resultAdm = adminPref;
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }

        // The date is optional. When it is not extracted, resultTgl keeps its previous value, and
        // setTextData substitutes tanggal if that value is null.
        try {
            if (!awalTglGet.isEmpty()){
                if (awalTglGet.contains("+")){
                    String[] twoStrings = awalTglGet.split(Pattern.quote("+"));
                    String x = twoStrings[0];
                    String y = twoStrings[1];
                    try {
                        int temp = Integer.parseInt(y);
                        String lin = resultSn.split(Pattern.quote(x))[temp];
                        try {
                            resultTgl = lin.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        }catch (ArrayIndexOutOfBoundsException e){
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        previewPrint = false;
                    }
                }else {
                    String lin = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = lin.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet5", lin);
                        Log.d("akhirtglGet4", resultTgl);
                        Log.d("akhirtglGet6", awalTglGet);
                        Log.d("akhirtglGet7", akhirTglGet);
                    }catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                }
            }
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            previewPrint = false;
        }

        // Same arithmetic as in setManual, but driven by tagCheck instead of mtCheck. It needs
        // resultAdm and resultTag to be digit strings, and an empty string from extraction fails
        // parseInt here.
        try {
            if (textAdm != null){
                if (mSpinBlnVal != null){
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                }else admVal = Integer.parseInt(textAdm);

                int parr = Integer.parseInt(resultAdm);
                int parry = admVal - parr;

                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                     ttagVal = Integer.parseInt(resultTag) + parry;
                    tagVal = ttagVal - admVal;
                }
            }else {
                admVal = Integer.parseInt(resultAdm);

                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }else {
                    ttagVal = Integer.parseInt(resultTag);
                     tagVal = ttagVal - admVal;
                }
            }

            if (blnVal > 1){
                String teks = " ("+ formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + teks;
            }else rpadm = formatter.format(admVal);

            rptag = formatter.format(tagVal);

            rpttag = formatter.format(ttagVal);
        }catch (NumberFormatException | NullPointerException ignored){
            previewPrint = false;
        }

        // Only leading spaces are removed; a space before the end marker stays, so " ABC " becomes
        // "ABC ".
        if (resultId != null)resultId = resultId.replaceFirst("^ *",""); //remove leading blank space
        if (resultNama != null)resultNama = resultNama.replaceFirst("^ *",""); //remove leading blank space
        if (resultBl != null)resultBl = resultBl.replaceFirst("^ *",""); //remove leading blank space
        if (pst != null)pst = pst.replaceFirst("^ *",""); //remove leading blank space
        if (kode != null)kode = kode.replaceFirst("^ *",""); //remove leading blank space
        if (cab != null)cab = cab.replaceFirst("^ *",""); //remove leading blank space
        if (resultRef != null)resultRef = resultRef.replaceFirst("^ *",""); //remove leading blank space

    }



    private void startPrint() {
        // Modes 1 and 2 use the byte-command path and mode 0 the Bluetooth printer object; any
        // other mode prints nothing.
        int currentMode = ConnectFragment.currentMode;
        switch (currentMode) {
            case 2:
            case 1:
                startPrintUsb();
                break;
            case 0:
                startPrintBl();
                break;
        }
    }

    /**
     * Writes the receipt to BLUETOOTH_PRINTER in a fixed order: the optional prefix lines, header
     * and rule, date, ID, the optional rows, a rule, the three amounts, a rule, the footer and
     * fixed resource lines, then the optional suffix. SetAlignMode is reset to 0 after each
     * aligned block so that later rows start left-aligned.
     */
    private void printText() {

        if (templateChoose != null && templateChoose.contains("Awalan")){
            switch (spAwalPosget) {
                case 0:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    break;
            }
            if (bAwal1){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal1get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal2){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal2get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal3){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal3get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            // The rule after the prefix lines is printed only when at least one prefix line
            // exists.
            if (bAwal){
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }

        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(!headGet.isEmpty() ? headGet : getResources().getString(R.string.head_bpjs));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);

        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // The date follows the same choice as setTextData: tanggal when tglSet is 2 and dateshow
        // is true, otherwise the parsed resultTgl when present.
        if (tglSet == 2){
            if (dateshow){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }else {
            if (resultTgl != null){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultTgl);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }

        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);

        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (resultNama != null){
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem goes on its own line, right-aligned, below its label. The
            // paths that cut names to tapRem never reach this branch.
            if (resultNama.length() > tapRem){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultNama);
            }else ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        if (pst != null){
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.peserta), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + pst);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }

        if (kode != null){
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.kode), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + kode);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }

        if (cab != null){
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.cabang), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + cab);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }

        if (resultBl != null){
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.periode), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }

        if (resultRef != null){
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A reference longer than tapRem is split after tapRem−1 characters. For example, with
            // tapRem 12 a 20-character reference prints 11 characters beside the label and the
            // other 9 on the next line, indented with an empty label.
            if (resultRef.length() > tapRem){
                String ltrf = resultRef.substring(0,tapRem-1);
                String cutrf = resultRef.substring(tapRem-1);

                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + ltrf);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, "", "  " + cutrf));
            }else ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultRef);

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);

        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // The amount is right-aligned in 12 columns after "Rp". For example, "150,000" prints
            // as " Rp      150,000"; a longer rpadm with a month suffix is printed unpadded.
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
        }


        // The CR is sent whether or not the amount exists, so a null amount leaves a blank line.
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (rpadm != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpadm));
        }


        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (rpttag != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.total_tag), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpttag));
        }

        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        // Footer alignment is not reset before the fixed resource lines, so they print with the
        // same alignment as the footer.
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(!footGet.isEmpty() ? footGet : getResources().getString(R.string.foot_bpjs));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.rincian));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.www_bpjs_kesehatan_go_id));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi_bpjs));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (templateChoose != null && templateChoose.contains("Akhiran")){
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            switch (spAkhirPosget) {
                case 0:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    break;
            }
            if (bAkhir1){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir1get);
            }
            if (bAkhir2){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir2get);
            }
            if (bAkhir3){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);
            }
        }
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
    }

    private void startPrintBl() {

        // Without a connection, only a toast is shown and nothing is sent.
        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected),4);
            return;
        }

        // A null input returns before the progress dialog, so no dialog is left open.
        if (inputStrukText == null)return;

        showProgressDialogSmall();

        ConnectFragment.BLUETOOTH_PRINTER.Begin();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
        ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);

        // fontSize 0 selects a character font, 5 selects bold, and any other positive value
        // selects enlarged text. The byte values come from the getters called in onCreate.
        if (fontSize > 0){
            if (fontSize == 5){
                ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
            }else {
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        }else {
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }


        // The logo prints only when "Logo" was ticked and getLogo produced a bitmap. Text follows
        // after delayLogo seconds on executorService, and this branch adds two feeds and finishes
        // without the feed dialog.
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (mBitmapPrint != null) {
                ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // give the printer time to finish the logo before the text follows
                executorService.execute(() -> {
                    try {
                        Thread.sleep(delayLogo * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    printText();
                    hideProgressDialog();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    finish();
                });
            } else {
                // Without a logo bitmap, the text prints at once and the feed dialog is shown
                // instead.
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
     * Command.ESC_Align is a shared array whose byte at index 2 is the alignment (0 left, 1
     * center, 2 right). Each block writes that byte before sending the array, so every alignment
     * change needs both steps.
     */
    private void startPrintUsb(){

        if (inputStrukText == null) {
            return;
        }

        // The printer is initialized and set to left alignment before anything else, so leftover
        // alignment from an earlier job does not carry over.
        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);

        if (templateChoose != null && templateChoose.contains("Logo")) {
            // bitmapByte is built by getLogo only in modes 1 and 2 with a known size; otherwise it
            // is null or holds an earlier image, and a null skips the logo.
            if (bitmapByte != null) ConnectFragment.SendDataByte(bitmapByte);
        }

        if (templateChoose != null && templateChoose.contains("Awalan")){
            switch (spAwalPosget) {
                case 0:
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 1:
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    Command.ESC_Align[2] = 0x02;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
            }
            if (bAwal1){
                ConnectFragment.SendDataString(awal1get);
            }
            if (bAwal2){
                ConnectFragment.SendDataString(awal2get);
            }
            if (bAwal3){
                ConnectFragment.SendDataString(awal3get);
            }
            if (bAwal){
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(garisText);
            }
        }

        // Header alignment uses headbyte.
        Command.ESC_Align[2] = (byte) headbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(!headGet.isEmpty() ? headGet : getResources().getString(R.string.head_bpjs));


        Command.ESC_Align[2] = (byte) 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);

        if (tglSet == 2){
            if (dateshow){
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + tanggal);
            }
        }else {
            if (resultTgl != null) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
            }
        }

        ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.idpel), ":") + " " + resultId);
        if (resultNama != null) {
            // A name longer than tapRem is sent as a bare label line, then the name right-aligned,
            // then alignment returns to left.
            if (resultNama.length() > tapRem){
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                Command.ESC_Align[2] = 0x02;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultNama);
            }else ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }
        if (pst != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.peserta), ":") + " " + pst);
        }
        if (kode != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.kode), ":") + " " + kode);
        }
        if (cab != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.cabang), ":") + " " + cab);
        }
        if (resultBl != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.periode), ":") + " " + resultBl);
        }

        if (resultRef != null) {
            // This uses the same split at tapRem−1 characters as printText, with the remainder
            // sent as its own indented line.
            if (resultRef.length() > tapRem){
                String ltrf = resultRef.substring(0,tapRem-1);
                String cutrf = resultRef.substring(tapRem-1);

                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + ltrf);

                ConnectFragment.SendDataString(String.format(tabLong,"", "  " + cutrf));
            }else ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + resultRef);
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }

        ConnectFragment.SendDataString(garisText);

        if (rptag != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tagihan), ":") + String.format(" %s %12s", "Rp", rptag));
        }

        if (rpadm != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", rpadm));
        }

        if (rpttag != null){
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.total_tag), ":") + String.format(" %s %12s", "Rp", rpttag));
        }

        ConnectFragment.SendDataString(garisText);
        // The footer and the three fixed resource lines all use footbyte alignment until the
        // suffix block resets it to left.
        Command.ESC_Align[2] = footbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(!footGet.isEmpty() ? footGet : getResources().getString(R.string.foot_bpjs));
        ConnectFragment.SendDataString(getResources().getString(R.string.rincian));
        ConnectFragment.SendDataString(getResources().getString(R.string.www_bpjs_kesehatan_go_id));
        ConnectFragment.SendDataString(getResources().getString(R.string.informasi_bpjs));

        if (templateChoose != null && templateChoose.contains("Akhiran")) {
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(garisText);
            switch (spAkhirPosget) {
                case 0:
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 1:
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    Command.ESC_Align[2] = 0x02;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
            }
            if (bAkhir1) {
                ConnectFragment.SendDataString(akhir1get);
            }
            if (bAkhir2) {
                ConnectFragment.SendDataString(akhir2get);
            }
            if (bAkhir3) {
                ConnectFragment.SendDataString(akhir3get);
            }

        }

        printFinishUsb();

    }

    @Override
    public void onClick(View v) {
        // Both actions are blocked with the same toast while previewPrint is false.
        int id = v.getId();
        if (id == R.id.button_print){
            if (previewPrint)printChoice();else showToasty("INVALID result\n" +
                    "cek ulang setup",1);
        }


        if (id == R.id.shared){
            if (previewPrint)sharedChoice();else showToasty("INVALID result\n" +
                "cek ulang setup",1);

        }

    }

    public void sharedChoice() {

        final String[] items = getResources().getStringArray(R.array.shared_item);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Choose an item");
        // A choice equal to "Text" shares plain text; every other item shares a picture of the
        // preview. The dialog closes after either choice.
        builder.setSingleChoiceItems(items, -1, (dialog, item) -> {

            showToasty(items[item],3);

            if (items[item].equals("Text")){
                sharedText();
            }else {
                sharedImage();

            }

            dialog.dismiss();


        });

        AlertDialog alert = builder.create();

        alert.show();

    }

    private void sharedText() {
        // A missing name or month is left out; the other fields are concatenated directly, so a
        // missing one appears as "null".
        String inputString = "Tagihan BPJS " + resultId  + "\n" + "\n" +
                Objects.toString(resultNama, "") + "/PST:" + pst + "/CBG:" + kode + "-" + cab +
                "/PTAG:" + Objects.toString(resultBl, "") + "/TAG:" + rptag + "/ADM:" + rpadm + "/TTAG:" + rpttag;

        // Plain-text share with a fixed subject, sent through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,"Iuran BPJS Kesehatan");
        intent.putExtra(Intent.EXTRA_TEXT,inputString);
        startActivity(Intent.createChooser(intent,"Choose an app"));
    }


    private void sharedImage(){
        showProgressDialogSmall();
        // The preview is captured at its current size before the permission request, so the image
        // shows the amounts as they were when the item was picked.
        Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        PermissionUtils.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                , new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        File dirs;
                        Uri imagens;

                        // The picture is written as a full-quality JPEG to a temp file named
                        // "bitmap*.jpg" in ".temp" under the external storage root. The mkdirs
                        // result is not checked; if the folder cannot be made, createTempFile
                        // throws and the IOException branch shows a toast.
                        dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp" + "/");
                        dirs.mkdirs();
                        try {
                            File f = File.createTempFile("bitmap", ".jpg", dirs);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            imageShared.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] bitmapdata = bos.toByteArray();

                            FileOutputStream fos = new FileOutputStream(f);
                            fos.write(bitmapdata);
                            fos.flush();
                            fos.close();

                            imagens = Uri.fromFile(f);

                            if (imagens != null) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setType("image/jpeg");
                                intent.putExtra(Intent.EXTRA_STREAM, imagens);
                                startActivity(Intent.createChooser(intent, "Choose an app"));
                                // The progress dialog is hidden on success, on IOException and on
                                // denial.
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
                        hideProgressDialog();
                    }
                });
    }

    public void printChoice(){
        // autoDismiss(false) keeps the dialog open for Clear and select-all. Only the Cetak button
        // closes it, after getLogo prepares the logo and the receipt is printed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template",3);
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // The selected indices are only logged; the labels stored in templateChoose by
                    // the multi-choice callback decide what prints.
                    Integer[] selected = dialog.getSelectedIndices();
                    StringBuilder s = new StringBuilder();
                    for (Integer i : selected) {
                        s.append(i).append(" , ");
                    }
                    Log.d(TAG, s.toString());
                    getLogo();
                    startPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        // With no template options, printing starts at once without getLogo, and templateChoose is
        // not touched.
        if (!list.isEmpty()){
            builder.onNegative((dialog, which) -> dialog.selectAllIndices())
                    .negativeText("Plih Semua")
                    .items(list)
                    .itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                        StringBuilder s = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) s.append(" , ");
                            s.append(text[i]);
                        }
                        Log.d(TAG, s.toString());
                        templateChoose = s.toString();
                        return true;
                    })
                    .show();
        }else {
            startPrint();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Both answers finish the activity; "Ya" first sends two extra line feeds so the paper can be
     * torn off.
     */
    private void printFinish(){
        new MaterialDialog.Builder(this).title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .onPositive((dialog, which) -> {
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * "Ya" sends a single "\n" before finishing.
     */
    private void printFinishUsb(){
        new MaterialDialog.Builder(this).title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .onPositive((dialog, which) -> {
                    ConnectFragment.SendDataString("\n");
                    dialog.dismiss();
                    finish();
                })
                .show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The bitmap is taken from the ImageView. The colour filter from showLogo affects only
     * drawing, so the bitmap keeps its original colours. Mode 0 only scales it to 384 or 576 dots
     * and sets type_printer. Modes 1 and 2 also convert it to bytes. An unknown size leaves the
     * unscaled bitmap and the previous bitmapByte.
     */
    private void getLogo(){
        if (bLogo){
            try {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();
                int currentMode = ConnectFragment.currentMode;
                switch (currentMode) {
                    case 0:
                        int currentSize = ConnectFragment.currentSize;
                        switch (currentSize) {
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
                showToasty("Logo null",1);
                mBitmapPrint = null;
            }

        }
    }

    private void showLogo() {
        // Any previous logo bitmap is recycled before the new one is loaded, to free its memory.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        mBitmap = new ImageSaver(this).setFileName("logo.png").setDirectoryName("images").load();
        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);

        // Saturation 0 shows the logo in grayscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);

        // bLogo follows whether "logo.png" loaded, which decides whether "Logo" appears in the
        // print dialog.
        if (mBitmap != null) {
            iLogo.setVisibility(View.VISIBLE);
            bLogo = true;
        }else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
        }
    }

    private void getDataTemp(){
        SharedPreferences pref = getSharedPreferences("BpjsTemp", Context.MODE_PRIVATE);

        spGet = pref.getInt("spPos", 1);

        headGet = pref.getString("head", "");
        footGet = pref.getString("foot", "");

        // "@@z" stands for a line break in the saved header and footer, so "A@@zB" is displayed
        // and printed on two lines.
        headGet = headGet.replace("@@z", System.getProperty("line.separator"));
        footGet = footGet.replace("@@z", System.getProperty("line.separator"));

        switch (spGet) {
            case 0:
                headbyte1 = 0;
                break;
            case 1:
                headbyte1 = 1;
                break;
            case 2:
                headbyte1 = 2;
                break;
        }

    }

}
