/*
 * Produk row type for another product table; no fields of its own.
 */
package com.torvitra.struk.database;

public class ProdukKredit extends Produk {

    public ProdukKredit(int id, String kode, String nama) {
        super(id, kode, nama);
    }
}
