/*
 * Parameterized tests run once for each of four product-table fragments. Each row gives the
 * fragment, its type index on the SetupTextFragment2 spinner and the preview class for that type.
 * The tests add, list, edit and delete products; check that a product added here names the product
 * on a pasted receipt previewed from the "Setup PPOB 2" page; check that an empty name or code is
 * refused; and check the locked notice without Pro. Rows are read by measuring and laying out the
 * RecyclerView by hand.
 */
package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvitra.struk.hosts.FragmentHost.type;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitra.struk.MainActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.MainScreen;
import com.torvitra.struk.hosts.PreviewHost;
import com.torvitra.struk.preview.PreviewHp;
import com.torvitra.struk.preview.PreviewKredit;
import com.torvitra.struk.preview.PreviewTv;
import com.torvitra.struk.preview.PreviewVoucher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The four product tables of the Setup tab (Voucher, Finance, Hp Pasca, Tv Pasca) share one code
 * shape; each one's products are named on the receipts of its type on the "Setup PPOB 2" page.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TableFragmentsTest {

    @Parameters(name = "{0}")
    public static List<Object[]> tables() {
        // The middle value is the spinner index passed to FragmentHost.pick on the setup page, so
        // it must match where that page lists the type.
        return Arrays.asList(new Object[][]{
                {TableVoucherFragment.class, 1, PreviewVoucher.class},
                {TableKreditFragment.class, 2, PreviewKredit.class},
                {TableHpFragment.class, 3, PreviewHp.class},
                {TableTvFragment.class, 4, PreviewTv.class}});
    }

    private final Class<? extends Fragment> table;
    private final int type;
    private final Class<? extends Activity> receipt;

    public TableFragmentsTest(Class<? extends Fragment> table, int type, Class<? extends Activity> receipt) {
        this.table = table;
        this.type = type;
        this.receipt = receipt;
    }

    @Test
    public void productsAreAddedListedByCodeEditedAndDeleted() throws Exception {
        View page = open(true);
        // Added out of order; the list is expected sorted by code, with "A01" before "b02".
        add(page, "b02", "Beta");
        add(page, "A01", "Alpha");
        assertEquals(Arrays.asList("A01 Alpha", "b02 Beta"), rows(page));

        // Row 1 is "b02 Beta". Tapping it opens an edit dialog prefilled with the code.
        row(page, 1).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText kode = edit.findViewById(R.id.et_update_name);
        assertEquals("b02", kode.getText().toString());
        kode.setText("B02");
        ((EditText) edit.findViewById(R.id.et_update_harga)).setText("Beta Baru");
        edit.findViewById(R.id.btn_update_produk).performClick();
        FragmentHost.idle();
        assertEquals(Arrays.asList("A01 Alpha", "B02 Beta Baru"), rows(page));

        // Row 0 is "A01 Alpha". Its delete icon opens a confirm dialog, whose positive button
        // removes the row.
        row(page, 0).findViewById(R.id.tv_delete_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentHost.idle();
        assertEquals(Arrays.asList("B02 Beta Baru"), rows(page));
    }

    @Test
    public void aProductAddedHereIsNamedOnAPastedReceiptCutBySavedMarkers() throws Exception {
        View page = open(true);
        add(page, "PRD10", "PAKET SEPULUH");
        // The host is MainActivity, so the Setup PPOB 2 page is fetched from the same activity
        // that holds this table.
        View setup = MainScreen.page((MainActivity) page.getContext(), SetupTextFragment2.class).requireView();
        // Selects the receipt type that uses this table's products.
        FragmentHost.pick(setup.findViewById(R.id.jenis_struk), type);
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).setPrimaryClip(
                ClipData.newPlainText("struk", "Bayar\nNo:081234567890\nKode:PRD10\nTagihan:150.000\nSelesai"));
        setup.findViewById(R.id.ivPastestruk).performClick();
        type(setup, R.id.awal_id, "NO:", R.id.akhir_id, "KODE", R.id.awal_nominal, "KODE:", R.id.akhir_nominal, "TAGIHAN",
                R.id.awal_tag, "TAGIHAN:", R.id.akhir_tag, "SELESAI");
        setup.findViewById(R.id.previewsetup2).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(receipt.getName(), started.getComponent().getClassName());
        Activity shown = PreviewHost.start(receipt, started);
        assertEquals("PAKET SEPULUH", PreviewHost.shown(shown, R.id.pst));
        assertEquals("081234567890", PreviewHost.shown(shown, R.id.idpel));
    }

    @Test
    public void anEmptyNameOrCodeIsRefused() throws Exception {
        View page = open(true);
        // Empty name with a code set: the error goes on the name field.
        add(page, "A01", "");
        assertEquals("Isi nama dulu", ((EditText) page.findViewById(R.id.et_nama)).getError().toString());

        ((EditText) page.findViewById(R.id.et_nama)).setText("Alpha");
        add(page, "", "Alpha");
        assertEquals("Isi kode dulu", ((EditText) page.findViewById(R.id.et_kode)).getError().toString());
        // Neither refused add may leave a row.
        assertTrue(rows(page).isEmpty());
    }

    @Test
    public void withoutProOnlyTheLockedNoticeShows() throws Exception {
        View page = open(false);
        assertEquals(View.GONE, page.findViewById(R.id.setup2).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.setup21).getVisibility());
    }

    private View open(boolean pro) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("strukPro", pro).commit();
        return FragmentHost.host(table).requireView();
    }

    private static void add(View page, String kode, String nama) {
        ((EditText) page.findViewById(R.id.et_kode)).setText(kode);
        ((EditText) page.findViewById(R.id.et_nama)).setText(nama);
        page.findViewById(R.id.btn_add).performClick();
        FragmentHost.idle();
    }

    private static View row(View page, int i) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Measuring and laying out at a fixed 480 by 800 px makes the list bind its rows as child
        // views, so getChildAt can return them. Rows below 800 px are not reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private static List<String> rows(View page) {
        List<String> shown = new ArrayList<>();
        // Stops at the first missing child. The list is laid out again on every call to row.
        for (int i = 0; row(page, i) != null; i++) {
            View row = row(page, i);
            shown.add(((TextView) row.findViewById(R.id.tv_kode_item)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_nama_item)).getText());
        }
        return shown;
    }
}
