/*
 * Builds a receipt-template setup screen: the user pastes a receipt's raw text and, for each
 * receipt field, types which line of that text holds it. A spinner picks one of five receipt
 * types; each type has its own layout of visible rows, its own labels and its own
 * SharedPreferences file holding the same thirteen line-number strings plus a checkbox flag.
 * Saving writes the current inputs to the selected type's file. Previewing validates, saves,
 * reloads, resolves every line number against the pasted text in previewPrint, and passes the
 * resolved strings as extras to the matching preview activity. onResume reloads the selected
 * type's saved values into the inputs, so any unsaved edits are replaced each time the screen
 * returns.
 */
package com.torvitra.struk.fragment;

import android.content.ClipData;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Handles clicks on its own views; only the save and preview buttons have a branch in onClick.
 */
public class PrintSetupFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SetupTextFragment";
    private Intent intent;
    /**
     * Error texts shown on input fields: REQUIRED for blank required fields, INVALID for any
     * failure other than a non-numeric line number, and WRONG for a line number that does not
     * parse.
     */
    private static final String REQUIRED = "Text is empty";
    private static final String INVALID = "Invalid Text";
    private static final String WRONG = "Bukan Angka";
    private View view;
    private Context CONTEXT;
    /**
     * Row containers whose visibility the layout* methods switch per receipt type; each row wraps
     * a label and one line-number input.
     */
    private LinearLayout layTgl, layNominal, layKwh, layPel, layNama, layToken, layTarif, layDaya, layBln, laySm, layRef, layTag, layAdmT, layCtag;
    /**
     * Set by previewPrint when any field fails to resolve; onClick only builds and starts the
     * preview intent while it is false.
     */
    private Boolean error = false;
    /**
     * The *Get strings are whitespace-stripped snapshots of the inputs taken by getData; the
     * result* strings are the receipt lines that previewPrint resolved, and are what putExtra
     * sends.
     */
    private String
            inputGet, awalTglGet, awalNomGet, awalIdGet, awalNamaGet, awalTokenGet, awalBlGet, awalTrfGet, awalDayaGet,
            awalkwhGet, awalSmGet, awalRefGet, awalTagGet, awalAdmGet, resultTgl, resultNom, resultId, resultNama,
            resultToken, resultBl, resultTrf, resultDaya, resultkwh, resultSm, resultRef, resultTag, resultAdm;
    /**
     * Field labels; updateText renames four of them for some receipt types.
     */
    private TextView textNom, textId, textNama, textToken, textBl, textTrf, textDaya, textkwh, textSm, textRef, textTag, textAdm;
    /**
     * inputStrukText holds the pasted receipt text; each awal*Input holds a line number, or two
     * joined by "+" for the date, name, token and period fields.
     */
    private MaterialEditText inputStrukText, awalTglInput, awalNomInput, awalIdInput, awalNamaInput, awalTokenInput,
            awalBlInput, awalTrfInput, awalDayaInput, awalkwhInput, awalSmInput, awalRefInput, awalTagInput, awalAdmInput;
    /**
     * One preferences handle per receipt type; each is re-fetched by name every time it is used.
     */
    private SharedPreferences sharePraB, sharePascaB, shareBpjsB, sharePdamB, shareTelkomB;
    /**
     * Values loaded from the selected type's preferences file by a getsave* method; previewPrint
     * reads line numbers from these, not from the live inputs.
     */
    private String
            awalTglSaveGet, awalNomSaveGet, awalIdSaveGet, awalNamaSaveGet, awalTokenSaveGet, awalBlSaveGet, awalTrfSaveGet,
            awalDayaSaveGet, awalkwhSaveGet, awalSmSaveGet, awalRefSaveGet, awalTagSaveGet, awalAdmSaveGet;
    private SharedPreferences.Editor editor;
    /**
     * extra becomes true only after putExtra has filled the intent and is reset by getData, so a
     * preview starts only when extras were written in the same click; tagCheck mirrors the saved
     * "tCheck" flag.
     */
    private Boolean extra = false, tagCheck;
    /**
     * Spinner items when the inherited strPro flag is false, so only position 0 can be chosen.
     */
    private static final String[] JENIS_STRUK = {"PLN PraBayar"};
    /**
     * Spinner items when strPro is true; positions 0 to 4 match the cases in spinstrukswitch,
     * onClick and updateText.
     */
    private static final String[] JENIS_STRUK_PRO = {"PLN PraBayar", "PLN PascaBayar", "BPJS", "PDAM", "Telkom"};

    private MaterialSpinner spinStruk;
    private CheckBox ttagCheck;
    /**
     * Selected spinner position; it is 0 until the user picks another item, so the first receipt
     * type is shown by default.
     */
    private int spinStrukValue;
    private ImageView clearStrukInput, pasteStrukInput;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The inflated root is kept in a field because InitUIControl, LayUIControl and the paste
        // handler look up views through it.
        view = inflater.inflate(R.layout.print_setup_fragment, container, false);
        CONTEXT = getActivity();
        // Views are bound before anything else, because every later call here sets listeners or
        // visibility on them.
        InitUIControl();
        LayUIControl();
        // These run before spinStrukListener, which reads the inherited strPro and tglSet values
        // to choose spinner items and date-row visibility.
        getSettingBoolean(CONTEXT);
        getpref(CONTEXT);
        // Both buttons route to onClick, which tells them apart by view id.
        BlockButton savesetup = view.findViewById(R.id.savesetup);
        BlockButton preview = view.findViewById(R.id.previewsetup);
        savesetup.setOnClickListener(this);
        preview.setOnClickListener(this);
        inputTextListener();
        spinStrukListener();
        // These labels share the fragment as click listener, but onClick has no case for their
        // ids, so a click on them falls through without action.
        textNom.setOnClickListener(this);
        textId.setOnClickListener(this);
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

        return view;
    }

    /**
     * Binds the row containers that the layout* methods show or hide.
     */
    private void LayUIControl() {
        layTgl = view.findViewById(R.id.tglLay);
        layNominal = view.findViewById(R.id.nominal);
        layPel = view.findViewById(R.id.pel);
        layNama = view.findViewById(R.id.nama);
        layToken = view.findViewById(R.id.tokenPLN);
        layTarif = view.findViewById(R.id.tarif);
        layDaya = view.findViewById(R.id.daya);
        layKwh = view.findViewById(R.id.kwh);
        layBln = view.findViewById(R.id.bln);
        laySm = view.findViewById(R.id.sm);
        layRef = view.findViewById(R.id.ref);
        layTag = view.findViewById(R.id.tag);
        layAdmT = view.findViewById(R.id.admT);
        layCtag = view.findViewById(R.id.ctag);
    }

    /**
     * Fills the spinner and sets the date row's visibility from inherited settings, then registers
     * selection listeners.
     */
    private void spinStrukListener() {
        // Without strPro only the single-item list is offered and the date row is always hidden.
        if (!strPro) {
            spinStruk.setItems(JENIS_STRUK);
            layTgl.setVisibility(View.GONE);
        } else {
            spinStruk.setItems(JENIS_STRUK_PRO);
            // With strPro the date row is shown only when tglSet is exactly 1; any other value
            // hides it.
            if (tglSet==1){
                layTgl.setVisibility(View.VISIBLE);
            } else layTgl.setVisibility(View.GONE);
        }
        Log.d(TAG, "removePro " + strPro);


        // On selection the new position is stored first, because spinstrukswitch reads
        // spinStrukValue to choose the layout and preferences file.
        spinStruk.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar snackbar = Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT);
            TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            mainTextView.setTextColor(Color.WHITE);
            snackbar.show();
            spinStrukValue = position;
            spinstrukswitch();
        });
        // Only shows a message; the current layout and spinStrukValue stay as they are.
        spinStruk.setOnNothingSelectedListener(view1 -> {
            Snackbar snackbar = Snackbar.make(view1, "Nothing selected", Snackbar.LENGTH_SHORT);
            TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            mainTextView.setTextColor(Color.WHITE);
            snackbar.show();
        });
    }

    /**
     * Sets label text by type: 2 relabels token, tariff, power and period rows; 3 relabels only
     * the token row; every other value restores the default four labels.
     */
    private void updateText() {
        if (spinStrukValue == 2) {
            textToken.setText(R.string.peserta);
            textTrf.setText(R.string.kode);
            textDaya.setText(R.string.cabang);
            textBl.setText(R.string.periode);
        } else {
            if (spinStrukValue == 3) {
                textToken.setText(R.string.denda);
            } else {
                textToken.setText(R.string.token);
            }
            textTrf.setText(R.string.tarif);
            textDaya.setText(R.string.daya);
            textBl.setText(R.string.bl_th);
        }
    }

    /**
     * Type 0 shows nominal, customer, name, token, tariff, power and kWh rows and hides the
     * period, meter, reference, bill, admin and checkbox rows.
     */
    private void layoutPraBayar() {
        layNominal.setVisibility(View.VISIBLE);
        layPel.setVisibility(View.VISIBLE);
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
     * Type 1 hides the nominal, token and kWh rows and shows the rest.
     */
    private void layoutPascaBayar() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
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
     * Type 2 differs from type 1 by showing the token row and hiding the meter row; updateText
     * gives those rows other labels for this type.
     */
    private void layoutBpjs() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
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
     * Type 3 hides nominal, tariff, power and kWh rows; its token row is labelled by updateText
     * with a different string.
     */
    private void layoutPdam() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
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
     * Type 4 keeps only customer, name, period, reference, bill, admin and checkbox rows visible.
     */
    private void layoutTelkom() {
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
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
     * Toggles the clear and paste icons by input length and wires both icons.
     */
    private void inputTextListener() {
        inputStrukText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hidden before every edit; onTextChanged shows it again when text remains.
                clearStrukInput.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows only the clear icon; empty text shows only the paste icon,
                // so exactly one of the two is visible after each edit.
                if (s.length() > 0) {
                    clearStrukInput.setVisibility(View.VISIBLE);
                    pasteStrukInput.setVisibility(View.GONE);
                } else {
                    clearStrukInput.setVisibility(View.GONE);
                    pasteStrukInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing triggers the watcher, which swaps the icon back to paste.
        clearStrukInput.setOnClickListener(view -> inputStrukText.setText(""));

        pasteStrukInput.setOnClickListener(view -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                // The result is discarded; the call throws NullPointerException when the clipboard
                // service is null, sending control to the catch below.
                clipboard.getClass();
                ClipData clip = clipboard.getPrimaryClip();
                // Same check for an empty clipboard: a null primary clip throws here and reaches
                // the toast.
                clip.getClass();
                ClipData.Item item = clip.getItemAt(0);
                // getText() can return null for non-text clip items; toString() then throws and is
                // handled by the same catch.
                String pasteData = item.getText().toString();
                SpannableStringBuilder spanText = getTabText(CONTEXT,pasteData);
                // Clearing first makes the watcher see an empty-to-full change, so the icons end
                // on the clear icon.
                inputStrukText.setText("");
                inputStrukText.setText(spanText);
            } catch (NullPointerException e) {
                showToasty(CONTEXT, "Tidak ada Text yang telah di Copy", 3);
            }
        });
    }

    /**
     * Binds the pasted-text input, icons, spinner, the thirteen line-number inputs, the checkbox
     * and the field labels.
     */
    private void InitUIControl() {
        inputStrukText = view.findViewById(R.id.input_struk);
        clearStrukInput = view.findViewById(R.id.ivClearstruk);
        pasteStrukInput = view.findViewById(R.id.ivPastestruk);
        spinStruk = view.findViewById(R.id.jenis_struk);
        awalTglInput = view.findViewById(R.id.awal_tgl);
        awalNomInput = view.findViewById(R.id.awal_nominal);
        awalIdInput = view.findViewById(R.id.awal_id);
        awalNamaInput = view.findViewById(R.id.awal_nama);
        awalTokenInput = view.findViewById(R.id.awal_token);
        awalBlInput = view.findViewById(R.id.awal_bl);
        awalTrfInput = view.findViewById(R.id.awal_tarif);
        awalDayaInput = view.findViewById(R.id.awal_daya);
        awalkwhInput = view.findViewById(R.id.awal_kwh);
        awalSmInput = view.findViewById(R.id.awal_sm);
        awalRefInput = view.findViewById(R.id.awal_ref);
        awalTagInput = view.findViewById(R.id.awal_tag);
        awalAdmInput = view.findViewById(R.id.awal_adm);
        ttagCheck = view.findViewById(R.id.ttag_check);

        textNom = view.findViewById(R.id.text_nominal);
        textId = view.findViewById(R.id.text_id);
        textNama = view.findViewById(R.id.text_nama);
        textToken = view.findViewById(R.id.text_token);
        textBl = view.findViewById(R.id.text_bl);
        textTrf = view.findViewById(R.id.text_tarif);
        textDaya = view.findViewById(R.id.text_daya);
        textkwh = view.findViewById(R.id.text_kwh);
        textSm = view.findViewById(R.id.text_sm);
        textRef = view.findViewById(R.id.text_ref);
        textTag = view.findViewById(R.id.text_tag);
        textAdm = view.findViewById(R.id.text_adm);
    }

    /**
     * Reloads inherited settings, then rebuilds the current type's layout and inputs from its
     * saved preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "+++ ON RESUME +++");
        getSettingBoolean(CONTEXT);
        getpref(CONTEXT);
        // This overwrites all line-number inputs with saved values, discarding unsaved edits made
        // before the pause.
        spinstrukswitch();
    }

    /**
     * Applies one receipt type: layout, labels, load that type's file into the *SaveGet fields,
     * then copy them into the inputs. Positions outside 0 to 4 change nothing.
     */
    private void spinstrukswitch() {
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
                break;
        }
    }

    /**
     * Copies the loaded *SaveGet values into the inputs; the caller must run a getsave* method
     * first, since tagCheck is a Boolean and would fail to unbox while still null.
     */
    private void setTextData() {
        awalTglInput.setText(awalTglSaveGet, TextView.BufferType.EDITABLE);
        awalNomInput.setText(awalNomSaveGet, TextView.BufferType.EDITABLE);
        awalIdInput.setText(awalIdSaveGet, TextView.BufferType.EDITABLE);
        awalNamaInput.setText(awalNamaSaveGet, TextView.BufferType.EDITABLE);
        awalTokenInput.setText(awalTokenSaveGet, TextView.BufferType.EDITABLE);
        awalBlInput.setText(awalBlSaveGet, TextView.BufferType.EDITABLE);
        awalTrfInput.setText(awalTrfSaveGet, TextView.BufferType.EDITABLE);
        awalDayaInput.setText(awalDayaSaveGet, TextView.BufferType.EDITABLE);
        awalkwhInput.setText(awalkwhSaveGet, TextView.BufferType.EDITABLE);
        awalSmInput.setText(awalSmSaveGet, TextView.BufferType.EDITABLE);
        awalRefInput.setText(awalRefSaveGet, TextView.BufferType.EDITABLE);
        awalTagInput.setText(awalTagSaveGet, TextView.BufferType.EDITABLE);
        awalAdmInput.setText(awalAdmSaveGet, TextView.BufferType.EDITABLE);
        if (!tagCheck) {
            ttagCheck.setChecked(false);
        } else {
            ttagCheck.setChecked(true);
        }
    }

    /**
     * Returns true when a required field is blank, which the caller treats as "stop"; every field
     * is checked so each blank one gets its error, and focus ends on the last failing one.
     */
    private boolean validate() {
        boolean valid = true;
        // Type 0 requires nominal, token and customer inputs. If nominal and customer are both
        // blank, both show errors and focus lands on the customer input.
        if (spinStrukValue == 0) {
            if (TextUtils.isEmpty(awalNomGet)) {
                awalNomInput.setError(REQUIRED);
                awalNomInput.requestFocus();
                valid = false;
            } else {
                awalNomInput.setError(null);
            }

            if (TextUtils.isEmpty(awalTokenGet)) {
                awalTokenInput.setError(REQUIRED);
                awalTokenInput.requestFocus();
                valid = false;
            } else {
                awalTokenInput.setError(null);
            }

            if (TextUtils.isEmpty(awalIdGet)) {
                awalIdInput.setError(REQUIRED);
                awalIdInput.requestFocus();
                valid = false;
            } else {
                awalIdInput.setError(null);
            }
        } else {
            // All other types require the bill and customer inputs instead.
            if (TextUtils.isEmpty(awalTagGet)) {
                awalTagInput.setError(REQUIRED);
                awalTagInput.requestFocus();
                valid = false;
            } else {
                awalTagInput.setError(null);
            }

            if (TextUtils.isEmpty(awalIdGet)) {
                awalIdInput.setError(REQUIRED);
                awalIdInput.requestFocus();
                valid = false;
            } else {
                awalIdInput.setError(null);
            }
        }

        // Inverted so that a true return means validation failed.
        return !valid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Save writes inputs without validation; preview validates, saves, reloads and resolves before
     * opening a preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savesetup:
                // Takes a fresh snapshot of the inputs, because the save methods write the *Get
                // fields.
                getData();
                // Each position saves to its own preferences file; other positions save nothing
                // and show no toast.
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
            // The five preview branches share one sequence and differ only in the preferences file
            // and target activity.
            case R.id.previewsetup:
                getData();
                switch (spinStrukValue) {
                    case 0:
                        // inputGet was uppercased by getData, so an input containing only
                        // whitespace still passes this emptiness check.
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            // Returning here leaves the field errors set by validate visible and
                            // skips saving.
                            if (validate()) {
                                return;
                            } else {
                                inputStrukText.setError(null);
                            }
                            // Saving and then reloading makes the *SaveGet fields equal the
                            // current inputs, which previewPrint depends on.
                            saveSharedPra();
                            getsavePra();
                            // Resolves every line number against the pasted text and sets error on
                            // the first failure it meets, while still checking the remaining
                            // fields.
                            previewPrint();
                            // With error set, the per-field messages stay shown and no activity
                            // starts.
                            if (!error) {
                                intent = new Intent(CONTEXT, PreviewPrabayar.class);
                                // putExtra sets extra to true, which the next line checks before
                                // scheduling the launch.
                                putExtra();
                                Log.e(TAG, "Send status " + inputGet);
                                // The activity starts 500 ms later on the main thread's Handler,
                                // carrying the intent built just above.
                                if (extra) new Handler().postDelayed(() -> startActivity(intent), 500);
                            }
                        }
                        break;
                    // Same sequence as type 0, using the type 1 file and preview.
                    case 1:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            } else {
                                inputStrukText.setError(null);
                            }
                            saveSharedPasca();
                            getsavePasca();
                            previewPrint();
                            if (!error) {
                                intent = new Intent(CONTEXT, PreviewPascabayar.class);
                                putExtra();
                                Log.e(TAG, "Send status " + inputGet);
                                if (extra) new Handler().postDelayed(() -> startActivity(intent), 500);
                            }
                        }
                        break;
                    // Same sequence using the type 2 file and preview.
                    case 2:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            } else {
                                inputStrukText.setError(null);
                            }
                            saveSharedBpjs();
                            getsaveBpjs();
                            previewPrint();
                            if (!error) {
                                intent = new Intent(CONTEXT, PreviewBpjs.class);
                                putExtra();
                                Log.e(TAG, "Send status " + inputGet);
                                if (extra) new Handler().postDelayed(() -> startActivity(intent), 500);
                            }
                        }
                        break;
                    // Same sequence using the type 3 file and preview.
                    case 3:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            } else {
                                inputStrukText.setError(null);
                            }
                            saveSharedPdam();
                            getsavePdam();
                            previewPrint();
                            if (!error) {
                                intent = new Intent(CONTEXT, PreviewPdam.class);
                                putExtra();
                                Log.e(TAG, "Send status " + inputGet);
                                if (extra) new Handler().postDelayed(() -> startActivity(intent), 500);
                            }
                        }
                        break;
                    // Same sequence using the type 4 file and preview.
                    case 4:
                        if (TextUtils.isEmpty(inputGet)) {
                            inputStrukText.setError(REQUIRED);
                        } else {
                            if (validate()) {
                                return;
                            } else {
                                inputStrukText.setError(null);
                            }
                            saveSharedTelkom();
                            getsaveTelkom();
                            previewPrint();
                            if (!error) {
                                intent = new Intent(CONTEXT, PreviewTelkom.class);
                                putExtra();
                                Log.e(TAG, "Send status " + inputGet);
                                if (extra) new Handler().postDelayed(() -> startActivity(intent), 500);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Snapshots every input into the *Get fields and resets extra so a later launch needs a fresh
     * putExtra.
     */
    private void getData() {
        // Uppercased but not trimmed, so the line breaks that previewPrint splits on are kept.
        inputGet = Objects.requireNonNull(inputStrukText.getText()).toString().toUpperCase();
        // All whitespace is removed from line-number inputs, so " 2 + 3 " is stored as "2+3".
        awalTglGet = Objects.requireNonNull(awalTglInput.getText()).toString().replaceAll("\\s+", "");
        awalNomGet = Objects.requireNonNull(awalNomInput.getText()).toString().replaceAll("\\s+", "");
        awalIdGet = Objects.requireNonNull(awalIdInput.getText()).toString().replaceAll("\\s+", "");
        awalNamaGet = Objects.requireNonNull(awalNamaInput.getText()).toString().replaceAll("\\s+", "");
        awalTokenGet = Objects.requireNonNull(awalTokenInput.getText()).toString().replaceAll("\\s+", "");
        awalBlGet = Objects.requireNonNull(awalBlInput.getText()).toString().replaceAll("\\s+", "");
        awalTrfGet = Objects.requireNonNull(awalTrfInput.getText()).toString().replaceAll("\\s+", "");
        awalDayaGet = Objects.requireNonNull(awalDayaInput.getText()).toString().replaceAll("\\s+", "");
        awalkwhGet = Objects.requireNonNull(awalkwhInput.getText()).toString().replaceAll("\\s+", "");
        awalSmGet = Objects.requireNonNull(awalSmInput.getText()).toString().replaceAll("\\s+", "");
        awalRefGet = Objects.requireNonNull(awalRefInput.getText()).toString().replaceAll("\\s+", "");
        awalTagGet = Objects.requireNonNull(awalTagInput.getText()).toString().replaceAll("\\s+", "");
        awalAdmGet = Objects.requireNonNull(awalAdmInput.getText()).toString().replaceAll("\\s+", "");
        extra = false;
    }


    /**
     * Loads the type 0 file into the *SaveGet fields; an absent key reads as an empty string,
     * which previewPrint treats as "field not used", and an absent flag reads as false.
     */
    private void getsavePra() {
        sharePraB = CONTEXT.getSharedPreferences("PraSetupB", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePraB.getString("awalTgl", "");
        awalNomSaveGet = sharePraB.getString("awalNom", "");
        awalIdSaveGet = sharePraB.getString("awalId", "");
        awalNamaSaveGet = sharePraB.getString("awalNama", "");
        awalTokenSaveGet = sharePraB.getString("awalToken", "");
        awalBlSaveGet = sharePraB.getString("awalBl", "");
        awalTrfSaveGet = sharePraB.getString("awalTrf", "");
        awalDayaSaveGet = sharePraB.getString("awalDaya", "");
        awalkwhSaveGet = sharePraB.getString("awalkwh", "");
        awalSmSaveGet = sharePraB.getString("awalSm", "");
        awalRefSaveGet = sharePraB.getString("awalRef", "");
        awalTagSaveGet = sharePraB.getString("awalTag", "");
        awalAdmSaveGet = sharePraB.getString("awalAdm", "");
        // The checkbox state is stored per receipt type, so switching types also switches the
        // checkbox.
        tagCheck = sharePraB.getBoolean("tCheck", false);
    }

    /**
     * Same loading for the type 1 file, with the same keys and defaults.
     */
    private void getsavePasca() {
        sharePascaB = CONTEXT.getSharedPreferences("PascaSetupB", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePascaB.getString("awalTgl", "");
        awalNomSaveGet = sharePascaB.getString("awalNom", "");
        awalIdSaveGet = sharePascaB.getString("awalId", "");
        awalNamaSaveGet = sharePascaB.getString("awalNama", "");
        awalTokenSaveGet = sharePascaB.getString("awalToken", "");
        awalBlSaveGet = sharePascaB.getString("awalBl", "");
        awalTrfSaveGet = sharePascaB.getString("awalTrf", "");
        awalDayaSaveGet = sharePascaB.getString("awalDaya", "");
        awalkwhSaveGet = sharePascaB.getString("awalkwh", "");
        awalSmSaveGet = sharePascaB.getString("awalSm", "");
        awalRefSaveGet = sharePascaB.getString("awalRef", "");
        awalTagSaveGet = sharePascaB.getString("awalTag", "");
        awalAdmSaveGet = sharePascaB.getString("awalAdm", "");
        tagCheck = sharePascaB.getBoolean("tCheck", false);
    }

    /**
     * Same loading for the type 2 file.
     */
    private void getsaveBpjs() {
        shareBpjsB = CONTEXT.getSharedPreferences("BpjsSetupB", Context.MODE_PRIVATE);
        awalTglSaveGet = shareBpjsB.getString("awalTgl", "");
        awalNomSaveGet = shareBpjsB.getString("awalNom", "");
        awalIdSaveGet = shareBpjsB.getString("awalId", "");
        awalNamaSaveGet = shareBpjsB.getString("awalNama", "");
        awalTokenSaveGet = shareBpjsB.getString("awalToken", "");
        awalBlSaveGet = shareBpjsB.getString("awalBl", "");
        awalTrfSaveGet = shareBpjsB.getString("awalTrf", "");
        awalDayaSaveGet = shareBpjsB.getString("awalDaya", "");
        awalkwhSaveGet = shareBpjsB.getString("awalkwh", "");
        awalSmSaveGet = shareBpjsB.getString("awalSm", "");
        awalRefSaveGet = shareBpjsB.getString("awalRef", "");
        awalTagSaveGet = shareBpjsB.getString("awalTag", "");
        awalAdmSaveGet = shareBpjsB.getString("awalAdm", "");
        tagCheck = shareBpjsB.getBoolean("tCheck", false);
    }

    /**
     * Same loading for the type 3 file.
     */
    private void getsavePdam() {
        sharePdamB = CONTEXT.getSharedPreferences("PdamSetupB", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePdamB.getString("awalTgl", "");
        awalNomSaveGet = sharePdamB.getString("awalNom", "");
        awalIdSaveGet = sharePdamB.getString("awalId", "");
        awalNamaSaveGet = sharePdamB.getString("awalNama", "");
        awalTokenSaveGet = sharePdamB.getString("awalToken", "");
        awalBlSaveGet = sharePdamB.getString("awalBl", "");
        awalTrfSaveGet = sharePdamB.getString("awalTrf", "");
        awalDayaSaveGet = sharePdamB.getString("awalDaya", "");
        awalkwhSaveGet = sharePdamB.getString("awalkwh", "");
        awalSmSaveGet = sharePdamB.getString("awalSm", "");
        awalRefSaveGet = sharePdamB.getString("awalRef", "");
        awalTagSaveGet = sharePdamB.getString("awalTag", "");
        awalAdmSaveGet = sharePdamB.getString("awalAdm", "");
        tagCheck = sharePdamB.getBoolean("tCheck", false);
    }

    /**
     * Same loading for the type 4 file.
     */
    private void getsaveTelkom() {
        shareTelkomB = CONTEXT.getSharedPreferences("TelkomSetupB", Context.MODE_PRIVATE);
        awalTglSaveGet = shareTelkomB.getString("awalTgl", "");
        awalNomSaveGet = shareTelkomB.getString("awalNom", "");
        awalIdSaveGet = shareTelkomB.getString("awalId", "");
        awalNamaSaveGet = shareTelkomB.getString("awalNama", "");
        awalTokenSaveGet = shareTelkomB.getString("awalToken", "");
        awalBlSaveGet = shareTelkomB.getString("awalBl", "");
        awalTrfSaveGet = shareTelkomB.getString("awalTrf", "");
        awalDayaSaveGet = shareTelkomB.getString("awalDaya", "");
        awalkwhSaveGet = shareTelkomB.getString("awalkwh", "");
        awalSmSaveGet = shareTelkomB.getString("awalSm", "");
        awalRefSaveGet = shareTelkomB.getString("awalRef", "");
        awalTagSaveGet = shareTelkomB.getString("awalTag", "");
        awalAdmSaveGet = shareTelkomB.getString("awalAdm", "");
        tagCheck = shareTelkomB.getBoolean("tCheck", false);
    }


    /**
     * Writes the *Get snapshot to the type 0 file; getData must have run first or stale or null
     * values are written.
     */
    private void saveSharedPra() {
        sharePraB = CONTEXT.getSharedPreferences("PraSetupB", Context.MODE_PRIVATE);
        editor = sharePraB.edit();
        // Clearing first removes every key from this file in the same commit, leaving exactly the
        // thirteen strings and the flag written below.
        editor.clear();

        editor.putString("awalTgl", awalTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("awalAdm", awalAdmGet);
        // Stores the checkbox as it is now, not the tagCheck value loaded earlier.
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
        } else {
            editor.putBoolean("tCheck", false);
        }
        // apply() commits to memory at once and writes to disk in the background, so the getsave*
        // call that follows in onClick already sees the new values.
        editor.apply();
    }

    /**
     * Same write for the type 1 file; the extra apply() calls commit the same pending edits again.
     */
    private void saveSharedPasca() {
        sharePascaB = CONTEXT.getSharedPreferences("PascaSetupB", Context.MODE_PRIVATE);
        editor = sharePascaB.edit();
        editor.clear();

        editor.putString("awalTgl", awalTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("awalAdm", awalAdmGet);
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
     * Same write for the type 2 file.
     */
    private void saveSharedBpjs() {
        shareBpjsB = CONTEXT.getSharedPreferences("BpjsSetupB", Context.MODE_PRIVATE);
        editor = shareBpjsB.edit();
        editor.clear();

        editor.putString("awalTgl", awalTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("awalAdm", awalAdmGet);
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
     * Same write for the type 3 file.
     */
    private void saveSharedPdam() {
        sharePdamB = CONTEXT.getSharedPreferences("PdamSetupB", Context.MODE_PRIVATE);
        editor = sharePdamB.edit();
        editor.clear();

        editor.putString("awalTgl", awalTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("awalAdm", awalAdmGet);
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
     * Same write for the type 4 file.
     */
    private void saveSharedTelkom() {
        shareTelkomB = CONTEXT.getSharedPreferences("TelkomSetupB", Context.MODE_PRIVATE);
        editor = shareTelkomB.edit();
        editor.clear();

        editor.putString("awalTgl", awalTglGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("awalAdm", awalAdmGet);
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
     * Copies the resolved result* strings into the intent under the *Get key names; intent must
     * already be created by the calling branch.
     */
    private void putExtra() {
        intent.putExtra("mManual", "Manual");
        intent.putExtra("awalTglGet", resultTgl);
        intent.putExtra("awalNomGet", resultNom);
        intent.putExtra("awalIdGet", resultId);
        intent.putExtra("awalNamaGet", resultNama);
        intent.putExtra("awalTokenGet", resultToken);
        intent.putExtra("awalBlGet", resultBl);
        intent.putExtra("awalTrfGet", resultTrf);
        intent.putExtra("awalDayaGet", resultDaya);
        intent.putExtra("awalkwhGet", resultkwh);
        intent.putExtra("awalSmGet", resultSm);
        intent.putExtra("awalRefGet", resultRef);
        intent.putExtra("awalTagGet", resultTag);
        intent.putExtra("awalAdmGet", resultAdm);
        // Sends the live checkbox state rather than the saved flag.
        intent.putExtra("tCheck", ttagCheck.isChecked());
        // Marks the intent as filled so onClick will schedule the launch.
        extra = true;
    }

    /**
     * Turns each saved line number into the text of that 1-based line of the pasted receipt; each
     * field is resolved in its own try block so one bad field does not stop the rest.
     */
    private void previewPrint() {
        // Reset first so only failures from this run block the preview.
        error = false;
        // Re-snapshots the inputs and resets extra; the token and period "+" checks below read
        // these fresh *Get values.
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }

        // Lines are split on "\n" only; a trailing empty line is dropped by split, so it cannot be
        // addressed.
        String[] list = inputGet.split("\n");
        Log.d("Listinput", Arrays.toString(list));

        // Example: pasted text "A\nB\nC" with a saved value "3" resolves to "C"; "0" or "4"
        // indexes outside the array and is reported as INVALID.
        try {
            if (!awalTglSaveGet.isEmpty()) {
                // "tgl+jam" form joins two lines with one space: "1+2" on "A\nB" gives "A B".
                if (awalTglSaveGet.contains("+")) {
                    // split drops trailing empty parts, so "2+" yields one element and reading
                    // result[1] throws, reported as INVALID; "+2" yields an empty first part,
                    // which fails parseInt and is reported as WRONG.
                    String[] result = awalTglSaveGet.split(Pattern.quote("+"));
                    String tgl = result[0];
                    String jam = result[1];
                    resultTgl = list[Integer.parseInt(tgl) - 1] + " " + list[Integer.parseInt(jam) - 1];
                } else {
                    resultTgl = list[Integer.parseInt(awalTglSaveGet) - 1];
                }
            } else {
                resultTgl = "";
            }
        } catch (NumberFormatException e) {
            awalTglInput.setError(WRONG);
            awalTglInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalTglInput.setError(INVALID);
            awalTglInput.requestFocus();
            error = true;
        }

        // The nominal line is reduced to its digits and divided by 1000.
        try {
            if (!awalNomSaveGet.isEmpty()) {
                // A non-numeric line number throws here and reaches the outer WRONG handler.
                String namnop = list[Integer.parseInt(awalNomSaveGet) - 1];
                // Example: "RP 20.000" becomes "20000", which the steps below turn into "20".
                namnop = namnop.replaceAll("[^0-9]", "");
                Log.d("List", namnop);
                try {
                    // Stays 0 for four digits or fewer, so "5000" yields "0".
                    int i = 0;
                    // Integer division truncates: "25500" gives 25.
                    if (namnop.length() > 4) {
                        i = Integer.parseInt(namnop) / 1000;
                    }
                    resultNom = String.valueOf(i);
                }catch (Exception e){
                    awalNomInput.setError(INVALID);
                    awalNomInput.requestFocus();
                    resultNom = "";
                    error = true;
                }
            } else {
                resultNom = "";
            }
        } catch (NumberFormatException e) {
            awalNomInput.setError(WRONG);
            awalNomInput.requestFocus();
            resultNom = "";
            error = true;
        } catch (Exception e) {
            awalNomInput.setError(INVALID);
            awalNomInput.requestFocus();
            resultNom = "";
            error = true;
        }

        // Single-line field: the saved number picks one line with no further processing.
        try {
            if (!awalIdSaveGet.isEmpty()) {
                // Example: saved "2" on text "X\nY" gives "Y".
                resultId = list[Integer.parseInt(awalIdSaveGet) - 1];
            } else {
                resultId = "";
            }
        } catch (NumberFormatException e) {
            awalIdInput.setError(WRONG);
            awalIdInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalIdInput.setError(INVALID);
            awalIdInput.requestFocus();
            error = true;
        }

        // Name accepts the same "a+b" form as the date, joining two lines with a space.
        try {
            if (!awalNamaSaveGet.isEmpty()) {
                // Example: "3+4" on "A\nB\nC\nD" gives "C D".
                if (awalNamaSaveGet.contains("+")) {
                    String[] result = awalNamaSaveGet.split(Pattern.quote("+"));
                    String nama = result[0];
                    String slash = result[1];
                    resultNama = list[Integer.parseInt(nama) - 1] + " " + list[Integer.parseInt(slash) - 1];
                } else {
                    resultNama = list[Integer.parseInt(awalNamaSaveGet) - 1];
                }
            } else {
                resultNama = "";
            }
        } catch (NumberFormatException e) {
            awalNamaInput.setError(WRONG);
            awalNamaInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalNamaInput.setError(INVALID);
            awalNamaInput.requestFocus();
            error = true;
        }

        // Emptiness comes from the saved value but the "+" test reads the live input; in the
        // preview flow both hold the same string because onClick saves and reloads right before
        // this runs.
        try {
            if (!awalTokenSaveGet.isEmpty()) {
                // Example: "2+3" on "A\nB\nC" gives "B C"; without "+", the saved value is used as
                // one line number.
                if (awalTokenGet.contains("+")) {
                    String[] result = awalTokenGet.split(Pattern.quote("+"));
                    String token = result[0];
                    String plus = result[1];
                    resultToken = list[Integer.parseInt(token) - 1] + " " + list[Integer.parseInt(plus) - 1];
                } else {
                    resultToken = list[Integer.parseInt(awalTokenSaveGet) - 1];
                }
            } else {
                resultToken = "";
            }
        } catch (NumberFormatException e) {
            awalTokenInput.setError(WRONG);
            awalTokenInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalTokenInput.setError(INVALID);
            awalTokenInput.requestFocus();
            error = true;
        }

        // Period follows the same split between live input for the "+" test and saved value for
        // the single-number case.
        try {
            if (!awalBlSaveGet.isEmpty()) {
                if (awalBlGet.contains("+")) {
                    String[] result = awalBlGet.split(Pattern.quote("+"));
                    String bl = result[0];
                    String th = result[1];
                    resultBl = list[Integer.parseInt(bl) - 1] + " " + list[Integer.parseInt(th) - 1];
                } else {
                    resultBl = list[Integer.parseInt(awalBlSaveGet) - 1];
                }
            } else {
                resultBl = "";
            }
        } catch (NumberFormatException e) {
            awalBlInput.setError(WRONG);
            awalBlInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalBlInput.setError(INVALID);
            awalBlInput.requestFocus();
            error = true;
        }

        // Tariff, power, kWh, meter and reference each resolve one line as-is, with the same WRONG
        // and INVALID handling as the customer field.
        try {
            if (!awalTrfSaveGet.isEmpty()) {
                resultTrf = list[Integer.parseInt(awalTrfSaveGet) - 1];
            } else {
                resultTrf = "";
            }
        } catch (NumberFormatException e) {
            awalTrfInput.setError(WRONG);
            awalTrfInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalTrfInput.setError(INVALID);
            awalTrfInput.requestFocus();
            error = true;
        }

        // Power: one line copied unchanged.
        try {
            if (!awalDayaSaveGet.isEmpty()) {
                resultDaya = list[Integer.parseInt(awalDayaSaveGet) - 1];
            } else {
                resultDaya = "";
            }
        } catch (NumberFormatException e) {
            awalDayaInput.setError(WRONG);
            awalDayaInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalDayaInput.setError(INVALID);
            awalDayaInput.requestFocus();
            error = true;
        }

        // kWh: one line copied unchanged.
        try {
            if (!awalkwhSaveGet.isEmpty()) {
                resultkwh = list[Integer.parseInt(awalkwhSaveGet) - 1];
            } else {
                resultkwh = "";
            }
        } catch (NumberFormatException e) {
            awalkwhInput.setError(WRONG);
            awalkwhInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalkwhInput.setError(INVALID);
            awalkwhInput.requestFocus();
            error = true;
        }

        // Meter: one line copied unchanged.
        try {
            if (!awalSmSaveGet.isEmpty()) {
                resultSm = list[Integer.parseInt(awalSmSaveGet) - 1];
            } else {
                resultSm = "";
            }
        } catch (NumberFormatException e) {
            awalSmInput.setError(WRONG);
            awalSmInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalSmInput.setError(INVALID);
            awalSmInput.requestFocus();
            error = true;
        }

        // Reference: one line copied unchanged.
        try {
            if (!awalRefSaveGet.isEmpty()) {
                resultRef = list[Integer.parseInt(awalRefSaveGet) - 1];
            } else {
                resultRef = "";
            }
        } catch (NumberFormatException e) {
            awalRefInput.setError(WRONG);
            awalRefInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalRefInput.setError(INVALID);
            awalRefInput.requestFocus();
            error = true;
        }

        // The bill line is reduced to digits only, without the division used for the nominal.
        try {
            if (!awalTagSaveGet.isEmpty()) {
                resultTag = list[Integer.parseInt(awalTagSaveGet) - 1];
                // Example: "RP 150.000" becomes "150000"; a line with no digits becomes an empty
                // string and raises no error.
                resultTag = resultTag.replaceAll("[^0-9]", "");
                Log.d("List",resultTag);
            } else {
                resultTag = "";
            }
        } catch (NumberFormatException e) {
            awalTagInput.setError(WRONG);
            awalTagInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalTagInput.setError(INVALID);
            awalTagInput.requestFocus();
            error = true;
        }

        // Admin fee is reduced to digits the same way as the bill.
        try {
            if (!awalAdmSaveGet.isEmpty()) {
                resultAdm = list[Integer.parseInt(awalAdmSaveGet) - 1];
                // Example: "ADM RP 2.500" becomes "2500".
                resultAdm = resultAdm.replaceAll("[^0-9]", "");
            } else {
                resultAdm = "";
            }

        } catch (NumberFormatException e) {
            awalAdmInput.setError(WRONG);
            awalAdmInput.requestFocus();
            error = true;
        } catch (Exception e) {
            awalAdmInput.setError(INVALID);
            awalAdmInput.requestFocus();
            error = true;
        }
    }

}
