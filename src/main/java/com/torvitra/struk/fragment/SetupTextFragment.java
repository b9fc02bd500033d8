/*
 * Lets the user mark where each value sits inside a pasted receipt text and checks those marks
 * against the text. For every field the user types a start marker (the awal* input) and usually an
 * end marker (the akhir* input), and the value is the text between them. The spinner index
 * spinStrukValue picks one of five receipt types. spintrukSwitch then shows that type's rows,
 * relabels some of them and fills the inputs from the type's own SharedPreferences file. Save
 * copies the inputs through getData into that file. Preview also validates, saves, runs the type's
 * extraction method and opens the matching preview activity only when the shared error flag is
 * still false and isOnline reported true.
 */
package com.torvitra.struk.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.brouding.blockbutton.BlockButton;
import com.google.android.material.snackbar.Snackbar;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.preview.PreviewBpjs;
import com.torvitra.struk.preview.PreviewPascabayar;
import com.torvitra.struk.preview.PreviewPdam;
import com.torvitra.struk.preview.PreviewPrabayar;
import com.torvitra.struk.preview.PreviewTelkom;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.regex.Pattern;

/**
 * One onClick serves both buttons and dispatches on the view id. All other state lives in instance
 * fields shared by the lifecycle callbacks, the spinner listener and the extraction methods, so
 * each method reads whatever the last caller left there.
 */
