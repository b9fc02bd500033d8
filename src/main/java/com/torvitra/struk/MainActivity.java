/*
 * Runs the app's main screen: a three-page ViewPager driven by a SpaceTabLayout, a navigation
 * drawer, and a layout that adapts when the keyboard shows. onCreate builds the pages, copies any
 * "sharedText" intent extra into the "GetText" preferences, and asks Play's update manager whether
 * to run an immediate update. Each onResume reloads the merchant id and license from default
 * preferences, fetching them from the Firestore "merchant/id" document when none are stored, then
 * creates a BillingProcessor whose owned purchases set the "strukPro" flag. The progress dialog
 * from onCreate is hidden when an update starts, two seconds after each resume, or on destroy.
 */
package com.torvitra.struk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvitra.struk.fragment.ConnectFragment;
import com.torvitra.struk.fragment.PrintMainFragment;
import com.torvitra.struk.fragment.PrintMainFragmentPro;
import com.torvitra.struk.fragment.SetupMainFragment;

import eu.long1.spacetablayout.SpaceTabLayout;

import java.util.ArrayList;
import java.util.List;


/**
 * Receives keyboard show and hide events through onVisibilityChanged and drawer menu taps through
 * onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements BaseActivity.OnKeyboardVisibilityListener
        , NavigationView.OnNavigationItemSelectedListener {
    /**
     * Product ids checked by updatePurchase; owning any one of the three turns on the pro flag.
     */
    private static final String PRODUCT_ID = "cetakstrukpro";
    private static final String PRODUCT_ID1 = "cetakstrukpro1";
    private static final String PRODUCT_ID2 = "cetakstrukpro2";
    private static final String TAG = "MainActivity";
    /**
     * Static so it can be reached without an activity reference; onDestroy clears it only while it
     * still holds this instance's drawer.
     */
    public static DrawerLayout mDrawer;
    /**
     * Static and filled either from default preferences in getsaveMerch or from Firestore in
     * getMerch; billing() needs both to be non-empty.
     */
    private static String MERCH;
    private static String LICENSE_KEY;
    FirebaseFirestore db;
    public SharedPreferences.Editor editor;
    String sharedText = null;
    Bundle extras = null;
    private SpaceTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Request code for the update flow, matched again in onActivityResult.
     */
    private static final int MY_REQUEST_CODE = 4567;
    /**
     * The order added below fixes the tab positions: 0 connect, 1 print, 2 setup.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    private BillingProcessor bp;
    int beli = 0;


    AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main2);
        getSettingBoolean();
        // sharedText is only set by handleSendText, which runs later in this method, so here the
        // field still holds its initial null and the progress dialog is shown.
        if (sharedText == null) {
            cekInternet();
        }

        db = FirebaseFirestore.getInstance();

        fragmentList.add(new ConnectFragment());
        // Pro shows the print tabs chosen in the settings (pref_frag), as SettingActivity picks SettingFragmentPro
        fragmentList.add(strPro ? new PrintMainFragmentPro() : new PrintMainFragment());
        fragmentList.add(new SetupMainFragment());

        viewPager = findViewById(R.id.viewpager2);

        tabLayout = findViewById(R.id.spaceTabLayout);
        // Passing savedInstanceState lets the tab layout restore the state written by
        // onSaveInstanceState.
        tabLayout.initialize(viewPager, getSupportFragmentManager(), fragmentList, savedInstanceState);
        // With three pages, every page is at most two positions away from the current one, so a
        // limit of 2 keeps all three fragments alive.
        viewPager.setOffscreenPageLimit(2);
        handleSendText();
        Log.d("putBooleanMainActivity", String.valueOf(strPro));

        mDrawer = findViewById(R.id.drawerlayout);
        NavigationView nView = findViewById(R.id.nav_view);
        nView.setNavigationItemSelectedListener(this);
        tabLayout.setOnClickListener(view -> {
            if (tabLayout.getCurrentPosition() != 0) {
            }
        });
        // Routes keyboard changes to onVisibilityChanged below.
        setKeyboardVisibilityListener(this);

        // In-app update: check whether an immediate update is available
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // The flow starts only when an update is available and the immediate type is allowed; the
        // dialog is hidden first so it does not sit behind the full-screen update screen.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                hideProgressDialog();
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        Log.d(TAG, "+++ ON CREATE +++");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MY_REQUEST_CODE) {
            // A cancelled or failed update is only logged, and the activity keeps running.
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "Update flow failed! Result code: " + resultCode);
            }
        }

    }

    /**
     * The Firestore read is asynchronous, so MERCH and LICENSE_KEY change only inside the
     * callback. Values are stored only when both fields exist, and a failed read clears both.
     */
    private void getMerch() {
        db.collection("merchant").document("id")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        // getString gives null when the field is absent, which the null check
                        // below catches.
                        MERCH = document.getString("merch");
                        LICENSE_KEY = document.getString("license");
                        if (MERCH != null && LICENSE_KEY != null) {
                            Log.d("biliing_iap",MERCH);
                            Log.d("biliing_iap",LICENSE_KEY);
                            saveMerch();
                        }
                    } else {
                        Log.w(TAG, "Error getting documents.", task.getException());
                        MERCH=null;
                        LICENSE_KEY = null;
                        Log.d("biliing_iap",MERCH+"");
                        Log.d("biliing_iap",LICENSE_KEY+"");
                    }
                });
    }

    private void billing() {
        // Null and empty are both treated as missing, because getsaveMerch reads the stored values
        // with "" as the default.
        if (MERCH == null || LICENSE_KEY == null || MERCH.isEmpty() || LICENSE_KEY.isEmpty()) {
            Log.d("biliing_iap", "In-app billing service is unavailable");

        } else {
            // The BillingProcessor is built with the license key and merchant id; its callbacks
            // feed updatePurchase.
            bp = new BillingProcessor(this, LICENSE_KEY, MERCH, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                    updatePurchase();
                }

                @Override
                public void onBillingInitialized() {

                    /** Called when BillingProcessor was initialized and it's ready to purchase **/
                    bp.loadOwnedPurchasesFromGoogle();
                    updatePurchase();
                }

                @Override
                public void onBillingError(int i, Throwable throwable) {

                }

                @Override
                public void onPurchaseHistoryRestored() {

                }
            });
        }
    }

    private void updatePurchase() {
        Log.d(TAG, bp.isPurchased(PRODUCT_ID) + String.valueOf(bp.isPurchased(PRODUCT_ID2)));
        // Example: if only PRODUCT_ID1 is owned, the first two checks fail, the else-if matches,
        // and addPro runs once; owning several products just writes the same flags again.
        if (bp.isPurchased(PRODUCT_ID)) {
            addPro();
        }
        if (bp.isPurchased(PRODUCT_ID2)) {
            addPro();
        } else if (bp.isPurchased(PRODUCT_ID1)) {
            addPro();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so billing() builds a new processor each time the credentials
        // are present.
        getsaveMerch();
        // bp stays null until billing() has run with non-empty credentials.
        if (bp != null) {
            bp.loadOwnedPurchasesFromGoogle();
        }
        Log.d(TAG, "+++ ON RESUME +++");
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Resumes an immediate update that was already started, such as when the user left the
            // update screen.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        Handler handler = new Handler();
        // Hides the dialog 2000 ms after each resume, whatever the update check finds.
        handler.postDelayed(this::hideProgressDialog, 2000);
    }

    private void addPro() {
        // Sets "strukPro" to true and always writes "cetakPro" as false.
        saveStruk(this, true, false);
    }

    /**
     * Writes both keys on every call; the Boolean parameters are unboxed for putBoolean, so
     * passing null throws a NullPointerException.
     */
    public void saveStruk(Context mContext, Boolean add, Boolean get) {
        //Shared Preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putBoolean("strukPro", add);
        prefsEditor.putBoolean("cetakPro", get);
        prefsEditor.apply();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The tab state is written before super so it lands in the same bundle that onCreate later
        // passes to initialize.
        tabLayout.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (bp != null) bp.release();
        hideProgressDialog();
        if (mDrawer == findViewById(R.id.drawerlayout)) {
            mDrawer = null;
        }
        super.onDestroy();
    }

    public void cekInternet() {
        showProgressDialog();
    }

    void handleSendText() {
        Log.d(TAG, "CheckBundles()...");
        // sharedText is reset first, so an intent without the extra leaves the field null.
        extras = getIntent().getExtras();
        sharedText = null;
        if (extras != null) {
            Log.d(TAG, "Extras not NULL...");
            sharedText = extras.getString("sharedText");
            if (sharedText != null) {
                Log.d(TAG, "sharedText" + sharedText);
                // The text stays in the "GetText" file under "sharedText" until a later shared
                // text overwrites it.
                editor = getSharedPreferences("GetText", MODE_PRIVATE).edit();
                editor.putString("sharedText", sharedText);
                editor.apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, the first press shows a toast, and a second
        // press within 3000 ms leaves the activity.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            showToasty("Tekan sekali lagi untuk keluar", 5);
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 3000);
        }
    }

    private void saveMerch() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("merch", MERCH);
        prefsEditor.putString("license", LICENSE_KEY);
        prefsEditor.apply();
    }

    private void getsaveMerch() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "" is the default when nothing is saved, which the isEmpty check relies on.
        MERCH = sharedPreferences.getString("merch", "");
        LICENSE_KEY = sharedPreferences.getString("license", "");
        if (MERCH.isEmpty()) {
            // getMerch only starts the fetch, so billing() runs at once with empty values and just
            // logs. Billing starts on a later resume, after saveMerch has stored the fetched pair.
            getMerch();
            billing();
        } else {
            billing();
        }
        Log.d("MERCH", MERCH);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Both casts require the tab layout and the pager to be direct children of a
        // ConstraintLayout.
        ConstraintLayout.LayoutParams llp = (ConstraintLayout.LayoutParams) tabLayout.getLayoutParams();
        ConstraintLayout.LayoutParams llp1 = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        if (visible) {
            // While the keyboard is visible, the tab bar collapses to zero height and the pager
            // drops its bottom margin to use the freed space.
            llp.height = 0;
            llp1.bottomMargin = 0;
            tabLayout.setLayoutParams(llp);
            viewPager.setLayoutParams(llp1);
        } else {
            llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int dpValue = 56; // margin in dips
            // Converts 56 dp to pixels; on a density-2.0 screen this gives 112 px, room for the
            // restored tab bar.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                    getResources().getDisplayMetrics()); // margin in pixels
            llp1.bottomMargin = margin;
            tabLayout.setLayoutParams(llp);
            viewPager.setLayoutParams(llp1);
        }
        Log.i("Keyboard state", "Keyboard = " + visible);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            Intent startNewActivityOpen = new Intent(MainActivity.this, About.class);
            startActivity(startNewActivityOpen);
        }
        if (id == R.id.menu_settings) {
            Intent setting = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(setting);
        }
        if (id == R.id.menu_pro) {
            Intent purchase = new Intent(MainActivity.this, Purchase.class);
            startActivity(purchase);
        }
        // The drawer closes after any item, and returning true marks the item as selected.
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
