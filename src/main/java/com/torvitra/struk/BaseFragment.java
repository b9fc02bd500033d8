/*
 * Fragment-side counterparts of the BaseActivity helpers, mostly taking a Context parameter: a
 * reusable small progress dialog whose hiding is delayed, a connectivity check with a retry
 * dialog, toasts, and loaders copying SharedPreferences values into fields. getpref also turns the
 * "pref_frag" string set into fragSelected, and getPoint reads the shared "pointPref" counter.
 */
package com.torvitra.struk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TabStopSpan;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog;

    /**
     * Always the small 300 by 300 pixel, transparent, cancelable style, created once with
     * getActivity() and reused, so call it while the fragment is attached.
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity()) {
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

    /**
     * Dismissal runs 2000 ms after the call and checks isShowing then, so a dialog already
     * dismissed meanwhile is left alone. new Handler() binds to the calling thread's looper, so
     * call this from a thread that has one, such as the main thread.
     */
    public void hideProgressDialog() {
        new Handler().postDelayed(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }, 2000);
    }

    /**
     * Retry checks the network with the same context: online hides the progress dialog after
     * hideProgressDialog's delay, offline opens a new copy of this dialog.
     */
    public void DialogAppear(Context context) {
        new MaterialDialog.Builder(context)
                .title("Network Error")
                .content("No Internet Connectivity")
                .positiveText("Retry")
                .onPositive((dialog, which) -> {
                    if (isOnline(context)) {
                        hideProgressDialog();
                    } else {
                        DialogAppear(context);
                    }
                })
                .show();
    }

    /**
     * True only for a connected active network; no ConnectivityManager or no active network gives
     * false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        boolean isConnected = false;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
            isConnected = (networkInfo != null && networkInfo.isConnected());
        }
        return isConnected;
    }

    private Toasty toasty;

    /**
     * Same codes as BaseActivity.showToasty, but error, info and warning show long while success
     * and normal show short; the fallback uses showToast, which needs the fragment attached.
     */
    public void showToasty(Context context, String message, int tst) {
        if (toasty != null) {
            toasty = null;
        }

        switch (tst) {
            case 1:
                try {
                    Toasty.error(context, message, Toast.LENGTH_LONG, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 2:
                try {
                    Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 3:
                try {
                    Toasty.info(context, message, Toast.LENGTH_LONG, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 4:
                try {
                    Toasty.warning(context, message, Toast.LENGTH_LONG, true).show();
                } catch (Exception e) {
                    showToast(message);
                }
                break;
            case 5:
                Toasty.normal(context, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * No initializer, so both stay null until getSettingBoolean runs.
     */
    protected Boolean ctkPro, strPro;

    /**
     * Defaults when unset are true for ctkPro and false for strPro.
     */
    public void getSettingBoolean(Context context) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        ctkPro = sharedPreference.getBoolean("cetakPro", true);
        strPro = sharedPreference.getBoolean("strukPro", false);
        Log.d("putBoolean FctkPro", String.valueOf(ctkPro));
        Log.d("putBoolean FstrPro", String.valueOf(strPro));
    }

    protected String awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get;
    protected int spLogoget, spAwalPosget, spAkhirPosget;

    /**
     * Same "TempInput" keys as BaseActivity.getTemp plus spLogoPos; missing keys give 0 or an
     * empty string.
     */
    public void getTemp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TempInput", Context.MODE_PRIVATE);
        spLogoget = sharedPreferences.getInt("spLogoPos", 0);
        spAwalPosget = sharedPreferences.getInt("spAwalPos", 0);
        awal1get = sharedPreferences.getString("awal1", "");
        awal2get = sharedPreferences.getString("awal2", "");
        awal3get = sharedPreferences.getString("awal3", "");
        spAkhirPosget = sharedPreferences.getInt("spAkhirPos", 0);
        akhir1get = sharedPreferences.getString("akhir1", "");
        akhir2get = sharedPreferences.getString("akhir2", "");
        akhir3get = sharedPreferences.getString("akhir3", "");
    }

    /**
     * Tab stop fixed at 100 dp, for example 200 px at density 2.0.
     */
    protected SpannableStringBuilder getTabText(Context context, String txt) {
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics());
        TabStopSpan span = new TabStopSpan.Standard(px);
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public int tglSet;
    public String adminPref;
    protected String[] fragSelected;
    /**
     * A missing "pref_frag" gives the set "1" to "4"; fragSelected keeps the set's iteration
     * order, which need not be sorted. pref_tgl goes through Integer.parseInt and throws on a
     * non-numeric value, and pref_web is only logged.
     */
    public void getpref(Context context) {
        Set<String> defaultKey = new HashSet<>();
        defaultKey.add("1");
        defaultKey.add("2");
        defaultKey.add("3");
        defaultKey.add("4");
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String webAddress = sharedPreference.getString("pref_web", "www.google.com");
        adminPref = sharedPreference.getString("pref_admin", "2500");
        String tdraw = sharedPreference.getString("pref_tgl", "2");
        tglSet = Integer.parseInt(tdraw);
        Set<String> abc = sharedPreference.getStringSet("pref_frag", defaultKey);
        fragSelected = abc.toArray(new String[0]);
        Log.d("PREF", Arrays.toString(fragSelected));
        Log.d("PREF tglSet", String.valueOf(tglSet));
        Log.d("getpref", "getpref = " + webAddress);
    }

    public Toast toast;

    /**
     * Cancels any earlier toast so a new message replaces it.
     */
    public void showToast(String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public final int handlerSign = 7173;
    /**
     * Bound to the constructing thread's looper; for messages flagged handlerSign it keeps the low
     * eight bits of state and logs when they equal 0x80, ignoring everything else.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (data.getInt("flag") == handlerSign) {
                int state = data.getInt("state");
                int id = 0x000ff & state;
                if(id == 0x80) Log.d("handleM--------------", "finish");
            }

        }

    };

    public int interPoint;
    public int rewardPoint;

    /**
     * Reads the file and key that BaseActivity.savePoint writes; 0 when nothing is stored.
     */
    public void getPoint(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "pointPref", Context.MODE_PRIVATE);
        rewardPoint = prefs.getInt("pointPref", 0);
    }
}
