/*
 * Lets the user type or paste receipt text, insert printer formatting tags at the cursor, pick a
 * date and time, and then send the text to a preview screen chosen from a bottom sheet. Tapping
 * preview captures the text into result and result2, calls GetData to rebuild the parallel items
 * and icons arrays from saved setups, and then calls showBottom, whose callback reads those fields
 * and starts the matching activity. resetDate and the two picker callbacks share dateSet and
 * timeSet. tglEdit records whether the user changed them, so a preview does not replace the chosen
 * values with the current time.
 */
package com.torvitra.struk.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TabStopSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brouding.blockbutton.BlockButton;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torvitra.struk.BaseActivity;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.preview.PreviewBpjs;
import com.torvitra.struk.preview.PreviewHp;
import com.torvitra.struk.preview.PreviewKredit;
import com.torvitra.struk.preview.PreviewPascabayar;
import com.torvitra.struk.preview.PreviewPdam;
import com.torvitra.struk.preview.PreviewPrabayar;
import com.torvitra.struk.preview.PreviewPulsa;
import com.torvitra.struk.preview.PreviewTelkom;
import com.torvitra.struk.preview.PreviewText;
import com.torvitra.struk.preview.PreviewTv;
import com.torvitra.struk.preview.PreviewVoucher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.michaelbel.bottomsheet.BottomSheet;

import vn.luongvo.widget.iosswitchview.SwitchView;

/**
 * Acts as its own listener for clicks, long clicks, keyboard visibility and both pickers, so
 * onClick and onLongClick tell the handled views apart by id.
 */
