/*
 * Shows and prints a receipt for a prepaid phone-credit sale. Raw transaction text is cut apart
 * with start and end markers kept in shared preferences, the nominal, phone number, reference,
 * date and fees are derived from the pieces, and the result is drawn into the preview layout.
 * onCreate runs its loaders in a fixed order: settings and templates, then views, then header and
 * footer, then the markers, and only then the parse (previewPulsa, or setManual when manual text
 * exists) followed by setTextData. The parse fills shared result fields (resultId, resultNama,
 * resultRef, resultTgl, rptag, admin, rpttag) and clears previewPrint when a step fails. The
 * display, both printer paths and the text share all read those same fields; printing goes through
 * a template dialog and then the Bluetooth printer object or the byte-sending path chosen by
 * ConnectFragment.currentMode, while sharing sends the fields as text or the preview layout as a
 * JPEG.
 */
package com.torvitra.struk.preview;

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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * @deskripsi : Preview / modif struk akhir
 **/
public class PreviewPulsa extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreviewPulsa";
    TextView  akhir1, akhir2, akhir3;
    TextView  idValue, namaValue, refValue, tagValue, adminValue, ttagValue;
    /**
     * Apart from akhirNamaGet, these are filled from the "PulsaInput" preferences by getsavePra
     * and serve as the end markers (and the date and reference start markers) that previewPulsa
     * splits the receipt text on.
     */
    String akhirNomGet, akhirIdGet, akhirNamaGet, akhirRefGet, awalTglGet, akhirTglGet, awalRefGet;
    TextView  head1, foot1;
    TextView awal1, awal2, awal3;
    CheckBox mAdmCek;
    LinearLayout adminLay, lAkhir, lAwal, tglLay, lNama, lRef, ltarif;
    ImageView iLogo;
    LinearLayout llPreview;
    Button mBtnPrint, mBtnShared;
    /**
     * admVal is the admin fee parsed from textAdm or adminPref, and ttagVal is the total, tagVal +
     * admVal.
     */
    int admVal, ttagVal;
    /**
     * Admin fee text picked in the spinner; null means the fee falls back to adminPref, which is
     * what the unchecked checkbox and the start of SpinAdmListener produce.
     */
    private String textAdm;
    /**
     * Raw receipt text that previewPulsa parses; onCreate takes it from the print extra,
     * overridden by the preview extra, and setManual replaces it with the manual text.
     */
    private String inputStrukText;
    /**
     * Formatted strings of tagVal, admVal and ttagVal produced by formatter; they stay null until
     * a parse reaches the fee step, and the printers skip their rows while null.
     */
    String admin, rptag, rpttag;
    /**
     * Comma-joined labels of the items checked in the print dialog, for example "Logo , Akhiran";
     * both printer paths test it with contains, so null or a missing label skips that block.
     */
    String templateChoose;
    /**
     * Groups whole numbers in threes with the default locale's separator, for example 11500
     * becomes "11,500" in a locale that groups with commas; there are no fraction digits, so int
     * values are never rounded.
     */
    private DecimalFormat formatter = new DecimalFormat("#,###,###");
    boolean tagCheck;
    private String mSpinAdmVal;
    MaterialSpinner mSpinAdm;
    /**
     * nomVal is the nominal read from the text and tagVal is that nominal times 1000, so a nominal
     * of 25 gives 25000.
     */
    int nomVal, tagVal;
    /**
     * mBitmap is the logo loaded from storage for the preview; mBitmapPrint is the copy getLogo
     * scales to the printer width before printing.
     */
    Bitmap mBitmapPrint, mBitmap;
    /**
     * widthBitmap is only set for modes 1 and 2 and feeds POS_PrintBMP; type_printer is only set
     * for mode 0 and goes to printImage, 0 for the 384 width and 1 for 576.
     */
    int widthBitmap, type_printer=0;

    private static final String title = "Pulsa Preview";

    /**
     * Spinner choices for the admin fee; each is parsed with Integer.parseInt, so a negative
     * choice lowers the total, for example "-2000" on a tag of 10000 gives 8000.
     */
    private static final String[] ADMIN_BANK = {"-2000", "-1500", "-1000", "-500", "500",
            "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000"
    };

    /**
     * Order matters here: the preference and bundle loaders fill the fields that InitUIControl,
     * UpdateLay and the parse read, and setDialog must come after setTextTemp and showLogo because
     * it reads the flags they set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pulsa);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Turns off fling-back on the swipe-back container, so only the library's normal drag
        // handling can close the screen.
        SwipeBackLayout slidingPaneLayout= findViewById(R.id.swipe_layout);
        slidingPaneLayout.setEnableFlingBack(false);

        //ambil data yang ditampilkan: AFTER - CLOSING, BEFORE ARRIVING
        getBundle();
        getTemp();

        //ambil lebar kertas dari pref
        getpref(this);
        // The line, font and tab settings read here are used later by the print commands, the
        // tabLong row format and setManual's name truncation.
        getline();
        getfont();
        gettab();


        // mManual must be non-null after this point, since every later branch calls isEmpty on it.
        getBundleManual();
        getDataPulsa();

        getgaris();
        // Binds views and click listeners; UpdateLay and everything that writes text into the
        // layout need it first.
        InitUIControl();

        // UpdateLay reads headPulsaGet and footPulsaGet, so getDataPulsa must already have run.
        UpdateLay();

        // Loads the fee choices and resets textAdm to null, so the first parse takes the fee from
        // adminPref.
        SpinAdmListener();

        // teks preview lebih diutamakan dari teks print
        if (inputStrukPrint!=null){
            // The preview text is assigned second, so it wins when both extras are present; when
            // neither is, inputStrukText stays null.
            inputStrukText = inputStrukPrint;
        }
        if(inputStrukPreview!=null){
            inputStrukText = inputStrukPreview;
        }

        //ambil data simpan print
        getsavePra();

        //cetak data sukses
        if (mManual.isEmpty()) {
            // The start markers previewPulsa needs come from getsavePra, called just above; with
            // no manual text the received receipt text is parsed, otherwise the manual fields are
            // used as they are.
            previewPulsa();
        } else {
            //set teks manual
            setManual();
        }


        //set teks tampilan preview
        if (mManual.isEmpty()) {
            // Without both the start and the end marker for the phone number, the views are not
            // filled and only a toast is shown.
            if (validateText()) {
                setTextData();
            } else {
                showToasty("Some Setup is empty", 1);
            }
        } else {
            //set teks manual
            setTextData();
        }


        //set awalan akhiran
        setTextTemp();
        // showLogo sets bLogo and setTextTemp sets bAwal and bAkhir, which setDialog reads next.
        showLogo();
        // Runs once, so each label is added to list at most once.
        setDialog();

        Log.d(TAG, "getpref " + lineSize);
        Log.d(TAG, "getpref " + fontSize);

        Log.d(TAG, "Send status " + inputStrukPreview);
        Log.d(TAG, "Send status1 " + inputStrukPrint);

    }

    /**
     * Items offered in the print template dialog, in the order Logo, Awalan, Akhiran, each present
     * only when its content exists.
     */
    ArrayList<String> list = new ArrayList<>();
    Boolean bLogo = false;
    boolean bAwal, bAkhir;
    boolean bAwal1, bAwal2, bAwal3, bAkhir1, bAkhir2, bAkhir3;

    /**
     * A label goes into the dialog only when its flag is true: a loaded logo, or at least one
     * non-empty prefix or suffix line.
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
     * The activity itself is the click listener for the print button, the share button and the
     * admin checkbox, all handled in onClick.
     */
    private void InitUIControl() {

        iLogo = (ImageView) findViewById(R.id.logo_input);
        llPreview = findViewById(R.id.previewPulsa);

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
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        refValue = findViewById(R.id.ref);
        tagValue = findViewById(R.id.tag);
        adminValue = findViewById(R.id.admin);
        ttagValue = findViewById(R.id.ttag);

        lNama = findViewById(R.id.lnama);
        ltarif = findViewById(R.id.ltarif);
        lRef = findViewById(R.id.reflay);
        adminLay = findViewById(R.id.admin_spin);
        mAdmCek = findViewById(R.id.admin_cek);
        mSpinAdm = findViewById(R.id.spin_adm);

        mBtnPrint = findViewById(R.id.button_print);
        mBtnShared = findViewById(R.id.shared);

        mBtnShared.setOnClickListener(this);
        mBtnPrint.setOnClickListener(this);
        mAdmCek.setOnClickListener(this);

        head1 = findViewById(R.id.headPulsa);
        foot1 = findViewById(R.id.footPulsa);
    }

    /**
     * When preview is set the screen is view-only: print, share and the fee controls are hidden.
     * The spinner is shown only while the checkbox is checked.
     */
    private void UpdateLay() {
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            mBtnShared.setVisibility(View.GONE);
            adminLay.setVisibility(View.GONE);
        } else {
            mBtnPrint.setVisibility(View.VISIBLE);
            adminLay.setVisibility(View.VISIBLE);
            mBtnShared.setVisibility(View.VISIBLE);
        }

        if (mAdmCek.isChecked()) {
            mSpinAdm.setVisibility(View.VISIBLE);
        } else {
            mSpinAdm.setVisibility(View.GONE);
        }

        //Header aligment
        switch (headAlign) {
            // Header and footer alignment map 0 to start, 1 to center and 2 to end; any other
            // value leaves the gravity as the layout set it.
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
        //Footer aligment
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
        // An empty stored header or footer falls back to the built-in string resource, the same
        // fallback the printer paths use.
        if (!headPulsaGet.isEmpty()) {
            head1.setText(headPulsaGet);
        } else {
            head1.setText(R.string.head_pulsa);
        }
        if (!footPulsaGet.isEmpty()) {
            foot1.setText(footPulsaGet);
        } else {
            foot1.setText(R.string.foot_pulsa);
        }

    }

    /**
     * Gate for printing and sharing; it starts true, is reset by validateText at the start of each
     * previewPulsa call and is cleared by any parse step that fails.
     */
    Boolean previewPrint = true;

    /**
     * Print and share only open their dialogs while previewPrint is true; otherwise a toast asks
     * for the setup to be checked.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_print) {
            if (previewPrint)
                printChoice();
            else
                showToasty("INVALID result\ncek ulang setup", 1);
        }

        if (viewId == R.id.shared) {
            if (previewPrint)
                sharedChoice();
            else
                showToasty("INVALID result\ncek ulang setup", 1);
        }

        // Checking the box shows the spinner preset to "1000" and uses that fee; unchecking hides
        // it and sets textAdm to null so adminPref is used. Either way the text is parsed again
        // and the views refreshed so the total matches.
        if (viewId == R.id.admin_cek) {
            if (((CheckBox) v).isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                // "1000" sits at index 5 of ADMIN_BANK, so this selects the sixth spinner item.
                mSpinAdm.setSelectedIndex(Arrays.asList(ADMIN_BANK).indexOf("1000"));
                textAdm = "1000";

                if (mManual.isEmpty()) {
                    previewPulsa();
                } else {
                    //set teks teks manual
                    setManual();
                }
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                if (mManual.isEmpty()) {
                    previewPulsa();
                } else {
                    //set teks teks manual
                    setManual();
                }
                setTextData();
            }
        }
    }

    /**
     * Each spinner selection becomes the fee text, then the receipt is parsed again and the views
     * refreshed, so tag, fee and total always come from the same pass.
     */
    private void SpinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + (item), Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            if (mManual.isEmpty()) {
                previewPulsa();
            } else {
                //set teks teks manual
                setManual();
            }

            setTextData();

        });

    }

    /**
     * Both the start and the end marker for the phone number must be non-empty; TextUtils.isEmpty
     * also counts null as empty.
     */
    private boolean validateText() {
        boolean valid = true;
        if (TextUtils.isEmpty(awalIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirIdGet)) {
            valid = false;
        }
        return valid;
    }

    SharedPreferences sharePulsa;
    String awalNomGet, awalIdGet, awalSnGet, resultSn;

    /**
     * Reads the markers from the private "PulsaInput" preferences; missing keys default to "", so
     * none of the marker strings is null afterwards. A start marker is either plain text or
     * "text+n", which picks the n-th occurrence of the text.
     */
    private void getsavePra() {
        sharePulsa = getSharedPreferences("PulsaInput", 0);
        awalSnGet = sharePulsa.getString("awalSn", "");
        awalTglGet = sharePulsa.getString("awalTgl", "");
        akhirTglGet = sharePulsa.getString("akhirTgl", "");
        awalNomGet = sharePulsa.getString("awalNom", "");
        akhirNomGet = sharePulsa.getString("akhirNom", "");
        awalIdGet = sharePulsa.getString("awalId", "");
        akhirIdGet = sharePulsa.getString("akhirId", "");
        awalRefGet = sharePulsa.getString("awalRef", "");
        akhirRefGet = sharePulsa.getString("akhirRef", "");
        tagCheck = sharePulsa.getBoolean("tCheck", false);

    }

    TextView tglValue;

    /**
     * When tanggal is not set yet it is built from date with formatTanggal in the Indonesian
     * locale. With tglSet 2 the generated date is shown, and hidden when dateshow is false;
     * otherwise the parsed resultTgl is shown, or the generated date when nothing was parsed.
     */
    private void setTextData() {
        if (tanggal == null) {
            this.tanggal = formatDate(date, formatTanggal, new Locale("id"));
        }
        if (tglSet == 2) {
            if (dateshow)
                tglLay.setVisibility(View.VISIBLE);
            else
                tglLay.setVisibility(View.GONE);
            this.resultTgl = tanggal;
            tglValue.setText(resultTgl);


        }  else {
            if (this.resultTgl != null) {
                tglValue.setText(this.resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            } else {
                this.resultTgl = tanggal;
                tglValue.setText(this.resultTgl);
                tglLay.setVisibility(View.VISIBLE);
            }
        }
        // The name and reference rows are hidden while their values are null; the phone number and
        // amount views are always written.
        idValue.setText(resultId);
        if (this.resultNama != null) {
            namaValue.setText(this.resultNama);
            lNama.setVisibility(View.VISIBLE);
        } else
            lNama.setVisibility(View.GONE);

        if (this.resultRef != null) {
            refValue.setText(this.resultRef);
            lRef.setVisibility(View.VISIBLE);
        } else {
            lRef.setVisibility(View.GONE);
        }
        tagValue.setText(this.rptag);
        adminValue.setText(admin);
        ttagValue.setText(this.rpttag);
    }

    /**
     * Takes the values from the manual fields instead of parsing; the date stamp is the current
     * time, and the nominal goes through the same times-1000 and fee arithmetic as previewPulsa.
     */
    private void setManual() {
        inputStrukText = mManual;

        Date date = new Date();
        // Builds the current time as "dd/MM/yyyy HH:mm" in the Indonesian locale; dateshow is then
        // forced true.
        tanggal = formatDate(date, "dd/MM/yyyy", new Locale("id"))
                + " " + formatDate(date, "HH:mm", new Locale("id"));
        dateshow = true;

        this.resultTgl = mTglGet ;
        this.resultId = mIdGet;
        // The name is cut so that it plus tabSize fits in 21 characters: with tabSize 8 a
        // 16-character name gives 24 > 21 and keeps its first 13 characters.
        if (mNamaGet.length() + tabSize > 21) {
            this.resultNama = mNamaGet.substring(0,21 - tabSize);
        } else {
            this.resultNama = mNamaGet;
        }

        this.resultRef = mRefGet;

        // A non-numeric manual nominal leaves nomVal and tagVal at their earlier values and blocks
        // printing.
        try {
            nomVal = Integer.parseInt(mNomGet);
            tagVal = nomVal * 1000;

            Log.e(TAG, "setManual "+ tagVal);

        } catch (NumberFormatException e) {
            Log.e(TAG, "setManual "+ e);
            previewPrint = false;
        }

        // The spinner fee wins over adminPref; the formatted strings are only updated when the fee
        // parses.
        try {
            if (textAdm != null)
                admVal = Integer.parseInt(textAdm);
            else
                admVal = Integer.parseInt(adminPref);
            Log.e(TAG, "setManual "+ admVal);

            ttagVal = tagVal + admVal;

            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            admin = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException e) {
            Log.e(TAG, "setManual adm"+ e);
            previewPrint = false;

        } catch (NullPointerException e1) {
            previewPrint = false;
            Log.e(TAG, "setManual admNll"+ e1);

        }
        Log.d("previewPrint", String.valueOf(previewPrint));

    }
    /**
     * Four-digit prefix tables; previewPulsa maps the first four digits of the parsed number to
     * the label of the first table checked that contains them.
     */
    ArrayList<String> axis = new ArrayList<>(
            Arrays.asList("0838", "0831", "0832")
    );
    ArrayList<String> indosat = new ArrayList<>(
            Arrays.asList("0814", "0815", "0816", "0855", "0856", "0857", "0858")
    );
    ArrayList<String> telkomsel = new ArrayList<>(
            Arrays.asList("0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853", "0825")
    );
    ArrayList<String> three = new ArrayList<>(
            Arrays.asList("0899", "0898", "0897", "0896", "0895")
    );
    ArrayList<String> xl = new ArrayList<>(
            Arrays.asList("0817", "0818", "0819", "0859", "0878", "0877")
    );
    ArrayList<String> smart = new ArrayList<>(
            Arrays.asList("0881", "0882", "0883", "0884", "0885", "0886", "0887", "0888", "0889")
    );

    /**
     * Shows or hides each prefix and suffix line and sets the b* flags that setDialog and both
     * printer paths read. Every awal*get and akhir*get must be non-null, since the
     * non-short-circuit | evaluates all three lengths.
     */
    private void setTextTemp() {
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

        //awalan
        switch (spAwalPosget) {
            // Prefix and suffix positions map 0 to center, 1 to start and 2 to end, the same
            // mapping the printer alignment codes below use (1, 0 and 2).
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
        //akhiran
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
     * Choosing the item equal to "Text" shares the text summary; any other item shares the preview
     * as an image. The dialog closes after either.
     */
    public void sharedChoice() {
        String[] shared = this.getResources().getStringArray(R.array.shared_item);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an item");
        builder.setSingleChoiceItems(shared, -1, (di, i) -> {
            showToasty(shared[i], 3);
            if (shared[i].equals("Text")) {
                sharedText();
            } else {
                sharedImage();
            }
            di.dismiss();
        });
        builder.create().show();
    }

    /**
     * contentUri is the file Uri written by getImageUri and read by shareImageUri.
     */
    Uri contentUri, imageUri;

    /**
     * Shares the preview layout as a JPEG. The file is written, and shared, only after storage
     * permission is granted.
     */
    private void sharedImage() {
        showProgressDialogSmall();
        getImageUri();
        hideProgressDialog();
    }

    // Runs once the permission is granted and the image is written.
    private void shareImageUri() {
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the stream, and the
        // image/jpeg type matches the format the file is written in.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(sendIntent, "Choose an app"));
    }

    /**
     * The layout is captured at its current width and height before permission is asked for, so
     * the image reflects the preview as it was when share was chosen.
     */
    private void getImageUri() {
        Bitmap imageShared = loadfullBitmapFromView(llPreview, llPreview.getWidth(), llPreview.getHeight());
        PermissionUtils.requestPermission(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"},
                new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {


                        try {
                            String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/";
                            // createTempFile gives each share a unique file name in "/.temp/"
                            // under external storage, made first where it is missing.
                            new File(mPath).mkdirs();
                            File f = File.createTempFile("bitmap", ".jpg", new File(mPath));


                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // Compresses at quality 100 into memory first, then writes the whole
                            // byte array to the file in one call.
                            imageShared.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] bitmapData = bos.toByteArray();


                            // try-with-resources closes the stream even when the write fails; an
                            // IOException goes to the catch below, which shows a toast and shares
                            // nothing.
                            try (FileOutputStream fos = new FileOutputStream(f)) {
                                fos.write(bitmapData);

                                fos.flush();
                            }

                            // contentUri must be assigned before shareImageUri, which puts it into
                            // the intent.
                            contentUri = Uri.fromFile(f);
                            shareImageUri();
                            /*Uri dari file sementara untuk dibagikan*/


                        } catch (IOException e) {
                            e.printStackTrace();
                            showToasty("Gagal membagikan gambar", 1);
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        // On denial nothing is written or shared.
                        return;
                    }
                });
    }


    /**
     * With no template items the receipt prints at once, with templateChoose as it stands.
     * Otherwise a multi-choice dialog lists them; autoDismiss(false) keeps it open for Clear and
     * select-all, and only "Cetak" prints and closes it.
     */
    public void printChoice() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // The selected indices are only logged; what was picked reaches the printers
                    // through templateChoose, set in the multi-choice callback.
                    Integer[] selectedIndices = dialog.getSelectedIndices();

                    StringBuilder builder5 = new StringBuilder();
                    for (Integer integer: selectedIndices){
                        builder5.append(integer).append(" , ");
                    }
                    Log.d(TAG,builder5.toString());
                    getLogo();
                    hsPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        if (!list.isEmpty()) {
            // The negative button selects every template item.
            builder.onNegative((dialog, which) -> dialog.selectAllIndices())
                    .negativeText("Plih Semua");
            builder.items(list)
                    .itemsCallbackMultiChoice(null, (dialog2, which, text) -> {
                        StringBuilder builder5 = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) {
                                builder5.append(" , ");
                            }
                            builder5.append(text[i]);
                        }
                        Log.d(TAG, builder5.toString());
                        templateChoose = builder5.toString();
                        return true;
                    });
            builder.show();
        } else {
            // Without the dialog, a null templateChoose makes both printer paths skip the logo,
            // prefix and suffix blocks.
            getLogo();
            hsPrint();
        }

    }

    /**
     * Output of the parse or of setManual, shared with setTextData, the printer paths and
     * sharedText.
     */
    String resultNom, resultTgl, resultId, resultNama, resultRef;

    /**
     * A plain start marker M takes the text between the first and second M; "M+n" splits on M and
     * takes piece n. For example, with "ID:123 ID:0812345 END", "ID:+2" and end marker "END", the
     * split on "ID:" gives "", "123 ", "0812345 END"; piece 2 cut before "END" and reduced to
     * digits is "0812345".
     */
    private void previewPulsa() {
        // The flag is reset on every call, false at once when a required marker is empty, so one
        // successful re-parse, for example after changing the admin spinner, makes printing
        // possible again.
        previewPrint = validateText();
        String stringIn1 = inputStrukText;
        // Removes line feeds, carriage returns and tabs, so "Nominal:\n25" becomes "Nominal:25"
        // and stored markers must not contain line breaks.
        String stringIn = stringIn1.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\t", "");
        String regex;
        //untuk print
        try {
            // The nominal marker has three forms: "text+n", the single "?" which reads from the
            // start of the text, and plain text.
            if (awalNomGet.contains("+")) {
                String[] split1;
                String[] split2;
                // "Rp+2" splits into "Rp" and "2"; a marker ending in "+" leaves no second piece,
                // and the index error is caught by the outer catch, which blocks printing.
                split1 = awalNomGet.split(Pattern.quote("+"));
                String split1s = split1[0];
                String split1n = split1[1];
                try {
                    // A non-numeric count after "+" is caught here and blocks printing.
                    int split1ni = Integer.parseInt(split1n);


                    split2 = stringIn.split(Pattern.quote(split1s));
                    // A count larger than the number of pieces throws an index error that the
                    // outer catch turns into previewPrint false.
                    regex = split2[split1ni];
                    try {
                        // Cuts before the end marker and keeps only digits, so "Rp. 25 " becomes
                        // "25".
                        resultNom = regex.split(Pattern.quote(akhirNomGet))[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }


                } catch (NumberFormatException e) {
                    previewPrint = false;


                }

            } else if (awalNomGet.equals("?")) {
                // Prefixing the text with "?" and splitting on it makes piece 1 the text from the
                // start up to the first "?" in the original text, or all of it when there is none.
                stringIn = awalNomGet + stringIn;
                regex = stringIn.split(Pattern.quote(awalNomGet))[1];
                try {
                    resultNom = regex.split(Pattern.quote(akhirNomGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }

            } else {
                // Piece 1 ends at the second occurrence of the marker, not at the end of the text;
                // a marker that never appears gives a single piece and an index error caught
                // below.
                regex = stringIn.split(Pattern.quote(awalNomGet))[1];
                try {
                    resultNom = regex.split(Pattern.quote(akhirNomGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    previewPrint = false;
                }
            }
            // A nominal that was never found is null, and parseInt rejects it, as it rejects digit
            // strings too large for an int; both block printing and leave tagVal unchanged.
            try {
                nomVal = Integer.parseInt(resultNom);
                tagVal = nomVal * 1000;

            } catch (NumberFormatException e) {
                previewPrint = false;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            previewPrint = false;
        }
        try {
            // The phone number uses the same plain and "text+n" marker forms as the nominal,
            // without the "?" form, and keeps only digits.
            if (awalIdGet.contains("+")) {
                String[] split1;

                split1 = awalIdGet.split(Pattern.quote("+"));
                String split1s = split1[0];
                String split1n = split1[1];
                try {
                    int split1ni = Integer.parseInt(split1n);


                    regex = stringIn.split(Pattern.quote(split1s))[split1ni];
                    try {
                        resultId = regex.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");

                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }

                } catch (NumberFormatException e) {
                    previewPrint = false;
                }

            } else {
                regex = stringIn.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = regex.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException ex) {
                    previewPrint = false;
                }
            }

        } catch (ArrayIndexOutOfBoundsException e2) {
            previewPrint = false;
        }
        try {
            String no;
            // A number starting with "0" uses its first four digits; otherwise "0" is put before
            // the first three, so "8123456" becomes "0812". A number too short for the substring
            // shows "Nomor tujuan salah" and blocks printing; no match gives an empty label.
            if (this.resultId != null) {
               if (this.resultId.substring(0, 1).equals("0")) {
                    no = this.resultId.substring(0, 4);
                } else {
                    no = 0 + this.resultId.substring(0, 3);
                }

                if (xl.contains(no)) {
                    this.resultNama = "XL";

                } else if (axis.contains(no)) {
                    this.resultNama = "AXIS";

                } else if (telkomsel.contains(no)) {
                    this.resultNama = "TELKOMSEL";

                } else if (three.contains(no)) {
                    this.resultNama = "THREE";

                } else if (smart.contains(no)) {
                    this.resultNama = "SMART";

                } else if (indosat.contains(no)) {
                    this.resultNama = "INDOSAT";
                } else {
                    this.resultNama = "";
                }
            }
        } catch (ArrayIndexOutOfBoundsException e3) {
            Toast.makeText(PreviewPulsa.this, "INVALID result",
                    Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } catch (StringIndexOutOfBoundsException e) {
            Toast.makeText(PreviewPulsa.this, "Nomor tujuan salah",
                    Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } catch (NullPointerException e1) {
            Toast.makeText(PreviewPulsa.this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        // With an SN marker, the reference and date are searched only in the text between its
        // first and second occurrence; without one, the whole text is used.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = stringIn.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException ex) {
                previewPrint = false;
            }
            // If resultSn is still null here the method returns, skipping the reference, date, fee
            // and trimming steps.
            if (resultSn == null) {
                previewPrint = false;
                return;
            }
        } else {
            resultSn = stringIn;
        }
        Log.e(TAG, "resultSn "+ resultSn);

        // The reference uses the same marker forms but keeps its non-digit characters.
        if (!awalRefGet.isEmpty()) {
            try {
                String[] split1;

                if (awalRefGet.contains("+")) {
                    split1 = awalRefGet.split(Pattern.quote("+"));
                    String split1s = split1[0];
                    String split1n = split1[1];
                    try {
                        int split1ni = Integer.parseInt(split1n);
                        regex = resultSn.split(Pattern.quote(split1s))[split1ni];
                        try {
                            resultRef = regex.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;

                        }

                    } catch (NumberFormatException e) {
                        previewPrint = false;

                    }


                } else {
                    regex = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = regex.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }

                }

            } catch (ArrayIndexOutOfBoundsException e2) {
                previewPrint = false;
            } catch (NullPointerException e3) {
                previewPrint = false;
            }
        }
        // The date is kept as text; setTextData and the printers use it only when tglSet is not 2.
        if (!awalTglGet.isEmpty()) {
            try {
                String[] split1;
                if (awalTglGet.contains("+")) {
                    split1 = awalTglGet.split(Pattern.quote("+"));
                    String split1s = split1[0];
                    String split1n = split1[1];
                    try {
                        int split1ni = Integer.parseInt(split1n);
                        regex = resultSn.split(Pattern.quote(split1s))[split1ni];
                        try {
                            resultTgl = regex.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", this.resultTgl);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            previewPrint = false;
                        }

                    } catch (NumberFormatException e) {
                        previewPrint = false;
                    }


                } else {
                    regex = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = regex.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", this.resultTgl);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        previewPrint = false;
                    }
                }

            } catch (ArrayIndexOutOfBoundsException e2) {
                previewPrint = false;
            } catch (NullPointerException e3) {
                previewPrint = false;
            }
        }

            /*set admin-tag-ttag preview*/
        try {
            // The spinner fee wins over adminPref; for a tag of 10000 and a fee of "1500" the
            // total is 11500, shown as "10,000", "1,500" and "11,500" in a locale that groups with
            // commas.
            if (textAdm != null)
                admVal = Integer.parseInt(textAdm);
            else
                admVal = Integer.parseInt(adminPref);

            ttagVal = tagVal + admVal;
            formatter.setRoundingMode(RoundingMode.HALF_UP);
            rptag = formatter.format(tagVal);
            admin = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException e) {
            previewPrint = false;

        }catch (NullPointerException e1) {
            previewPrint = false;
        }

        //replace space id
        if (this.resultId != null) {
            // Strips leading spaces only, so "  0812" becomes "0812"; trailing spaces are kept.
            this.resultId =this.resultId.replaceFirst("^ *", "");
        }
        if (this.resultNama != null) {
            this.resultNama =this.resultNama.replaceFirst("^ *", "");
        }
        if (this.resultRef != null) {
            this.resultRef =this.resultRef.replaceFirst("^ *", "");
        }


    }

    /**
     * Mode 0 prints through the Bluetooth printer object, modes 1 and 2 through the byte-sending
     * path; any other mode prints nothing.
     */
    private void hsPrint() {
        switch (ConnectFragment.currentMode){
            case 0:
                hsPrintBl();
                break;
            case 2:
            case 1:
                hsPrintUsb();
                break;
        }
    }

    /**
     * Takes the bitmap behind the logo view, which does not include the gray color filter, and
     * scales it to 384 or 576 pixels wide from currentSize. A missing drawable ends in "Logo null"
     * and a null mBitmapPrint, so the logo is skipped; with bLogo false nothing changes.
     */
    private void getLogo() {
        if (bLogo) {
            try {
                mBitmapPrint = ((BitmapDrawable) iLogo.getDrawable()).getBitmap();

                switch (ConnectFragment.currentMode){
                    case 0:{

                        switch (ConnectFragment.currentSize){
                            case 0:

                                // Only mode 0 sets type_printer; the other branch sets widthBitmap
                                // instead.
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                                type_printer = 0;
                                break;
                            case 1:

                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                                type_printer = 1;
                                break;
                        }
                        break;
                    }
                    case 2:
                    case 1:{

                        switch (ConnectFragment.currentSize){
                            case 0:
                                widthBitmap =384;
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 384);
                                break;
                            case 1:
                                widthBitmap =576;
                                mBitmapPrint = BitmapConvertUtil.scaleToRequiredWidth(mBitmapPrint, 576);
                                break;
                        }

                        break;
                    }
                }

            } catch (NullPointerException e) {
                showToasty("Logo null",1);
                mBitmapPrint = null;
            }
        }

    }

    /**
     * Writes, in order: the chosen prefix lines, header, rule, date, phone number, operator,
     * reference, rule, amounts, font settings, a feed, rule, footer and the chosen suffix lines.
     * Alignment codes are 0 start, 1 center, 2 end.
     */
    private void printText() {
        //awal
        if (templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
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

                // Each prefix line is followed by a CR.
                if (bAwal1) {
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
                // A left-aligned rule closes the prefix block only when at least one prefix line
                // exists.
                if (bAwal) {
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                }
            }

        }
        // headbyte sets the header alignment; an empty stored header prints the head_pulsa string.
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(headbyte);
        if (!headPulsaGet.isEmpty()) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(headPulsaGet);
        } else {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.head_pulsa));
        }
        ConnectFragment.BLUETOOTH_PRINTER.CR();

        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();

        // With tglSet 2 the generated date prints only when dateshow is true; otherwise the parsed
        // date prints only when one was found.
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

        // Every label row goes through the tabLong format with the label and ":", and the value
        // follows after a space.
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nomor_hp), ":"));
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (this.resultNama != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.operator), ":"));
            // An operator label longer than 20 characters moves to its own right-aligned line;
            // alignment goes back to start afterwards.
            if (this.resultNama.length() > 20) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" ");
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(this.resultNama);

            } else {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + this.resultNama);
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        }
        if (this.resultRef != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.ref), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + this.resultRef);
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        if (this.rptag != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.nilai_pulsa), ":"));
            // "%12s" pads the amount to 12 characters on the left, so "10,000" prints as " Rp "
            // followed by six spaces and "10,000".
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rptag));
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        if (admin != null ) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.admin2), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", admin));
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        if (this.rpttag != null) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tabLong, getResources().getString(R.string.total_harga), ":"));
            // The total row has no CR of its own; the CR after the block ends it.
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %12s", "Rp", rpttag));
        }

        ConnectFragment.BLUETOOTH_PRINTER.CR();

        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);

        // fontSize 5 turns on bold, any other positive value enlarges the font, and 0 or below
        // selects the character font.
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

        ConnectFragment.BLUETOOTH_PRINTER.LF();

        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
        ConnectFragment.BLUETOOTH_PRINTER.CR();

        //footer print
        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode(footbyte);
        // Footer alignment comes from footbyte; an empty stored footer prints the foot_pulsa
        // string.
        if (!footPulsaGet.isEmpty()) {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(footPulsaGet);
        } else {
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.foot_pulsa));
        }

        // Suffix lines are each preceded by a CR, while prefix lines are followed by one.
        if (templateChoose != null) {
            //akhiran
            if (templateChoose.contains("Akhiran")) {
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
                if (bAkhir3){
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);
                }
            }

        }
        // A final CR and LF push the last line out.
        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.LF();


    }


    /**
     * Stops with a toast when no printer is connected and silently when there is no receipt text.
     * Begin, a feed, default settings, line spacing and font are sent before anything else.
     */
    private void hsPrintBl() {
        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(
                    getResources().getString(R.string.no_printer_connected), 4);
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
        //LOGO PRINT
        if (templateChoose != null && templateChoose.contains("Logo")) {
            if (mBitmapPrint != null) {
                ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmapPrint,type_printer);
                // tunggu logo selesai dicetak sebelum mencetak teks
                executorService.execute(() -> {
                    try {
                        // Waits delayLogo seconds on the executor thread, for example 3 gives 3000
                        // ms, before the text is written.
                        Thread.sleep(delayLogo * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    printText();
                    hideProgressDialog();
                    // After a logo, two CRs are sent and the activity closes directly, without the
                    // paper-cut prompt.
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    finish();
                });
            } else {
                // A logo chosen without a bitmap prints the text only and then shows the paper-cut
                // prompt.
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
     * Sends raw command bytes; there is no connection check here, only a null-text check.
     * Command.ESC_Align is one shared array whose third byte is rewritten before each alignment
     * send, so later text keeps whatever value was sent last.
     */
    private void hsPrintUsb() {
        if (inputStrukText == null) {
            return;
        }
        //Reset printer
        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
        // Starts left-aligned after the printer init.
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        //LOGO PRINT
        if (templateChoose != null) {
            if (templateChoose.contains("Logo")) {
                if (mBitmapPrint != null) {
                    // Converts the logo at widthBitmap, set by getLogo for modes 1 and 2; after
                    // the image bytes, a fixed three-byte command and Command.LF are sent before
                    // the text.
                    bitmapByte = PrintPicture.POS_PrintBMP(mBitmapPrint, widthBitmap, 0);
                    ConnectFragment.SendDataByte(bitmapByte);
                    ConnectFragment.SendDataByte(new byte[]{0x1B, 0x4A, 0x30});
                    ConnectFragment.SendDataByte(Command.LF);
                }
            }
        }
        if(templateChoose != null) {
            if (templateChoose.contains("Awalan")) {
                //awal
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
                if (bAwal1)
                    ConnectFragment.SendDataString(awal1get);
                if (bAwal2)
                    ConnectFragment.SendDataString(awal2get);
                if (bAwal3)
                    ConnectFragment.SendDataString(awal3get);
                // The left-aligned rule follows the prefix lines only when at least one exists.
                if (bAwal) {
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    ConnectFragment.SendDataString(garisText);
                }
            }
        }
        // The header alignment comes from headbyte; an empty stored header prints the built-in
        // head_pulsa string.
        Command.ESC_Align[2] = headbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(!headPulsaGet.isEmpty() ? headPulsaGet : getResources().getString(R.string.head_pulsa));

        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(garisText);
        if (tglSet == 2) {
            if (dateshow)
                ConnectFragment.SendDataString(
                        String.format(tabLong, getResources().getString(R.string.tanggal), ":")
                                + " " + tanggal);
        } else {
            if (resultTgl != null) {
                ConnectFragment.SendDataString(
                        String.format(tabLong, getResources().getString(R.string.tanggal), ":")
                                + " " + resultTgl);
            }
        }

        // Unlike the Bluetooth path, this path skips the phone number row when it is null, and
        // prints the operator on the same row whatever its length.
        if (resultId != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong, getResources().getString(R.string.nomor_hp), ":")
                            + " " + resultId);
        }
        if (resultNama != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong, getResources().getString(R.string.operator), ":")
                            + " " + resultNama);
        }
        if (resultRef != null) {
            ConnectFragment.SendDataString(
                    String.format(tabLong, getResources().getString(R.string.ref), ":")
                            + " " + resultRef);
        }
        ConnectFragment.SendDataString(garisText);
        if (rptag != null) {
            ConnectFragment.SendDataString(String.format(tabLong,getResources().getString(R.string.nilai_pulsa), ":")
                    + String.format(" %s %12s", "Rp", rptag));
        }
        if (admin != null) {
            ConnectFragment.SendDataString(String.format(tabLong,getResources().getString(R.string.admin2), ":")
                    + String.format(" %s %12s", "Rp", admin));
        }
        if (rpttag != null) {
            ConnectFragment.SendDataString(String.format(tabLong,getResources().getString(R.string.total_harga), ":")
                    + String.format(" %s %12s", "Rp", rpttag));
        }
        ConnectFragment.SendDataString(garisText);

        //footer printFootUsb
        Command.ESC_Align[2] = footbyte;
        ConnectFragment.SendDataByte(Command.ESC_Align);
        ConnectFragment.SendDataString(!footPulsaGet.isEmpty() ? footPulsaGet : getResources().getString(R.string.foot_pulsa));
        if (templateChoose != null) {
            //akhiran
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
                if (bAkhir1)
                    ConnectFragment.SendDataString(akhir1get);
                if (bAkhir2)
                    ConnectFragment.SendDataString(akhir2get);
                if (bAkhir3)
                    ConnectFragment.SendDataString(akhir3get);
            }
        }
        // The paper-cut prompt is shown after every print on this path.
        printFinishUsb();

    }

    /**
     * Image bytes from the last POS_PrintBMP call.
     */
    byte[] bitmapByte;


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * "Ya" sends two CRs before closing and "Tidak" only closes; either way the activity finishes.
     */
    private void printFinish() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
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
                });
        builder.show();

    }

    private void printFinishUsb() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .onPositive((dialog, which) -> {
                    // "Ya" sends one extra newline before closing.
                    ConnectFragment.SendDataString("\n");
                    dialog.dismiss();
                    finish();
                });
        builder.show();

    }


    /**
     * Joins the fields with "/" after a title line, for example
     * "0812345/…/REF:abc/TAG:10,000/ADM:1,500/TTAG:11,500"; Java string concatenation writes any
     * null field as "null".
     */
    private void sharedText() {
        String body = "Pulsa Prepaid \n\n" +
                resultId + "/" + resultNama + "/" + "REF:" + resultRef + "/" + "TAG:" + rptag + "/" + "ADM:" + admin
                + "/" + "TTAG:" + rpttag;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Pulsa Prepaid");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
    }

    /**
     * Recycles the previous logo bitmap, loads "logo.png" from the "images" directory and shows it
     * in gray; bLogo and the view's visibility follow whether the load returned a bitmap.
     */
    private void showLogo() {

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }

        this.mBitmap = new ImageSaver(this)
                .setFileName("logo.png")
                .setDirectoryName("images")
                .load();


        iLogo.setBackground(null);
        iLogo.setImageBitmap(mBitmap);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the shown logo gray; the filter applies to the view only, not to the
        // bitmap getLogo reads.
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

    SharedPreferences sharePulsaTemp;
    private String footPulsaGet, headPulsaGet;
    /**
     * Header alignment position from "spPos"; it defaults to 1 both here and when the key is
     * missing.
     */
    private int spPulsaGet = 1;
    /**
     * Copies spPulsaGet when it is 0, 1 or 2; any other value leaves it unchanged.
     */
    byte headbyte1;

    /**
     * Reads the header, footer and their position from the private "PulsaTemp" preferences;
     * missing header or footer keys give "", which UpdateLay and the printers replace with the
     * built-in strings.
     */
    private void getDataPulsa() {

        sharePulsaTemp = getSharedPreferences("PulsaTemp", 0);
        spPulsaGet = sharePulsaTemp.getInt("spPos", 1);
        headPulsaGet = sharePulsaTemp.getString("head", "");
        footPulsaGet = sharePulsaTemp.getString("foot", "");

        // "@@z" stands for a line break in the stored text, so "A@@zB" becomes "A", a line
        // separator, then "B".
        headPulsaGet = headPulsaGet.replace("@@z",
                System.getProperty("line.separator"));
        footPulsaGet = footPulsaGet.replace("@@z",
                System.getProperty("line.separator"));
        switch (spPulsaGet) {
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
