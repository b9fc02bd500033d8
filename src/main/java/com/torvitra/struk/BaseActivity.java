/*
 * Shared base for the app's activities: one reusable progress dialog, a connectivity check with a
 * retry dialog, toast helpers and many public fields that subclasses fill from intent extras and
 * SharedPreferences. Formatting values come in two steps. getpref parses stored preference strings
 * into int fields, then getgaris, getline, getfont and gettab switch on those ints to set text
 * patterns and bytes. So getpref must run first, or the switches see the default 0. Points persist
 * in the "pointPref" file through getPoint and savePoint.
 */
package com.torvitra.struk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TabStopSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends AppCompatActivity {
    public boolean doubleBackToExitPressedOnce = false;

    private ProgressDialog mProgressDialog;

    /**
     * Full-screen, non-cancelable variant sharing mProgressDialog with showProgressDialogSmall, so
     * whichever runs first fixes the layout and cancelability for every later show. The custom
     * layout is set after super.onCreate so it replaces the dialog's default content, and
     * setLayout follows so the window fills the screen.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.full_screen_dialog) {
                @Override

                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.fragment_dialog_progress);

                    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                }

            };
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Small variant: a 300 by 300 pixel window with a transparent background so only the layout's
     * own content shows, and a back press may cancel it.
     */
    public void showProgressDialogSmall() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this) {
                @Override

                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.dialog_progress_fragment);

                    getWindow().setLayout(300, 300);
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                }

            };
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.show();
    }

    public String inputStrukPrint = null, inputStrukPreview, inputStrukShared, preview;
    public Boolean dateshow = true, mtCheck;

    public Boolean strPro = false;
    public Boolean ctkPro = true;
    public int rewardPoint;
    public String mManual, mTglGet, mNomGet, mIdGet, mNamaGet, mTokenGet, mBlGet, mTrfGet, mDayaGet, mkwhGet, mRefGet, mSmGet, mTagGet, mAdmGet;

    /**
     * Dismisses only a dialog that is showing; the instance is kept, so the next show call reuses
     * it.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Retry checks the network again: when online it dismisses the progress dialog, otherwise it
     * opens a fresh copy of this dialog, so a dialog stays up until a connection appears.
     */
    public void DialogAppear() {
        new MaterialDialog.Builder(this)
                .title("Network Error")
                .content("No Internet Connectivity")
                .positiveText("Retry")
                .onPositive((dialog, which) -> {
                    if (isOnline()) {
                        hideProgressDialog();
                    } else {
                        DialogAppear();
                    }
                })
                .show();
    }

    /**
     * True only when a ConnectivityManager exists and reports a connected active network; no
     * manager or no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        boolean isConnected = false;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
            isConnected = (networkInfo != null && networkInfo.isConnected());
        }
        return isConnected;
    }

    /**
     * With no extras every field keeps its current value. Bundle.getBoolean returns false for a
     * missing key, so extras without "sendTglSwitch" turn dateshow from its initial true to false.
     */
    public void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inputStrukPrint = bundle.getString("sendResult");
            inputStrukPreview = bundle.getString("inputPreview");
            inputStrukShared = bundle.getString("inputShared");
            preview = bundle.getString("mPreview");
            dateshow = bundle.getBoolean("sendTglSwitch");
            tanggal = bundle.getString("sendTanggal");
        }
    }

    /**
     * Each string falls back to an empty string, so after a call with extras none of these is
     * null; without extras they keep their values, null initially, and mtCheck stays null too.
     */
    public void getBundleManual() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mManual = bundle.getString("mManual", "");
            mTglGet = bundle.getString("awalTglGet", "");
            mNomGet = bundle.getString("awalNomGet", "");
            mIdGet = bundle.getString("awalIdGet", "");
            mNamaGet = bundle.getString("awalNamaGet", "");
            mTokenGet = bundle.getString("awalTokenGet", "");
            mBlGet = bundle.getString("awalBlGet", "");
            mTrfGet = bundle.getString("awalTrfGet", "");
            mDayaGet = bundle.getString("awalDayaGet", "");
            mkwhGet = bundle.getString("awalkwhGet", "");
            mSmGet = bundle.getString("awalSmGet", "");
            mRefGet = bundle.getString("awalRefGet", "");
            mTagGet = bundle.getString("awalTagGet", "");
            mAdmGet = bundle.getString("awalAdmGet", "");
            mtCheck = bundle.getBoolean("tCheck", false);
        }
    }

    /**
     * Defaults match the field initializers, true for ctkPro and false for strPro.
     */
    public void getSettingBoolean() {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
        ctkPro = sharedPreference.getBoolean("cetakPro", true);
        strPro = sharedPreference.getBoolean("strukPro", false);
        Log.d("putBoolean ctkPro", String.valueOf(ctkPro));
        Log.d("putBoolean strPro", String.valueOf(strPro));
    }

    public String awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get, tanggal;
    public int spAwalPosget, spAkhirPosget;

    /**
     * Reads the "TempInput" file; missing keys give 0 for the two positions and empty strings for
     * the six texts.
     */
    public void getTemp() {
        SharedPreferences sharedPreferences = getSharedPreferences("TempInput", Context.MODE_PRIVATE);
        spAwalPosget = sharedPreferences.getInt("spAwalPos", 0);
        awal1get = sharedPreferences.getString("awal1", "");
        awal2get = sharedPreferences.getString("awal2", "");
        awal3get = sharedPreferences.getString("awal3", "");
        spAkhirPosget = sharedPreferences.getInt("spAkhirPos", 0);
        akhir1get = sharedPreferences.getString("akhir1", "");
        akhir2get = sharedPreferences.getString("akhir2", "");
        akhir3get = sharedPreferences.getString("akhir3", "");
        Log.d("getTemp", awal1get + "+" + awal2get + "+" + awal3get + "+" + akhir1get + "+" + akhir2get + "+" + akhir3get);
    }

    /**
     * The ints are filled by getpref, the strings and bytes by getgaris, getline, getfont and
     * gettab; before those run, ints and most bytes are 0 and the strings null.
     */
    public int delayLogo, tglSet, tabSize, lineSize, garisSize, garis, fontSize, footAlign, headAlign;
    public String tabLong, tabLong2, adminPref, garisText, webAddress;
    public byte linebyte, headbyte, footbyte, charbyte = 0x00, boldbyte, fontbyte;
    public int tapRem;

    public Toasty toasty;

    /**
     * tst picks the style: 1 error, 2 success, 3 info, 4 warning, each short with its icon and
     * falling back to a plain toast if Toasty throws; 5 is a normal Toasty with no fallback; any
     * other value shows nothing.
     */
    public void showToasty(String message, int tst) {
        if (toasty != null) {
            toasty = null;
        }

        switch (tst) {
            case 1:
                try {
                    Toasty.error(this, message, Toast.LENGTH_SHORT, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 2:
                try {
                    Toasty.success(this, message, Toast.LENGTH_SHORT, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 3:
                try {
                    Toasty.info(this, message, Toast.LENGTH_SHORT, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 4:
                try {
                    Toasty.warning(this, message, Toast.LENGTH_SHORT, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 5:
                Toasty.normal(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Puts one tab stop i density-independent pixels from the start over the whole text; for
     * example i = 100 at density 2.0 gives a stop at 200 px, where text after a tab character
     * lines up.
     */
    public SpannableStringBuilder getTabText(String txt, float i) {
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
                getResources().getDisplayMetrics());
        TabStopSpan span = new TabStopSpan.Standard(px);
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The content view must already be set, since the listener goes on the first child of
     * android.R.id.content. Each layout pass compares the root view height with the visible window
     * frame; a gap of at least the estimated keyboard height counts as shown, and the callback
     * fires only when that state changes.
     */
    public void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // 100 dp plus 48 dp on Lollipop and later; at density 3.0 that 148 dp becomes a 444 px
            // threshold.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            private boolean alreadyOpen;
            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // alreadyOpen starts false, so a first layout with the keyboard hidden reports
                // nothing.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * The home/up item closes this activity; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * List preferences are stored as strings and parsed with Integer.parseInt, which throws
     * NumberFormatException on a non-numeric value; garisSize alone is stored as an int. Missing
     * keys give line, font, head and foot 1, tab 2, garis 2, date 2, delay 4 and a garisSize of
     * 32.
     */
    public void getpref(Context context) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String tdraw = sharedPreference.getString("pref_line", "1");
        lineSize = Integer.parseInt(tdraw);
        tdraw = sharedPreference.getString("pref_font", "1");
        fontSize = Integer.parseInt(tdraw);
        tdraw = sharedPreference.getString("pref_head", "1");
        headAlign = Integer.parseInt(tdraw);
        tdraw = sharedPreference.getString("pref_foot", "1");
        footAlign = Integer.parseInt(tdraw);
        tdraw = sharedPreference.getString("pref_tab", "2");
        tabSize = Integer.parseInt(tdraw);
        garisSize = sharedPreference.getInt("garis_size_key", 32);
        tdraw = sharedPreference.getString("garis_key", "2");
        garis = Integer.parseInt(tdraw);
        tdraw = sharedPreference.getString("pref_tgl", "2");
        tglSet = Integer.parseInt(tdraw);
        tdraw = sharedPreference.getString("delay_key", "4");
        delayLogo = Integer.parseInt(tdraw);
        webAddress = sharedPreference.getString("pref_web", "www.google.com");
        adminPref = sharedPreference.getString("pref_admin", "2500");

        Log.d("PREF tglSet", String.valueOf(tglSet));
    }

    /**
     * garis 0 gives an empty string, 1 repeats "=" and 2 repeats "-" garisSize times, so the
     * defaults 2 and 32 give 32 dashes; any other garis leaves garisText unchanged.
     */
    public void getgaris() {
        StringBuilder garisBuilder = new StringBuilder();
        switch (garis) {
            case 0:
                garisText = "";
                break;
            case 1:
                for (int i = 0; i < garisSize; i++) {
                    garisBuilder.append("=");
                }
                garisText = garisBuilder.toString();
                break;
            case 2:
                for (int i = 0; i < garisSize; i++) {
                    garisBuilder.append("-");
                }
                garisText = garisBuilder.toString();
                break;
        }
    }

    /**
     * lineSize 0, 1, 2 map to linebyte 25, 30, 40, and each alignment index 0 to 2 maps to the
     * byte of the same value; other indices leave the previous byte in place.
     */
    public void getline() {
        switch (lineSize) {
            case 0:
                linebyte = 25;
                break;
            case 1:
                linebyte = 30;
                break;
            case 2:
                linebyte = 40;
                break;
        }

        switch (headAlign) {
            case 0:
                headbyte = 0x00;
                break;
            case 1:
                headbyte = 0x01;
                break;
            case 2:
                headbyte = 0x02;
                break;
        }

        switch (footAlign) {
            case 0:
                footbyte = 0x00;
                break;
            case 1:
                footbyte = 0x01;
                break;
            case 2:
                footbyte = 0x02;
                break;
        }
    }

    /**
     * Each case sets one field only: 0 sets charbyte, 1 to 4 set fontbyte, 5 sets boldbyte.
     * Nothing is reset, so fields untouched by the current case keep values from earlier calls.
     */
    public void getfont() {
        switch (fontSize) {
            case 0:
                charbyte = 0x31;
                break;
            case 1:
                fontbyte = 0x00;
                break;
            case 2:
                fontbyte = 0x01;
                break;
            case 3:
                fontbyte = 0x10;
                break;
            case 4:
                fontbyte = 0x11;
                break;
            case 5:
                boldbyte = 0x01;
                break;
        }
    }

    /**
     * tabLong left-justifies its first argument in 8 to 12 characters, then a space and the second
     * argument; tabLong2 right-justifies its second argument. With the default tabSize 2,
     * String.format(tabLong, "ID", "123") gives "ID" padded to 10 characters, a space, then "123".
     * tapRem drops from 21 to 17 as the width grows; other tabSize values leave all three
     * unchanged.
     */
    public void gettab() {
        switch (tabSize) {
            case 0:
                tabLong = "%-8s %s";
                tabLong2 = " %s %8s";
                tapRem = 21;
                break;
            case 1:
                tabLong = "%-9s %s";
                tabLong2 = " %s %10s";
                tapRem = 20;
                break;
            case 2:
                tabLong = "%-10s %s";
                tabLong2 = " %s %11s";
                tapRem = 19;
                break;
            case 3:
                tabLong = "%-11s %s";
                tabLong2 = " %s %12s";
                tapRem = 18;
                break;
            case 4:
                tabLong = "%-12s %s";
                tabLong2 = " %s %14s";
                tapRem = 17;
                break;
        }
    }

    public Toast toast;

    /**
     * Cancels the previous toast first so quick successive messages replace each other instead of
     * queuing.
     */
    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A null locale uses the one-argument constructor and so the default locale; a new formatter
     * per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    public static String formatDate(Date date, String format, Locale local) {
        SimpleDateFormat simpleDateFormat;
        if (local == null) simpleDateFormat = new SimpleDateFormat(format);
        else simpleDateFormat = new SimpleDateFormat(format, local);
        return simpleDateFormat.format(date);
    }

    /**
     * Ten worker threads created with each activity instance.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(10);

    /**
     * Captured when the activity object is constructed; formatTanggal gives day/month/four-digit
     * year, then 24-hour hours and minutes.
     */
    public Date date = new Date();
    public String formatTanggal = "dd/MM/yyyy HH:mm";

    /**
     * Returns a new mwidth by mheight ARGB_8888 bitmap with view drawn into it; the view should
     * already be laid out, since draw uses its current size.
     */
    public Bitmap loadfullBitmapFromView(View view, int mwidth, int mheight) {
        Bitmap bitmap = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, 0, bitmap.getHeight(), paint);
        view.draw(canvas);
        return bitmap;
    }

    static public int counter;

    public void getPoint() {
        SharedPreferences prefs = getSharedPreferences(
                "pointPref", Context.MODE_PRIVATE);
        rewardPoint = prefs.getInt("pointPref", 0);
    }

    /**
     * Writes rewardPoint under the file and key getPoint reads; apply writes to disk in the
     * background while the in-memory value updates at once.
     */
    public void savePoint() {
        SharedPreferences prefs = getSharedPreferences(
                "pointPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pointPref", rewardPoint);
        editor.apply();
    }

    public final int handlerSign = 7173;
    public final int handlerLogo = 7174;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (data.getInt("flag")) {
                case handlerSign:
                case handlerLogo:
                    int state1 = data.getInt("state");
                    int id1 = 0x000ff & state1;
                    switch (id1) {
                        case 0x80:
                            Log.d("handleM--------------", "finish");
                            break;
                    }
                    break;
            }
        }
    };
}
