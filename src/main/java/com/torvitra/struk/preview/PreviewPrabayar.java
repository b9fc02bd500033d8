/*
 * Builds a receipt preview and then prints it over Bluetooth or a USB/network link, or shares it
 * as text or a JPEG. It fills the receipt in one of two ways: by cutting fields out of a pasted
 * receipt text with start/end marker pairs from the "PraInput" preferences, or by copying manual
 * entry fields. onCreate loads settings, template text and markers, then runs previewPra (text
 * mode, when mManual is empty) or setManual to fill the result fields, and setTextData copies them
 * into the views. The fee checkbox and spinner rerun that same parse-then-show pair, so every
 * change recomputes the totals. previewPrint is the shared gate: a failed lookup or number
 * conversion clears it, and the print and share buttons refuse to act while it is false. Template
 * parts picked in the print dialog are stored in templateChoose and decide whether the logo, awal
 * and akhir lines are sent.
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
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import static com.torvitra.struk.controller.Command.ESC_Align;
import static com.torvitra.struk.controller.Command.ESC_E;
import static com.torvitra.struk.controller.Command.LF;
import static com.torvitra.struk.controller.PrintPicture.POS_PrintBMP;
import static com.torvitra.struk.fragment.ConnectFragment.BLUETOOTH_PRINTER;
import static com.torvitra.struk.fragment.ConnectFragment.SendDataByte;
import static com.torvitra.struk.fragment.ConnectFragment.SendDataString;

/**
 * The activity is its own click listener; onClick tells the print button, the share button and the
 * fee checkbox apart by view id.
 */
