package com.torvitra.struk.hosts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the preview screens: {@code prefs("PraInput", "awalId", "NO METER", ...)} saves what a setup
 * screen saves, {@code start(PreviewPrabayar.class, extras)} starts a preview with the extras its
 * caller sends, {@code print(activity)} taps Print and, where the template dialog opens, picks
 * every part ("Plih Semua") and "Cetak"; {@code shown(activity, R.id.x)} reads a TextView.
 */
public final class PreviewHost {

    private PreviewHost() {
    }

    /** Saves pairs of key and value (String, or Boolean) into a private preferences file. */
    public static void prefs(String file, Object... keyValues) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Boolean) e.putBoolean((String) keyValues[i], (Boolean) v);
            else e.putString((String) keyValues[i], (String) v);
        }
        e.commit();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent extras) {
        T activity = Robolectric.buildActivity(cls, extras.setClass(RuntimeEnvironment.getApplication(), cls))
                .setup().get();
        PrinterHost.idle();
        return activity;
    }

    public static void print(Activity activity) {
        activity.findViewById(com.torvitra.struk.R.id.button_print).performClick();
        PrinterHost.idle();
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            if (dialog.isShowing() && "Cetak dgn Template".contentEquals(dialog.getTitleView().getText())) {
                dialog.getActionButton(DialogAction.NEGATIVE).performClick();
                dialog.getActionButton(DialogAction.POSITIVE).performClick();
                PrinterHost.idle();
            }
        }
    }

    public static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
