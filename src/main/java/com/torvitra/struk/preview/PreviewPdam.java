/*
 * Turns a pasted receipt text, or values entered by hand, into a bill preview, then prints it on a
 * Bluetooth printer or through ConnectFragment, or shares it as plain text or a JPEG. Start and
 * end markers saved in the "PdamInput" preferences drive previewPdam, which cuts each field out of
 * the flattened receipt. setManual takes the hand-entered values instead, and both compute the
 * amount strings that setTextData shows. The admin-fee checkbox and its two spinners rerun that
 * parse-and-display pair on every change. previewPrint is shared state: any parse or number
 * failure clears it, and while it is false the print and share buttons only show a toast. Header,
 * footer, opening and closing lines and an optional logo come from other preferences and image
 * storage, and the print dialog's choice in templateChoose decides which of them are sent.
 */
package com.torvitra.struk.preview;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import static com.torvitra.struk.fragment.ConnectFragment.BLUETOOTH_PRINTER;
import static com.torvitra.struk.fragment.ConnectFragment.currentMode;
import static com.torvitra.struk.fragment.ConnectFragment.currentSize;

/**
 * Fields ending in "Get" hold marker text read from preferences, fields starting with "result"
 * hold what was cut from the receipt or taken from manual input, and the "rp" fields hold
 * formatted amounts shared by the preview, printing and text sharing.
 */
public class PreviewPdam extends BaseActivity implements View.OnClickListener {

    private static final String title = "Pdam Preview";
    private static final String TAG = "PreviewPdam";
    /**
     * Up to three opening lines and three closing lines, filled and shown or hidden by
     * setTextTemp.
     */
    TextView awal1, awal2, awal3;
    TextView akhir1, akhir2, akhir3;
    TextView head1;
    TextView foot1;
    /**
     * Set in getDataTemp from the stored "spPos" value to 0, 1 or 2; any other value leaves it
     * unchanged.
     */
    byte headbyte1;
    ImageView iLogo;
    LinearLayout lAwal, lAkhir, llPreview,
    tglLay, namaLay, bulanLay, smLay, refLay;
    private TextView bulanValue,smValue,refValue, namaValue,tglValue,
            idValue,tagValue, dendaValue, admValue, ttagValue;
    private CheckBox mAdmCek;

    /**
     * textAdm holds the admin fee picked in the spinner and is null while the checkbox is off;
     * null makes the amount sums use the admin value from the receipt or from preferences instead.
     */
    private String textAdm, mSpinAdmVal, mSpinBlnVal;
    private LinearLayout mAdmSpin, mBlnSpin;
    private MaterialSpinner mSpinAdm, mSpinBln;
    private LinearLayout adminLay;

    /**
     * Integer amounts computed by previewPdam or setManual; ttagVal is the total, and the other
     * three add up to it in both calculation modes.
     */
    public int dendaVal=0;
    public int tagVal;
    public int admVal;
    int ttagVal;
    public String admF;
    private int blnVal;
    private String rpdenda, rptag,rpadm,rpttag;

    /**
     * Admin fee choices; index 0, "1000", is the value written into textAdm directly when the
     * checkbox is ticked.
     */
    private static final String[] ADMIN_BANK = new String[] {
            "1000", "1500", "2000", "2500", "3000", "3500",
            "4000","4500", "5000", "5500", "6000", "6500",
            "7000", "7500", "8000", "9500", "10000"
    };
    /**
     * Month multipliers for the admin fee; for example, "3" with a fee of "2000" gives an admVal
     * of 6000.
     */
    private static final String[] JML_BLN = new String[] {
            "1", "2", "3", "4", "5"
    };

    /**
     * Read from "tCheck". When true, the bill amount cut from the receipt is treated as the total,
     * and the bill line is worked out by subtracting admin and denda.
     */
    private boolean tagCheck;
    private String awalTokenGet,akhirTokenGet,awalIdGet,akhirIdGet,awalSnGet, awalNamaGet,akhirNamaGet,
            awalBlGet,akhirBlGet,awalSmGet,akhirSmGet,awalRefGet,akhirRefGet,awalTagGet,akhirTagGet,
            awalAdmGet,akhirAdmGet;
    String awalTglGet,akhirTglGet;
    private String inputStrukText;
    private String resultId, resultSn,resultNama,resultBl,resultSm, resultRef, resultToken,
    resultTag, resultAdm;
    String resultTgl;
    public String templateChoose;
    private String headGet, footGet;
    public SharedPreferences sharePdam;
    Button mBtnShared, mBtnPrint;
    Uri imageUri;

    /**
     * Starts true. Only a failed parse or a failed number conversion sets it to false, and onClick
     * checks it before printing or sharing.
     */
    Boolean previewPrint = true;
    /**
     * Groups thousands using the default locale's symbols; for example, 1234567 becomes
     * "1,234,567" in a locale that groups with commas.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    Bitmap mBitmap, mBitmapPrint;
    byte[] bitmapByte;
    /**
     * Names of the template parts offered in the print dialog. setDialog builds it once, and
     * printChoice skips the dialog when it is empty.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Passed to printImage in Bluetooth mode: getLogo sets 0 after scaling to width 384 and 1
     * after scaling to width 576.
     */
    int type_printer = 0;
    /**
     * True only when showLogo loaded a logo bitmap. It gates both the "Logo" dialog entry and
     * getLogo.
     */
    Boolean bLogo = false;
    boolean bAwal1,bAwal2,bAwal3,bAkhir1,bAkhir2,bAkhir3,bAwal,bAkhir;

