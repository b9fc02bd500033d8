package com.torvitra.struk.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torvitra.struk.R;

/**
 * Corner label: a triangle filling the top-right corner of the view, with a primary text (from
 * the layout, app:tlvPrimaryText) and below it a secondary text set in code, such as the reward
 * point count. Both texts are drawn along the triangle's diagonal.
 */
public class TriangleLabelView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private final String primaryText;
    private String secondaryText;

    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleLabelView);
        primaryText = a.getString(R.styleable.TriangleLabelView_tlvPrimaryText);
        a.recycle();

        trianglePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSecondaryText(String text) {
        secondaryText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        triangle.reset();
        triangle.moveTo(0, 0);
        triangle.lineTo(w, 0);
        triangle.lineTo(w, h);
        triangle.close();
        canvas.drawPath(triangle, trianglePaint);

        // Turned so that the diagonal runs level; the texts sit around the triangle's centroid,
        // the secondary one nearer the diagonal where the triangle is wider.
        float cx = w * 2 / 3;
        float cy = h / 3;
        float line = textPaint.getTextSize();
        canvas.save();
        canvas.rotate(45, cx, cy);
        if (primaryText != null) canvas.drawText(primaryText, cx, cy, textPaint);
        if (secondaryText != null) canvas.drawText(secondaryText, cx, cy + line, textPaint);
        canvas.restore();
    }
}
