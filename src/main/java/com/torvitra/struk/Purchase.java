/*
 * Sells three one-time in-app products and mirrors their ownership into two boolean flags,
 * cetakPro and strukPro, in the default SharedPreferences. onCreate hides the three folding cells
 * and calls getsaveMerch. getsaveMerch reads the cached merchant id and license key, asks
 * Firestore when no merchant id is cached, and then calls billing() to build the BillingProcessor.
 * When the processor reports that one-time purchases are supported, readyToPurchase becomes true.
 * After that, resume and clicks re-sync the flags, prices and cell visibility from the store, and
 * onClick can start purchases.
 */
package com.torvitra.struk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ramotion.foldingcell.FoldingCell;

import java.text.DecimalFormat;

public class Purchase extends BaseActivity {

    /**
     * Store product ids. PRODUCT_ID alone drives the cetakPro flag and the updateLay choice, while
     * owning PRODUCT_ID2 or PRODUCT_ID1 turns strukPro on.
     */
    private static final String PRODUCT_ID = "cetakstrukpro";
    private static final String PRODUCT_ID1 = "cetakstrukpro1";
    private static final String PRODUCT_ID2 = "cetakstrukpro2";
    private static final String LOG_TAG = "Purchase";
    /**
     * Static, so the merchant id and license key are shared by every instance of this activity;
     * they are filled from preferences or Firestore and read by billing().
     */
    private static String MERCH;
    private static String LICENSE_KEY;
    /**
     * Created only in billing(), and only when both credentials are non-null; released in
     * onDestroy.
     */
    private BillingProcessor bp;
    /**
     * Set to true only in onBillingInitialized when one-time purchases are supported; it gates
     * updateText, updateLay, onResume and onClick.
     */
    private boolean readyToPurchase = false;
    int beli;
    /**
     * Groups thousands with the default locale's separator and prints no fraction digits, so
     * 56000.0 becomes 56,000 under a comma-grouping locale.
     */
    private DecimalFormat decimal = new DecimalFormat("#,###,###");
    FirebaseFirestore db;
    private FoldingCell fc, fc1, fc2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cetakstruk_pro);
        db = FirebaseFirestore.getInstance();

        TextView clickHere = findViewById(R.id.clickBeli);

        fc = findViewById(R.id.folding_iklan);
        // All three cells start hidden, and updateLay later decides which of them become visible.
        fc.setVisibility(View.GONE);
        fc2 = findViewById(R.id.folding_pro);
        fc2.setVisibility(View.GONE);
        fc1 = findViewById(R.id.folding_pro1);
        fc1.setVisibility(View.GONE);

        // load merchant data and start billing
        getsaveMerch();

        // attach click listeners
        fc.setOnClickListener(v -> {
            fc.toggle(false);
            updateText();
        });
        fc2.setOnClickListener(v -> {
            fc2.toggle(false);
            updateText();
        });
        fc1.setOnClickListener(v -> {
            fc1.toggle(false);
            updateText();
        });
        clickHere.setOnClickListener(v -> {
            beli ++;
            // The flags are re-synced from the store only once billing is ready; the toast below
            // is shown in either case.
            if (readyToPurchase) {
                updatePurchase();
            }
            showToasty("Billing initialized.", 1);
        });
    }

    private void getMerch() {
        if (isOnline()){
            // When the billing service is missing, the user is warned and the progress dialog
            // closed, but the Firestore read below still runs.
            if(!BillingProcessor.isIabServiceAvailable(this)) {
                showToasty("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16", 1);
                hideProgressDialog();
            }
            // Reads the merch and license fields of document id in collection merchant; they are
            // cached only when both are non-null, so later starts can skip this request.
            db.collection("merchant").document("id")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            MERCH = document.getString("merch");
                            LICENSE_KEY = document.getString("license");
                            Log.d("collection", MERCH);
                            Log.d("collection", LICENSE_KEY);
                            if (MERCH != null && LICENSE_KEY != null) {
                                saveMerch();
                            }

                        } else {
                            // On failure nothing is cached, and MERCH and LICENSE_KEY keep their
                            // earlier values.
                            Log.w(LOG_TAG, "Error getting documents.", task.getException());
                            hideProgressDialog();
                        }
                    });
        } else {
            // Offline, no request is made and DialogAppear() is shown instead.
            DialogAppear();
        }
    }
    /**
     * Every callback below ends by closing the progress dialog opened in getsaveMerch. When either
     * credential is null, bp stays null and readyToPurchase stays false.
     */
    private void billing(){
        if (MERCH != null && LICENSE_KEY != null) {
            bp = new BillingProcessor(this, LICENSE_KEY, MERCH, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                    // After a purchase, the flags are rewritten and the labels refreshed; cell
                    // visibility waits for the next updateLay call.
                    showToasty("Produk telah dibeli: " + productId, 2);
                    updatePurchase();
                    updateText();
                    hideProgressDialog();
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    // Logs each owned product and subscription id, then re-syncs the flags, labels
                    // and cells.
                    showToasty("onPurchaseHistoryRestored", 3);
                    for (String listOwnedProduct : bp.listOwnedProducts())
                        Log.d(LOG_TAG, "Owned Managed Product: " + listOwnedProduct);
                    for (String listOwnedSubscription : bp.listOwnedSubscriptions())
                        Log.d(LOG_TAG, "Owned Subscription: " + listOwnedSubscription);
                    updatePurchase();
                    updateText();
                    updateLay();
                    hideProgressDialog();
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    showToasty("onBillingError: " + errorCode, 1);
                    hideProgressDialog();
                }

                @Override
                public void onBillingInitialized() {
                    // Without one-time purchase support, readyToPurchase stays false, so the
                    // labels and cells are never updated.
                    if (bp.isOneTimePurchaseSupported()) {
                        readyToPurchase = true;
                        updatePurchase();
                        updateText();
                        updateLay();
                        hideProgressDialog();
                    } else {
                        showToasty("In-app billing service is unavailable", 3);
                        hideProgressDialog();
                    }
                }
            });
        } else {
            showToasty("In-app billing service is unavailable", 3);
            hideProgressDialog();
        }

    }
    /**
     * If PRODUCT_ID is owned, fc and fc1 are shown and fc2 hidden. Otherwise only fc2 is made
     * visible, and fc and fc1 keep their current visibility: hidden from onCreate unless an
     * earlier call showed them.
     */
    private void updateLay() {
        if (readyToPurchase) {
            if (bp.isPurchased(PRODUCT_ID)) {
                fc.setVisibility(View.VISIBLE);
                fc2.setVisibility(View.GONE);
                fc1.setVisibility(View.VISIBLE);
            }
            else {
                fc2.setVisibility(View.VISIBLE);}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Re-reads ownership whenever the screen returns to the foreground, but only after
         // billing is ready.
         if (readyToPurchase) {
             updatePurchase();
             updateLay();
             updateText();
         }
    }

    @Override
    public void onDestroy() {
        // bp is null when billing() never created it.
        if (bp != null) {
            bp.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library consumes its own purchase results; results it does not handle fall
        // through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * cetakPro ends up true unless PRODUCT_ID is owned, and strukPro ends up true when PRODUCT_ID2
     * or PRODUCT_ID1 is owned. Example: PRODUCT_ID2 not owned and PRODUCT_ID1 owned gives
     * removePro and then addPro, so the later write leaves strukPro true.
     */
    private void updatePurchase() {
        boolean iklan = bp.isPurchased(PRODUCT_ID);
        boolean pro5 = bp.isPurchased(PRODUCT_ID1);
        boolean pro8 = bp.isPurchased(PRODUCT_ID2);
        Log.d(LOG_TAG, String.valueOf(iklan) + String.valueOf(pro8));
        if (iklan) removeAds();
        else addAds();
        if (pro8) addPro();
        else {
            removePro();
            if (pro5) addPro(); else removePro();
        }
    }

    /**
     * Builds each breakdown from the store listing price, where ppn is 10% and jasa is 2% of the
     * price. A price of 50,000 gives ppn 5,000, jasa 1,000 and a total of 56,000. A missing
     * listing leaves its numbers at 0 and shows "-" only on the price line.
     */
    private void updateText() {
        if (readyToPurchase) {
            SkuDetails detailsc = bp.getPurchaseListingDetails(PRODUCT_ID);
            SkuDetails detailsp = bp.getPurchaseListingDetails(PRODUCT_ID2);
            SkuDetails detailsp1 = bp.getPurchaseListingDetails(PRODUCT_ID1);
            TextView hargaI = findViewById(R.id.hargaIklan);
            TextView statusI = findViewById(R.id.statusIklan);
            TextView hargaP = findViewById(R.id.hargaPro);
            TextView ppnP =  findViewById(R.id.ppn);
            TextView jasaP = findViewById(R.id.jasa);
            TextView totP = findViewById(R.id.totalPro);
            TextView statP = findViewById(R.id.statusPro);
            TextView hargaP1 = findViewById(R.id.hargaPro1);
            TextView ppnP1 =  findViewById(R.id.ppn1);
            TextView jasaP1 = findViewById(R.id.jasa1);
            TextView totP1 = findViewById(R.id.totalPro1);
            TextView statP1 = findViewById(R.id.statusPro1);
            double ppn1 = 0, ppn = 0;
            double jasa1 = 0, jasa = 0;
            double total1 = 0, total = 0;
            double harga1 = 0, harga = 0;
            String price = "-";
            if (detailsp != null) {
            harga = detailsp.priceValue;
            ppn = harga * 0.1;
            jasa = harga * (2.0 / 100);
            total = harga + ppn + jasa;}
            if (detailsp1 != null) {
                harga1 = detailsp1.priceValue;
                ppn1 = harga1 * 0.1;
                jasa1 = harga1 * (2.0 / 100);
                total1 = harga1 + ppn1 + jasa1;
            }
            if (detailsc != null) price = decimal.format(detailsc.priceValue);
            // Harga is left-justified in a 10-column field and the price right-aligned in another
            // 10 columns, so the labels line up in a monospace view.
            String a = String.format("%-10s %s %s %10s","Harga", ":","Rp.",price);
            hargaI.setText(a);
            String a2 = String.format("%s %10s", ": Rp.", detailsp != null ? decimal.format(harga) : "-");
            hargaP.setText(a2);
            String b = String.format("%s %10s", ": Rp.", decimal.format(ppn));
            ppnP.setText(b);
            String c = String.format("%s %10s", ": Rp.", decimal.format(jasa));
            jasaP.setText(c);
            String d = String.format("%s %10s", ": Rp.", decimal.format(total));
            totP.setText(d);
            String a21 = String.format("%s %10s", ": Rp.", detailsp1 != null ? decimal.format(harga1) : "-");
            hargaP1.setText(a21);
            String b1 = String.format("%s %10s", ": Rp.", decimal.format(ppn1));
            ppnP1.setText(b1);
            String c1 = String.format("%s %10s", ": Rp.", decimal.format(jasa1));
            jasaP1.setText(c1);
            String d1 = String.format("%s %10s", ": Rp.", decimal.format(total1));
            totP1.setText(d1);
            // Each status line shows Sudah when isPurchased is true at this moment and Belum
            // otherwise.
            String status = String.format("Status : %s dibeli",
                    bp.isPurchased(PRODUCT_ID) ? " Sudah" : " Belum");
            statusI.setText(status);
            String status1 = String.format("Status : %s dibeli",
                    bp.isPurchased(PRODUCT_ID2) ? " Sudah" : " Belum");
            statP.setText(status1);
            String status2 = String.format("Status : %s dibeli",
                    bp.isPurchased(PRODUCT_ID1) ? " Sudah" : " Belum");
            statP1.setText(status2);
        }
    }

    /**
     * The tapped view's id selects the product. An unowned product starts the Play purchase flow;
     * an owned one only shows a toast and re-syncs the flags. Ids not listed in the switch do
     * nothing.
     */
    public void onClick(View v){
        if (!readyToPurchase) {
            showToasty("Billing not initialized.", 1);
            return;
        }

        switch(v.getId()) {
            case R.id.purchaseIklan:
                if (!bp.isPurchased(PRODUCT_ID)) {
                    bp.purchase(this, PRODUCT_ID);
                } else {
                    showToasty("Produk sudah dibeli", 1);
                    updatePurchase();
                }
                break;
            case R.id.purchasePro:
                if (!bp.isPurchased(PRODUCT_ID2)) {
                    bp.purchase(this, PRODUCT_ID2);
                } else {
                    showToasty("Produk sudah dibeli", 1);
                    updatePurchase();
                }
                break;
            case R.id.purchasePro1:
                if (!bp.isPurchased(PRODUCT_ID1)) {
                    bp.purchase(this, PRODUCT_ID1);
                } else {
                    showToasty("Produk sudah dibeli", 1);
                    updatePurchase();
                }
                break;
        }
    }

    /**
     * removeAds and addAds only write cetakPro as false or true; the logged read-back uses true as
     * its default.
     */
    private void removeAds() {
        saveCetak(this, false);
        Log.d("putBoolean", "removeAds " + getSettingB(this,"cetakPro", true));
    }
    private void addAds() {
        saveCetak(this, true);
        Log.d("putBoolean", "addAds " + getSettingB(this,"cetakPro", true));
    }
    /**
     * removePro and addPro write strukPro the same way.
     */
    private void removePro() {
        saveStruk(this, false);
        Log.d("putBoolean", "removePro " + getSettingB(this,"strukPro", true));

    }
    private void addPro() {
      saveStruk(this, true);
        Log.d("putBoolean", "addPro " + getSettingB(this,"strukPro", true));
    }


    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so
     * getSettingB called right after already sees the new value.
     */
    public void saveCetak(Context c, Boolean b) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("cetakPro", b);
        spe.apply();
    }

    public void saveStruk(Context c, Boolean b) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("strukPro", b);
        spe.apply();
    }
    public Boolean getSettingB(Context context, String key, Boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Caches the credentials under the keys merch and license, which getsaveMerch reads on the
     * next start.
     */
    private void saveMerch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("merch", MERCH);
        spe.putString("license", LICENSE_KEY);
        spe.apply();
    }

    /**
     * Opens the progress dialog that the billing callbacks later close, then loads the cached
     * credentials with empty strings as defaults.
     */
    private void getsaveMerch() {
        showProgressDialogSmall();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        MERCH = sp.getString("merch", "");
        LICENSE_KEY = sp.getString("license", "");
        if (MERCH.isEmpty()){
            getMerch();
            billing();
        } else {billing();}
        Log.d("MERCH", MERCH);
    }
}
