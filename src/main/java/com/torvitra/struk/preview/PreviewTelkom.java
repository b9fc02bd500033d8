/*
 * Turns a bill text (inputStrukText) into a printable receipt. previewTelkom cuts each field out
 * of that text using start and end markers from the "TelkomInput" preferences; when mManual is
 * non-empty, setManual takes manually entered values instead. Both compute the bill, admin-fee and
 * total amounts into shared result fields, which setTextData and updatetextview copy into the
 * preview, and the admin checkbox and the two spinners rerun that same parse-then-display pair.
 * Print and share are gated by previewPrint, which caught parse and number failures clear;
 * printing goes through printChoice, getLogo and startPrint, which sends either to the
 * BLUETOOTH_PRINTER object or as raw bytes and strings depending on ConnectFragment.currentMode.
 * onCreate must load settings and bind views before UpdateLay, and read the markers before the
 * first parse.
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

/**
 * Activity that previews, prints and shares one bill receipt, acting as the click listener for its
 * print and share buttons; many fields it reads, such as the template lines, date settings, tab
 * format, printer bytes and manual values, are inherited from BaseActivity.
 */
public class PreviewTelkom extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewTelkom";
    private static final String title = "Telkom Preview";

    /**
     * Admin fee choices for mSpinAdm. The selected string becomes textAdm and is read with
     * Integer.parseInt, so entries must stay plain digits; the first entry, "1000", is also the
     * value the checkbox sets when it selects index 0.
     */
    private static final String[] ADMIN_BANK = new String[]{
            "1000",
            "1500",
            "2000",
            "2500",
            "3000",
            "3500",
            "4000",
            "4500",
            "5000",
            "5500",
            "6000",
            "6500",
            "7000",
            "7500",
            "8000",
            "9500",
            "10000"
    };

    /**
     * Month counts for mSpinBln. The chosen count multiplies the per-month fee, so "3" with fee
     * "2500" gives admVal 7500.
     */
    private static final String[] JML_BLN = new String[]{
            "1",
            "2",
            "3",
            "4",
            "5"
    };

    /**
     * awal1..awal3 and akhir1..akhir3 show the leading and trailing template lines set in
     * setTextTemp; head1 and foot1 show the header and footer set in UpdateLay.
     */
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3, head1, foot1;
    /**
     * Start and end markers read by getsaveTelkom. A start marker is plain text or "text+n";
     * previewTelkom takes the text after it and cuts at the matching end marker. awalSnGet has no
     * end marker and instead narrows the text searched by the later fields.
     */
    String awalTglGet, akhirTglGet, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet;
    String awalBlGet, akhirBlGet, resultTgl, akhirRefGet, awalRefGet, awalTagGet, akhirTagGet, awalAdmGet;
    String akhirAdmGet;
    /**
     * mBitmap is the logo loaded by showLogo; mBitmapPrint is the copy scaled to printer width by
     * getLogo, or null when no logo could be read.
     */
    Bitmap mBitmap, mBitmapPrint;
    /**
     * Total amount, tagVal plus admVal, written by the amount step of previewTelkom or setManual.
     */
    int ttagVal;
    /**
     * Set by setTextTemp: a per-line flag is true when that template line has text, and bAwal or
     * bAkhir when at least one line of its block does. setDialog and both print methods read them,
     * so setTextTemp has to run before them.
     */
    boolean bAwal1, bAkhir1, bAkhir2, bAkhir3, bAwal2, bAwal3, bAwal, bAkhir;
    ImageView iLogo;
    LinearLayout lAwal, lAkhir;
    LinearLayout llPreview;
    Button mBtnPrint, mBtnShared;
    /**
     * Logo raster bytes built by getLogo for modes 1 and 2 and sent as they are by startPrintUsb;
     * null while no logo was prepared.
     */
    byte[] bitmapByte;
    Uri imageUri;
    LinearLayout tglLay, namaLay, bulanLay, smLay, refLay;
    /**
     * Starts true; previewTelkom resets it from validateText, and caught failures in previewTelkom
     * or setManual set it false, setManual itself never setting it true. onClick refuses to print
     * or share while it is false.
     */
    Boolean previewPrint = true;
    /**
     * Bill amount and admin fee in whole units. In all four branches of the amount step, ttagVal
     * ends equal to tagVal plus admVal.
     */
    public int tagVal, admVal;
    /**
     * Month count from mSpinBln. It is assigned only while a fee override and a month selection
     * are both active and is zeroed when the checkbox is cleared; a value above 1 adds the "(fee X
     * months)" suffix to rpadm.
     */
    private int blnVal;
    private TextView tglValue, idValue, namaValue, bulanValue, refValue, tagValue, admValue;
    private TextView ttagValue;
    private CheckBox mAdmCek;
    private LinearLayout mAdmSpin;
    private MaterialSpinner mSpinAdm;
    private String mSpinAdmVal;
    /**
     * textAdm holds the fee chosen in the spinner, or null when no override applies, in which case
     * the fee comes from resultAdm. A null resultNama, resultBl or resultRef hides its preview row
     * and is left out of the print.
     */
    private String textAdm, resultId, resultNama, resultBl, resultRef, resultTag, resultAdm, resultSn;
    /**
     * Formatted amounts shown and printed; rpadm may carry the month suffix, such as "7,500
     * (2,500X3)" in a locale that groups with commas.
     */
    private String rptag, rpadm, rpttag;
    /**
     * Fee formatted without the month suffix; assigned only when blnVal is above 1.
     */
    public String admF;
    /**
     * Names of the blocks ticked in the print dialog joined with " , ", for example "Logo ,
     * Akhiran". The print methods test it with contains, so null, or a string lacking a name,
     * skips that block.
     */
    public String templateChoose;
    public SharedPreferences shareTelkom;
    /**
     * The text that is parsed: inputStrukPreview if set, else inputStrukPrint, replaced by mManual
     * when setManual runs. startPrintBl and startPrintUsb return at once while it is null.
     */
    private String inputStrukText;
    /**
     * Groups thousands with the default locale's separator and shows no decimals: 125000 becomes
     * "125,000" in an English locale.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Names offered in the print dialog, filled by setDialog in the order Logo, Awalan, Akhiran.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Width code passed to printImage in mode 0: getLogo sets 0 for a 384-pixel logo and 1 for 576
     * pixels.
     */
    int type_printer = 0;
    private String headGet, footGet;
    /**
     * From the "tCheck" preference. When true, the extracted bill amount is read as a total that
     * already includes the extracted fee; when false it is the bill alone, and the fee is added on
     * top.
     */
    private boolean tagCheck;
    private LinearLayout adminLay;
    /**
     * Header position code read in getDataTemp; 1 when the key is unset.
     */
    private int spGet = 1;
    /**
     * Alignment byte derived from spGet in getDataTemp: codes 0, 1 and 2 give the same byte value,
     * any other code leaves the previous value.
     */
    byte headbyte1;
    private MaterialSpinner mSpinBln;
    private String mSpinBlnVal;
    /**
     * Row holding the month spinner, shown and hidden together with the fee spinner by the
     * checkbox.
     */
    private LinearLayout mBlnSpin;

    /**
     * True once showLogo loaded a logo; it adds "Logo" to the dialog list and lets getLogo run.
     */
    Boolean bLogo = false;

    /**
     * Loads settings, binds views, parses or takes the manual data, fills the preview and wires
     * the controls, in an order where later steps read what earlier ones set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_telkom);

        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setHomeButtonEnabled(true);
        }
        SwipeBackLayout swipeLayout = findViewById(R.id.swipe_layout);
        swipeLayout.setEnableFlingBack(false);

        // These inherited loaders run before anything reads their settings; getDataTemp, shown
        // below, sets headGet and footGet, on which UpdateLay calls isEmpty, so it has to stay
        // above UpdateLay.
        getBundle();
        getTemp();
        getpref(this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        getDataTemp();
        getgaris();

        // Binds the views that UpdateLay, setTextData and the listeners below use, so it comes
        // before them.
        InitUIControl();

        // Hidden here; UpdateLay shows it again unless preview is set.
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        // R.id.admin_spin, the same view InitUIControl already bound to mAdmSpin.
        adminLay = findViewById(R.id.admin_spin);

        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);
        // Needs mBtnShared and adminLay assigned above, the views from InitUIControl, and headGet
        // and footGet from getDataTemp; without them it fails on a null.
        UpdateLay();

        // inputStrukPreview is checked second, so it wins when both are set.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
        }
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
        }

        // The markers have to be loaded before the first parse reads them.
        getsaveTelkom();
        // An empty mManual means the text is parsed by markers; otherwise the manually entered
        // values are used.
        if(mManual.isEmpty()){
            previewTelkom();
        } else {
            setManual();
        }
        // Parsed data reaches the views only when the ID and amount markers are set, else a toast
        // reports the empty setup and the views stay blank; manual data is shown directly.
        if(mManual.isEmpty()){
            if (validateText()) {
                setTextData();
            } else {
                showToasty("Setup is empty", 1);
            }
        } else {
            setTextData();
        }
        // Ticking starts a fee override at the first entries of both spinners (fee 1000, one
        // month) and recomputes. Clearing drops the override and zeroes blnVal so the month suffix
        // disappears, and the fee again comes from the extracted or default value.
        mAdmCek.setOnClickListener(view -> {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                if(mManual.isEmpty()){
                    previewTelkom();
                } else {
                    setManual();
                }
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                blnVal = 0;
                if(mManual.isEmpty()){
                    previewTelkom();
                } else {
                    setManual();
                }
                setTextData();
            }
        });
        // Both helpers set their value to null before attaching the listener, so no override is
        // active until the user picks a value or ticks the checkbox.
        spinAdmListener();
        spinBlnListener();
        // setTextTemp sets bAwal and bAkhir and showLogo sets bLogo, which setDialog reads, so
        // setDialog has to stay last.
        setTextTemp();
        showLogo();
        setDialog();

        Log.e(TAG,"Send status "+inputStrukPreview);
        Log.e(TAG,"Send status "+inputStrukPrint);
    }

    /**
     * Builds the print-dialog choices from the blocks that have content. The strings have to match
     * the contains checks in printText and startPrintUsb; list is not cleared, so a second call
     * would append the names again.
     */
    private void setDialog() {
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
     * Switches between the preview-only state, when preview is non-null, which hides print, share
     * and admin controls, and the printable state, then applies header and footer alignment and
     * texts.
     */
    private void UpdateLay(){
        if(preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        } else {
            // The admin row is shown but the fee spinner stays hidden until the checkbox is
            // ticked; in both states the checkbox starts cleared.
            mBtnPrint.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            mSpinAdm.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        }
        // Alignment code 0 is start, 1 centre, 2 end; other codes leave the layout gravity as it
        // is. The template-line codes in setTextTemp use a different order, where 0 is centre.
        switch (headAlign){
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

        switch (footAlign){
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

        // Empty header or footer text falls back to head_telkom and foot_telkom, the same
        // fallbacks both print paths use.
        if(!headGet.isEmpty()){
            head1.setText(headGet);
        } else {
            head1.setText(R.string.head_telkom);
        }
        if(!footGet.isEmpty()){
            foot1.setText(footGet);
        } else {
            foot1.setText(R.string.foot_telkom);
        }
    }

    /**
     * Loads the fee choices and recomputes on each selection: the chosen fee becomes textAdm,
     * previewTelkom or setManual rebuilds the amounts, and setTextData refreshes the views.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {
            // Echoes the chosen item in a Snackbar before recomputing.
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if(mManual.isEmpty()){
                previewTelkom();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * Same flow for the month count. The count takes effect only while textAdm is non-null,
     * because the amount step reads mSpinBlnVal inside the override branch.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if(mManual.isEmpty()){
                previewTelkom();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * True only when the ID and bill-amount markers, start and end, are all non-empty; name,
     * month, reference, fee, date and SN markers are optional. previewTelkom uses the result as
     * the starting value of previewPrint.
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
     * Binds layout views to fields; mAdmSpin is bound here and the same R.id.admin_spin view is
     * bound again as adminLay in onCreate.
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
        llPreview = findViewById(R.id.previewTelkom);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        bulanValue = findViewById(R.id.bulan);
        refValue = findViewById(R.id.ref);
        tglLay = findViewById(R.id.tgllay);
        namaLay = findViewById(R.id.namalay);
        bulanLay = findViewById(R.id.bulanlay);
        smLay = findViewById(R.id.stand_meterlay);
        refLay = findViewById(R.id.reflay);
        tagValue = findViewById(R.id.tag);
        admValue = findViewById(R.id.adm);
        ttagValue = findViewById(R.id.ttag);
        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);
        mBlnSpin = findViewById(R.id.bulan_spin);
        mSpinBln = findViewById(R.id.spin_bln);
        head1 = findViewById(R.id.headTelkom);
        foot1 = findViewById(R.id.footTelkom);
    }

    /**
     * Pushes the result fields into the preview. With tglSet 2 the formatted current date is shown
     * when dateshow is on; other values show the extracted resultTgl, falling back to the
     * formatted date when nothing was extracted.
     */
    private void setTextData() {
        // tanggal is formatted from date with formatTanggal in the Indonesian locale only while it
        // is still null, so setManual's own stamp is kept.
        if(tanggal == null) {
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }
        if(tglSet == 2) {
            if (dateshow) {
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }
            resultTgl = tanggal;
            tglValue.setText(resultTgl);
        } else {
            // Once resultTgl is filled with tanggal on the fallback path, later calls see it as
            // non-null and keep that value.
            if (resultTgl != null) {
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            } else {
                resultTgl = tanggal;
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            }
        }
        // ID and amount views are set even when null; unlike name, month and reference, their rows
        // have no visibility toggle in updatetextview.
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        bulanValue.setText(resultBl);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);
        updatetextview();
    }

    /**
     * Builds the result fields from manual values instead of parsing. It sets inputStrukText to
     * mManual so the print methods' null check passes, and stamps tanggal with the current date
     * and time with dateshow on.
     */
    private void setManual() {
        inputStrukText = mManual;
        Date mDate = new Date();
        String dateToStr1 = formatDate(mDate, "dd/MM/yyyy", new Locale("id"));
        String dateToStr2 = formatDate(mDate, "HH:mm", new Locale("id"));
        // Format is dd/MM/yyyy, a space, then HH:mm.
        tanggal = dateToStr1 + " " + dateToStr2;
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;
        // The name is cut so that name length plus tabSize fits in 21: with tabSize 8, a
        // 20-character name keeps its first 13 characters.
        if(mNamaGet.length() + tabSize > 21){
            resultNama = mNamaGet.substring(0, 21-tabSize);
        } else {
            resultNama = mNamaGet;
        }
        resultBl = mBlGet;
        resultRef = mRefGet;
        // An empty manual fee falls back to adminPref.
        if(!mAdmGet.isEmpty()){
            resultAdm = mAdmGet;
        } else {
            resultAdm = adminPref;
        }
        resultTag = mTagGet;
        // Amount step, also in previewTelkom but switched by mtCheck. Example: fee 2500 for 2
        // months gives admVal 5000; with resultAdm 2500, selisih is 2500. If mtCheck is false and
        // resultTag is 100000, tagVal is 100000 and ttagVal 105000. If true, 100000 is read as a
        // total that held the old 2500 fee, so ttagVal becomes 102500 and tagVal 97500.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                int adm1 = Integer.parseInt(resultAdm);
                int selisih = admVal - adm1;
                if (!mtCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + selisih;
                    tagVal = ttagVal - admVal;
                }
            } else {
                admVal = Integer.parseInt(resultAdm);
                if (!mtCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;
                }

            }
            // More than one month appends the per-month fee and count: fee 2500 for 3 months gives
            // "7,500 (2,500X3)" in an English locale.
            if (blnVal > 1) {
                String admVal2 = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + admVal2;
            } else {
                rpadm = formatter.format(admVal);
            }
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e) {
            // A non-numeric or null amount leaves the earlier formatted values in place and blocks
            // printing and sharing.
            previewPrint = false;
        }
    }

    /**
     * Matches row visibility to the current results: the date row follows the same tglSet rule as
     * setTextData, and a null name, month or reference hides its row.
     */
    private void updatetextview() {
        if(tglSet == 2){
            if (dateshow) {
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }
        } else {
            if (resultTgl != null) {
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }
        }
        if (resultNama == null) {
            namaLay.setVisibility(View.GONE);
        } else {
            namaLay.setVisibility(View.VISIBLE);
        }
        if (resultBl == null) {
            bulanLay.setVisibility(View.GONE);
        } else {
            bulanLay.setVisibility(View.VISIBLE);
        }
        if (resultRef == null) {
            refLay.setVisibility(View.GONE);
        } else {
            refLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the configured leading and trailing template lines and records which have text in the
     * b* flags; a block's container is visible when at least one of its three lines has text.
     */
    private void setTextTemp() {
        int length1 = awal1get.length();
        int length2 = awal2get.length();
        int length3 = awal3get.length();

        if (length1 > 0 | length2 > 0 | length3 > 0) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }

        if (length1 > 0) {
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }
        if (length2 > 0) {
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }
        if (length3 > 0) {
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        } else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }

        int length11 = akhir1get.length();
        int length21 = akhir2get.length();
        int length31 = akhir3get.length();

        if (length11 > 0 | length21 > 0 | length31 > 0) {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        } else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }

        if (length11 > 0) {
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        } else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }
        if (length21 > 0) {
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        } else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }
        if (length31 > 0) {
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        } else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }
        // Position code 0 is centre, 1 start, 2 end; the print paths map the same codes to printer
        // alignments 1, 0 and 2 so paper and preview agree.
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
     * Reads the markers from the private "TelkomInput" preferences. Missing keys read as empty
     * strings, which the parse treats as an absent optional field, and tCheck defaults to false.
     */
    private void getsaveTelkom() {
        shareTelkom = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);

        awalTglGet = shareTelkom.getString("awalTgl", "");
        akhirTglGet = shareTelkom.getString("akhirTgl", "");

        awalIdGet = shareTelkom.getString("awalId", "");
        akhirIdGet = shareTelkom.getString("akhirId", "");

        awalSnGet = shareTelkom.getString("awalSn", "");

        awalNamaGet = shareTelkom.getString("awalNama", "");
        akhirNamaGet = shareTelkom.getString("akhirNama", "");

        awalBlGet = shareTelkom.getString("awalBl", "");
        akhirBlGet = shareTelkom.getString("akhirBl", "");

        awalRefGet = shareTelkom.getString("awalRef", "");
        akhirRefGet = shareTelkom.getString("akhirRef", "");

        awalTagGet = shareTelkom.getString("awalTag", "");
        akhirTagGet = shareTelkom.getString("akhirTag", "");

        awalAdmGet = shareTelkom.getString("awalAdm", "");
        akhirAdmGet = shareTelkom.getString("akhirAdm", "");

        tagCheck = shareTelkom.getBoolean("tCheck", false);

    }

    /**
     * Extracts the fields from inputStrukText and computes the amounts into the result and rp
     * fields. A caught lookup failure sets previewPrint false and leaves that field's earlier
     * value and the other fields as they are.
     */
    private void previewTelkom() {
        previewPrint = validateText();
        String keyInput = inputStrukText;
        // Newlines, carriage returns and tabs are removed so markers are matched against one
        // continuous string even when the text spanned several lines.
        String keyStrInput = keyInput.replaceAll("\n", "").replaceAll("\\r", "").replaceAll("\\t", "");

        try {
            // Marker "text+n" picks the piece after the n-th occurrence of text: for input "A 1 A
            // 22 B" and marker "A+2", splitting on "A" gives "", " 1 " and " 22 B", and piece 2 is
            // " 22 B". A plain marker uses piece 1, the text after its first occurrence.
            if (awalIdGet.contains("+")) {
                String[] multaddr1 = awalIdGet.split(Pattern.quote("+"));
                String constaddr1 = multaddr1[0];
                String value1 = multaddr1[1];
                try {
                    int getIndex = Integer.parseInt(value1);
                    String awlIdD = keyStrInput.split(Pattern.quote(constaddr1))[getIndex];
                    try {
                        // Text before the end marker with non-digits removed: " 0212345 END" cut
                        // at "END" gives " 0212345 ", then "0212345".
                        resultId = awlIdD.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awlIdD = keyStrInput.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = awlIdD.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Covers a start marker that does not occur, or an index beyond the pieces, where the
            // needed piece does not exist.
            previewPrint = false;
        }

        // A non-empty SN marker narrows the search so that later fields look only in the text
        // after its first occurrence; with no marker the whole text is searched.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = keyStrInput.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                previewPrint = false;
            }
            // resultSn still null here means the marker was missing and no earlier parse filled
            // it; the method returns before the amount step runs.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = keyStrInput;
        }
        Log.e(TAG,"status SN" + resultSn);

        // Optional name field: skipped when its start marker is empty, truncated to 21 minus
        // tabSize as in setManual, and not filtered to digits.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] multaddr1 = awalNamaGet.split(Pattern.quote("+"));
                    String constaddr1 = multaddr1[0];
                    String value1 = multaddr1[1];
                    try {
                        int getIndex = Integer.parseInt(value1);
                        String awlIdD = resultSn.split(Pattern.quote(constaddr1))[getIndex];
                        try {
                            resultNama = awlIdD.split(Pattern.quote(akhirNamaGet))[0];
                            if(resultNama.length() + tabSize > 21){
                                resultNama = resultNama.substring(0, 21-tabSize);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awlIdD = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        resultNama = awlIdD.split(Pattern.quote(akhirNamaGet))[0];
                        if(resultNama.length() + tabSize > 21){
                            resultNama = resultNama.substring(0, 21-tabSize);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }

                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // Optional month field, kept as the raw text between its markers.
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String[] multaddr1 = awalBlGet.split(Pattern.quote("+"));
                    String constaddr1 = multaddr1[0];
                    String value1 = multaddr1[1];
                    try {
                        int getIndex = Integer.parseInt(value1);
                        String awlIdD = resultSn.split(Pattern.quote(constaddr1))[getIndex];
                        try {
                            resultBl = awlIdD.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awlIdD = resultSn.split(Pattern.quote(awalBlGet))[1];
                    try {
                        resultBl = awlIdD.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // Optional reference field, extracted the same way as the month.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] multaddr1 = awalRefGet.split(Pattern.quote("+"));
                    String constaddr1 = multaddr1[0];
                    String value1 = multaddr1[1];
                    try {
                        int getIndex = Integer.parseInt(value1);
                        String awlIdD = resultSn.split(Pattern.quote(constaddr1))[getIndex];
                        try {
                            resultRef = awlIdD.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awlIdD = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = awlIdD.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // The bill amount is extracted without an emptiness check on its marker. Only digits are
        // kept, so " Rp 125.000 " becomes "125000".
        try {
            if (awalTagGet.contains("+")) {
                String[] multaddr1 = awalTagGet.split(Pattern.quote("+"));
                String constaddr1 = multaddr1[0];
                String value1 = multaddr1[1];
                try {
                    int getIndex = Integer.parseInt(value1);
                    String awlIdD = resultSn.split(Pattern.quote(constaddr1))[getIndex];
                    try {
                        String tag = awlIdD.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (tag.contains(".")) {
                            resultTag = tag.split(Pattern.quote("."))[0] + tag.split(Pattern.quote("."))[1];
                        } else {
                            if (tag.contains(",")) {
                                resultTag = tag.split(Pattern.quote(","))[0] + tag.split(Pattern.quote(","))[1];
                            } else {
                                resultTag = tag;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String awlIdD = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String tag = awlIdD.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (tag.contains(".")) {
                        resultTag = tag.split(Pattern.quote("."))[0] + tag.split(Pattern.quote("."))[1];
                    } else {
                        if (tag.contains(",")) {
                            resultTag = tag.split(Pattern.quote(","))[0] + tag.split(Pattern.quote(","))[1];
                        } else {
                            resultTag = tag;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            previewPrint = false;
        }
        // Fee uses the same digit-only extraction; with no fee marker the inherited default
        // adminPref is used.
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String[] multaddr1 = awalAdmGet.split(Pattern.quote("+"));
                    String constaddr1 = multaddr1[0];
                    String value1 = multaddr1[1];
                    try {
                        int getIndex = Integer.parseInt(value1);
                        String awlIdD = resultSn.split(Pattern.quote(constaddr1))[getIndex];
                        try {
                            String adm = awlIdD.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                            if (adm.contains(".")) {
                                resultAdm = adm.split(Pattern.quote("."))[0] + adm.split(Pattern.quote("."))[1];
                            } else {
                                if (adm.contains(",")) {
                                    resultAdm = adm.split(Pattern.quote(","))[0] + adm.split(Pattern.quote(","))[1];
                                } else {
                                    resultAdm = adm;
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awlIdD = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        String adm = awlIdD.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (adm.contains(".")) {
                            resultAdm = adm.split(Pattern.quote("."))[0] + adm.split(Pattern.quote("."))[1];
                        } else {
                            if (adm.contains(",")) {
                                resultAdm = adm.split(Pattern.quote(","))[0] + adm.split(Pattern.quote(","))[1];
                            } else {
                                resultAdm = adm;
                            }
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
        // Optional date text, kept raw; setTextData shows it only when tglSet is not 2.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] multaddr1 = awalTglGet.split(Pattern.quote("+"));
                    String constaddr1 = multaddr1[0];
                    String value1 = multaddr1[1];
                    try {
                        int getIndex = Integer.parseInt(value1);
                        String awlIdD = resultSn.split(Pattern.quote(constaddr1))[getIndex];
                        try {
                            resultTgl = awlIdD.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String awlIdD = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = awlIdD.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // Same amount step as in setManual, but switched by the stored tagCheck preference instead
        // of mtCheck; see the worked example there.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                // resultAdm has to parse even with an override, because selisih needs it; if it
                // does not, the whole amount step is abandoned.
                int adm1 = Integer.parseInt(resultAdm);
                int selisih = admVal - adm1;
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + selisih;
                    tagVal = ttagVal - admVal;
                }
            } else {
                admVal = Integer.parseInt(resultAdm);
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;
                }

            }
            if (blnVal > 1) {
                String admVal2 = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + admVal2;
            } else {
                rpadm = formatter.format(admVal);
            }
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
        // Leading spaces left between marker and value are stripped; trailing spaces stay.
        if (resultId != null) {
            resultId = resultId.replaceFirst("^ *", "");
        }
        if (resultNama != null) {
            resultNama = resultNama.replaceFirst("^ *", "");
        }
        if (resultBl != null) {
            resultBl = resultBl.replaceFirst("^ *", "");
        }
        if (resultRef != null) {
            resultRef = resultRef.replaceFirst("^ *", "");
        }

    }

    /**
     * Mode 0 prints through the BLUETOOTH_PRINTER object, modes 1 and 2 through SendDataByte and
     * SendDataString; other modes print nothing.
     */
    private void startPrint() {
        switch (ConnectFragment.currentMode) {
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
     * Writes the receipt to BLUETOOTH_PRINTER in order: optional leading block, header, separator,
     * date, ID, name, month, reference, amounts, footer, information line and optional trailing
     * block. Alignment is set before the lines it applies to and put back to 0 afterwards, so
     * later lines start left-aligned.
     */
    private void printText() {

        // Leading block only when "Awalan" was ticked; position codes map 0 to 1, 1 to 0 and 2 to
        // 2.
        if (templateChoose != null && templateChoose.contains("Awalan")) {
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
            if (bAwal1) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal1get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal2) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal2get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal3) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal3get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            // The separator after the block is printed left-aligned.
            if (bAwal) {
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        // headbyte and footbyte, inherited alignment bytes, set the header and footer alignment;
        // the body goes back to 0.
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(!headGet.isEmpty() ? headGet : getResources().getString(R.string.head_telkom));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();


        // Mirrors setTextData: formatted tanggal when tglSet is 2 and dateshow is on, otherwise
        // resultTgl when present, which setTextData already filled from tanggal when nothing was
        // extracted.
        if(tglSet == 2) {
            if (dateshow) {
                // tabLong has two string slots filled with the label and ":", and the value
                // follows after a space.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        } else {
            if (resultTgl != null) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultTgl);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }

        // The ID line is printed whatever resultId holds; a null prints as "null".
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.no_jastel), ":"));
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than 20 characters goes on its own line, right-aligned; a shorter one
            // follows the label.
            if (resultNama.length() > 20) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultNama);

            } else {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        if (resultBl != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.bl_th), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }

        if (resultRef != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A reference longer than 20 characters goes on its own line, centred.
            if(resultRef.length() > 20){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultRef);
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultRef);
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.LF();


        // Amounts are right-justified to 12 characters after "Rp": "125,000" becomes " Rp
        // 125,000". The CR after each runs even when the amount is null, so the line count stays
        // the same.
        if (rptag != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
        }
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
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(!footGet.isEmpty() ? footGet : getResources().getString(R.string.foot_telkom));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi_telkom));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // Trailing block only when "Akhiran" was ticked, after a left-aligned separator and with
        // the same position mapping as the leading block; here a CR comes before each line rather
        // than after.
        if (templateChoose != null && templateChoose.contains("Akhiran")) {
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

            if (bAkhir1) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir1get);
            }
            if (bAkhir2) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir2get);
            }
            if (bAkhir3) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);
            }
        }
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
    }
    /**
     * Bluetooth print: stops with a toast when no printer is connected, sets up spacing and font,
     * prints the logo if chosen, then the text, and ends with the finish dialog or, on the logo
     * path, by closing the screen.
     */
    private void startPrintBl() {
        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }

        if (inputStrukText == null)
            return;

        showProgressDialogSmall();


        // Begin, a line feed and the default settings come first, so the line spacing and font set
        // next are not overridden.
        ConnectFragment.BLUETOOTH_PRINTER.Begin();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
        ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);
        // fontSize 5 selects bold, other positive sizes enlarge the font, and zero or below
        // selects a character font through charbyte.
        if (fontSize > 0) {
            if (fontSize == 5) {
                ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        } else {
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }

        // With a logo, the text is sent on executorService after a pause of delayLogo seconds;
        // that path adds two CRs and calls finish without showing the finish dialog.
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (mBitmapPrint != null) {
                ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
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
                // Logo ticked but getLogo left mBitmapPrint null: text only.
                printText();
                hideProgressDialog();
                printFinish();
            }
        }
        else {
            printText();
            hideProgressDialog();
            printFinish();
        }
    }

    /**
     * Same receipt as printText, sent through SendDataByte and SendDataString. Command.ESC_Align
     * is a shared static array whose third byte carries the alignment; it is overwritten before
     * every send, so each assignment has to stay right before its SendDataByte. This path has no
     * connection check and no progress dialog.
     */
    private void startPrintUsb() {


        if (inputStrukText == null)
            return;

        // Printer initialise, then left alignment before the optional logo bytes from getLogo.
        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (bitmapByte != null) {
                ConnectFragment.SendDataByte(bitmapByte);
            }
        }

        if (templateChoose != null && templateChoose.contains("Awalan")) {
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
            if (bAwal1) {
                ConnectFragment.SendDataString(awal1get);
            }
            if (bAwal2) {
                ConnectFragment.SendDataString(awal2get);
            }
            if (bAwal3) {
                ConnectFragment.SendDataString(awal3get);
            }
            if (bAwal) {
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(garisText);
            }
        }
        // Header alignment from headbyte, then back to left for the separator and body.
        Command.ESC_Align[2] = (byte) headbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(!headGet.isEmpty() ? headGet : getResources().getString(R.string.head_telkom));
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);

        if(tglSet == 2) {
            if (dateshow) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + tanggal);
            }
        } else {
            if (resultTgl != null) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
            }
        }
        ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.no_jastel), ":") + " " + resultId);

        // Long names: the label on one line, then the name right-aligned (2), then back to 0.
        if (resultNama != null) {
            if (resultNama.length() > 20) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                Command.ESC_Align[2] = 0x02;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultNama);
            } else {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
            }
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }

        if (resultBl != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.bl_th), ":") + " " + resultBl);
        }

        // Long references are centred (1) on their own line, then alignment returns to 0.
        if (resultRef != null) {
            if (resultRef.length() > 20) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":"));
                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultRef);
            } else {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + resultRef);
            }
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }

        ConnectFragment.SendDataString(garisText);

        // Same 12-character right-justified amount format as printText, but null amounts are
        // skipped entirely.
        if (rptag != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tagihan), ":") + String.format(" %s %12s", "Rp", rptag));
        }
        if (rpadm != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", rpadm));
        }
        if (rpttag != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.total_tag), ":") + String.format(" %s %12s", "Rp", rpttag));
        }

        ConnectFragment.SendDataString(garisText);

        // Footer alignment from footbyte applies to the footer and information line.
        Command.ESC_Align[2] = (byte) footbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(!footGet.isEmpty() ? footGet : getResources().getString(R.string.foot_telkom));
        ConnectFragment.SendDataString(getResources().getString(R.string.informasi_telkom));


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
        // Ends with the finish dialog, which can add a feed line.
        printFinishUsb();
    }

    /**
     * Print and share both need previewPrint; otherwise a toast asks to recheck the setup.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_print:
                if (previewPrint == true) {
                    printChoice();
                } else {
                    showToasty("INVALID result\ncek ulang setup",1);
                }
                break;
            case R.id.shared:
                if (previewPrint == true) {
                    sharedChoice();
                } else {
                    showToasty("INVALID result\ncek ulang setup",1);
                }
                break;
        }
    }

    /**
     * Single-choice dialog over R.array.shared_item: the item "Text" shares the text summary, any
     * other item the preview image.
     */
    public void sharedChoice(){
        final String[] items = getResources().getStringArray(R.array.shared_item);
        final AlertDialog.Builder builder = new AlertDialog.Builder(PreviewTelkom.this);
        builder.setTitle("Choose an item");
        builder.setSingleChoiceItems(items, -1, (di, i) -> {
            showToasty(items[i], 3);
            if (items[i].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            di.dismiss();
        });
        builder.create().show();
    }

    /**
     * Plain-text summary of the bill. A missing name or month is left out; other null fields
     * appear as the word "null".
     */
    private void sharedText() {
        // Example: "Tagihan TELKOM 0212345", a blank line, then
        // "NAME/PTAG:month/TAG:125,000/ADM:2,500/TTAG:127,500"; the amounts are the rp strings, so
        // ADM may include the month suffix.
        String textToSend = "Tagihan TELKOM " + resultId + "\n" +
                "\n" + Objects.toString(resultNama, "") + "/PTAG:" + Objects.toString(resultBl, "") + "/TAG:" + rptag +"/ADM:" + rpadm + "/TTAG:" + rpttag;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Tagihan TELKOM");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
        startActivity(Intent.createChooser(sendIntent, "Choose an app"));
    }

    /**
     * Renders the preview layout to a bitmap, then, once storage permissions are granted, writes
     * it as a JPEG temp file and opens a share chooser with its file URI. The bitmap is taken
     * before the permission prompt, so it shows the preview as it was when share was chosen.
     */
    private void sharedImage() {
        showProgressDialogSmall();
        Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        PermissionUtils.requestPermission(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    // File.createTempFile needs the ".temp" directory under external storage, so
                    // it is made first. The JPEG is written at quality 100.
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                    File imagePath = File.createTempFile("bitmap", ".jpg", new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.temp/"));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageShared.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] bitmapdata = bytes.toByteArray();
                    FileOutputStream fos = new FileOutputStream(imagePath);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    Uri resultUri = Uri.fromFile(imagePath);
                    if (resultUri != null) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setType("image/jpeg");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
                        startActivity(Intent.createChooser(sendIntent, "Choose an app"));
                        hideProgressDialog();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showToasty("Gagal membagikan gambar", 1);
                }
            }

            // Denied permissions close the progress dialog and share nothing.
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                hideProgressDialog();
            }
        });
    }


    /**
     * Asks which template blocks to print when at least one exists; otherwise prints straight away
     * with templateChoose still null, so no optional block is printed.
     */
    public void printChoice(){
        MaterialDialog.Builder printdialog = new MaterialDialog.Builder(PreviewTelkom.this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    // Clear empties the ticked items; autoDismiss(false) keeps the dialog open
                    // afterwards.
                    showToasty("Tidak menggunakan template",3);
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // The selected indices are only logged; the blocks to print come from
                    // templateChoose, set by the multi-choice callback. getLogo runs before
                    // startPrint so the scaled logo or its bytes are ready.
                    Integer[] getChoice = dialog.getSelectedIndices();
                    StringBuilder sb = new StringBuilder();
                    for (Integer i : getChoice) {
                        sb.append(i);
                        sb.append(" , ");
                    }
                    Log.d("PreviewTelkom", sb.toString());
                    getLogo();
                    startPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback() // the callback will always be called, to check if selection is still allowed
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        // The negative button ticks all items and, with autoDismiss(false), leaves the dialog
        // open; the positive handler dismisses it itself.
        if(!list.isEmpty()) {
            printdialog
                    .onNegative((dialog, which) -> dialog.selectAllIndices())
                    .negativeText("Plih Semua")
                    .items(list)
                    .itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                        // Rebuilds templateChoose from the ticked texts on each call, such as
                        // "Logo , Akhiran"; returning true accepts the selection change.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) {
                                sb.append(" , ");
                            }
                            sb.append(text[i]);
                        }
                        Log.d("PreviewTelkom", sb.toString());
                        templateChoose = sb.toString();
                        return true;
                    });
            printdialog.show();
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
     * Asks whether to add paper for cutting: yes sends two CRs to BLUETOOTH_PRINTER, and either
     * answer closes the screen.
     */
    private void printFinish() {
        new MaterialDialog.Builder(PreviewTelkom.this)
                .title("Finish Print")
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
     * Same question for the byte path; yes sends one newline string before closing.
     */
    private void printFinishUsb() {
        new MaterialDialog.Builder(PreviewTelkom.this)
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
     * Prepares the logo for the current output path: takes the bitmap behind iLogo, scales it to
     * 384 or 576 pixels wide by ConnectFragment.currentSize, then for mode 0 stores the width code
     * in type_printer and for modes 1 and 2 converts it into bitmapByte. The greyscale filter from
     * showLogo is a view setting, so the stored image is used. A null drawable shows a toast and
     * nulls mBitmapPrint.
     */
    private void getLogo(){
        if(bLogo) {
            try {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();
                // Size codes other than 0 and 1 leave the bitmap unscaled and bitmapByte and
                // type_printer unchanged.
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
            } catch (NullPointerException e) {
                showToasty("Logo null",1);
                mBitmapPrint = null;
            }
        }
    }

    /**
     * Loads logo.png from the images directory through ImageSaver into iLogo, shown in greyscale
     * by a zero-saturation colour matrix. A previous bitmap is recycled first to free its pixels.
     * bLogo records whether a logo loaded, which decides the "Logo" dialog item and whether
     * getLogo does anything.
     */
    private void showLogo() {

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        ImageSaver imageSaver = new ImageSaver(this);
        mBitmap = imageSaver
                .setFileName("logo.png")
                .setDirectoryName("images")
                .load();

        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);

        if (mBitmap != null) {
            iLogo.setVisibility(View.VISIBLE);
            bLogo = true;
        } else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
        }
    }

    private void getDataTemp() {

        SharedPreferences prefs = getSharedPreferences("TelkomTemp", Context.MODE_PRIVATE);

        spGet = prefs.getInt("spPos", 1);

        headGet = prefs.getString("head", "");
        headGet = headGet.replace("@@z", System.getProperty("line.separator"));

        footGet = prefs.getString("foot", "");
        footGet = footGet.replace("@@z", System.getProperty("line.separator"));

        // Maps position codes 0, 1 and 2 to headbyte1; other codes leave it unchanged.
        switch (spGet) {
            case 0:
                headbyte1 = 0x00;
                break;
            case 1:
                headbyte1 = 0x01;
                break;
            case 2:
                headbyte1 = 0x02;
                break;
        }
    }
}
