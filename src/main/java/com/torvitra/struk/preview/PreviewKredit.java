/*
 * Builds a finance instalment receipt from raw transaction text (or a manual entry), shows it as
 * an on-screen preview, and prints it to a Bluetooth or USB printer or shares it as text or an
 * image. The raw text is cut into fields using start and end markers saved in the "KreditInput"
 * preferences. The fee and totals are then computed, and the results are held in fields.
 * setTextData copies those fields to the views, and printText or startPrintUsb send the same
 * fields to the printer. Header, footer, logo and optional prefix and suffix lines come from other
 * preferences and a saved image. Any extraction or number failure clears previewPrint, which
 * blocks printing and sharing. Every checkbox or spinner change reruns the extraction and the
 * refresh.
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
import com.torvitra.struk.controller.PrinterCommand;
import com.torvitra.struk.database.DBHandler;
import com.torvitra.struk.util.ImageSaver;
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

import static com.torvitra.struk.controller.PrintPicture.POS_PrintBMP;
import static com.torvitra.struk.driver.BitmapConvertUtil.scaleToRequiredWidth;
import static com.torvitra.struk.fragment.ConnectFragment.BLUETOOTH_PRINTER;
import static com.torvitra.struk.fragment.ConnectFragment.SendDataByte;
import static com.torvitra.struk.fragment.ConnectFragment.SendDataString;
import static com.torvitra.struk.fragment.ConnectFragment.currentMode;
import static com.torvitra.struk.fragment.ConnectFragment.currentSize;
import static com.torvitra.struk.util.PermissionUtils.requestPermission;
import static java.io.File.createTempFile;

/**
 * Many inputs used here, such as mManual, tanggal, tapRem, tabLong, adminPref and the printer byte
 * settings, are not declared in this class, so they come from BaseActivity. The printer handle,
 * mode and size come through the static imports.
 */
