/*
 * Keeps four product lists in a local SQLite database, one table each for voucher, kredit, hp and
 * tv, and every row holds an integer id plus kode and nama text. SQLiteOpenHelper builds the
 * tables in onCreate the first time the file is opened and rebuilds them in onUpgrade. Each public
 * method opens the database on demand through getWritableDatabase or getReadableDatabase. The
 * insert, update and delete methods each write one row, the getAll methods turn every row of a
 * table into a list of product objects, and the getNama methods find a nama by its kode. All four
 * tables share one layout, so a change to one group of methods usually has to be copied to the
 * other three.
 */
package com.torvitra.struk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Name of the database file; changing it makes the helper open a new empty file instead of the
     * existing data.
     */
    private static final String DATABASE_NAME = "db_table";
    /**
     * Version stored inside the database file; raising it makes the next open run onUpgrade, which
     * throws away every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_VOUCHER = "table_voucher";
    private static final String VOUCHER_ID = "voucherId";
    private static final String VOUCHER_KODE = "voucherKode";
    private static final String VOUCHER_NAMA = "voucherNama";
    /**
     * The id column is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and fills it in itself
     * when an insert leaves it out, as every insert method here does; the other three tables work
     * the same way.
     */
    private static final String CREATE_VOUCHER_TABLE = "CREATE TABLE "
            + TABLE_VOUCHER + "(" + VOUCHER_ID +" INTEGER PRIMARY KEY,"
            + VOUCHER_KODE + " TEXT," + VOUCHER_NAMA + " TEXT)";

    private static final String TABLE_KREDIT = "table_kredit";
    private static final String KREDIT_ID = "kreditId";
    private static final String KREDIT_KODE = "kreditKode";
    private static final String KREDIT_NAMA = "kreditNama";
    private static final String CREATE_KREDIT_TABLE = "CREATE TABLE " + TABLE_KREDIT
            + "(" + KREDIT_ID + " INTEGER PRIMARY KEY," + KREDIT_KODE + " TEXT,"
            + KREDIT_NAMA + " TEXT)";

    private static final String TABLE_HP = "table_hp";
    private static final String HP_ID = "hpId";
    private static final String HP_KODE = "hpKode";
    private static final String HP_NAMA = "hpNama";
    private static final String CREATE_HP_TABLE = "CREATE TABLE " + TABLE_HP
            + "(" + HP_ID + " INTEGER PRIMARY KEY," + HP_KODE + " TEXT,"
            + HP_NAMA + " TEXT)";

    private static final String TABLE_TV = "table_tv";
    private static final String TV_ID = "tvId";
    private static final String TV_KODE = "tvKode";
    private static final String TV_NAMA = "tvNama";
    private static final String CREATE_TV_TABLE = "CREATE TABLE " + TABLE_TV
            + "(" + TV_ID + " INTEGER PRIMARY KEY," + TV_KODE + " TEXT,"
            + TV_NAMA + " TEXT)";


    /**
     * Only records the name and version; the file is not opened or created until the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not exist yet, and creates all four empty tables in
     * the same call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_VOUCHER_TABLE);
        db.execSQL(CREATE_KREDIT_TABLE);
        db.execSQL(CREATE_HP_TABLE);
        db.execSQL(CREATE_TV_TABLE);
    }

    /**
     * Called when the stored version is lower than DATABASE_VERSION; it drops all four tables and
     * recreates them empty, so rows are lost rather than migrated. IF EXISTS stops a missing table
     * from failing the drop.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VOUCHER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KREDIT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TV);
        onCreate(db);
    }

    //new Voucher
    public void insertVoucher(String kode, String nama){
        // The id is left out so SQLite assigns it: in an empty table the first insert gets id 1
        // and the next gets id 2. kode and nama are bound as arguments, so their text is never
        // parsed as SQL.
        String querys = "INSERT INTO "+TABLE_VOUCHER+" ("+ VOUCHER_KODE +"," + VOUCHER_NAMA +") VALUES (?, ?)";

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //update Voucher
    public void updateVoucher(int id, String kode, String nama){
        // The int id is joined into the statement while kode and nama are bound; with id 7 the
        // clause reads "voucherId =7". An id that matches no row changes nothing and raises no
        // error.
        String querys = "UPDATE "+TABLE_VOUCHER+" SET "+ VOUCHER_KODE + "= ?, "+ VOUCHER_NAMA +"= ? WHERE " + VOUCHER_ID +" ="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //delete Voucher
    public void deleteVoucher(int id){
        // Removes at most one row, because the id is the primary key; an id that is not present is
        // silently ignored.
        String querys = "DELETE FROM "+TABLE_VOUCHER +" WHERE "+ VOUCHER_ID +"="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys);
    }

    //new Kredit
    public void insertKredit(String kode, String nama){
        // Same insert pattern as insertVoucher, aimed at the kredit table; the id is again
        // assigned by SQLite.
        String querys = "INSERT INTO "+TABLE_KREDIT+" ("+ KREDIT_KODE +"," + KREDIT_NAMA +") VALUES (?, ?)";

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //update Kredit
    public void updateKredit(int id, String kode, String nama){
        // Updates both kode and nama together, so a caller changing only one of them must pass the
        // current value of the other.
        String querys = "UPDATE "+TABLE_KREDIT+" SET "+ KREDIT_KODE + "= ?, "+ KREDIT_NAMA +"= ? WHERE " + KREDIT_ID +" ="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //delete Kredit
    public void deleteKredit(int id){
        String querys = "DELETE FROM "+TABLE_KREDIT +" WHERE "+ KREDIT_ID +"="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys);
    }

    //new HP
    public void insertHp(String kode, String nama){
        // Inserts into the hp table; only kode and nama are supplied.
        String querys = "INSERT INTO "+TABLE_HP+" ("+ HP_KODE +"," + HP_NAMA +") VALUES (?, ?)";

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //update HP
    public void updateHp(int id, String kode, String nama){
        String querys = "UPDATE "+TABLE_HP+" SET "+ HP_KODE + "= ?, "+ HP_NAMA +"= ? WHERE " + HP_ID +" ="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //delete HP
    public void deleteHp(int id){
        String querys = "DELETE FROM "+TABLE_HP +" WHERE "+ HP_ID +"="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys);
    }

    //new TV
    public void insertTv(String kode, String nama){
        String querys = "INSERT INTO "+TABLE_TV+" ("+ TV_KODE +"," + TV_NAMA +") VALUES (?, ?)";

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //update TV
    public void updateTv(int id, String kode, String nama){
        // Updates the tv row with this id; when no row matches, nothing happens.
        String querys = "UPDATE "+TABLE_TV+" SET "+ TV_KODE + "= ?, "+ TV_NAMA +"= ? WHERE " + TV_ID +" ="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys, new Object[]{kode, nama});
    }
    //delete TV
    public void deleteTv(int id){
        // Deletes the tv row with this id.
        String querys = "DELETE FROM "+TABLE_TV +" WHERE "+ TV_ID +"="+id;

        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(querys);
    }

    /**
     * Get All Database
     * **/
    public List<ProdukVoucher> getAllVoucher(){
        List<ProdukVoucher> vouchers = new ArrayList<>();
        String querys = "SELECT * FROM "+TABLE_VOUCHER;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(querys,null);

        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list
        // comes back, never null; otherwise the do-while reads each row once.
        if (cursor.moveToFirst()){
            do {
                // The integer id is read as text and parsed back, so a stored 3 comes back as "3"
                // and then as 3.
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(VOUCHER_ID)));
                String kode = cursor.getString(cursor.getColumnIndex(VOUCHER_KODE));
                String nama = cursor.getString(cursor.getColumnIndex(VOUCHER_NAMA));
                vouchers.add(new ProdukVoucher(id,kode,nama));
            }while (cursor.moveToNext());
        }
        // Closes only the cursor; the helper keeps the database open for later calls.
        cursor.close();
        return vouchers;
    }
    /**
     * Same row-to-object mapping as getAllVoucher, over the kredit table, in the order the query
     * returns rows.
     */
    public List<ProdukKredit> getAllKredit() {
        List<ProdukKredit> kredits = new ArrayList<>();
        String querys = "SELECT * FROM "+TABLE_KREDIT;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(querys,null);

        if (cursor.moveToFirst()){
            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KREDIT_ID)));
                String kode = cursor.getString(cursor.getColumnIndex(KREDIT_KODE));
                String nama = cursor.getString(cursor.getColumnIndex(KREDIT_NAMA));
                kredits.add(new ProdukKredit(id,kode,nama));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return kredits;
    }
    /**
     * Builds one ProdukHp for each hp row; an empty table gives an empty list.
     */
    public List<ProdukHp> getAllHp(){
        List<ProdukHp> hps = new ArrayList<>();
        String querys = "SELECT * FROM "+TABLE_HP;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(querys,null);

        if (cursor.moveToFirst()){
            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HP_ID)));
                String kode = cursor.getString(cursor.getColumnIndex(HP_KODE));
                String nama = cursor.getString(cursor.getColumnIndex(HP_NAMA));
                hps.add(new ProdukHp(id,kode,nama));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return hps;
    }
    /**
     * Builds one ProdukTv for each tv row, in the same way as the other getAll methods.
     */
    public List<ProdukTv> getAllTv(){
        List<ProdukTv> tvs = new ArrayList<>();
        String querys = "SELECT * FROM "+TABLE_TV;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(querys,null);

        if (cursor.moveToFirst()){
            do {
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(TV_ID)));
                String kode = cursor.getString(cursor.getColumnIndex(TV_KODE));
                String nama = cursor.getString(cursor.getColumnIndex(TV_NAMA));
                tvs.add(new ProdukTv(id,kode,nama));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return tvs;
    }

    //Get Nama By Code
    public String getNamaVoucher(String code){
        String nama = null;
        SQLiteDatabase database = this.getReadableDatabase();
        // kode is bound as an argument. kode has no unique constraint, so when several rows share
        // it nama comes from the first row the cursor returns; when none match, nama stays null.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_VOUCHER + " WHERE "
                +VOUCHER_KODE + "=?", new String[]{code});

        if (cursor.moveToFirst()){
            nama = cursor.getString(cursor.getColumnIndex(VOUCHER_NAMA));
        }
        cursor.close();
        return nama;
    }

    /**
     * Same lookup against the kredit table; returns null when the kode is not found.
     */
    public String getNamaKredit(String code){
        String nama = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_KREDIT + " WHERE "
                +KREDIT_KODE + "=?", new String[]{code});

        if (cursor.moveToFirst()){
            nama = cursor.getString(cursor.getColumnIndex(KREDIT_NAMA));
        }
        cursor.close();
        return nama;
    }
    /**
     * Looks up an hp nama by kode; returns null when nothing matches.
     */
    public String getNamaHp(String code){
        String nama = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_HP + " WHERE "
                +HP_KODE + "=?", new String[]{code});

        if (cursor.moveToFirst()){
            nama = cursor.getString(cursor.getColumnIndex(HP_NAMA));
        }
        cursor.close();
        return nama;
    }
    /**
     * Looks up a tv nama by kode; when kode repeats, the first row the cursor returns wins.
     */
    public String getNamaTv(String code){
        String nama = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_TV + " WHERE "
                +TV_KODE + "=?", new String[]{code});

        if (cursor.moveToFirst()){
            nama = cursor.getString(cursor.getColumnIndex(TV_NAMA));
        }
        cursor.close();
        return nama;
    }

}
