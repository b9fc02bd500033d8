/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no reachable registry serves: only the
 * calls this app makes. Each kind is a plain Toast whose message is prefixed with its kind's mark
 * and shown on a background of its own colour, so an error, success, info and warning differ.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR = Color.parseColor("#D50000");
    private static final int SUCCESS = Color.parseColor("#388E3C");
    private static final int INFO = Color.parseColor("#3F51B5");
    private static final int WARNING = Color.parseColor("#FFA900");
    private static final int NORMAL = Color.parseColor("#353A3E");

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        // A true withIcon puts a text mark in front of the message, whereas Toasty draws a
        // drawable icon beside the text.
        return make(context, withIcon ? "\u2716 " : "", message, duration, ERROR, Color.WHITE);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, withIcon ? "\u2714 " : "", message, duration, SUCCESS, Color.WHITE);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, withIcon ? "\u2139 " : "", message, duration, INFO, Color.WHITE);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, withIcon ? "\u26A0 " : "", message, duration, WARNING, Color.BLACK);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, "", message, duration, NORMAL, Color.WHITE);
    }

    private static Toast make(Context context, String mark, CharSequence message, int duration,
                              int background, int textColor) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        text.setText(mark + message);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(pad * 2);
        text.setBackground(shape);
        toast.setView(text);
        return toast;
    }
}
