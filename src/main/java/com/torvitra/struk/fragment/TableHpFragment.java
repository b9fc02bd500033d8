/*
 * Keeps one product table on screen: stored rows of kode and nama, sorted by kode, which the user
 * can add, edit and delete. showData reads every row through DBHandler, sorts them and installs a
 * fresh ProdukAdapter. Each insert, update or delete goes to the handler first and then calls
 * showData, so the screen is rebuilt from the database rather than patched. The list field is the
 * same object the adapter indexes, which lets InitUpdateDialog find a row by adapter position.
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
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.database.DBHandler;
import com.torvitra.struk.database.ProdukHp;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableHpFragment extends BaseFragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Rows now shown. showData replaces this list on each reload and passes the same object to the
     * adapter.
     */
    private List<ProdukHp> list = new ArrayList<>();
    private Context CONTEXT;
    private MaterialEditText et_update_kode, et_update_name;
    private AlertDialog.Builder builder;
    private String kode, name;
    /**
     * The open edit dialog. Its button listeners read this field when they are clicked, not when
     * they are registered.
     */
    private AlertDialog dialog;
    private static DBHandler dbHandler;
    private RecyclerView recyclerView;
    private MaterialEditText et_kode, et_name;
    private Button add;

    public TableHpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_hp, container, false);
        CONTEXT = getActivity();

        // initView must run first, because the RecyclerView calls below and showData use the
        // fields it fills. showData also needs dbHandler, which is created on the next line.
        initView(view);
        dbHandler = new DBHandler(CONTEXT);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(CONTEXT));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        showData();
        getSettingBoolean(CONTEXT);

        LinearLayout setup2 = (LinearLayout) view.findViewById(R.id.setup2);
        LinearLayout setup21 = (LinearLayout) view.findViewById(R.id.setup21);
        // strPro comes from BaseFragment and is read after getSettingBoolean(CONTEXT). True shows
        // setup2 and hides setup21; false does the opposite.
        if (strPro) {
            setup2.setVisibility(View.VISIBLE);
            setup21.setVisibility(View.GONE);
        } else {
            setup2.setVisibility(View.GONE);
            setup21.setVisibility(View.VISIBLE);
        }
        add.setOnClickListener(v -> {
            kode = et_kode.getText().toString();
            name = et_name.getText().toString();

            // Name is checked before kode, so when both are empty only the name field gets the
            // error and the focus.
            if (name.isEmpty()) {
                et_name.setError("Isi nama dulu");
                et_name.requestFocus();
            } else if (kode.isEmpty()) {
                et_kode.setError("Isi kode dulu");
                et_kode.requestFocus();
            } else {
                // The list is reloaded after inserting so the new row lands in its sorted place.
                // The inputs are cleared only on success, so a rejected entry stays for
                // correction.
                dbHandler.insertHp(kode, name);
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
        // On first display this reloads again, right after onCreateView's own showData call.
        showData();
    }

    private void initView(View view) {
        et_kode = view.findViewById(R.id.et_kode);
        et_name = view.findViewById(R.id.et_nama);
        add = view.findViewById(R.id.btn_add);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    private void showData() {
        try {
            list = dbHandler.getAllHp();
            // Sorts ascending by kode, ignoring case and comparing character by character. For
            // example, kodes B2, a10 and A9 come out as a10, A9, B2, because after the equal first
            // letter '1' sorts before '9'.
            Collections.sort(list, (s2, s1) -> s2.getKode().compareToIgnoreCase(s1.getKode()));

            Log.d(TAG + " Produk", "listNama1=" + list);
            Log.d(TAG + " Produk", String.valueOf(list));

            ProdukAdapter produkAdapter = new ProdukAdapter(list);
            recyclerView.setAdapter(produkAdapter);
            produkAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Failures are only logged. If one happens before setAdapter, the previous rows stay
            // on screen.
            Log.d(TAG + " Produk", "listNama1=" + list);
        }
    }

    /**
     * Fills the edit fields from the row at pos and wires the buttons. It runs before the dialog
     * is created, so the listeners use the dialog field rather than a local.
     */
    private void InitUpdateDialog(int pos, View dial) {
        et_update_kode = dial.findViewById(R.id.et_update_name);
        et_update_name = dial.findViewById(R.id.et_update_harga);
        Button updateProduk = dial.findViewById(R.id.btn_update_produk);
        Button cancel = dial.findViewById(R.id.btn_update_cancel);

        ProdukHp p = list.get(pos);
        int id = p.getId();
        String kode = p.getKode();
        String nama = p.getNama();

        Log.d(TAG + " Produk", "listNama1=" + id);

        et_update_kode.setText(kode);
        et_update_name.setText(nama);

        updateProduk.setOnClickListener(v -> {
            this.kode = et_update_kode.getText().toString();
            name = et_update_name.getText().toString();
            // The row is matched by its stored id, so changing kode in the dialog edits the same
            // row instead of adding one.
            dbHandler.updateHp(p.getId(), this.kode, name);
            showData();
            Toast.makeText(CONTEXT, "Produk Updated.." + p.getId(), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
    }

    public class ProdukAdapter extends RecyclerView.Adapter<ProdukAdapter.ProdukHolder> {
        List<ProdukHp> list;

        ProdukAdapter(List<ProdukHp> l) {
            this.list = l;
        }

        @NonNull
        @Override
        public ProdukHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.produk_list, parent, false);
            return new ProdukHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProdukHolder holder, int position) {
            ProdukHp p = list.get(position);

            String kode = p.getKode();
            holder.tv_kode.setText(kode);

            String nama = p.getNama();
            holder.tv_nama.setText(nama);

            holder.itemView.setOnClickListener(v -> {
                int currentPos = position;

                builder = new AlertDialog.Builder(CONTEXT);
                builder.setTitle("Update Daftar Produk");
                // Back presses and outside taps do not close the edit dialog; only its update and
                // cancel buttons dismiss it.
                builder.setCancelable(false);

                View view = LayoutInflater.from(CONTEXT).inflate(R.layout.dialog_edit_produk, null, false);
                InitUpdateDialog(currentPos, view);

                builder.setView(view);
                dialog = builder.create();
                dialog.show();
            });
            // Deletion asks for confirmation first. Ya removes the row by id and reloads the list;
            // Tidak only closes the prompt.
            holder.tv_delete.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT);
                builder.setMessage("Yakin Menghapus Data?");
                builder.setPositiveButton("Ya", (dialog, which) -> {
                    dbHandler.deleteHp(p.getId());
                    showData();
                    dialog.dismiss();
                    notifyDataSetChanged();
                });
                builder.setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss());
                builder.show();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ProdukHolder extends RecyclerView.ViewHolder {
            TextView tv_kode, tv_nama, tv_delete;

            ProdukHolder(@NonNull View iv) {
                super(iv);
                tv_kode = iv.findViewById(R.id.tv_kode_item);
                tv_nama = iv.findViewById(R.id.tv_nama_item);
                tv_delete = iv.findViewById(R.id.tv_delete_item);
            }
        }
    }
}
