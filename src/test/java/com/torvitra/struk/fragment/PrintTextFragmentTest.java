/*
 * Robolectric tests of PrintTextFragment: text is pasted or typed, the preview button opens a
 * sheet dialog listing receipt types, and tapping an entry starts that type's preview activity.
 * setup() sets the "strukPro" flag and decides which types have saved markers by writing an
 * "awalId" into their preference files. With Pro on, the tests expect the sheet to list Text plus
 * each marked type; with Pro off, only Text and PraBayar. The sheet helpers walk the dialog's view
 * tree: labels gathers every TextView text depth-first and drops the title, find returns the first
 * TextView with a given text, and choose clicks that view's parent and waits for the delayed
 * start.
 */
package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TEXT/PPOB tab: pasted text goes through the bottom sheet of receipt types to its preview. */
@RunWith(RobolectricTestRunner.class)
public class PrintTextFragmentTest {

    /**
     * The second line begins with "IDPEL : ", the same marker setup() stores as awalId, so every
     * marked type has a marker found in this text.
     */
    private static final String STRUK = "Struk Pembelian Listrik\nIDPEL : 512345678901\nNominal : Rp 20.000\nToken : 1234 5678";
    /**
     * One preference file per non-Text receipt type. setup() clears all ten before each use so
     * markers from an earlier test cannot change which entries the sheet shows.
     */
    private static final String[] INPUTS = {"PraInput", "PascaInput", "PulsaInput", "VoucherInput", "BpjsInput",
            "PdamInput", "TelkomInput", "HpInput", "KreditInput", "TvInput"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachSheetEntryOpensItsPreviewWithThePastedText() {
        setup(true, INPUTS);
        View page = FragmentHost.host(PrintTextFragment.class).requireView();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("struk", STRUK));
        // The paste button is expected to copy the primary clip set just above into the text
        // input.
        page.findViewById(R.id.pasteText).performClick();

        // Each pair is a sheet label and the preview class its tap should start, listed in the
        // order the sheet shows them.
        Object[][] entries = {{"Text", PreviewText.class}, {"PraBayar", PreviewPrabayar.class},
                {"Pasca", PreviewPascabayar.class}, {"Pulsa", PreviewPulsa.class}, {"Voucher", PreviewVoucher.class},
                {"Bpjs", PreviewBpjs.class}, {"Pdam", PreviewPdam.class}, {"Telkom", PreviewTelkom.class},
                {"Hp Pasca", PreviewHp.class}, {"Finance", PreviewKredit.class}, {"Tv Pasca", PreviewTv.class}};
        for (Object[] entry : entries) {
            // A new sheet is opened for every entry, and the latest dialog is used, so each tap
            // acts on the sheet just shown.
            Dialog sheet = openSheet(page);
            // Identity comparison, so the full label order is checked only on the first pass.
            if (entry == entries[0]) {
                assertEquals(Arrays.asList("Text", "PraBayar", "Pasca", "Pulsa", "Voucher", "Bpjs", "Pdam", "Telkom",
                        "Hp Pasca", "Finance", "Tv Pasca"), labels(sheet.getWindow().getDecorView()));
            }
            choose(sheet, (String) entry[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            // The label is the assertion message, so a failure names the entry that started the
            // wrong class.
            assertEquals(entry[0].toString(), ((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // The Text entry must get the pasted text unchanged and no date extra. Every other
            // type gets it upper-cased, with "sendTanggal" built as the fragment's date field, a
            // space and its time field, and with "sendTglSwitch" true.
            if (entry[0].equals("Text")) {
                assertEquals(STRUK, started.getStringExtra("sendResult"));
                assertFalse(started.hasExtra("sendTanggal"));
            } else {
                assertEquals(STRUK.toUpperCase(), started.getStringExtra("sendResult"));
                assertEquals(text(page, R.id.tanggal) + " " + text(page, R.id.jam), started.getStringExtra("sendTanggal"));
                assertTrue(started.getBooleanExtra("sendTglSwitch", false));
            }
        }
    }

    @Test
    public void theSheetOffersTypesWithSavedMarkersAndOnlyPrabayarWithoutPro() {
        // Pro is off even though all ten types have markers, so the sheet must still list only
        // Text and PraBayar.
        setup(false, INPUTS);
        View page = FragmentHost.host(PrintTextFragment.class).requireView();
        ((TextView) page.findViewById(R.id.input_text)).setText(STRUK);
        assertEquals(Arrays.asList("Text", "PraBayar"), labels(openSheet(page).getWindow().getDecorView()));

        // Pro is on and only "PdamInput" has a marker. The fragment is hosted afresh so that it
        // reads the changed settings.
        setup(true, "PdamInput");
        page = FragmentHost.host(PrintTextFragment.class).requireView();
        ((TextView) page.findViewById(R.id.input_text)).setText(STRUK);
        assertEquals(Arrays.asList("Text", "Pdam"), labels(openSheet(page).getWindow().getDecorView()));
    }

    @Test
    public void aTextAboutABankTransferIsNotPrinted() {
        // No types are given, so every marker file is cleared.
        setup(false);
        View page = FragmentHost.host(PrintTextFragment.class).requireView();
        ((TextView) page.findViewById(R.id.input_text)).setText("Bukti transfer bank\nRp 500.000");
        choose(openSheet(page), "Text");
        // The toast text is compared verbatim, and the null check below confirms that no preview
        // was started for this text.
        assertEquals("PrintText containsKeyword on BLOCK", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEmptyTextOpensNoSheet() {
        setup(true, INPUTS);
        View page = FragmentHost.host(PrintTextFragment.class).requireView();
        Dialog before = ShadowDialog.getLatestDialog(); // the start screen's progress dialog
        page.findViewById(R.id.preview).performClick();
        FragmentHost.idle();
        assertEquals("Text is empty", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private void setup(boolean pro, String... inputs) {
        // commit() writes synchronously, so the values are in place before the fragment is hosted
        // and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("strukPro", pro).commit();
        // Loops over all of INPUTS, not the given subset, so types left out of this call end up
        // with no marker.
        for (String input : INPUTS) {
            app.getSharedPreferences(input, 0).edit().clear().commit();
        }
        for (String input : inputs) {
            app.getSharedPreferences(input, 0).edit().putString("awalId", "IDPEL : ").commit();
        }
    }

    /**
     * Returns the latest dialog after the click; the tests take it to be the sheet.
     */
    private static Dialog openSheet(View page) {
        page.findViewById(R.id.preview).performClick();
        FragmentHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the sheet entry with this label; the fragment starts its preview 300 ms later. */
    private static void choose(Dialog sheet, String label) {
        // The click goes to the label's parent view, not to the label itself.
        View cell = find(sheet.getWindow().getDecorView(), label);
        ((View) cell.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View find(View view, String label) {
        // contentEquals compares against the CharSequence without converting it to a String. The
        // first match in depth-first order wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView in this subtree has the label; choose would then throw on
        // getParent.
        return null;
    }

    /** The entry labels of the sheet, in order (its first text is the title). */
    private static List<String> labels(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // Drops the first text, the title. A tree with no TextView would make subList(1, 0) throw.
        return texts.subList(1, texts.size());
    }

    private static void collect(View view, List<String> texts) {
        // Any TextView subclass counts as a label. A view's children are scanned only when it is a
        // ViewGroup and not a TextView.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Used to rebuild the expected "sendTanggal" from the fragment's own date and time fields.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
