/*
 * Produk row type for a third product table; adds no fields.
 */
package com.torvitra.struk.database;

public class ProdukTv extends Produk {

    public ProdukTv(int id, String kode, String nama) {
        super(id, kode, nama);
    }
}
