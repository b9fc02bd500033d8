/*
 * Provides a settings screen where the user pastes a receipt text, picks one of five receipt types
 * from a spinner, and types pairs of marker texts used to cut values out of that receipt. Each
 * type keeps its own SharedPreferences file. Changing the spinner shows the rows that type uses,
 * relabels them, and loads that file into the inputs. Save reads the inputs and writes them to the
 * chosen file. Preview also checks the required markers, saves, and runs the type's extraction
 * routine; it opens the matching preview activity only when that routine set no error. State moves
 * through fields rather than parameters: spinStrukValue picks the branch everywhere, and the Get
 * and SaveGet strings carry values between getData, the getsave methods, setTextData and the save
 * and preview methods.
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
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brouding.blockbutton.BlockButton;
import com.google.android.material.snackbar.Snackbar;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.preview.PreviewHp;
import com.torvitra.struk.preview.PreviewKredit;
import com.torvitra.struk.preview.PreviewPulsa;
import com.torvitra.struk.preview.PreviewTv;
import com.torvitra.struk.preview.PreviewVoucher;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Holds every widget and every piece of state in fields, so the order in which getData, the
 * getsave methods and setTextData run decides what the inputs and the preference files hold.
 * Clicks on the save and preview buttons arrive through onClick, which this class implements.
 */
