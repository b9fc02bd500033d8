/*
 * Exercises DBHandler's product tables on the Robolectric SQLite database: insert, list, look up a
 * name by code, update and delete by row id. Each product type (voucher, kredit, hp, tv) is
 * checked to keep its rows apart from the others. The exact counts rely on each test starting with
 * empty tables.
 */
package com.torvitra.struk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    @Test
    public void productRowsAreAddedListedUpdatedDeletedAndFoundByCode() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.insertVoucher("TSEL10", "Telkomsel 10rb");
        db.insertVoucher("XL5", "XL 5rb");

        List<ProdukVoucher> vouchers = db.getAllVoucher();
        assertEquals(2, vouchers.size());
        assertEquals("XL 5rb", db.getNamaVoucher("XL5"));

        // The row id comes from the listing, not the insert; since TSEL10 is gone after this
        // update, get(0) must be that first insert.
        int id = vouchers.get(0).getId();
        db.updateVoucher(id, "TSEL20", "Telkomsel 20rb");
        assertNull(db.getNamaVoucher("TSEL10"));
        assertEquals("Telkomsel 20rb", db.getNamaVoucher("TSEL20"));

        db.deleteVoucher(id);
        assertEquals(1, db.getAllVoucher().size());
        assertNull(db.getNamaVoucher("TSEL20"));
    }

    @Test
    public void eachProductTypeKeepsItsOwnTable() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.insertKredit("FIF", "FIF Group");
        db.insertHp("HALO", "Kartu Halo");
        db.insertTv("INDV", "Indovision");

        assertEquals("FIF Group", db.getNamaKredit("FIF"));
        assertEquals("Kartu Halo", db.getNamaHp("HALO"));
        assertEquals("Indovision", db.getNamaTv("INDV"));
        // A code stored only in the kredit table is not found by the hp lookup, so each getNama*
        // reads its own table alone.
        assertNull(db.getNamaHp("FIF"));
        assertTrue(db.getAllVoucher().isEmpty());

        int tv = db.getAllTv().get(0).getId();
        db.updateTv(tv, "INDV", "MNC Vision");
        assertEquals("MNC Vision", db.getNamaTv("INDV"));
        db.deleteKredit(db.getAllKredit().get(0).getId());
        assertTrue(db.getAllKredit().isEmpty());
        assertEquals(1, db.getAllHp().size());
    }
}
