package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitra.struk.R;
import com.torvitra.struk.hosts.FragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The four product tables of the Setup tab (Voucher, Finance, Hp Pasca, Tv Pasca) share one code shape. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TableFragmentsTest {

    @Parameters(name = "{0}")
    public static List<Object[]> tables() {
        return Arrays.asList(new Object[][]{
                {TableVoucherFragment.class}, {TableKreditFragment.class}, {TableHpFragment.class}, {TableTvFragment.class}});
    }

    private final Class<? extends Fragment> table;

    public TableFragmentsTest(Class<? extends Fragment> table) {
        this.table = table;
    }

    @Test
    public void productsAreAddedListedByCodeEditedAndDeleted() throws Exception {
        View page = open(true);
        add(page, "b02", "Beta");
        add(page, "A01", "Alpha");
        assertEquals(Arrays.asList("A01 Alpha", "b02 Beta"), rows(page));

        row(page, 1).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText kode = edit.findViewById(R.id.et_update_name);
        assertEquals("b02", kode.getText().toString());
        kode.setText("B02");
        ((EditText) edit.findViewById(R.id.et_update_harga)).setText("Beta Baru");
        edit.findViewById(R.id.btn_update_produk).performClick();
        FragmentHost.idle();
        assertEquals(Arrays.asList("A01 Alpha", "B02 Beta Baru"), rows(page));

        row(page, 0).findViewById(R.id.tv_delete_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentHost.idle();
        assertEquals(Arrays.asList("B02 Beta Baru"), rows(page));
    }

    @Test
    public void anEmptyNameOrCodeIsRefused() throws Exception {
        View page = open(true);
        add(page, "A01", "");
        assertNotNull(((EditText) page.findViewById(R.id.et_nama)).getError());

        ((EditText) page.findViewById(R.id.et_nama)).setText("Alpha");
        add(page, "", "Alpha");
        assertNotNull(((EditText) page.findViewById(R.id.et_kode)).getError());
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
        return FragmentHost.host(table.newInstance()).requireView();
    }

    private static void add(View page, String kode, String nama) {
        ((EditText) page.findViewById(R.id.et_kode)).setText(kode);
        ((EditText) page.findViewById(R.id.et_nama)).setText(nama);
        page.findViewById(R.id.btn_add).performClick();
        FragmentHost.idle();
    }

    private static View row(View page, int i) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private static List<String> rows(View page) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; row(page, i) != null; i++) {
            View row = row(page, i);
            shown.add(((TextView) row.findViewById(R.id.tv_kode_item)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_nama_item)).getText());
        }
        return shown;
    }
}
