/*
 * Stand-in for BlockButton (com.brouding.blockbutton), which no reachable registry serves: only
 * what this app uses. A LinearLayout drawn as a block standing on a darker edge ("gap"); pressed,
 * the block sinks onto the edge and its children move down with it; disabled, it takes the
 * disabled colours. Colours and depth come from app:buttonColor, buttonGapColor,
 * buttonDisabledColor, buttonDisabledGapColor and pushDepthDp.
 */
package com.brouding.blockbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torvitra.struk.R;

/**
 * Builds a three-state background from the attributes, each state a darker gap layer under a body
 * layer shifted by pushDepth, and adds pushDepth to the bottom padding so the children clear the
 * gap. The disabled state is added first, so a pressed but disabled button still shows the
 * disabled colours. dispatchSetPressed moves every child down by pushDepth only while the button
 * is enabled.
 */
public class BlockButton extends LinearLayout {

    private int pushDepth;

    public BlockButton(Context context) {
        this(context, null);
    }

    public BlockButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlockButton, defStyleAttr, 0);
        int color = a.getColor(R.styleable.BlockButton_buttonColor, Color.parseColor("#1E88E5"));
        int gapColor = a.getColor(R.styleable.BlockButton_buttonGapColor, Color.parseColor("#0D47A1"));
        int disabledColor = a.getColor(R.styleable.BlockButton_buttonDisabledColor, Color.parseColor("#BDBDBD"));
        int disabledGapColor = a.getColor(R.styleable.BlockButton_buttonDisabledGapColor, Color.parseColor("#757575"));
        pushDepth = Math.round(a.getInt(R.styleable.BlockButton_pushDepthDp, 4) * density);
        a.recycle();

        float radius = 6 * density;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                block(disabledColor, disabledGapColor, radius, false));
        states.addState(new int[]{android.R.attr.state_pressed},
                block(color, gapColor, radius, true));
        states.addState(new int[]{}, block(color, gapColor, radius, false));
        setBackground(states);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + pushDepth);
        setClickable(true);
    }

    private Drawable block(int color, int gapColor, float radius, boolean pressed) {
        GradientDrawable gap = new GradientDrawable();
        gap.setColor(gapColor);
        gap.setCornerRadius(radius);
        GradientDrawable body = new GradientDrawable();
        body.setColor(color);
        body.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{gap, body});
        if (pressed) {
            layers.setLayerInset(1, 0, pushDepth, 0, 0);
        } else {
            layers.setLayerInset(1, 0, 0, 0, pushDepth);
        }
        return layers;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(pressed && isEnabled() ? pushDepth : 0);
        }
    }
}
