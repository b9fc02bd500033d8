/*
 * Builds an on-screen preview of a receipt, either from pasted text or from values entered by
 * hand, then prints it or shares it as text or a JPEG. For pasted text, previewPasca cuts each
 * field out of the input using start/end marker pairs read from the "PascaInput" preferences,
 * while setManual takes values the activity already holds. Both compute the amount, admin and
 * total into shared fields, and setTextData copies those fields into the views. The admin checkbox
 * and two spinners let the user override the admin fee per month and recompute everything.
 * previewPrint records whether parsing worked and gates printing and sharing; printing goes
 * through printChoice, then startPrint picks the Bluetooth path or the raw ESC/POS byte path by
 * ConnectFragment.currentMode.
 */
package com.torvitra.struk.preview;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
 * Much of the state used here (tapRem, tabLong, garisText, headbyte, footbyte, rewardPoint, the
 * awal*get and akhir*get strings, the manual m*Get values) is inherited and read or written
 * directly, so onCreate must load it before any view is filled.
 */
public class PreviewPascabayar extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewPascabayar";
    private static final String title = "Pascabayar Preview";
    private TextView tglValue;
    private TextView namaValue;
    private TextView tarifValue;
    private TextView bulanValue;
    private TextView smValue;
    private TextView refValue;
    private TextView tagValue;
    private TextView admValue;
    private TextView idValue;
    private TextView ttagValue;
    /**
     * Parsed or manually entered values. Name, bl, sm, ref and the combined tarif stay null when
     * their marker is empty or not found, and a null value hides the row in the preview and skips
     * the line when printing.
     */
    String resultTgl;
    private String resultId;
    private String resultNama;
    private String resultTrf;
    private String resultDaya;
    private String tarif;
    private String resultBl;
    private String resultSm;
    private String resultRef;
    private String resultTag;
    private String resultSn;
    /**
     * rpadm, rptag and rpttag hold the formatted amount strings that are shown, printed and
     * shared. They are only replaced when the amount computation finishes without a parse error.
     */
    private String rpadm;
    private String resultAdm;
    private String rptag;
    private String rpttag;
    /**
     * mBitmap is the saved logo loaded for the preview; mBitmapPrint is the scaled bitmap sent to
     * the printer.
     */
    Bitmap mBitmap, mBitmapPrint;
    Uri imageUri;

    /**
     * Whether the current parse produced usable values. previewPasca starts it from validateText
     * and clears it on any failed split or number parse, and onClick refuses to print or share
     * while it is false. Only the next previewPasca call can set it back to true.
     */
    Boolean previewPrint = true;

    /**
     * Selected spinner items as strings. A null mSpinBlnVal means no month count was chosen, so
     * the chosen fee counts once.
     */
    private String mSpinAdmVal;
    private String mSpinBlnVal;
    /**
     * Integer amounts from the last computation: tagVal without admin, admVal the admin applied,
     * and ttagVal their sum. admF is admVal formatted and used in the multi-month label.
     */
    public int tagVal, admVal;
    int ttagVal;
    /**
     * Month multiplier parsed from mSpinBlnVal during a computation. It keeps its value across
     * recomputations and drops to 0 only when the admin checkbox is cleared; a value above 1 adds
     * the "(fee X months)" suffix.
     */
    private int blnVal;
    public String admF;

    /**
     * Per-month admin fee chosen in the spinner. Null means the admin figure from the input text,
     * or adminPref, is used instead.
     */
    private String textAdm;

    /**
     * Loaded from the "tCheck" preference. When true, the parsed amount is treated as already
     * including the input's own admin, so the computation takes admin away instead of adding it.
     */
    private boolean tagCheck;

    /**
     * Fee choices for the admin spinner. Index 0, "1000", is the value the checkbox handler
     * assumes when it resets the selection.
     */
    private static final String[] ADMIN_BANK = new String[]{
            "1000", "1500", "2000",
            "2500", "3000", "3500",
            "4000", "4500", "5000",
            "5500", "6000", "6500",
            "7000", "7500", "8000",
            "9500", "10000"
    };

    /**
     * Month counts used as a multiplier on the chosen admin fee.
     */
    private static final String[] JML_BLN = new String[]{
            "1", "2", "3", "4", "5"
    };

    /**
     * Groups thousands and drops decimals, using the default locale's separator: 105000 formats as
     * "105,000" in an English locale.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    ImageView iLogo;
    LinearLayout lAwal, lAkhir, tglLay, namaLay, tarifLay, bulanLay, smLay, refLay;
    LinearLayout llPreview;
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3, foot1, head1;
    String awalTglGet, akhirTglGet;
    private String inputStrukText, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalBlGet, akhirBlGet, awalTrfGet, akhirTrfGet, awalDayaGet, akhirDayaGet,
            awalSmGet, akhirSmGet, awalRefGet, akhirRefGet, awalTagGet, akhirTagGet, awalAdmGet, akhirAdmGet;
    private LinearLayout mBlnSpin;
    private CheckBox mAdmCek;
    private LinearLayout mAdmSpin, adminLay;
    private MaterialSpinner mSpinAdm, mSpinBln;
    Button mBtnPrint, mBtnShared;
    public SharedPreferences sharePasca;
    public String templateChoose;
    /**
     * Set by setTextTemp. bAwal and bAkhir tell whether any line of a block is non-empty, and so
     * whether the block is offered in the print dialog. The numbered flags tell whether each
     * single line is printed.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3, bAkhir, bAkhir1, bAkhir2, bAkhir3;
    /**
     * ESC/POS raster bytes of the logo built by getLogo. startPrintUsb prints a logo only when
     * this is non-null.
     */
    byte[] bitmapByte;
    byte headbyte1;
    /**
     * Section names offered in the print dialog, filled by setDialog. When it is empty,
     * printChoice prints straight away without a dialog.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Width code passed to printImage on the Bluetooth path: 0 goes with the 384-dot scaling and 1
     * with 576 dots.
     */
    int type_printer = 0;
    /**
     * True only when a saved logo exists and may be printed (strPro, or rewardPoint above zero).
     * It gates the "Logo" dialog option and getLogo.
     */
    Boolean bLogo = false;

    //setup
    private String headGet, footGet;
    /**
     * Header position read from "PlnPascaTemp", default 1. getDataTemp copies it into headbyte1.
     */
    private int spGet = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pascabayar);

        // Title and up navigation are set only when the theme provides an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);

        // Each loader fills inherited fields that are read later in this method. getDataTemp must
        // come before UpdateLay, which dereferences headGet and footGet.
        getBundle();
        getTemp();
        getpref(this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        getDataTemp();

        getgaris();
        // Views are bound here, before UpdateLay, setTextData and setTextTemp touch them.
        InitUIControl();
        getSettingBoolean();
        getPoint();
        mBtnPrint = findViewById(R.id.button_print);
        // The print button starts hidden; UpdateLay decides its final visibility.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);
        // adminLay refers to the same admin_spin layout that InitUIControl stored in mAdmSpin.
        adminLay = findViewById(R.id.admin_spin);

        // Runs only after both buttons and adminLay are found, since it changes their visibility.
        UpdateLay();

        // When both extras exist, the preview text wins because it is assigned second. When
        // neither exists, inputStrukText stays null and both print paths return without printing.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
        }
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
        }

        // The markers must be loaded before previewPasca uses them.
        getsavePasca();

        // An empty mManual means the receipt is parsed from text; otherwise the manually entered
        // values are used.
        if (mManual.isEmpty()) {
            previewPasca();
        } else {
            setManual();
        }

        // Manual values are shown as they are. Parsed values are shown only when the Id and Tag
        // markers are set; otherwise a toast asks for setup and the views keep their layout
        // defaults.
        if (!mManual.isEmpty()) {
            setTextData();
        } else {
            if (validateText()) {
                setTextData();
            } else {
                showToasty("Setup is empty", 1);
            }
        }

        // Ticking shows both spinners and restarts from their first items, so the fee becomes 1000
        // × 1. Unticking clears the override so the input's own admin, or adminPref, applies
        // again. Both branches recompute and redraw.
        mAdmCek.setOnClickListener(v -> {
            CheckBox cb = (CheckBox) v;
            if (cb.isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                if (mManual.isEmpty()) {
                    previewPasca();
                } else {
                    setManual();
                }
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                // blnVal must be cleared here because the computation only updates it while a fee
                // is chosen. A leftover value above 1 would still trigger the multi-month label,
                // which parses textAdm, and that parse would fail and block printing.
                blnVal = 0;
                if (mManual.isEmpty()) {
                    previewPasca();
                } else {
                    setManual();
                }
                setTextData();
            }
        });

        // The order matters: setDialog reads bAwal and bAkhir, which setTextTemp sets, and bLogo,
        // which showLogo sets.
        spinAdmListener();
        spinBlnListener();
        setTextTemp();
        showLogo();
        setDialog();

        Log.e(TAG, "Send status " + inputStrukPreview);
        Log.e(TAG, "Send status " + inputStrukPrint);

    }

    /**
     * Builds the print-dialog options from the flags set by setTextTemp and showLogo. It appends
     * to list without clearing it.
     */
    private void setDialog() {
        if (bLogo) {
            list.add("Logo");
        }
        if (bAwal) {
            list.add("Awalan");
        }
        if (bAkhir) {
            list.add("Akhiran");

        }
    }

    /**
     * A non-null preview extra turns the screen into a read-only preview with printing, sharing
     * and admin controls hidden. Otherwise the controls show, but the fee spinner stays hidden
     * until the checkbox is ticked. Header and footer are then aligned and filled, falling back to
     * string resources when no custom text is saved.
     */
    private void UpdateLay() {
        if (preview != null){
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

        // headAlign and footAlign use 0 = start, 1 = center and 2 = end, unlike spAwalPosget,
        // where 0 means center. Any other value leaves the layout's gravity.
        switch (headAlign) {
            case 1:
                head1.setGravity(Gravity.CENTER);
                break;
            case 0:
                head1.setGravity(Gravity.START);
                break;
            case 2:
                head1.setGravity(Gravity.END);
                break;
        }

        switch (footAlign) {
            case 1:
                foot1.setGravity(Gravity.CENTER);
                break;
            case 0:
                foot1.setGravity(Gravity.START);
                break;
            case 2:
                foot1.setGravity(Gravity.END);
                break;
        }

        // headGet and footGet are "" rather than null when nothing is stored, so isEmpty selects
        // the resource fallback.
        if (!headGet.isEmpty()) {
            head1.setText(headGet);
        } else {
            head1.setText(R.string.head_pln_pasca);
        }

        if (!footGet.isEmpty()) {
            foot1.setText(footGet);
        } else {
            foot1.setText(R.string.foot_pln_pasca);
        }
    }

    /**
     * Loads the fee choices and clears textAdm, so no override applies until a choice is made.
     * Each selection stores the fee string and recomputes along the same path as onCreate, so the
     * month spinner's current value is multiplied in.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty()) {
                previewPasca();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * A month selection only stores the string. It becomes blnVal inside the computation and takes
     * effect only while a fee is chosen.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if (mManual.isEmpty()) {
                previewPasca();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * Parsing needs both markers for the Id and Tag fields, and returns true only when all four
     * are non-empty. Every other field is optional and is skipped when its start marker is empty.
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
     * Binds every view used by the fill and visibility methods; each id must exist in
     * preview_pascabayar or later calls fail on a null view.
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
        llPreview = findViewById(R.id.previewPascabayar);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        tarifValue = findViewById(R.id.tarif);
        bulanValue = findViewById(R.id.bulan);
        smValue = findViewById(R.id.stand_meter);
        refValue = findViewById(R.id.ref);
        tglLay = findViewById(R.id.tgllay);
        namaLay = findViewById(R.id.namalay);
        tarifLay = findViewById(R.id.tariflay);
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
        head1 = findViewById(R.id.headPasca);
        foot1 = findViewById(R.id.footPasca);
    }

    /**
     * Copies the current result fields into the preview, then fixes row visibility. With tglSet 2
     * the generated date is shown if dateshow allows it; otherwise a parsed date is kept, and the
     * generated one fills in only when none was parsed.
     */
    private void setTextData() {
        // tanggal is generated from date and formatTanggal in the "id" locale on the first redraw,
        // then reused by later ones.
        if (tanggal == null) {
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }
        if (tglSet == 2) {
            if (dateshow) {
                tglLay.setVisibility(View.VISIBLE);
            } else {
                tglLay.setVisibility(View.GONE);
            }
            resultTgl = tanggal;
            tglValue.setText(resultTgl);
        } else {
            if (resultTgl != null) {
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            } else {
                resultTgl = tanggal;
                tglValue.setText(resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            }

        }

        // A null value leaves its TextView empty; updatetextview then hides the rows it checks.
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        tarifValue.setText(tarif);
        bulanValue.setText(resultBl);
        smValue.setText(resultSm);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);

        updatetextview();

    }

    /**
     * Uses the manually entered values instead of parsing, and tests mtCheck where the parsed path
     * tests tagCheck. The generated date is rebuilt on every call as "dd/MM/yyyy HH:mm", and
     * dateshow is forced on.
     */
    private void setManual() {
        inputStrukText = mManual;
        Log.d("ExtraSend", mManual + "+" + mNomGet + "+" + mIdGet + "+" + mNamaGet + "+" + mTokenGet + "+" + mBlGet + "+" + mTrfGet + "+" + mDayaGet + "+" + mkwhGet + "+" + mSmGet + "+" + mRefGet + "+" + mTagGet + "+" + mAdmGet + mtCheck);
        Date date = new Date();
        tanggal = formatDate(date, "dd/MM/yyyy", new Locale("id")) + " " + formatDate(date, "HH:mm", new Locale("id"));
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;
        // Names longer than tapRem characters are cut: with tapRem 18, a 25-character name keeps
        // its first 18 characters.
        if (mNamaGet.length() > tapRem) {
            resultNama = mNamaGet.substring(0, tapRem);
        } else {
            resultNama = mNamaGet;
        }

        resultTrf = mTrfGet;
        resultDaya = mDayaGet;

        // Tarif joins trf and daya. Both present gives "trf/daya", one present gives that one
        // alone, and both empty gives null, which hides the row.
        if (!resultTrf.isEmpty()) {
            if (!resultDaya.isEmpty()) {
                tarif = resultTrf + "/" + resultDaya;
                Log.d("ExtraSend", "1");
            }
        }
        if (!resultTrf.isEmpty()) {
            if (resultDaya.isEmpty()) {
                tarif = resultTrf;
                Log.d("ExtraSend", "2");
            }
        }

        if (resultTrf.isEmpty()) {
            if (!resultDaya.isEmpty()) {
                tarif = resultDaya;
                Log.d("ExtraSend", "3");
            }
        }

        if (resultTrf.isEmpty()) {
            if (resultDaya.isEmpty()) {
                tarif = null;
                Log.d("ExtraSend", "4");
            }
        }

        resultBl = mBlGet;
        resultSm = mSmGet;
        resultRef = mRefGet;

        // An empty admin entry falls back to adminPref.
        if (!mAdmGet.isEmpty()) {
            resultAdm = mAdmGet;
        } else {
            resultAdm = adminPref;
        }

        resultTag = mTagGet;

        // With a chosen fee of 2500 for 2 months, admVal is 5000, and with resultAdm 2500 the
        // difference sel is 2500. If mtCheck is false and resultTag is 100000, the total is
        // 105000. If it is true, 102500 is read as a total that includes the old admin, giving
        // 102500 + 2500 = 105000 and tagVal 100000.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                int admPre = Integer.parseInt(resultAdm);
                int sel = admVal - admPre;
                if (!mtCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + sel;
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

            // More than one month shows the multiplication, e.g. "5,000 (2,500X2)" in an English
            // locale.
            if (blnVal > 1) {
                String admBl = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + admBl;
            } else {
                rpadm = formatter.format(admVal);
            }

            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException ex) {
            previewPrint = false;
        } catch (NullPointerException ex) {
            previewPrint = false;
        }
    }

    /**
     * Row visibility follows the nullness of each field, so a field that was never found
     * disappears from the preview. The Id and amount rows are not changed here.
     */
    private void updatetextview() {
        if (tglSet == 2) {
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

        if (tarif == null) {
            tarifLay.setVisibility(View.GONE);
        } else {
            tarifLay.setVisibility(View.VISIBLE);
        }

        if (resultBl == null) {
            bulanLay.setVisibility(View.GONE);
        } else {
            bulanLay.setVisibility(View.VISIBLE);
        }

        if (resultSm == null) {
            smLay.setVisibility(View.GONE);
        } else {
            smLay.setVisibility(View.VISIBLE);
        }

        if (resultRef == null) {
            refLay.setVisibility(View.GONE);
        } else {
            refLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the optional Awalan and Akhiran text blocks from the inherited awal*get and akhir*get
     * strings. It records the flags that printing reads and aligns each block by its position
     * setting.
     */
    private void setTextTemp() {
        // A block is shown when at least one of its three lines is non-empty. Inside a shown
        // block, each empty line is hidden on its own.
        boolean lAw = false;
        lAw |= (awal1get.length() > 0);
        lAw |= (awal2get.length() > 0);
        lAw |= (awal3get.length() > 0);
        if (lAw) {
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

        boolean lAk = false;
        lAk |= (akhir1get.length() > 0);
        lAk |= (akhir2get.length() > 0);
        lAk |= (akhir3get.length() > 0);
        if (lAk) {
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

        // Position 0 = center, 1 = start, 2 = end. The print methods map the same values to
        // printer alignment 1, 0 and 2.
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

        // The logo view is forced visible here, but showLogo runs afterwards and sets its final
        // visibility.
        iLogo.setVisibility(View.VISIBLE);

    }

    /**
     * Reads the start/end marker pairs from "PascaInput". A missing key yields "", which makes
     * previewPasca skip optional fields and makes validateText fail for Id and Tag. A start marker
     * written as text+number, such as "ID+2", selects a numbered piece instead of the first one.
     */
    private void getsavePasca() {
        sharePasca = getSharedPreferences("PascaInput", MODE_PRIVATE);
        awalTglGet = sharePasca.getString("awalTgl", "");
        akhirTglGet = sharePasca.getString("akhirTgl", "");
        awalIdGet = sharePasca.getString("awalId", "");
        akhirIdGet = sharePasca.getString("akhirId", "");
        awalSnGet = sharePasca.getString("awalSn", "");
        awalNamaGet = sharePasca.getString("awalNama", "");
        akhirNamaGet = sharePasca.getString("akhirNama", "");
        awalBlGet = sharePasca.getString("awalBl", "");
        akhirBlGet = sharePasca.getString("akhirBl", "");
        awalTrfGet = sharePasca.getString("awalTrf", "");
        akhirTrfGet = sharePasca.getString("akhirTrf", "");
        awalDayaGet = sharePasca.getString("awalDaya", "");
        akhirDayaGet = sharePasca.getString("akhirDaya", "");
        awalSmGet = sharePasca.getString("awalSm", "");
        akhirSmGet = sharePasca.getString("akhirSm", "");
        awalRefGet = sharePasca.getString("awalRef", "");
        akhirRefGet = sharePasca.getString("akhirRef", "");
        awalTagGet = sharePasca.getString("awalTag", "");
        akhirTagGet = sharePasca.getString("akhirTag", "");
        awalAdmGet = sharePasca.getString("awalAdm", "");
        akhirAdmGet = sharePasca.getString("akhirAdm", "");
        tagCheck = sharePasca.getBoolean("tCheck", false);
    }

    /**
     * Cuts every field out of the input text, taking each value as the text after a start marker
     * and before the next end marker. Every failure is caught and only clears previewPrint, so a
     * broken setup still leaves the screen usable with whatever was found. Ends with the amount
     * computation, leading-space trimming and the trf/daya join.
     */
    private void previewPasca() {
        previewPrint = validateText();
        // Newlines, carriage returns and tabs are removed, so markers are matched against the text
        // as one line. A marker that spanned a line break must be set without the break.
        String oldAndroid = inputStrukText.replaceAll("\n", "").replaceAll("\\r", "").replaceAll("\\t", "");

        try {
            // A "+" in the start marker selects a numbered piece. For text "ID:1 X ID:2 Y", start
            // "ID+2" and end "Y", splitting on "ID" gives ["", ":1 X ", ":2 Y"]; piece 2 is ":2
            // Y", cutting at "Y" leaves ":2 ", and removing non-digits gives "2". A non-numeric
            // index or a piece past the end clears previewPrint.
            if (awalIdGet.contains("+")) {
                String splitID = awalIdGet.split(Pattern.quote("+"))[0];
                String indexID = awalIdGet.split(Pattern.quote("+"))[1];
                try {
                    int num = Integer.parseInt(indexID);
                    try {
                        resultId = oldAndroid.split(Pattern.quote(splitID))[num].split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    previewPrint = false;
                }
            } else {
                try {
                    // Without "+", the text after the first start marker is used. Because split
                    // drops trailing empty pieces, a start marker at the very end of the text
                    // yields no piece 1 and counts as a failure.
                    resultId = oldAndroid.split(Pattern.quote(awalIdGet))[1].split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException ex) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            previewPrint = false;
        }

        // An SN marker narrows every later field to the text between its first and second
        // occurrence, or to the end if it occurs once. Without one, the whole text is searched.
        // Only the Id is parsed from the full text.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = oldAndroid.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            }
            // resultSn can still hold a value from an earlier call here. Parsing stops only when
            // no value exists at all, which leaves the amounts and other fields unchanged.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = oldAndroid;
        }

        Log.e(TAG, "status SN" + resultSn);
        if (!awalNamaGet.isEmpty()) {
            try {
                String namaSG, namaPT;
                if (awalNamaGet.contains("+")) {
                    String splitNama = awalNamaGet.split(Pattern.quote("+"))[0];
                    String indexNama = awalNamaGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexNama);
                        try {
                            namaSG = resultSn.split(Pattern.quote(splitNama))[num].split(Pattern.quote(akhirNamaGet))[0];
                            // In the indexed branch, the name is limited by 21 − tabSize instead
                            // of tapRem. With tabSize 8, a 15-character name (15 + 8 > 21) keeps
                            // its first 13 characters.
                            if (namaSG.length() + tabSize > 21) {
                                resultNama = namaSG.substring(0, (21 - tabSize));
                            } else {
                                resultNama = namaSG;
                            }
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        namaPT = resultSn.split(Pattern.quote(awalNamaGet))[1].split(Pattern.quote(akhirNamaGet))[0];
                        // The plain branch cuts the name to tapRem characters, as setManual does.
                        if (namaPT.length() > tapRem) {
                            resultNama = namaPT.substring(0, tapRem);
                        } else {
                            resultNama = namaPT;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        // Bl, Trf, Daya, Sm and Ref follow the same pattern as the name, without shortening. Each
        // keeps its previous value, null on the first run, when its start marker is empty or the
        // cut fails.
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String splitBl = awalBlGet.split(Pattern.quote("+"))[0];
                    String indexBl = awalBlGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexBl);
                        try {
                            resultBl = resultSn.split(Pattern.quote(splitBl))[num].split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        resultBl = resultSn.split(Pattern.quote(awalBlGet))[1].split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        if (!awalTrfGet.isEmpty()) {
            try {
                if (awalTrfGet.contains("+")) {
                    String splitTrf = awalTrfGet.split(Pattern.quote("+"))[0];
                    String indexTrf = awalTrfGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexTrf);
                        try {
                            resultTrf = resultSn.split(Pattern.quote(splitTrf))[num].split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        resultTrf = resultSn.split(Pattern.quote(awalTrfGet))[1].split(Pattern.quote(akhirTrfGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        // Daya is joined with Trf into tarif at the end of this method.
        if (!awalDayaGet.isEmpty()) {
            try {
                if (awalDayaGet.contains("+")) {
                    String splitDaya = awalDayaGet.split(Pattern.quote("+"))[0];
                    String indexDaya = awalDayaGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexDaya);
                        try {
                            resultDaya = resultSn.split(Pattern.quote(splitDaya))[num].split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        resultDaya = resultSn.split(Pattern.quote(awalDayaGet))[1].split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        if (!awalSmGet.isEmpty()) {
            try {
                if (awalSmGet.contains("+")) {
                    String splitSm = awalSmGet.split(Pattern.quote("+"))[0];
                    String indexSm = awalSmGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexSm);
                        try {
                            resultSm = resultSn.split(Pattern.quote(splitSm))[num].split(Pattern.quote(akhirSmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        resultSm = resultSn.split(Pattern.quote(awalSmGet))[1].split(Pattern.quote(akhirSmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String splitRef = awalRefGet.split(Pattern.quote("+"))[0];
                    String indexRef = awalRefGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexRef);
                        try {
                            resultRef = resultSn.split(Pattern.quote(splitRef))[num].split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        resultRef = resultSn.split(Pattern.quote(awalRefGet))[1].split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        // The Tag is always parsed, since validateText requires its markers. Non-digits are
        // removed, so "Rp 1.234.500" becomes "1234500" before it is read as an integer.
        try {
            if (awalTagGet.contains("+")) {
                String splitTag = awalTagGet.split(Pattern.quote("+"))[0];
                String indexTag = awalTagGet.split(Pattern.quote("+"))[1];
                try {
                    int num = Integer.parseInt(indexTag);
                    try {
                        String tag = resultSn.split(Pattern.quote(splitTag))[num].split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (tag.contains(".")) {
                            String p1 = tag.split(Pattern.quote("."))[0];
                            String p2 = tag.split(Pattern.quote("."))[1];
                            resultTag = p1 + p2;
                        } else if (tag.contains(",")) {
                            String p1 = tag.split(Pattern.quote(","))[0];
                            String p2 = tag.split(Pattern.quote(","))[1];
                            resultTag = p1 + p2;
                        } else {
                            resultTag = tag;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    previewPrint = false;
                }

            } else {
                try {
                    String tag = resultSn.split(Pattern.quote(awalTagGet))[1].split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (tag.contains(".")) {
                        String p1 = tag.split(Pattern.quote("."))[0];
                        String p2 = tag.split(Pattern.quote("."))[1];
                        resultTag = p1 + p2;
                    } else if (tag.contains(",")) {
                        String p1 = tag.split(Pattern.quote(","))[0];
                        String p2 = tag.split(Pattern.quote(","))[1];
                        resultTag = p1 + p2;
                    } else {
                        resultTag = tag;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            previewPrint = false;
        } catch (NullPointerException ex) {
            previewPrint = false;
        }

        // Admin is parsed like Tag when its start marker is set. Otherwise adminPref supplies it,
        // so an absent admin marker does not block the computation.
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String splitAdm = awalAdmGet.split(Pattern.quote("+"))[0];
                    String indexAdm = awalAdmGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexAdm);
                        try {
                            String tag = resultSn.split(Pattern.quote(splitAdm))[num].split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                            if (tag.contains(".")) {
                                String p1 = tag.split(Pattern.quote("."))[0];
                                String p2 = tag.split(Pattern.quote("."))[1];
                                resultAdm = p1 + p2;
                            } else if (tag.contains(",")) {
                                String p1 = tag.split(Pattern.quote(","))[0];
                                String p2 = tag.split(Pattern.quote(","))[1];
                                resultAdm = p1 + p2;
                            } else {
                                resultAdm = tag;
                            }
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }

                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        String tag = resultSn.split(Pattern.quote(awalAdmGet))[1].split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (tag.contains(".")) {
                            String p1 = tag.split(Pattern.quote("."))[0];
                            String p2 = tag.split(Pattern.quote("."))[1];
                            resultAdm = p1 + p2;
                        } else if (tag.contains(",")) {
                            String p1 = tag.split(Pattern.quote(","))[0];
                            String p2 = tag.split(Pattern.quote(","))[1];
                            resultAdm = p1 + p2;
                        } else {
                            resultAdm = tag;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }

                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        } else {
            resultAdm = adminPref;
        }

        // A parsed date replaces the generated one in setTextData unless tglSet is 2.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String splitTgl = awalTglGet.split(Pattern.quote("+"))[0];
                    String indexTgl = awalTglGet.split(Pattern.quote("+"))[1];
                    try {
                        int num = Integer.parseInt(indexTgl);
                        try {
                            resultTgl = resultSn.split(Pattern.quote(splitTgl))[num].split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        previewPrint = false;
                    }
                } else {
                    try {
                        resultTgl = resultSn.split(Pattern.quote(awalTglGet))[1].split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet5", resultSn.split(Pattern.quote(awalTglGet))[1]);
                        Log.d("akhirtglGet4", resultTgl);
                        Log.d("akhirtglGet6", awalTglGet);
                        Log.d("akhirtglGet7", akhirTglGet);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }

                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            } catch (NullPointerException ex) {
                previewPrint = false;
            }
        }

        // Without a spinner fee, admVal comes from resultAdm. With resultAdm 2500 and tagCheck
        // false, a tag of 100000 gives a total of 105000; with tagCheck true, the parsed 102500 is
        // the total and tagVal becomes 100000.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                // sel is the chosen fee minus the input's own admin, added to the parsed total.
                // Replacing a 2500 admin with 5000 therefore raises the total by 2500.
                int admPre = Integer.parseInt(resultAdm);
                int sel = admVal - admPre;
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + sel;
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

            // blnVal above 1 arises only from a month count parsed while a fee was chosen, and
            // unticking the checkbox resets it, so textAdm is set whenever this branch runs.
            if (blnVal > 1) {
                String admBl = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + admBl;
            } else {
                rpadm = formatter.format(admVal);
            }

            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException ne) {
            previewPrint = false;
        } catch (NullPointerException ex) {
            previewPrint = false;
        }

        // Only leading spaces are trimmed; text up to the end marker, including trailing spaces,
        // is kept.
        if (resultId != null) {
            resultId = resultId.replaceFirst("^ *", "");
        }

        if (resultNama != null) {
            resultNama = resultNama.replaceFirst("^ *", "");
        }

        if (resultBl != null) {
            resultBl = resultBl.replaceFirst("^ *", "");
        }

        if (resultTrf != null) {
            resultTrf = resultTrf.replaceFirst("^ *", "");
        }

        if (resultDaya != null) {
            resultDaya = resultDaya.replaceFirst("^ *", "");
        }

        if (resultSm != null) {
            resultSm = resultSm.replaceFirst("^ *", "");
        }

        if (resultRef != null) {
            resultRef = resultRef.replaceFirst("^ *", "");
        }

        // Here tarif is built by nullness, whereas setManual tests for empty strings. For example,
        // "X" and "900" become "X/900", and both null hides the row.
        if (resultTrf != null && resultDaya == null) {
            tarif = resultTrf;
        }
        if (resultTrf == null && resultDaya != null) {
            tarif = resultDaya;
        }
        if (resultTrf != null && resultDaya != null) {
            tarif = resultTrf + "/" + resultDaya;
        }
        if (resultTrf == null) {
            if (resultDaya == null) {
                tarif = null;
            }
        }
    }

    /**
     * Dispatches on ConnectFragment.currentMode: 0 uses the Bluetooth printer object, and 1 and 2
     * both use the raw byte path. Any other mode prints nothing.
     */
    private void startPrint() {
        switch (ConnectFragment.currentMode) {
            case 0:
                startPrintBl();
                break;
            case 1:
                startPrintUsb();
                break;
            case 2:
                startPrintUsb();
                break;
        }

    }

    /**
     * Writes the receipt through ConnectFragment.BLUETOOTH_PRINTER in a fixed order: optional
     * Awalan lines and rule, header, rule, labelled fields, rule, the three amounts, rule, footer
     * and fixed info lines, then optional Akhiran lines. Alignment is a printer mode, so blocks
     * that change it reset it to 0 (start) afterwards.
     */
    private void printText() {
        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                // Maps position 0 (center), 1 (start) and 2 (end) to printer alignment values 1, 0
                // and 2.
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
                if (bAwal) {
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                }
            }
        }
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(headGet.isEmpty() ? getResources().getString(R.string.head_pln_pasca) : headGet);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (tglSet == 2) {
            if (dateshow) {
                // Labels are padded by the tabLong format so the colons line up; the value follows
                // after one space.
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
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.idpel), ":"));
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem goes on its own right-aligned line below the label.
            if (resultNama.length() > tapRem) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultNama);
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (tarif != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tarif_daya), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tarif);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        if (resultBl != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.bl_th), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        if (resultSm != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.stand_meter), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultSm);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        if (resultRef != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // Long refs are split at tapRem − 1. With tapRem 20, a 30-character ref prints 19
            // characters beside the label and the other 11 on a continuation line with an empty
            // label.
            if (resultRef.length() > tapRem) {
                String p1 = resultRef.substring(0, (tapRem - 1));
                String p2 = resultRef.substring((tapRem - 1));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + p1);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, "", "  " + p2));
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultRef);
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }

        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();

        if (rptag != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // Amounts are right-aligned in 12 columns after "Rp", so "105,000" prints as " Rp
            // 105,000".
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
        }

        // The line break is written even when the amount is missing, so the amount block always
        // takes three lines.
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
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);

        // headbyte and footbyte are passed directly as printer alignment values.
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(footGet.isEmpty() ? getResources().getString(R.string.foot_pln_pasca) : footGet);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.rincian));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.web));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi));
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // Each Akhiran line is preceded by a line break, while Awalan lines are followed by one.
        if (templateChoose != null) {
            if (templateChoose.contains("Akhiran")) {
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                ConnectFragment.BLUETOOTH_PRINTER.CR();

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
        }
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
    }

    /**
     * Bluetooth path. It stops with a toast when no printer is connected, resets the printer,
     * applies line spacing and one font setting, then prints the optional logo and the text.
     */
    private void startPrintBl() {
        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }

        if (inputStrukText == null) {
            return;
        }

        showProgressDialogSmall();

        ConnectFragment.BLUETOOTH_PRINTER.Begin();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();

        ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);

        // fontSize 5 selects bold, any other positive value selects font enlargement, and 0 or
        // below uses the character font setting.
        if (fontSize > 0) {
            if (fontSize == 5) {
                ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        } else {
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }

        // With a logo, the text is sent from a background task after delayLogo seconds. The
        // activity then closes right after two extra CR calls instead of asking about paper feed.
        // Each logo print uses one reward point, saved at once.
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (mBitmapPrint != null) {
                ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // give the printer time to finish the logo before sending text
                executorService.execute(() -> {
                    try {
                        Thread.sleep(delayLogo * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    rewardPoint--;
                    savePoint();
                    printText();
                    hideProgressDialog();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    finish();
                });
            } else {
                // When the logo was chosen but no bitmap is available, only the text is printed.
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
     * Byte-stream path, which sends ESC/POS commands and strings through ConnectFragment.
     * Command.ESC_Align is a shared array whose third byte is the alignment argument, so each
     * alignment change rewrites that byte before the array is sent.
     */
    private void startPrintUsb() {
        if (inputStrukText == null) {
            return;
        }

        // Initialises the printer and then sets start alignment, so no alignment left from an
        // earlier job applies.
        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        Command.ESC_Align[2] = 0;
        ConnectFragment.SendDataByte(Command.ESC_Align);

        if (templateChoose != null) {
            if (templateChoose.contains("Logo")) {
                if (bitmapByte != null) {
                    // The logo is rescaled to 576 dots for BIG_SIZE or 384 otherwise and
                    // rasterised again, replacing the bytes getLogo made. Each logo print uses one
                    // reward point.
                    int logoWidth = ConnectFragment.currentSize == ConnectFragment.BIG_SIZE ? 576 : 384;
                    mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, logoWidth);
                    bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, logoWidth, 0);
                    ConnectFragment.SendDataByte(bitmapByte);
                    rewardPoint--;
                    savePoint();
                }
            }
        }

        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                switch (spAwalPosget) {
                    case 0:
                        Command.ESC_Align[2] = 1;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 2;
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
                    Command.ESC_Align[2] = 0;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    ConnectFragment.SendDataString(garisText);
                }
            }
        }

        // The header alignment comes from headbyte, and the following rule is reset to start.
        Command.ESC_Align[2] = headbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(headGet.isEmpty() ? getResources().getString(R.string.head_pln_pasca) : headGet);

        Command.ESC_Align[2] = 0;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);

        if (tglSet == 2) {
            if (dateshow) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + tanggal);
            }
        } else {
            if (resultTgl != null) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
            }
        }

        ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.idpel), ":") + " " + resultId);

        // A long name gets the label line, then a right-aligned line with the name. Alignment is
        // reset to start afterwards in both cases.
        if (resultNama != null) {
            if (resultNama.length() > tapRem) {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                Command.ESC_Align[2] = 2;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultNama);
            } else {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
            }
            Command.ESC_Align[2] = 0;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }

        if (tarif != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tarif_daya), ":") + " " + tarif);
        }

        if (resultBl != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.bl_th), ":") + " " + resultBl);
        }
        if (resultSm != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.stand_meter), ":") + " " + resultSm);
        }

        if (resultRef != null) {
            if (resultRef.length() > tapRem) {
                String p1 = resultRef.substring(0, (tapRem - 1));
                String p2 = resultRef.substring((tapRem - 1));
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + p1);
                ConnectFragment.SendDataString(String.format(tabLong, "", "  " + p2));
            } else {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + resultRef);
            }
            Command.ESC_Align[2] = 0;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }

        ConnectFragment.SendDataString(garisText);

        if (rptag != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.tagihan), ":") + String.format(" %s %12s", "Rp", rptag));
        }

        if (rpadm != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", rpadm));
        }

        if (rpttag != null) {
            ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.total_tag), ":") + String.format(" %s %12s", "Rp", rpttag));
        }

        Command.ESC_Align[2] = 0;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);

        Command.ESC_Align[2] = footbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);

        ConnectFragment.SendDataString(footGet.isEmpty() ? getResources().getString(R.string.foot_pln_pasca) : footGet);
        ConnectFragment.SendDataString(getResources().getString(R.string.rincian));
        ConnectFragment.SendDataString(getResources().getString(R.string.web));
        ConnectFragment.SendDataString(getResources().getString(R.string.informasi));
        if (templateChoose != null) {
            if (templateChoose.contains("Akhiran")) {
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(garisText);
                switch (spAkhirPosget) {
                    case 0:
                        Command.ESC_Align[2] = 1;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 2;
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
        }
        // Ends with the paper-feed question instead of closing at once.
        printFinishUsb();
    }


    /**
     * Both buttons are refused with a toast while previewPrint is false, so a failed parse can be
     * neither printed nor shared.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.button_print) {
            if (previewPrint) {
                printChoice();
            } else {
                showToasty("INVALID result\ncek ulang setup", 1);
            }
        }
        if (i == R.id.shared) {
            if (previewPrint) {
                sharedChoice();
            } else {
                showToasty("INVALID result\ncek ulang setup", 1);
            }
        }
    }

    /**
     * Offers the shared_item array as a single-choice list. The item "Text" shares text and any
     * other item shares the preview image; the dialog closes on the first tap.
     */
    public void sharedChoice() {
        final String[] items = getResources().getStringArray(R.array.shared_item);

        // create the builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an item");

        // add a radio button list
        builder.setSingleChoiceItems(items, -1, (dialog, which) -> {
            if (items[which].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            dialog.dismiss();
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shares the values as one "/"-separated line under a heading with the Id. Name and Bl are
     * written as empty text when null. The progress dialog is hidden after 2 seconds, whatever the
     * chooser does.
     */
    private void sharedText() {
        showProgressDialogSmall();
        String sharedBody = "Tagihan Listrik " + resultId +
                "\n\n" +
                Objects.toString(resultNama, "") + "/" +
                "PTAG:" + Objects.toString(resultBl, "") + "/" +
                "TD:" + tarif + "/" +
                "SM:" + resultSm + "/" +
                "TAG:" + rptag + "/" +
                "ADM:" + rpadm + "/" +
                "TTAG:" + rpttag;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Tagihan Listrik");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedBody);
        startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
        new Handler().postDelayed(
                this::hideProgressDialog,
                2000);
    }

    /**
     * Renders llPreview at its current size into a bitmap before asking for storage permissions.
     * It then writes the bitmap as a quality-100 JPEG into a ".temp" folder on external storage
     * and shares the file Uri. A denial or an I/O error hides the progress dialog, and the error
     * also shows a toast.
     */
    private void sharedImage() {
        showProgressDialogSmall();
        final Bitmap bitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        PermissionUtils.requestPermission(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    // createTempFile needs the ".temp" directory to exist, so it is made first.
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                    File file = File.createTempFile("bitmap", ".jpg", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/"));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] bitmapdata = bytes.toByteArray();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
                    Uri bmpUri = Uri.fromFile(file);
                    if (bmpUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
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
            public void onPermissionDenied(List<String> deniedPermission) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Asks which optional sections to print. The multi-choice callback stores the chosen item
     * texts in templateChoose, joined by " , ", and the print methods test it with
     * contains("Logo"), contains("Awalan") and contains("Akhiran"). "Cetak" loads the logo and
     * prints. autoDismiss is off, so the buttons close the dialog only where a handler dismisses
     * it.
     */
    public void printChoice() {

        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog1, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog1.clearSelectedIndices();
                })
                .onPositive((dialog2, which) -> {
                    // The selected indices are only logged.
                    Integer[] integerArray = dialog2.getSelectedIndices();
                    StringBuilder str = new StringBuilder();
                    for (Integer singleObject : integerArray) {
                        str.append(singleObject).append(" , ");
                    }
                    Log.d(TAG, str.toString());
                    getLogo();
                    startPrint();
                    dialog2.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");

        // Without any optional section there is nothing to choose, so printing starts at once;
        // templateChoose is then still null and no section prints.
        if (!list.isEmpty()) {
            // The negative button selects every item.
            dialog.onNegative((dialog12, which) -> dialog12.selectAllIndices())
                    .negativeText("Plih Semua")
                    .items(list)
                    .itemsCallbackMultiChoice(null, (dialog13, which, text) -> {
                        StringBuilder str = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) str.append(" , ");
                            str.append(text[i]);
                        }
                        Log.d(TAG, str.toString());
                        templateChoose = str.toString();
                        return true;
                    });
            dialog.show();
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
     * Asks whether to feed extra lines for cutting. "Ya" sends two CR calls to the Bluetooth
     * printer, and both answers close the activity.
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
                .onPositive((dialog3, which) -> {
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    dialog3.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * The same question for the byte path, where "Ya" sends one newline string.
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
                .onPositive((dialog3, which) -> {
                    ConnectFragment.SendDataString("\n");
                    dialog3.dismiss();
                    finish();
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes the bitmap behind the logo view for printing. The greyscale filter from showLogo
     * applies only when the view draws, so this bitmap keeps its original colours. A missing
     * drawable ends in a toast and a null mBitmapPrint, and the Bluetooth path then prints text
     * only.
     */
    private void getLogo() {
        if (bLogo) {
            try {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();
                switch (ConnectFragment.currentMode) {
                    case 0:
                        // Mode 0 scales to 384 dots for size 0 or 576 for size 1 and sets
                        // type_printer to match; other sizes leave the bitmap unscaled.
                        if (ConnectFragment.currentSize == 0) {
                            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                            type_printer = 0;
                        } else if (ConnectFragment.currentSize == 1) {
                            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                            type_printer = 1;
                        }
                        break;
                    case 1:
                    case 2:
                        if (ConnectFragment.currentSize == 0) {
                            mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                            bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 384, 0);
                        } else if (ConnectFragment.currentSize != 1) {
                            return;
                        }
                        mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                        bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 576, 0);
                        break;
                }

            } catch (NullPointerException npe) {
                showToasty("Logo null", 1);
                mBitmapPrint = null;
            }
        }
    }

    /**
     * Loads "logo.png" from the "images" directory through ImageSaver and shows it in greyscale
     * (saturation 0). It then sets bLogo: a logo is offered when strPro is set or rewardPoint is
     * above 0, and is hidden when none is saved.
     */
    private void showLogo() {
        if (mBitmap != null) {
            // The previous bitmap is recycled before reloading, so nothing may use it after this
            // point.
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        ImageSaver imageSaver = new ImageSaver(this);
        mBitmap = imageSaver.
                setFileName("logo.png").
                setDirectoryName("images").
                load();
        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(filter);

        if (mBitmap != null) {
            if (strPro) {
                iLogo.setVisibility(View.VISIBLE);
                bLogo = true;
            } else {

                if (rewardPoint > 0) {
                    iLogo.setVisibility(View.VISIBLE);
                    bLogo = true;
                } else {

                    iLogo.setVisibility(View.GONE);
                    bLogo = false;
                }
            }

        } else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
        }
    }

    private void getDataTemp() {
        SharedPreferences sharePas = getSharedPreferences("PlnPascaTemp", MODE_PRIVATE);
        spGet = sharePas.getInt("spPos", 1);

        headGet = sharePas.getString("head", "");
        footGet = sharePas.getString("foot", "");
        headGet = headGet.replace("@@z", System.getProperty("line.separator"));
        footGet = footGet.replace("@@z", System.getProperty("line.separator"));
        // Values 0 to 2 are copied to headbyte1; any other value leaves it as it was.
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
