/*
 * Stand-in for BottomSheet (org.michaelbel.bottomsheet), which no reachable registry serves: only
 * what this app uses. A dialog at the bottom of the screen with a title and the items, each a
 * label under (grid, content type 2) or beside (list) its icon, the icon tinted with the icon
 * colour on a coloured disc; a tap dismisses the sheet and calls the listener with the index.
 */
package org.michaelbel.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Builder keeps the settings and show() builds a new view tree on each call: an optional title,
 * then the items in rows inside a ScrollView, in a window held to the bottom edge. Content type 2
 * gives three weighted cells per row and any other value gives one. With seven grid items the rows
 * hold 3, 3 and 1 cells, and weightSum keeps the lone cell at a third of the width. An item whose
 * icon id is missing or 0 shows only its label. A tap dismisses the sheet before the listener is
 * called.
 */
public class BottomSheet extends Dialog {

    private static final int GRID = 2;
    private static final int GRID_COLUMNS = 3;
    private static final int ICON_DISC = Color.parseColor("#1565C0");

    private BottomSheet(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private String[] items = new String[0];
        private int[] icons;
        private DialogInterface.OnClickListener listener;
        private boolean fullWidth;
        private int contentType = 1;
        private int iconColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder setItems(String[] items, int[] icons, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.icons = icons;
            this.listener = listener;
            return this;
        }

        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context);
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int pad = dp(16);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            content.setPadding(0, pad / 2, 0, pad / 2);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.parseColor("#212121"));
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setPadding(pad, pad / 2, pad, pad / 2);
                content.addView(titleView);
            }

            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            int columns = contentType == GRID ? GRID_COLUMNS : 1;
            LinearLayout row = null;
            for (int i = 0; i < items.length; i++) {
                if (i % columns == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setWeightSum(columns);
                    rows.addView(row);
                }
                View cell = cell(sheet, i, columns > 1);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(rows);
            content.addView(scroll);

            sheet.setContentView(content);
            Window window = sheet.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            sheet.show();
            return sheet;
        }

        private View cell(BottomSheet sheet, int index, boolean grid) {
            int pad = dp(12);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            cell.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
            cell.setPadding(pad, pad, pad, pad);

            int iconRes = icons != null && index < icons.length ? icons[index] : 0;
            Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(context, iconRes) : null;
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(iconColor);
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(icon);
                GradientDrawable disc = new GradientDrawable();
                disc.setShape(GradientDrawable.OVAL);
                disc.setColor(ICON_DISC);
                iconView.setBackground(disc);
                iconView.setPadding(pad, pad, pad, pad);
                cell.addView(iconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
            }
            TextView label = new TextView(context);
            label.setText(items[index]);
            label.setTextColor(Color.parseColor("#212121"));
            label.setGravity(Gravity.CENTER);
            label.setPadding(pad / 2, pad / 2, pad / 2, 0);
            cell.addView(label);

            cell.setClickable(true);
            cell.setOnClickListener(v -> {
                sheet.dismiss();
                if (listener != null) {
                    listener.onClick(sheet, index);
                }
            });
            return cell;
        }

        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }
    }
}