public class SetupTextFragment2 extends BaseFragment implements
        View.OnClickListener {

    private static final String TAG = "SetupTextFragment2";
    private View view;
    /**
     * Handle to the Pulsa preference file. getsavePulsa and saveSharedPulsa both reassign it with
     * getSharedPreferences before using it, so no other method needs to set it.
     */
    private SharedPreferences sharePulsa;
    /**
     * Shared editor slot. Each saveShared method replaces it with a fresh edit() of its own file
     * and applies it before returning, so one type's edits are never applied to another type's
     * file.
     */
    private SharedPreferences.Editor editor;
    /**
     * Handles to the other four per-type files, each reassigned by its own getsave and saveShared
     * method before use, in the same way as sharePulsa.
     */
    private SharedPreferences shareVoucher, shareKredit, sharePascaHp, shareTv;
    /**
     * Field error shown when the receipt input or a required marker is empty at preview time.
     */
    private static final String REQUIRED = "Text is empty";
    /**
     * Field error shown when extraction cannot find a marker in the receipt or cannot use the
     * index after a plus sign.
     */
    private static final String INVALID = "Invalid Text";
    /**
     * Inputs come in pairs per value. The awal field holds the text that the value follows in the
     * receipt and the akhir field holds the text that ends it. awalSnInput has no partner because
     * it only cuts out a section of the receipt. inputStrukText holds the pasted receipt itself.
     */
    private MaterialEditText inputStrukText, awalTglInput, akhirTglInput, awalNomInput, akhirNomInput, awalIdInput,
            akhirIdInput, awalSnInput, awalNamaInput, akhirNamaInput, awalkwhInput, akhirkwhInput, awalTokenInput, akhirTokenInput,
            awalDayaInput, akhirDayaInput, awalSmInput, akhirSmInput, awalRefInput, akhirRefInput, awalBlInput,
            akhirBlInput, awalTrfInput, akhirTrfInput, awalTagInput, akhirTagInput, awalAdmInput, akhirAdmInput;
    /**
     * At most one of these two icons is visible after each edit, driven by the watcher on
     * inputStrukText.
     */
    private ImageView clearStrukInput, pasteStrukInput;
    /**
     * getData fills the Get fields with an uppercased snapshot of the inputs. The preview routines
     * use those markers on inputGet and write what they cut out into the result fields.
     */
    private String
            inputGet, awalNomGet, akhirNomGet, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet,
            awalTglGet, akhirTglGet, awalkwhGet, akhirkwhGet, awalTokenGet, akhirTokenGet, awalDayaGet, akhirDayaGet, awalSmGet, akhirSmGet,
            awalRefGet, akhirRefGet, awalBlGet, akhirBlGet, awalTrfGet, akhirTrfGet, awalTagGet, akhirTagGet, awalAdmGet, akhirAdmGet,
            resultTgl, resultNom, resultId, resultSn, resultNama, resultkwh, resultToken, resultDaya, resultSm, resultRef, resultBl,
            resultTrf, resultTag, resultAdm;
    /**
     * A getsave method loads these from the current type's preference file, and setTextData pushes
     * them into the inputs. Keys that were never saved load as empty strings.
     */
    private String awalTglSaveGet, akhirTglSaveGet, awalNomSaveGet, akhirNomSaveGet, awalIdSaveGet, akhirIdSaveGet, awalSnSaveGet,
            awalNamaSaveGet, akhirNamaSaveGet, awalTokenSaveGet, akhirTokenSaveGet,
            awalBlSaveGet, akhirBlSaveGet, awalTrfSaveGet, akhirTrfSaveGet, awalDayaSaveGet,
            akhirDayaSaveGet, awalkwhSaveGet, akhirkwhSaveGet, awalSmSaveGet,
            akhirSmSaveGet, awalRefSaveGet, akhirRefSaveGet, awalTagSaveGet, akhirTagSaveGet, awalAdmSaveGet, akhirAdmSaveGet;
    /**
     * Picks the receipt type. Its index, 0 to 4, follows the order of JENIS_STRUK.
     */
    private MaterialSpinner spinStruk;
    /**
     * Row labels whose texts updateText changes per type. onCreateView also registers them as
     * click targets.
     */
    private TextView textId, textSn, textNom, textNama, textToken, textDaya, textRef, textBl, textTrf, textTag, textkwh,
            textSm, textAdm;
    /**
     * tagCheck starts null and only a getsave method gives it a value, so a getsave call must come
     * before setTextData unboxes it. The preview routines set error, and onClick reads it to
     * decide whether to open the preview.
     */
    private Boolean tagCheck, error = false;
    /**
     * saveShared stores this checkbox's state under tCheck, and setTextData restores it from
     * tagCheck.
     */
    private CheckBox ttagCheck;
    /**
     * Follows the spinner: set at the first load and by its item-selected listener. It starts at
     * 0, which is Pulsa.
     */
    private int spinStrukValue;
    /**
     * Row containers that the layout methods show or hide per type. layTgl is the exception: only
     * tglSet in spinStrukListener controls it.
     */
    private LinearLayout layNominal, layPel, laySn, layNama, layToken, layTarif, layDaya,
            layKwh, layBln, laySm, layRef, layTag, layAdmT, layCtag, layTgl;
    /**
     * Two alternative root containers. LayUIControl makes exactly one of them visible, depending
     * on strPro.
     */
    private RelativeLayout setup2, setup21;
    /**
     * The hosting activity, captured in onCreateView. Every preference lookup, toast, dialog and
     * intent in this class goes through it.
     */
    private Context CONTEXT;
    /**
     * Spinner entries. The position of each entry is the spinStrukValue that selects its layout,
     * its preference file and its preview activity in spintrukSwitch and onClick, so reordering
     * the array remaps all three.
     */
    private static final String[] JENIS_STRUK = {
            "Pulsa",
            "Voucher",
            "Finance",
            "Hp Pasca",
            "Tv Pasca"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * OnCreateView
     * Inflate layout dan gunakan untuk initUIControl
     * Kemudian load data shared preferences dan lakukan control untuk button2
     */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.setup_text_fragment2,
                container, false);
        // Captured here, before any helper that needs a context runs; it stays the same for the
        // fragment's lifetime.
        CONTEXT = getActivity();
        // Runs before LayUIControl and spinStrukListener, which read the inherited strPro and
        // tglSet.
        getSettingBoolean(CONTEXT);
        // Must come before every other step here, because each of them reads widgets that
        // InitUIControl looks up.
        InitUIControl();
        // Looks up the row containers that the layout methods toggle and picks the root container,
        // so it must run before spinStrukListener shows the first layout.
        LayUIControl();
        // getpref is inherited. onResume calls it again each time the fragment comes back to the
        // foreground.
        getpref(CONTEXT);
        // Both buttons report to this fragment's onClick, which tells them apart by view id.
        BlockButton saveSetup2 = view.findViewById(R.id.savesetup2);
        BlockButton previewSetup2 = view.findViewById(R.id.previewsetup2);
        saveSetup2.setOnClickListener(this);
        previewSetup2.setOnClickListener(this);
        // Attaches the watcher and the clear and paste handlers for the receipt input.
        inputTextListener();
        // Called before any spinner listener is attached, so this selection shows no snackbar.
        spinStruk.setSelectedIndex(0);
        // Fills the spinner, installs its listeners, then reads back the selected index and runs
        // spintrukSwitch once, so the Pulsa rows and saved values appear when the view is created.
        spinStrukListener();
        // Each label is routed to the same onClick as the two buttons.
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
        // Empties all marker inputs right after spinStrukListener filled them. The saved values
        // come back when onResume, which follows onCreateView in the fragment lifecycle, calls
        // spintrukSwitch.
        clearTextListener();
        return view;
    }

    /**
     * If user Pro, then show layout for user Pro
     * Else show layout for free user
     */

    private void LayUIControl() {
        // Looks up each row container once, so the layout methods can toggle them without
        // searching the view again.
        layNominal = view.findViewById(R.id.nominal);
        layPel = view.findViewById(R.id.pel);
        laySn = view.findViewById(R.id.sn);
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
        layTgl = view.findViewById(R.id.tglLay);
        setup2 = view.findViewById(R.id.setup2);
        setup21 = view.findViewById(R.id.setup21);
        // strPro is inherited from BaseFragment, and only its value decides which of the two roots
        // is shown.
        if (strPro) {
            setup2.setVisibility(View.VISIBLE);
            setup21.setVisibility(View.GONE);
        } else {
            setup2.setVisibility(View.GONE);
            setup21.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Memunculkan setiap layout pulsa, voucher, finance, hp pasca, atau tv pasca
     * Jika spinner tidak di click, maka layout pulsa yang akan ditampilkan
     */

    private void spinStrukListener() {
        // The five names become the spinner entries. Their positions are the values that
        // spintrukSwitch and onClick switch on.
        spinStruk.setItems(JENIS_STRUK);
        // The date row depends only on tglSet being 1 and is set once here. No layout method
        // touches layTgl, so the date row keeps this state across type changes.
        if (tglSet == 1) {
            layTgl.setVisibility(View.VISIBLE);
        } else {
            layTgl.setVisibility(View.GONE);
        }
        // Records the position and reloads the form for that type. The value also picks the
        // preference file onClick() saves to and the extraction routine the preview runs.
        spinStruk.setOnItemSelectedListener((view, position, id, item) -> {
            // Confirms the pick with a short snackbar. Its message text is recoloured white
            // through the material library's snackbar_text view.
            Snackbar snackbar = Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            spinStrukValue = position;
            spintrukSwitch();
        });

        // Only shows a notice. spinStrukValue and the inputs keep their current values.
        spinStruk.setOnNothingSelectedListener(spinner -> {
            Snackbar snackbar = Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        });
        // Reads the index set in onCreateView, so the first load matches the spinner without
        // waiting for the user to pick.
        spinStrukValue = spinStruk.getSelectedIndex();
        spintrukSwitch();
    }

    private void spintrukSwitch() {
        // Each case runs the same four steps in this order: show the type's rows, relabel them,
        // load the type's file into the SaveGet fields, then copy those into the inputs.
        // setTextData must follow the getsave call because it reads the values that call just
        // loaded. A value outside 0 to 4 changes nothing.
        switch (spinStrukValue) {
            case 0:
                layoutPulsa();
                updateText();
                getsavePulsa();
                setTextData();
                break;
            case 1:
                layoutVoucher();
                updateText();
                getsaveVoucher();
                setTextData();
                break;
            case 2:
                layoutKredit();
                updateText();
                getsaveKredit();
                setTextData();
                break;
            case 3:
                layoutPascaHp();
                updateText();
                getsavePascaHp();
                setTextData();
                break;
            case 4:
                layoutTv();
                updateText();
                getsaveTv();
                setTextData();
                break;
        }
    }

    /**
     * Memberikan text untuk masing2 layout
     */

    private void updateText() {
        // Finance relabels the tarif, daya and bl rows, and the other four types use the default
        // labels for them. Among those four, only Hp Pasca gives the token row its own text. For
        // example, spinStrukValue 3 sets textToken to denda and textTrf to tarif.
        if (spinStrukValue == 2) {
            textTrf.setText(R.string.tenor);
            textDaya.setText(R.string.angsuran);
            textBl.setText(R.string.tempo);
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
        // Only Pulsa labels this row as a nominal; every other type shows the product-code label
        // here.
        if (spinStrukValue == 0) {
            textNom.setText(R.string.nominal);
        } else {
            textNom.setText(R.string.kode_produk2);
        }
        // Voucher labels the ref and tag rows as voucher and price; all other types use the ref
        // and tagihan labels.
        if (spinStrukValue == 1) {
            textRef.setText(R.string.voucher);
            textTag.setText(R.string.harga);
        } else {
            textRef.setText(R.string.ref);
            textTag.setText(R.string.tagihan);
        }
    }

    /**
     * Isi layout pulsa
     */

    private void layoutPulsa() {
        // Pulsa shows only the nominal, customer-id, sn and ref rows. The token, kwh and sm rows
        // are hidden in all five layout methods of this class.
        layNominal.setVisibility(View.VISIBLE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.GONE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.GONE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.GONE);
        layAdmT.setVisibility(View.GONE);
        layCtag.setVisibility(View.GONE);
    }

    /**
     * Isi layout voucher
     */

    private void layoutVoucher() {
        // Voucher shows the same rows as Pulsa plus the tag row, which updateText labels as price.
        layNominal.setVisibility(View.VISIBLE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.GONE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.GONE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.GONE);
        layCtag.setVisibility(View.GONE);
    }

    /**
     * Isi layout kredit
     */

    private void layoutKredit() {
        // Finance shows every row except token, kwh and sm, including the tarif, daya and bl rows
        // that updateText relabels for it.
        layNominal.setVisibility(View.VISIBLE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.GONE);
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
     * Isi layout pasca hp
     */

    private void layoutPascaHp() {
        // Hp Pasca shows name, bl, tag, admin and the ctag row on top of the four rows every type
        // shares, but not tarif or daya.
        layNominal.setVisibility(View.VISIBLE);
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
     * Isi layout tv pasca
     */

    private void layoutTv() {
        // Tv Pasca shows the same rows as Hp Pasca. The two differ only in updateText's token
        // label, and the token row is hidden for both.
        layNominal.setVisibility(View.VISIBLE);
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
     * Tombol clear dan paste untuk input struk.
     * Paste mengambil text dari clipboard ke input struk
     */

    private void inputTextListener() {
        // Shows the clear icon while the receipt input has text and the paste icon while it is
        // empty.
        inputStrukText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hides clear before each edit. onTextChanged runs right after and sets the final
                // state of both icons.
                clearStrukInput.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length of the whole new text decides. For example, pasting 20 characters
                // into the empty field shows clear and hides paste, and deleting the last
                // character swaps them back.
                if (s.length() > 0) {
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

        // Setting empty text fires the watcher, which brings the paste icon back.
        clearStrukInput.setOnClickListener(view -> inputStrukText.setText(""));
        // A null anywhere along the clipboard chain, from the service to the clip's text, ends in
        // the NullPointerException catch with a toast and leaves the input unchanged.
        pasteStrukInput.setOnClickListener(view -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                Objects.requireNonNull(clipboard);
                // requireNonNull turns an empty clipboard into a NullPointerException, so the
                // catch below handles it.
                ClipData clip = Objects.requireNonNull(clipboard.getPrimaryClip());
                // Only the first clip item is used. A non-text item has null text, and calling
                // toString on it throws into the same catch.
                String pasteTv = clip.getItemAt(0).getText().toString();
                // getTabText is inherited, and its result is what ends up in the input.
                SpannableStringBuilder ssb = getTabText(CONTEXT, pasteTv);
                // Clearing first fires the watcher for the empty state; the next setText fires it
                // again, so the icons end up matching the pasted text.
                inputStrukText.setText("");
                inputStrukText.setText(ssb);
            } catch (NullPointerException e) {
                // The user sees a toast saying nothing has been copied, and the receipt input
                // keeps its previous text.
                showToasty(CONTEXT, "Tidak ada Text yang telah di Copy", 3);
            }
        });
    }

    /**
     * Inisialisasi UI
     */

    private void InitUIControl() {
        // Looks up every widget by id once. No other method looks these fields up again, so this
        // must run before any method reads them.
        inputStrukText = view.findViewById(R.id.input_struk);
        clearStrukInput = view.findViewById(R.id.ivClearstruk);
        pasteStrukInput = view.findViewById(R.id.ivPastestruk);
        spinStruk = view.findViewById(R.id.jenis_struk);
        awalTglInput = view.findViewById(R.id.awal_tgl);
        akhirTglInput = view.findViewById(R.id.akhir_tgl);
        awalNomInput = view.findViewById(R.id.awal_nominal);
        akhirNomInput = view.findViewById(R.id.akhir_nominal);
        awalIdInput = view.findViewById(R.id.awal_id);
        akhirIdInput = view.findViewById(R.id.akhir_id);
        awalSnInput = view.findViewById(R.id.awal_sn);
        awalNamaInput = view.findViewById(R.id.awal_nama);
        akhirNamaInput = view.findViewById(R.id.akhir_nama);
        awalTokenInput = view.findViewById(R.id.awal_token);
        akhirTokenInput = view.findViewById(R.id.akhir_token);
        awalBlInput = view.findViewById(R.id.awal_bl);
        akhirBlInput = view.findViewById(R.id.akhir_bl);
        awalTrfInput = view.findViewById(R.id.awal_tarif);
        akhirTrfInput = view.findViewById(R.id.akhir_tarif);
        awalDayaInput = view.findViewById(R.id.awal_daya);
        akhirDayaInput = view.findViewById(R.id.akhir_daya);
        awalkwhInput = view.findViewById(R.id.awal_kwh);
        akhirkwhInput = view.findViewById(R.id.akhir_kwh);
        awalSmInput = view.findViewById(R.id.awal_sm);
        akhirSmInput = view.findViewById(R.id.akhir_sm);
        awalRefInput = view.findViewById(R.id.awal_ref);
        akhirRefInput = view.findViewById(R.id.akhir_ref);
        awalTagInput = view.findViewById(R.id.awal_tag);
        akhirTagInput = view.findViewById(R.id.akhir_tag);
        awalAdmInput = view.findViewById(R.id.awal_adm);
        akhirAdmInput = view.findViewById(R.id.akhir_adm);
        // Checkbox whose checked state is saved as tCheck and restored from tagCheck.
        ttagCheck = view.findViewById(R.id.ttag_check);
        textNom = view.findViewById(R.id.text_nominal);
        textId = view.findViewById(R.id.text_id);
        textSn = view.findViewById(R.id.text_sn);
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
        // The kwh end input gets a Done action on the soft keyboard.
        akhirkwhInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Ubah input text setiap Layout menjadi string kosong
     */

    private void clearTextListener() {
        // Clears every marker input but leaves the receipt input and the checkbox as they are.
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * load function getpref
     */

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "+++ ON RESUME +++");
        // Runs each time the fragment returns to the foreground, for example after coming back
        // from a preview activity, and fills the form of the chosen type back in.
        getpref(CONTEXT);
        spintrukSwitch();
    }

    /**
     * Masukkan data get prefrenece ke masing2 edit text
     */

    private void setTextData() {
        // BufferType.EDITABLE keeps the text editable. Every input receives the current type's
        // stored value, including rows the layout hides, so getData and the next save write those
        // hidden values back unchanged.
        awalTglInput.setText(awalTglSaveGet, TextView.BufferType.EDITABLE);
        akhirTglInput.setText(akhirTglSaveGet, TextView.BufferType.EDITABLE);
        awalNomInput.setText(awalNomSaveGet, TextView.BufferType.EDITABLE);
        akhirNomInput.setText(akhirNomSaveGet, TextView.BufferType.EDITABLE);
        awalIdInput.setText(awalIdSaveGet, TextView.BufferType.EDITABLE);
        akhirIdInput.setText(akhirIdSaveGet, TextView.BufferType.EDITABLE);
        awalSnInput.setText(awalSnSaveGet, TextView.BufferType.EDITABLE);
        awalNamaInput.setText(awalNamaSaveGet, TextView.BufferType.EDITABLE);
        akhirNamaInput.setText(akhirNamaSaveGet, TextView.BufferType.EDITABLE);
        awalTokenInput.setText(awalTokenSaveGet, TextView.BufferType.EDITABLE);
        akhirTokenInput.setText(akhirTokenSaveGet, TextView.BufferType.EDITABLE);
        awalBlInput.setText(awalBlSaveGet, TextView.BufferType.EDITABLE);
        akhirBlInput.setText(akhirBlSaveGet, TextView.BufferType.EDITABLE);
        awalTrfInput.setText(awalTrfSaveGet, TextView.BufferType.EDITABLE);
        akhirTrfInput.setText(akhirTrfSaveGet, TextView.BufferType.EDITABLE);
        awalDayaInput.setText(awalDayaSaveGet, TextView.BufferType.EDITABLE);
        akhirDayaInput.setText(akhirDayaSaveGet, TextView.BufferType.EDITABLE);
        awalkwhInput.setText(awalkwhSaveGet, TextView.BufferType.EDITABLE);
        akhirkwhInput.setText(akhirkwhSaveGet, TextView.BufferType.EDITABLE);
        awalSmInput.setText(awalSmSaveGet, TextView.BufferType.EDITABLE);
        akhirSmInput.setText(akhirSmSaveGet, TextView.BufferType.EDITABLE);
        awalRefInput.setText(awalRefSaveGet, TextView.BufferType.EDITABLE);
        akhirRefInput.setText(akhirRefSaveGet, TextView.BufferType.EDITABLE);
        awalTagInput.setText(awalTagSaveGet, TextView.BufferType.EDITABLE);
        akhirTagInput.setText(akhirTagSaveGet, TextView.BufferType.EDITABLE);
        awalAdmInput.setText(awalAdmSaveGet, TextView.BufferType.EDITABLE);
        akhirAdmInput.setText(akhirAdmSaveGet, TextView.BufferType.EDITABLE);

        // Unboxes tagCheck, so a getsave method must have run first; before that tagCheck is null
        // and this line would throw.
        if (!tagCheck) {
            ttagCheck.setChecked(false);
        } else {
            ttagCheck.setChecked(true);
        }
    }

    /**
     * Validasi input pada pulsa, voucher, finance, hp pasca, dan tv pasca
     * Pulsa divalidasi dengan input nominal dan ID pelanggan
     * Selain pulsa divalidasi dengan input tagihan dan ID pelanggan
     * Mengembalikan true jika ada input yang kosong
     */

    private boolean validate() {
        // Reads the Get fields, so getData must run first. Each empty required field gets REQUIRED
        // and a focus request, and each filled one has its old error cleared. The checks run in
        // order, so the last empty field ends with focus: if both awalNom and akhirId are empty,
        // akhirId is focused.
        boolean valid = true;
        // Pulsa requires both nominal markers and both id markers.
        if (spinStrukValue == 0) {
            if (TextUtils.isEmpty(awalNomGet)) {
                awalNomInput.setError(REQUIRED);
                awalNomInput.requestFocus();
                valid = false;
            } else {
                // Clears an error left by an earlier check, so only current problems stay marked.
                awalNomInput.setError(null);
            }

            if (TextUtils.isEmpty(akhirNomGet)) {
                akhirNomInput.setError(REQUIRED);
                akhirNomInput.requestFocus();
                valid = false;
            } else {
                akhirNomInput.setError(null);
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
            // Every other type requires both tag markers and both id markers instead of the
            // nominal pair. The extraction routines for these types read the tag pair without an
            // emptiness check.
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

        // Returns true when at least one required field was empty, and onClick stops on true.
        return !valid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Menyimpan input ke SharedPreferences, atau menampilkan preview struk
     */

    @Override
    public void onClick(View view) {
        // Both buttons start with getData, so every later step sees the current inputs. Save
        // writes to the type's file without checks. Preview checks the receipt and the required
        // markers, saves, extracts, and opens the preview only when extraction left error false.
        int id = view.getId();
        if (id == R.id.savesetup2) {
            getData();
            // Save stores empty fields as empty strings, and the getsave methods restore them as
            // empty strings.
            switch (spinStrukValue) {
                case 0:
                    saveSharedPulsa();
                    showToasty(CONTEXT,"Menyimpan data berhasil",2);
                    break;
                case 1:
                    saveSharedVoucher();
                    showToasty(CONTEXT,"Menyimpan data berhasil",2);
                    break;
                case 2:
                    // Kredit
                    saveSharedKredit();
                    showToasty(CONTEXT,"Menyimpan data berhasil",2);
                    break;
                case 3:
                    // Pasca Hp
                    saveSharedPascaHp();
                    showToasty(CONTEXT,"Menyimpan data berhasil",2);
                    break;
                case 4:
                    // Tv
                    saveSharedTv();
                    showToasty(CONTEXT,"Menyimpan data berhasil",2);
                    break;
            }

        } else if (id == R.id.previewsetup2) {
            getData();
            // Read before the branch, but it only matters after extraction succeeds, where it
            // chooses between starting the preview and the inherited DialogAppear.
            boolean status = isOnline(CONTEXT);
            switch (spinStrukValue) {
                // Pulsa uses PulsaInput, previewPulsa and PreviewPulsa.
                case 0:
                    // An empty receipt only marks the input; nothing is saved and the required
                    // markers are not checked.
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                    } else if (validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                        // Saving before extraction keeps the entered markers even when extraction
                        // fails. onResume reloads from this file when the preview activity
                        // returns, so the same markers show again.
                        saveSharedPulsa();
                        // Sets error when any marker cannot be found or parsed, and writes what it
                        // finds into the result fields.
                        previewPulsa();
                        if (!error) {
                            if (status) {
                                Intent myintent = new Intent(CONTEXT, PreviewPulsa.class);
                                // The intent carries only the uppercased receipt text, under the
                                // inputPreview key.
                                myintent.putExtra("inputPreview", inputGet);
                                Log.e(TAG, "Send status " + inputGet);
                                startActivity(myintent);
                            } else {
                                DialogAppear(CONTEXT);
                            }
                        }
                        // Clears error half a second later, on the looper of the thread running
                        // onClick. Each preview routine also resets error at its own start.
                        new Handler().postDelayed(() -> error = false, 500);
                    }
                    break;
                case 1:
                    // Voucher follows the same sequence with VoucherInput, previewVoucher and
                    // PreviewVoucher.
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                    } else if (validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                        saveSharedVoucher();
                        previewVoucher();
                        if (!error) {
                            if (status) {
                                Intent myintent = new Intent(CONTEXT, PreviewVoucher.class);
                                myintent.putExtra("inputPreview", inputGet);
                                Log.e(TAG, "Send status " + inputGet);
                                startActivity(myintent);
                            } else {
                                DialogAppear(CONTEXT);
                            }
                        }
                        new Handler().postDelayed(() -> error = false, 500);
                    }
                    break;
                // Finance follows the same sequence with KreditInput, previewKredit and
                // PreviewKredit.
                case 2:
                    // Kredit
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                    } else if (validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                        saveSharedKredit();
                        previewKredit();
                        if (!error) {
                            if (status) {
                                Intent myintent = new Intent(CONTEXT, PreviewKredit.class);
                                myintent.putExtra("inputPreview", inputGet);
                                Log.e(TAG, "Send status " + inputGet);
                                startActivity(myintent);
                            } else {
                                DialogAppear(CONTEXT);
                            }
                        }
                        new Handler().postDelayed(() -> error = false, 500);
                    }
                    break;
                // Hp Pasca follows the same sequence with HpInput, previewPascaHp and PreviewHp.
                case 3:
                    // PascaHp
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                    } else if (validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                        saveSharedPascaHp();
                        previewPascaHp();
                        if (!error) {
                            if (status) {
                                Intent myintent = new Intent(CONTEXT, PreviewHp.class);
                                myintent.putExtra("inputPreview", inputGet);
                                Log.e(TAG, "Send status " + inputGet);
                                startActivity(myintent);
                            } else {
                                DialogAppear(CONTEXT);
                            }
                        }
                        new Handler().postDelayed(() -> error = false, 500);
                    }
                    break;
                // Tv Pasca follows the same sequence with TvInput, previewTv and PreviewTv.
                case 4:
                    // Tv
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                    } else if (validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                        saveSharedTv();
                        previewTv();
                        if (!error) {
                            if (status) {
                                Intent myintent = new Intent(CONTEXT, PreviewTv.class);
                                myintent.putExtra("inputPreview", inputGet);
                                Log.e(TAG, "Send status " + inputGet);
                                startActivity(myintent);
                            } else {
                                DialogAppear(CONTEXT);
                            }
                        }
                        new Handler().postDelayed(() -> error = false, 500);
                    }
                    break;
            }
        }
    }

    /**
     * Ambil data yang ada pada inputan
     */

    private void getData() {
        // Copies every input into its Get field in upper case, so markers and receipt text are
        // compared in one case whatever the user typed. requireNonNull throws if an input returns
        // null text.
        inputGet = Objects.requireNonNull(inputStrukText.getText()).toString().toUpperCase();
        awalNomGet = Objects.requireNonNull(awalNomInput.getText()).toString().toUpperCase();
        akhirNomGet = Objects.requireNonNull(akhirNomInput.getText()).toString().toUpperCase();
        awalIdGet = Objects.requireNonNull(awalIdInput.getText()).toString().toUpperCase();
        akhirIdGet = Objects.requireNonNull(akhirIdInput.getText()).toString().toUpperCase();
        awalSnGet = Objects.requireNonNull(awalSnInput.getText()).toString().toUpperCase();
        awalNamaGet = Objects.requireNonNull(awalNamaInput.getText()).toString().toUpperCase();
        akhirNamaGet = Objects.requireNonNull(akhirNamaInput.getText()).toString().toUpperCase();
        awalTokenGet = Objects.requireNonNull(awalTokenInput.getText()).toString().toUpperCase();
        akhirTokenGet = Objects.requireNonNull(akhirTokenInput.getText()).toString().toUpperCase();
        awalBlGet = Objects.requireNonNull(awalBlInput.getText()).toString().toUpperCase();
        akhirBlGet = Objects.requireNonNull(akhirBlInput.getText()).toString().toUpperCase();
        awalTrfGet = Objects.requireNonNull(awalTrfInput.getText()).toString().toUpperCase();
        akhirTrfGet = Objects.requireNonNull(akhirTrfInput.getText()).toString().toUpperCase();
        awalDayaGet = Objects.requireNonNull(awalDayaInput.getText()).toString().toUpperCase();
        akhirDayaGet = Objects.requireNonNull(akhirDayaInput.getText()).toString().toUpperCase();
        awalkwhGet = Objects.requireNonNull(awalkwhInput.getText()).toString().toUpperCase();
        akhirkwhGet = Objects.requireNonNull(akhirkwhInput.getText()).toString().toUpperCase();
        awalSmGet = Objects.requireNonNull(awalSmInput.getText()).toString().toUpperCase();
        akhirSmGet = Objects.requireNonNull(akhirSmInput.getText()).toString().toUpperCase();
        awalRefGet = Objects.requireNonNull(awalRefInput.getText()).toString().toUpperCase();
        akhirRefGet = Objects.requireNonNull(akhirRefInput.getText()).toString().toUpperCase();
        awalTagGet = Objects.requireNonNull(awalTagInput.getText()).toString().toUpperCase();
        akhirTagGet = Objects.requireNonNull(akhirTagInput.getText()).toString().toUpperCase();
        awalAdmGet = Objects.requireNonNull(awalAdmInput.getText()).toString().toUpperCase();
        akhirAdmGet = Objects.requireNonNull(akhirAdmInput.getText()).toString().toUpperCase();
        // The date markers are read last but are used like every other pair.
        awalTglGet = Objects.requireNonNull(awalTglInput.getText()).toString().toUpperCase();
        akhirTglGet = Objects.requireNonNull(akhirTglInput.getText()).toString().toUpperCase();
    }

    /**
     *   Ambil data dari Shared Preferenes
     */

    private void getsavePulsa() {
        // Loads every key from PulsaInput, not only those for the rows Pulsa shows, so hidden rows
        // keep their stored values. The key names match those saveSharedPulsa writes.
        sharePulsa = CONTEXT.getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePulsa.getString("awalTgl", "");
        akhirTglSaveGet = sharePulsa.getString("akhirTgl", "");
        awalNomSaveGet = sharePulsa.getString("awalNom", "");
        akhirNomSaveGet = sharePulsa.getString("akhirNom", "");
        awalIdSaveGet = sharePulsa.getString("awalId", "");
        akhirIdSaveGet = sharePulsa.getString("akhirId", "");
        awalSnSaveGet = sharePulsa.getString("awalSn", "");
        awalNamaSaveGet = sharePulsa.getString("awalNama", "");
        akhirNamaSaveGet = sharePulsa.getString("akhirNama", "");
        awalTokenSaveGet = sharePulsa.getString("awalToken", "");
        akhirTokenSaveGet = sharePulsa.getString("akhirToken", "");
        awalBlSaveGet = sharePulsa.getString("awalBl", "");
        akhirBlSaveGet = sharePulsa.getString("akhirBl", "");
        awalTrfSaveGet = sharePulsa.getString("awalTrf", "");
        akhirTrfSaveGet = sharePulsa.getString("akhirTrf", "");
        awalDayaSaveGet = sharePulsa.getString("awalDaya", "");
        akhirDayaSaveGet = sharePulsa.getString("akhirDaya", "");
        awalkwhSaveGet = sharePulsa.getString("awalkwh", "");
        akhirkwhSaveGet = sharePulsa.getString("akhirkwh", "");
        awalSmSaveGet = sharePulsa.getString("awalSm", "");
        akhirSmSaveGet = sharePulsa.getString("akhirSm", "");
        awalRefSaveGet = sharePulsa.getString("awalRef", "");
        akhirRefSaveGet = sharePulsa.getString("akhirRef", "");
        awalTagSaveGet = sharePulsa.getString("awalTag", "");
        akhirTagSaveGet = sharePulsa.getString("akhirTag", "");
        awalAdmSaveGet = sharePulsa.getString("awalAdm", "");
        akhirAdmSaveGet = sharePulsa.getString("akhirAdm", "");
        // A missing tCheck reads as false, so tagCheck is never null after this call.
        tagCheck = sharePulsa.getBoolean("tCheck", false);
    }

    private void getsaveVoucher() {
        // Same keys as getsavePulsa, read from VoucherInput, the file saveSharedVoucher writes.
        shareVoucher = CONTEXT.getSharedPreferences("VoucherInput", Context.MODE_PRIVATE);
        awalTglSaveGet = shareVoucher.getString("awalTgl", "");
        akhirTglSaveGet = shareVoucher.getString("akhirTgl", "");
        awalNomSaveGet = shareVoucher.getString("awalNom", "");
        akhirNomSaveGet = shareVoucher.getString("akhirNom", "");
        awalIdSaveGet = shareVoucher.getString("awalId", "");
        akhirIdSaveGet = shareVoucher.getString("akhirId", "");
        awalSnSaveGet = shareVoucher.getString("awalSn", "");
        awalNamaSaveGet = shareVoucher.getString("awalNama", "");
        akhirNamaSaveGet = shareVoucher.getString("akhirNama", "");
        awalTokenSaveGet = shareVoucher.getString("awalToken", "");
        akhirTokenSaveGet = shareVoucher.getString("akhirToken", "");
        awalBlSaveGet = shareVoucher.getString("awalBl", "");
        akhirBlSaveGet = shareVoucher.getString("akhirBl", "");
        awalTrfSaveGet = shareVoucher.getString("awalTrf", "");
        akhirTrfSaveGet = shareVoucher.getString("akhirTrf", "");
        awalDayaSaveGet = shareVoucher.getString("awalDaya", "");
        akhirDayaSaveGet = shareVoucher.getString("akhirDaya", "");
        awalkwhSaveGet = shareVoucher.getString("awalkwh", "");
        akhirkwhSaveGet = shareVoucher.getString("akhirkwh", "");
        awalSmSaveGet = shareVoucher.getString("awalSm", "");
        akhirSmSaveGet = shareVoucher.getString("akhirSm", "");
        awalRefSaveGet = shareVoucher.getString("awalRef", "");
        akhirRefSaveGet = shareVoucher.getString("akhirRef", "");
        awalTagSaveGet = shareVoucher.getString("awalTag", "");
        akhirTagSaveGet = shareVoucher.getString("akhirTag", "");
        awalAdmSaveGet = shareVoucher.getString("awalAdm", "");
        akhirAdmSaveGet = shareVoucher.getString("akhirAdm", "");
        tagCheck = shareVoucher.getBoolean("tCheck", false);
    }

    private void getsaveKredit() {
        // Same keys, read from KreditInput, the file saveSharedKredit writes.
        shareKredit = CONTEXT.getSharedPreferences("KreditInput", Context.MODE_PRIVATE);
        awalTglSaveGet = shareKredit.getString("awalTgl", "");
        akhirTglSaveGet = shareKredit.getString("akhirTgl", "");
        awalNomSaveGet = shareKredit.getString("awalNom", "");
        akhirNomSaveGet = shareKredit.getString("akhirNom", "");
        awalIdSaveGet = shareKredit.getString("awalId", "");
        akhirIdSaveGet = shareKredit.getString("akhirId", "");
        awalSnSaveGet = shareKredit.getString("awalSn", "");
        awalNamaSaveGet = shareKredit.getString("awalNama", "");
        akhirNamaSaveGet = shareKredit.getString("akhirNama", "");
        awalTokenSaveGet = shareKredit.getString("awalToken", "");
        akhirTokenSaveGet = shareKredit.getString("akhirToken", "");
        awalBlSaveGet = shareKredit.getString("awalBl", "");
        akhirBlSaveGet = shareKredit.getString("akhirBl", "");
        awalTrfSaveGet = shareKredit.getString("awalTrf", "");
        akhirTrfSaveGet = shareKredit.getString("akhirTrf", "");
        awalDayaSaveGet = shareKredit.getString("awalDaya", "");
        akhirDayaSaveGet = shareKredit.getString("akhirDaya", "");
        awalkwhSaveGet = shareKredit.getString("awalkwh", "");
        akhirkwhSaveGet = shareKredit.getString("akhirkwh", "");
        awalSmSaveGet = shareKredit.getString("awalSm", "");
        akhirSmSaveGet = shareKredit.getString("akhirSm", "");
        awalRefSaveGet = shareKredit.getString("awalRef", "");
        akhirRefSaveGet = shareKredit.getString("akhirRef", "");
        awalTagSaveGet = shareKredit.getString("awalTag", "");
        akhirTagSaveGet = shareKredit.getString("akhirTag", "");
        awalAdmSaveGet = shareKredit.getString("awalAdm", "");
        akhirAdmSaveGet = shareKredit.getString("akhirAdm", "");
        tagCheck = shareKredit.getBoolean("tCheck", false);
    }

    private void getsavePascaHp() {
        // Same keys, read from HpInput, the file saveSharedPascaHp writes.
        sharePascaHp = CONTEXT.getSharedPreferences("HpInput", Context.MODE_PRIVATE);
        awalTglSaveGet = sharePascaHp.getString("awalTgl", "");
        akhirTglSaveGet = sharePascaHp.getString("akhirTgl", "");
        awalNomSaveGet = sharePascaHp.getString("awalNom", "");
        akhirNomSaveGet = sharePascaHp.getString("akhirNom", "");
        awalIdSaveGet = sharePascaHp.getString("awalId", "");
        akhirIdSaveGet = sharePascaHp.getString("akhirId", "");
        awalSnSaveGet = sharePascaHp.getString("awalSn", "");
        awalNamaSaveGet = sharePascaHp.getString("awalNama", "");
        akhirNamaSaveGet = sharePascaHp.getString("akhirNama", "");
        awalTokenSaveGet = sharePascaHp.getString("awalToken", "");
        akhirTokenSaveGet = sharePascaHp.getString("akhirToken", "");
        awalBlSaveGet = sharePascaHp.getString("awalBl", "");
        akhirBlSaveGet = sharePascaHp.getString("akhirBl", "");
        awalTrfSaveGet = sharePascaHp.getString("awalTrf", "");
        akhirTrfSaveGet = sharePascaHp.getString("akhirTrf", "");
        awalDayaSaveGet = sharePascaHp.getString("awalDaya", "");
        akhirDayaSaveGet = sharePascaHp.getString("akhirDaya", "");
        awalkwhSaveGet = sharePascaHp.getString("awalkwh", "");
        akhirkwhSaveGet = sharePascaHp.getString("akhirkwh", "");
        awalSmSaveGet = sharePascaHp.getString("awalSm", "");
        akhirSmSaveGet = sharePascaHp.getString("akhirSm", "");
        awalRefSaveGet = sharePascaHp.getString("awalRef", "");
        akhirRefSaveGet = sharePascaHp.getString("akhirRef", "");
        awalTagSaveGet = sharePascaHp.getString("awalTag", "");
        akhirTagSaveGet = sharePascaHp.getString("akhirTag", "");
        awalAdmSaveGet = sharePascaHp.getString("awalAdm", "");
        akhirAdmSaveGet = sharePascaHp.getString("akhirAdm", "");
        tagCheck = sharePascaHp.getBoolean("tCheck", false);
    }

    private void getsaveTv() {
        // Same keys, read from TvInput, the file saveSharedTv writes.
        shareTv = CONTEXT.getSharedPreferences("TvInput", Context.MODE_PRIVATE);
        awalTglSaveGet = shareTv.getString("awalTgl", "");
        akhirTglSaveGet = shareTv.getString("akhirTgl", "");
        awalNomSaveGet = shareTv.getString("awalNom", "");
        akhirNomSaveGet = shareTv.getString("akhirNom", "");
        awalIdSaveGet = shareTv.getString("awalId", "");
        akhirIdSaveGet = shareTv.getString("akhirId", "");
        awalSnSaveGet = shareTv.getString("awalSn", "");
        awalNamaSaveGet = shareTv.getString("awalNama", "");
        akhirNamaSaveGet = shareTv.getString("akhirNama", "");
        awalTokenSaveGet = shareTv.getString("awalToken", "");
        akhirTokenSaveGet = shareTv.getString("akhirToken", "");
        awalBlSaveGet = shareTv.getString("awalBl", "");
        akhirBlSaveGet = shareTv.getString("akhirBl", "");
        awalTrfSaveGet = shareTv.getString("awalTrf", "");
        akhirTrfSaveGet = shareTv.getString("akhirTrf", "");
        awalDayaSaveGet = shareTv.getString("awalDaya", "");
        akhirDayaSaveGet = shareTv.getString("akhirDaya", "");
        awalkwhSaveGet = shareTv.getString("awalkwh", "");
        akhirkwhSaveGet = shareTv.getString("akhirkwh", "");
        awalSmSaveGet = shareTv.getString("awalSm", "");
        akhirSmSaveGet = shareTv.getString("akhirSm", "");
        awalRefSaveGet = shareTv.getString("awalRef", "");
        akhirRefSaveGet = shareTv.getString("akhirRef", "");
        awalTagSaveGet = shareTv.getString("awalTag", "");
        akhirTagSaveGet = shareTv.getString("akhirTag", "");
        awalAdmSaveGet = shareTv.getString("awalAdm", "");
        akhirAdmSaveGet = shareTv.getString("akhirAdm", "");
        tagCheck = shareTv.getBoolean("tCheck", false);
    }

    /**
     * Menyimpan input data pada masing2 layout ke shared preferences
     */

    private void saveSharedPulsa() {
        // Writes every Get field into PulsaInput under the keys getsavePulsa reads, so getData
        // must have run just before this.
        sharePulsa = CONTEXT.getSharedPreferences(
                "PulsaInput", Context.MODE_PRIVATE);
        // A fresh editor for each save. apply updates the in-memory preferences at once and writes
        // to disk in the background, so the getsavePulsa call in onResume sees the new values.
        editor = sharePulsa.edit();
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
        // The checkbox state is stored as a boolean under tCheck, the key every getsave method
        // reads back.
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    private void saveSharedVoucher() {
        // Same keys as saveSharedPulsa, written to VoucherInput.
        shareVoucher = CONTEXT.getSharedPreferences(
                "VoucherInput", Context.MODE_PRIVATE);
        editor = shareVoucher.edit();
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

    private void saveSharedKredit() {
        // Same keys, written to KreditInput.
        shareKredit = CONTEXT.getSharedPreferences(
                "KreditInput", Context.MODE_PRIVATE);
        editor = shareKredit.edit();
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

    private void saveSharedPascaHp() {
        // Same keys, written to HpInput.
        sharePascaHp = CONTEXT.getSharedPreferences(
                "HpInput", Context.MODE_PRIVATE);
        editor = sharePascaHp.edit();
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

    private void saveSharedTv() {
        // Same keys, written to TvInput.
        shareTv = CONTEXT.getSharedPreferences("TvInput", Context.MODE_PRIVATE);
        editor = shareTv.edit();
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
     * Mengambil hasil dari text struk sesuai dengan batas awal dan akhir pada setting.
     * Jika gagal, error bernilai true
     */

    private void previewPulsa() {
        // Resets error so that a failure in an earlier run cannot block this one. Each failing
        // step below sets error to true and carries on instead of returning, so one run can mark
        // several bad markers.
        error = false;
        // Reads the inputs again; they hold the same values onClick just read.
        getData();
        // An empty receipt ends extraction at once, with only the receipt input marked.
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }
        // Only Pulsa removes newlines, carriage returns and tabs, joining lines so that a marker
        // and its value may sit on different lines. For example, "ID:\n123 SN" becomes "ID:123
        // SN". The other routines search the text with its line breaks.
        String inputGetText = inputGet.replaceAll("\\n", "").
                replaceAll("\\r", "").
                replaceAll("\\t", "");
        Log.e(TAG, "inputGetText " + inputGetText);
        // Split word for get resultId from Text
        try {
            // A marker of the form TEXT+N selects the segment after the Nth occurrence of TEXT.
            // For example, with awalId "NO+2" on "NO 1 NO 77 SN", splitting on NO gives "", " 1 ",
            // " 77 SN". Index 2 is " 77 SN", and with akhirId " SN" the id is " 77".
            if (awalIdGet.contains("+")) {
                // Pattern.quote makes the plus sign literal. A trailing plus such as "NO+" leaves
                // one element, so reading index 1 throws and the outer catch marks the awal field.
                String[] splitAwalId1 = awalIdGet.split(Pattern.quote("+"));
                String splitAwalId1A = splitAwalId1[0]; // Get string before "plus"
                String splitAwalId1B = splitAwalId1[1]; // Get string after "plus"
                try {
                    // Spaces around the number fail the parse, so "NO + 2" ends in the
                    // NumberFormatException branch. An index past the last segment, or a negative
                    // one, throws ArrayIndexOutOfBoundsException, which the outer catch treats as
                    // a bad awal marker.
                    int awalId1B3 = Integer.parseInt(splitAwalId1B) + 0;
                    String rTgl000 = inputGetText.split(Pattern.quote(splitAwalId1A))[awalId1B3];
                    try {
                        // If the akhir marker is absent, split returns the whole segment and index
                        // 0 takes all of it without an error. The catch fires only when the
                        // segment consists of nothing but repeats of the marker, because split
                        // then drops the empty parts and returns no elements.
                        resultId = rTgl000.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // The plain form takes the segment between the first and second occurrence of the
                // marker, or up to the end of the text. For example, awalId "ID:" on "ID:123 SN:9"
                // gives "123 SN:9". A missing marker, or one at the very end of the text, leaves
                // no index 1 and lands in the outer catch.
                String splitAwalId1 = inputGetText.split(Pattern.quote(awalIdGet))[1]; // get string after awalId
                try {
                    // Pattern.quote keeps characters such as dots or brackets in a marker literal,
                    // so they are never read as regex syntax.
                    resultId = splitAwalId1.split(Pattern.quote(akhirIdGet))[0]; // get string before akhirId
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirIdInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached when the awal segment lookup fails in either form, so the awal field is the
            // one marked.
            awalIdInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }
        Log.e(TAG, "awalSnGet " + awalSnGet);
        // The SN marker narrows the text that the date search below uses. Without an SN marker,
        // the whole joined text is searched.
        if (!awalSnGet.isEmpty()) {
            try {
                // Keeps only the segment between the first and second occurrence of the SN marker.
                // For example, "A SN: X SN: Y" with marker "SN:" gives " X ".
                String splitAwalSn1 = inputGetText.split(Pattern.quote(awalSnGet))[1]; // get string after content before sn / reference id
                resultSn = splitAwalSn1;
            } catch (ArrayIndexOutOfBoundsException e) {
                // On failure, resultSn keeps the value it had before this call, which is null on
                // the first run; the date search's NullPointerException catch covers that case.
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // With no SN marker, the date search runs over the whole joined receipt.
            resultSn = inputGetText;
        }
        Log.e(TAG, "resultSn " + resultSn);
        // The date is optional, and an empty awalTgl skips it. It is searched inside resultSn, so
        // when an SN marker is set the date must appear after that marker.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {// get String until before "plus" on first part. exam : TGL: + 1 = "TGL: "
                    String[] splitAwalTgl1 = awalTglGet.split(Pattern.quote("+")); // one part TGL, one part 1
                    String splitAwalTgl1A = splitAwalTgl1[0]; // Get string before "plus" from trx date
                    String splitAwalTgl1B = splitAwalTgl1[1]; // Get string after "plus" from trx date
                    try {
                        int awalTgl1B3 = Integer.parseInt(splitAwalTgl1B) + 0; // prepare to get string on position
                        // The index counts occurrences inside resultSn, not in the whole receipt.
                        String rTgl = resultSn.split(Pattern.quote(splitAwalTgl1A))[awalTgl1B3]; // get TGL on resultSN
                        try {
                            resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0]; // get trx date. exam 01/01/18
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // Date failures only set error. No field is marked and no toast is
                            // shown, so the preview stays closed without a message.
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        error = true;
                    }
                } else {
                    // Plain form: the text between the first and second occurrence of awalTgl in
                    // resultSn, then cut at akhirTgl.
                    String rTgl = resultSn.split(Pattern.quote(awalTglGet))[1]; // get string after content before trx data at resultSn
                    try {
                        resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                error = true;
            }
        }
    }

    private void previewVoucher() {
        // Runs the same steps as previewPulsa, but on inputGet without removing line breaks. It
        // adds the optional ref marker and the tag marker, and searches ref, tag and date inside
        // resultSn.
        error = false;
        // Reads the inputs again; they hold the same values onClick just read.
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }

        try {
            if (awalIdGet.contains("+")) {
                String[] splitAwalId1 = awalIdGet.split(Pattern.quote("+"));
                String splitAwalId1A = splitAwalId1[0];
                String splitAwalId1B = splitAwalId1[1];
                try {
                    int awalId1B3 = Integer.parseInt(splitAwalId1B) + 0;
                    // This search runs on inputGet with its line breaks, so a marker that spans
                    // two lines will not match.
                    String rTgl000 = inputGet.split(Pattern.quote(splitAwalId1A))[awalId1B3];
                    try {
                        resultId = rTgl000.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the text between the first and second occurrence of awalId, then cut
                // at akhirId.
                String splitAwalId1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = splitAwalId1.split(Pattern.quote(akhirIdGet))[0];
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

        // The SN section is cut as in previewPulsa, and the ref, tag and date searches below all
        // look inside it.
        if (!awalSnGet.isEmpty()) {
            try {
                String splitAwalSn1 = inputGet.split(Pattern.quote(awalSnGet))[1];
                resultSn = splitAwalSn1;
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            // With no SN marker, resultSn is the whole receipt, line breaks included.
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // The ref marker is optional and takes the same plain and TEXT+N forms. Its failures mark
        // the ref inputs.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] splitAwalRef1 = awalRefGet.split(Pattern.quote("+"));
                    String splitAwalRef1A = splitAwalRef1[0];
                    String splitAwalRef1B = splitAwalRef1[1];
                    try {
                        int awalRef1B3 = Integer.parseInt(splitAwalRef1B) + 0;
                        // The index counts occurrences inside resultSn; for example "REF+1" takes
                        // the text after the first REF in that section.
                        String rRef = resultSn.split(Pattern.quote(splitAwalRef1A))[awalRef1B3];
                        try {
                            resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Plain form: the text between the first and second occurrence of the ref
                    // marker, then cut at akhirRef.
                    String rRef = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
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
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // The tag search always runs, because validate has already required both tag markers for
        // every non-Pulsa type before onClick gets here.
        try {
            if (awalTagGet.contains("+")) {
                String[] splitAwalTag1 = awalTagGet.split(Pattern.quote("+"));
                String splitAwalTag1A = splitAwalTag1[0];
                String splitAwalTag1B = splitAwalTag1[1];
                try {
                    int awalTag1B3 = Integer.parseInt(splitAwalTag1B) + 0;
                    String rTag = resultSn.split(Pattern.quote(splitAwalTag1A))[awalTag1B3];
                    try {
                        String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                        // Removes every non-digit, so "RP 1.250.000,-" becomes "1250000", and the
                        // value holds only digits from here on.
                        String harga1 = hargaString.replaceAll("\\D+", "");
                        if (harga1.contains(".")) {
                            resultTag = (harga1.split(Pattern.quote("."))[0]) + (harga1.split(Pattern.quote("."))[1]);
                        } else if (harga1.contains(",")) {
                            resultTag = (harga1.split(Pattern.quote(","))[0]) + (harga1.split(Pattern.quote(","))[1]);
                        } else {
                            resultTag = harga1;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the tag segment after the first occurrence of awalTag inside
                // resultSn.
                String rTag = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                    // Same digit stripping as the plus form: "25,000 IDR" becomes "25000".
                    String harga2 = hargaString.replaceAll("\\D+", "");
                    if (harga2.contains(".")) {
                        resultTag = (harga2.split(Pattern.quote("."))[0]) + (harga2.split(Pattern.quote("."))[1]);
                    } else if (harga2.contains(",")) {
                        resultTag = (harga2.split(Pattern.quote(","))[0]) + (harga2.split(Pattern.quote(","))[1]);
                    } else {
                        resultTag = harga2;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirTagInput.setError(INVALID);
                    showToasty(CONTEXT, "Invalid result", 1);
                    error = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Covers a missing tag marker or an out-of-range index in either form, and marks the
            // awal tag input.
            awalTagInput.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        } catch (NullPointerException e) {
            // A null resultSn lands here and marks the receipt input.
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // Date search as in previewPulsa, and it also fails without a message.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] splitAwalTgl1 = awalTglGet.split(Pattern.quote("+"));
                    String splitAwalTgl1A = splitAwalTgl1[0];
                    String splitAwalTgl1B = splitAwalTgl1[1];
                    try {
                        int awalTgl1B3 = Integer.parseInt(splitAwalTgl1B) + 0;
                        String rTgl = resultSn.split(Pattern.quote(splitAwalTgl1A))[awalTgl1B3];
                        try {
                            resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        error = true;
                    }
                } else {
                    String rTgl = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                error = true;
            }
        }

    }

    private void previewKredit() {
        // Runs the same steps as previewVoucher, with the same markers and order. The Finance
        // rows, such as tarif, daya or bl, are not extracted here.
        error = false;
        // Reads the inputs again; they hold the same values onClick just read.
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }

        try {
            // The id is searched in the whole receipt, line breaks included, in either the plain
            // or the TEXT+N form.
            if (awalIdGet.contains("+")) {
                String[] splitAwalId1 = awalIdGet.split(Pattern.quote("+"));
                String splitAwalId1A = splitAwalId1[0];
                String splitAwalId1B = splitAwalId1[1];
                try {
                    int awalId1B3 = Integer.parseInt(splitAwalId1B) + 0;
                    // For example, "NO+1" on "NO 5 NO 6" uses the segment " 5 ", the text before
                    // the second NO.
                    String rTgl000 = inputGet.split(Pattern.quote(splitAwalId1A))[awalId1B3];
                    try {
                        resultId = rTgl000.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the text between the first and second occurrence of awalId.
                String splitAwalId1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = splitAwalId1.split(Pattern.quote(akhirIdGet))[0];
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

        // The SN section bounds the ref, tag and date searches that follow.
        if (!awalSnGet.isEmpty()) {
            try {
                String splitAwalSn1 = inputGet.split(Pattern.quote(awalSnGet))[1];
                resultSn = splitAwalSn1;
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // The optional ref marker, with failures marking the ref inputs.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] splitAwalRef1 = awalRefGet.split(Pattern.quote("+"));
                    String splitAwalRef1A = splitAwalRef1[0];
                    String splitAwalRef1B = splitAwalRef1[1];
                    try {
                        int awalRef1B3 = Integer.parseInt(splitAwalRef1B) + 0;
                        // The index counts occurrences inside resultSn only.
                        String rRef = resultSn.split(Pattern.quote(splitAwalRef1A))[awalRef1B3];
                        try {
                            resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    String rRef = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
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
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // The required tag marker, cut and reduced to digits as in previewVoucher.
        try {
            if (awalTagGet.contains("+")) {
                String[] splitAwalTag1 = awalTagGet.split(Pattern.quote("+"));
                String splitAwalTag1A = splitAwalTag1[0];
                String splitAwalTag1B = splitAwalTag1[1];
                try {
                    int awalTag1B3 = Integer.parseInt(splitAwalTag1B) + 0;
                    String rTag = resultSn.split(Pattern.quote(splitAwalTag1A))[awalTag1B3];
                    try {
                        String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                        // Non-digits removed: "RP 750.000" becomes "750000".
                        String harga1 = hargaString.replaceAll("\\D+", "");
                        if (harga1.contains(".")) {
                            resultTag = (harga1.split(Pattern.quote("."))[0]) + (harga1.split(Pattern.quote("."))[1]);
                        } else if (harga1.contains(",")) {
                            resultTag = (harga1.split(Pattern.quote(","))[0]) + (harga1.split(Pattern.quote(","))[1]);
                        } else {
                            resultTag = harga1;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the tag segment inside resultSn.
                String rTag = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                    // Same digit stripping as the plus form.
                    String harga2 = hargaString.replaceAll("\\D+", "");
                    if (harga2.contains(".")) {
                        resultTag = (harga2.split(Pattern.quote("."))[0]) + (harga2.split(Pattern.quote("."))[1]);
                    } else if (harga2.contains(",")) {
                        resultTag = (harga2.split(Pattern.quote(","))[0]) + (harga2.split(Pattern.quote(","))[1]);
                    } else {
                        resultTag = harga2;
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
        } catch (NullPointerException e) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // The optional date marker, searched in resultSn and failing without a message.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] splitAwalTgl1 = awalTglGet.split(Pattern.quote("+"));
                    String splitAwalTgl1A = splitAwalTgl1[0];
                    String splitAwalTgl1B = splitAwalTgl1[1];
                    try {
                        int awalTgl1B3 = Integer.parseInt(splitAwalTgl1B) + 0;
                        String rTgl = resultSn.split(Pattern.quote(splitAwalTgl1A))[awalTgl1B3];
                        try {
                            resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        error = true;
                    }
                } else {
                    String rTgl = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                error = true;
            }
        }

    }

    private void previewPascaHp() {
        // Runs the same steps as previewVoucher, with the same markers and order, for Hp Pasca.
        error = false;
        // Reads the inputs again; they hold the same values onClick just read.
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }

        try {
            // The id marker, in the plain or TEXT+N form, is searched in the whole receipt.
            if (awalIdGet.contains("+")) {
                String[] splitAwalId1 = awalIdGet.split(Pattern.quote("+"));
                String splitAwalId1A = splitAwalId1[0];
                String splitAwalId1B = splitAwalId1[1];
                try {
                    int awalId1B3 = Integer.parseInt(splitAwalId1B) + 0;
                    // An index larger than the number of occurrences throws and marks the awal id
                    // input through the outer catch.
                    String rTgl000 = inputGet.split(Pattern.quote(splitAwalId1A))[awalId1B3];
                    try {
                        resultId = rTgl000.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the text between the first and second occurrence of awalId.
                String splitAwalId1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = splitAwalId1.split(Pattern.quote(akhirIdGet))[0];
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

        // The SN section bounds the ref, tag and date searches below.
        if (!awalSnGet.isEmpty()) {
            try {
                String splitAwalSn1 = inputGet.split(Pattern.quote(awalSnGet))[1];
                resultSn = splitAwalSn1;
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // The optional ref marker.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] splitAwalRef1 = awalRefGet.split(Pattern.quote("+"));
                    String splitAwalRef1A = splitAwalRef1[0];
                    String splitAwalRef1B = splitAwalRef1[1];
                    try {
                        int awalRef1B3 = Integer.parseInt(splitAwalRef1B) + 0;
                        String rRef = resultSn.split(Pattern.quote(splitAwalRef1A))[awalRef1B3];
                        try {
                            resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Plain form: the ref segment inside resultSn, cut at akhirRef.
                    String rRef = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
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
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // The required tag marker, reduced to digits as in previewVoucher.
        try {
            if (awalTagGet.contains("+")) {
                String[] splitAwalTag1 = awalTagGet.split(Pattern.quote("+"));
                String splitAwalTag1A = splitAwalTag1[0];
                String splitAwalTag1B = splitAwalTag1[1];
                try {
                    int awalTag1B3 = Integer.parseInt(splitAwalTag1B) + 0;
                    String rTag = resultSn.split(Pattern.quote(splitAwalTag1A))[awalTag1B3];
                    try {
                        String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                        // Non-digits removed: "TOTAL 98.500" becomes "98500".
                        String harga1 = hargaString.replaceAll("\\D+", "");
                        if (harga1.contains(".")) {
                            resultTag = (harga1.split(Pattern.quote("."))[0]) + (harga1.split(Pattern.quote("."))[1]);
                        } else if (harga1.contains(",")) {
                            resultTag = (harga1.split(Pattern.quote(","))[0]) + (harga1.split(Pattern.quote(","))[1]);
                        } else {
                            resultTag = harga1;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the tag segment inside resultSn.
                String rTag = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                    // Same digit stripping as the plus form.
                    String harga2 = hargaString.replaceAll("\\D+", "");
                    if (harga2.contains(".")) {
                        resultTag = (harga2.split(Pattern.quote("."))[0]) + (harga2.split(Pattern.quote("."))[1]);
                    } else if (harga2.contains(",")) {
                        resultTag = (harga2.split(Pattern.quote(","))[0]) + (harga2.split(Pattern.quote(","))[1]);
                    } else {
                        resultTag = harga2;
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
        } catch (NullPointerException e) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // The optional date marker, searched in resultSn and failing without a message.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] splitAwalTgl1 = awalTglGet.split(Pattern.quote("+"));
                    String splitAwalTgl1A = splitAwalTgl1[0];
                    String splitAwalTgl1B = splitAwalTgl1[1];
                    try {
                        int awalTgl1B3 = Integer.parseInt(splitAwalTgl1B) + 0;
                        String rTgl = resultSn.split(Pattern.quote(splitAwalTgl1A))[awalTgl1B3];
                        try {
                            resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        error = true;
                    }
                } else {
                    String rTgl = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                error = true;
            }
        }

    }

    private void previewTv() {
        // Runs the same steps as previewVoucher, with the same markers and order, for Tv Pasca.
        error = false;
        // Reads the inputs again; they hold the same values onClick just read.
        getData();
        if (TextUtils.isEmpty(inputGet)) {
            inputStrukText.setError(REQUIRED);
            error = true;
            return;
        } else {
            inputStrukText.setError(null);
        }

        try {
            // The id marker, in the plain or TEXT+N form, is searched in the whole receipt.
            if (awalIdGet.contains("+")) {
                String[] splitAwalId1 = awalIdGet.split(Pattern.quote("+"));
                String splitAwalId1A = splitAwalId1[0];
                String splitAwalId1B = splitAwalId1[1];
                try {
                    int awalId1B3 = Integer.parseInt(splitAwalId1B) + 0;
                    // For example, "ID+1" on "ID 42 X ID 43" with akhirId " X" gives " 42".
                    String rTgl000 = inputGet.split(Pattern.quote(splitAwalId1A))[awalId1B3];
                    try {
                        resultId = rTgl000.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalIdInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the text between the first and second occurrence of awalId.
                String splitAwalId1 = inputGet.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = splitAwalId1.split(Pattern.quote(akhirIdGet))[0];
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

        // The SN section bounds the ref, tag and date searches below.
        if (!awalSnGet.isEmpty()) {
            try {
                String splitAwalSn1 = inputGet.split(Pattern.quote(awalSnGet))[1];
                resultSn = splitAwalSn1;
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        } else {
            resultSn = inputGet;
        }
        Log.e(TAG, "status SN" + resultSn);

        // The optional ref marker.
        if (!awalRefGet.isEmpty()) {
            try {
                if (awalRefGet.contains("+")) {
                    String[] splitAwalRef1 = awalRefGet.split(Pattern.quote("+"));
                    String splitAwalRef1A = splitAwalRef1[0];
                    String splitAwalRef1B = splitAwalRef1[1];
                    try {
                        int awalRef1B3 = Integer.parseInt(splitAwalRef1B) + 0;
                        String rRef = resultSn.split(Pattern.quote(splitAwalRef1A))[awalRef1B3];
                        try {
                            resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            showToasty(CONTEXT, "Invalid result", 1);
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        error = true;
                    }
                } else {
                    // Plain form: the ref segment inside resultSn.
                    String rRef = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = rRef.split(Pattern.quote(akhirRefGet))[0];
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
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                showToasty(CONTEXT, "Invalid result", 1);
                error = true;
            }
        }

        // The required tag marker, reduced to digits as in previewVoucher.
        try {
            if (awalTagGet.contains("+")) {
                String[] splitAwalTag1 = awalTagGet.split(Pattern.quote("+"));
                String splitAwalTag1A = splitAwalTag1[0];
                String splitAwalTag1B = splitAwalTag1[1];
                try {
                    int awalTag1B3 = Integer.parseInt(splitAwalTag1B) + 0;
                    String rTag = resultSn.split(Pattern.quote(splitAwalTag1A))[awalTag1B3];
                    try {
                        String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                        // Non-digits removed: "RP. 150.000" becomes "150000".
                        String harga1 = hargaString.replaceAll("\\D+", "");
                        if (harga1.contains(".")) {
                            resultTag = (harga1.split(Pattern.quote("."))[0]) + (harga1.split(Pattern.quote("."))[1]);
                        } else if (harga1.contains(",")) {
                            resultTag = (harga1.split(Pattern.quote(","))[0]) + (harga1.split(Pattern.quote(","))[1]);
                        } else {
                            resultTag = harga1;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        showToasty(CONTEXT, "Invalid result", 1);
                        error = true;
                    }
                } catch (NumberFormatException e) {
                    awalTagInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    error = true;
                }
            } else {
                // Plain form: the tag segment inside resultSn.
                String rTag = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    String hargaString = rTag.split(Pattern.quote(akhirTagGet))[0];
                    // Same digit stripping as the plus form.
                    String harga2 = hargaString.replaceAll("\\D+", "");
                    if (harga2.contains(".")) {
                        resultTag = (harga2.split(Pattern.quote("."))[0]) + (harga2.split(Pattern.quote("."))[1]);
                    } else if (harga2.contains(",")) {
                        resultTag = (harga2.split(Pattern.quote(","))[0]) + (harga2.split(Pattern.quote(","))[1]);
                    } else {
                        resultTag = harga2;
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
        } catch (NullPointerException e) {
            inputStrukText.setError(INVALID);
            showToasty(CONTEXT, "Invalid result", 1);
            error = true;
        }

        // The optional date marker, searched in resultSn and failing without a message.
        if (!awalTglGet.isEmpty()) {
            try {
                if (awalTglGet.contains("+")) {
                    String[] splitAwalTgl1 = awalTglGet.split(Pattern.quote("+"));
                    String splitAwalTgl1A = splitAwalTgl1[0];
                    String splitAwalTgl1B = splitAwalTgl1[1];
                    try {
                        int awalTgl1B3 = Integer.parseInt(splitAwalTgl1B) + 0;
                        String rTgl = resultSn.split(Pattern.quote(splitAwalTgl1A))[awalTgl1B3];
                        try {
                            resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                            Log.d("akhirtglGet2", resultTgl);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            error = true;
                        }
                    } catch (NumberFormatException e) {
                        error = true;
                    }
                } else {
                    String rTgl = resultSn.split(Pattern.quote(awalTglGet))[1];
                    try {
                        resultTgl = rTgl.split(Pattern.quote(akhirTglGet))[0];
                        Log.d("akhirtglGet4", resultTgl);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                error = true;
            }
        }
    }

}
