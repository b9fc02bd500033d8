/*
 * Stand-in for Android-Image-Cropper's CropImageView (see CropImage): the image with a crop
 * window over it, kept in image pixels. The window starts on the whole image (no larger than the
 * maximum size); dragging near an edge or corner moves that edge, dragging inside moves the
 * window; it stays within the image and the minimum and maximum sizes. Guidelines ON draws the
 * thirds inside the window.
 */
package com.theartofdev.edmodo.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /**
     * Only OFF and ON exist in this stub. The library also has ON_TOUCH, which shows the
     * guidelines only while the window is being dragged.
     */
    public enum Guidelines {
        OFF, ON
    }

    public enum CropShape {
        RECTANGLE
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guide = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final RectF crop = new RectF();
    private final RectF shown = new RectF();
    private Bitmap bitmap;
    private boolean guidelines;
    private float minWidth, minHeight, maxWidth, maxHeight;
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    private float lastX, lastY;

    CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shade.setColor(Color.argb(150, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * density);
        guide.setColor(Color.argb(170, 255, 255, 255));
        guide.setStrokeWidth(density);
        setBackgroundColor(Color.BLACK);
    }

    void setImage(Bitmap bitmap, boolean guidelines, int[] minSize, int[] maxSize) {
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        minWidth = Math.min(minSize[0], w);
        minHeight = Math.min(minSize[1], h);
        maxWidth = Math.max(minWidth, Math.min(maxSize[0], w));
        maxHeight = Math.max(minHeight, Math.min(maxSize[1], h));
        // The library's default first window is inset by a tenth of the image on each side.
        float left = (w - maxWidth) / 2;
        float top = (h - maxHeight) / 2;
        crop.set(left, top, left + maxWidth, top + maxHeight);
        invalidate();
    }

    /** The crop window in image pixels. */
    Rect getCropRect() {
        Rect rect = new Rect();
        crop.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    /**
     * The image is always fitted to the view and never zoomed in this stub. The library zooms in
     * as the crop window shrinks (autoZoomEnabled).
     */
    private float scale() {
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) bitmap.getWidth(),
                (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        shown.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, shown, bitmapPaint);

        float l = dx + crop.left * scale, t = dy + crop.top * scale;
        float r = dx + crop.right * scale, b = dy + crop.bottom * scale;
        canvas.drawRect(shown.left, shown.top, shown.right, t, shade);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, shade);
        canvas.drawRect(shown.left, t, l, b, shade);
        canvas.drawRect(r, t, shown.right, b, shade);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = l + (r - l) * i / 3;
                float y = t + (b - t) * i / 3;
                canvas.drawLine(x, t, x, b, guide);
                canvas.drawLine(l, y, r, y, guide);
            }
        }
        canvas.drawRect(l, t, r, b, border);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = scale();
        float x = (event.getX() - (getWidth() - bitmap.getWidth() * scale) / 2) / scale;
        float y = (event.getY() - (getHeight() - bitmap.getHeight() * scale) / 2) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = touchRadius / scale;
                boolean withinX = x > crop.left - reach && x < crop.right + reach;
                boolean withinY = y > crop.top - reach && y < crop.bottom + reach;
                dragLeft = withinY && Math.abs(x - crop.left) < reach;
                dragRight = withinY && !dragLeft && Math.abs(x - crop.right) < reach;
                dragTop = withinX && Math.abs(y - crop.top) < reach;
                dragBottom = withinX && !dragTop && Math.abs(y - crop.bottom) < reach;
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && crop.contains(x, y);
                lastX = x;
                lastY = y;
                return dragLeft || dragRight || dragTop || dragBottom || dragMove;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragLeft = dragTop = dragRight = dragBottom = dragMove = false;
                return true;
        }
    }

    private void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (dragMove) {
            dx = Math.max(-crop.left, Math.min(dx, w - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, h - crop.bottom));
            crop.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            crop.left = clamp(crop.left + dx, Math.max(0, crop.right - maxWidth), crop.right - minWidth);
        }
        if (dragRight) {
            crop.right = clamp(crop.right + dx, crop.left + minWidth, Math.min(w, crop.left + maxWidth));
        }
        if (dragTop) {
            crop.top = clamp(crop.top + dy, Math.max(0, crop.bottom - maxHeight), crop.bottom - minHeight);
        }
        if (dragBottom) {
            crop.bottom = clamp(crop.bottom + dy, crop.top + minHeight, Math.min(h, crop.top + maxHeight));
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