public class PrintTextFragment extends BaseFragment implements BaseActivity.OnKeyboardVisibilityListener, View.OnLongClickListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "PrintTextFragment";
    /**
     * Root view inflated in onCreateView. InitUIControl and speedDialListener look up every child
     * view from it, so it must be set before they run.
     */
    private View view;
    private Context CONTEXT;
    private BlockButton mPreview;
    private ImageView mClear, mPaste;
    private SharedPreferences shareGetText;
    private ClipboardManager myClipboard;
    private EditText inputText;
    private TextView tanggal, jam;
    private String dateSet, timeSet;
    private LinearLayout tgllay, speedDial1;
    private FloatingActionButton speedDial;
    private DatePickerDialog dpd;
    private TimePickerDialog tpd;
    private SwitchView switcher_tgl;

    /**
     * GetData builds the labels and drawable ids side by side, so index which in the bottom sheet
     * names the same entry in both arrays. The first entry is always the text option.
     */
    private String[] items;
    private int[] icons;
    private String msharePra, msharePasca, mshareBpjs, msharePdam, mshareTelkom, msharePulsa, mshareVoucher, mshareKredit, mshareHp, mshareTv;
    /**
     * result is the upper-cased input sent to the receipt previews, and result2 is the text as
     * typed, sent to the text preview. Both are set only when preview is tapped.
     */
    private String result, result2 = null;
    private Intent intent;
    /**
     * Moment used to build dateSet and timeSet. resetDate replaces it, while the pickers write the
     * strings without touching it.
     */
    private Date date = new Date();
    private String formatdate = "dd/MM/yyyy", formattime = "HH:mm";
    /**
     * Switch state passed to every receipt preview as sendTglSwitch. It starts true.
     */
    private Boolean tgl = true;
    /**
     * Set true by either picker and set false by tapping tanggalText. While it is true, preview
     * keeps the chosen date and time instead of calling resetDate.
     */
    private Boolean tglEdit = false;

    /**
     * Counts speed-dial taps: 1 means the formatting panel is open, and any other value closes it
     * and resets the count to 0. The preview tap also resets it.
     */
    private int fabclick = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.print_text_fragment, container, false);
        CONTEXT = getActivity();
        // Settings are read before proLay runs below, since proLay's branches depend on strPro and
        // tglSet.
        getSettingBoolean(CONTEXT);
        getpref(CONTEXT);
        InitUIControl();
        inputText = (EditText) view.findViewById(R.id.input_text);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        myClipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
        shareGetText = CONTEXT.getSharedPreferences("GetText", 0);
        // Text handed over through the GetText store is loaded once. If present, it is shown with
        // a tab stop and the store is cleared a second later, so a later view creation does not
        // load it again.
        String s = shareGetText.getString("sharedText", "");
        if (!s.isEmpty()){
            SpannableStringBuilder str = getTabText(s);
            inputText.setText(str);
            new Handler().postDelayed(this::clearshare, 1000);
        }
        // In the watcher below, the clear icon shows and the paste icon hides whenever the field
        // holds text, and they swap back when the field is emptied. beforeTextChanged hides the
        // clear icon first, so it stays hidden if onTextChanged finds the field empty.
        mClear.setVisibility(View.GONE);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mClear.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                    mPaste.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.GONE);
                    mPaste.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        proLay();

        // The initial date and time come from the moment the fragment was created, formatted as
        // dd/MM/yyyy and HH:mm.
        dateSet = formatDate(date, formatdate, new Locale("id"));
        timeSet = formatDate(date, formattime, new Locale("id"));
        updateDate();
        // Only tgl changes here; its value is read when a receipt preview is launched.
        switcher_tgl.setOnCheckedChangeListener((view, isChecked) -> {
            tgl = isChecked;
            if (isChecked) {
                showToasty(CONTEXT, "Menampilkan tanggal saat dicetak", 3);
            } else {
                showToasty(CONTEXT, "Tidak menampilkan tanggal", 3);
            }
        });

        return view;
    }

    /**
     * Clears every key in the GetText store, not just sharedText.
     */
    private void clearshare() {
        shareGetText = CONTEXT.getSharedPreferences("GetText", 0);
        shareGetText.edit().clear().apply();
    }

    /**
     * Shows the date row only when strPro is on and tglSet equals 2, and shows the speed-dial
     * button whenever strPro is on. Otherwise both are hidden.
     */
    private void proLay(){
        if (strPro){
            if (tglSet == 2) {
                tgllay.setVisibility(View.VISIBLE);
            } else {
                tgllay.setVisibility(View.GONE);
            }
            speedDial.setVisibility(View.VISIBLE);
        } else {
            tgllay.setVisibility(View.GONE);
            speedDial.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after view is inflated. It binds preview, clear, paste and the date widgets to this
     * fragment's onClick, then wires the formatting panel.
     */
    private void InitUIControl() {
        mPreview = view.findViewById(R.id.preview);
        mClear = view.findViewById(R.id.clearText);
        mPaste = view.findViewById(R.id.pasteText);
        mPreview.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mPaste.setOnClickListener(this);
        tgllay = view.findViewById(R.id.tgllay);
        switcher_tgl = view.findViewById(R.id.switcher_tgl);
        tanggal = view.findViewById(R.id.tanggal);
        TextView text_tanggal = view.findViewById(R.id.tanggalText);
        jam = view.findViewById(R.id.jam);
        tanggal.setOnClickListener(this);
        jam.setOnClickListener(this);
        text_tanggal.setOnClickListener(this);
        speedDial = view.findViewById(R.id.speedDial);
        speedDial1 = view.findViewById(R.id.speedDial1);
        speedDialListener();
    }

    /**
     * Each formatting button inserts an opening tag on tap. The size, bold and underline buttons
     * also insert the matching closing tag on long press, handled in onLongClick. The alignment
     * and reset buttons have no long-press action.
     */
    private void speedDialListener() {
        // First tap shows the formatting buttons, second tap hides them again
        speedDial.setOnClickListener(view -> {
            fabclick++;
            // Opening the panel hides the date row and the preview button. Closing it calls
            // proLay, so the date row returns only if the settings allow it.
            if (fabclick == 1){
                tgllay.setVisibility(View.GONE);
                mPreview.setVisibility(View.GONE);
                speedDial1.setVisibility(View.VISIBLE);
            }else{
                speedDial1.setVisibility(View.GONE);
                proLay();
                mPreview.setVisibility(View.VISIBLE);
                fabclick = 0;
            }

        });
        ((Button) view.findViewById(R.id.text_kiri)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_kanan)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_tengah)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_kecil)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_tinggi)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_lebar)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_bold)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_under)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_reset)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.text_kecil)).setOnLongClickListener(this);
        ((Button) view.findViewById(R.id.text_tinggi)).setOnLongClickListener(this);
        ((Button) view.findViewById(R.id.text_lebar)).setOnLongClickListener(this);
        ((Button) view.findViewById(R.id.text_bold)).setOnLongClickListener(this);
        ((Button) view.findViewById(R.id.text_under)).setOnLongClickListener(this);
    }

    /**
     * Reads the awalId value from each receipt type's preferences store; an empty value means that
     * type has no setup and gets no entry. The text option is always added first, and PraBayar
     * follows whenever it is set up. The other types appear only when strPro is on. Each label is
     * added together with its icon, so the two lists keep the same length and order.
     */
    private void GetData() {
        SharedPreferences sharePra = CONTEXT.getSharedPreferences("PraInput", 0);
        SharedPreferences sharePasca = CONTEXT.getSharedPreferences("PascaInput", 0);
        SharedPreferences shareBpjs = CONTEXT.getSharedPreferences("BpjsInput", 0);
        SharedPreferences sharePdam = CONTEXT.getSharedPreferences("PdamInput", 0);
        SharedPreferences shareTelkom = CONTEXT.getSharedPreferences("TelkomInput", 0);
        SharedPreferences sharePpulsa = CONTEXT.getSharedPreferences("PulsaInput", 0);
        SharedPreferences shareVoucher = CONTEXT.getSharedPreferences("VoucherInput", 0);
        SharedPreferences shareKredit = CONTEXT.getSharedPreferences("KreditInput", 0);
        SharedPreferences shareHp = CONTEXT.getSharedPreferences("HpInput", 0);
        SharedPreferences shareTv = CONTEXT.getSharedPreferences("TvInput", 0);
        msharePra = sharePra.getString("awalId", "");
        msharePasca = sharePasca.getString("awalId", "");
        mshareBpjs = shareBpjs.getString("awalId", "");
        msharePdam = sharePdam.getString("awalId", "");
        mshareTelkom = shareTelkom.getString("awalId", "");
        msharePulsa = sharePpulsa.getString("awalId", "");
        mshareVoucher = shareVoucher.getString("awalId", "");
        mshareKredit = shareKredit.getString("awalId", "");
        mshareHp = shareHp.getString("awalId", "");
        mshareTv = shareTv.getString("awalId", "");
        List<String> string = new ArrayList<>();
        List<Integer> icon = new ArrayList<>();
        string.add(getString(R.string.text));
        icon.add(R.drawable.ic_text);
        if (!msharePra.isEmpty()) {
            string.add(getString(R.string.prabayar));
            icon.add(R.drawable.ic_pln);
        }
        if (strPro){
            if (!msharePasca.isEmpty()) {
                string.add(getString(R.string.pascabayar));
                icon.add(R.drawable.ic_pln);
            }
            if (!msharePulsa.isEmpty()) {
                string.add(getString(R.string.pulsa));
                icon.add(R.drawable.ic_phone);
            }
            if (!mshareVoucher.isEmpty()) {
                string.add("Voucher");
                icon.add(R.drawable.ic_phone);
            }
            if (!mshareBpjs.isEmpty()) {
                string.add(getString(R.string.bpjs));
                icon.add(R.drawable.ic_bpjs);
            }
            if (!msharePdam.isEmpty()) {
                string.add(getString(R.string.pdam));
                icon.add(R.drawable.ic_pdam);
            }
            if (!mshareTelkom.isEmpty()) {
                string.add(getString(R.string.telkom));
                icon.add(R.drawable.ic_telkom);
            }
            if (!mshareHp.isEmpty()) {
                string.add("Hp Pasca");
                icon.add(R.drawable.ic_phone);
            }
            if (!mshareKredit.isEmpty()) {
                string.add("Finance");
                icon.add(R.drawable.ic_kredit);
            }
            if (!mshareTv.isEmpty()) {
                string.add("Tv Pasca");
                icon.add(R.drawable.ic_tv);
            }
        }

        // toArray fills the presized array; the loop after it only logs the labels.
        items = new String[string.size()];
        items = string.toArray(items);

        for (String item : items) {
            Log.d("string is ", String.valueOf(item));
        }

        // Boxed icon ids are turned into a primitive array because showBottom passes icons to the
        // sheet as int values.
        Integer[] itemsI = new Integer[icon.size()];
        itemsI = icon.toArray(itemsI);
        icons = ArrayUtils.toPrimitiveArray(Arrays.asList(itemsI));
    }

    // Texts containing these words are not sent to the text preview
    private String[] BLOCK = {"BANK", "TRANSFER"};

    /**
     * Case-sensitive substring test that returns at the first keyword found. The caller
     * upper-cases the text, so the upper-case keywords match any casing: "to bank x" becomes "TO
     * BANK X", which contains "BANK", so the result is true.
     */
    private boolean containsKeyword(final String text, final String[] keywords) {
        for (String keyword : keywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The tag buttons also pass through the id checks below, which match none of them, so a
        // tag tap only inserts text.
        switch (v.getId()) {
            case R.id.text_bold:
                insertTxt("{b}");
                break;
            case R.id.text_kanan:
                insertTxt("{kanan}");
                break;
            case R.id.text_kecil:
                insertTxt("{k}");
                break;
            case R.id.text_kiri:
                insertTxt("{kiri}");
                break;
            case R.id.text_lebar:
                insertTxt("{l}");
                break;
            case R.id.text_reset:
                insertTxt("{reset}");
                break;
            case R.id.text_tengah:
                insertTxt("{tengah}");
                break;
            case R.id.text_tinggi:
                insertTxt("{t}");
                break;
            case R.id.text_under:
                insertTxt("{u}");
                break;
        }
        if (v.getId() == R.id.preview) {
            speedDial1.setVisibility(View.GONE);
            fabclick=0;
            result = inputText.getText().toString().toUpperCase();
            result2 = inputText.getText().toString();
            // An empty field stops here, before the date reset, the list rebuild or the sheet.
            if (result.length() < 1) {
                showToasty(CONTEXT, "Text is empty", 3);
                return;
            }
            // Without a picker edit since the last reset, the printed date and time become the
            // moment preview is tapped.
            if (!tglEdit){
                resetDate();
            }
            // GetData must run before showBottom so the sheet lists the setups saved at this
            // moment.
            GetData();
            // Turning focusability off and back on drops focus from the field before the sheet
            // opens.
            inputText.setFocusableInTouchMode(false);
            inputText.setFocusable(false);
            inputText.setFocusableInTouchMode(true);
            inputText.setFocusable(true);
            // The keyboard is hidden through whichever view holds focus. When no view holds focus,
            // the call is skipped.
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            }
            showBottom();
        }
        if (v.getId() == R.id.clearText){
            inputText.setText("");
        }
        if (v.getId() == R.id.pasteText){
            try {
                // getPrimaryClip returns null on an empty clipboard, and getText returns null for
                // a non-text item. Either case ends in the catch with the message that nothing was
                // copied.
                ClipData abc = myClipboard.getPrimaryClip();
                ClipData.Item item2 = abc.getItemAt(0);
                String text_to_paste = item2.getText().toString();
                inputText.setText("");
                // The pasted text replaces the field and gets the same tab stop as shared text.
                SpannableStringBuilder str = getTabText(text_to_paste);
                inputText.setText(str);
            } catch (NullPointerException e) {
                showToasty(CONTEXT, "Tidak ada Text yang telah di Copy", 3);
            }
        }

        if (v.getId() == R.id.tanggal){
            Log.d(TAG, "tanggal onClick");
            // The dialog is created once and re-initialised on later taps, each time starting at
            // today's date rather than the date already chosen.
            Calendar now = Calendar.getInstance();
            if (dpd == null)
                dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            else
                dpd.initialize(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

            dpd.setOnCancelListener(dialogInterface -> Log.d("DatePickerDialog", "Dialog was cancelled"));
            dpd.show(requireFragmentManager(), "Datepickerdialog");
        }
        if (v.getId() == R.id.jam){
            Log.d(TAG, "jam onClick");
            Calendar now = Calendar.getInstance();
            // Like the date picker, the time dialog is reused in 24-hour mode and always opens at
            // the current time.
            if (tpd == null)
                tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
            else
                tpd.initialize(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);

            tpd.setOnCancelListener(dialogInterface -> Log.d("TimePicker", "Dialog was cancelled"));
            tpd.show(requireFragmentManager(), "Timepickerdialog");
        }
        // Tapping the label restores the current date and time and clears tglEdit, so later
        // previews refresh them again.
        if (v.getId() == R.id.tanggalText){
            resetDate();
            tglEdit = false;
            showToasty(CONTEXT, "Reset Tanggal dan Jam", 3);
        }
    }

    /**
     * Takes one fresh timestamp and formats both strings from it, so date and time stay in step.
     */
    private void resetDate() {
        date = new Date();
        dateSet = formatDate(date, formatdate, new Locale("id"));
        timeSet = formatDate(date, formattime, new Locale("id"));
        updateDate();
    }

    /**
     * Each time the fragment returns to the foreground, it reloads settings, empties the Bayar
     * store, rebuilds the sheet entries and reapplies the layout, so changed setups and settings
     * are picked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSettingBoolean(CONTEXT);
        getpref(CONTEXT);
        SharedPreferences FixBayar = CONTEXT.getSharedPreferences("Bayar", 0);
        FixBayar.edit().clear().apply();
        GetData();
        proLay();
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
     * Uses items and icons from the latest GetData call. The callback matches the tapped label
     * against fixed strings, so a label built from a string resource reaches its case only if the
     * resource text equals that string exactly. An unmatched label does nothing.
     */
    private void showBottom() {
        BottomSheet.Builder builder = new BottomSheet.Builder(CONTEXT);
        builder.setTitle(R.string.pilih);
        builder.setItems(items, icons, (dialog, which) -> {
            switch (items[which]) {
                // The text preview gets only result2. Text containing a BLOCK keyword in any
                // casing is refused with a message, and no activity starts.
                case "Text":
                    intent = new Intent(getActivity(), PreviewText.class);
                    if (containsKeyword(result2.toUpperCase(), BLOCK)) {
                        showToasty(CONTEXT, "PrintText containsKeyword on BLOCK", 3);
                        return;
                    }
                    if (result2 != null) {
                        intent.putExtra("sendResult", result2);
                    }
                    // startActivity reads the intent field when the 300 ms delay ends, so the
                    // intent assigned last is the one launched.
                    new Handler().postDelayed(() -> startActivity(intent), 300);
                    break;
                // Each receipt case rechecks that its setup is non-empty. It then sends the
                // upper-cased text, the date and time joined by a space in the form dd/MM/yyyy
                // HH:mm, and the tgl switch. With an empty setup it shows a message instead.
                case "PraBayar":
                    if (!msharePra.isEmpty()) {
                        intent = new Intent(CONTEXT, PreviewPrabayar.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Pasca":
                    if (!msharePasca.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewPascabayar.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Bpjs":
                    if (!mshareBpjs.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewBpjs.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Pdam":
                    if (!msharePdam.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewPdam.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Telkom":
                    if (!mshareTelkom.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewTelkom.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Pulsa":
                    if (!msharePulsa.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewPulsa.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Voucher":
                    if (!mshareVoucher.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewVoucher.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                // The Finance label opens the credit preview and checks the KreditInput setup.
                case "Finance":
                    if (!mshareKredit.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewKredit.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Hp Pasca":
                    if (!mshareHp.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewHp.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
                case "Tv Pasca":
                    if (!mshareTv.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewTv.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                            intent.putExtra("sendTanggal", dateSet + " " + timeSet);
                            intent.putExtra("sendTglSwitch", tgl);
                        }
                        new Handler().postDelayed(() -> startActivity(intent), 300);
                    } else {
                        showToasty(CONTEXT, "Tidak ada setup untuk\njenis Struk ini", 4);
                    }
                    break;
            }
        });
        builder.setFullWidth(true);
        builder.setContentType(2);
        builder.setIconColor(getResources().getColor(R.color.white));
        builder.show();
    }

    /**
     * Wraps the text in a span that places a tab stop at 100 dp, converted to pixels for the
     * current screen; on a density of 2.0 that is 200 pixels. The span covers the text as given,
     * from 0 to its length.
     */
    private SpannableStringBuilder getTabText(String s) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                CONTEXT.getResources().getDisplayMetrics());
        SpannableStringBuilder str = new SpannableStringBuilder(s);
        str.setSpan(new TabStopSpan.Standard(pixels), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Only copies the two strings into their views; callers change dateSet or timeSet first.
     */
    private void updateDate() {
        tanggal.setText(dateSet);
        jam.setText(timeSet);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        monthOfYear++;
        String setDate = year + "/" + (monthOfYear) + "/" + dayOfMonth;
        Log.d(TAG, year + "/" + (monthOfYear) + "/" + dayOfMonth);
        Date date = null;
        try {
            date = df.parse(setDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateSet = formatDate(date, formatdate, Locale.getDefault());
        tglEdit = true;
        updateDate();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String minuteString = minute < 10 ? "0" + minute : "" + minute;
        timeSet = hourString + ":" + minuteString;
        tglEdit = true;
        updateDate();
    }

    /**
     * With a null locale the formatter uses the default locale. A new formatter is built on each
     * call.
     */
    private static String formatDate(final Date formatdate, final String format, final Locale locale) {
        final SimpleDateFormat sdf = locale == null ? new SimpleDateFormat(format) : new SimpleDateFormat(format, locale);
        return sdf.format(formatdate);
    }

    /**
     * Inserts at the selection start (0 when there is none), leaving any selected text in place,
     * then puts the cursor right after the tag. For example, text AB with the cursor at 1 and tag
     * {b} gives A{b}B with the cursor at 4. setText replaces the field with a plain string, so a
     * tab stop added by getTabText is lost.
     */
    private void insertTxt(String txt) {
        String currentTxt = inputText.getText().toString();
        int positionCursor = inputText.getSelectionStart() >= 0 ? inputText.getSelectionStart() : 0;
        StringBuilder result = new StringBuilder(currentTxt);
        result.insert(positionCursor, txt);
        inputText.setText(result.toString());
        inputText.setSelection(positionCursor + txt.length());
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            mPreview.setVisibility(View.GONE);
            tgllay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.text_bold:
                insertTxt("{/b}");
                break;
            case R.id.text_kecil:
                insertTxt("{/k}");
                break;
            case R.id.text_lebar:
                insertTxt("{/l}");
                break;
            case R.id.text_tinggi:
                insertTxt("{/t}");
                break;
            case R.id.text_under:
                insertTxt("{/u}");
                break;
        }
        return true;
    }
}
