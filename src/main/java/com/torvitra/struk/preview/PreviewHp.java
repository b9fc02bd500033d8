/*
 * Shows a bill payment receipt as a preview and prints or shares it. onCreate loads saved markers
 * and settings, then fills the values in one of two ways: it cuts them out of a pasted receipt by
 * start and end markers (previewHp), or it takes manual values (setManual). Both paths fill the
 * same result and amount fields, which setTextData copies into the views. The admin-fee checkbox
 * and spinners rerun that step and the refresh. Printing sends the same fields to a Bluetooth
 * printer (printText) or a byte-stream printer (startPrintUsb), with optional logo, Awalan and
 * Akhiran blocks chosen in a dialog; sharing sends them as text or a preview image.
 */
package com.torvitra.struk.preview;

import android.Manifest;
import android.annotation.SuppressLint;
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

/**
 * Handles the print and share button clicks itself. Many values it reads are not declared in this
 * class and come from BaseActivity, among them inputStrukPrint, mManual, tapRem, tabLong,
 * garisText, and the alignment and font bytes.
 */
public class PreviewHp extends BaseActivity implements View.OnClickListener {
    LinearLayout namaLay;
    LinearLayout pstLay;
    LinearLayout bulanLay;
    LinearLayout refLay;
    LinearLayout tglLay;
    LinearLayout lAwal;
    LinearLayout lAkhir;
    ImageView iLogo;
    LinearLayout llPreview;
    TextView awal1, awal2, awal3;
    TextView akhir1, akhir2, akhir3;
    Bitmap mBitmapPrint;
    Button mBtnPrint, mBtnShared;
    private TextView tglValue, idValue, pstValue, namaValue, bulanValue, refValue;
    private TextView tagValue, admValue, ttagValue;
    /**
     * Receipt text that previewHp parses. onCreate sets it from the print or preview extra, and
     * the preview extra wins when both are set. setManual replaces it with mManual. Both print
     * paths return early while it is null.
     */
    private String inputStrukText;
    public SharedPreferences shareHp, shareHpTemp;
    /**
     * Gate for printing and sharing. Any failed split, index or number parse sets it false, and
     * onClick refuses both actions while it is false. Only previewHp can set it back to true, by
     * assigning the result of validateText at its start.
     */
    Boolean previewPrint = true;
    /**
     * Raster bytes of the logo for the byte-stream path, built by getLogo. startPrintUsb sends
     * them only when the Logo template part is chosen.
     */
    byte[] bitmapByte;
    Uri imageUri;
    String awalTglGet, akhirTglGet, resultTgl;
    private String akhirAdmGet, akhirBlGet, awalBlGet,
            awalSnGet, awalAdmGet, awalRefGet, akhirRefGet,
            awalNomGet, akhirNomGet, awalTagGet, akhirTagGet;
    /**
     * Labels checked in printChoice, joined by " , ". It stays null until the dialog reports a
     * selection, and the print paths test it with contains.
     */
    public String templateChoose;
    private String headHpGet, footHpGet, resultBl, resultRef, resultTag,
            resultNama, resultAdm, resultSn, pst, nom;
    public String admF;
    /**
     * Read from preference tCheck, default false. When false, the extracted amount is the bill and
     * the fee is added to get the total. When true, the extracted amount is already the total and
     * the bill is found by subtracting the fee.
     */
    private boolean tagCheck;
    /**
     * Integer amounts behind rpadm and rptag. Every successful previewHp or setManual run
     * recomputes them.
     */
    public int tagVal, admVal;
    /**
     * Month count that multiplies the chosen admin fee. It is reset to 0 when the checkbox is
     * cleared, and it keeps its previous value when a spinner fee is set but no month is chosen.
     */
    private int blnVal;
    int ttagVal;
    /**
     * Formatted bill, fee and total strings that are shown, printed and shared. Each one is null
     * until the first successful amount calculation.
     */
    private String rptag, rpadm, rpttag;
    byte headbyte1;
    TextView head1, foot1;
    /**
     * Image mode passed to printImage. getLogo sets 0 for a 384-pixel logo and 1 for a 576-pixel
     * logo.
     */
    int type_printer = 0;
    /**
     * Groups digits in threes with the default locale's separator and drops decimals, e.g. 47500
     * becomes 47,500 in an English locale.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    private LinearLayout adminLay;
    private CheckBox mAdmCek;
    private MaterialSpinner mSpinAdm, mSpinBln;
    private final static String TAG = "PreviewHp";
    /**
     * textAdm is the fee picked in the spinner, or null while the checkbox is off. When set, it
     * replaces the extracted fee in the amount calculation.
     */
    private String mSpinAdmVal, mSpinBlnVal, textAdm;
    private static final String title = "Hp Preview";
    /**
     * Per-month admin fee choices. The checkbox handler preselects index 0, which matches the 1000
     * it assigns to textAdm.
     */
    private static final String[] ADMIN_BANK = {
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
     * Month counts 1 to 5 offered in the month spinner. The chosen count multiplies the spinner
     * fee.
     */
    private static final String[] JML_BLN = {
            "1",
            "2",
            "3",
            "4",
            "5",
    };
    private LinearLayout mAdmSpin, mBlnSpin;
    /**
     * Template parts that exist on this device (Logo, Awalan, Akhiran). setDialog fills it once
     * and printChoice offers it; when it is empty, printing starts without the dialog.
     */
    ArrayList<String> list = new ArrayList<>();
    Boolean bLogo = false;
    /**
     * Set by setTextTemp. The unnumbered flag of each group means at least one of its three lines
     * is non-empty, and the numbered flags mark which lines are shown and printed.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3;
    boolean bAkhir, bAkhir1, bAkhir2, bAkhir3;
    private String awalIdGet, akhirIdGet, resultId, awalNamaGet, akhirNamaGet;
    /**
     * Static, but reassigned in every onCreate. previewHp uses it to map the extracted nominal to
     * a product name.
     */
    private static DBHandler dbHandler;
    /**
     * Header position index read from HpTemp key spPos, defaulting to 1.
     */
    private int spHpGet = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_hp);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);
        dbHandler = new DBHandler(this);
        // These loaders run before the views are bound and filled. getDataHp in particular
        // supplies headHpGet and footHpGet, which UpdateLay dereferences without a null check.
        getBundle();
        getTemp();
        getpref(this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        getDataHp();
        getgaris();
        // Views must be bound before UpdateLay and the listeners below, which use them without
        // null checks.
        InitUIControl();
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);
        adminLay = findViewById(R.id.admin_spin);
        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);
        // Runs after the button and admin layout lookups above, because it toggles their
        // visibility.
        UpdateLay();
        // When both extras are present, the preview text wins because it is assigned second.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
        }
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
        }
        // The markers must be loaded before previewHp and validateText, which read them.
        getsaveHp();// get All Saved Pref
        // An empty manual text selects marker-based parsing of the pasted receipt; otherwise the
        // manually entered values are used as they are.
        if (mManual.isEmpty()) {
            previewHp();
        } else {
            setManual();
        }
        // On the parsing path, the views are filled only when the required ID and bill markers
        // exist. The manual path always fills them.
        if (mManual.isEmpty()) {
            if (validateText()) {
                setTextData();
            } else {
                showToasty("Setup is empty", 1);
            }
        } else {
            setTextData();
        }
        // Ticking the box shows both spinners, preselects a fee of 1000 for 1 month and
        // recomputes. Clearing it removes the override (textAdm null, blnVal 0), so the extracted
        // or preference fee applies again. Either way the values are rebuilt and the views
        // refreshed.
        mAdmCek.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                if (mManual.isEmpty()) {
                    previewHp();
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
                if (mManual.isEmpty()) {
                    previewHp();
                } else {
                    setManual();
                }
                setTextData();
            }
        });
        // Setting the spinner items also resets textAdm and mSpinBlnVal to null, so any state left
        // by the calls above starts from no spinner fee.
        spinAdmListener();
        spinBlnListener();
        // setTextTemp and showLogo set bAwal, bAkhir and bLogo, which setDialog reads, so both
        // must stay before it.
        setTextTemp();
        showLogo();
        setDialog();

        Log.e(TAG, "Send status " + inputStrukPreview);
        Log.e(TAG, "Send status " + inputStrukPrint);
    }

    /**
     * Builds the template menu from the flags in a fixed order. It only appends, so a second call
     * would add duplicate entries.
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
     * In preview mode (preview non-null), hides the print, share and admin controls. Otherwise it
     * shows them and keeps the fee spinner hidden until the checkbox is ticked. It then aligns the
     * header, the product name and the footer by headAlign and footAlign (0 left, 1 center, 2
     * right), and fills the header and footer text.
     */
    private void UpdateLay() {
        if (preview != null) { // Hide button print and shared
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        } else { // Show button print and shared

            mBtnPrint.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            mSpinAdm.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        }
        switch (headAlign) {
            case 0: // left
                head1.setGravity(Gravity.START);
                break;
            case 1: // center
                head1.setGravity(Gravity.CENTER);
                break;
            case 2: // right
                head1.setGravity(Gravity.END);
                break;
        }
        switch (footAlign) {
            case 0: // left
                foot1.setGravity(Gravity.START);
                break;
            case 1: // center
                foot1.setGravity(Gravity.CENTER);
                break;
            case 2: // right
                foot1.setGravity(Gravity.END);
                break;
        }
        switch (headAlign) {
            case 0: // left
                pstValue.setGravity(Gravity.START);
                break;
            case 1: // center
                pstValue.setGravity(Gravity.CENTER);
                break;
            case 2: // right
                pstValue.setGravity(Gravity.END);
                break;
        }
        // The saved header and footer default to empty strings, so empty means nothing was saved
        // and the built-in string resource is shown.
        if (!headHpGet.isEmpty()) {
            head1.setText(headHpGet);
        } else {
            head1.setText(R.string.head_hp);
        }
        if (!footHpGet.isEmpty()) {
            foot1.setText(footHpGet);
        } else {
            foot1.setText(R.string.foot_hp);
        }
    }

    /**
     * Each selection stores the fee as text, reruns the active extraction path so the amounts use
     * the new fee, and refreshes the views.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<Object>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty()) {
                previewHp();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * Each selection stores the month count, which the next extraction run parses into blnVal. The
     * count only has an effect while textAdm is set, i.e. while the checkbox is ticked.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<Object>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if (mManual.isEmpty()) {
                previewHp();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * Returns true only when the start and end markers for the ID and for the bill amount are all
     * non-empty. The other fields are optional, and previewHp skips them when their start marker
     * is empty.
     */
    private boolean validateText() {
        boolean cek = true;
        if (TextUtils.isEmpty(awalIdGet))
            cek = false;
        if (TextUtils.isEmpty(akhirIdGet))
            cek = false;
        if (TextUtils.isEmpty(awalTagGet))
            cek = false;
        if (TextUtils.isEmpty(akhirTagGet))
            cek = false;
        return cek;
    }

    /**
     * Binds every view used later. The ids must exist in the preview_hp layout set in onCreate.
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
        llPreview = findViewById(R.id.previewHp);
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
        head1 = findViewById(R.id.headHp);
        foot1 = findViewById(R.id.footHp);
    }

    /**
     * Fills the preview from the result fields. When tglSet is 2, the date comes from tanggal and
     * its row follows dateshow; if tanggal is still null, it is first formatted from the inherited
     * date with formatTanggal in the Indonesian locale. Otherwise the extracted resultTgl is
     * shown, and tanggal is used only when nothing was extracted.
     */
    private void setTextData() {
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
        // A null value leaves its TextView empty, and updatetextview then hides the rows whose
        // value is null.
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
     * Manual path: takes each value from the inherited m*Get fields instead of parsing. The date
     * row shows mTglGet, while tanggal is reset to the current time as dd/MM/yyyy HH:mm for the
     * tglSet 2 case.
     */
    private void setManual() {
        inputStrukText = mManual;
        Date d = new Date();
        tanggal = formatDate(d, "dd/MM/yyyy", new Locale("id")) + " " +
                formatDate(d, "HH:mm", new Locale("id"));
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;
        // Names longer than tapRem characters are cut to tapRem, e.g. a 30-character name with
        // tapRem 20 keeps its first 20 characters.
        if (mNamaGet.length() > tapRem) {
            resultNama = mNamaGet.substring(0, tapRem);
        } else {
            resultNama = mNamaGet;
        }
        pst = mNomGet;
        resultBl = mBlGet;
        resultRef = mRefGet;
        // An empty manual fee falls back to the admin fee stored in the preferences.
        if (!mAdmGet.isEmpty()) {
            resultAdm = mAdmGet;
        } else {
            resultAdm = adminPref;
        }
        resultTag = mTagGet;
        // Uses the same amount rules as the end of previewHp. A missing or non-numeric amount
        // disables printing instead of throwing.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                int tagadm = Integer.parseInt(resultAdm);
                int hasil = admVal - tagadm;
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + hasil;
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
            if (textAdm != null && blnVal > 1) {
                @SuppressLint("DefaultLocale") String app = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + app;
            } else {
                rpadm = formatter.format(admVal);
            }
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
    }

    /**
     * Shows or hides each optional row. The date follows the same rule as setTextData. The name,
     * product, period and reference rows appear only when their value is non-null, so an empty
     * string still shows an empty row.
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
        if (pst == null) {
            pstLay.setVisibility(View.GONE);
        } else {
            pstLay.setVisibility(View.VISIBLE);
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
     * Shows the saved header (awal) and footer (akhir) lines that are non-empty, and records which
     * ones exist for printing and for the template menu.
     */
    private void setTextTemp() {
        if ((awal1get.length() > 0) | (awal2get.length() > 0) | (awal3get.length() > 0)) {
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
        if ((akhir1get.length() > 0) | (akhir2get.length() > 0)
                | (akhir3get.length() > 0)) {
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
        // These position indexes map 0 to center, 1 to left and 2 to right, which differs from the
        // 0 left, 1 center order of headAlign.
        switch (spAwalPosget) {
            case 0: // center
                awal1.setGravity(Gravity.CENTER);
                awal2.setGravity(Gravity.CENTER);
                awal3.setGravity(Gravity.CENTER);
                break;
            case 1: // left
                awal1.setGravity(Gravity.START);
                awal2.setGravity(Gravity.START);
                awal3.setGravity(Gravity.START);
                break;
            case 2: // right
                awal1.setGravity(Gravity.END);
                awal2.setGravity(Gravity.END);
                awal3.setGravity(Gravity.END);
                break;
        }
        switch (spAkhirPosget) {
            case 0: // center
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;
            case 1: // left
                akhir1.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir3.setGravity(Gravity.START);
                break;
            case 2: // right
                akhir1.setGravity(Gravity.END);
                akhir2.setGravity(Gravity.END);
                akhir3.setGravity(Gravity.END);
                break;
        }
    }

    /**
     * Reads the start (awal) and end (akhir) markers from HpInput. A missing key becomes an empty
     * string, which previewHp treats as a field that is not configured. The ID and bill markers
     * are the exception: previewHp always uses them.
     */
    private void getsaveHp() {
        shareHp = getSharedPreferences("HpInput", MODE_PRIVATE);
        awalNomGet = shareHp.getString("awalNom", "");
        akhirNomGet = shareHp.getString("akhirNom", "");
        awalTglGet = shareHp.getString("awalTgl", "");
        akhirTglGet = shareHp.getString("akhirTgl", "");
        awalIdGet = shareHp.getString("awalId", "");
        akhirIdGet = shareHp.getString("akhirId", "");
        awalSnGet = shareHp.getString("awalSn", "");
        awalNamaGet = shareHp.getString("awalNama", "");
        akhirNamaGet = shareHp.getString("akhirNama", "");
        awalBlGet = shareHp.getString("awalBl", "");
        akhirBlGet = shareHp.getString("akhirBl", "");
        awalRefGet = shareHp.getString("awalRef", "");
        akhirRefGet = shareHp.getString("akhirRef", "");
        awalTagGet = shareHp.getString("awalTag", "");
        akhirTagGet = shareHp.getString("akhirTag", "");
        awalAdmGet = shareHp.getString("awalAdm", "");
        akhirAdmGet = shareHp.getString("akhirAdm", "");
        tagCheck = shareHp.getBoolean("tCheck", false);
    }

    /**
     * Cuts each receipt value out of inputStrukText by markers. A start marker X selects the text
     * after its first occurrence. X+n splits on X and selects piece n. The end marker then cuts
     * that piece at its first occurrence. Example: text ID:11 ID:22 END with start ID:+2 and end
     * END gives the piece 22 END and then 22. The ID and the nominal are searched in the whole
     * text; the other fields in resultSn. Each failure sets previewPrint false and moves on.
     */
    private void previewHp() {
        previewPrint = validateText();
        // newline or /n replace to space or nothing
        String buff = inputStrukText.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\t", "");
        // The ID keeps digits only, so 0812-3456 becomes 08123456. A missing marker, an index past
        // the last piece or X+ with no index throws ArrayIndexOutOfBoundsException, which is
        // caught below. A non-numeric index is caught as NumberFormatException.
        try {
            if (awalIdGet.contains("+")) {
                String[] temp = awalIdGet.split(Pattern.quote("+"));
                String awalget = temp[0];
                String indexSN = temp[1];
                try {
                    int index = Integer.parseInt(indexSN);
                    String[] parts = buff.split(Pattern.quote(awalget));
                    String resultIDget = parts[index];
                    try {
                        String[] parts2 = resultIDget.split(Pattern.quote(akhirIdGet));
                        resultId = parts2[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String[] parts = buff.split(Pattern.quote(awalIdGet));
                String resultIDget = parts[1];
                try {
                    String[] parts2 = resultIDget
                            .split(Pattern.quote(akhirIdGet));
                    resultId = parts2[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            previewPrint = false;
        }
        // A non-empty SN marker narrows the search area for later fields to the text between its
        // first and second occurrence. Without it, the whole text is used.
        if (!awalSnGet.isEmpty()) {
            try {
                String[] parts4 = buff.split(Pattern
                        .quote(awalSnGet));
                resultSn = parts4[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                previewPrint = false;
            }
            // If no SN text has been found, the method stops here, so no later field, amount or
            // product is computed on this run.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = buff;
        }
        Log.e(TAG, "status SN" + resultSn);
        // The name is optional and searched in resultSn. It is cut to tapRem characters, as in
        // setManual.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] temp2 = awalNamaGet.split(Pattern.quote("+"));
                    String namaget = temp2[0];
                    String indexNama = temp2[1];
                    try {
                        int index = Integer.parseInt(indexNama);
                        String[] parts3 = resultSn.split(Pattern.quote(namaget));
                        String resultnamaget = parts3[index];
                        try {
                            String[] parts4 = resultnamaget
                                    .split(Pattern.quote(akhirNamaGet));
                            String resultNama1 = parts4[0];
                            Log.d("resultNama1", resultNama1);
                            if (resultNama1.length() > tapRem) {
                                resultNama = resultNama1.substring(0, tapRem);
                                Log.d("resultNama2", resultNama);
                            } else {
                                resultNama = resultNama1;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String[] parts3 = resultSn.split(Pattern
                            .quote(awalNamaGet));
                    String resultnamaget = parts3[1];
                    try {
                        String[] parts4 = resultnamaget
                                .split(Pattern.quote(akhirNamaGet));
                        String resultNama1 = parts4[0];
                        Log.d("resultNama1", resultNama1);
                        if (resultNama1.length() > tapRem) {
                            resultNama = resultNama1.substring(0, tapRem);
                            Log.d("resultNama2", resultNama);
                        } else {
                            resultNama = resultNama1;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // The billing period follows the same marker rule inside resultSn and is kept as text.
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String[] temp2 = awalBlGet.split(Pattern.quote("+"));
                    String blnget = temp2[0];
                    String indexBl = temp2[1];
                    try {
                        int index = Integer.parseInt(indexBl);
                        String[] parts3 = resultSn.split(Pattern.quote(blnget));
                        String resultblnget = parts3[index];
                        try {
                            String[] parts4 = resultblnget
                                    .split(Pattern.quote(akhirBlGet));
                            resultBl = parts4[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String[] parts3 = resultSn.split(Pattern
                            .quote(awalBlGet));
                    String resultblnget = parts3[1];
                    try {
                        String[] parts4 = resultblnget
                                .split(Pattern.quote(akhirBlGet));
                        resultBl = parts4[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // The nominal is searched in the whole text, not in resultSn, and all spaces are removed,
        // e.g. 10 000 becomes 10000. The result is the key for the product lookup at the end.
        if (!awalNomGet.isEmpty()) {
            try {
                if (awalNomGet.contains("+")) {
                    String[] temp2 = awalNomGet.split(Pattern.quote("+"));
                    String nomget = temp2[0];
                    String indexNom = temp2[1];
                    try {
                        int index = Integer.parseInt(indexNom);
                        String[] parts3 = buff.split(Pattern.quote(nomget));
                        String resultnomget = parts3[index];
                        try {
                            String[] parts4 = resultnomget
                                    .split(Pattern.quote(akhirNomGet));
                            nom = parts4[0].replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    // A start marker of ? means "from the start of the text". Prefixing ? makes
                    // piece 1 begin at the first character and run up to any ? already in the
                    // text. For example, HP10 END with end marker END gives HP10.
                    String totalstring = awalNomGet + buff;
                    if (awalNomGet.equals("?")) {
                        String[] parts3 = totalstring.split(Pattern.quote(awalNomGet));
                        String resultnomget = parts3[1];
                        try {
                            String[] parts4 = resultnomget.split(Pattern.quote(akhirNomGet));
                            nom = parts4[0].replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } else {
                        String[] parts3 = buff.split(Pattern.quote(awalNomGet));
                        String resultnomget = parts3[1];
                        try {
                            String[] parts4 = resultnomget.split(Pattern.quote(akhirNomGet));
                            nom = parts4[0].replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // The reference follows the same marker rule inside resultSn and is kept as text.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] temp2 = awalRefGet.split(Pattern.quote("+"));
                    String refget = temp2[0];
                    String indexRef = temp2[1];
                    try {
                        int index = Integer.parseInt(indexRef);
                        String[] parts3 = resultSn.split(Pattern.quote(refget));
                        String resultrefget = parts3[index];
                        try {
                            String[] parts4 = resultrefget
                                    .split(Pattern.quote(akhirRefGet));
                            resultRef = parts4[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String[] parts3 = resultSn.split(Pattern
                            .quote(awalRefGet));
                    String resultrefget = parts3[1];
                    try {
                        String[] parts4 = resultrefget
                                .split(Pattern.quote(akhirRefGet));
                        resultRef = parts4[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // The bill amount is required, so its marker is used even when empty. The piece keeps
        // digits only, e.g. Rp 125.000 becomes 125000.
        try {
            if (awalTagGet.contains("+")) {
                String[] temp2 = awalTagGet.split(Pattern.quote("+"));
                String taget = temp2[0];
                String indextaget = temp2[1];
                try {
                    int index = Integer.parseInt(indextaget);
                    String[] parts3 = resultSn.split(Pattern.quote(taget));
                    String resulttaget = parts3[index];
                    try {
                        String[] parts4 = resulttaget
                                .split(Pattern.quote(akhirTagGet));
                        String taghps = parts4[0].replaceAll("\\D+", "");
                        if (taghps.contains(".")) {
                            resultTag = taghps.split(Pattern.quote("."))[0] + taghps.split(Pattern.quote("."))[1];
                        } else if (taghps.contains(",")) {
                            resultTag = taghps.split(Pattern.quote(","))[0] + taghps.split(Pattern.quote(","))[1];
                        } else {
                            resultTag = taghps;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                String[] parts3 = resultSn.split(Pattern.quote(awalTagGet));
                String resulttaget = parts3[1];
                try {
                    String[] parts4 = resulttaget
                            .split(Pattern.quote(akhirTagGet));
                    String taghps = parts4[0].replaceAll("\\D+", "");
                    if (taghps.contains(".")) {
                        resultTag = taghps.split(Pattern.quote("."))[0] + taghps.split(Pattern.quote("."))[1];
                    } else if (taghps.contains(",")) {
                        resultTag = taghps.split(Pattern.quote(","))[0] + taghps.split(Pattern.quote(","))[1];
                    } else {
                        resultTag = taghps;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }

            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            previewPrint = false;
        }
        // The admin fee follows the same rule as the bill. Without a fee marker, the fee comes
        // from adminPref.
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String[] temp2 = awalAdmGet.split(Pattern.quote("+"));
                    String admget = temp2[0];
                    String indexadm = temp2[1];
                    try {
                        int index = Integer.parseInt(indexadm);
                        String[] parts3 = resultSn.split(Pattern.quote(admget));
                        String resultadmget = parts3[index];
                        try {
                            String[] parts4 = resultadmget
                                    .split(Pattern.quote(akhirAdmGet));
                            String admhps = parts4[0].replaceAll("\\D+", "");
                            if (admhps.contains(".")) {
                                resultAdm = admhps.split(Pattern.quote("."))[0] + admhps.split(Pattern.quote("."))[1];
                            } else if (admhps.contains(",")) {
                                resultAdm = admhps.split(Pattern.quote(","))[0] + admhps.split(Pattern.quote(","))[1];
                            } else {
                                resultAdm = admhps;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String[] parts3 = resultSn.split(Pattern
                            .quote(awalAdmGet));
                    String resultadmget = parts3[1];
                    try {
                        String[] parts4 = resultadmget
                                .split(Pattern.quote(akhirAdmGet));
                        String admhps = parts4[0].replaceAll("\\D+", "");
                        if (admhps.contains(".")) {
                            resultAdm = admhps.split(Pattern.quote("."))[0] + admhps.split(Pattern.quote("."))[1];
                        } else if (admhps.contains(",")) {
                            resultAdm = admhps.split(Pattern.quote(","))[0] + admhps.split(Pattern.quote(","))[1];
                        } else {
                            resultAdm = admhps;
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
        // The date is kept as extracted text, and setTextData shows it unless tglSet is 2.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] temp2 = awalTglGet.split(Pattern.quote("+"));
                    String tglGet = temp2[0];
                    String indexTgl = temp2[1];
                    try {
                        int index = Integer.parseInt(indexTgl);
                        String[] parts3 = resultSn.split(Pattern.quote(tglGet));
                        String resultTglGet = parts3[index];
                        try {
                            String[] parts4 = resultTglGet.split(Pattern.quote(akhirTglGet));
                            resultTgl = parts4[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String[] parts3 = resultSn.split(Pattern.quote(awalTglGet));
                    String resultTglGet = parts3[1];
                    try {
                        String[] parts4 = resultTglGet.split(Pattern.quote(akhirTglGet));
                        resultTgl = parts4[0];
                        Log.d("akhirtglGet5", resultTglGet);
                        Log.d("akhirtglGet4", resultTgl);
                        Log.d("akhirtglGet6", awalTglGet);
                        Log.d("akhirtglGet7", akhirTglGet);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        // Without a spinner fee, the fee is the extracted one. With tagCheck off, the bill is the
        // extracted amount and the total is bill plus fee; with tagCheck on, the extracted amount
        // is the total and the bill is total minus fee. A spinner fee becomes fee times months,
        // and the total shifts by its difference from the extracted fee. Example, tagCheck on:
        // extracted 50000, fee 2500, spinner 2000 for 3 months gives fee 6000, difference 3500,
        // total 53500 and bill 47500.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                int tagadm = Integer.parseInt(resultAdm);
                int hasil = admVal - tagadm;
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + hasil;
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
            // With more than one month, the fee text shows the multiplication, e.g. 6,000
            // (2,000X3) in an English locale. Otherwise it shows only the formatted fee.
            if (textAdm != null && blnVal > 1) {
                @SuppressLint("DefaultLocale") String app = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + app;
            } else {
                rpadm = formatter.format(admVal);
            }
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
        // Removes leading spaces left after the start markers; other whitespace stays.
        if (resultId != null)
            resultId = resultId.replaceFirst("^ *", "");
        if (resultNama != null)
            resultNama = resultNama.replaceFirst("^ *", "");
        if (resultBl != null)
            resultBl = resultBl.replaceFirst("^ *", "");
        if (nom != null)
            nom = nom.replaceFirst("^ *", "");
        if (resultRef != null)
            resultRef = resultRef.replaceFirst("^ *", "");
        // look up the product name for the parsed number
        try {
            // A failed lookup clears pst, which hides the product row and leaves the product out
            // of printing and sharing.
            if (nom != null) {
                pst = dbHandler.getNamaHp(this.nom);
                Log.d(" ProdukList1", nom);
                Log.d(" ProdukList2", String.valueOf(pst));
            }
        } catch (Exception e) {
            pst = null;
            Log.d(" ProdukList", "Exception=" + e);
        }
    }

    /**
     * Routes by ConnectFragment.currentMode: 0 goes to the Bluetooth printer, 1 and 2 go to the
     * byte-stream path, and any other mode prints nothing.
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
     * Writes the receipt to the Bluetooth printer in a fixed order: optional header lines and
     * separator, header text and product, separator, then date, number, name, period and
     * reference. Next come a separator, three Rp amounts, a separator, the footer and optional
     * footer lines. Printer align bytes are 0 left, 1 center, 2 right, so the template positions
     * are translated here. It reads whatever previewHp or setManual last filled.
     */
    private void printText() {
        // templateChoose joins the checked labels with " , ", so a substring test picks each part.
        if (templateChoose != null && templateChoose.contains("Awalan")) {
            switch (spAwalPosget) {
                case 0: // center
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1: // left
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2: // right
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
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }

        // headbyte and footbyte are sent directly as printer align bytes.
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(head1.getText().toString());
        if (pst != null) {
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(pst);
        }
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // Uses the same date rule as the preview: the current tanggal when tglSet is 2 and
        // dateshow is on, otherwise the extracted date if there is one.
        if (tglSet == 2) {
            if (dateshow) {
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
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nomor_hp), ":"));
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // Names longer than tapRem go on their own right-aligned line after the label; shorter
        // names follow the label on the same line. Alignment is reset to left afterwards.
        if (resultNama != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            if (resultNama.length() > tapRem) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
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
            // References longer than tapRem are split. The first line holds tapRem - 1 characters,
            // and the rest goes on a second line padded through tabLong with an empty label. For
            // example, tapRem 20 and a 30-character reference print 19 and then 11 characters.
            if (resultRef.length() > tapRem) {
                String part1 = resultRef.substring(0, tapRem - 1);
                String part2 = resultRef.substring(tapRem - 1);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + part1);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, "", "  " + part2));
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultRef);
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // Each amount is right-aligned in a 12-character field after Rp. The line break is sent
        // even when the amount is null, so every row is still emitted.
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
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(foot1.getText().toString());
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        // The footer block opens with its own separator, then prints each non-empty footer line at
        // its saved position.
        if (templateChoose != null && templateChoose.contains("Akhiran")) {
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            switch (spAkhirPosget) {
                case 0: // center
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1: // left
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2: // right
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
     * Bluetooth printing stops with a message when there is no connection, and silently when there
     * is no text. It then initialises the printer and applies line spacing and font: fontSize 0
     * uses the character font, 5 uses bold, and other positive sizes enlarge.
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
        if (fontSize > 0) {
            if (fontSize == 5) {
                ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
            } else {
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        } else {
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }
        // With a logo chosen, the image is sent first, and the text follows on executorService
        // after delayLogo seconds to give the printer time for the image. This path ends the
        // activity directly after two CR calls instead of asking through printFinish.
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
     * Byte-stream printing in the same order as printText. Command.ESC_Align is a shared array
     * whose byte 2 is the alignment (0 left, 1 center, 2 right). It is rewritten before each send
     * and set back to left, so each send uses the value current at that moment.
     */
    private void startPrintUsb() {
        if (inputStrukText == null) {
            return;
        }
        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        if (templateChoose != null && templateChoose.contains("Logo")) {
            // Only getLogo fills bitmapByte, on modes 1 and 2, so it stays null when no logo was
            // prepared.
            if (bitmapByte != null) {
                ConnectFragment.SendDataByte(bitmapByte);
            }
        }
        if (templateChoose != null && templateChoose.contains("Awalan")) {
            switch (spAwalPosget) {
                case 0: // center
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 1: // left
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 2: // right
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
        Command.ESC_Align[2] = headbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(head1.getText().toString());
        if (pst != null) {
            ConnectFragment.SendDataString(pst);
        }
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);

        if (tglSet == 2) {
            if (dateshow) {
                ConnectFragment.SendDataString(
                        String.format(tabLong,
                                getResources().getString(R.string.tanggal),
                                ":") + " " + tanggal);
            }
        } else {
            if (resultTgl != null) {
                ConnectFragment.SendDataString(
                        String.format(tabLong, getResources().getString(R.string.tanggal),
                                ":") + " " + resultTgl);
            }
        }
        // Unlike printText, this path skips the number line when resultId is null.
        if (resultId != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong,
                            getResources().getString(R.string.nomor_hp),
                            ":") + " " + resultId);
        }

        if (resultNama != null) {
            if (resultNama.length() > tapRem) {
                ConnectFragment.SendDataString(
                        String.format(tabLong,
                                getResources().getString(R.string.nama_pelanggan),
                                ":"));
                Command.ESC_Align[2] = 0x02;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultNama);
            } else {
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan),
                        ":") + " " + resultNama);
            }
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }
        if (resultBl != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong,
                            getResources().getString(R.string.bl_th),
                            ":") + " " + resultBl);
        }
        if (resultRef != null) {
            if (resultRef.length() > tapRem) {
                String part1 = resultRef.substring(0, tapRem - 1);
                String part2 = resultRef.substring(tapRem - 1);
                ConnectFragment.SendDataString(String.format(tabLong, getResources().getString(R.string.ref),
                        ":") + " " + part1);
                ConnectFragment.SendDataString(
                        String.format(tabLong, "", "  " + part2));
            } else {
                ConnectFragment.SendDataString(
                        String.format(tabLong, getResources().getString(R.string.ref),
                                ":") + " " + resultRef);
            }
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
        }
        ConnectFragment.SendDataString(garisText);

        if (rptag != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong,
                            getResources().getString(R.string.tagihan),
                            ":")
                            + String.format(" %s %12s", "Rp", rptag));
        }
        if (rpadm != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong,
                            getResources().getString(R.string.admin_bank),
                            ":")
                            + String.format(" %s %12s", "Rp", rpadm));
        }
        if (rpttag != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong,
                            getResources().getString(R.string.total_tag),
                            ":")
                            + String.format(" %s %12s", "Rp", rpttag));
        }

        ConnectFragment.SendDataString(garisText);
        Command.ESC_Align[2] = footbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(foot1.getText().toString());
        if (templateChoose != null && templateChoose.contains("Akhiran")) {
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(garisText);
            switch (spAkhirPosget) {
                case 0: // center
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 1: // left
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 2: // right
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

    /**
     * Both buttons are refused while previewPrint is false, i.e. after any extraction or amount
     * failure.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_print) {
            if (previewPrint) {
                printChoice();
            } else {
                showToasty("INVALID result\ncek ulang setup", 1);
            }
        }
        if (id == R.id.shared) {
            if (previewPrint) {
                sharedChoice();
            } else {
                showToasty("INVALID result\ncek ulang setup", 1);
            }
        }
    }

    /**
     * Offers the share types from R.array.shared_item. The entry Text shares plain text, and any
     * other entry shares an image of the preview.
     */
    public void sharedChoice() {
        final String[] items = this.getResources()
                .getStringArray(R.array.shared_item);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Choose an item");

        builder.setSingleChoiceItems(items, -1, (di, index) -> {

            showToasty(items[index], 3);
            if (items[index].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            di.dismiss();
        });

        AlertDialog mDialog = builder.create();
        // show alert dialog
        mDialog.show();
    }

    /**
     * Builds one line of the form id/NAMA:name/PTAG:period/TAG:bill/ADM:fee/TTAG:total, with a
     * null name or period replaced by empty text. It puts the product name in front and hands the
     * result to an app the user picks.
     */
    private void sharedText() {
        String tagihan = resultId + "/NAMA:" + Objects.toString(resultNama, "")
                + "/PTAG:" + Objects.toString(resultBl, "") + "/TAG:"
                + rptag + "/ADM:" + rpadm + "/TTAG:"
                + rpttag;
        String shareBody = "Tagihan " + Objects.toString(pst, "")
                + "\n\n" + tagihan;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Tagihan Finance");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent,
                "Choose an app"));
    }

    /**
     * Renders the preview layout to a bitmap before the permission request, so the image matches
     * what is on screen now. On grant, it writes a quality-100 JPEG temp file under .temp in
     * external storage and offers it to a share app. The progress dialog is closed after the share
     * starts, on an I/O error and on denial.
     */
    private void sharedImage() {
        showProgressDialogSmall();
        final Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionUtils.requestPermission(this, permissions, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                    File share_temp_file = File.createTempFile("bitmap", ".jpg", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/"));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageShared.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] bitmapData = bytes.toByteArray();

                    //write the bytes in file
                    FileOutputStream fos = new FileOutputStream(share_temp_file);
                    fos.write(bitmapData);
                    fos.flush();
                    fos.close();

                    Uri uriToImage;
                    uriToImage = Uri.fromFile(share_temp_file);
                    if (uriToImage != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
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
                hideProgressDialog();
            }
        });
    }

    /**
     * Asks which template parts to print when any exist. alwaysCallMultiChoiceCallback updates
     * templateChoose on every toggle, and autoDismiss false keeps the dialog open for Clear and
     * select-all. With no parts, it prints at once and leaves templateChoose as it was (null on
     * first use), so no part is added.
     */
    public void printChoice() {
        MaterialDialog.Builder builderx = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // These indices are only logged; the parts to print come from templateChoose.
                    Integer[] selectedPositions = dialog.getSelectedIndices();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Integer selectedPosition : selectedPositions) {
                        stringBuilder.append(selectedPosition);
                        stringBuilder.append(" , ");
                    }
                    Log.d(TAG, "" + stringBuilder);
                    getLogo();
                    startPrint();
                    dialog.dismiss();
                }).alwaysCallMultiChoiceCallback().positiveText("Cetak").autoDismiss(false).neutralText("Clear");
        if (!list.isEmpty()) {
            builderx.onNegative((dialog, which) -> dialog.selectAllIndices())
                    .negativeText("Plih Semua").items(list)
                    .itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) {
                                stringBuilder.append(" , ");
                            }
                            stringBuilder.append(text[i]);

                        }
                        Log.d(TAG, "" + stringBuilder);
                        templateChoose = stringBuilder.toString();
                        return true;
                    });
            builderx.show();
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
     * Ends a Bluetooth job. Ya adds two CR calls before closing so the paper can be cut; Tidak
     * closes at once.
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
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Byte-stream version of the finish dialog: Ya sends one newline before closing the activity.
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
     * Bitmap that showLogo loads from storage and shows in iLogo. It is recycled before a reload.
     */
    Bitmap mBitmap;

    /**
     * Prepares the logo for the current mode and size index: size 0 scales to 384 pixels wide,
     * size 1 to 576. Bluetooth keeps the scaled bitmap and records the matching type_printer;
     * modes 1 and 2 also convert it to raster bytes. Any other size leaves the bitmap unscaled
     * and, on modes 1 and 2, bitmapByte unchanged.
     */
    private void getLogo() {
        if (bLogo) {
            try {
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
            } catch (NullPointerException e) {
                showToasty("Logo null", 1);
                mBitmapPrint = null;
            }
        }
    }

    /**
     * Loads logo.png from the images directory through ImageSaver and shows it desaturated. The
     * grey filter applies to the view only, and getLogo prints the drawable's bitmap. Whether a
     * logo was found sets bLogo, which controls the Logo template option.
     */
    private void showLogo() {
        if (mBitmap != null) {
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

    private void getDataHp() {
        shareHpTemp = getSharedPreferences("HpTemp", MODE_PRIVATE);
        spHpGet = shareHpTemp.getInt("spPos", 1);
        headHpGet = shareHpTemp.getString("head", "");
        footHpGet = shareHpTemp.getString("foot", "");
        headHpGet = headHpGet.replace("@@z",
                System.getProperty("line.separator"));
        footHpGet = footHpGet.replace("@@z",
                System.getProperty("line.separator"));
        // headbyte1 becomes 0, 1 or 2; any other spPos value leaves it unchanged.
        switch (spHpGet) {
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