    private int spGet = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pdam);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipe_layout);
        swipeBackLayout.setEnableFlingBack(false);

        // These loaders fill the settings that later steps read. getDataTemp must run before
        // UpdateLay, which calls isEmpty on headGet and footGet.
        getBundle();
        getTemp();
        getpref(this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        getDataTemp();
        getgaris();
        // Views are looked up before anything touches them; UpdateLay right after uses mAdmSpin,
        // mSpinAdm, mBlnSpin and mAdmCek.
        InitUIControl();

        // Bound here, outside InitUIControl, but still before UpdateLay, which sets the visibility
        // of these buttons and of adminLay.
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);
        adminLay = findViewById(R.id.admin_spin);

        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);

        UpdateLay();

        if (inputStrukPrint!=null){
            inputStrukText=inputStrukPrint;
        }

        // Assigned second, so the preview text wins when both inputs are set.
        if (inputStrukPreview!=null){
            inputStrukText=inputStrukPreview;
        }

        // The markers must be loaded before previewPdam or validateText read them.
        getsavePdam();

        // An empty manual string means the receipt text is parsed with the markers; any other
        // value switches to the hand-entered fields.
        if(mManual.isEmpty()){
            previewPdam();
        }else {
            setManual();
        }

        // In parse mode the fields are filled only when all four required markers exist. Otherwise
        // a toast appears and the rows keep their layout defaults.
        if(mManual.isEmpty()){
            if (validateText()) {
                setTextData();
            } else{
                showToasty("Setup is empty",1);
            }

        } else {
            setTextData();
        }

        // Each toggle recomputes the amounts and redraws the fields, so the admin line always
        // matches the checkbox state.
        mAdmCek.setOnClickListener(view -> {
            boolean check = ((CheckBox) view).isChecked();
            // When ticked, the spinners show index 0, and textAdm and mSpinBlnVal are set to the
            // matching list values "1000" and "1".
            if(check) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                if(mManual.isEmpty()){
                    previewPdam();
                } else {
                    setManual();
                }
                setTextData();
            } else {
                // When unticked, textAdm is set to null so the sums fall back to the parsed admin
                // value, and blnVal is reset to 0 so the "(fee X months)" suffix is dropped.
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                blnVal = 0;
                if(mManual.isEmpty()){
                    previewPdam();
                } else {
                    setManual();
                }
                setTextData();
            }

        });

        // Both listeners clear their stored choice while installing the lists, so the first
        // computation after setup uses the parsed admin value.
        spinAdmListener();
        spinBlnListener();
        // setTextTemp and showLogo must run before setDialog, because setDialog reads the bAwal,
        // bAkhir and bLogo flags they set.
        setTextTemp();
        showLogo();
        setDialog();
        Log.e(TAG, "Send status "+inputStrukPreview);
        Log.e(TAG, "Send status "+inputStrukPrint);

    }

    /**
     * Appends to list without clearing it, so the single call from onCreate adds each template
     * name at most once.
     */
    private void setDialog(){

        if(bLogo){
            list.add("Logo");
        }
        if(bAwal){
            list.add("Awalan");
        }
        if(bAkhir){
            list.add("Akhiran");
        }
    }

    /**
     * Switches between a view-only layout and a printable one, then applies header and footer
     * alignment and text.
     */
    private void UpdateLay(){

        // A non-null preview value means view-only: printing, sharing and the admin-fee controls
        // are all hidden, and the checkbox is unticked.
        if (preview!=null) {
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        } else {
            // Printable mode shows the buttons and the admin row, but the fee spinner and month
            // row stay hidden until the checkbox is ticked.
            mBtnPrint.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            mSpinAdm.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        }

        // Here 0 means start, 1 center and 2 end; other values keep the gravity from the layout.
        // Opening and closing lines use a different order, with 0 as center.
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

        // An empty stored header falls back to the string resource, which is the same fallback
        // both print paths use.
        if (!headGet.isEmpty()){
            head1.setText(headGet);
        }else {
            head1.setText(R.string.head_pdam);
        }

        if (!footGet.isEmpty()){
            foot1.setText(footGet);
        }else {
            foot1.setText(R.string.foot_pdam);
        }

    }

    /**
     * Loads the fee list and, on each pick, stores the choice and recomputes, so the picked fee
     * replaces the parsed admin value in the sums.
     */
    private void spinAdmListener(){

        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {

            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            // The item always comes from ADMIN_BANK, so the later parseInt of textAdm gets a digit
            // string.
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if(mManual.isEmpty()){
                previewPdam();
            } else {
                setManual();
            }
            setTextData();
        });

    }

    /**
     * Loads the month list; each pick reruns the calculation, which multiplies the fee by the
     * picked number.
     */
    private void spinBlnListener(){

        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((view, position, id, item) -> {

            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if(mManual.isEmpty()){
                previewPdam();
            } else {
                setManual();
            }
            setTextData();
        });

    }

    /**
     * Returns false when any of the four id and bill start or end markers is empty;
     * TextUtils.isEmpty also treats null as empty. Every other marker is optional.
     */
    private boolean validateText() {
        boolean valid = true;
        if (TextUtils.isEmpty(awalIdGet)) {
            valid = false;
        } else {
            valid = valid & true;
        }

        if (TextUtils.isEmpty(akhirIdGet)) {
            valid = false;
        } else {
            valid = valid & true;
        }

        if (TextUtils.isEmpty(awalTagGet)) {
            valid = false;
        } else {
            valid = valid & true;
        }

        if (TextUtils.isEmpty(akhirTagGet)) {
            valid = false;
        } else {
            valid = valid & true;
        }

        return valid;
    }

    /**
     * Only looks up views by id. Every method that touches these fields depends on it having run
     * first.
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

        llPreview = findViewById(R.id.previewPdam);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        bulanValue = findViewById(R.id.bulan);
        smValue = findViewById(R.id.stand_meter);
        refValue = findViewById(R.id.ref);
        tglLay = findViewById(R.id.tgllay);
        namaLay = findViewById(R.id.namalay);
        bulanLay = findViewById(R.id.bulanlay);
        smLay = findViewById(R.id.stand_meterlay);
        refLay = findViewById(R.id.reflay);

        tagValue = findViewById(R.id.tag);
        dendaValue = findViewById(R.id.denda);
        admValue = findViewById(R.id.adm);
        ttagValue = findViewById(R.id.ttag);
        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);
        mBlnSpin = findViewById(R.id.bulan_spin);
        mSpinBln = findViewById(R.id.spin_bln);

        head1 = findViewById(R.id.headPam);
        foot1 = findViewById(R.id.footPam);
    }

    private void setTextData(){

        // tanggal is built only when it is still null, from the current date with the
        // formatTanggal pattern and the "id" locale.
        if (tanggal == null) {
            tanggal = formatDate(date,formatTanggal, new Locale("id"));
        }

        // With tglSet 2, the generated date always replaces the parsed one and dateshow decides
        // whether it appears. Otherwise a parsed date is kept, and when none was found the
        // generated date fills in.
        if (tglSet==2) {

            if (dateshow){
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }

            resultTgl =tanggal;
            tglValue.setText(resultTgl);
        } else {
            if (resultTgl!=null){
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            } else {
                resultTgl =tanggal;
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            }

        }

        // Null fields leave their TextView blank; updatetextview then hides the rows for those
        // that are null.
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        bulanValue.setText(resultBl);
        smValue.setText(resultSm);
        refValue.setText(resultRef);

        tagValue.setText(rptag);
        dendaValue.setText(rpdenda);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);

        updatetextview();

    }

    private void setManual(){
        // Points inputStrukText at the manual text so the null checks at the start of both print
        // paths pass.
        inputStrukText = mManual;

        Date date = new Date();
        // Overwrites tanggal with the current time as "dd/MM/yyyy HH:mm" and turns dateshow on, so
        // with tglSet 2 the date row shows it.
        tanggal = formatDate(date,"dd/MM/yyyy", new Locale("id")) + " "+formatDate(date,"HH:mm", new Locale("id"));
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;

        // The name is cut to tapRem characters; for example, with tapRem 16 a 20-character name
        // keeps its first 16.
        if (mNamaGet.length() > tapRem) {
            resultNama= mNamaGet.substring(0,tapRem);
        } else {
            resultNama = mNamaGet;
        }

        resultBl= mBlGet;
        resultSm= mSmGet;
        resultRef= mRefGet;
        resultToken= mTokenGet;

        // An empty manual admin value falls back to adminPref, as previewPdam does when there is
        // no admin marker.
        if(!mAdmGet.isEmpty()) {
            resultAdm = mAdmGet;
        } else {
            resultAdm = adminPref;
        }
        resultTag= mTagGet;

        // Same arithmetic as the end of previewPdam, with mtCheck choosing the mode in place of
        // tagCheck and mTokenGet supplying the denda amount.
        try {
            if (textAdm!=null){
                if (mSpinBlnVal!=null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }

                dendaVal = Integer.parseInt(resultToken);
                int admn = Integer.parseInt(resultAdm);
                // adm is the picked fee minus the admin value already inside the entered total.
                // Adding it swaps one admin amount for the other when the entry is a total.
                int adm = admVal - admn;
                if (!mtCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal + dendaVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + adm;
                    tagVal = ttagVal - admVal - dendaVal;
                }

            } else {
                admVal = Integer.parseInt(resultAdm);

                dendaVal = Integer.parseInt(resultToken);
                if (!mtCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal + dendaVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal - dendaVal;
                }
            }


            // A multiplier above 1 adds a breakdown suffix; for example, fee "3000" over 2 months
            // gives "6,000 (3,000X2)" in a comma-grouping locale.
            if (blnVal>1) {
                String bln = " ("+formatter.format(Integer.parseInt(textAdm))+"X"+blnVal+")";
                admF = formatter.format(admVal);
                rpadm = admF+bln;
            } else {
                rpadm = formatter.format(admVal);
            }

            rpdenda = formatter.format(dendaVal);
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e){
            previewPrint = false;
        }

    }



    /**
     * Only null hides a row; an empty string keeps it visible. The date row follows the same
     * tglSet and dateshow rule as setTextData.
     */
    private void updatetextview(){



        if (tglSet==2) {

            if (dateshow){
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }

        } else {

            if (resultTgl!=null){
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }

        }

        if (resultNama==null){
            namaLay.setVisibility(View.GONE);
        }else {
            namaLay.setVisibility(View.VISIBLE);
        }

        if (resultBl==null){
            bulanLay.setVisibility(View.GONE);
        }else {
            bulanLay.setVisibility(View.VISIBLE);
        }

        if (resultSm==null){
            smLay.setVisibility(View.GONE);
        }else {
            smLay.setVisibility(View.VISIBLE);
        }

        if (resultRef==null){
            refLay.setVisibility(View.GONE);
        }else {
            refLay.setVisibility(View.VISIBLE);
        }

    }

    private void setTextTemp() {

        int awals, akhirs;
        // The three flags are ORed, so the block is shown when at least one line has text; for
        // example, only awal2get set gives 1, with awal1 and awal3 hidden.
        awals = awal1get.length() > 0 ? 1 : 0;
        awals |= awal2get.length() > 0 ? 1 : 0;
        awals |= awal3get.length() > 0 ? 1 : 0;

        if (awals != 0) {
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

        // The same check for the closing block. The bAkhir flags feed setDialog and both print
        // paths.
        akhirs = akhir1get.length() > 0 ? 1 : 0;
        akhirs |= akhir2get.length() > 0 ? 1 : 0;
        akhirs |= akhir3get.length() > 0 ? 1 : 0;

        if (akhirs != 0) {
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


        // position 0 is centered, 1 is start, 2 is end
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

        // The closing lines use the same position mapping as the opening lines.
        switch (spAkhirPosget) {
            case 0:
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;
            case 1:
                akhir1.setGravity(Gravity.START);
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
     * Each key defaults to "", so a marker that was never saved reads as empty. validateText
     * catches empty id and bill markers, and previewPdam skips the other fields when theirs is
     * empty. Mode 0 is Context.MODE_PRIVATE.
     */
    private void getsavePdam(){
        sharePdam = getSharedPreferences("PdamInput", 0);
        awalTglGet =sharePdam.getString("awalTgl", "");
        akhirTglGet =sharePdam.getString("akhirTgl", "");
        awalIdGet =sharePdam.getString("awalId", "");
        akhirIdGet =sharePdam.getString("akhirId", "");
        awalSnGet =sharePdam.getString("awalSn", "");
        awalNamaGet =sharePdam.getString("awalNama", "");
        akhirNamaGet =sharePdam.getString("akhirNama", "");
        awalTokenGet =sharePdam.getString("awalToken", "");
        akhirTokenGet =sharePdam.getString("akhirToken", "");
        awalBlGet =sharePdam.getString("awalBl", "");
        akhirBlGet =sharePdam.getString("akhirBl", "");
        awalSmGet =sharePdam.getString("awalSm", "");
        akhirSmGet =sharePdam.getString("akhirSm", "");
        awalRefGet =sharePdam.getString("awalRef", "");
        akhirRefGet =sharePdam.getString("akhirRef", "");
        awalTagGet =sharePdam.getString("awalTag", "");
        akhirTagGet =sharePdam.getString("akhirTag", "");
        awalAdmGet =sharePdam.getString("awalAdm", "");
        akhirAdmGet =sharePdam.getString("akhirAdm", "");
        tagCheck = sharePdam.getBoolean("tCheck", false);
    }

    private void previewPdam(){
        // Each parse starts as valid unless a required marker is empty. Only that and the
        // failures below can clear the flag.
        previewPrint = validateText();

        // Line feeds, carriage returns and tabs are removed so a marker can match across line
        // breaks; for example, "IDPEL\n: 123" becomes "IDPEL: 123". Saved markers must not contain
        // these characters.
        String strip = inputStrukText.replaceAll("\n","");
        String strip2 = strip.replaceAll("\\r","").replaceAll("\\t","");
        String input = strip2;

        // pdam get id
        // a marker of the form "text+N" takes the N-th segment after splitting on "text"

        try {
            // Pattern.quote makes the marker match literally. For example, input "A NO:1 NO:2
            // END", start "NO:+2" and end "END" split into "A ", "1 ", "2 END"; index 2 cut at
            // "END" gives "2 ", then digits only give "2". Index 1 behaves like a plain marker.
            if (awalIdGet.contains("+")) {
                String[] parts = awalIdGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idPtag = Integer.parseInt(part1);
                    String awalId = input.split(Pattern.quote(part0))[idPtag];
                    try {
                        // All non-digits are removed from the id; for example, "12-345 " becomes
                        // "12345".
                        resultId = awalId.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }

            } else {
                // A plain marker takes the text after its first occurrence. When the marker is
                // absent or ends the text, split returns fewer than two pieces, so index 1 throws
                // and the flag is cleared.
                String awalId = input.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = awalId.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e){
            previewPrint = false;
        }

        // pdam get sn awal
        if (!awalSnGet.isEmpty()){
            try {
                resultSn = input.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e){
                previewPrint = false;
            }

            // On a first parse where the SN split failed, resultSn is still null, so the method
            // stops before the field parses that would read it.
            if (resultSn == null){
                previewPrint = false;
                return;
            }
        } else {
            resultSn = input;
        }

        Log.e(TAG, "status SN"+resultSn);
        // pdam get nama
        if (!awalNamaGet.isEmpty()){
            try {
                if (awalNamaGet.contains("+")) {
                    String[] parts = awalNamaGet.split(Pattern.quote("+"));
                    String part0 = parts[0];
                    String part1 = parts[1]; // Pos
                    try {
                        int idPtag = Integer.parseInt(part1);
                        String awalNama = resultSn.split(Pattern.quote(part0))[idPtag];
                        try {
                            String resultNama = awalNama.split(Pattern.quote(akhirNamaGet))[0];
                            // The "+" form caps the name at 21 minus tabSize characters, for
                            // example 13 when tabSize is 8. The plain form below caps it at
                            // tapRem.
                            if ((resultNama.length() + tabSize) > 21) {
                                this.resultNama = resultNama.substring(0, 21 - tabSize);
                            } else {
                                this.resultNama = resultNama;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awalNama = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        String resultNama = awalNama.split(Pattern.quote(akhirNamaGet))[0];
                        if (resultNama.length() > tapRem) {
                            this.resultNama = resultNama.substring(0, tapRem);
                        } else {
                            this.resultNama = resultNama;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e){
                previewPrint = false;
            }
        }

        // pdam get pbl
        if (!awalBlGet.isEmpty()){
            try {
                if (awalBlGet.contains("+")) {
                    String[] parts = awalBlGet.split(Pattern.quote("+"));
                    String part0 = parts[0];
                    String part1 = parts[1]; // Pos
                    try {
                        int idPtag = Integer.parseInt(part1);
                        String awalBl = resultSn.split(Pattern.quote(part0))[idPtag];
                        try {
                            resultBl = awalBl.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awalBl = resultSn.split(Pattern.quote(awalBlGet))[1];
                    try {
                        resultBl = awalBl.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e){
                previewPrint = false;
            }
        }

        // pdam get sm angka
        if (!awalSmGet.isEmpty()){
            try {
            if (awalSmGet.contains("+")) {
                String[] parts = awalSmGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idPtag = Integer.parseInt(part1);
                    String awalSm = resultSn.split(Pattern.quote(part0))[idPtag];
                    try {
                        resultSm = awalSm.split(Pattern.quote(akhirSmGet))[0];
                    } catch(ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awalSm = resultSn.split(Pattern.quote(awalSmGet))[1];
                try {
                    resultSm = awalSm.split(Pattern.quote(akhirSmGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // pdam get ref
        if (!awalRefGet.isEmpty()){
            try {
            if (awalRefGet.contains("+")) {
                String[] parts = awalRefGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idPtag = Integer.parseInt(part1);
                    String awalRef = resultSn.split(Pattern.quote(part0))[idPtag];
                    try {
                        resultRef = awalRef.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awalRef = resultSn.split(Pattern.quote(awalRefGet))[1];
                try {
                    resultRef = awalRef.split(Pattern.quote(akhirRefGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // pdam get tagihan
        try {
            if (awalTagGet.contains("+")) {
                String[] parts = awalTagGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idPtag = Integer.parseInt(part1);
                    String awalTag = resultSn.split(Pattern.quote(part0))[idPtag];
                    try {
                        // Every non-digit is stripped; for example, "Rp 45.600,-" becomes "45600",
                        // which parseInt can read below.
                        String resultTgh = awalTag.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (resultTgh.contains(".")) {
                            String bagiTag = resultTgh.split(Pattern.quote("."))[0];
                            String bagiTag1 = resultTgh.split(Pattern.quote("."))[1];
                            resultTag = bagiTag + bagiTag1;
                        } else if (resultTgh.contains(",")) {
                            String bagiTag = resultTgh.split(Pattern.quote(","))[0];
                            String bagiTag1 = resultTgh.split(Pattern.quote(","))[1];
                            resultTag = bagiTag + bagiTag1;
                        } else {
                            resultTag = resultTgh;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awalTag = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String resultTgh = awalTag.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (resultTgh.contains(".")) {
                        String bagiTag = resultTgh.split(Pattern.quote("."))[0];
                        String bagiTag1 = resultTgh.split(Pattern.quote("."))[1];
                        resultTag = bagiTag + bagiTag1;
                    } else if (resultTgh.contains(",")) {
                        String bagiTag = resultTgh.split(Pattern.quote(","))[0];
                        String bagiTag1 = resultTgh.split(Pattern.quote(","))[1];
                        resultTag = bagiTag + bagiTag1;
                    } else {
                        resultTag = resultTgh;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            previewPrint = false;
        }

        // With no admin marker, the admin value comes from adminPref instead.
        if (!awalAdmGet.isEmpty()){
            try {
            if (awalAdmGet.contains("+")) {
                String[] parts = awalAdmGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idAdm = Integer.parseInt(part1);
                    String awalAdm = resultSn.split(Pattern.quote(part0))[idAdm];
                    try {
                        // Stripped to digits just like the bill; for example, "2.500" becomes
                        // "2500".
                        String resultAdminrq = awalAdm.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (resultAdminrq.contains(".")) {
                            String adminBagi = resultAdminrq.split(Pattern.quote("."))[0];
                            String adminBagi1 = resultAdminrq.split(Pattern.quote("."))[1];
                            resultAdm = adminBagi + adminBagi1;
                        } else if (resultAdminrq.contains(",")) {
                            String adminBagi = resultAdminrq.split(Pattern.quote(","))[0];
                            String adminBagi1 = resultAdminrq.split(Pattern.quote(","))[1];
                            resultAdm = adminBagi + adminBagi1;
                        } else {
                            resultAdm = resultAdminrq;
                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awalAdm = resultSn.split(Pattern.quote(awalAdmGet))[1];
                try {
                    String resultAdminrq = awalAdm.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                    if (resultAdminrq.contains(".")) {
                        String adminBagi = resultAdminrq.split(Pattern.quote("."))[0];
                        String adminBagi1 = resultAdminrq.split(Pattern.quote("."))[1];
                        resultAdm = adminBagi + adminBagi1;
                    } else if (resultAdminrq.contains(",")) {
                        String adminBagi = resultAdminrq.split(Pattern.quote(","))[0];
                        String adminBagi1 = resultAdminrq.split(Pattern.quote(","))[1];
                        resultAdm = adminBagi + adminBagi1;
                    } else {
                        resultAdm = resultAdminrq;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        } else {
            resultAdm = adminPref;
        }


        // The denda value is reduced to digits, for example "Rp 2.500" to "2500". With no marker
        // it is "0", so it adds nothing to the total.
        if (!awalTokenGet.isEmpty()){
            try {
            if (awalTokenGet.contains("+")) {
                String[] parts = awalTokenGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idToken = Integer.parseInt(part1);
                    String awalToken = resultSn.split(Pattern.quote(part0))[idToken];
                    try {
                        resultToken = awalToken.split(Pattern.quote(akhirTokenGet))[0];
                        resultToken = resultToken.replaceAll("\\D+", "");
                        resultToken = resultToken.replaceAll(",", "");
                        resultToken =  resultToken.replace(".","");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awalToken = resultSn.split(Pattern.quote(awalTokenGet))[1];
                try {
                    resultToken = awalToken.split(Pattern.quote(akhirTokenGet))[0];
                    resultToken = resultToken.replaceAll("\\D+", "");
                    resultToken = resultToken.replaceAll(",", "");
                    resultToken = resultToken.replace(".","");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        } else {
            resultToken = "0";
        }


        // pdam get tanggal
        if (!awalTglGet.isEmpty()){
            try {
            if (awalTglGet.contains("+")) {
                String[] parts = awalTglGet.split(Pattern.quote("+"));
                String part0 = parts[0];
                String part1 = parts[1]; // Pos
                try {
                    int idTgl = Integer.parseInt(part1);
                    String awalTgl = resultSn.split(Pattern.quote(part0))[idTgl];
                    try {
                        String akhirtglGet = awalTgl.split(Pattern.quote(akhirTglGet))[0];
                        resultTgl = akhirtglGet;
                        Log.d("akhirtglGet2",resultTgl);
                    } catch(ArrayIndexOutOfBoundsException e){
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }

            } else {
                String awalTgl = resultSn.split(Pattern.quote(awalTglGet))[1];
                try {
                    String akhirtglGet = awalTgl.split(Pattern.quote(akhirTglGet))[0];
                    resultTgl = akhirtglGet;
                    Log.d("akhirtglGet4",resultTgl);
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // With no picked fee and tagCheck off, the amounts add up; for example, bill 45600, admin
        // 2500 and denda 0 give a total of 48100.
        try {
            if (textAdm!=null){
                if (mSpinBlnVal!=null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }

                // admn is the admin value parsed from the receipt, and adm is how much the picked
                // fee differs from it.
                int admn = Integer.parseInt(resultAdm);
                dendaVal = Integer.parseInt(resultToken);
                int adm = admVal - admn;



                // With tagCheck on, the parsed amount is a total. For example, total 48100 with
                // parsed admin 2500 and picked 3000 for 2 months: adm is 3500, the total becomes
                // 51600 and the bill line becomes 45600.
                if (tagCheck == false){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal + dendaVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + adm;
                    tagVal = ttagVal - admVal - dendaVal;
                }

            } else {
                admVal = Integer.parseInt(resultAdm);
                dendaVal = Integer.parseInt(resultToken);
                if (tagCheck == false){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal + dendaVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal - dendaVal;
                }
            }

            Log.d("denda",dendaVal+" "+admVal+" "+tagVal+" "+ttagVal);

            // Same suffix rule as setManual. When textAdm is null here, parseInt throws and the
            // catch below clears the flag.
            if (blnVal>1) {
                String bln = " ("+formatter.format(Integer.parseInt(textAdm))+"X"+blnVal+")";
                admF = formatter.format(admVal);
                rpadm = admF+bln;
            } else {
                rpadm = formatter.format(admVal);
            }

            rpdenda = formatter.format(dendaVal);
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e){
            previewPrint = false;
        }

        // to remove space at starting of a string in java
        if (resultId != null)
            resultId = resultId.replaceFirst("^ *", "");

        if (resultNama != null)
            resultNama = resultNama.replaceFirst("^ *", "");

        if (resultBl != null)
            resultBl = resultBl.replaceFirst("^ *", "");

        if (resultSm != null)
            resultSm = resultSm.replaceFirst("^ *", "");

        if (resultRef != null)
            resultRef = resultRef.replaceFirst("^ *", "");

    }

    /**
     * currentMode 0 uses the BLUETOOTH_PRINTER commands, 1 and 2 use the ConnectFragment byte
     * path, and any other value prints nothing.
     */
    private void startPrint() {

        switch (currentMode) {
            case 0:
                startPrintBl();
                break;
            case 1:
            case 2:
                startPrintUsb();
                break;

        }
    }

    /**
     * Writes the receipt rows in the same order as the preview. It runs on the calling thread or,
     * after a logo, on an executor thread, and always after startPrintBl has prepared the printer.
     */
    private void printText(){

                if (templateChoose!=null) {
                    if (templateChoose.contains("Awalan")) {
                        // The preview position maps onto printer align modes: 0 (center) to 1, 1
                        // (start) to 0 and 2 (end) to 2.
                        switch (spAwalPosget) {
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

                        if (bAwal1){
                            BLUETOOTH_PRINTER.BT_Write(awal1get);
                            BLUETOOTH_PRINTER.CR();
                        }

                        if (bAwal2){
                            BLUETOOTH_PRINTER.BT_Write(awal2get);
                            BLUETOOTH_PRINTER.CR();
                        }

                        if (bAwal3){
                            BLUETOOTH_PRINTER.BT_Write(awal3get);
                            BLUETOOTH_PRINTER.CR();
                        }

                        // A separator follows the opening block at align 0, so later label rows
                        // start at the left edge.
                        if (bAwal) {
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.BT_Write(garisText);
                            BLUETOOTH_PRINTER.CR();
                        }
                    }
                }

                // Header alignment comes from headbyte, and the header text falls back to the
                // resource exactly as in UpdateLay.
                BLUETOOTH_PRINTER.SetAlignMode(headbyte);
                BLUETOOTH_PRINTER.BT_Write(headGet.isEmpty() ? this.getResources().getString(R.string.head_pdam) : headGet);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                BLUETOOTH_PRINTER.BT_Write(garisText);
                BLUETOOTH_PRINTER.CR();

            // The date row follows the preview rule: with tglSet 2 the generated date is printed
            // only if dateshow is on, otherwise the parsed date is printed if one exists.
            if (tglSet==2) {

                if (dateshow){
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.tanggal), ":"));
                    BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                    BLUETOOTH_PRINTER.CR();
                }

            } else {
                if (resultTgl!=null){
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.tanggal), ":"));
                    BLUETOOTH_PRINTER.BT_Write(" " + resultTgl);
                    BLUETOOTH_PRINTER.CR();
                }
            }

                BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.idpel), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + resultId);
                BLUETOOTH_PRINTER.CR();

                if (resultNama !=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.nama_pelanggan), ":"));
                    // A name longer than tapRem goes on its own line using align mode 2, the mode
                    // used elsewhere for end alignment; alignment is then reset to 0.
                    if (resultNama.length() > tapRem) {
                        BLUETOOTH_PRINTER.CR();
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        BLUETOOTH_PRINTER.BT_Write(resultNama);
                    } else {
                        BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
                    }
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                }

                if (resultBl !=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.bl_th), ":"));
                    BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
                    BLUETOOTH_PRINTER.CR();
                }

                if (resultSm !=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.stand_meter), ":"));
                    BLUETOOTH_PRINTER.BT_Write(" " + resultSm);
                    BLUETOOTH_PRINTER.CR();
                }

                if (resultRef !=null){
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.ref), ":"));
                    // A long reference is split at tapRem - 1. For example, with tapRem 16 a
                    // 20-character reference prints 15 characters, then the last 5 on a second
                    // line formatted by tabLong with an empty label.
                    if (resultRef.length() > tapRem) {
                        String ref1 = resultRef.substring(0, tapRem - 1);
                        String ref2 = resultRef.substring(tapRem - 1);
                        BLUETOOTH_PRINTER.BT_Write(" " + ref1);
                        BLUETOOTH_PRINTER.CR();
                        BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, "", "  " + ref2));
                    } else {
                        BLUETOOTH_PRINTER.BT_Write(" " + resultRef);
                    }
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                }

        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();

                // " %s %12s" right-pads each amount into 12 columns; for example, "48,100" prints
                // as "Rp" followed by seven spaces and the number. The CR after each row runs even
                // when the amount is null, leaving a blank line.
                if (rptag!=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.tagihan), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
                }
                BLUETOOTH_PRINTER.CR();

                if (rpdenda!=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.denda), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpdenda));
                }
                BLUETOOTH_PRINTER.CR();

                if (rpadm!=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.admin_bank), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpadm));
                }
                BLUETOOTH_PRINTER.CR();

                if (rpttag!=null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, this.getResources().getString(R.string.total_tag), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpttag));
                }
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                BLUETOOTH_PRINTER.BT_Write(garisText);

        BLUETOOTH_PRINTER.CR();
        // Footer alignment comes from footbyte, set before the footer's own carriage return.
        BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(footGet.isEmpty() ? this.getResources().getString(R.string.foot_pdam) : footGet);

        // The closing block is printed only when chosen. Unlike the opening block, each of its
        // lines is preceded by a carriage return rather than followed by one.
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

               if (bAkhir1){
                   BLUETOOTH_PRINTER.CR();
                   BLUETOOTH_PRINTER.BT_Write(akhir1get);
               }

               if (bAkhir2){
                   BLUETOOTH_PRINTER.CR();
                   BLUETOOTH_PRINTER.BT_Write(akhir2get);
               }

               if (bAkhir3){
                   BLUETOOTH_PRINTER.CR();
                   BLUETOOTH_PRINTER.BT_Write(akhir3get);
               }
            }
        }

        // The final carriage return and line feed push the last line out of the printer.
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.LF();
    }

    private void startPrintBl() {

        // Without a connection, a toast appears and nothing is sent, so no progress dialog is left
        // open.
        if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(this.getResources().getString(R.string.no_printer_connected), 4);
            return;
        }
        if (inputStrukText == null) {
            return;
        }

        showProgressDialogSmall();

        // Printer setup runs before any content: begin, one line feed, default settings, then the
        // line spacing from linebyte.
        BLUETOOTH_PRINTER.Begin();
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetDefaultSetting();
        BLUETOOTH_PRINTER.SetLineSpacing(linebyte);
        // A fontSize of 5 turns on bold, any other positive size enlarges the font, and 0 or below
        // selects the character font from charbyte.
        if (fontSize > 0) {
            if (fontSize==5) {
                BLUETOOTH_PRINTER.SetBold(boldbyte);
            } else {
                BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        } else {
            BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }

                // When "Logo" was chosen and getLogo produced a bitmap, the image is sent first.
                if (templateChoose != null) {
                    if (templateChoose.contains("Logo")) {
                        if (mBitmapPrint != null) {

                            BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                            // give the printer time to process the logo before sending text
                            executorService.execute(() -> {

                                try {
                                    // delayLogo counts seconds; for example, 2 gives a 2000 ms
                                    // wait. This path ends with two carriage returns and finish,
                                    // without the printFinish dialog.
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
                            // The logo was chosen but its bitmap is null, so only the text is
                            // printed.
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

    private void startPrintUsb() {

        if (inputStrukText == null) {
            return;
        }

        // ESC_Align is a shared static array, and only its byte at index 2 changes. It is set
        // before every send because the array keeps its last value across sends and calls.
        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);

        if (templateChoose != null) {
            if (templateChoose.contains("Logo")) {
                // bitmapByte is filled by getLogo only in modes 1 and 2; when it is null, the logo
                // is skipped.
                if (bitmapByte != null) {
                    ConnectFragment.SendDataByte(bitmapByte);
                }
            }
        }

        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                // The opening-line position maps onto the align byte just as in printText: 0 to 1,
                // 1 to 0 and 2 to 2.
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

                if (bAwal) {
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    ConnectFragment.SendDataString(garisText);
                }
            }
        }

        // Header alignment comes from headbyte, and the separator after the header goes back to
        // byte 0.
        Command.ESC_Align[2] = (byte) headbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(headGet.isEmpty() ? this.getResources().getString(R.string.head_pdam) : headGet);
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);
        if (tglSet==2) {

            if (dateshow){
                ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.tanggal), ":") + " " + tanggal);
            }

        } else {
            if (resultTgl!=null){
                ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
            }
        }

                ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.idpel), ":") + " " + resultId);
                if (resultNama !=null) {
                    // A name longer than tapRem is sent after its label under align byte 2 and is
                    // not truncated here.
                    if (resultNama.length() > tapRem) {
                        ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.nama_pelanggan), ":"));
                        Command.ESC_Align[2] = 2;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        ConnectFragment.SendDataString(this.resultNama);
                    } else {
                        ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.nama_pelanggan), ":") + " " + this.resultNama);
                    }
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                }
                if (resultBl !=null) {
                    ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.bl_th), ":") + " " + resultBl);
                }
                if (resultSm !=null) {
                    ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.stand_meter), ":") + " " + resultSm);
                }

                if (resultRef !=null){
                    // The reference wraps the same way as in printText, at tapRem - 1 characters.
                    if (resultRef.length() > tapRem) {
                        String ref1 = resultRef.substring(0, tapRem - 1);
                        String ref2 = resultRef.substring(tapRem - 1);
                        ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.ref), ":") + " " + ref1);
                        ConnectFragment.SendDataString(String.format(tabLong, "", "  " + ref2));
                    } else {
                        ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.ref), ":") + " " + resultRef);
                    }
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                }

                ConnectFragment.SendDataString(garisText);
                // A null amount sends nothing at all for that row, whereas the Bluetooth path
                // still sends its carriage return.
                if (rptag!=null) {
                    ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.tagihan), ":") + String.format(" %s %12s", "Rp", rptag));
                }
                if (rpdenda!=null) {
                    ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.denda), ":") + String.format(" %s %12s", "Rp", rpdenda));
                }
                if (rpadm!=null) {
                    ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", rpadm));
                }
                if (rpttag!=null) {
                    ConnectFragment.SendDataString(String.format(tabLong, this.getResources().getString(R.string.total_tag), ":") + String.format(" %s %12s", "Rp", rpttag));
                }
                ConnectFragment.SendDataString(garisText);

                // The footer uses footbyte, with the same fallback text as the other paths.
                Command.ESC_Align[2] = (byte) footbyte;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(footGet.isEmpty() ? this.getResources().getString(R.string.foot_pdam) : footGet);

                if (templateChoose != null) {
                 if (templateChoose.contains("Akhiran")) {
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

                    if (bAkhir1){
                        ConnectFragment.SendDataString(akhir1get);
                    }

                    if (bAkhir2){
                        ConnectFragment.SendDataString(akhir2get);
                    }

                    if (bAkhir3){
                        ConnectFragment.SendDataString(akhir3get);
                    }

                 }
                }
                // The finish dialog runs on every completed send in this path, whether or not a
                // logo was sent.
                printFinishUsb();

    }

    /**
     * Both buttons check previewPrint first, so after any failed parse or calculation they only
     * show a toast.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_print) {

            if (previewPrint) {
                printChoice();
            } else{
                showToasty("INVALID result\ncek ulang setup",1);
            }
        }
        if (id == R.id.shared) {

            if (previewPrint) {
                sharedChoice();
            } else{
                showToasty("INVALID result\ncek ulang setup",1);
            }
        }
    }

    /**
     * The items come from a string array with nothing preselected. An exact "Text" match shares
     * plain text, and every other item shares an image.
     */
    public void sharedChoice() {

        final String[] items = getResources().getStringArray(R.array.shared_item);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an item");

        builder.setSingleChoiceItems(items, -1, (dialog, item) -> {
            showToasty(items[item],3);
            if (items[item].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }

            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Fields are joined with "/" in the order name, PTAG, SM, TAG, ADM, TTAG. A missing name or
     * month is left out; other null fields appear as "null".
     */
    private void sharedText(){
        String version = "Tagihan PDAM "+resultId+"\n\n"+
                Objects.toString(resultNama, "")+"/"+"PTAG:"+Objects.toString(resultBl, "")+"/"+"SM:"+resultSm+"/"+"TAG:"+rptag+"/"+"ADM:"+rpadm+"/"+"TTAG:"+rpttag;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Tagihan PDAM");
        intent.putExtra(Intent.EXTRA_TEXT, version);
        startActivity(Intent.createChooser(intent, "Choose an app"));
    }

    private void sharedImage(){


        showProgressDialogSmall();
        // The preview layout is captured at its current on-screen size before permission is asked,
        // so the image shows the fields as they are displayed now.
        Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(),
                llPreview.getHeight());

        PermissionUtils.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        try {
                            // createTempFile gives each share a unique file name inside the
                            // ".temp" folder of external storage, made first if missing. An
                            // IOException closes the progress dialog and shows a message.
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                            File imageFile = File.createTempFile("bitmap", ".jpg", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/"));

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // JPEG at quality 100. The bytes are written through
                            // try-with-resources, so the stream is closed even when the write
                            // fails.
                            imageShared.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            byte[] bitmapData = bytes.toByteArray();
                            //write the bytes in file

                            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                                fos.write(bitmapData);
                                fos.flush();
                            }

                            // A file Uri pointing at the temp JPEG, handed to the chooser with
                            // read permission granted.
                            Uri uri = Uri.fromFile(imageFile);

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
                        // A refused permission only closes the progress dialog, and nothing is
                        // shared.
                        hideProgressDialog();
                    }
                });



    }

    public void printChoice() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template",3);
                    dialog.clearSelectedIndices();

                })
                .onPositive((dialog, which) -> {
                    Integer[] indices = dialog.getSelectedIndices();
                    StringBuilder indicesString = new StringBuilder();
                    for (int i : indices) {
                        indicesString.append(i).append(" , ");
                    }
                    Log.d(TAG, indicesString.toString());

                    getLogo();
                    startPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");

        // With no template parts available, printing starts at once and templateChoose keeps its
        // current value, which is null on a first print, so only the header, body and footer are
        // sent.
        if (!list.isEmpty()) {

            builder.onNegative((dialog, which) -> {
                dialog.selectAllIndices();
            });
            builder.negativeText("Plih Semua");

            builder.items(list);
            // Each selection change rebuilds templateChoose as the chosen names joined by " , ",
            // for example "Logo , Akhiran"; the print paths test it with contains.
            builder.itemsCallbackMultiChoice(null, (dialog, indices, s) -> {
                StringBuilder indicesString = new StringBuilder();
                for (int i = 0; i < indices.length; i++) {
                    if (i > 0) indicesString.append(" , ");
                    indicesString.append(s[i]);
                }
                Log.d(TAG, indicesString.toString());
                templateChoose = indicesString.toString();
                return true;
            });
            builder.show();

        } else {
            getLogo();
            startPrint();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Yes sends two carriage returns and a paper cut, No sends nothing, and both close the screen.
     */
    private void printFinish() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .onPositive((dialog, which) -> {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CutPaper();
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Yes sends one extra newline for feeding, No sends nothing, and both close the screen.
     */
    private void printFinishUsb() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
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
     * Does nothing without a loaded logo, so mBitmapPrint and bitmapByte keep their earlier
     * values.
     */
    private void getLogo(){
        if (bLogo) {
            try {
                // The bitmap is taken from the ImageView's drawable. The gray color filter on the
                // view changes only how it is drawn, not this bitmap.
                Drawable drawable = iLogo.getDrawable();
                mBitmapPrint = ((BitmapDrawable) drawable).getBitmap();
                // In mode 0 the logo is scaled to width 384 or 576 and type_printer is set to
                // match. In modes 1 and 2 it is also turned into the bytes that startPrintUsb
                // sends. Any other currentSize leaves it unscaled.
                switch (currentMode) {
                    case 0:
                        switch (currentSize) {
                            case 0:

                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                                type_printer = 0;

                                break;
                            case 1:

                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                                type_printer = 1;

                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                        switch (currentSize) {
                            case 0:

                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);

                                bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 384, 0);
                                break;
                            case 1:

                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);


                                bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 576, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            } catch (NullPointerException e) {
                showToasty("Logo null",1);
                mBitmapPrint = null;
            }

        }
    }

    private void showLogo(){


        // The previous logo bitmap is recycled before a new one is loaded, so repeated calls don't
        // keep two bitmaps.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }

        // Loads "logo.png" from the "images" directory through ImageSaver; a null result hides the
        // logo view.
        mBitmap = new ImageSaver(this).
                setFileName("logo.png").
                setDirectoryName("images").
                load();

        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);

        // Saturation 0 shows the logo in grayscale in the preview.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        iLogo.setColorFilter(f);

        if (mBitmap!=null){
            iLogo.setVisibility(View.VISIBLE);
            bLogo = true;
        } else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
        }

    }

    private void getDataTemp(){
        SharedPreferences sp;
        sp = getSharedPreferences("PdamTemp", 0);
        spGet = sp.getInt("spPos", 1);
        headGet = sp.getString("head", "");
        footGet = sp.getString("foot", "");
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
            default:
                break;
        }

    }

}