public class SetupTextFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SetupTextFragment";
    /**
     * Set on an input whose text must not be empty: the pasted receipt in onClick and the
     * extraction methods, or a required marker in validate.
     */
    private static final String REQUIRED = "Text is empty";
    /**
     * Set on a marker input when cutting a value out with that marker fails, and on the
     * pasted-text input when the search text itself is missing.
     */
    private static final String INVALID = "Invalid Text";
    /**
     * Spinner list used when strPro is false. Its one entry means only index 0 can be selected, so
     * every switch on spinStrukValue stays in its PraBayar branch.
     */
    private static final String[] JENIS_STRUK = {"PLN PraBayar"};
    /**
     * The array position becomes spinStrukValue: 0 PLN PraBayar, 1 PascaBayar, 2 BPJS, 3 PDAM, 4
     * Telkom. spintrukSwitch, updateText, validate and onClick all switch on these numbers, so
     * reordering the entries changes which layout, preference file, extraction method and preview
     * activity each label gets.
     */
    private static final String[] JENIS_STRUK_PRO = {"PLN PraBayar", "PLN PascaBayar", "BPJS", "PDAM", "Telkom"};
    private BlockButton mBtnSavesetup;
    /**
     * Root view inflated in onCreateView. InitUIControl and LayUIControl look every widget up
     * through it, so they only work after inflation.
     */
    private View view;
    /**
     * Host activity taken from getActivity() in onCreateView. It is used for preference files,
     * toasts, the clipboard, dialogs and intents, so it is null before onCreateView runs.
     */
    private Context CONTEXT;
    /**
     * Failure flag for the latest extraction. Each preview* method sets it to false at its start,
     * and any field that cannot be cut out sets it to true. onClick opens the preview only while
     * it is false, then posts a reset to false 500 ms later.
     */
    private Boolean error = false;
    /**
     * Three groups of strings. The *Get fields are the uppercased input text as snapshotted by
     * getData. The result* fields hold values cut out by the preview* methods. The *SaveGet fields
     * hold what a getsave* method read back for setTextData. No preview method clears the result*
     * fields at its start, so a field that is not reassigned keeps its value from an earlier run.
     */
    private String awalTglGet, akhirTglGet, awalNomGet, akhirNomGet, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalTokenGet,
            akhirTokenGet, awalBlGet, akhirBlGet, awalTrfGet, akhirTrfGet, awalDayaGet, akhirDayaGet, awalkwhGet, akhirkwhGet, awalSmGet,
            akhirSmGet, awalRefGet, akhirRefGet, awalTagGet, akhirTagGet, awalAdmGet, akhirAdmGet, inputGet, resultId, resultTag, resultAdm, resultNom,
            resultBl, resultRef, resultSm, resultNama, resultToken, resultTrf, resultDaya, resultkwh,
            resultTgl, resultSn, awalTglSaveGet, akhirTglSaveGet, awalNomSaveGet, akhirNomSaveGet, awalIdSaveGet, akhirIdSaveGet,
            awalSnSaveGet, awalNamaSaveGet, akhirNamaSaveGet, awalTokenSaveGet, akhirTokenSaveGet, awalBlSaveGet, akhirBlSaveGet,
            awalTrfSaveGet, akhirTrfSaveGet, awalDayaSaveGet, akhirDayaSaveGet, awalkwhSaveGet, akhirkwhSaveGet, awalSmSaveGet,
            akhirSmSaveGet, awalRefSaveGet, akhirRefSaveGet, awalTagSaveGet, akhirTagSaveGet, awalAdmSaveGet, akhirAdmSaveGet;
    /**
     * inputStrukText receives the pasted receipt. The other inputs come in awal/akhir pairs, one
     * pair per field, except awalSnInput, which has no end-marker partner.
     */
    private MaterialEditText inputStrukText, awalNomInput, akhirNomInput, awalIdInput,
            akhirIdInput, awalSnInput, awalNamaInput, akhirNamaInput, awalTokenInput, akhirTokenInput, awalBlInput, akhirBlInput, awalTrfInput,
            akhirTrfInput, awalDayaInput, akhirDayaInput, awalkwhInput, akhirkwhInput, awalSmInput, akhirSmInput, awalRefInput, akhirRefInput,
            awalTagInput, akhirTagInput, awalAdmInput, akhirAdmInput, awalTglInput, akhirTglInput;
    /**
     * One preference object per receipt type, backed by the files PraInput, PascaInput, BpjsInput,
     * PdamInput and TelkomInput. Each getsave* and saveShared* method fetches its file again
     * before use.
     */
    private SharedPreferences sharePra, sharePasca, sharePdam, shareBpjs, shareTelkom;
    /**
     * Single editor field reused by all five saveShared* methods; each one reassigns it to a fresh
     * edit() of its own file.
     */
    private SharedPreferences.Editor editor;
    /**
     * Labels above the marker rows. updateText rewrites the token, tarif, daya and bl labels per
     * type, and the remaining labels never change text.
     */
    private TextView textNom, textId, textSn, textNama, textToken, textBl, textTrf, textDaya, textkwh,
            textSm, textRef, textTag, textAdm;
    /**
     * Persisted under the key tCheck in the current type's file; setTextData restores it from
     * tagCheck.
     */
    private CheckBox ttagCheck;
    private MaterialSpinner spinStruk;
    /**
     * Boxed flag that setTextData unboxes. It is null until a getsave* method has run, and
     * spintrukSwitch always runs one just before setTextData.
     */
    private Boolean tagCheck;
    private ImageView clearStrukInput, pasteStrukInput;
    /**
     * Index of the selected receipt type, 0 until the spinner listener first stores a position.
     * Every switch in the class reads it instead of asking the spinner.
     */
    private int spinStrukValue;
    /**
     * Row containers shown or hidden per type by the layout* methods. layTgl is the exception:
     * only spinStrukListener sets its visibility, so switching types never touches the date row.
     */
    private LinearLayout layNominal, layPel, laySn, layNama, layToken, layTarif, layDaya, layKwh,
            layBln, laySm, layRef, layTag, layAdmT, layCtag, layTgl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come first, because InitUIControl and LayUIControl resolve their widgets
        // through view. Both must finish before spinStrukListener uses spinStruk and layTgl.
        view = inflater.inflate(R.layout.setup_text_fragment, container, false);
        CONTEXT = getActivity();
        InitUIControl();
        LayUIControl();
        // getSettingBoolean and getpref run before spinStrukListener, which reads strPro and
        // tglSet to choose the spinner list and the date-row visibility.
        getSettingBoolean(CONTEXT);
        getpref(CONTEXT);

        mBtnSavesetup = (BlockButton) view.findViewById(R.id.savesetup);
        BlockButton mBtnPreviewsetup = (BlockButton) view.findViewById(R.id.previewsetup);

        // Both buttons share this fragment's onClick, which tells them apart with R.id.savesetup
        // and R.id.previewsetup.
        mBtnSavesetup.setOnClickListener(this);
        mBtnPreviewsetup.setOnClickListener(this);

        // Needs clearStrukInput, pasteStrukInput and inputStrukText, which InitUIControl assigned
        // above.
        inputTextListener();

        // The selection listener is attached only afterwards, inside spinStrukListener, so this
        // initial selection cannot reach spintrukSwitch. Saved values for index 0 are first loaded
        // by onResume.
        spinStruk.setSelectedIndex(0);
        spinStrukListener();

        textNom.setOnClickListener(this);
        textId.setOnClickListener(this);
        textSn.setOnClickListener(this);
        textNama.setOnClickListener(this);
        textToken.setOnClickListener(this);
        textBl.setOnClickListener(this);
        textTrf.setOnClickListener(this);
        textDaya.setOnClickListener(this);
        textkwh.setOnClickListener(this);
        textSm.setOnClickListener(this);
        textRef.setOnClickListener(this);
        textTag.setOnClickListener(this);
        textAdm.setOnClickListener(this);


        // Empties all 27 marker inputs. The lifecycle calls onResume after onCreateView, and
        // onResume refills the inputs from preferences through spintrukSwitch, so on first display
        // the saved values replace this blank state.
        clearTextListener();


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Caches the row containers that the layout* methods toggle. A wrong id here yields null and a
     * NullPointerException at the first setVisibility call.
     */
    private void LayUIControl() {
        layNominal = (LinearLayout) view.findViewById(R.id.nominal);
        layPel = (LinearLayout) view.findViewById(R.id.pel);
        laySn = (LinearLayout) view.findViewById(R.id.sn);
        layNama = (LinearLayout) view.findViewById(R.id.nama);
        layToken = (LinearLayout) view.findViewById(R.id.tokenPLN);
        layTarif = (LinearLayout) view.findViewById(R.id.tarif);
        layDaya = (LinearLayout) view.findViewById(R.id.daya);
        layKwh = (LinearLayout) view.findViewById(R.id.kwh);
        layBln = (LinearLayout) view.findViewById(R.id.bln);
        laySm = (LinearLayout) view.findViewById(R.id.sm);
        layRef = (LinearLayout) view.findViewById(R.id.ref);
        layTag = (LinearLayout) view.findViewById(R.id.tag);
        layAdmT = (LinearLayout) view.findViewById(R.id.admT);
        layCtag = (LinearLayout) view.findViewById(R.id.ctag);
        layTgl = (LinearLayout) view.findViewById(R.id.tglLay);
    }

    private void spinStrukListener() {
        // With strPro the five-entry list is used and the date row follows tglSet: 1 shows it, any
        // other value hides it. Without strPro the one-entry list is used and the date row is
        // always hidden.
        if (strPro) {
            spinStruk.setItems(JENIS_STRUK_PRO);
            if (tglSet == 1) {
                layTgl.setVisibility(View.VISIBLE);
            } else {
                layTgl.setVisibility(View.GONE);
            }
        } else {
            spinStruk.setItems(JENIS_STRUK);
            layTgl.setVisibility(View.GONE);
        }
        Log.d(TAG, "removePro " + strPro);

        // The position is stored in spinStrukValue before spintrukSwitch runs, because that method
        // and everything it calls read the field, not the listener argument. Picking BPJS at
        // position 2 therefore drives layoutBpjs, the BPJS labels and the BpjsInput file.
        spinStruk.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar snackbar = Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT);
            // Looks up the Material snackbar's own text view so the message is drawn in white.
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();

            spinStrukValue = position;
            spintrukSwitch();
        });
        // Only reports the empty selection; spinStrukValue and the visible rows stay as they were.
        spinStruk.setOnNothingSelectedListener(spinner -> {
            Snackbar snackbar = Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_SHORT);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        });
    }

    /**
     * Each case runs the same four steps in order: rows, labels, read the type's file into
     * *SaveGet, copy those into the inputs. setTextData must follow the getsave* call, or it would
     * show the previous type's values; before any load it would unbox a null tagCheck. An index
     * outside 0 to 4 matches no case, and the screen is left unchanged.
     */
    private void spintrukSwitch() {
        switch (spinStrukValue) {
            case 0:
                layoutPraBayar();
                updateText();
                getsavePra();
                setTextData();
                break;
            case 1:
                layoutPascaBayar();
                updateText();
                getsavePasca();
                setTextData();
                break;
            case 2:
                layoutBpjs();
                updateText();
                getsaveBpjs();
                setTextData();
                break;
            case 3:
                layoutPdam();
                updateText();
                getsavePdam();
                setTextData();
                break;
            case 4:
                layoutTelkom();
                updateText();
                getsaveTelkom();
                setTextData();
        }
    }

    /**
     * BPJS (2) and PDAM (3) reuse the token, tarif, daya and bl rows under other labels. Every
     * other index gets the default labels back, so switching from 3 to 4 restores token, tarif,
     * daya and bl_th. The preference keys keep their original names whatever label is shown.
     */
    private void updateText() {
        if (spinStrukValue == 2) {
            textToken.setText(R.string.peserta);
            textTrf.setText(R.string.kode);
            textDaya.setText(R.string.cabang);
            textBl.setText(R.string.periode);
        } else if (spinStrukValue == 3) {
            textToken.setText(R.string.denda);
            textTrf.setText(R.string.tarif);
            textDaya.setText(R.string.daya);
            textBl.setText(R.string.bl_th);
        } else {
            textToken.setText(R.string.token);
            textTrf.setText(R.string.tarif);
            textDaya.setText(R.string.daya);
            textBl.setText(R.string.bl_th);
        }
    }

    /**
     * Shows the rows previewPra reads from: nominal, pel, SN, name, token, tarif, daya and kWh. It
     * hides layBln, laySm, layRef, layTag, layAdmT and layCtag. Hidden inputs are still read by
     * getData and saved with their current text.
     */
    private void layoutPraBayar() {
        layNominal.setVisibility(View.VISIBLE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.VISIBLE);
        layTarif.setVisibility(View.VISIBLE);
        layDaya.setVisibility(View.VISIBLE);
        layKwh.setVisibility(View.VISIBLE);
        layBln.setVisibility(View.GONE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.GONE);
        layTag.setVisibility(View.GONE);
        layAdmT.setVisibility(View.GONE);
        layCtag.setVisibility(View.GONE);
    }

    /**
     * Hides the nominal, token and kWh rows, whose inputs previewPasca never reads, and shows
     * layBln, laySm, layRef, layTag, layAdmT and layCtag.
     */
    private void layoutPascaBayar() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.VISIBLE);
        layDaya.setVisibility(View.VISIBLE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.VISIBLE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the token, tarif, daya and bl rows visible because updateText relabels them for BPJS.
     * It hides nominal, kWh and laySm, and previewBpjs reads no nominal, kWh or Sm markers.
     */
    private void layoutBpjs() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.VISIBLE);
        layTarif.setVisibility(View.VISIBLE);
        layDaya.setVisibility(View.VISIBLE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the token row visible (updateText gives it the denda label for PDAM) and hides the
     * tarif, daya and kWh rows.
     */
    private void layoutPdam() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.VISIBLE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.VISIBLE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the pel, SN, name, bl, ref, tag, admin and ctag rows. Every row tied to an
     * electricity field is hidden.
     */
    private void layoutTelkom() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);

    }

    /**
     * Wires the pasted-text input: a watcher that keeps exactly one of the clear and paste icons
     * visible, a clear action, and a paste action that reads the system clipboard.
     */
    private void inputTextListener() {
        inputStrukText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hides the clear icon before every edit; onTextChanged then decides the final
                // state for the new text.
                clearStrukInput.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text shows clear and hides paste, and empty text does the reverse.
                // After typing one character into an empty field the clear icon appears and the
                // paste icon disappears.
                if (charSequence.length() > 0) {
                    clearStrukInput.setVisibility(View.VISIBLE);
                    pasteStrukInput.setVisibility(View.GONE);
                } else {
                    clearStrukInput.setVisibility(View.GONE);
                    pasteStrukInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearStrukInput.setOnClickListener(v -> {
            // Setting empty text fires the watcher, which brings the paste icon back and hides the
            // clear icon.
            inputStrukText.setText("");
        });
        pasteStrukInput.setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                // getPrimaryClip returns null when nothing has been copied, and getText returns
                // null for a non-text clip. Either case surfaces as a NullPointerException, which
                // the catch turns into a toast instead of a crash.
                String pasteText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                // The clipboard text goes through getTabText first; the field shows the
                // SpannableStringBuilder it returns, not the raw clip.
                SpannableStringBuilder spannableString = getTabText(CONTEXT, pasteText);
                inputStrukText.setText("");
                inputStrukText.setText(spannableString);
            }catch (NullPointerException e){
                showToasty(CONTEXT, "Tidak ada Text yang telah di Copy", 3);
            }
        });
    }

    /**
     * Resolves every input, checkbox and label from view by id. The casts fail with
     * ClassCastException if the layout ever gives one of these ids a different widget type.
     */
    private void InitUIControl() {
        inputStrukText = (MaterialEditText) view.findViewById(R.id.input_struk);
        clearStrukInput = (ImageView) view.findViewById(R.id.ivClearstruk);
        pasteStrukInput = (ImageView) view.findViewById(R.id.ivPastestruk);
        spinStruk = (MaterialSpinner) view.findViewById(R.id.jenis_struk);

        awalTglInput = (MaterialEditText) view.findViewById(R.id.awal_tgl);
        akhirTglInput = (MaterialEditText) view.findViewById(R.id.akhir_tgl);
        awalNomInput = (MaterialEditText) view.findViewById(R.id.awal_nominal);
        akhirNomInput = (MaterialEditText) view.findViewById(R.id.akhir_nominal);
        awalIdInput = (MaterialEditText) view.findViewById(R.id.awal_id);
        akhirIdInput = (MaterialEditText) view.findViewById(R.id.akhir_id);
        awalSnInput = (MaterialEditText) view.findViewById(R.id.awal_sn);
        awalNamaInput = (MaterialEditText) view.findViewById(R.id.awal_nama);
        akhirNamaInput = (MaterialEditText) view.findViewById(R.id.akhir_nama);
        awalTokenInput = (MaterialEditText) view.findViewById(R.id.awal_token);
        akhirTokenInput = (MaterialEditText) view.findViewById(R.id.akhir_token);
        awalBlInput = (MaterialEditText) view.findViewById(R.id.awal_bl);
        akhirBlInput = (MaterialEditText) view.findViewById(R.id.akhir_bl);
        awalTrfInput = (MaterialEditText) view.findViewById(R.id.awal_tarif);
        akhirTrfInput = (MaterialEditText) view.findViewById(R.id.akhir_tarif);
        awalDayaInput = (MaterialEditText) view.findViewById(R.id.awal_daya);
        akhirDayaInput = (MaterialEditText) view.findViewById(R.id.akhir_daya);
        awalkwhInput = (MaterialEditText) view.findViewById(R.id.awal_kwh);
        akhirkwhInput = (MaterialEditText) view.findViewById(R.id.akhir_kwh);
        awalSmInput = (MaterialEditText) view.findViewById(R.id.awal_sm);
        akhirSmInput = (MaterialEditText) view.findViewById(R.id.akhir_sm);
        awalRefInput = (MaterialEditText) view.findViewById(R.id.awal_ref);
        akhirRefInput = (MaterialEditText) view.findViewById(R.id.akhir_ref);
        awalTagInput = (MaterialEditText) view.findViewById(R.id.awal_tag);
        akhirTagInput = (MaterialEditText) view.findViewById(R.id.akhir_tag);
        awalAdmInput = (MaterialEditText) view.findViewById(R.id.awal_adm);
        akhirAdmInput = (MaterialEditText) view.findViewById(R.id.akhir_adm);

        ttagCheck = (CheckBox) view.findViewById(R.id.ttag_check);

        textNom = (TextView) view.findViewById(R.id.text_nominal);
        textId = (TextView) view.findViewById(R.id.text_id);
        textSn = (TextView) view.findViewById(R.id.text_sn);
        textNama = (TextView) view.findViewById(R.id.text_nama);
        textToken = (TextView) view.findViewById(R.id.text_token);
        textBl = (TextView) view.findViewById(R.id.text_bl);
        textTrf = (TextView) view.findViewById(R.id.text_tarif);
        textDaya = (TextView) view.findViewById(R.id.text_daya);
        textkwh = (TextView) view.findViewById(R.id.text_kwh);
        textSm = (TextView) view.findViewById(R.id.text_sm);
        textRef = (TextView) view.findViewById(R.id.text_ref);
        textTag = (TextView) view.findViewById(R.id.text_tag);
        textAdm = (TextView) view.findViewById(R.id.text_adm);

        // Gives the last kWh end-marker input a Done action on the soft keyboard instead of moving
        // to another field.
        akhirkwhInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Blanks only the 27 marker inputs. The pasted receipt text and the tCheck checkbox are left
     * as they are.
     */
    private void clearTextListener() {
        awalTglInput.setText("");
        akhirTglInput.setText("");
        awalNomInput.setText("");
        akhirNomInput.setText("");
        awalIdInput.setText("");
        akhirIdInput.setText("");
        awalSnInput.setText("");
        awalNamaInput.setText("");
        akhirNamaInput.setText("");
        awalTokenInput.setText("");
        akhirTokenInput.setText("");
        awalBlInput.setText("");
        akhirBlInput.setText("");
        awalTrfInput.setText("");
        akhirTrfInput.setText("");
        awalDayaInput.setText("");
        akhirDayaInput.setText("");
        awalkwhInput.setText("");
        akhirkwhInput.setText("");
        awalSmInput.setText("");
        akhirSmInput.setText("");
        awalRefInput.setText("");
        akhirRefInput.setText("");
        awalTagInput.setText("");
        akhirTagInput.setText("");
        awalAdmInput.setText("");
        akhirAdmInput.setText("");
    }

    @Override
    public void onResume() {
        // Reloads the settings, then reloads the selected type's saved markers. Any unsaved edits
        // in the marker inputs are replaced whenever the fragment resumes, for example when the
        // user returns from a preview activity.
        super.onResume();

        Log.d(TAG, "+++ ON RESUME +++");
        getSettingBoolean(CONTEXT);
        getpref(CONTEXT);
        spintrukSwitch();
    }

    /**
     * Copies the *SaveGet fields into the inputs as editable text. It must run after a getsave*
     * call, since a never-loaded field is null and tagCheck would fail to unbox.
     */
    private void setTextData() {
        awalTglInput.setText(awalTglSaveGet, BufferType.EDITABLE);
        akhirTglInput.setText(akhirTglSaveGet, BufferType.EDITABLE);
        awalNomInput.setText(awalNomSaveGet, BufferType.EDITABLE);
        akhirNomInput.setText(akhirNomSaveGet, BufferType.EDITABLE);
        awalIdInput.setText(awalIdSaveGet, BufferType.EDITABLE);
        akhirIdInput.setText(akhirIdSaveGet, BufferType.EDITABLE);
        awalSnInput.setText(awalSnSaveGet, BufferType.EDITABLE);
        awalNamaInput.setText(awalNamaSaveGet, BufferType.EDITABLE);
        akhirNamaInput.setText(akhirNamaSaveGet, BufferType.EDITABLE);
        awalTokenInput.setText(awalTokenSaveGet, BufferType.EDITABLE);
        akhirTokenInput.setText(akhirTokenSaveGet, BufferType.EDITABLE);
        awalBlInput.setText(awalBlSaveGet, BufferType.EDITABLE);
        akhirBlInput.setText(akhirBlSaveGet, BufferType.EDITABLE);
        awalTrfInput.setText(awalTrfSaveGet, BufferType.EDITABLE);
        akhirTrfInput.setText(akhirTrfSaveGet, BufferType.EDITABLE);
        awalDayaInput.setText(awalDayaSaveGet, BufferType.EDITABLE);
        akhirDayaInput.setText(akhirDayaSaveGet, BufferType.EDITABLE);
        awalkwhInput.setText(awalkwhSaveGet, BufferType.EDITABLE);
        akhirkwhInput.setText(akhirkwhSaveGet, BufferType.EDITABLE);
        awalSmInput.setText(awalSmSaveGet, BufferType.EDITABLE);
        akhirSmInput.setText(akhirSmSaveGet, BufferType.EDITABLE);
        awalRefInput.setText(awalRefSaveGet, BufferType.EDITABLE);
        akhirRefInput.setText(akhirRefSaveGet, BufferType.EDITABLE);
        awalTagInput.setText(awalTagSaveGet, BufferType.EDITABLE);
        akhirTagInput.setText(akhirTagSaveGet, BufferType.EDITABLE);
        awalAdmInput.setText(awalAdmSaveGet, BufferType.EDITABLE);
        akhirAdmInput.setText(akhirAdmSaveGet, BufferType.EDITABLE);
        // Mirrors the stored tCheck value onto the checkbox, so each type remembers its own
        // checkbox state.
        if (!tagCheck) {
            ttagCheck.setChecked(false);
        } else {
            ttagCheck.setChecked(true);
        }
    }

    /**
     * Reads the *Get snapshot, so getData must run first, as onClick does. Each missing marker
     * gets REQUIRED and requests focus in turn, so focus ends on the last missing one: with index
     * 0, an empty awalNom and an empty akhirId, focus lands on akhirId. Filled markers have their
     * error cleared.
     */
    private boolean validate() {
        boolean valid = true;
        // PraBayar requires both nominal, both token and both id markers before a preview. Those
        // fields have no emptiness guard in previewPra.
        if (spinStrukValue == 0) {
            if (TextUtils.isEmpty(awalNomGet)) {
                awalNomInput.setError(REQUIRED);
                awalNomInput.requestFocus();
                valid = false;
            } else {
                awalNomInput.setError(null);
            }

            if (TextUtils.isEmpty(akhirNomGet)) {
                akhirNomInput.setError(REQUIRED);
                akhirNomInput.requestFocus();
                valid = false;
            } else {
                akhirNomInput.setError(null);
            }

            if (TextUtils.isEmpty(awalTokenGet)) {
                awalTokenInput.setError(REQUIRED);
                awalTokenInput.requestFocus();
                valid = false;
            } else {
                awalTokenInput.setError(null);
            }

            if (TextUtils.isEmpty(akhirTokenGet)) {
                akhirTokenInput.setError(REQUIRED);
                akhirTokenInput.requestFocus();
                valid = false;
            } else {
                akhirTokenInput.setError(null);
            }

            if (TextUtils.isEmpty(awalIdGet)) {
                awalIdInput.setError(REQUIRED);
                awalIdInput.requestFocus();
                valid = false;
            } else {
                awalIdInput.setError(null);
            }

            if (TextUtils.isEmpty(akhirIdGet)) {
                akhirIdInput.setError(REQUIRED);
                akhirIdInput.requestFocus();
                valid = false;
            } else {
                akhirIdInput.setError(null);
            }
        } else {
            if (TextUtils.isEmpty(awalTagGet)) {
                awalTagInput.setError(REQUIRED);
                awalTagInput.requestFocus();
                valid = false;
            } else {
                awalTagInput.setError(null);
            }

            if (TextUtils.isEmpty(akhirTagGet)) {
                akhirTagInput.setError(REQUIRED);
                akhirTagInput.requestFocus();
                valid = false;
            } else {
                akhirTagInput.setError(null);
            }

            if (TextUtils.isEmpty(awalIdGet)) {
                awalIdInput.setError(REQUIRED);
                awalIdInput.requestFocus();
                valid = false;
            } else {
                awalIdInput.setError(null);
            }

            if (TextUtils.isEmpty(akhirIdGet)) {
                akhirIdInput.setError(REQUIRED);
                akhirIdInput.requestFocus();
                valid = false;
            } else {
                akhirIdInput.setError(null);
            }
        }
        // true means at least one required field is missing
        return !valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savesetup:
                // Save stores whatever the inputs hold, filled or empty, without calling
                // validate(). The snapshot is taken once here and written by the matching
                // saveShared* method.
                getData();
                // spinStrukValue chooses the target file. An index outside 0 to 4 writes nothing
                // and shows no toast.
                switch (spinStrukValue) {
                    case 0:
                        saveSharedPra();
                        showToasty(CONTEXT, "Menyimpan data berhasil", 2);
                        break;
                    case 1:
                        saveSharedPasca();
                        showToasty(CONTEXT, "Menyimpan data berhasil", 2);
                        break;
                    case 2:
                        saveSharedBpjs();
                        showToasty(CONTEXT, "Menyimpan data berhasil", 2);
                        break;
                    case 3:
                        saveSharedPdam();
                        showToasty(CONTEXT, "Menyimpan data berhasil", 2);
                        break;
                    case 4:
                        saveSharedTelkom();
                        showToasty(CONTEXT, "Menyimpan data berhasil", 2);
                        break;
                }
                break;
            case R.id.previewsetup:
                // The snapshot feeds the pasted-text check and validate(); each preview* method
                // takes its own snapshot again before extracting.
                getData();
                // Connectivity is sampled once, before extraction. The result only decides between
                // opening the preview and DialogAppear; extraction itself runs either way.
                boolean isOnline = isOnline(CONTEXT);
                switch (spinStrukValue) {
                    case 0:
                        // Each type follows the same steps: require pasted text, require the
                        // markers validate checks, save the markers, extract, then open the
                        // preview if error is still false. When extraction succeeds but isOnline
                        // was false, DialogAppear is shown instead.
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                // validate returns true when a required marker is missing.
                                // Returning here skips the save, the extraction and the delayed
                                // error reset, so error keeps its last value.
                                return;
                            }
                            inputStrukText.setError(null);
                            // Markers are saved before extraction, so a preview that fails on a
                            // bad marker still stores what the user typed.
                            saveSharedPra();
                            previewPra();
                            // error now reflects only the previewPra call above, which reset it to
                            // false at its start.
                            if (!error) {
                                if (isOnline) {
                                    Intent selectIntent = new Intent(CONTEXT, PreviewPrabayar.class);
                                    // The activity receives the whole uppercased pasted text under
                                    // inputPreview, not the result* values. mPreview carries the
                                    // fixed text Preview.
                                    selectIntent.putExtra("inputPreview", inputGet);
                                    selectIntent.putExtra("mPreview", "Preview");
                                    Log.e(TAG, "Send status " + inputGet);
                                    startActivity(selectIntent);
                                } else {
                                    DialogAppear(CONTEXT);
                                }
                            }
                            // new Handler() binds to the calling thread's looper, here the main
                            // thread. Half a second later it sets error back to false, whether or
                            // not a preview was opened.
                            new Handler().postDelayed(() -> error = false, 500);
                        }
                        break;
                    case 1:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            }
                            inputStrukText.setError(null);
                            // PascaBayar markers go to PascaInput before previewPasca runs;
                            // PreviewPascabayar is then started with the same two extras.
                            saveSharedPasca();
                            previewPasca();
                            if (!error) {
                                if (isOnline) {
                                    Intent selectIntent = new Intent(CONTEXT, PreviewPascabayar.class);
                                    selectIntent.putExtra("inputPreview", inputGet);
                                    selectIntent.putExtra("mPreview", "Preview");
                                    Log.e(TAG, "Send status " + inputGet);
                                    startActivity(selectIntent);
                                } else {
                                    DialogAppear(CONTEXT);
                                }
                            }
                            new Handler().postDelayed(() -> error = false, 500);
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            }
                            inputStrukText.setError(null);
                            // BPJS markers go to BpjsInput before previewBpjs runs. A clean result
                            // opens PreviewBpjs.
                            saveSharedBpjs();
                            previewBpjs();
                            if (!error) {
                                if (isOnline) {
                                    Intent selectIntent = new Intent(CONTEXT, PreviewBpjs.class);
                                    selectIntent.putExtra("inputPreview", inputGet);
                                    selectIntent.putExtra("mPreview", "Preview");
                                    Log.e(TAG, "Send status " + inputGet);
                                    startActivity(selectIntent);
                                } else {
                                    DialogAppear(CONTEXT);
                                }
                            }
                            new Handler().postDelayed(() -> error = false, 500);
                        }
                        break;
                    case 3:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            }
                            inputStrukText.setError(null);
                            // PDAM markers go to PdamInput before previewPdam runs. A clean result
                            // opens PreviewPdam.
                            saveSharedPdam();
                            previewPdam();
                            if (!error) {
                                if (isOnline) {
                                    Intent selectIntent = new Intent(CONTEXT, PreviewPdam.class);
                                    selectIntent.putExtra("inputPreview", inputGet);
                                    selectIntent.putExtra("mPreview", "Preview");
                                    Log.e(TAG, "Send status " + inputGet);
                                    startActivity(selectIntent);
                                } else {
                                    DialogAppear(CONTEXT);
                                }
                            }
                            new Handler().postDelayed(() -> error = false, 500);
                        }
                        break;
                    case 4:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            }
                            inputStrukText.setError(null);
                            // Telkom markers go to TelkomInput before extraction. A clean result
                            // opens PreviewTelkom with the same two extras as the other types.
                            saveSharedTelkom();
                            previewPdam();
                            if (!error) {
                                if (isOnline) {
                                    Intent selectIntent = new Intent(CONTEXT, PreviewTelkom.class);
                                    selectIntent.putExtra("inputPreview", inputGet);
                                    selectIntent.putExtra("mPreview", "Preview");
                                    Log.e(TAG, "Send status " + inputGet);
                                    startActivity(selectIntent);
                                } else {
                                    DialogAppear(CONTEXT);
                                }
                            }
                            new Handler().postDelayed(() -> error = false, 500);
                        }
                        break;
                }
                break;
        }
    }

    private void getData() {
        // Every input is uppercased so that markers and pasted text compare in one case: a marker
        // typed as id: still matches ID: in the receipt. toUpperCase() without a Locale follows
        // the device default, so under Turkish rules a lowercase i becomes a dotted capital and no
        // longer matches a plain I.
        inputGet = inputStrukText.getText().toString().toUpperCase();
        awalNomGet = awalNomInput.getText().toString().toUpperCase();
        akhirNomGet = akhirNomInput.getText().toString().toUpperCase();
        awalIdGet = awalIdInput.getText().toString().toUpperCase();
        akhirIdGet = akhirIdInput.getText().toString().toUpperCase();
        awalSnGet = awalSnInput.getText().toString().toUpperCase();
        awalNamaGet = awalNamaInput.getText().toString().toUpperCase();
        akhirNamaGet = akhirNamaInput.getText().toString().toUpperCase();
        awalTokenGet = awalTokenInput.getText().toString().toUpperCase();
        akhirTokenGet = akhirTokenInput.getText().toString().toUpperCase();
        awalBlGet = awalBlInput.getText().toString().toUpperCase();
        akhirBlGet = akhirBlInput.getText().toString().toUpperCase();
        awalTrfGet = awalTrfInput.getText().toString().toUpperCase();
        akhirTrfGet = akhirTrfInput.getText().toString().toUpperCase();
        awalDayaGet = awalDayaInput.getText().toString().toUpperCase();
        akhirDayaGet = akhirDayaInput.getText().toString().toUpperCase();
        awalkwhGet = awalkwhInput.getText().toString().toUpperCase();
        akhirkwhGet = akhirkwhInput.getText().toString().toUpperCase();
        awalSmGet = awalSmInput.getText().toString().toUpperCase();
        akhirSmGet = akhirSmInput.getText().toString().toUpperCase();
        awalRefGet = awalRefInput.getText().toString().toUpperCase();
        akhirRefGet = akhirRefInput.getText().toString().toUpperCase();
        awalTagGet = awalTagInput.getText().toString().toUpperCase();
        akhirTagGet = akhirTagInput.getText().toString().toUpperCase();
        awalAdmGet = awalAdmInput.getText().toString().toUpperCase();
        akhirAdmGet = akhirAdmInput.getText().toString().toUpperCase();
        awalTglGet = awalTglInput.getText().toString().toUpperCase();
        akhirTglGet = akhirTglInput.getText().toString().toUpperCase();
    }

    /**
     * Reads PraInput into the *SaveGet fields. Absent keys read as empty strings and tCheck as
     * false, so a type that was never saved shows blank inputs and an unchecked box.
     */
    private void getsavePra() {
        sharePra = CONTEXT.getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePra.getString("awalTgl", "");
        akhirTglSaveGet = sharePra.getString("akhirTgl", "");
        awalNomSaveGet = sharePra.getString("awalNom", "");
        akhirNomSaveGet = sharePra.getString("akhirNom", "");
        awalIdSaveGet = sharePra.getString("awalId", "");
        akhirIdSaveGet = sharePra.getString("akhirId", "");
        awalSnSaveGet = sharePra.getString("awalSn", "");
        awalNamaSaveGet = sharePra.getString("awalNama", "");
        akhirNamaSaveGet = sharePra.getString("akhirNama", "");
        awalTokenSaveGet = sharePra.getString("awalToken", "");
        akhirTokenSaveGet = sharePra.getString("akhirToken", "");
        awalBlSaveGet = sharePra.getString("awalBl", "");
        akhirBlSaveGet = sharePra.getString("akhirBl", "");
        awalTrfSaveGet = sharePra.getString("awalTrf", "");
        akhirTrfSaveGet = sharePra.getString("akhirTrf", "");
        awalDayaSaveGet = sharePra.getString("awalDaya", "");
        akhirDayaSaveGet = sharePra.getString("akhirDaya", "");
        awalkwhSaveGet = sharePra.getString("awalkwh", "");
        akhirkwhSaveGet = sharePra.getString("akhirkwh", "");
        awalSmSaveGet = sharePra.getString("awalSm", "");
        akhirSmSaveGet = sharePra.getString("akhirSm", "");
        awalRefSaveGet = sharePra.getString("awalRef", "");
        akhirRefSaveGet = sharePra.getString("akhirRef", "");
        awalTagSaveGet = sharePra.getString("awalTag", "");
        akhirTagSaveGet = sharePra.getString("akhirTag", "");
        awalAdmSaveGet = sharePra.getString("awalAdm", "");
        akhirAdmSaveGet = sharePra.getString("akhirAdm", "");
        tagCheck = sharePra.getBoolean("tCheck", false);
    }

    /**
     * Reads the same 27 string keys and tCheck as every other type, but from PascaInput. The key
     * names repeat across types, and only the file name keeps each type's values apart.
     */
    private void getsavePasca() {
        sharePasca = CONTEXT.getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePasca.getString("awalTgl", "");
        akhirTglSaveGet = sharePasca.getString("akhirTgl", "");
        awalNomSaveGet = sharePasca.getString("awalNom", "");
        akhirNomSaveGet = sharePasca.getString("akhirNom", "");
        awalIdSaveGet = sharePasca.getString("awalId", "");
        akhirIdSaveGet = sharePasca.getString("akhirId", "");
        awalSnSaveGet = sharePasca.getString("awalSn", "");
        awalNamaSaveGet = sharePasca.getString("awalNama", "");
        akhirNamaSaveGet = sharePasca.getString("akhirNama", "");
        awalTokenSaveGet = sharePasca.getString("awalToken", "");
        akhirTokenSaveGet = sharePasca.getString("akhirToken", "");
        awalBlSaveGet = sharePasca.getString("awalBl", "");
        akhirBlSaveGet = sharePasca.getString("akhirBl", "");
        awalTrfSaveGet = sharePasca.getString("awalTrf", "");
        akhirTrfSaveGet = sharePasca.getString("akhirTrf", "");
        awalDayaSaveGet = sharePasca.getString("awalDaya", "");
        akhirDayaSaveGet = sharePasca.getString("akhirDaya", "");
        awalkwhSaveGet = sharePasca.getString("awalkwh", "");
        akhirkwhSaveGet = sharePasca.getString("akhirkwh", "");
        awalSmSaveGet = sharePasca.getString("awalSm", "");
        akhirSmSaveGet = sharePasca.getString("akhirSm", "");
        awalRefSaveGet = sharePasca.getString("awalRef", "");
        akhirRefSaveGet = sharePasca.getString("akhirRef", "");
        awalTagSaveGet = sharePasca.getString("awalTag", "");
        akhirTagSaveGet = sharePasca.getString("akhirTag", "");
        awalAdmSaveGet = sharePasca.getString("awalAdm", "");
        akhirAdmSaveGet = sharePasca.getString("akhirAdm", "");
        tagCheck = sharePasca.getBoolean("tCheck", false);
    }

    /**
     * Reads BpjsInput. The values were uppercased by getData before saving, so they come back
     * uppercased even if typed in lowercase.
     */
    private void getsaveBpjs() {
        shareBpjs = CONTEXT.getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        awalTglSaveGet = shareBpjs.getString("awalTgl", "");
        akhirTglSaveGet = shareBpjs.getString("akhirTgl", "");
        awalNomSaveGet = shareBpjs.getString("awalNom", "");
        akhirNomSaveGet = shareBpjs.getString("akhirNom", "");
        awalIdSaveGet = shareBpjs.getString("awalId", "");
        akhirIdSaveGet = shareBpjs.getString("akhirId", "");
        awalSnSaveGet = shareBpjs.getString("awalSn", "");
        awalNamaSaveGet = shareBpjs.getString("awalNama", "");
        akhirNamaSaveGet = shareBpjs.getString("akhirNama", "");
        awalTokenSaveGet = shareBpjs.getString("awalToken", "");
        akhirTokenSaveGet = shareBpjs.getString("akhirToken", "");
        awalBlSaveGet = shareBpjs.getString("awalBl", "");
        akhirBlSaveGet = shareBpjs.getString("akhirBl", "");
        awalTrfSaveGet = shareBpjs.getString("awalTrf", "");
        akhirTrfSaveGet = shareBpjs.getString("akhirTrf", "");
        awalDayaSaveGet = shareBpjs.getString("awalDaya", "");
        akhirDayaSaveGet = shareBpjs.getString("akhirDaya", "");
        awalkwhSaveGet = shareBpjs.getString("awalkwh", "");
        akhirkwhSaveGet = shareBpjs.getString("akhirkwh", "");
        awalSmSaveGet = shareBpjs.getString("awalSm", "");
        akhirSmSaveGet = shareBpjs.getString("akhirSm", "");
        awalRefSaveGet = shareBpjs.getString("awalRef", "");
        akhirRefSaveGet = shareBpjs.getString("akhirRef", "");
        awalTagSaveGet = shareBpjs.getString("awalTag", "");
        akhirTagSaveGet = shareBpjs.getString("akhirTag", "");
        awalAdmSaveGet = shareBpjs.getString("awalAdm", "");
        akhirAdmSaveGet = shareBpjs.getString("akhirAdm", "");
        tagCheck = shareBpjs.getBoolean("tCheck", false);
    }

    /**
     * Reads PdamInput. spintrukSwitch runs it on every switch to index 3 and on every onResume
     * while index 3 is selected.
     */
    private void getsavePdam() {
        sharePdam = CONTEXT.getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePdam.getString("awalTgl", "");
        akhirTglSaveGet = sharePdam.getString("akhirTgl", "");
        awalNomSaveGet = sharePdam.getString("awalNom", "");
        akhirNomSaveGet = sharePdam.getString("akhirNom", "");
        awalIdSaveGet = sharePdam.getString("awalId", "");
        akhirIdSaveGet = sharePdam.getString("akhirId", "");
        awalSnSaveGet = sharePdam.getString("awalSn", "");
        awalNamaSaveGet = sharePdam.getString("awalNama", "");
        akhirNamaSaveGet = sharePdam.getString("akhirNama", "");
        awalTokenSaveGet = sharePdam.getString("awalToken", "");
        akhirTokenSaveGet = sharePdam.getString("akhirToken", "");
        awalBlSaveGet = sharePdam.getString("awalBl", "");
        akhirBlSaveGet = sharePdam.getString("akhirBl", "");
        awalTrfSaveGet = sharePdam.getString("awalTrf", "");
        akhirTrfSaveGet = sharePdam.getString("akhirTrf", "");
        awalDayaSaveGet = sharePdam.getString("awalDaya", "");
        akhirDayaSaveGet = sharePdam.getString("akhirDaya", "");
        awalkwhSaveGet = sharePdam.getString("awalkwh", "");
        akhirkwhSaveGet = sharePdam.getString("akhirkwh", "");
        awalSmSaveGet = sharePdam.getString("awalSm", "");
        akhirSmSaveGet = sharePdam.getString("akhirSm", "");
        awalRefSaveGet = sharePdam.getString("awalRef", "");
        akhirRefSaveGet = sharePdam.getString("akhirRef", "");
        awalTagSaveGet = sharePdam.getString("awalTag", "");
        akhirTagSaveGet = sharePdam.getString("akhirTag", "");
        awalAdmSaveGet = sharePdam.getString("awalAdm", "");
        akhirAdmSaveGet = sharePdam.getString("akhirAdm", "");
        tagCheck = sharePdam.getBoolean("tCheck", false);
    }

    /**
     * Reads TelkomInput. getSharedPreferences returns the same cached instance per file name
     * within the process, so fetching it again on every call does not reread the file from disk.
     */
    private void getsaveTelkom() {
        shareTelkom = CONTEXT.getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        awalTglSaveGet = shareTelkom.getString("awalTgl", "");
        akhirTglSaveGet = shareTelkom.getString("akhirTgl", "");
        awalNomSaveGet = shareTelkom.getString("awalNom", "");
        akhirNomSaveGet = shareTelkom.getString("akhirNom", "");
        awalIdSaveGet = shareTelkom.getString("awalId", "");
        akhirIdSaveGet = shareTelkom.getString("akhirId", "");
        awalSnSaveGet = shareTelkom.getString("awalSn", "");
        awalNamaSaveGet = shareTelkom.getString("awalNama", "");
        akhirNamaSaveGet = shareTelkom.getString("akhirNama", "");
        awalTokenSaveGet = shareTelkom.getString("awalToken", "");
        akhirTokenSaveGet = shareTelkom.getString("akhirToken", "");
        awalBlSaveGet = shareTelkom.getString("awalBl", "");
        akhirBlSaveGet = shareTelkom.getString("akhirBl", "");
        awalTrfSaveGet = shareTelkom.getString("awalTrf", "");
        akhirTrfSaveGet = shareTelkom.getString("akhirTrf", "");
        awalDayaSaveGet = shareTelkom.getString("awalDaya", "");
        akhirDayaSaveGet = shareTelkom.getString("akhirDaya", "");
        awalkwhSaveGet = shareTelkom.getString("awalkwh", "");
        akhirkwhSaveGet = shareTelkom.getString("akhirkwh", "");
        awalSmSaveGet = shareTelkom.getString("awalSm", "");
        akhirSmSaveGet = shareTelkom.getString("akhirSm", "");
        awalRefSaveGet = shareTelkom.getString("awalRef", "");
        akhirRefSaveGet = shareTelkom.getString("akhirRef", "");
        awalTagSaveGet = shareTelkom.getString("awalTag", "");
        akhirTagSaveGet = shareTelkom.getString("akhirTag", "");
        awalAdmSaveGet = shareTelkom.getString("awalAdm", "");
        akhirAdmSaveGet = shareTelkom.getString("akhirAdm", "");
        tagCheck = shareTelkom.getBoolean("tCheck", false);
    }

    /**
     * Writes the last getData snapshot, not the live input text, so getData must run first;
     * onClick does this before every save and preview. apply updates the in-memory values at once
     * and writes to disk in the background, so a following getsavePra already sees the new values.
     */
    private void saveSharedPra() {
        sharePra = CONTEXT.getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        editor = sharePra.edit();
        editor.putString("awalTgl", awalTglGet);
        editor.putString("akhirTgl", akhirTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        // tCheck records the checkbox state at save time; setTextData later restores it for this
        // type only.
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Writes PascaInput. Nominal, token and kWh are stored too even though layoutPascaBayar hides
     * their rows, so those keys keep whatever text the hidden inputs last held.
     */
    private void saveSharedPasca() {
        sharePasca = CONTEXT.getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        editor = sharePasca.edit();
        editor.putString("awalTgl", awalTglGet);
        editor.putString("akhirTgl", akhirTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Writes BpjsInput. The token, tarif, daya and bl keys keep their names even though updateText
     * shows other labels for those rows under BPJS.
     */
    private void saveSharedBpjs() {
        shareBpjs = CONTEXT.getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        editor = shareBpjs.edit();
        editor.putString("awalTgl", awalTglGet);
        editor.putString("akhirTgl", akhirTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Writes PdamInput with all 27 strings, regardless of which rows layoutPdam shows.
     */
    private void saveSharedPdam() {
        sharePdam = CONTEXT.getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        editor = sharePdam.edit();
        editor.putString("awalTgl", awalTglGet);
        editor.putString("akhirTgl", akhirTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Writes TelkomInput. onClick reaches it from both the save button and the Telkom preview
     * path.
     */
    private void saveSharedTelkom() {
        shareTelkom = CONTEXT.getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        editor = shareTelkom.edit();
        editor.putString("awalTgl", awalTglGet);
        editor.putString("akhirTgl", akhirTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Cuts PraBayar values out of the pasted text. Nominal and id are searched in the whole text.
     * An SN marker, if given, trims the text to what follows it, and name, token, tarif, daya, kWh
     * and date are searched only in that trimmed part. A failure in one field sets error but does
     * not stop the following fields.
     */
    private void previewPra() {
        // error starts false for this run; onClick reads it right after the method returns.
        error = false;
        // Takes a fresh snapshot rather than relying on the caller's, so extraction always uses
        // the current input text.
        getData();
        // With no pasted text nothing is extracted and every result* field keeps its earlier
        // value.
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }
        // Drops every newline, carriage return and tab, so a marker that spans a line break
        // matches the joined text: ID, newline, PEL: becomes IDPEL:. Only previewPra flattens the
        // text; the other preview methods search inputGet with its line breaks kept.
        String inputGetText = inputGet.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\\t", "");
        Log.e(TAG, "inputGetText " + inputGetText);

        try {
            // A marker with a plus sign picks an occurrence. NO:+2 means split on every NO: and
            // keep piece 2. With the text NO:A NO:B NO:C and end marker space, the pieces are
            // empty, A , B  and C. Piece 2 is B , and the end split leaves B.
            if (awalNomGet.contains("+")) {
                // A marker ending in a plus sign leaves no second piece, because split drops
                // trailing empty strings. arrOfStr[1] then throws, and the outer catch flags
                // awalNomInput. With two plus signs, as in A+1+2, only A and 1 are used.
                String[] arrOfStr = awalNomGet.split(Pattern.quote("+"));
                String ANom = arrOfStr[0];
                String BNom = arrOfStr[1];
                int indexNom = 0;
                try {
                    // N is not range-checked. N at or beyond the number of pieces, or a negative
                    // N, throws ArrayIndexOutOfBoundsException. This inner try does not catch that
                    // exception, so the outer catch flags the start marker. N of 0 takes the text
                    // before the first occurrence.
                    indexNom = Integer.parseInt(BNom);
                    String resultToken1 = inputGetText.split(Pattern.quote(ANom))[indexNom];
                    try {
                        // If the end marker never occurs, piece 0 is the whole remainder. If the
                        // remainder starts with the end marker, the value is empty and no error is
                        // raised. Only a remainder made entirely of end markers gives an empty
                        // array and lands in this catch.
                        resultNom = resultToken1.split(Pattern.quote(akhirNomGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirNomInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    // parseInt accepts only an optional sign and digits, so NO:+X and NO:+ 2, with
                    // its space, both land here.
                    awalNomInput.setError(INVALID);
                    showToasty(CONTEXT, "After plus is not a number", 1);
                    error = true;
                }

            } else {
                // Piece 1 is the text between the first and second occurrence of the marker, or to
                // the end. A marker that is absent, or that appears only at the very end of the
                // text, leaves fewer than two pieces and throws to the outer catch.
                String resultToken1 = inputGetText.split(Pattern.quote(awalNomGet))[1];
                try {
                    resultNom = resultToken1.split(Pattern.quote(akhirNomGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirNomInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached when the start marker is missing from the text, when a plus sign has no
            // index after it, or when the index is out of range.
            awalNomInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        try {
            // Id follows the same occurrence scheme as nominal and also searches the whole
            // flattened text. Its non-numeric-index message uses a plain Toast instead of
            // showToasty, but it still sets error.
            if (awalIdGet.contains("+")) {
                String[] arrOfStr = awalIdGet.split(Pattern.quote("+"));
                String AId = arrOfStr[0];
                String BId = arrOfStr[1];
                int indexId = 0;
                try {
                    indexId = Integer.parseInt(BId);
                    String resultToken1 = inputGetText.split(Pattern.quote(AId))[indexId];
                    try {
                        resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }

            } else {
                // Example: text IDPEL:5123 NAMA:X, start IDPEL: and end space. Piece 1 is 5123
                // NAMA:X and the end split leaves 5123.
                String resultToken1 = inputGetText.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirIdInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Flags only the start marker; the end-marker input keeps any error it had before.
            awalIdInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        Log.e(TAG, "awalSnGet " + awalSnGet);
        // SN has no end marker. resultSn becomes everything after the first SN occurrence up to a
        // second one, or to the end, and every later field in this method searches only that part.
        // Those fields must therefore appear after the SN marker in the receipt.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = inputGetText.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                // On failure resultSn keeps the value from an earlier preview, or null on the
                // first run, and the later blocks search that.
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // With no SN marker the later fields search the whole flattened text.
            resultSn = inputGetText;
        }
        Log.e(TAG, "resultSn " + resultSn);

        // Name is optional: an empty start marker skips the block and leaves resultNama as it was.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] arrOfStr = awalNamaGet.split(Pattern.quote("+"));
                    String ANama = arrOfStr[0];
                    String BNama = arrOfStr[1];
                    int indexNama = 0;
                    try {
                        indexNama = Integer.parseInt(BNama);
                        // Unlike nominal and id, name is counted and cut within resultSn, so N
                        // counts occurrences after the SN marker only.
                        String resultNama1 = resultSn.split(Pattern.quote(ANama))[indexNama];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    String resultNama1 = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirNamaInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalNamaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException e) {
                // resultSn is still null when no earlier run assigned it and the SN split just
                // failed. The split then throws NullPointerException, which blames the pasted-text
                // input.
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Token has no emptiness guard, matching validate's rule that both token markers are
        // required at index 0.
        try {
            if (awalTokenGet.contains("+")) {
                String[] arrOfStr = awalTokenGet.split(Pattern.quote("+"));
                String AToken = arrOfStr[0];
                String BToken = arrOfStr[1];
                int indexToken = 0;
                try {
                    indexToken = Integer.parseInt(BToken);
                    // Example: resultSn TOKEN:1111 TOKEN:2222 with start TOKEN:+2 and end space.
                    // Piece 2 is 2222 and becomes resultToken.
                    String resultToken1 = resultSn.split(Pattern.quote(AToken))[indexToken];
                    try {
                        resultToken = resultToken1.split(Pattern.quote(akhirTokenGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTokenInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalTokenInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // The plain form takes piece 1, the text after the first token marker within
                // resultSn.
                String resultToken1 = resultSn.split(Pattern.quote(awalTokenGet))[1];
                try {
                    resultToken = resultToken1.split(Pattern.quote(akhirTokenGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirTokenInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalTokenInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        } catch (NullPointerException ex) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // Tarif is optional. When its start marker is empty, resultTarif keeps its earlier value
        // and error is not touched by this block.
        if (!awalTrfGet.isEmpty()) {
            try {
                if (awalTrfGet.contains("+")) {
                    String[] arrOfStr = awalTrfGet.split(Pattern.quote("+"));
                    String ATrf = arrOfStr[0];
                    String BTrf = arrOfStr[1];
                    int indexTrf = 0;
                    try {
                        indexTrf = Integer.parseInt(BTrf);
                        String resultTrf1 = resultSn.split(Pattern.quote(ATrf))[indexTrf];
                        try {
                            resultTrf = resultTrf1.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalTrfInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Example: resultSn TARIF:R1 DAYA:900, start TARIF: and end space. Piece 1 is
                    // R1 DAYA:900, which cuts to R1.
                    String resultTrf1 = resultSn.split(Pattern.quote(awalTrfGet))[1];
                    try {
                        resultTrf = resultTrf1.split(Pattern.quote(akhirTrfGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTrfInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalTrfInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Daya is optional. Example: resultSn DAYA:1300VA KWH, start DAYA: and end VA. Piece 1 is
        // 1300VA KWH, which cuts to 1300.
        if (!awalDayaGet.isEmpty()) {
            try {
                if (awalDayaGet.contains("+")) {
                    String[] arrOfStr = awalDayaGet.split(Pattern.quote("+"));
                    String ADaya = arrOfStr[0];
                    String BDaya = arrOfStr[1];
                    int indexDaya = 0;
                    try {
                        indexDaya = Integer.parseInt(BDaya);
                        String resultDaya1 = resultSn.split(Pattern.quote(ADaya))[indexDaya];
                        try {
                            resultDaya = resultDaya1.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirDayaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalDayaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // The value stays text; no numeric check is applied to daya.
                    String resultDaya1 = resultSn.split(Pattern.quote(awalDayaGet))[1];
                    try {
                        resultDaya = resultDaya1.split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirDayaInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalDayaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // kWh is optional and is read only by this PraBayar method.
        if (!awalkwhGet.isEmpty()) {
            try {
                if (awalkwhGet.contains("+")) {
                    String[] arrOfStr = awalkwhGet.split(Pattern.quote("+"));
                    String Akwh = arrOfStr[0];
                    String Bkwh = arrOfStr[1];
                    int indexkwh = 0;
                    try {
                        indexkwh = Integer.parseInt(Bkwh);
                        // With start KWH+1 the marker is KWH and piece 1 is the text after its
                        // first occurrence, the same as the plain form would give.
                        String resultkwh1 = resultSn.split(Pattern.quote(Akwh))[indexkwh];
                        try {
                            resultkwh = resultkwh1.split(Pattern.quote(akhirkwhGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirkwhInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalkwhInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    String resultkwh1 = resultSn.split(Pattern.quote(awalkwhGet))[1];
                    try {
                        resultkwh = resultkwh1.split(Pattern.quote(akhirkwhGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirkwhInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalkwhInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Date extraction differs from the other fields: every failure only sets error, with no
        // field error and no toast, so a bad date marker blocks the preview without an on-screen
        // reason.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] arrOfStr = awalTglGet.split(Pattern.quote("+"));
                    String ATgl = arrOfStr[0];
                    String BTgl = arrOfStr[1];
                    int indexTgl = 0;
                    try {
                        indexTgl = Integer.parseInt(BTgl);
                        String resultTgl1 = resultSn.split(Pattern.quote(ATgl))[indexTgl];
                        try {
                            resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                            // Successful dates are logged under the tag akhirtglGet2 here and
                            // akhirtglGet4 in the plain branch.
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        error = true;
                    }
                } else {
                    // The plain form takes piece 1 within resultSn and cuts it at the date end
                    // marker.
                    String resultTgl1 = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                error = true;
            } catch (NullPointerException e) {
                error = true;
            }
        }

    }

    /**
     * Cuts PascaBayar values with the same marker scheme as previewPra, but searches inputGet as
     * pasted, with line breaks kept. A marker that crosses a line break must therefore include it.
     * Tag and admin are reduced to digits and must parse as an int.
     */
    private void previewPasca() {
        // error starts false, and every failing block below sets it to true without stopping the
        // remaining blocks.
        error = false;
        // The fresh snapshot means onClick's earlier getData only served the pasted-text check and
        // validate.
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }
        // Id is required by validate for this type, so it has no emptiness guard and always runs.
        try {
            if (awalIdGet.contains("+")) {
                String[] arrOfStr = awalIdGet.split(Pattern.quote("+"));
                String AId = arrOfStr[0];
                String BId = arrOfStr[1];
                int indexId = 0;
                try {
                    indexId = Integer.parseInt(BId);
                    // Occurrences are counted in the unflattened text, so N counts every id marker
                    // in the whole receipt, including any before the SN marker.
                    String resultToken1 = inputGet.split(Pattern.quote(AId))[indexId];
                    try {
                        resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Example: text IDPEL 5123 then a newline, with start IDPEL and end newline. Piece
                // 1 is 5123 plus the rest, and the end split leaves 5123. Here the newline
                // survives and can serve as an end marker.
                String resultToken1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirIdInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalIdInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // SN trimming is identical to previewPra except that the search text is not flattened.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = inputGet.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // With no SN marker every later field searches the full pasted text.
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // Name is optional and searches resultSn.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] arrOfStr = awalNamaGet.split(Pattern.quote("+"));
                    String ANama = arrOfStr[0];
                    String BNama = arrOfStr[1];
                    int indexNama = 0;
                    try {
                        indexNama = Integer.parseInt(BNama);
                        String resultNama1 = resultSn.split(Pattern.quote(ANama))[indexNama];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // This inner catch blames the SN input when resultSn is null. The plus-index
                    // branch above has no such catch, so its NullPointerException reaches the
                    // outer catch and blames the pasted-text input instead.
                    try {
                        String resultNama1 = resultSn.split(Pattern.quote(awalNamaGet))[1];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalNamaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Bl is optional. Its value is the text between the bl markers inside resultSn.
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String[] arrOfStr = awalBlGet.split(Pattern.quote("+"));
                    String ABl = arrOfStr[0];
                    String BBl = arrOfStr[1];
                    int indexBl = 0;
                    try {
                        indexBl = Integer.parseInt(BBl);
                        // With start BL:+2, piece 2 is the text after the second BL: inside
                        // resultSn.
                        String resultBl1 = resultSn.split(Pattern.quote(ABl))[indexBl];
                        try {
                            resultBl = resultBl1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalBlInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // As with name, a null resultSn in the plain branch is reported on the SN
                    // input rather than on the pasted text.
                    try {
                        String resultBl1 = resultSn.split(Pattern.quote(awalBlGet))[1];
                        try {
                            resultBl = resultBl1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalBlInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Tarif is optional and uses the same two-level null handling as bl.
        if (!awalTrfGet.isEmpty()) {
            try {
                if (awalTrfGet.contains("+")) {
                    String[] arrOfStr = awalTrfGet.split(Pattern.quote("+"));
                    String ATrf = arrOfStr[0];
                    String BTrf = arrOfStr[1];
                    int indexTrf = 0;
                    try {
                        indexTrf = Integer.parseInt(BTrf);
                        String resultTrf1 = resultSn.split(Pattern.quote(ATrf))[indexTrf];
                        try {
                            resultTrf = resultTrf1.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalTrfInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    try {
                        // Example: resultSn TARIF R1M DAYA, start TARIF  and end  DAYA. Piece 1 is
                        // R1M DAYA, which cuts to R1M.
                        String resultTrf1 = resultSn.split(Pattern.quote(awalTrfGet))[1];
                        try {
                            resultTrf = resultTrf1.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalTrfInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Daya is optional and searches resultSn.
        if (!awalDayaGet.isEmpty()) {
            try {
                if (awalDayaGet.contains("+")) {
                    String[] arrOfStr = awalDayaGet.split(Pattern.quote("+"));
                    String ADaya = arrOfStr[0];
                    String BDaya = arrOfStr[1];
                    int indexDaya = 0;
                    try {
                        indexDaya = Integer.parseInt(BDaya);
                        String resultDaya1 = resultSn.split(Pattern.quote(ADaya))[indexDaya];
                        try {
                            resultDaya = resultDaya1.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirDayaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalDayaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // The plain daya branch has no inner NullPointerException catch, so a null
                    // resultSn here blames the pasted-text input, not the SN input as name, bl and
                    // tarif do.
                    String resultDaya1 = resultSn.split(Pattern.quote(awalDayaGet))[1];
                    try {
                        resultDaya = resultDaya1.split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirDayaInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalDayaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Sm is optional; the value is the text between its markers inside resultSn.
        if (!awalSmGet.isEmpty()) {
            try {
                if (awalSmGet.contains("+")) {
                    String[] arrOfStr = awalSmGet.split(Pattern.quote("+"));
                    String ASm = arrOfStr[0];
                    String BSm = arrOfStr[1];
                    int indexSm = 0;
                    try {
                        indexSm = Integer.parseInt(BSm);
                        String resultSm1 = resultSn.split(Pattern.quote(ASm))[indexSm];
                        try {
                            resultSm = resultSm1.split(Pattern.quote(akhirSmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirSmInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalSmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // A missing Sm marker throws here and the outer catch flags awalSmInput.
                    String resultSm1 = resultSn.split(Pattern.quote(awalSmGet))[1];
                    try {
                        resultSm = resultSm1.split(Pattern.quote(akhirSmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirSmInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSmInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Ref is optional and takes its value as text, without any numeric check.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] arrOfStr = awalRefGet.split(Pattern.quote("+"));
                    String ARef = arrOfStr[0];
                    String BRef = arrOfStr[1];
                    int indexRef = 0;
                    try {
                        indexRef = Integer.parseInt(BRef);
                        String resultRef1 = resultSn.split(Pattern.quote(ARef))[indexRef];
                        try {
                            resultRef = resultRef1.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Example: resultSn REF:AB12 TOTAL, start REF: and end space. The value is
                    // AB12.
                    String resultRef1 = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = resultRef1.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirRefInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalRefInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Tag is required by validate for this type, so it runs without an emptiness guard.
        try {
            if (awalTagGet.contains("+")) {
                String[] arrOfStr = awalTagGet.split(Pattern.quote("+"));
                String ATag = arrOfStr[0];
                String BTag = arrOfStr[1];
                int indexTag = 0;
                try {
                    indexTag = Integer.parseInt(BTag);
                    // With start TAG+1 the tag marker is TAG and piece 1 is the text after its
                    // first occurrence within resultSn.
                    String resultTag1 = resultSn.split(Pattern.quote(ATag))[indexTag];
                    try {
                        // Every run of non-digits is removed, so currency text, separators and
                        // spaces disappear: RP 125.000 becomes 125000, and text with no digits
                        // becomes an empty string.
                        String resultTg = resultTag1.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (resultTg.contains(".")) {
                            resultTag = resultTg.split(Pattern.quote("."))[0] + resultTg.split(Pattern.quote("."))[1];
                        } else if (resultTg.contains(",")) {
                            resultTag = resultTg.split(Pattern.quote(","))[0] + resultTg.split(Pattern.quote(","))[1];
                        } else {
                            resultTag = resultTg;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // The plain form takes piece 1 after the first tag marker inside resultSn.
                String resultTag1 = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    // The cut value is reduced to digits in the same way as in the plus branch, so
                    // both forms give resultTag only digit characters.
                    String resutTg = resultTag1.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (resutTg.contains(".")) {
                        resultTag = resutTg.split(Pattern.quote("."))[0] + resutTg.split(Pattern.quote("."))[1];
                    } else if (resutTg.contains(",")) {
                        resultTag = resutTg.split(Pattern.quote(","))[0] + resutTg.split(Pattern.quote(","))[1];
                    } else {
                        resultTag = resutTg;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirTagInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached when the tag marker is missing, a plus sign has no index, or the index is
            // out of range. resultTag then keeps its earlier value.
            awalTagInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        } catch (NullPointerException ex) {
            // A null resultSn makes the tag split throw here; the error goes on the pasted-text
            // input.
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // Admin is optional. With a marker its value is cut and reduced to digits like tag;
        // without one it falls back to adminPref.
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String[] arrOfStr = awalAdmGet.split(Pattern.quote("+"));
                    String AAdm = arrOfStr[0];
                    String BAdm = arrOfStr[1];
                    int indexAdm = 0;
                    try {
                        indexAdm = Integer.parseInt(BAdm);
                        String resultAdm1 = resultSn.split(Pattern.quote(AAdm))[indexAdm];
                        try {
                            // Example: resultSn ADMIN RP 2.500 TOTAL, start ADMIN and end TOTAL.
                            // The cut text RP 2.500 is reduced to 2500.
                            String resultAms = resultAdm1.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                            if (resultAms.contains(".")) {
                                resultAdm = resultAms.split(Pattern.quote("."))[0] + resultAms.split(Pattern.quote("."))[1];
                            } else if (resultAms.contains(",")) {
                                resultAdm = resultAms.split(Pattern.quote(","))[0] + resultAms.split(Pattern.quote(","))[1];
                            } else {
                                resultAdm = resultAms;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirAdmInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // The plain form takes piece 1 after the first admin marker within resultSn.
                    String resultAdm1 = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        String resultAms = resultAdm1.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (resultAms.contains(".")) {
                            resultAdm = resultAms.split(Pattern.quote("."))[0] + resultAms.split(Pattern.quote("."))[1];
                        } else if (resultAms.contains(",")) {
                            resultAdm = resultAms.split(Pattern.quote(","))[0] + resultAms.split(Pattern.quote(","))[1];
                        } else {
                            resultAdm = resultAms;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirAdmInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalAdmInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // adminPref replaces any extracted admin value, and the integer check below validates
            // it too.
            resultAdm = adminPref;
        }

        // The parse only tests the digits. An empty result, from text that had no digits, or a
        // value above 2147483647, such as eleven digits, throws and flags both tag inputs. If this
        // run failed before assigning resultTag, an earlier run's value is checked instead.
        if (resultTag != null) {
            try {
                int m = Integer.parseInt(resultTag);
            } catch (NumberFormatException ex) {
                showToasty(CONTEXT, "Result Tagihan is not a number", 1);
                awalTagInput.setError(INVALID);
                akhirTagInput.setError(INVALID);
                error = true;
            }
        }

        // A null resultAdm, possible only when adminPref is null and no admin marker was given,
        // skips this check. Otherwise the same int rule as tag applies.
        if (resultAdm != null) {
            try {
                int m = Integer.parseInt(resultAdm);
            } catch (NumberFormatException ex) {
                showToasty(CONTEXT, "Result Admin is not a number", 1);
                awalAdmInput.setError(INVALID);
                akhirAdmInput.setError(INVALID);
                error = true;
            }
        }

        // The date block works as in previewPra: failures set error with no field error or toast.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] arrOfStr = awalTglGet.split(Pattern.quote("+"));
                    String ATgl = arrOfStr[0];
                    String BTgl = arrOfStr[1];
                    int indexTgl = 0;
                    try {
                        indexTgl = Integer.parseInt(BTgl);
                        // N counts date-marker occurrences inside resultSn only.
                        String resultTgl1 = resultSn.split(Pattern.quote(ATgl))[indexTgl];
                        try {
                            resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        error = true;
                    }
                } else {
                    // The plain form takes the text after the first date marker and cuts it at the
                    // date end marker.
                    String resultTgl1 = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                // Covers a missing date marker or an out-of-range index. It only sets error.
                error = true;
            } catch (NullPointerException e) {
                error = true;
            }
        }

    }

    /**
     * Cuts BPJS values with the unflattened-text scheme of previewPasca. It extracts id, the
     * SN-trimmed text, name, bl, token, tarif, daya, ref, tag, admin and date. It reads no
     * nominal, kWh or Sm markers, and tag and admin must end up as int-parsable digits.
     */
    public void previewBpjs() {
        // error is reset for this run before the empty-text check can set it again.
        error = false;
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }
        // Id always runs, since validate requires both id markers for every non-zero index.
        try {
            if (awalIdGet.contains("+")) {
                String[] arrOfStr = awalIdGet.split(Pattern.quote("+"));
                String AId = arrOfStr[0];
                String BId = arrOfStr[1];
                int indexId = 0;
                try {
                    indexId = Integer.parseInt(BId);
                    // The plus-index form counts id markers across the whole pasted text, because
                    // id is cut before SN trimming.
                    String resultToken1 = inputGet.split(Pattern.quote(AId))[indexId];
                    try {
                        resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // A missing id marker throws on piece 1, and the outer catch flags awalIdInput.
                String resultToken1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirIdInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalIdInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // The SN marker trims resultSn to the text after its first occurrence. All BPJS fields
        // below, apart from id, search only that part.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = inputGet.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // Without an SN marker the full pasted text is the search text.
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // Name is optional; the plain branch reports a null resultSn on the SN input.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] arrOfStr = awalNamaGet.split(Pattern.quote("+"));
                    String ANama = arrOfStr[0];
                    String BNama = arrOfStr[1];
                    int indexNama = 0;
                    try {
                        indexNama = Integer.parseInt(BNama);
                        String resultNama1 = resultSn.split(Pattern.quote(ANama))[indexNama];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // The inner try separates a null resultSn, which blames awalSnInput, from a
                    // missing end marker, which blames akhirNamaInput.
                    try {
                        String resultNama1 = resultSn.split(Pattern.quote(awalNamaGet))[1];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalNamaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Bl is optional here too; for BPJS updateText labels this row periode, but the key and
        // marker names stay bl.
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String[] arrOfStr = awalBlGet.split(Pattern.quote("+"));
                    String ABl = arrOfStr[0];
                    String BBl = arrOfStr[1];
                    int indexBl = 0;
                    try {
                        indexBl = Integer.parseInt(BBl);
                        String resultBl1 = resultSn.split(Pattern.quote(ABl))[indexBl];
                        try {
                            resultBl = resultBl1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalBlInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    try {
                        // Example: resultSn PERIODE:03-2024 NAMA, start PERIODE: and end space.
                        // The value is 03-2024.
                        String resultBl1 = resultSn.split(Pattern.quote(awalBlGet))[1];
                        try {
                            resultBl = resultBl1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalBlInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Token runs whenever previewBpjs runs, whatever awalTokenGet holds, because it has no
        // emptiness guard. For BPJS this row carries the peserta label.
        try {
            if (awalTokenGet.contains("+")) {
                String[] arrOfStr = awalTokenGet.split(Pattern.quote("+"));
                String AToken = arrOfStr[0];
                String BToken = arrOfStr[1];
                int indexToken = 0;
                try {
                    indexToken = Integer.parseInt(BToken);
                    // With start NO+2 the token marker is NO and piece 2 of resultSn becomes the
                    // value.
                    String resultToken1 = resultSn.split(Pattern.quote(AToken))[indexToken];
                    try {
                        resultToken = resultToken1.split(Pattern.quote(akhirTokenGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTokenInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalTokenInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // The plain form takes piece 1 after the first token marker.
                String resultToken1 = resultSn.split(Pattern.quote(awalTokenGet))[1];
                try {
                    resultToken = resultToken1.split(Pattern.quote(akhirTokenGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirTokenInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A missing token marker flags awalTokenInput, and error stops the preview.
            awalTokenInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        } catch (NullPointerException ex) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // Tarif is optional; under BPJS its row carries the kode label.
        if (!awalTrfGet.isEmpty()) {
            try {
                if (awalTrfGet.contains("+")) {
                    String[] arrOfStr = awalTrfGet.split(Pattern.quote("+"));
                    String ATrf = arrOfStr[0];
                    String BTrf = arrOfStr[1];
                    int indexTrf = 0;
                    try {
                        indexTrf = Integer.parseInt(BTrf);
                        String resultTrf1 = resultSn.split(Pattern.quote(ATrf))[indexTrf];
                        try {
                            resultTrf = resultTrf1.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalTrfInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    try {
                        // A null resultSn here blames the SN input, as in the name and bl blocks.
                        String resultTrf1 = resultSn.split(Pattern.quote(awalTrfGet))[1];
                        try {
                            resultTrf = resultTrf1.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalTrfInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Daya is optional; under BPJS its row carries the cabang label.
        if (!awalDayaGet.isEmpty()) {
            try {
                if (awalDayaGet.contains("+")) {
                    String[] arrOfStr = awalDayaGet.split(Pattern.quote("+"));
                    String ADaya = arrOfStr[0];
                    String BDaya = arrOfStr[1];
                    int indexDaya = 0;
                    try {
                        indexDaya = Integer.parseInt(BDaya);
                        String resultDaya1 = resultSn.split(Pattern.quote(ADaya))[indexDaya];
                        try {
                            resultDaya = resultDaya1.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirDayaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalDayaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Like previewPasca's daya block, the plain branch has no inner null catch, so
                    // a null resultSn blames the pasted-text input.
                    String resultDaya1 = resultSn.split(Pattern.quote(awalDayaGet))[1];
                    try {
                        resultDaya = resultDaya1.split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirDayaInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalDayaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Ref is optional; the value is kept as text.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] arrOfStr = awalRefGet.split(Pattern.quote("+"));
                    String ARef = arrOfStr[0];
                    String BRef = arrOfStr[1];
                    int indexRef = 0;
                    try {
                        indexRef = Integer.parseInt(BRef);
                        String resultRef1 = resultSn.split(Pattern.quote(ARef))[indexRef];
                        try {
                            resultRef = resultRef1.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // A missing ref marker throws on piece 1, and the outer catch flags
                    // awalRefInput.
                    String resultRef1 = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = resultRef1.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirRefInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalRefInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Tag is required, and its result is reduced to digits before the int check below.
        try {
            if (awalTagGet.contains("+")) {
                String[] arrOfStr = awalTagGet.split(Pattern.quote("+"));
                String ATag = arrOfStr[0];
                String BTag = arrOfStr[1];
                int indexTag = 0;
                try {
                    indexTag = Integer.parseInt(BTag);
                    String resultTag1 = resultSn.split(Pattern.quote(ATag))[indexTag];
                    try {
                        // Example: cut text RP 75.000 becomes 75000 once every non-digit run is
                        // removed.
                        String resutTg = resultTag1.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (resutTg.contains(".")) {
                            resultTag = resutTg.split(Pattern.quote("."))[0] + resutTg.split(Pattern.quote("."))[1];
                        } else if (resutTg.contains(",")) {
                            resultTag = resutTg.split(Pattern.quote(","))[0] + resutTg.split(Pattern.quote(","))[1];
                        } else {
                            resultTag = resutTg;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                String resultTag1 = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    // The plain branch applies the same digit reduction, so resultTag never holds
                    // separators or letters.
                    String resutTg = resultTag1.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (resutTg.contains(".")) {
                        resultTag = resutTg.split(Pattern.quote("."))[0] + resutTg.split(Pattern.quote("."))[1];
                    } else if (resutTg.contains(",")) {
                        resultTag = resutTg.split(Pattern.quote(","))[0] + resutTg.split(Pattern.quote(","))[1];
                    } else {
                        resultTag = resutTg;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirTagInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalTagInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        } catch (NullPointerException ex) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // Admin is optional; without a marker resultAdm becomes adminPref.
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String[] arrOfStr = awalAdmGet.split(Pattern.quote("+"));
                    String AAdm = arrOfStr[0];
                    String BAdm = arrOfStr[1];
                    int indexAdm = 0;
                    try {
                        indexAdm = Integer.parseInt(BAdm);
                        String resultAdm1 = resultSn.split(Pattern.quote(AAdm))[indexAdm];
                        try {
                            // Example: cut text ADM 3.000 becomes 3000.
                            String resultAms = resultAdm1.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                            if (resultAms.contains(".")) {
                                resultAdm = resultAms.split(Pattern.quote("."))[0] + resultAms.split(Pattern.quote("."))[1];
                            } else if (resultAms.contains(",")) {
                                resultAdm = resultAms.split(Pattern.quote(","))[0] + resultAms.split(Pattern.quote(","))[1];
                            } else {
                                resultAdm = resultAms;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirAdmInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    String resultAdm1 = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        String resultAms = resultAdm1.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (resultAms.contains(".")) {
                            resultAdm = resultAms.split(Pattern.quote("."))[0] + resultAms.split(Pattern.quote("."))[1];
                        } else if (resultAms.contains(",")) {
                            resultAdm = resultAms.split(Pattern.quote(","))[0] + resultAms.split(Pattern.quote(","))[1];
                        } else {
                            resultAdm = resultAms;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirAdmInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalAdmInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // The fallback value goes through the same int check as an extracted admin value.
            resultAdm = adminPref;
        }

        // An empty or overlong tag result fails the parse, flags both tag inputs and shows a
        // toast.
        if (resultTag != null) {
            try {
                int m = Integer.parseInt(resultTag);
            } catch (NumberFormatException ex) {
                showToasty(CONTEXT, "Result Tagihan is not a number", 1);
                awalTagInput.setError(INVALID);
                akhirTagInput.setError(INVALID);
                error = true;
            }
        }

        // A non-null admin value must also fit an int, so the fallback adminPref is checked as
        // well.
        if (resultAdm != null) {
            try {
                int m = Integer.parseInt(resultAdm);
            } catch (NumberFormatException ex) {
                showToasty(CONTEXT, "Result Admin is not a number", 1);
                awalAdmInput.setError(INVALID);
                akhirAdmInput.setError(INVALID);
                error = true;
            }
        }

        // The date block only sets error on failure and shows nothing to the user.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] arrOfStr = awalTglGet.split(Pattern.quote("+"));
                    String ATgl = arrOfStr[0];
                    String BTgl = arrOfStr[1];
                    int indexTgl = 0;
                    try {
                        indexTgl = Integer.parseInt(BTgl);
                        String resultTgl1 = resultSn.split(Pattern.quote(ATgl))[indexTgl];
                        try {
                            resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        error = true;
                    }
                } else {
                    // Example: resultSn TGL:01/02 JAM, start TGL: and end space. The value is
                    // 01/02.
                    String resultTgl1 = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                error = true;
            } catch (NullPointerException e) {
                error = true;
            }
        }
    }

    /**
     * Cuts values with the unflattened-text scheme, for id, the SN-trimmed text, name, bl, Sm,
     * ref, tag, admin and date. It reads no token, tarif or daya markers. onClick runs it for
     * index 3 and for index 4, so a change here affects both of those preview paths.
     */
    public void previewPdam() {
        // error starts false for this run; onClick tests it as soon as this method returns.
        error = false;
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }
        // Id is required by validate, so this block always runs on the full pasted text.
        try {
            if (awalIdGet.contains("+")) {
                String[] arrOfStr = awalIdGet.split(Pattern.quote("+"));
                String AId = arrOfStr[0];
                String BId = arrOfStr[1];
                int indexId = 0;
                try {
                    indexId = Integer.parseInt(BId);
                    String resultToken1 = inputGet.split(Pattern.quote(AId))[indexId];
                    try {
                        resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // The plain form takes the text after the first id marker and cuts it at the id
                // end marker.
                String resultToken1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = resultToken1.split(Pattern.quote(akhirIdGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirIdInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalIdInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // The SN marker trims resultSn; every block after id searches only that part.
        if (!awalSnGet.isEmpty()) {
            try {
                resultSn = inputGet.split(Pattern.quote(awalSnGet))[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // Without an SN marker the later blocks search the full pasted text.
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // Name is optional and reports a null resultSn on the SN input in its plain branch.
        if (!awalNamaGet.isEmpty()) {
            try {
                if (awalNamaGet.contains("+")) {
                    String[] arrOfStr = awalNamaGet.split(Pattern.quote("+"));
                    String ANama = arrOfStr[0];
                    String BNama = arrOfStr[1];
                    int indexNama = 0;
                    try {
                        indexNama = Integer.parseInt(BNama);
                        String resultNama1 = resultSn.split(Pattern.quote(ANama))[indexNama];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // The inner try keeps a null resultSn apart from a missing end marker, so each
                    // failure marks a different input.
                    try {
                        String resultNama1 = resultSn.split(Pattern.quote(awalNamaGet))[1];
                        try {
                            resultNama = resultNama1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalNamaInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Bl is optional and searches resultSn.
        if (!awalBlGet.isEmpty()) {
            try {
                if (awalBlGet.contains("+")) {
                    String[] arrOfStr = awalBlGet.split(Pattern.quote("+"));
                    String ABl = arrOfStr[0];
                    String BBl = arrOfStr[1];
                    int indexBl = 0;
                    try {
                        indexBl = Integer.parseInt(BBl);
                        String resultBl1 = resultSn.split(Pattern.quote(ABl))[indexBl];
                        try {
                            resultBl = resultBl1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalBlInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Example: resultSn BLN:APR TOTAL, start BLN: and end space. The value is APR.
                    try {
                        String resultBl1 = resultSn.split(Pattern.quote(awalBlGet))[1];
                        try {
                            resultBl = resultBl1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NullPointerException ex) {
                        awalSnInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalBlInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Sm is optional; its plain branch has no inner null catch, so a null resultSn blames the
        // pasted-text input.
        if (!awalSmGet.isEmpty()) {
            try {
                if (awalSmGet.contains("+")) {
                    String[] arrOfStr = awalSmGet.split(Pattern.quote("+"));
                    String ASm = arrOfStr[0];
                    String BSm = arrOfStr[1];
                    int indexSm = 0;
                    try {
                        indexSm = Integer.parseInt(BSm);
                        String resultSm1 = resultSn.split(Pattern.quote(ASm))[indexSm];
                        try {
                            resultSm = resultSm1.split(Pattern.quote(akhirSmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirSmInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalSmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // The plain form takes piece 1 after the first Sm marker.
                    String resultSm1 = resultSn.split(Pattern.quote(awalSmGet))[1];
                    try {
                        resultSm = resultSm1.split(Pattern.quote(akhirSmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirSmInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSmInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Ref is optional and kept as text.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] arrOfStr = awalRefGet.split(Pattern.quote("+"));
                    String ARef = arrOfStr[0];
                    String BRef = arrOfStr[1];
                    int indexRef = 0;
                    try {
                        indexRef = Integer.parseInt(BRef);
                        String resultRef1 = resultSn.split(Pattern.quote(ARef))[indexRef];
                        try {
                            resultRef = resultRef1.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // A missing ref marker throws on piece 1, and the outer catch flags
                    // awalRefInput.
                    String resultRef1 = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = resultRef1.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirRefInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalRefInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // Tag is required here, matching validate, and is reduced to digits for the int check.
        try {
            if (awalTagGet.contains("+")) {
                String[] arrOfStr = awalTagGet.split(Pattern.quote("+"));
                String ATag = arrOfStr[0];
                String BTag = arrOfStr[1];
                int indexTag = 0;
                try {
                    indexTag = Integer.parseInt(BTag);
                    String resultTag1 = resultSn.split(Pattern.quote(ATag))[indexTag];
                    try {
                        // Example: cut text 48.500 becomes 48500.
                        String resutTg = resultTag1.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                        if (resutTg.contains(".")) {
                            resultTag = resutTg.split(Pattern.quote("."))[0] + resutTg.split(Pattern.quote("."))[1];
                        } else if (resutTg.contains(",")) {
                            resultTag = resutTg.split(Pattern.quote(","))[0] + resutTg.split(Pattern.quote(","))[1];
                        } else {
                            resultTag = resutTg;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException ex) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                String resultTag1 = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    // The plain branch removes non-digits the same way, so both forms give digits
                    // only.
                    String resutTg = resultTag1.split(Pattern.quote(akhirTagGet))[0].replaceAll("\\D+", "");
                    if (resutTg.contains(".")) {
                        resultTag = resutTg.split(Pattern.quote("."))[0] + resutTg.split(Pattern.quote("."))[1];
                    } else if (resutTg.contains(",")) {
                        resultTag = resutTg.split(Pattern.quote(","))[0] + resutTg.split(Pattern.quote(","))[1];
                    } else {
                        resultTag = resutTg;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirTagInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalTagInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        } catch (NullPointerException ex) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // Admin is optional, and its value is reduced to digits or falls back to adminPref.
        if (!awalAdmGet.isEmpty()) {
            try {
                if (awalAdmGet.contains("+")) {
                    String[] arrOfStr = awalAdmGet.split(Pattern.quote("+"));
                    String AAdm = arrOfStr[0];
                    String BAdm = arrOfStr[1];
                    int indexAdm = 0;
                    try {
                        indexAdm = Integer.parseInt(BAdm);
                        String resultAdm1 = resultSn.split(Pattern.quote(AAdm))[indexAdm];
                        try {
                            String resultAms = resultAdm1.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                            if (resultAms.contains(".")) {
                                resultAdm = resultAms.split(Pattern.quote("."))[0] + resultAms.split(Pattern.quote("."))[1];
                            } else if (resultAms.contains(",")) {
                                resultAdm = resultAms.split(Pattern.quote(","))[0] + resultAms.split(Pattern.quote(","))[1];
                            } else {
                                resultAdm = resultAms;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirAdmInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        awalAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    String resultAdm1 = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        // Example: cut text RP 2.500,- becomes 2500.
                        String resultAms = resultAdm1.split(Pattern.quote(akhirAdmGet))[0].replaceAll("\\D+", "");
                        if (resultAms.contains(".")) {
                            resultAdm = resultAms.split(Pattern.quote("."))[0] + resultAms.split(Pattern.quote("."))[1];
                        } else if (resultAms.contains(",")) {
                            resultAdm = resultAms.split(Pattern.quote(","))[0] + resultAms.split(Pattern.quote(","))[1];
                        } else {
                            resultAdm = resultAms;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirAdmInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalAdmInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            } catch (NullPointerException ex) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // Without an admin marker the fallback adminPref is what the int check below sees.
            resultAdm = adminPref;
        }

        // The tag value must parse as an int. An empty result, or one above 2147483647, flags both
        // tag inputs and sets error.
        if (resultTag != null) {
            try {
                int m = Integer.parseInt(resultTag);
            } catch (NumberFormatException ex) {
                showToasty(CONTEXT, "Result Tagihan is not a number", 1);
                awalTagInput.setError(INVALID);
                akhirTagInput.setError(INVALID);
                error = true;
            }
        }

        // The admin value, extracted or fallback, must also fit an int unless it is null.
        if (resultAdm != null) {
            try {
                int m = Integer.parseInt(resultAdm);
            } catch (NumberFormatException ex) {
                showToasty(CONTEXT, "Result Admin is not a number", 1);
                awalAdmInput.setError(INVALID);
                akhirAdmInput.setError(INVALID);
                error = true;
            }
        }

        // Date failures only set error; no input is marked and no toast appears.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] arrOfStr = awalTglGet.split(Pattern.quote("+"));
                    String ATgl = arrOfStr[0];
                    String BTgl = arrOfStr[1];
                    int indexTgl = 0;
                    try {
                        indexTgl = Integer.parseInt(BTgl);
                        String resultTgl1 = resultSn.split(Pattern.quote(ATgl))[indexTgl];
                        try {
                            resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException ex) {
                        error = true;
                    }
                } else {
                    // The plain form takes the text after the first date marker in resultSn and
                    // cuts it at the date end marker.
                    String resultTgl1 = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = resultTgl1.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                error = true;
            } catch (NullPointerException e) {
                error = true;
            }
        }
    }
}
