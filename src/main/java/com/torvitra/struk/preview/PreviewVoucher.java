/*
 * Builds a voucher receipt for a phone number from pasted transaction text, shows it as a preview,
 * and prints it or shares it as an image. onCreate loads settings and binds views. It then either
 * cuts fields out of the text using start and end markers from the VoucherInput preferences
 * (previewVoucher) or copies manually entered values (setManual), and setTextData pushes the
 * results into the views. Parsing writes shared fields such as resultId, resultTag, rptag and
 * previewPrint, which the display, print and share methods read later. Changing the admin fee
 * reruns parsing so the total is recomputed. Printing goes through a template dialog, then a
 * Bluetooth path or a byte-command path chosen by ConnectFragment.currentMode.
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
import android.widget.Toast;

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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import static com.torvitra.struk.fragment.ConnectFragment.BLUETOOTH_PRINTER;
import static com.torvitra.struk.fragment.ConnectFragment.SendDataByte;
import static com.torvitra.struk.fragment.ConnectFragment.SendDataString;

/**
 * Fields such as tglSet, spAwalPosget, garisText, headbyte, footbyte, tabLong and the awal/akhir
 * strings are inherited from BaseActivity. The methods here only read them, except tanggal and
 * dateshow, which setTextData and setManual also write.
 */
