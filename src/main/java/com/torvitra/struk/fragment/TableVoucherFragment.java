/*
 * Shows voucher records from a local database in a RecyclerView sorted by code, and lets the user
 * add, edit and delete them. onCreateView binds the widgets, creates the DBHandler and loads the
 * list through showData. showData runs again after every insert, update and delete, and on
 * onResume. Each run replaces the shared list field and attaches a new adapter built on it.
 * Tapping a row opens an edit dialog, and InitUpdateDialog binds that dialog's widgets to the
 * record at the tapped position.
 */
package com.torvitra.struk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.database.DBHandler;
import com.torvitra.struk.database.ProdukVoucher;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TableVoucherFragment extends BaseFragment {

    private final String TAG = getClass().getSimpleName();

    private MaterialEditText et_kode, et_name;
    private MaterialEditText et_update_kode, et_update_name;


    private Button add;

    /**
     * Static, so all instances share it, and each onCreateView replaces it with a new DBHandler
     * for the current activity.
     */
    private static DBHandler dbHandler;
    /**
     * The adapter gets this same list object, so adapter positions also index this field, and
     * InitUpdateDialog relies on that.
     */
    private List<ProdukVoucher> list = new ArrayList<>();
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    /**
     * Scratch values that the add and update click handlers both overwrite before writing to the
     * database.
     */
    private String kode, name;
    private Context CONTEXT;


    public TableVoucherFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.setup_vaucher, container, false);

        CONTEXT = getActivity();

        initView(view);

        // Must be created after initView and before showData, because showData needs both
        // dbHandler and recyclerView.
        dbHandler = new DBHandler(CONTEXT);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(CONTEXT));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        showData();

        getSettingBoolean(CONTEXT);
        LinearLayout notPaidUser = (LinearLayout) view.findViewById(R.id.setup2);
        LinearLayout paidUser = (LinearLayout) view.findViewById(R.id.setup21);

        // When strPro is true, the setup2 panel is shown and setup21 is hidden; otherwise the
        // reverse.
        if (strPro) {
            notPaidUser.setVisibility(View.VISIBLE);
            paidUser.setVisibility(View.GONE);
        } else {
            notPaidUser.setVisibility(View.GONE);
            paidUser.setVisibility(View.VISIBLE);
        }

        add.setOnClickListener(view1 -> {

            kode = et_kode.getText().toString();
            name = et_name.getText().toString();

            // The name is checked before the code, so if both are empty only the name field shows
            // an error.
            if (name.isEmpty()) {
                et_name.setError("Isi nama dulu");
                et_name.requestFocus();
            } else if (kode.isEmpty()) {
                et_kode.setError("Isi kode dulu");
                et_kode.requestFocus();
            } else {
                // After the insert, showData reloads so the new row appears in sorted order. The
                // inputs are cleared only when the insert path runs.
                dbHandler.insertVoucher(kode, name);
                showData();
                Toast.makeText(CONTEXT, "Success...", Toast.LENGTH_SHORT).show();
                et_name.setText("");
                et_kode.setText("");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first display this runs after the load in onCreateView, so the data is read
        // twice.
        showData();
    }

    private void initView(View view) {

        et_kode = (MaterialEditText) view.findViewById(R.id.et_kode);
        et_name = (MaterialEditText) view.findViewById(R.id.et_nama);
        add = (Button) view.findViewById(R.id.btn_add);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

    }

    /**
     * Loads every voucher and sorts it by code, ignoring case, so codes "b2", "A1", "a3" come out
     * as "A1", "a3", "b2". Any exception is only logged, and the adapter already attached stays on
     * screen.
     */
    private void showData() {

        try {
            list = dbHandler.getAllVoucher();

            Collections.sort(list, (obj1, obj2) -> obj1.getKode().compareToIgnoreCase(obj2.getKode()));

            Log.d(TAG + " Produk", "listNama1=" + list);

            Log.d(TAG + " Produk", "" + list);
            ProdukAdapter adapter = new ProdukAdapter(list);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.d(TAG + " Produk", "listNama1=" + list);
        }
    }

    /**
     * The code goes into the field with id et_update_name and the name into et_update_harga. The
     * position must index the current list field.
     */
    private void InitUpdateDialog(int position, View view) {

        et_update_kode = (MaterialEditText) view.findViewById(R.id.et_update_name);
        et_update_name = (MaterialEditText) view.findViewById(R.id.et_update_harga);

        Button updateItem = (Button) view.findViewById(R.id.btn_update_produk);
        Button cancelUpdate = (Button) view.findViewById(R.id.btn_update_cancel);

        ProdukVoucher v = list.get(position);
        int vID = v.getId();

        String vKode = v.getKode();
        String vNama = v.getNama();

        Log.d(TAG + " Produk", "listNama1=" + vID);
        et_update_kode.setText(vKode);
        et_update_name.setText(vNama);

        updateItem.setOnClickListener(view1 -> {

            kode = et_update_kode.getText().toString();
            name = et_update_name.getText().toString();
            // Uses the record captured when the dialog was opened, so later reloads of list do not
            // change which id gets updated.
            dbHandler.updateVoucher(v.getId(), kode, name);
            showData();
            Toast.makeText(CONTEXT, "Produk Updated.." + v.getId(), Toast.LENGTH_SHORT).show();
            // The dialog field is assigned in the row click handler right after this method
            // returns and before the dialog is shown, so it is set by the time a button can be
            // pressed.
            dialog.dismiss();

        });

        cancelUpdate.setOnClickListener(view12 -> dialog.dismiss());

    }

    public class ProdukAdapter extends RecyclerView.Adapter<ProdukAdapter.ProdukHolder> {

        /**
         * Holds the reference passed in, which is the fragment's list at the time the adapter was
         * created.
         */
        List<ProdukVoucher> list;

        ProdukAdapter(List<ProdukVoucher> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ProdukHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.produk_list, parent, false);

            return new ProdukHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProdukHolder holder, final int position) {

            // Captured per bind, so the delete handler removes this row's record by its id and not
            // by position.
            final ProdukVoucher p = list.get(position);

            String nama = p.getKode();
            String harga = p.getNama();

            holder.tv_kode.setText(nama);
            holder.tv_nama.setText(harga);

            holder.itemView.setOnClickListener(view -> {

                builder = new AlertDialog.Builder(CONTEXT);
                builder.setTitle("Update Daftar Produk");
                builder.setCancelable(false);

                View dialogView = LayoutInflater.from(CONTEXT).inflate(R.layout.dialog_edit_produk, null, false);
                // The position comes from bind time. It stays valid because every data change
                // rebinds through a new adapter.
                InitUpdateDialog(position, dialogView);

                builder.setView(dialogView);

                dialog = builder.create();
                dialog.show();


            });

            holder.tv_delete.setOnClickListener(view -> {

                final AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT);

                builder.setMessage("Yakin Menghapus Data?");
                builder.setPositiveButton("Ya", (dialogInterface, i) -> {
                    // showData attaches a new adapter, so the notifyDataSetChanged that follows
                    // acts on this old adapter.
                    dbHandler.deleteVoucher(p.getId());
                    showData();
                    dialogInterface.dismiss();
                    notifyDataSetChanged();
                });

                builder.setNegativeButton("Tidak", (dialogInterface, i) -> dialogInterface.dismiss());

                builder.show();

            });


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row's code, name and delete views once per inflated row, so rebinding does
         * not search the layout again.
         */
        class ProdukHolder extends RecyclerView.ViewHolder {
            TextView tv_kode;
            TextView tv_nama;
            TextView tv_delete;

            ProdukHolder(@NonNull View itemView) {
                super(itemView);

                tv_kode = itemView.findViewById(R.id.tv_kode_item);
                tv_nama = itemView.findViewById(R.id.tv_nama_item);
                tv_delete = itemView.findViewById(R.id.tv_delete_item);
            }

        }

    }
}
