/*
 * Produk row type for the fourth product table; adds nothing.
 */
package com.torvitra.struk.database;

public class ProdukVoucher extends Produk {

    public ProdukVoucher(int id, String kode, String nama) {
        super(id, kode, nama);
    }
}
