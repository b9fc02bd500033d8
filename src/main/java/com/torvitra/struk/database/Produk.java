package com.torvitra.struk.database;

/**
 * One row of a product table (id, kode, nama); the four tables share this shape.
 */
public class Produk {

    private final int id;
    private final String kode;
    private final String nama;

    public Produk(int id, String kode, String nama) {
        this.id = id;
        this.kode = kode;
        this.nama = nama;
    }

    public int getId() {
        return id;
    }

    public String getKode() {
        return kode;
    }

    public String getNama() {
        return nama;
    }

    @Override
    public String toString() {
        return kode + "=" + nama;
    }
}
