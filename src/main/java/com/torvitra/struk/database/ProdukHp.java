/*
 * Produk row type for one of the four product tables; adds nothing.
 */
package com.torvitra.struk.database;

public class ProdukHp extends Produk {

    public ProdukHp(int id, String kode, String nama) {
        super(id, kode, nama);
    }
}