public class PreviewVoucher extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewVoucher";
    private static final String title = "Voucher Preview";
    /**
     * Admin fee choices offered by the spinner. The chosen string is parsed with Integer.parseInt
     * into admVal and added to the rounded total, so each entry must stay a plain integer without
     * separators. The checkbox handler assumes the first entry is "1000".
     */
    private static final String[] ADMIN_BANK = {"1000", "1500", "2000",
        "2500", "3000", "3500", "4000", "4500", "5000",
        "5500", "6000", "6500", "7000", "7500", "8000",
        "9500", "10000"};
    /**
     * Set by setTextTemp. bAwal and bAkhir are true when any of their three lines has text, and
     * each numbered flag marks one line. printText and startPrintUsb read them instead of
     * rechecking the strings, and setDialog reads bAwal and bAkhir.
     */
    boolean bAwal, bAkhir, bAwal1, bAkhir1, bAwal2, bAkhir2, bAwal3, bAkhir3;
    ImageView iLogo;
    private LinearLayout adminLay;
    /**
     * Groups digits in threes using the default locale's grouping separator, so a total of 15500
     * is shown and printed as 15,500 or 15.500 depending on the locale.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    private boolean tagCheck;
    private String inputStrukText;


    private DBHandler dbHandler;

    private TextView
        tglValue, idValue, namaValue, pstValue, refValue, tagValue;
    LinearLayout tglLay, namaLay, pstLay, refLay;
    private CheckBox mAdmCek;
    private LinearLayout mAdmSpin;

    private MaterialSpinner mSpinAdm;
    private String mSpinAdmVal;
    /**
     * Admin fee as text, "0" while the checkbox is off. Both previewVoucher and setManual parse it
     * into admVal, so it must hold an integer string.
     */
    private String textAdm = "0";
    Button mBtnPrint, mBtnShared;
    /**
     * Gate read by onClick for both printing and sharing. Any failed parse step clears it.
     */
    Boolean previewPrint = true;

    private String
        resultId, resultRef, resultTag, pst, kode, resultNama, cab, resultAdm,
        resultSn, nom, rptag;
    String resultTgl;
    /**
     * Scratch piece index reused by every marker step in previewVoucher. Each step overwrites it
     * before reading it.
     */
    private int pos;
    public int tagVal;
    public int admVal;
    private String
        awalNomGet, akhirTagGet, akhirNomGet,
        awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet,
        awalRefGet, akhirRefGet, awalTagGet;
    String awalTglGet, akhirTglGet;

    Uri imageUri;
    TextView awal1, awal2, awal3;
    TextView akhir1, akhir2, akhir3;
    LinearLayout lAwal, lAkhir;
    LinearLayout llPreview;
    public SharedPreferences shareVoucher;
    /**
     * Print dialog options, filled once by setDialog. An empty list makes printChoice print
     * directly without showing a dialog.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Width code passed with the logo to printImage. getLogo sets 0 for the 384 px scale and 1 for
     * the 576 px scale.
     */
    int type_printer = 0;
    Boolean bLogo = false;
    public String admF;

    /**
     * Logo already converted by PrintPicture.POS_PrintBMP for the byte-command path. It stays null
     * on the Bluetooth path and when no printer size matched.
     */
    byte[] bitmapByte;

    private int spVoucherGet = 1;
    byte headbyte1;
    private String headVoucherGet,footVoucherGet;
    TextView head1,foot1;

    public SharedPreferences shareVoucherTemp;

    /**
     * Four-digit prefixes matched against the start of resultId. No prefix appears in two lists,
     * so the order of the checks in previewVoucher does not change the result.
     */
    ArrayList<String>
        axis = new ArrayList<>(Arrays.asList("0838",
            "0831", "0832")),
        indosat = new ArrayList<>(Arrays.asList("0814", "0815", "0816",
            "0855", "0856", "0857", "0858")),
        telkomsel = new ArrayList<>(Arrays.asList("0811", "0812", "0813",
            "0821", "0822", "0823", "0851", "0852", "0853", "0825")),
        three = new ArrayList<>(Arrays.asList("0899", "0898", "0897",
            "0896", "0895")),
        xl = new ArrayList<>(Arrays.asList("0817", "0818", "0819",
            "0859", "0878", "0877")),
        smart = new ArrayList<>(Arrays.asList("0881", "0882", "0883",
            "0884", "0885", "0886", "0887", "0888", "0889"));
    /**
     * Labels ticked in the print dialog, joined with " , ", for example "Logo , Akhiran". The
     * print methods test it with contains. It stays null until the dialog callback fires, which
     * means no logo, header or footer lines are printed.
     */
    public String
        templateChoose;

    /**
     * mBitmap is the logo loaded for display. mBitmapPrint is the copy that getLogo takes from the
     * ImageView and scales for printing.
     */
    Bitmap mBitmap, mBitmapPrint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_voucher);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        //SwipeBackLayout
        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);

        dbHandler = new DBHandler(this);

        // The inherited loaders run before getDataVoucher and InitUIControl, and all of these run
        // before UpdateLay. UpdateLay reads headAlign, footAlign, headVoucherGet and the bound
        // views, so calling it earlier would call methods on null.
        getBundle();
        getTemp();
        getpref(this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        getDataVoucher();

        getgaris();
        InitUIControl();

        // The print button and adminLay must be bound here, before UpdateLay toggles their
        // visibility.
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        adminLay = findViewById(R.id.admin_spin);

        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);
        UpdateLay();
        // When both inputs are present, the preview text wins because it is assigned second.
        // inputStrukText must be non-null before previewVoucher runs, since that method reads it
        // without a null check.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
        }
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
        }
        // The marker strings must be loaded before the first parse below, which reads them
        // directly.
        getsaveVoucher();

        // An empty mManual selects parsing of the pasted text. Otherwise the manually entered
        // values are used as they stand.
        if (mManual.isEmpty()) {
            previewVoucher();
        } else {
            setManual();
        }

        if (mManual.isEmpty()) {
            // On the parse path the views are filled only when the four required markers are set.
            // The manual path needs no markers.
            if (validateText()) {
                setTextData();
            } else {

                showToasty("Setup is empty", 1);
            }
        } else {
            setTextData();
        }
        // Toggling the fee reruns the whole parse or manual copy rather than patching the shown
        // total, because the rounded total is computed from resultTag and textAdm inside those
        // methods. Checking the box sets the fee to 1000, matching the spinner's selected index 0.
        mAdmCek.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";

                if (mManual.isEmpty()) {
                    previewVoucher();
                } else {
                    setManual();
                }
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = "0";

                if (mManual.isEmpty()) {
                    previewVoucher();
                } else {
                    setManual();
                }
                setTextData();
            }
        });


        // setTextTemp and showLogo set bAwal, bAkhir and bLogo, so setDialog must come after both
        // or the print dialog would offer no options.
        spinAdmListener();
        setTextTemp();
        showLogo();
        setDialog();

        Log.e(TAG, "Send status " + inputStrukPreview);
        Log.e(TAG, "Send status " + inputStrukPrint);
    }

    /**
     * Builds the print options from what is configured. Logo is added only when a logo file
     * loaded, and Awalan and Akhiran only when at least one header or footer line has text. It is
     * called once, so reruns of parsing do not grow the list.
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
     * A non-null preview puts the screen into view-only mode: print, share and the admin fee
     * controls are hidden, so neither button can be tapped. adminLay and mAdmSpin are bound to the
     * same view id, so both calls act on one layout.
     */
    private void UpdateLay() {
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mAdmCek.setChecked(false);
        } else {
            mBtnPrint.setVisibility(View.VISIBLE);
           mBtnShared.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            mSpinAdm.setVisibility(View.GONE);
            mAdmCek.setChecked(false);

        }
        // Head and foot alignment codes map 0 to start, 1 to center and 2 to end, and any other
        // value keeps the layout's gravity. The header and footer lines in setTextTemp use a
        // different mapping, where 0 is center.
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
        // An empty saved text falls back to the string resource. printText and startPrintUsb apply
        // the same fallback, so the preview and the paper match.
        if (!headVoucherGet.isEmpty()) {
            head1.setText(headVoucherGet);
        }else {
            head1.setText(R.string.head_voucher);
        }
        if (!footVoucherGet.isEmpty()) {
            foot1.setText(footVoucherGet);
        }else {
            foot1.setText(R.string.foot_voucher);
        }


    }

    private void spinAdmListener() {

        // Resets textAdm to "0" after installing the items. The checkbox handler sets the fee
        // again when the box is checked.
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = "0";

        // Each selection stores the chosen entry as the fee, reruns parsing or the manual copy,
        // and refreshes the views. For example, a tag of 12500 with 2500 selected shows 15,500.
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<Object>)
            (view, position, id, item) -> {
                Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
                mSpinAdmVal = item.toString();
                textAdm = mSpinAdmVal;

                if (mManual.isEmpty()) {
                    previewVoucher();
                } else {
                    setManual();
                }
                setTextData();


            });


    }

    /**
     * Only the ID and tag markers are required. The nominal, SN, reference and date markers may be
     * empty, and their steps are then skipped. TextUtils.isEmpty treats null and "" alike.
     */
    private boolean validateText() {
        boolean result = true;
        result = result && !TextUtils.isEmpty(awalIdGet);
        result = result && !TextUtils.isEmpty(akhirIdGet);
        result = result && !TextUtils.isEmpty(awalTagGet);
        result = result && !TextUtils.isEmpty(akhirTagGet);
        return result;
    }

    /**
     * Binds every view used later. It must run before UpdateLay, setTextData, setTextTemp and
     * showLogo.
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

        llPreview = findViewById(R.id.previewVoucher);

        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        pstValue = findViewById(R.id.pst);
        refValue = findViewById(R.id.ref);
        tglLay = findViewById(R.id.tgllay);
        namaLay = findViewById(R.id.namalay);
        pstLay = findViewById(R.id.pstll);
        refLay = findViewById(R.id.reflay);
        tagValue = findViewById(R.id.tag);

        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);

        head1 = findViewById(R.id.headVoucher);
        foot1 = findViewById(R.id.footVoucher);

    }

    /**
     * Fills the preview from the fields written by previewVoucher or setManual. tanggal is
     * formatted from date only while it is still null, so on the parse path the first call fixes
     * it for later reruns.
     */
    private void setTextData() {
        if (tanggal == null) {
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }

        // With tglSet 2 the date comes from tanggal and its row follows dateshow. Any other value
        // prefers the date parsed from the text, falls back to tanggal, and always shows the row.
        if (tglSet == 2) {
            //output result auto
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
        refValue.setText(resultRef);
        tagValue.setText(rptag);

        updatetextview();
    }

    /**
     * Copies manually entered values instead of parsing. inputStrukText is set to mManual so the
     * print methods' null check passes, and tanggal is rebuilt from the current time as
     * day/month/year plus hour:minute.
     */
    private void setManual() {
        inputStrukText = mManual;


        Date date = new Date();
        tanggal = formatDate(date, "dd/MM/yyyy", new Locale("id"))
            + " " + formatDate(date, "HH:mm", new Locale("id"));
        dateshow = true;
        resultTgl = mTglGet;
        resultId = mIdGet;
        // Cuts the name so that name plus tab width fits in 21 columns. With tabSize 8, a
        // 15-character name (15 + 8 = 23, over 21) keeps its first 13 characters.
        resultNama = ((mNamaGet.length() + tabSize) > (21)) ? mNamaGet.substring(0, 21 - tabSize) : mNamaGet;
        pst = mNomGet;
        kode = mTrfGet;
        cab = mDayaGet;
        resultRef = mRefGet;
        // An empty manual fee falls back to adminPref.
        if (!mAdmGet.isEmpty()) {
            resultAdm = mAdmGet;
        } else {
            resultAdm = adminPref;
        }
        resultTag = mTagGet;

        // A tag that is not a number clears previewPrint. When resultTag is null, rptag is
        // formatted from whatever tagVal already holds, which is 0 on the first call. In this path
        // previewPrint otherwise keeps its field value.
        try {
            if (resultTag != null) {
                tagVal = Integer.parseInt(resultTag);
                admVal = Integer.parseInt(textAdm);
                // Rounds up to the next thousand, adding 1000 even on an exact multiple: 12500
                // gives 13000, 12000 gives 13000. admVal, parsed on the line above, is then
                // added.
                tagVal = tagVal - tagVal % 1000 + 1000 + admVal;

            }
            rptag = formatter.format(tagVal);
        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }

    }


    /**
     * Sets row visibility only. The name and package rows hide when their values are null, but an
     * empty operator name from an unknown prefix still shows its row.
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
    }

    /**
     * Shows each header (awal) and footer (akhir) line that has text and records the result in the
     * b flags. Each group layout is hidden only when all three of its lines are empty.
     */
    private void setTextTemp() {
        boolean fAwal = false;
        fAwal |= awal1get.length() > 0;
        fAwal |= awal2get.length() > 0;
        fAwal |= awal3get.length() > 0;

        if (fAwal) {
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


        boolean fAkhir = false;
        fAkhir |= akhir1get.length() > 0;
        fAkhir |= akhir2get.length() > 0;
        fAkhir |= akhir3get.length() > 0;

        if (fAkhir) {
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

        // Header and footer line positions use 0 for center, 1 for start and 2 for end. An unknown
        // value keeps the layout gravity.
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
     * Reads the markers that steer previewVoucher. A marker is either plain start text, or start
     * text, a plus sign and a piece index: "Total+2" means the text after the second "Total".
     * Missing keys become "", which the optional steps treat as skip. Start text cannot itself
     * contain a plus sign.
     */
    private void getsaveVoucher() {
        shareVoucher = getSharedPreferences("VoucherInput", 0);

        awalNomGet = shareVoucher.getString("awalNom", "");
        akhirNomGet = shareVoucher.getString("akhirNom", "");

        awalTglGet = shareVoucher.getString("awalTgl", "");
        akhirTglGet = shareVoucher.getString("akhirTgl", "");

        awalIdGet = shareVoucher.getString("awalId", "");
        akhirIdGet = shareVoucher.getString("akhirId", "");

        awalSnGet = shareVoucher.getString("awalSn", "");

        awalNamaGet = shareVoucher.getString("awalNama", "");
        akhirNamaGet = shareVoucher.getString("akhirNama", "");

        awalRefGet = shareVoucher.getString("awalRef", "");
        akhirRefGet = shareVoucher.getString("akhirRef", "");

        awalTagGet = shareVoucher.getString("awalTag", "");
        akhirTagGet = shareVoucher.getString("akhirTag", "");

        tagCheck = shareVoucher.getBoolean("tCheck", false);
    }

    /**
     * Cuts each field out of inputStrukText using its start and end markers. ID and nominal are
     * searched in the whole text; reference, tag and date are searched in resultSn. Nothing is
     * cleared first, so a field keeps its value from an earlier run when a step does not match.
     */
    private void previewVoucher() {
        // previewPrint starts true on each parse unless a required marker is empty, and any
        // failed step sets it false. onClick refuses to print or share while it is false.
        previewPrint = validateText();
        // Newlines, carriage returns and tabs are removed, so a marker and a value on different
        // lines become adjacent: "Nominal\n10000" becomes "Nominal10000". Markers therefore must
        // not contain line breaks.
        String strukString = inputStrukText.replaceAll("\n", "");
        strukString = strukString.replaceAll("\\r", "");
        strukString = strukString.replaceAll("\\t", "");

        try {
            // In the plus form, the text before the plus is the start marker and the number after
            // it picks the split piece: piece 1 follows the first occurrence, piece 2 the second.
            // A missing number or a piece past the end raises ArrayIndexOutOfBoundsException,
            // which is caught below.
            if (awalIdGet.contains("+")) {
                String splitspr3[]
                    = awalIdGet.split(Pattern.quote("+"));
                String splitAwal = splitspr3[0];
                String splitPos = splitspr3[1];
                try {
                    pos = Integer.parseInt(splitPos);
                    String splitString = strukString.split(Pattern.quote(splitAwal))[pos];
                    try {
                        // Keeps only the digits before the end marker. If the end marker does not
                        // occur, split returns the whole piece, so all digits up to the next start
                        // marker are taken. For example, " 0812-3456 Nominal 10" with end
                        // "Nominal" gives 08123456.
                        resultId = splitString.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }
            } else {
                // Without a plus, the value is taken after the first occurrence of the start
                // marker and runs at most to its second occurrence.
                String splitString = strukString.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = splitString.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            previewPrint = false;
        }

        try {
            if (resultId != null) {
                // A leading 0 keeps the first four digits; otherwise a 0 is prepended to the first
                // three, so both 8123456 and 08123456 give 0812, which is TELKOMSEL. An ID too
                // short for this throws StringIndexOutOfBoundsException and shows the wrong-number
                // toast. An unmatched prefix leaves the operator empty.
                String prefix = resultId.substring(0, 1).equals("0") ?
                    resultId.substring(0, 4) : "0" + resultId.substring(0, 3);
                if (xl.contains(prefix)) {
                    resultNama = "XL";
                } else if (axis.contains(prefix)) {
                    resultNama = "AXIS";
                } else if (telkomsel.contains(prefix)) {
                    resultNama = "TELKOMSEL";
                } else if (three.contains(prefix)) {
                    resultNama = "THREE";
                } else if (smart.contains(prefix)) {
                    resultNama = "SMART";
                } else if (indosat.contains(prefix)) {
                    resultNama = "INDOSAT";
                } else {
                    resultNama = "";
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } catch (StringIndexOutOfBoundsException e) {
            Toast.makeText(this, "Nomor tujuan salah", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } catch (NullPointerException e) {
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }

        // The SN piece is the text after the first SN marker, up to a second one if present. When
        // no SN marker is set, the whole text is used.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = strukString.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                previewPrint = false;
            }
            // If the SN marker never matched and no earlier run set resultSn, the method stops
            // here. Nominal, reference, tag, date, the total and the package lookup are then all
            // skipped.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = strukString;
        }
        Log.e(TAG, "status SN" + resultSn);

        // The nominal step is skipped when its marker is empty, which leaves nom, and therefore
        // pst, untouched.
        if (!awalNomGet.isEmpty()) {
            try {
                if (awalNomGet.contains("+")) {
                    String splitspr4[]
                        = awalNomGet.split(Pattern.quote("+"));
                    String splitAwal = splitspr4[0];
                    String splitPos = splitspr4[1];
                    try {
                        pos = Integer.parseInt(splitPos);


                        // The plus form keeps spaces inside the value; only leading spaces are
                        // trimmed later.
                        String splitString = strukString.split(Pattern.quote(splitAwal))[pos];

                        try {
                            nom = splitString.split(Pattern.quote(akhirNomGet))[0];
                            Log.d(" ProdukList10", nom);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    // A lone "?" start marker is prepended to the text, so piece 1 begins at the
                    // start of the text and the nominal becomes everything before the end marker,
                    // with spaces removed. A "?" inside the text ends that piece early.
                    if (awalNomGet.equals("?")) {
                        String str = awalNomGet + strukString;
                        String splitString = str.split(Pattern.quote(awalNomGet))[1];
                        try {
                            nom = splitString.split(Pattern.quote(akhirNomGet))[0].replaceAll(" ", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } else {
                        String splitString = strukString.split(Pattern.quote(awalNomGet))[1];
                        try {
                            nom = splitString.split(Pattern.quote(akhirNomGet))[0].replaceAll(" ", "");
                            Log.d(" ProdukList10", nom);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.d(" ProdukList10", String.valueOf(e));
                            previewPrint = false;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                Log.d(" ProdukList11", String.valueOf(e));
                previewPrint = false;
            }
        }

        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String splitspr9[]
                        = awalRefGet.split(Pattern.quote("+"));
                    String splitAwal = splitspr9[0];
                    String splitPos = splitspr9[1];
                    try {
                        pos = Integer.parseInt(splitPos);
                        // The reference is searched in resultSn rather than the full text, and
                        // only its digits are kept.
                        String splitString = resultSn.split(Pattern.quote(splitAwal))[pos];
                        try {
                            resultRef = splitString.split(Pattern.quote(akhirRefGet))[0].replaceAll("\\D+", "");
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String splitString = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = splitString.split(Pattern.quote(akhirRefGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                previewPrint = false;
            }
        }
        try {
            if (awalTagGet.contains("+")) {
                String splitspr7[]
                    = awalTagGet.split(Pattern.quote("+"));

                String splitAwal = splitspr7[0];
                String splitPos = splitspr7[1];
                try {
                    pos = Integer.parseInt(splitPos);
                    String splitSn = resultSn.split(Pattern.quote(splitAwal))[pos];
                    try {
                        // The piece is selected as for the ID, then only digits are kept, so "Rp
                        // 12.500,-" becomes 12500 and thousand separators are dropped before
                        // parsing.
                        String s = splitSn.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (s.contains(".")) {
                            resultTag = s.split(Pattern.quote("."))[0] + s.split(Pattern.quote("."))[1];
                        } else if (s.contains(",")) {
                            resultTag = s.split(Pattern.quote(","))[0] + s.split(Pattern.quote(","))[1];
                        } else {
                            resultTag = s;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    previewPrint = false;
                }

            } else {

                // Without a plus, the text is first cut at the first end marker, and the value is
                // taken after the last start marker before that cut. For resultSn "Harga Rp 5.000
                // Total Rp 12.500 Ket" with start Rp and end Ket, the pieces are Harga, 5.000
                // Total and 12.500, so pos is 2 and the tag is 12500. With no start marker, pos is
                // 0.
                String splitSn = resultSn.split(Pattern.quote(akhirTagGet))[0];
                try {
                    // The count and the next line both split on the quoted marker with limit -1,
                    // which keeps trailing empty pieces, so the two always agree.
                    pos = splitSn.split(Pattern.quote(awalTagGet), -1).length - 1;
                    String s = splitSn.split(Pattern.quote(awalTagGet), -1)[pos].replaceAll("\\D+", "");
                    if (s.contains(".")) {
                        resultTag = s.split(Pattern.quote("."))[0] + s.split(Pattern.quote("."))[1];
                    } else if (s.contains(",")) {
                        resultTag = s.split(Pattern.quote(","))[0] + s.split(Pattern.quote(","))[1];
                    } else {
                        resultTag = s;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }

            }

        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            previewPrint = false;
        }

        // The date is copied as found, without digit filtering, and is shown only when tglSet is
        // not 2.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] splitspr5
                        = awalTglGet.split(Pattern.quote("+"));
                    String splitAwal = splitspr5[0];
                    String splitPos = splitspr5[1];
                    try {
                        pos = Integer.parseInt(splitPos);


                        String splitSn = resultSn.split(Pattern.quote(splitAwal))[pos];
                        try {
                            resultTgl = splitSn.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }
                } else {
                    String str = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = str.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet5", str);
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

        // Rounds the tag as setManual does, using integer division: 12500 / 1000 is 12, giving
        // 13000, and a fee of 2500 makes 15500. An empty or non-numeric tag or fee clears
        // previewPrint. A null tag makes rptag format the previous tagVal.
        try {
            if (resultTag != null) {
                admVal = Integer.parseInt(textAdm);
                int rtag = Integer.parseInt(resultTag);
                Log.d("resultTag4", String.valueOf(rtag));
                int t1 = rtag / 1000;
                t1 = t1 * 1000 + 1000;
                Log.d("resultTag7", String.valueOf(t1));


                tagVal = t1 + admVal;
            }
            rptag = formatter.format(tagVal);
            Log.d("resultTag", resultTag);
            Log.d("resultTag2", String.valueOf(admVal));
            Log.d("resultTag3", String.valueOf(tagVal));

        } catch (NumberFormatException | NullPointerException e) {
            previewPrint = false;
        }

        // Only leading spaces are removed; trailing spaces remain.
        if ((resultId != null)) {
            resultId = resultId.replaceFirst("^ *", "");
        }
        if (resultNama != null) {
            resultNama = resultNama.replaceFirst("^ *", "");
        }
        if ((nom != null)) {
            nom = nom.replaceFirst("^ *", "");
        }
        if ((resultRef != null)) {
            resultRef = resultRef.replaceFirst("^ *", "");
        }


        try {
            if (nom != null) {

                // The package name comes from dbHandler.getNamaVoucher with the trimmed nominal as
                // key. Any exception from the lookup leaves pst null, which hides the package row.
                pst = dbHandler.getNamaVoucher(nom);
                Log.d(" ProdukList1", nom);
                Log.d(" ProdukList2", String.valueOf(pst));
            }
        } catch (Exception e) {
            pst = null;
            Log.d(" ProdukList", "Exception=" + e);
        }


    }

    /**
     * Mode 0 prints through the BLUETOOTH_PRINTER object, and modes 1 and 2 through raw byte and
     * string sends. Any other mode prints nothing and shows no message.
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
     * Writes the receipt in order: optional header lines, head, garisText line, date, number,
     * operator, total, package in bold and centred, voucher code enlarged and bold, foot, then
     * optional footer lines. The caller must already have begun the job and set the font, and
     * printText does not end with the cut-paper prompt.
     */
    private void printText() {
        if (templateChoose != null) {
        if (templateChoose.contains("Awalan")) {
            // Maps the on-screen position to the printer align code: position 0 (center) sends 1,
            // 1 (start) sends 0, and 2 (end) sends 2.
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
            if (bAwal1) {
                BLUETOOTH_PRINTER.BT_Write(awal1get);
                BLUETOOTH_PRINTER.CR();
            }
            if (bAwal2) {
                BLUETOOTH_PRINTER.BT_Write(awal2get);
                BLUETOOTH_PRINTER.CR();

            }
            if (bAwal3) {
                BLUETOOTH_PRINTER.BT_Write(awal3get);
                BLUETOOTH_PRINTER.CR();

            }
            // The garisText line after the header lines prints only when at least one line exists,
            // and always left aligned.
            if (bAwal) {
                BLUETOOTH_PRINTER.LF();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                BLUETOOTH_PRINTER.BT_Write(garisText);
                BLUETOOTH_PRINTER.CR();
            }
        }
        }
        // The printed head and foot are headVoucherGet and footVoucherGet as shown on screen, or
        // the string resources when they are empty.
        BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        BLUETOOTH_PRINTER.BT_Write(!headVoucherGet.isEmpty() ? headVoucherGet : getResources().getString(R.string.head_voucher));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();

        // The date line follows the same tglSet rule as the preview, so paper and screen agree.
        if (tglSet == 2) {
            //output result auto
            if (dateshow) {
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
        BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nomor_hp), ":"));
        BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.operator), ":"));
        BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
        BLUETOOTH_PRINTER.CR();

        // The amount is right aligned in a 12-character field after Rp, so "15,500" gets six
        // leading spaces and totals line up. The CR after it runs even when rptag is null, which
        // leaves a blank line.
        if (rptag != null ) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
        }
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.paket));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);

        BLUETOOTH_PRINTER.SetBold((byte) 1);
        BLUETOOTH_PRINTER.BT_Write(" " + pst);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.SetBold((byte) 0);

        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.voucher));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 17);

        // Bold and enlarge wrap only the voucher code; both are set back to 0 right after it.
        BLUETOOTH_PRINTER.SetBold((byte) 1);
        BLUETOOTH_PRINTER.BT_Write(resultRef);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);

        BLUETOOTH_PRINTER.SetBold((byte) 0);
        BLUETOOTH_PRINTER.LF();
        // The foot is aligned with footbyte, while the head used headbyte.
        BLUETOOTH_PRINTER.SetAlignMode(footbyte);

        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(!footVoucherGet.isEmpty() ? footVoucherGet : getResources().getString(R.string.foot_voucher));
        BLUETOOTH_PRINTER.CR();
        if (templateChoose != null) {
        if (templateChoose.contains("Akhiran")) {
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.BT_Write(garisText);
            BLUETOOTH_PRINTER.LF();
            // Footer lines use the same position-to-code mapping as the header lines, with a CR
            // sent before each line instead of after.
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
                    BLUETOOTH_PRINTER.BT_Write(akhir1get);
                }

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

    }

    /**
     * Starts the Bluetooth job. It refuses with a toast when there is no connection and returns
     * silently when there is no text. It then resets the printer and applies line spacing and font
     * before any content.
     */
    private void startPrintBl() {
        if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }
        if (inputStrukText == null) return;

        showProgressDialogSmall();

        BLUETOOTH_PRINTER.Begin();
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetDefaultSetting();
        BLUETOOTH_PRINTER.SetLineSpacing(linebyte);

        // fontSize 0 or below selects a character font, 5 selects bold, and any other positive
        // value selects an enlarged font.
        if (fontSize > 0) {
            if (fontSize == 5) {
                BLUETOOTH_PRINTER.SetBold(boldbyte);
            } else {
                BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
        } else {
            BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }
        // The logo prints first only when Logo was ticked and getLogo produced a bitmap. The text
        // then follows on a background thread after delayLogo seconds, and the activity finishes
        // with two CRs instead of the cut-paper prompt. In every other case the text prints at
        // once and the prompt appears.
        if (templateChoose != null) {
        if (templateChoose.contains("Logo")) {
            if (mBitmapPrint != null) {
                BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                // give the printer time to finish the logo before the text follows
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
        }else {
            printText();
            hideProgressDialog();
            printFinish();
        }

    }

    /**
     * Byte-command print path. Command.ESC_Align and Command.ESC_E are shared arrays whose byte at
     * index 2 holds the argument, so each alignment or emphasis change writes that byte and then
     * sends the array. The last value written stays in the array after this method returns.
     */
    private void startPrintUsb() {
        if (inputStrukText == null) return;

        SendDataByte(PrinterCommand.POS_Set_PrtInit());

        // Left alignment is set explicitly because the shared ESC_Align may still hold a value
        // from an earlier job.
        Command.ESC_Align[2] = 0x00;
        SendDataByte(Command.ESC_Align);
        if (templateChoose != null) {
            if (templateChoose.contains("Logo") 
               ) {
                // getLogo builds these bytes. When no size matched they are null, and the logo is
                // left out.
                if (bitmapByte != null) {
                    SendDataByte(bitmapByte);
                }
            }
        }if (templateChoose != null) {

            if (templateChoose.contains("Awalan")) {
                switch (spAwalPosget) {
                    case 0:
                        Command.ESC_Align[2] = 0x01;
                        SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0x00;
                        SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 0x02;
                        SendDataByte(Command.ESC_Align);
                        break;
                }
                if (bAwal1) {
                    SendDataString(awal1get);
                }

                if (bAwal2) {
                    SendDataString(awal2get);
                }
                if (bAwal3) {
                    SendDataString(awal3get);
                }
                if (bAwal) {
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    SendDataString(garisText);
                }
            }
        }
        Command.ESC_Align[2] = headbyte;
        SendDataByte(Command.ESC_Align);
        SendDataString(!headVoucherGet.isEmpty() ? headVoucherGet : getResources().getString(R.string.head_voucher));
        Command.ESC_Align[2] = 0x00;
        SendDataByte(Command.ESC_Align);
        SendDataString(garisText);
        if (tglSet == 2) {
            //output result auto

            if (dateshow) {
                SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + tanggal);
            }
        } else {
            if (resultTgl != null) {
                SendDataString(String.format(tabLong, getResources().getString(R.string.tanggal), ":") + " " + resultTgl);
            }
        }
        // Unlike the Bluetooth path, the labels here are idpel and nama_pelanggan. The name,
        // total, package and code lines are skipped when their values are null.
        SendDataString(String.format(tabLong, getResources().getString(R.string.idpel), ":") + " " + resultId);

        if (resultNama != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
        }
        if (rptag != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.total_harga), ":") + String.format(" %s %12s", "Rp", rptag));
        }
        SendDataString(garisText);
        SendDataString(getResources().getString(R.string.paket));
        Command.ESC_Align[2] = 0x01;
        SendDataByte(Command.ESC_Align);
        SendDataByte(PrinterCommand.POS_Set_Bold(1));
        if (pst != null) {
            SendDataString(pst);
        }
        SendDataByte(PrinterCommand.POS_Set_Bold(0));
        Command.ESC_Align[2] = 0x00;
        SendDataByte(Command.ESC_Align);
        SendDataString(garisText);
        SendDataString(getResources().getString(R.string.voucher));
        Command.ESC_Align[2] = 0x01;
        SendDataByte(Command.ESC_Align);
        // Size and emphasis are raised only for the voucher code and reset to 0 right after it.
        SendDataByte(PrinterCommand.POS_Set_FontSize(1, 1));
        Command.ESC_E[2] = 0x01;
        SendDataByte(Command.ESC_E);
        if (resultRef != null) {
            SendDataString(resultRef);
        }
        Command.ESC_Align[2] = 0x00;
        SendDataByte(Command.ESC_Align);
        SendDataByte(PrinterCommand.POS_Set_FontSize(0, 0));
        Command.ESC_E[2] = 0x00;
        SendDataByte(Command.ESC_E);
        SendDataString(garisText);

        Command.ESC_Align[2] = footbyte;
        SendDataByte(Command.ESC_Align);
        SendDataString(!footVoucherGet.isEmpty() ? footVoucherGet : getResources().getString(R.string.foot_voucher));


        if (templateChoose != null) {
            if (templateChoose.contains("Akhiran")) {
                Command.ESC_Align[2] = 0x00;
                SendDataByte(Command.ESC_Align);
               SendDataString(garisText);
                switch (spAkhirPosget) {
                    case 0:
                        Command.ESC_Align[2] = 0x01;
                        SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0x00;
                        SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 0x02;
                        SendDataByte(Command.ESC_Align);
                        break;
                }
                if (bAkhir1) {
                    SendDataString(akhir1get);
                }
                if (bAkhir2) {
                    SendDataString(akhir2get);
                }
                if (bAkhir3) {
                    SendDataString(akhir3get);
                }
            }

        }
        // The method ends with the feed prompt in every case.
        printFinishUsb();
    }


    /**
     * Both actions are blocked with the same toast while previewPrint is false, that is, after any
     * failed parse step.
     */
    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.button_print) {
            if (previewPrint) {
                printChoice();
            } else {
                showToasty("INVALID result\ncek ulang setup", 1);
            }
        }

        if (i == R.id.shared) {
            if (previewPrint) {
                sharedImage();
            } else {
                showToasty("INVALID result\ncek ulang setup", 1);
            }
        }
    }

    /**
     * Offers text or image sharing from the shared_item array. Any choice other than one labelled
     * exactly "Text" shares the image, and the dialog closes after the first pick.
     */
    public void sharedChoice() {
        final String[] items = getResources().getStringArray(R.array.shared_item);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an item");
        builder.setSingleChoiceItems(items, -1, (dialogInterface, i) -> {

            showToasty(items[i], 3);
            if (items[i].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            dialogInterface.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a single plain-text line from the current fields and hands it to the system share
     * chooser.
     */
    private void sharedText() {
        String strshared = "Tagihan Finance " + resultId + "\n\n" + resultNama + "/PST:" + pst + "/CBG:" + kode + "-" + cab + "/PTAG:" + "/TAG:" + rptag + "/ADM:" + "/TTAG:" ;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Tagihan Finance");
        sendIntent.putExtra(Intent.EXTRA_TEXT, strshared);
        startActivity(Intent.createChooser(sendIntent, "Choose an app"));
    }

    /**
     * Captures the preview layout at its current on-screen size and writes it as JPEG at quality
     * 100. If permission is denied, the progress dialog is hidden and nothing else happens.
     */
    private void sharedImage() {
        showProgressDialogSmall();
        // The view is drawn before the permission request, so the image shows the preview as it
        // was when Share was tapped, at the layout's measured size.
        Bitmap bitmap = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        PermissionUtils.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
            new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        // Files go to a hidden .temp folder under external storage. createTempFile
                        // adds a unique number to the name, so repeated shares do not overwrite
                        // each other.
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/").mkdirs();
                        File f = File.createTempFile("bitmap", ".jpg", new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/.temp/"));
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        try (FileOutputStream fos = new FileOutputStream(f)) {
                            fos.write(bitmapdata);
                            fos.flush();
                        }

                        // The file is passed as a file Uri. The progress dialog is hidden after
                        // the chooser starts, or on an IOException together with a failure toast.
                        Uri bmpUri = Uri.fromFile(f);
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
                public void onPermissionDenied(List<String> deniedPermissions) {
                    hideProgressDialog();
                }
            });


    }

    /**
     * Shows a multi-choice template dialog when setDialog found any options. Otherwise it prints
     * straight away with templateChoose unchanged.
     */
    public void printChoice() {

        // autoDismiss(false) keeps the dialog open after Clear and Select all; only the positive
        // handler dismisses it.
        MaterialDialog.Builder materialBuilder = new MaterialDialog.Builder(this)
            .title("Cetak dgn Template")
            .onNeutral((dialog, which) -> {
                showToasty("Tidak menggunakan template", 3);
                dialog.clearSelectedIndices();
            })
            .onPositive((dialog, which) -> {
                // The positive button only logs the selected indices. What prints is decided by
                // templateChoose, which the multi-choice callback has already updated. getLogo
                // must run before startPrint so the scaled bitmap or its bytes are ready.
                Integer[] selectedIndices = dialog.getSelectedIndices();
                String yell = "";
                for (Integer selectedIndex : selectedIndices) {
                    yell += selectedIndex + " , ";
                }
                Log.d(TAG, yell);
                getLogo();
                startPrint();
                dialog.dismiss();
            })
            .alwaysCallMultiChoiceCallback()
            .positiveText("Cetak")
            .autoDismiss(false)
            .neutralText("Clear");
        if (!list.isEmpty()) {
            materialBuilder.onNegative((dialog, which) -> dialog.selectAllIndices())
                .negativeText("Plih Semua")
                .items(list)
                .itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                    StringBuilder yell = new StringBuilder();
                    for (int i = 0; i < which.length; i++) {
                        if (i > 0) yell.append(" , ");
                        yell.append(text[i]);
                    }
                    Log.d(TAG, yell.toString());

                    templateChoose = yell.toString();
                    return true;
                })
                .show();
        } else {
            // With no options there is no dialog, and templateChoose stays null, so no logo,
            // header or footer lines print.
            getLogo();
            startPrint();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks whether to feed extra lines. Ya sends two CRs before closing, Tidak closes at once, and
     * either way the activity finishes.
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
                dialog.dismiss();
                finish();
            })
            .show();

    }

    /**
     * The same prompt for the byte path, where Ya sends a single newline.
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
     * Prepares the logo for the active path from the bitmap shown in iLogo. The grayscale filter
     * only affects drawing, so the file's own pixels are scaled. Mode 0 keeps a scaled bitmap and
     * a width code for printImage, while modes 1 and 2 also convert it to command bytes. A size
     * other than 0 or 1 leaves the bitmap unscaled and bitmapByte not rebuilt.
     */
    private void getLogo() {
        if (bLogo) {
            try {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();


                if (ConnectFragment.currentMode == 0) {
                    if (ConnectFragment.currentSize == 0) {
                        // 58mm
                        mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                        type_printer = 0;
                    } else if (ConnectFragment.currentSize == 1) {
                        // 80mm
                        mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                        type_printer = 1;
                    }
                } else if (ConnectFragment.currentMode == 1 || ConnectFragment.currentMode == 2) {

                    if (ConnectFragment.currentSize == 0) {
                        // 58mm
                        mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                        bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 384, 0);

                    } else if (ConnectFragment.currentSize == 1) {
                        // 80mm
                        mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                        bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, 576, 0);
                    }
                }
            } catch (NullPointerException e) {
                showToasty("Logo null", 1);
                mBitmapPrint = null;
            }
        }
    }

    /**
     * Recycles any previous logo before loading images/logo.png through ImageSaver. Whether a
     * bitmap came back decides bLogo, and so whether Logo is offered in the print dialog. The
     * saturation-0 filter shows the logo in grayscale on screen.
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

    private void getDataVoucher() {
        shareVoucherTemp = getSharedPreferences("VoucherTemp", 0);
        spVoucherGet = shareVoucherTemp.getInt("spPos", 1);
        headVoucherGet = shareVoucherTemp.getString("head", "");
        headVoucherGet = headVoucherGet.replace("@@z", System.getProperty("line.separator"));

        footVoucherGet = shareVoucherTemp.getString("foot", "");
        footVoucherGet = footVoucherGet.replace("@@z", System.getProperty("line.separator"));

        switch (spVoucherGet){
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
