/*
 * Draws an outlined rounded box split into equal-width tabs, fills the selected tab's slot, and
 * draws that tab's text in white over the fill. Selection lives only in selectedTab: onDraw reads
 * it, and onTouchEvent changes it, calls invalidate() to redraw and then the listener. A finger
 * lift becomes a tab index by dividing its x position by the tab width. A disabled view draws in
 * grey, and setEnabled forces the redraw that shows the change.
 */
package com.torvitra.struk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.torvitra.struk.R;

/**
 * A row of tabs of which one is selected (tab 0 at first). Tapping another tab selects it and
 * calls the OnSwitchListener; taps are ignored while the view is disabled. Tab texts come from
 * app:switchTabs (a string array).
 */
public class SwitchMultiButton extends View {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Stays empty when the attribute gives no texts; onDraw and onTouchEvent check for zero tabs
     * before dividing by the count.
     */
    private String[] tabs = {};
    private int selectedTab;
    private int selectedColor;
    private float radius;
    private OnSwitchListener listener;

    public SwitchMultiButton(Context context) {
        this(context, null);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] texts = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        if (texts != null) {
            tabs = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                tabs[i] = texts[i].toString();
            }
        }
        selectedColor = a.getColor(R.styleable.SwitchMultiButton_switchSelectedColor, Color.parseColor("#1565C0"));
        a.recycle();
        radius = dp(6);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(1.5f));
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        listener = onSwitchListener;
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 80 dp per tab, at least one tab's width, and 36 dp of height; resolveSize
        // honours an exact or at-most size from the parent. Example: 3 tabs at density 2 want 160
        // * 3 = 480 px.
        int w = resolveSize((int) dp(80) * Math.max(1, tabs.length), widthMeasureSpec);
        int h = resolveSize((int) dp(36), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = isEnabled() ? selectedColor : Color.GRAY;
        // The stroke is centred on its path, so the outline is inset by half the stroke width to
        // stay inside the view. At 1.5 dp and density 2 the stroke is 3 px and the inset 1.5 px.
        float half = strokePaint.getStrokeWidth() / 2;
        float w = getWidth() - 2 * half;
        float h = getHeight() - 2 * half;
        strokePaint.setColor(color);
        fillPaint.setColor(color);
        rect.set(half, half, half + w, half + h);
        canvas.drawRoundRect(rect, radius, radius, strokePaint);
        if (tabs.length == 0) {
            return;
        }
        float tabWidth = w / tabs.length;
        rect.set(half + selectedTab * tabWidth, half, half + (selectedTab + 1) * tabWidth, half + h);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // Ascent is negative, so subtracting the mean of descent and ascent from the middle puts
        // the baseline where the glyphs sit vertically centred.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) {
                canvas.drawLine(half + i * tabWidth, half, half + i * tabWidth, half + h, strokePaint);
            }
            textPaint.setColor(i == selectedTab ? Color.WHITE : color);
            canvas.drawText(tabs[i], half + (i + 0.5f) * tabWidth, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || tabs.length == 0) {
            return false;
        }
        // Only ACTION_UP picks a tab. Returning true for every event, DOWN included, keeps the
        // gesture coming to this view so that the UP arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: width 480 with 3 tabs gives 160 px per tab, so x = 350 maps to tab 2. The
            // clamp covers a lift outside the view: x = 500 gives 3, which becomes 2.
            int tab = (int) (event.getX() / (getWidth() / (float) tabs.length));
            tab = Math.max(0, Math.min(tabs.length - 1, tab));
            performClick();
            // Tapping the tab that is already selected still counts as a click, but it neither
            // redraws nor calls the listener.
            if (tab != selectedTab) {
                selectedTab = tab;
                invalidate();
                if (listener != null) {
                    listener.onSwitch(tab, tabs[tab]);
                }
            }
        }
        return true;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