public class PreviewKredit extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewKredit";
    /**
     * Recreated on every onCreate. Its only use here is turning the extracted nom code into the
     * provider name shown as pst.
     */
    private static DBHandler dbHandler;
    private static final String title = "Finance Preview";
    /**
     * Per-month admin fee choices for the spinner. Ticking the checkbox preselects index 0, which
     * matches the "1000" that the click handler writes into textAdm.
     */
    private static final String[] ADMIN_BANK = {"1000","1500","2000","2500","3000","3500","4000","4500","5000","5500","6000","6500","7000","7500","8000","9500","10000"};
    /**
     * Month counts. The chosen count multiplies the per-month fee, so "3" with fee "2500" gives a
     * total fee of 7500.
     */
    private static final String[] JML_BLN = {"1","2","3","4","5"};
    Uri imageUri;
    private String awalNomGet, akhirNomGet;
    String awalTglGet, akhirTglGet;
    private String awalSnGet, awalIdGet, akhirIdGet;
    private String awalNamaGet, akhirNamaGet;
    private String awalBlGet, akhirBlGet;
    private String awalTrfGet, akhirTrfGet;
    private String awalDayaGet, akhirDayaGet;
    private String awalRefGet, akhirRefGet;
    private String awalTagGet, akhirTagGet;
    private String awalAdmGet, akhirAdmGet;
    /**
     * Values extracted from the text or the manual entry. resultAdm and resultTag are kept as
     * digit strings so Integer.parseInt can use them. A null text field hides its preview row and
     * skips its printed line.
     */
    private String resultNama, resultId, resultSn, nom, pst, kode, cab, resultBl, resultRef, resultAdm, resultTag;
    /**
     * Per-month fee picked in the spinner, or null while the checkbox is off. When null, the fee
     * comes from the scanned text or from adminPref.
     */
    private String textAdm;
    /**
     * Read from "tCheck". When true, the scanned amount is treated as a total that already
     * contains the scanned fee, so the bill is worked back from it.
     */
    private boolean tagCheck;
    private String mSpinAdmVal;
    private MaterialSpinner mSpinAdm;
    private LinearLayout mAdmSpin, adminLay, mBlnSpin;
    LinearLayout llPreview;
    private CheckBox mAdmCek;
    private TextView admValue;
    private String mSpinBlnVal;
    private MaterialSpinner mSpinBln;
    private TextView tglValue, idValue, namaValue, pstValue, kodeValue,
                cabValue, bulanValue, refValue, tagValue, ttagValue;
    LinearLayout tglLay, namaLay, pstLay, kodeLay, cabLay, bulanLay, refLay;

    /**
     * Formatted amount strings for bill, fee and total. They are filled only after the fee
     * arithmetic succeeds, so they stay null until then.
     */
    private String rpadm, rptag, rpttag;
    public String admF;
    /**
     * Month multiplier parsed from mSpinBlnVal. It is reset to 0 only when the checkbox is
     * cleared; above 1 it adds the "(fee X months)" note to the fee text.
     */
    private int blnVal;
    int ttagVal;
    public int admVal, tagVal;
    Button mBtnPrint, mBtnShared;
    TextView head1, foot1, awal1, awal2, awal3, akhir1, akhir2, akhir3;
    byte headbyte1;
    LinearLayout lAwal, lAkhir;
    Bitmap mBitmap;
    /**
     * Starts true. validateText and every caught parse failure update it, and onClick refuses to
     * print or share while it is false.
     */
    Boolean previewPrint = true;
    /**
     * Groups thousands with the default locale's separator, so 107500 becomes "107,500" in an
     * English locale.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    public SharedPreferences shareKredit, shareKreditTemp;
    String resultTgl;
    private String headKreditGet, footKreditGet;
    private String inputStrukText;
    /**
     * Header alignment position read from "spPos". It falls back to 1 when the key is absent.
     */
    private int spKreditGet = 1;
    /**
     * Comma-joined names of the template options picked in the print dialog, for example "Logo ,
     * Awalan". The print code only checks which names it contains, and a null value prints none of
     * the extras.
     */
    public String templateChoose;

    /**
     * Template options offered in the print dialog. setDialog fills it once, after the logo and
     * prefix and suffix flags are known.
     */
    ArrayList<String> list = new ArrayList<>();
    Bitmap mBitmapPrint;
    /**
     * Set by getLogo for Bluetooth mode: 0 for the 384-pixel width and 1 for the 576-pixel width.
     * It is passed to printImage.
     */
    int type_printer = 0;
    /**
     * Logo already converted to printer bytes by POS_PrintBMP, used only on the USB path.
     */
    byte[] bitmapByte;
    Boolean bLogo = false;
    /**
     * Which prefix (awal) and suffix (akhir) lines are non-empty. setTextTemp sets these flags,
     * and setDialog and both print paths read them.
     */
    boolean bAwal, bAkhir, bAwal1, bAwal2, bAwal3, bAkhir1, bAkhir2, bAkhir3;
    ImageView iLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_kredit);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);
        // Must exist before previewKredit runs, because the provider lookup at the end of the
        // extraction uses it.
        dbHandler = new DBHandler(this);
        // These inherited loaders run first because the values they fill are read below. Those
        // values include the input text, mManual, alignment and font settings, and the divider
        // text.
        getBundle();
        getTemp();
        getpref(PreviewKredit.this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        getDataKredit();
        getgaris();
        // Binds the views. It must come before UpdateLay and every setText call, which would
        // otherwise hit null views.
        InitUIControl();

        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(PreviewKredit.this);
        adminLay = findViewById(R.id.admin_spin);
        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);
        // Depends on InitUIControl and getDataKredit having run, since it reads headKreditGet and
        // footKreditGet and sets view visibility.
        UpdateLay();

        // When both inputs are present, the preview text wins because it is assigned second.
        if (null != inputStrukPrint) {
            inputStrukText = inputStrukPrint;
        }
        if (null != inputStrukPreview) {
            inputStrukText = inputStrukPreview;
        }

        // Loads the field markers. This has to happen before the first extraction, because
        // previewKredit splits on them.
        getsaveKredit();
        // A manual entry replaces text parsing entirely. setManual copies the typed values and
        // only reruns the fee arithmetic.
        if (mManual.isEmpty()) {
            previewKredit();
        } else {
            setManual();
        }

        // For parsed text, the preview is filled only when the ID and bill markers are all
        // configured. Otherwise a toast reports an empty setup and the views keep their layout
        // defaults.
        if (mManual.isEmpty()) {
            if (validateText()) {
                setTextData();
            } else {
                showToasty("Setup is empty", 1);
            }
        } else {
            setTextData();
        }
        // Toggling the fee override recomputes everything from scratch, so the bill, fee and total
        // always match the current checkbox state.
        mAdmCek.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                // Ticking resets the fee to the first option and the month count to 1, so an
                // earlier spinner choice does not carry over.
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";

                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";

                if (mManual.isEmpty()) {
                    previewKredit();
                } else {
                    setManual();
                }
                setTextData();
            } else {
                // Clearing the box also zeroes blnVal. Without that, the next calculation would
                // still add the "(fee X months)" note from the earlier choice.
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;

                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                blnVal = 0;

                if (mManual.isEmpty()) {
                    previewKredit();
                } else {
                    setManual();
                }
                setTextData();
            }
        });

        // Both listeners reset their stored value to null when attached, so the fee override
        // starts off even if an earlier step set it.
        spinAdmListener();
        spinBlnListener();

        // Sets the prefix and suffix flags that setDialog reads below.
        setTextTemp();
        showLogo();
        // Must follow showLogo and setTextTemp, because it builds the template list from bLogo,
        // bAwal and bAkhir.
        setDialog();

        Log.e(TAG,"Send status " + inputStrukPreview);
        Log.e(TAG,"Send status " + inputStrukPrint);
    }

    private void setDialog() {
        // Each option is added only when there is something to print for it. An empty list makes
        // printChoice skip the dialog and print directly.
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

    private void UpdateLay() {
        // A non-null preview value means the screen is only for viewing. In that case the print,
        // share and fee controls are hidden, and the checkbox is cleared so no override applies.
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

        // Screen alignment codes: 0 start, 1 center, 2 end. The same headAlign value also aligns
        // pstValue below, so the provider name sits under the header.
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

        switch (headAlign) {
            case 0:
                pstValue.setGravity(Gravity.START);
                break;
            case 1:
                pstValue.setGravity(Gravity.CENTER);
                break;
            case 2:
                pstValue.setGravity(Gravity.END);
                break;
        }

        // An empty stored header or footer falls back to the string resources. printText and
        // startPrintUsb apply the same rule, so the screen and the paper agree.
        if (!headKreditGet.isEmpty()) {
            head1.setText(headKreditGet);
        } else {
            head1.setText(R.string.head_kredit);
        }

        if (!footKreditGet.isEmpty()) {
            foot1.setText(footKreditGet);
        } else {
            foot1.setText(R.string.foot_kredit);
        }
    }

    private void spinAdmListener() {
        // Every pick reruns the full extraction or manual copy and then the view refresh, so the
        // shown totals follow the selected fee.
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty()) {
                previewKredit();
            } else {
                setManual();
            }
            setTextData();
        });

    }

    private void spinBlnListener() {
        // Only the text of the pick is stored here. It becomes blnVal inside the fee arithmetic,
        // and only while a per-month fee is set.
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            if (mManual.isEmpty()) {
                previewKredit();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    private boolean validateText() {
        // Requires both ID markers and both bill markers to be non-empty. Other fields are
        // optional and are skipped when their start marker is empty.
        boolean valid;
        valid = !TextUtils.isEmpty(awalIdGet);
        valid = (!TextUtils.isEmpty(akhirIdGet)) && valid;
        valid = (!TextUtils.isEmpty(awalTagGet)) && valid;
        valid = (!TextUtils.isEmpty(akhirTagGet)) && valid;
        return valid;
    }

    private void InitUIControl() {
        // Every view used by the preview, visibility and share code is looked up here once. The
        // later methods assume these fields are non-null.
        iLogo = findViewById(R.id.logo_input);

        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);

        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);

        llPreview = findViewById(R.id.previewKredit);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        pstValue = findViewById(R.id.pst);
        kodeValue = findViewById(R.id.kode);
        cabValue = findViewById(R.id.cab);
        bulanValue = findViewById(R.id.bulan);
        refValue = findViewById(R.id.ref);

        tglLay = findViewById(R.id.tgllay);
        namaLay = findViewById(R.id.namalay);
        pstLay = findViewById(R.id.pstll);
        kodeLay = findViewById(R.id.kodell);
        cabLay = findViewById(R.id.cabll);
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

        head1 = findViewById(R.id.headKredit);
        foot1 = findViewById(R.id.footKredit);
    }

    private void setTextData() {
        // Builds the generated date only once, from the inherited date and format in the
        // Indonesian locale, so later refreshes keep the same string.
        if (tanggal == null) {
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }
        // With tglSet 2 the generated date is always used, and dateshow decides whether it is
        // shown. Otherwise a scanned date is kept when present, and the generated date fills in
        // only when it is null.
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

        // Runs last so row visibility reflects the values that were just set.
        updatetextview();
    }

    private void setManual() {
        // Setting inputStrukText makes the print paths' null checks pass for manual entries too.
        inputStrukText = mManual;

        Date date = new Date();
        // Manual entries get the current time, for example "05/03/2024 14:30" in "dd/MM/yyyy
        // HH:mm" form, and the date is always shown.
        tanggal = formatDate(date, "dd/MM/yyyy", new Locale("id")) + " " + formatDate(date, "HH:mm", new Locale("id"));
        dateshow = true;

        resultTgl = mTglGet;
        resultId = mIdGet;
        // The name is cut to tapRem characters. With tapRem 16, a 20-character name keeps its
        // first 16.
        if (mNamaGet.length() > tapRem) {
            resultNama = mNamaGet.substring(0, tapRem);
        } else {
            resultNama = mNamaGet;
        }
        pst = mNomGet;
        kode = mTrfGet;
        cab = mDayaGet;
        resultBl = mBlGet;
        resultRef = mRefGet;
        // An empty manual fee falls back to adminPref, matching the parser's behaviour when no fee
        // marker is set.
        if (!mAdmGet.isEmpty()) {
            resultAdm = mAdmGet;
        } else {
            resultAdm = adminPref;
        }

        resultTag = mTagGet;

        // Same fee arithmetic as at the end of previewKredit. A null or non-numeric amount lands
        // in the catch and disables printing, while the formatted strings keep their earlier
        // values.
        try {
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                int nan = Integer.parseInt(resultAdm);
                int empmount = admVal - nan;
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + empmount;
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
                String text = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + text;
            } else {
                rpadm = formatter.format(admVal);
            }

            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }
    }

    private void updatetextview() {
        // Mirrors the date rules in setTextData. The other rows are shown only when their value is
        // non-null, so an unconfigured marker hides its line.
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
        if (kode == null) {
            kodeLay.setVisibility(View.GONE);
        } else {
            kodeLay.setVisibility(View.VISIBLE);
        }
        if (cab == null) {
            cabLay.setVisibility(View.GONE);
        } else {
            cabLay.setVisibility(View.VISIBLE);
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

    private void setTextTemp() {

        // The prefix block is shown when any of its three lines is non-empty. Each line then gets
        // its own visibility and flag, which the print code checks one by one.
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

        // Prefix and suffix positions use a different code from the header: 0 center, 1 start, 2
        // end. The printer switches in printText and startPrintUsb use the same mapping.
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

    private void getsaveKredit() {
        // Every marker defaults to an empty string, so the isEmpty and contains checks in
        // previewKredit never see null from here.
        shareKredit = getSharedPreferences("KreditInput", MODE_PRIVATE);
        awalNomGet = shareKredit.getString("awalNom", "");
        akhirNomGet = shareKredit.getString("akhirNom", "");
        awalTglGet = shareKredit.getString("awalTgl", "");
        akhirTglGet = shareKredit.getString("akhirTgl", "");
        awalIdGet = shareKredit.getString("awalId", "");
        akhirIdGet = shareKredit.getString("akhirId", "");
        awalSnGet = shareKredit.getString("awalSn", "");
        awalNamaGet = shareKredit.getString("awalNama", "");
        akhirNamaGet = shareKredit.getString("akhirNama", "");
        awalBlGet = shareKredit.getString("awalBl", "");
        akhirBlGet = shareKredit.getString("akhirBl", "");
        awalTrfGet = shareKredit.getString("awalTrf", "");
        akhirTrfGet = shareKredit.getString("akhirTrf", "");
        awalDayaGet = shareKredit.getString("awalDaya", "");
        akhirDayaGet = shareKredit.getString("akhirDaya", "");
        awalRefGet = shareKredit.getString("awalRef", "");
        akhirRefGet = shareKredit.getString("akhirRef", "");
        awalTagGet = shareKredit.getString("awalTag", "");
        akhirTagGet = shareKredit.getString("akhirTag", "");
        awalAdmGet = shareKredit.getString("awalAdm", "");
        akhirAdmGet = shareKredit.getString("akhirAdm", "");
        tagCheck = shareKredit.getBoolean("tCheck", false);
    }

    private void previewKredit() {

        // Starts from the configuration check. Every extraction step below can only turn the flag
        // off, never back on.
        previewPrint = validateText();

        // Newlines, carriage returns and tabs are removed first, so markers must be written as if
        // the whole receipt were one line.
        String struk = inputStrukText.replaceAll("\n", "");
        struk = struk.replaceAll("\\r", "");
        struk = struk.replaceAll("\\t", "");

        //ID
        try {
            // "marker+N" picks the piece after the Nth occurrence. For example, awal "No:+2" on
            // "No:1 No:234 /" splits into "", "1 ", "234 /". With end marker "/" this gives "234
            // ", and keeping only digits leaves "234". A piece index past the end is caught below.
            if (awalIdGet.contains("+")) {
                String[] temp1 = awalIdGet.split(Pattern.quote("+"));
                String a = temp1[0];
                String b = temp1[1];
                try {
                    int number = Integer.parseInt(b);
                    String[] temp2 = struk.split(Pattern.quote(a));
                    String temp3 = temp2[number];
                    try {
                        String[] temp4 = temp3.split(Pattern.quote(akhirIdGet));
                        resultId = temp4[0];
                        resultId = resultId.replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException ex) {
                    previewPrint = false;
                }
            } else {
                // A plain marker takes the text between its first and second occurrence, then cuts
                // at the end marker. For example, "ID:" and "NAMA" on "ID: 0123 NAMA:X" give "
                // 0123 ", which becomes "0123". A missing start marker throws and is caught.
                String[] temp1 = struk.split(Pattern.quote(awalIdGet));
                String temp2 = temp1[1];
                try {
                    String[] temp3 = temp2.split(Pattern.quote(akhirIdGet));
                    resultId = temp3[0];
                    resultId = resultId.replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            previewPrint = false;
        }

        //SN
        if (!awalSnGet.isEmpty()) {
            try {
                String[] temp1 = struk.split(Pattern.quote(awalSnGet));
                resultSn = temp1[1];

            } catch (ArrayIndexOutOfBoundsException e) {
                previewPrint = false;
            }
            // Without serial text, the remaining fields cannot be searched, so the method returns
            // before the fee arithmetic and the provider lookup.
            if (resultSn==null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = struk;
        }

        Log.e(TAG, "status SN" + resultSn);

        //NAMA
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] temp1 = awalNamaGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirNamaGet));
                            resultNama = temp4[0];
                            Log.d("resultNama1",resultNama);
                            // In this branch the name is limited to 21 minus tabSize characters.
                            // With tabSize 8, a 15-character name (23 > 21) is cut to its first
                            // 13.
                            if ((resultNama.length() + tabSize) > 21){
                                resultNama = resultNama.substring(0, 21 - tabSize);
                                Log.d("resultNama2",resultNama);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalNamaGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirNamaGet));
                        resultNama = temp3[0];
                        Log.d("resultNama1",resultNama);
                        // The plain-marker branch uses tapRem instead. The same name can therefore
                        // be cut differently depending on whether its marker uses "+N".
                        if (resultNama.length() > tapRem){
                            resultNama = resultNama.substring(0, tapRem);
                            Log.d("resultNama2",resultNama);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // BL
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String[] temp1 = awalBlGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirBlGet));
                            resultBl = temp4[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalBlGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirBlGet));
                        resultBl = temp3[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        //nom
        if (!awalNomGet.isEmpty()) {
            try {
                if (awalNomGet.contains("+")) {
                    String[] temp1 = awalNomGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = struk.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirNomGet));
                            nom = temp4[0];
                            nom = nom.replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    // A start marker of "?" means "from the beginning". Prepending "?" guarantees
                    // that piece 1 starts at the first character of the receipt, as long as the
                    // receipt itself has no "?".
                    if (awalNomGet.equals("?")) {
                        String asal = awalNomGet + struk;
                        String[] temp1 = asal.split(Pattern.quote(awalNomGet));
                        String temp2 = temp1[1];
                        try {
                            String[] temp3 = temp2.split(Pattern.quote(akhirNomGet));
                            nom = temp3[0];
                            nom = nom.replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } else {
                        // The nominal code is searched in the full text, like the ID, and its
                        // spaces are removed. The provider lookup at the end uses the result.
                        String[] temp1 = struk.split(Pattern.quote(awalNomGet));
                        String temp2 = temp1[1];
                        try {
                            String[] temp3 = temp2.split(Pattern.quote(akhirNomGet));
                            nom = temp3[0];
                            nom = nom.replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        // The tariff markers fill kode, which is printed under the tenor label.
        if (!awalTrfGet.isEmpty()) {
            try {
                if (awalTrfGet.contains("+")) {
                    String[] temp1 = awalTrfGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirTrfGet));
                            kode = temp4[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalTrfGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirTrfGet));
                        kode = temp3[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        //daya
        if (!awalDayaGet.isEmpty()) {
            try {
                if (awalDayaGet.contains("+")) {
                    String[] temp1 = awalDayaGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirDayaGet));
                            cab = temp4[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalDayaGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirDayaGet));
                        cab = temp3[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        //Ref
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] temp1 = awalRefGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirRefGet));
                            resultRef = temp4[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalRefGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirRefGet));
                        resultRef = temp3[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        //Tagihan
        try {
            // The bill marker is required, so this block has no empty check. It always runs on
            // resultSn, and its result must parse as an integer for the totals.
            if (awalTagGet.contains("+")) {
                String[] temp1 = awalTagGet.split(Pattern.quote("+"));
                String a = temp1[0];
                String b = temp1[1];
                try {
                    int number = Integer.parseInt(b);
                    String[] temp2 = resultSn.split(Pattern.quote(a));
                    String temp3 = temp2[number];
                    try {
                        String[] temp4 = temp3.split(Pattern.quote(akhirTagGet));
                        resultTag = temp4[0];
                        resultTag = resultTag.replaceAll("\\D+", "");
                        if (resultTag.contains(".")) {
                            resultTag = resultTag.split(Pattern.quote("."))[0] + resultTag.split(Pattern.quote("."))[1];
                        } else if (resultTag.contains(",")) {
                            resultTag = resultTag.split(Pattern.quote(","))[0] + resultTag.split(Pattern.quote(","))[1];
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException ex) {
                    previewPrint = false;
                }
            } else {
                String[] temp1 = resultSn.split(Pattern.quote(awalTagGet));
                String temp2 = temp1[1];
                try {
                    String[] temp3 = temp2.split(Pattern.quote(akhirTagGet));
                    resultTag = temp3[0];
                    // Keeps only digits, so "Rp 1.250.000" becomes "1250000", ready for
                    // Integer.parseInt.
                    resultTag = resultTag.replaceAll("\\D+", "");
                    if (resultTag.contains(".")) {
                        resultTag = resultTag.split(Pattern.quote("."))[0] + resultTag.split(Pattern.quote("."))[1];
                    } else if (resultTag.contains(",")) {
                        resultTag = resultTag.split(Pattern.quote(","))[0] + resultTag.split(Pattern.quote(","))[1];
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            previewPrint = false;
        }

        //adm
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String[] temp1 = awalAdmGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirAdmGet));
                            resultAdm = temp4[0];
                            // Same digit cleanup as for the bill, because the fee also feeds the
                            // integer arithmetic.
                            resultAdm = resultAdm.replaceAll("\\D+", "");
                            if (resultAdm.contains(".")) {
                                resultAdm = resultAdm.split(Pattern.quote("."))[0] + resultAdm.split(Pattern.quote("."))[1];
                            } else if (resultAdm.contains(",")) {
                                resultAdm = resultAdm.split(Pattern.quote(","))[0] + resultAdm.split(Pattern.quote(","))[1];
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalAdmGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirAdmGet));
                        resultAdm = temp3[0];
                        resultAdm = resultAdm.replaceAll("\\D+", "");
                        if (resultAdm.contains(".")) {
                            resultAdm = resultAdm.split(Pattern.quote("."))[0] + resultAdm.split(Pattern.quote("."))[1];
                        } else if (resultAdm.contains(",")) {
                            resultAdm = resultAdm.split(Pattern.quote(","))[0] + resultAdm.split(Pattern.quote(","))[1];
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }

        } else {
            // With no fee marker, the configured default fee is used as the scanned fee.
            resultAdm = adminPref;
        }

        //Tanggal
        if (!awalTglGet.isEmpty()){
            try {
                if (awalTglGet.contains("+")) {
                    String[] temp1 = awalTglGet.split(Pattern.quote("+"));
                    String a = temp1[0];
                    String b = temp1[1];
                    try {
                        int number = Integer.parseInt(b);
                        String[] temp2 = resultSn.split(Pattern.quote(a));
                        String temp3 = temp2[number];
                        try {
                            String[] temp4 = temp3.split(Pattern.quote(akhirTglGet));
                            resultTgl = temp4[0];
                            Log.d("akhirtglGet2",resultTgl);

                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ex) {
                        previewPrint = false;
                    }
                } else {
                    String[] temp1 = resultSn.split(Pattern.quote(awalTglGet));
                    String temp2 = temp1[1];
                    try {
                        String[] temp3 = temp2.split(Pattern.quote(akhirTglGet));
                        resultTgl = temp3[0];

                        Log.d("akhirtglGet5",temp2);
                        Log.d("akhirtglGet4",resultTgl);
                        Log.d("akhirtglGet6",awalTglGet);
                        Log.d("akhirtglGet7",akhirTglGet);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }

        try {
            // Worked example with fee "2500", 3 months and scanned fee 2500: admVal is 7500 and
            // empmount is 5000. With tCheck off and bill 100000, the total is 107500. With tCheck
            // on and scanned total 102500, the total is 107500 and the bill is 100000.
            if (textAdm != null) {
                if (mSpinBlnVal != null) {
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                } else {
                    admVal = Integer.parseInt(textAdm);
                }
                int nan = Integer.parseInt(resultAdm);
                int empmount = admVal - nan;
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag) + empmount;
                    tagVal = ttagVal - admVal;
                }

            } else {
                // Without an override, the scanned or default fee is used once. With tCheck on,
                // the scanned amount is the total and the bill is the total minus the fee.
                admVal = Integer.parseInt(resultAdm);
                if (!tagCheck) {
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                } else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;

                }
            }
            // For more than one month the fee text shows its breakdown, for example "7,500
            // (2,500X3)". With one month it is just the formatted fee.
            if (blnVal > 1) {
                String text = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + text;
            } else {
                rpadm = formatter.format(admVal);
            }

            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }

        // Leading spaces left by the cut are removed from each text field. Trailing spaces stay.
        String temp = resultId;
        if (temp != null) {
            resultId = temp.replaceFirst("^ *", "");
        }

        temp = resultNama;
        if (temp != null) {
            resultNama = temp.replaceFirst("^ *", "");
        }

        temp = resultBl;
        if (temp != null) {
            resultBl = temp.replaceFirst("^ *", "");
        }

        temp = nom;
        if (temp != null) {
            nom = temp.replaceFirst("^ *", "");
        }

        temp = kode;
        if (temp != null) {
            kode = temp.replaceFirst("^ *", "");
        }

        temp = cab;
        if (temp != null) {
            cab = temp.replaceFirst("^ *", "");
        }

        temp = resultRef;
        if (temp != null) {
            resultRef = temp.replaceFirst("^ *", "");
        }

        // The provider name is looked up from the cleaned nominal code. Any exception leaves pst
        // null, which hides the provider row and its printed line.
        try {
            if (nom != null) {
                pst = dbHandler.getNamaKredit(nom);
                Log.d(" ProdukList1", nom);
                Log.d(" ProdukList2", String.valueOf(pst));
            }
        } catch (Exception e) {
            pst = null;
            Log.d(" ProdukList", "Exception=" + e);
        }

    }

    private void startPrint() {
        // Mode 0 prints through the Bluetooth printer object. Modes 1 and 2 send raw bytes, and
        // any other mode prints nothing.
        switch (currentMode) {
            case 0:
                startPrintBl();
                break;
            case 1:
            case 2:
                startPrintUsb();
                break;
            default:
                break;
        }
    }

    private void printText() {
        // The prefix lines are printed only when "Awalan" was ticked in the dialog. They use the
        // alignment chosen for them, followed by a left-aligned divider.
        if (templateChoose != null && templateChoose.contains("Awalan")) {

            switch (spAwalPosget) {
                case 0:
                    //center
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1:
                    //left
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    //right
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

            if (bAwal) {
                BLUETOOTH_PRINTER.LF();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                BLUETOOTH_PRINTER.BT_Write(garisText);
                BLUETOOTH_PRINTER.CR();
            }

        }

        // The printed header is the stored head text shown on screen, or the head_kredit resource
        // when none is stored, with pst on its own line below it.
        BLUETOOTH_PRINTER.SetAlignMode((byte) headbyte);
        BLUETOOTH_PRINTER.BT_Write(!headKreditGet.isEmpty() ? headKreditGet : getResources().getString(R.string.head_kredit));
        if (pst != null) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(pst);
        }

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();

        // Same date choice as the preview: the generated date when tglSet is 2 and dateshow is
        // set, otherwise the scanned date when present.
        if (tglSet == 2) {
            if (dateshow) {
                // Each label is padded through the inherited tabLong pattern, with the label and
                // ":" as its two arguments, so the values start in a common column.
                BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                BLUETOOTH_PRINTER.CR();
            }
        } else {
            if (resultTgl != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tanggal), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + resultTgl);
                BLUETOOTH_PRINTER.CR();
            }
        }
        if (resultId != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.no_kontrak), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultId);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultNama != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem is moved to its own right-aligned line, and the alignment
            // is reset to left afterwards.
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

        if (resultBl != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tempo), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            BLUETOOTH_PRINTER.CR();
        }
        if (cab != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.angsuran), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + cab);
            BLUETOOTH_PRINTER.CR();
        }
        if (kode != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tenor), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + kode);
            BLUETOOTH_PRINTER.CR();
        }

        if (resultRef != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            // A long reference is split after tapRem minus 1 characters. With tapRem 16, a
            // 20-character reference prints 15 characters next to the label and the remaining 5 on
            // the next line, padded with an empty label.
            if (resultRef.length() > tapRem) {
                String a = resultRef.substring(0, tapRem - 1);
                String b = resultRef.substring(tapRem - 1);
                BLUETOOTH_PRINTER.BT_Write(" " + a);
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.BT_Write(String.format(tabLong,"","  " + b));
            } else {
                BLUETOOTH_PRINTER.BT_Write(" " + resultRef);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tagihan), ":"));
            // The amounts are right-aligned in a 12-character field after "Rp", so "107,500"
            // prints as " Rp      107,500". The line breaks are sent even when the amount is null.
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpadm != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp",rpadm));
        }
        BLUETOOTH_PRINTER.CR();
        if (rpttag != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.total_tag), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpttag));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.LF();

        // The footer uses the inherited footbyte alignment. The suffix block then resets to left
        // for its divider.
        BLUETOOTH_PRINTER.SetAlignMode((byte) footbyte);

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(!footKreditGet.isEmpty() ? footKreditGet : getResources().getString(R.string.foot_kredit));
        BLUETOOTH_PRINTER.CR();

        if (templateChoose != null && templateChoose.contains("Akhiran")) {

            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            //garis bawah akhiran.
            BLUETOOTH_PRINTER.BT_Write(garisText);
            BLUETOOTH_PRINTER.LF();

            switch (spAkhirPosget) {
                case 0:
                    //center
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;
                case 1:
                    //left
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    //right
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

        // A final line feed pushes the last printed line out of the print head.
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.LF();
    }

    private void startPrintBl() {
        // Printing stops with a toast when no Bluetooth printer is connected, before any command
        // is sent.
        if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }
        if (inputStrukText == null)
            return;
        showProgressDialogSmall();

        // The printer is reset and given the line spacing before any text. fontSize 5 selects
        // bold, any other positive size enlarges the font, and 0 uses the character font setting.
        BLUETOOTH_PRINTER.Begin(); // init command
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetDefaultSetting();
        BLUETOOTH_PRINTER.SetLineSpacing(linebyte);

        if (fontSize > 0) {
            if (fontSize == 5) {
                BLUETOOTH_PRINTER.SetBold(boldbyte);
            } else {
                BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        } else {
            BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }

        // With a logo, the image is sent first. The text follows on a background thread after
        // delayLogo seconds, so it does not interleave with the image data.
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint,type_printer);
                executorService.execute(() -> {
                    try {
                        Thread.sleep(delayLogo * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    printText();
                    hideProgressDialog();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CR();
                    // The logo path adds two line breaks and closes the screen directly, without
                    // the extra-feed dialog used by the other paths.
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

    private void startPrintUsb() {
        if (inputStrukText == null)
            return;
        // Printer init, then left alignment. Command.ESC_Align is a shared byte array, and byte 2
        // holds the alignment (0 left, 1 center, 2 right), changed before each send.
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        Command.ESC_Align[2] = (byte) 0x00;
        SendDataByte(Command.ESC_Align);
        // The logo bytes were prepared by getLogo. If no logo was converted, nothing is sent for
        // it.
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (bitmapByte != null) {
                SendDataByte(bitmapByte);
            }
        }

        if (templateChoose != null && templateChoose.contains("Awalan")) {

            switch (spAwalPosget) {
                case 0:
                    //center
                    Command.ESC_Align[2] = (byte) 0x01;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 1:
                    //left
                    Command.ESC_Align[2] = (byte) 0x00;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    //right
                    Command.ESC_Align[2] = (byte) 0x02;
                    SendDataByte(Command.ESC_Align);
                    break;
            }
            if (bAwal1){
                SendDataString(awal1get);
            }
            if (bAwal2){
                SendDataString(awal2get);
            }
            if (bAwal3){
                SendDataString(awal3get);
            }

            if (bAwal) {

                //garis bawah header.
                Command.ESC_Align[2] = (byte) 0x00;
                SendDataByte(Command.ESC_Align);
                SendDataString(garisText);
            }
        }

        // Same receipt layout as printText. Each SendDataString call is one printed line here, so
        // there are no separate line-break commands.
        Command.ESC_Align[2] = (byte) headbyte;
        SendDataByte(Command.ESC_Align);
        SendDataString(!headKreditGet.isEmpty() ? headKreditGet : getResources().getString(R.string.head_kredit));
        if (pst != null) {
            SendDataString(pst);
        }
        Command.ESC_Align[2] = (byte) 0x00;
        SendDataByte(Command.ESC_Align);
        SendDataString(garisText);
        if (tglSet == 2) {
            if (dateshow) {
                SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + tanggal);
            }
        } else {
            if (resultTgl != null) {
                SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
            }
        }
        if (resultId != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.no_kontrak), ":") + " " + resultId);
        }
        if (resultNama != null) {

            // A name longer than tapRem is printed right-aligned on its own line after the label,
            // matching the Bluetooth layout.
            if (resultNama.length() > tapRem) {
                SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                Command.ESC_Align[2] = (byte) 0x02;
                SendDataByte(Command.ESC_Align);
                SendDataString(resultNama);
            } else {
                SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
            }
            Command.ESC_Align[2] = (byte) 0x00;
            SendDataByte(Command.ESC_Align);

        }
        if (resultBl != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.tempo), ":") + " " + resultBl);
        }
        if (cab != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.angsuran), ":") + " " + cab);
        }
        if (kode != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.tenor), ":") + " " + kode);
        }
        if (resultRef != null) {
            // Same reference split as in printText: tapRem minus 1 characters on the label line,
            // and the rest below.
            if (resultRef.length() > tapRem) {
                String a = resultRef.substring(0, tapRem - 1);
                String b = resultRef.substring(tapRem - 1);
                SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":")+ " " + a);
                SendDataString(String.format(tabLong, "", "  " + b));
            } else {
                SendDataString(String.format(tabLong, getResources().getString(R.string.ref), ":") + " " + resultRef);
            }
            Command.ESC_Align[2] = (byte) 0x00;
            SendDataByte(Command.ESC_Align);
        }
        SendDataString(garisText);
        if (rptag != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.tagihan), ":") + String.format(" %s %12s", "Rp", rptag));
        }
        if (rpadm != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", rpadm));
        }
        if (rpttag != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.total_tag), ":") + String.format(" %s %12s", "Rp", rpttag));
        }
        SendDataString(garisText);

        // The footer alignment comes from footbyte. The suffix block is printed afterwards only
        // when "Akhiran" was ticked.
        Command.ESC_Align[2] = (byte) footbyte;
        SendDataByte(Command.ESC_Align);
        SendDataString(!footKreditGet.isEmpty() ? footKreditGet : getResources().getString(R.string.foot_kredit));

        if (templateChoose != null && templateChoose.contains("Akhiran")) {

            Command.ESC_Align[2] = (byte) 0x00;
            SendDataByte(Command.ESC_Align);
            //garis bawah akhiran.
            SendDataString(garisText);

            switch (spAkhirPosget) {
                case 0:
                    //center
                    Command.ESC_Align[2] = (byte) 0x01;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 1:
                    //left
                    Command.ESC_Align[2] = (byte) 0x00;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    //right
                    Command.ESC_Align[2] = (byte) 0x02;
                    SendDataByte(Command.ESC_Align);
                    break;
            }

            if (bAkhir1){
                SendDataString(akhir1get);
            }
            if (bAkhir2){
                SendDataString(akhir2get);
            }
            if (bAkhir3){
                SendDataString(akhir3get);
            }

        }

        // Offers an extra blank line for tearing the paper and then closes the screen.
        printFinishUsb();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons check previewPrint, so a receipt with a failed extraction can be neither
        // printed nor shared.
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

    public void sharedChoice() {
        // Only the item labelled "Text" shares as text. Any other entry in the array shares the
        // preview as an image.
        String[] items = getResources().getStringArray(R.array.shared_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an item");
        builder.setSingleChoiceItems(items, -1, (dialog, selectNumber) -> {
            showToasty(items[selectNumber], 3);
            if (items[selectNumber].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            dialog.dismiss();
        });

        builder.create().show();
    }

    private void sharedText() {

        // A missing provider, name or month is left out; other null fields appear as "null".
        String texty = "Tagihan " + Objects.toString(pst, "") + "\n\n" + resultId + "/NAMA:" + Objects.toString(resultNama, "") + "/PTAG:" + Objects.toString(resultBl, "") + "/TAG:" + rptag + "/ADM:" + rpadm + "/TTAG:" + rpttag;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Tagihan Finance");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, texty);
        startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
    }

    private void sharedImage() {
        showProgressDialogSmall();
        // The preview layout is drawn into a bitmap at its current size before permission is
        // asked, so it captures the screen as it is now.
        final Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());

        // Storage permission is needed because the image is written to external storage. A denial
        // only hides the progress dialog.
        requestPermission(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            // Creates a uniquely named "bitmap…jpg" in the hidden ".temp" folder
                            // on external storage, made first where it is missing.
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                            File cachePath = createTempFile("bitmap", ".jpg", new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/"));
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Written as a JPEG at quality 100 through an in-memory buffer, then
                            // saved to the temp file.
                            imageShared.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            FileOutputStream fos = new FileOutputStream(cachePath);
                            fos.write(byteArray);
                            fos.flush();
                            fos.close();
                            // A file Uri is shared with read permission added, and the chooser
                            // lets the user pick the target app.
                            Uri imageUri = Uri.fromFile(cachePath);

                            if (imageUri != null) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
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
                }
        );

    }

    public void printChoice() {

        // autoDismiss is off, so "Clear" only clears the choices and keeps the dialog open. Only
        // "Cetak" prints and dismisses it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog.clearSelectedIndices();
                }).onPositive((dialog, which) -> {
                    // The selected indices are only logged. What gets printed is decided by
                    // templateChoose, which the multi-choice callback keeps up to date.
                    Integer[] integer = dialog.getSelectedIndices();
                    StringBuilder temp = new StringBuilder();
                    for (Integer i : integer) {
                        temp.append(i).append(" , ");
                    }
                    Log.d(TAG, temp.toString());
                    getLogo();
                    startPrint();

                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false).neutralText("Clear");

        if (!list.isEmpty()) {
            // "Select all" ticks every option. Because the callback is always called on change,
            // templateChoose follows each tick.
            builder.onNegative((dialog, which) -> dialog.selectAllIndices());
            builder.negativeText("Plih Semua");
            builder.items(list);
            // templateChoose is rebuilt from the texts of the currently selected options on each
            // change, for example "Logo , Akhiran". Returning true accepts the change.
            builder.itemsCallbackMultiChoice(null, (dialog, which, text) -> {

                StringBuilder temp = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) {
                        temp.append(" , ");
                    }
                    temp.append(text[i]);
                }
                Log.d(TAG, temp.toString());
                templateChoose = temp.toString();
                return true;
            });

            builder.show();
        } else {
            // With no template options there is nothing to choose, so printing starts at once with
            // templateChoose still null.
            getLogo();
            startPrint();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void printFinish() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    // Either answer closes the screen. "Ya" first sends two extra line breaks so
                    // the paper can be torn past the text.
                    dialog.dismiss();
                    finish();
                })
                .onPositive((dialog, which) -> {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CR();
                    dialog.dismiss();
                    finish();
                }).show();
    }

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
                    // "Ya" sends one extra newline before the screen closes.
                    SendDataString("\n");
                    dialog.dismiss();
                    finish();
                }).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getLogo() {
        // The logo is prepared only when one was loaded. The bitmap is taken from the on-screen
        // ImageView, so showLogo must have run.
        if (bLogo) {
            try {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();

                switch (currentMode) {
                    case 0:
                        // Size 0 scales the logo to 384 pixels wide and size 1 to 576. Bluetooth
                        // keeps the bitmap plus type_printer, while USB converts it to printer
                        // bytes at the same width.
                        switch (currentSize) {
                            case 0:
                                mBitmapPrint = scaleToRequiredWidth(mBitmapPrint, 384);
                                type_printer = 0;
                                break;
                            case 1:
                                mBitmapPrint = scaleToRequiredWidth(mBitmapPrint, 576);
                                type_printer = 1;
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                        switch (currentSize) {
                            case 0:
                                mBitmapPrint = scaleToRequiredWidth(mBitmapPrint, 384);
                                bitmapByte = POS_PrintBMP(mBitmapPrint, 384, 0);
                                break;
                            case 1:
                                mBitmapPrint = scaleToRequiredWidth(mBitmapPrint, 576);
                                bitmapByte = POS_PrintBMP(mBitmapPrint, 576, 0);
                                break;
                        }
                        break;
                }
            } catch (NullPointerException ex) {
                showToasty("Logo null", 1);
                mBitmapPrint = null;
            }
        }
    }

    private void showLogo() {
        // Any earlier bitmap is recycled before reloading, so repeated calls do not keep two logos
        // in memory.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        // Loads "logo.png" from the "images" directory. A null result hides the logo and leaves
        // "Logo" out of the template options.
        mBitmap = new ImageSaver(this).
                setFileName("logo.png").
                setDirectoryName("images").
                load();

        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);
        // Zero saturation shows the logo in greyscale on screen.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter cmCF = new ColorMatrixColorFilter(matrix);
        iLogo.setColorFilter(cmCF);

        if (mBitmap != null) {
            iLogo.setVisibility(View.VISIBLE);
            bLogo = true;
        } else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
        }
    }

    private void getDataKredit() {

        // Header, footer and header position come from the "KreditTemp" preferences. The header
        // and footer default to empty strings, so the UpdateLay fallbacks apply.
        shareKreditTemp = getSharedPreferences("KreditTemp", MODE_PRIVATE);
        spKreditGet = shareKreditTemp.getInt("spPos", 1);
        headKreditGet = shareKreditTemp.getString("head", "");
        footKreditGet = shareKreditTemp.getString("foot", "");

        // Stored text marks line breaks with "@@z". Replacing it with the system line separator
        // makes multi-line headers and footers show and print as separate lines.
        headKreditGet = headKreditGet.replace("@@z", System.getProperty("line.separator"));
        footKreditGet = footKreditGet.replace("@@z", System.getProperty("line.separator"));

        // Position 0, 1 or 2 becomes the matching header byte. Any other value leaves headbyte1
        // unchanged.
        switch (spKreditGet) {
            case 0:
                headbyte1 = (byte) 0x00;
                break;
            case 1:
                headbyte1 = (byte) 0x01;
                break;
            case 2:
                headbyte1 = (byte) 0x02;
                break;
        }
    }
}