public class PreviewPrabayar extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewPrabayar";

    /**
     * Groups whole amounts with the default locale's separator, so 52500 becomes "52,500" where
     * that separator is a comma. previewPra and setManual both use it for the three amount
     * strings.
     */
    private final DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * admin holds the formatted fee that is shown and printed. resultTrf starts empty so the
     * tariff checks can call isEmpty before any tariff marker has matched.
     */
    String admin, resultTrf = "";
    /**
     * Read by onClick: true lets print and share go ahead. previewPra resets it from validateText
     * on each run, while setManual only ever sets it to false.
     */
    Boolean previewPrint = true;

    /**
     * Fee choices for the spinner, kept as strings and turned into ints with Integer.parseInt when
     * picked. Entry 0, "1000", is the value onClick assigns when the checkbox is turned on.
     */
    private final static String[] ADMIN_BANK = new String[]{"1000", "1500", "2000", "2500", "3000", "3500", "4000",
            "4500", "5000", "5500", "6000", "6500", "7000", "7500", "8000", "9500", "10000"};
    /**
     * textAdm is the chosen fee as text; null means the fee comes from adminPref instead.
     * mSpinAdmVal keeps the last item picked in the spinner.
     */
    private String inputStrukText, textAdm, mSpinAdmVal;

    LinearLayout adminLay, lAwal, lAkhir, tglLay, lNama, lTarif, lKwh;
    TextView tglValue, meterValue, namaValue, tagValue, adminValue, ttagValue, tokenValue, tarifValue, kwhValue;
    ImageView iLogo;

    /**
     * tagVal is nomVal times 1000 and ttagVal is admVal plus tagVal. All are int, so a nominal
     * above 2,147,483 wraps around in the multiply.
     */
    int admVal, tagVal, ttagVal, nomVal, widthBitmap;
    /**
     * Values cut from the input or copied from manual fields. A null name, tariff or kWh hides
     * that row on screen and leaves it off the print. resultDaya starts empty for the tariff
     * checks, and tarif is the joined tariff/power text.
     */
    String resultTgl, resultNama, resultId, resultNom, resultSn, resultkwh, resultDaya = "", resultToken, rptag, rpttag, tarif, templateChoose;
    /**
     * Template parts offered in printChoice, filled once by setDialog. When it is empty the choice
     * dialog is skipped.
     */
    ArrayList<String> list = new ArrayList<>();

    LinearLayout llPreview;
    Button mBtnPrint, mBtnShared;
    Uri imageUri, contentUri;
    Bitmap mBitmap, mBitmapPrint;
    CheckBox mAdmCek;
    MaterialSpinner mSpinAdm;

    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3, foot1, head1;
    /**
     * Marks which awal and akhir template lines have text; setTextTemp sets them and both print
     * paths read them.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3, bAkhir, bAkhir1, bAkhir2, bAkhir3;

    SharedPreferences sharePra;
    /**
     * Marker strings from the "PraInput" preferences. Each awalXGet is the text before field X,
     * optionally written "marker+N" to pick the Nth piece, and each akhirXGet is the text where
     * that field ends.
     */
    String awalSnGet, awalTglGet, akhirTglGet;
    String awalNomGet, akhirNomGet;
    String awalIdGet, akhirIdGet;
    String awalNamaGet, akhirNamaGet;
    String awalTokenGet, akhirTokenGet;
    String awalTrfGet, awalDayaGet, awalkwhGet, akhirTrfGet, akhirDayaGet, akhirkwhGet;

    /**
     * Raster bytes of the logo for the USB/network path, produced by POS_PrintBMP at the printer
     * width.
     */
    byte[] bitmapByte;

    /**
     * Width class handed to printImage: 0 goes with 384-pixel scaling, 1 with 576.
     */
    int type_printer = 0;
    private static final String title = "Prabayar Preview";
    /**
     * True only when a logo file loaded and either strPro is set or reward points remain; set in
     * showLogo.
     */
    Boolean bLogo = false;

    /**
     * Header alignment position from the template preferences, 1 when nothing is stored.
     */
    private int spGet = 1;
    private String headGet, footGet;
    /**
     * Copy of spGet made in getDataTemp for the values 0, 1 and 2; any other spGet leaves it at 0.
     */
    byte headbyte1;

    /**
     * Builds the screen once. getDataTemp has to run before UpdateLay, which calls isEmpty on
     * headGet and footGet. getsavePra has to run before the first previewPra or validateText,
     * because both read the marker fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_prabayar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);
        getBundle();
        getTemp();
        getpref(this);
        getline();
        getfont();
        gettab();
        getBundleManual();
        // Loads headGet and footGet from the template preferences; UpdateLay below depends on them
        // being non-null.
        getDataTemp();
        getgaris();

        InitUIControl();
        UpdateLay();

        // Leaves textAdm null, so the first parse takes the fee from adminPref rather than from
        // the spinner.
        SpinAdmListener();
        getSettingBoolean();
        getPoint();

        //get data
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
        }
        // When both inputs are set, inputStrukPreview wins because it is assigned second.
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
        }
        // Marker strings are loaded here, before previewPra and validateText below read them.
        getsavePra();

        // An empty mManual means text mode, where fields are cut from inputStrukText; otherwise
        // the manual entry fields are copied as they are.
        if (mManual.isEmpty()) {
            previewPra();
        } else {
            setManual();
        }
        // In text mode the views are filled only when every required marker is present; otherwise
        // the rows stay blank and a warning is shown. Manual mode always fills them.
        if (mManual.isEmpty()) {
            if (validateText()) {
                setTextData();
            } else {
                showToasty("Some Setup is empty", 1);
            }
        } else {
            setTextData();
        }
        // setTextTemp sets bAwal and bAkhir, and showLogo sets bLogo. setDialog reads all three,
        // so both calls must come first.
        setTextTemp();
        showLogo();
        setDialog();
        Log.d(TAG, "getpref " + lineSize);
        Log.d(TAG, "getpref " + fontSize);
        Log.d(TAG, "Send status " + inputStrukPreview);
        Log.d(TAG, "Send status1 " + inputStrukPrint);
    }

    /**
     * Adds one entry per available template part, in the fixed order Logo, Awalan, Akhiran. The
     * print code later looks for these exact words in templateChoose. It runs only from onCreate,
     * so the list is not rebuilt afterwards.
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
     * Binds the views and routes print, share and the fee checkbox to onClick. The spinner gets
     * its own listener in SpinAdmListener.
     */
    private void InitUIControl() {
        iLogo = findViewById(R.id.logo_input);
        llPreview = findViewById(R.id.previewPrabayar);
        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);

        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);

        tglLay = findViewById(R.id.tgllay);
        tglValue = findViewById(R.id.tanggal);
        meterValue = findViewById(R.id.meter);
        namaValue = findViewById(R.id.nama);
        tarifValue = findViewById(R.id.tarif);
        kwhValue = findViewById(R.id.kwh);
        tagValue = findViewById(R.id.tag);
        adminValue = findViewById(R.id.admin);
        ttagValue = findViewById(R.id.ttag);
        tokenValue = findViewById(R.id.tokenvalue);

        lNama = findViewById(R.id.lnama);
        lTarif = findViewById(R.id.ltarif);
        lKwh = findViewById(R.id.lkwh);

        adminLay = findViewById(R.id.admin_spin);
        mAdmCek = findViewById(R.id.admin_cek);
        mSpinAdm = findViewById(R.id.spin_adm);

        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);
        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mAdmCek.setOnClickListener(this);

        head1 = findViewById(R.id.headPra);
        foot1 = findViewById(R.id.footPra);
    }

    private void UpdateLay() {
        // A non-null preview hides print, share and the fee controls, leaving a view-only screen.
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
        } else {
            mBtnPrint.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
        }

        // The spinner is visible only while the fee checkbox is ticked.
        if (mAdmCek.isChecked()) {
            mSpinAdm.setVisibility(View.VISIBLE);
        } else {
            mSpinAdm.setVisibility(View.GONE);
        }

        // headAlign and footAlign map 0 to start, 1 to center and 2 to end; any other value keeps
        // the gravity set in the layout.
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
        // Empty stored header or footer text falls back to the string resource, the same rule both
        // print paths follow.
        if (!headGet.isEmpty()) {
            head1.setText(headGet);
        } else {
            head1.setText(R.string.head_pln_pra);
        }
        if (!footGet.isEmpty()) {
            foot1.setText(footGet);
        } else {
            foot1.setText(R.string.foot_pln_pra);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_print) {
            // false means the last parse or number conversion failed; the tap only shows a toast.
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
        if (id == R.id.admin_cek) {
            CheckBox checkBox = (CheckBox) v;
            // Ticking selects spinner index 0 and sets textAdm to "1000", the value of
            // ADMIN_BANK[0], so the shown choice and the fee used agree.
            if (checkBox.isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                // Recomputes the totals with the new fee and refreshes the views; in text mode the
                // whole input text is parsed again.
                if (mManual.isEmpty()) {
                    previewPra();
                } else {
                    setManual();
                }
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                // With textAdm null, the next parse takes the fee from adminPref.
                textAdm = null;
                if (mManual.isEmpty()) {
                    previewPra();
                } else {
                    setManual();
                }
                setTextData();
            }
        }
    }

    /**
     * Each spinner pick stores the item text as textAdm and reruns the parse and view update, so
     * the totals follow the chosen fee. For example, picking "2500" with a nominal of 50 gives a
     * total of 52500.
     */
    private void SpinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<Object>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty()) {
                previewPra();
            } else {
                setManual();
            }
            setTextData();
        });
    }

    /**
     * Only the nominal, id and token markers are required, and for each both the start and the end
     * marker must be present. The other fields are optional and are skipped when their start
     * marker is empty. TextUtils.isEmpty counts null as empty.
     */
    private boolean validateText() {
        boolean valid = true;
        if (TextUtils.isEmpty(awalNomGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirNomGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalTokenGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirTokenGet)) {
            valid = false;
        }
        return valid;
    }

    /**
     * Missing keys default to empty strings, so none of the marker fields is null after this runs.
     * The parse code relies on that when it calls isEmpty and contains on them.
     */
    private void getsavePra() {
        sharePra = getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        awalSnGet = sharePra.getString("awalSn", "");
        awalTglGet = sharePra.getString("awalTgl", "");
        akhirTglGet = sharePra.getString("akhirTgl", "");
        awalNomGet = sharePra.getString("awalNom", "");
        akhirNomGet = sharePra.getString("akhirNom", "");
        awalIdGet = sharePra.getString("awalId", "");
        akhirIdGet = sharePra.getString("akhirId", "");
        awalNamaGet = sharePra.getString("awalNama", "");
        akhirNamaGet = sharePra.getString("akhirNama", "");
        awalTokenGet = sharePra.getString("awalToken", "");
        akhirTokenGet = sharePra.getString("akhirToken", "");
        awalTrfGet = sharePra.getString("awalTrf", "");
        akhirTrfGet = sharePra.getString("akhirTrf", "");
        awalDayaGet = sharePra.getString("awalDaya", "");
        akhirDayaGet = sharePra.getString("akhirDaya", "");
        awalkwhGet = sharePra.getString("awalkwh", "");
        akhirkwhGet = sharePra.getString("akhirkwh", "");
    }

    private void setTextData() {
        // tanggal is formatted from date only when no earlier step set it; setManual always sets
        // it before this runs in manual mode.
        if (tanggal == null) {
            tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }
        // tglSet 2 shows tanggal, hidden unless dateshow is set. Any other value prefers the
        // parsed resultTgl; if there is none, tanggal is stored into resultTgl so the print paths
        // print it too.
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

        meterValue.setText(resultId);
        // Name, tariff and kWh rows are hidden when their value is null. Meter, amounts and token
        // are always set, even when null.
        if (resultNama != null) {
            namaValue.setText(resultNama);
            lNama.setVisibility(View.VISIBLE);
        } else {
            lNama.setVisibility(View.GONE);
        }
        if (tarif != null) {
            tarifValue.setText(tarif);
            lTarif.setVisibility(View.VISIBLE);
        } else {
            lTarif.setVisibility(View.GONE);
        }
        if (resultkwh != null) {
            kwhValue.setText(resultkwh);
            lKwh.setVisibility(View.VISIBLE);
        } else {
            lKwh.setVisibility(View.GONE);
        }
        tagValue.setText(rptag);
        adminValue.setText(admin);
        ttagValue.setText(rpttag);
        tokenValue.setText(resultToken);
    }

    private void setManual() {
        inputStrukText = mManual;

        // Manual mode stamps the current date and time as "dd/MM/yyyy HH:mm" and forces dateshow,
        // so with tglSet 2 that stamp is shown.
        Date DateFormat = new Date();
        String BTDate = formatDate(DateFormat, "dd/MM/yyyy", new Locale("id"));
        String BTTime = formatDate(DateFormat, "HH:mm", new Locale("id"));

        tanggal = BTDate + " " + BTTime;
        dateshow = true;

        resultTgl = mTglGet;
        resultId = mIdGet;
        // Names longer than tapRem characters are cut to tapRem; with tapRem 20, a 25-character
        // name keeps its first 20 characters.
        if (mNamaGet.length() > tapRem) {
            resultNama = mNamaGet.substring(0, tapRem);
        } else {
            resultNama = mNamaGet;
        }
        resultTrf = mTrfGet;
        resultDaya = mDayaGet;
        // Exactly one of these four branches matches. Both present gives "trf/daya", so "R1" and
        // "900VA" give "R1/900VA". Neither present gives null, which hides the row.
        if (!resultTrf.isEmpty() && resultDaya.isEmpty()) {
            tarif = resultTrf;
        }
        if (resultTrf.isEmpty() && !resultDaya.isEmpty()) {
            tarif = resultDaya;
        }
        if (!resultTrf.isEmpty() && !resultDaya.isEmpty()) {
            tarif = resultTrf + "/" + resultDaya;
        }
        if (resultTrf.isEmpty() && resultDaya.isEmpty()) {
            tarif = null;
        }

        resultkwh = mkwhGet;
        try {
            // A non-numeric nominal blocks printing, as an unparsable fee does below.
            nomVal = Integer.parseInt(mNomGet);
            // The nominal is scaled by 1000, so "50" becomes 50000.
            tagVal = (nomVal * 1000);
            Log.e(TAG, "setManual " + tagVal);
        } catch (NumberFormatException e) {
            Log.e(TAG, "setManual " + e);
            previewPrint = false;
        }
        try {
            // The fee comes from the spinner text or else adminPref; Integer.parseInt rejects null
            // and non-numeric text with NumberFormatException. Worked case: 50000 + 2500 = 52500,
            // shown as "50,000", "2,500" and "52,500" with a comma separator.
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(adminPref);
            }
            Log.e(TAG, "setManual " + admVal);
            ttagVal = (admVal + tagVal);
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            admin = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException e) {
            previewPrint = false;
            Log.e(TAG, "setManual adm" + e);
        } catch (NullPointerException e) {
            previewPrint = false;
            Log.e(TAG, "setManual admNll" + e);
        }
        // The token is copied as entered, with no digit filtering.
        resultToken = mTokenGet;
        Log.d("previewPrint", String.valueOf(previewPrint));
    }

    private void setTextTemp() {
        int len1 = awal1get.length();
        int len2 = awal2get.length();
        int len3 = awal3get.length();
        // ORing the three lengths is nonzero exactly when at least one line has text, since
        // lengths are never negative; for example 0|3|0 is 3.
        int total = len1 | len2 | len3;

        if (total != 0) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }

        // Each line is shown and flagged only when it has text. The flags decide whether the print
        // paths send that line.
        if (len1 > 0) {
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }
        if (len2 > 0) {
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }
        if (len3 > 0) {
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        } else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }

        int lenn1 = akhir1get.length();
        int lenn2 = akhir2get.length();
        int lenn3 = akhir3get.length();
        int total1 = lenn1 | lenn2 | lenn3;

        if (total1 != 0) {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        } else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }

        if (lenn1 > 0) {
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        } else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }
        if (lenn2 > 0) {
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        } else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }
        if (lenn3 > 0) {
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        } else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }

        // The template position maps 0 to center, 1 to start and 2 to end. This matches the align
        // bytes 1, 0 and 2 that the print paths send for the same value, but the order differs
        // from headAlign's.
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
     * Only the item equal to "Text" shares text; every other entry shares the preview image. The
     * dialog closes after a single pick.
     */
    public void sharedChoice() {
        final String[] mArray = getResources().getStringArray(R.array.shared_item);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Choose an item");
        mBuilder.setSingleChoiceItems(mArray, -1, (dialog, which) -> {
            showToasty(mArray[which], 3);
            if (mArray[which].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            dialog.dismiss();
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Shows the small progress dialog around starting the image export.
     */
    private void sharedImage() {
        showProgressDialogSmall();
        getImageUri();
        hideProgressDialog();
    }

    // Runs once the permission is granted and the image is written.
    private void shareImageUri() {
        // Sends contentUri as image/jpeg through the system chooser and grants the receiving app
        // read access to it.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, "Choose an app"));
    }

    /**
     * Renders the preview layout at its current size as a quality-100 JPEG in a temp file under
     * ".temp/" in external storage. contentUri is set, and the image shared, only if permission is
     * granted and the write succeeds.
     */
    private void getImageUri() {
        // The bitmap is taken at tap time, before the permission prompt, so it reflects the layout
        // as it looks at that moment.
        final Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionUtils.requestPermission(this, permission, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The folder is created if absent and the mkdirs result is not checked. If the
                // file still cannot be made, createTempFile throws IOException and the failure
                // toast is shown.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
                dir.mkdirs();
                try {
                    // createTempFile inserts a unique part between "bitmap" and ".jpg", so each
                    // share writes a new file.
                    File fbitmap = File.createTempFile("bitmap", ".jpg", dir);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageShared.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] bitmapdata = bytes.toByteArray();
                    // try-with-resources closes the stream even when the write throws.
                    try (FileOutputStream fos = new FileOutputStream(fbitmap)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
                    contentUri = Uri.fromFile(fbitmap);
                    shareImageUri();
                } catch (IOException e) {
                    e.printStackTrace();
                    showToasty("Gagal membagikan gambar", 1);
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermission) {
            }
        });
    }

    public void printChoice() {
        // autoDismiss(false) keeps the dialog open on Clear and Select All; only the Cetak button
        // dismisses it, after printing starts.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // The selected indices are only logged; what actually gets printed is read
                    // from templateChoose.
                    Integer[] selectedIdx = dialog.getSelectedIndices();
                    StringBuilder sb = new StringBuilder();
                    for (Integer s : selectedIdx) {
                        sb.append(s).append(" , ");
                    }
                    Log.d(TAG, sb.toString());
                    getLogo();
                    hsPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");

        // Without template parts the dialog is skipped and printing starts at once. templateChoose
        // is only set by the multi-choice callback registered below, so in this case it stays null
        // and only the body is printed.
        if (!list.isEmpty()) {
            builder.onNegative((dialog, which) -> dialog.selectAllIndices());
            builder.negativeText("Plih Semua");
            builder.items(list);
            // With alwaysCallMultiChoiceCallback this runs on every tick and rebuilds
            // templateChoose from the picked names joined by " , ", for example "Logo , Akhiran".
            // The print code only uses contains, so order does not matter. Returning true accepts
            // the selection.
            builder.itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) {
                        sb.append(" , ");
                    }
                    sb.append(text[i]);
                }
                Log.d(TAG, sb.toString());
                templateChoose = sb.toString();
                return true;
            });
            builder.show();
        } else {
            getLogo();
            hsPrint();
        }
    }

    /**
     * Cuts each field out of inputStrukText with its marker pair. A start marker "X+N" splits on X
     * and takes piece N; a plain marker takes piece 1, the text between its first and second
     * occurrence. The end marker then splits that piece, and index 0 is kept. Nominal and id are
     * searched in the whole text and reduced to digits; the other fields are searched in resultSn.
     * Pattern.quote makes every marker match literally, never as a regex.
     */
    private void previewPra() {
        // Reset on every parse, false at once when a required marker is empty. Any step below that
        // fails sets it back to false.
        previewPrint = validateText();

        // Line breaks and tabs are removed first, so markers must be written without them. Text
        // from separate lines joins directly, and later runs see the already-stripped text.
        inputStrukText = inputStrukText.replaceAll("\\n", "");
        inputStrukText = inputStrukText.replaceAll("\\r", "");
        inputStrukText = inputStrukText.replaceAll("\\t", "");

        try {
            // Worked case: for "ID 123 NOM 50 TOKEN 9" with awalNomGet "NOM " and akhirNomGet "
            // TOKEN", the split gives ["ID 123 ", "50 TOKEN 9"]. Piece 1 cut at " TOKEN" is "50",
            // so nomVal is 50 and tagVal is 50000. With "Rp+2", the piece after the second "Rp" is
            // used instead.
            if (awalNomGet.contains("+")) {
                // Only the first two parts of the split are read. A marker with nothing after "+"
                // yields a one-element array, and the outer catch clears previewPrint.
                String[] sep = awalNomGet.split(Pattern.quote("+"));
                String start = sep[0], end = sep[1];
                try {
                    int pos = Integer.parseInt(end);
                    String mNomInput = inputStrukText.split(Pattern.quote(start))[pos];
                    try {
                        resultNom = mNomInput.split(Pattern.quote(akhirNomGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException nullEx) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException nullEx) {
                    previewPrint = false;
                }
            } else {
                // String.split drops trailing empty pieces, so a marker that is absent or sits at
                // the very end of the text makes index 1 fail and counts as not found.
                String mNomInput = inputStrukText.split(Pattern.quote(awalNomGet))[1];
                try {
                    // \D+ removes every non-digit, so " 1.000 " becomes "1000".
                    resultNom = mNomInput.split(Pattern.quote(akhirNomGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException emptyEx) {
                    previewPrint = false;
                }
            }
            // A nominal that was never found leaves resultNom null, and parseInt rejects that too.
            // nomVal and tagVal then keep their previous values, 0 on the first run.
            try {
                nomVal = Integer.parseInt(resultNom);
                tagVal = (nomVal * 1000);
            } catch (NumberFormatException nullEx) {
                previewPrint = false;
            }
        } catch (ArrayIndexOutOfBoundsException nullEx) {
            previewPrint = false;
        }

        // The meter id uses the same scheme and is also reduced to digits.
        try {
            if (awalIdGet.contains("+")) {
                String[] sep = awalIdGet.split(Pattern.quote("+"));
                String start = sep[0], end = sep[1];
                try {
                    int pos = Integer.parseInt(end);
                    String mNomInput = inputStrukText.split(Pattern.quote(start))[pos];
                    try {
                        resultId = mNomInput.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException nullEx) {
                    previewPrint = false;
                }
            } else {
                String mIdInput = inputStrukText.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = mIdInput.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException emptyEx) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException nullEx) {
            previewPrint = false;
        }
        // With awalSnGet set, the remaining fields are searched only in the text between its first
        // and second occurrence; without it the whole text is used.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = inputStrukText.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                previewPrint = false;
            }
            // Returning here skips name, token, tariff, power, kWh, date and the fee totals, so
            // those keep whatever an earlier run left.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = inputStrukText;
        }

        Log.e(TAG, "resultSn " + resultSn);
        // The name is optional and is cut to tapRem characters the same way as in manual mode.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] sep = awalNamaGet.split(Pattern.quote("+"));
                    String start = sep[0], end = sep[1];
                    try {
                        int pos = Integer.parseInt(end);
                        String mNamaInput = resultSn.split(Pattern.quote(start))[pos];
                        try {
                            String get = mNamaInput.split(Pattern.quote(akhirNamaGet))[0];
                            if (get.length() > tapRem) {
                                resultNama = get.substring(0, tapRem);
                            } else {
                                resultNama = get;
                            }
                        } catch (ArrayIndexOutOfBoundsException nullEx) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nullEx) {
                        previewPrint = false;
                    }
                } else {
                    String mNamaInput = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        String get = mNamaInput.split(Pattern.quote(akhirNamaGet))[0];
                        if (get.length() > tapRem) {
                            resultNama = get.substring(0, tapRem);
                        } else {
                            resultNama = get;
                        }
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException emptyEx) {
                previewPrint = false;
            }
        }

        // The token is required and kept exactly as cut, with no digit filtering. A null resultSn
        // ends in the NullPointerException catch.
        try {
            if (awalTokenGet.contains("+")) {
                String[] sep = awalTokenGet.split(Pattern.quote("+"));
                String start = sep[0], end = sep[1];
                try {
                    int pos = Integer.parseInt(end);
                    String mTokenInput = resultSn.split(Pattern.quote(start))[pos];

                    try {
                        resultToken = mTokenInput.split(Pattern.quote(akhirTokenGet))[0];
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                } catch (NumberFormatException nullEx) {
                    previewPrint = false;
                }
            } else {
                String mTokenInput = resultSn.split(Pattern.quote(awalTokenGet))[1];

                try {
                    resultToken = mTokenInput.split(Pattern.quote(akhirTokenGet))[0];
                } catch (ArrayIndexOutOfBoundsException emptyEx) {
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException emptyEx) {
            previewPrint = false;
        }
        // Tariff, power and kWh are optional and follow the same marker scheme, searched in
        // resultSn.
        if (!awalTrfGet.isEmpty()) {
            try {
                if (awalTrfGet.contains("+")) {
                    String[] sep = awalTrfGet.split(Pattern.quote("+"));
                    String start = sep[0], end = sep[1];
                    try {
                        int pos = Integer.parseInt(end);
                        String mTrfInput = resultSn.split(Pattern.quote(start))[pos];
                        try {
                            resultTrf = mTrfInput.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException emptyEx) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nullEx) {
                        previewPrint = false;
                    }
                } else {
                    String mTrfInput = resultSn.split(Pattern.quote(awalTrfGet))[1];
                    try {
                        resultTrf = mTrfInput.split(Pattern.quote(akhirTrfGet))[0];
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException emptyEx) {
                previewPrint = false;
            }
        }
        if (!awalDayaGet.isEmpty()) {
            try {
                if (awalDayaGet.contains("+")) {
                    String[] sep = awalDayaGet.split(Pattern.quote("+"));
                    String start = sep[0], end = sep[1];
                    try {
                        int pos = Integer.parseInt(end);
                        String mDayaInput = resultSn.split(Pattern.quote(start))[pos];
                        try {
                            resultDaya = mDayaInput.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException emptyEx) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nullEx) {
                        previewPrint = false;
                    }
                } else {
                    String mDayaInput = resultSn.split(Pattern.quote(awalDayaGet))[1];
                    try {
                        resultDaya = mDayaInput.split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException emptyEx) {
                previewPrint = false;
            }
        }

        if (!awalkwhGet.isEmpty()) {
            try {
                if (awalkwhGet.contains("+")) {
                    String[] sep = awalkwhGet.split(Pattern.quote("+"));
                    String start = sep[0], end = sep[1];
                    try {
                        int pos = Integer.parseInt(end);
                        String mkwhInput = resultSn.split(Pattern.quote(start))[pos];
                        try {
                            resultkwh = mkwhInput.split(Pattern.quote(akhirkwhGet))[0];
                        } catch (ArrayIndexOutOfBoundsException emptyEx) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nullEx) {
                        previewPrint = false;
                    }
                } else {
                    String mkwhInput = resultSn.split(Pattern.quote(awalkwhGet))[1];
                    try {
                        resultkwh = mkwhInput.split(Pattern.quote(akhirkwhGet))[0];
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException emptyEx) {
                previewPrint = false;
            }
        }

        // The date is optional. When it is absent, resultTgl stays as it was, and setTextData
        // falls back to tanggal if it is null.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] sep = awalTglGet.split(Pattern.quote("+"));
                    String start = sep[0], end = sep[1];
                    try {
                        int pos = Integer.parseInt(end);
                        String mTglInput0 = resultSn.split(Pattern.quote(start))[pos];
                        try {
                            resultTgl = mTglInput0.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException emptyEx) {
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nullEx) {
                        previewPrint = false;
                    }
                } else {
                    String mTglInput0 = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = mTglInput0.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException emptyEx) {
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException emptyEx) {
                previewPrint = false;
            }
        }

        // Runs even after a failed nominal, so the totals use the last tagVal. Fee and total are
        // formatted the same way as in setManual.
        try {
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt(adminPref);
            }
            ttagVal = (admVal + tagVal);
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            admin = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException | NullPointerException nullEx) {
            previewPrint = false;
        }
        // resultTrf and resultDaya are not cleared at the start of a parse, so values from a
        // previous run still count in this four-way choice.
        if (!resultTrf.isEmpty() && resultDaya.isEmpty()) {
            tarif = resultTrf;
        }
        if (resultTrf.isEmpty() && !resultDaya.isEmpty()) {
            tarif = resultDaya;
        }
        if (!resultTrf.isEmpty() && !resultDaya.isEmpty()) {
            tarif = resultTrf + "/" + resultDaya;
        }
        if (resultTrf.isEmpty() && resultDaya.isEmpty()) {
            tarif = null;
        }
    }

    /**
     * A currentMode other than 0, 1 or 2 prints nothing.
     */
    private void hsPrint() {
        // 0: bluetooth, 1/2: usb or network
        switch (ConnectFragment.currentMode) {
            case 0:
                hsPrintBl();
                break;
            case 1:
            case 2:
                hsPrintUsb();
                break;
        }
    }

    /**
     * Scales the logo to the paper width for the current mode: currentSize 0 gives 384 pixels and
     * 1 gives 576; other sizes keep the original. A logo view without a drawable raises
     * NullPointerException, which clears mBitmapPrint and shows a toast.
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
                                widthBitmap = 384;
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                                break;
                            case 1:
                                widthBitmap = 576;
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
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
     * Writes the receipt body over Bluetooth in this order: chosen awal lines, header, rule, date,
     * meter, name, tariff, kWh, rule, amounts, rule, token, rule, footer, fixed info lines, chosen
     * akhir lines. Alignment is set before each block rather than assumed from the one before.
     */
    private void printText() {
        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                // spAwalPosget 0, 1 and 2 send align bytes 1, 0 and 2, matching the center, start
                // and end gravity in setTextTemp.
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
                // The rule after the awal block is printed only when at least one awal line
                // exists.
                if (bAwal) {
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    BLUETOOTH_PRINTER.BT_Write(garisText);
                    BLUETOOTH_PRINTER.CR();
                }
            }
        }

        BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        // A stored headGet or footGet is printed as shown on screen; an empty one prints the
        // string resource.
        BLUETOOTH_PRINTER.BT_Write(!headGet.isEmpty() ? headGet : getResources().getString(R.string.head_pln_pra));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        // Uses the same date rule as setTextData: tglSet 2 prints tanggal only when dateshow is
        // set, and otherwise the parsed or stored resultTgl is printed.
        if (tglSet == 2) {
            if (dateshow) {
                // tabLong is a format string taking the label and ":", so every label row shares
                // one layout. The value follows after a space.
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
        BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.no_meter), ":"));
        BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        BLUETOOTH_PRINTER.CR();
        if (resultNama != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than tapRem is moved to its own right-aligned line; alignment returns
            // to left after the name.
            if (resultNama.length() > tapRem) {
                BLUETOOTH_PRINTER.BT_Write(" ");
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                BLUETOOTH_PRINTER.BT_Write(resultNama);
            } else {
                BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (tarif != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.tarif_daya), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + tarif);
            BLUETOOTH_PRINTER.CR();
        }
        if (resultkwh != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.jml_kwh), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultkwh);
            BLUETOOTH_PRINTER.CR();
        }
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        if (rptag != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.rp_token), ":"));
            // %12s right-aligns the amount in 12 columns, so "50,000" prints as " Rp " followed by
            // six padding spaces and "50,000".
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
            BLUETOOTH_PRINTER.CR();
        }
        if (admin != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.admin_bank), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", admin));
            BLUETOOTH_PRINTER.CR();
        }
        if (rpttag != null) {
            BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpttag));
        }
        // The total line has no CR of its own; this one ends it, or prints a blank line when there
        // is no total.
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.token));
        BLUETOOTH_PRINTER.CR();
        // The token is printed centered, enlarged and bold; enlarge and bold are switched off
        // right after it.
        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 1);
        BLUETOOTH_PRINTER.SetBold((byte) 1);
        BLUETOOTH_PRINTER.BT_Write(resultToken);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
        BLUETOOTH_PRINTER.SetBold((byte) 0);

        // The user's spacing and font are applied again after the token so the footer uses them.
        // fontSize 5 means bold, other positive sizes enlarge the font, and 0 or less picks a
        // character font.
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
        BLUETOOTH_PRINTER.LF();
        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        BLUETOOTH_PRINTER.BT_Write(garisText);
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        BLUETOOTH_PRINTER.BT_Write(!footGet.isEmpty() ? footGet : getResources().getString(R.string.foot_pln_pra));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.rincian));
        BLUETOOTH_PRINTER.CR();
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.web));
        BLUETOOTH_PRINTER.CR();
        // The last info line has no CR here; the akhir block or the final CR ends it.
        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi));

        if (templateChoose != null) {
            // Each chosen akhir line is preceded by a CR, after a rule and a line feed.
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
        BLUETOOTH_PRINTER.LF();
    }

    /**
     * Prints over Bluetooth: checks the link, resets the printer, applies the user's spacing and
     * font, then prints. It prints either the logo and then the text after a pause, or the text
     * alone followed by the cut-feed prompt.
     */
    private void hsPrintBl() {
        if (BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }
        // With no input text there is nothing to print, and it returns without a message.
        if (inputStrukText == null) {
            return;
        }
        showProgressDialogSmall();
        BLUETOOTH_PRINTER.Begin();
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

        // Only a template choice containing "Logo" prints the image. The drawable is read and
        // scaled again here with the same width rule as getLogo.
        if (templateChoose != null) {
            if (templateChoose.contains("Logo")) {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();

                if (mBitmapPrint != null) {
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
                    BLUETOOTH_PRINTER.printImage(mBitmapPrint, type_printer);
                    // The text is sent on executorService only after delayLogo seconds, for
                    // example a 3000 ms sleep when delayLogo is 3. Then the bitmap is recycled,
                    // the progress dialog is hidden and the activity closes without the cut-feed
                    // prompt.
                    executorService.execute(() -> {
                        try {
                            Thread.sleep(delayLogo * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mBitmapPrint != null) {
                            mBitmapPrint.recycle();
                            mBitmapPrint = null;
                            System.gc();
                        }
                        // Each logo print uses up one reward point, which is saved at once.
                        // showLogo hides the logo once points reach 0, unless strPro is set.
                        rewardPoint--;
                        savePoint();
                        printText();
                        hideProgressDialog();
                        BLUETOOTH_PRINTER.CR();
                        BLUETOOTH_PRINTER.CR();
                        finish();
                    });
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
     * Builds the same receipt for modes 1 and 2 as raw printer commands. ESC_Align and ESC_E are
     * shared command arrays whose third byte is the parameter, so each use overwrites that byte
     * before sending. Every block sets its own alignment.
     */
    private void hsPrintUsb() {
        if (inputStrukText == null) {
            return;
        }
        // Initializes the printer, then sets left alignment before anything is written.
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        ESC_Align[2] = 0x00;
        SendDataByte(ESC_Align);

        if (templateChoose != null) {
            if (templateChoose.contains("Logo")) {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();
                if (mBitmapPrint != null) {
                    switch (ConnectFragment.currentSize) {
                        case 0:
                            widthBitmap = 384;
                            // POS_PrintBMP converts the logo to printer bytes at 384 or 576
                            // pixels, depending on currentSize.
                            bitmapByte = POS_PrintBMP(mBitmapPrint, widthBitmap, 0);
                            break;
                        case 1:
                            widthBitmap = 576;
                            bitmapByte = POS_PrintBMP(mBitmapPrint, widthBitmap, 0);
                            break;
                    }
                    SendDataByte(bitmapByte);
                    // A fixed feed command and a line feed follow the image, separating it from
                    // the text.
                    SendDataByte(new byte[]{0x1b, 0x4a, 0x30});
                    SendDataByte(LF);
                    // On this path the reward point is used as soon as the image bytes are sent,
                    // with no delay.
                    rewardPoint--;
                    savePoint();
                }
            }
        }
        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                switch (spAwalPosget) {
                    case 0:
                        ESC_Align[2] = 0x01;
                        SendDataByte(ESC_Align);
                        break;
                    case 1:
                        ESC_Align[2] = 0x00;
                        SendDataByte(ESC_Align);
                        break;
                    case 2:
                        ESC_Align[2] = 0x02;
                        SendDataByte(ESC_Align);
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
                    ESC_Align[2] = 0x00;
                    SendDataByte(ESC_Align);
                    SendDataString(garisText);
                }
            }
        }
        // The header uses headbyte as its alignment; the rule and label rows after it return to
        // left.
        ESC_Align[2] = headbyte;
        SendDataByte(ESC_Align);
        SendDataString(!headGet.isEmpty() ? headGet : getResources().getString(R.string.head_pln_pra));
        ESC_Align[2] = 0x00;
        SendDataByte(ESC_Align);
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
        SendDataString(String.format(tabLong, getResources().getString(R.string.no_meter), ":") + " " + resultId);
        if (resultNama != null) {
            // A name longer than tapRem is sent on its own right-aligned line, as in printText.
            if (resultNama.length() > tapRem) {
                SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":"));
                ESC_Align[2] = 0x02;
                SendDataByte(ESC_Align);
                SendDataString(resultNama);
            } else {
                SendDataString(String.format(tabLong, getResources().getString(R.string.nama_pelanggan), ":") + " " + resultNama);
            }
            ESC_Align[2] = 0x00;
            SendDataByte(ESC_Align);
        }
        if (tarif != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.tarif_daya), ":") + " " + tarif);
        }
        if (resultkwh != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.jml_kwh), ":") + " " + resultkwh);
        }
        SendDataString(garisText);
        if (rptag != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.rp_token), ":") + String.format(" %s %12s", "Rp", rptag));
        }
        if (admin != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.admin_bank), ":") + String.format(" %s %12s", "Rp", admin));
        }
        if (rpttag != null) {
            SendDataString(String.format(tabLong, getResources().getString(R.string.total_harga), ":") + String.format(" %s %12s", "Rp", rpttag));
        }
        ESC_Align[2] = 0x00;
        SendDataByte(ESC_Align);
        SendDataString(garisText);
        SendDataString(getResources().getString(R.string.token));
        ESC_Align[2] = 0x01;
        SendDataByte(ESC_Align);
        // The token is centered, printed with a larger font size and bold on, and both are reset
        // right after.
        SendDataByte(PrinterCommand.POS_Set_FontSize(0, 1));
        ESC_E[2] = 0x01;
        SendDataByte(ESC_E);
        SendDataString(resultToken);
        SendDataByte(PrinterCommand.POS_Set_FontSize(0, 0));
        ESC_E[2] = 0x00;
        SendDataByte(ESC_E);
        ESC_Align[2] = 0x00;
        SendDataByte(ESC_Align);
        SendDataString(garisText);
        ESC_Align[2] = footbyte;
        SendDataByte(ESC_Align);
        SendDataString(!footGet.isEmpty() ? footGet : getResources().getString(R.string.foot_pln_pra));
        SendDataString(getResources().getString(R.string.rincian));
        SendDataString(getResources().getString(R.string.web));
        SendDataString(getResources().getString(R.string.informasi));
        if (templateChoose != null) {
            if (templateChoose.contains("Akhiran")) {
                ESC_Align[2] = 0x00;
                SendDataByte(ESC_Align);
                SendDataString(garisText);

                switch (spAkhirPosget) {
                    case 0:
                        ESC_Align[2] = 0x01;
                        SendDataByte(ESC_Align);
                        break;
                    case 1:
                        ESC_Align[2] = 0x00;
                        SendDataByte(ESC_Align);
                        break;
                    case 2:
                        ESC_Align[2] = 0x02;
                        SendDataByte(ESC_Align);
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
        // Asks whether to feed extra paper before closing.
        printFinishUsb();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * "Ya" sends two extra CRs before closing, adding blank paper to cut at; "Tidak" just closes.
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
     * "Ya" sends one extra newline to the USB/network printer before closing.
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
                    SendDataString("\n");
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Worked case: rptag "50,000" and id "123" give the first line "Token Listrik 50,000/123",
     * followed by a blank line and then the token line.
     */
    private void sharedText() {
        // Fields are joined with "/". A missing name is left out; any other field that was never
        // found appears as "null".
        String txtText = "Token Listrik " + rptag + "/" + resultId + "\n\n"
                + resultToken + "/" + Objects.toString(resultNama, "") + "/" + resultDaya + "/" + resultTrf + "/" + resultkwh;
        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Token Listrik");
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtText);
        startActivity(Intent.createChooser(txtIntent, "Choose an app"));
    }

    /**
     * Loads "logo.png" from the "images" folder through ImageSaver and shows it in grey, since the
     * color matrix has saturation 0. bLogo becomes true only when the file loaded and either
     * strPro is set or rewardPoint is above 0. setDialog and getLogo read bLogo.
     */
    private void showLogo() {
        ImageSaver imageSaver = new ImageSaver(this);
        mBitmap = imageSaver.setFileName("logo.png").setDirectoryName("images").load();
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
                Log.d("mBitmap5", "resultText " + strPro);
            } else {
                if (rewardPoint > 0) {
                    iLogo.setVisibility(View.VISIBLE);
                    bLogo = true;
                    Log.d("mBitmap5", "resultText " + rewardPoint);
                } else {
                    iLogo.setVisibility(View.GONE);
                    bLogo = false;
                    Log.d("mBitmap5", "resultText " + bLogo);
                }
            }
        } else {
            iLogo.setVisibility(View.GONE);
            bLogo = false;
            Log.d("mBitmap5", "resultText 2" + bLogo);
        }
    }

    private void getDataTemp() {
        SharedPreferences saveTemplate = getSharedPreferences("PlnPraTemp", MODE_PRIVATE);
        spGet = saveTemplate.getInt("spPos", 1);
        headGet = saveTemplate.getString("head", "");
        footGet = saveTemplate.getString("foot", "");

        headGet = headGet.replace("@@z", System.getProperty("line.separator"));
        footGet = footGet.replace("@@z", System.getProperty("line.separator"));
        // spGet 0, 1 and 2 are copied into headbyte1; any other value leaves it unchanged.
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
