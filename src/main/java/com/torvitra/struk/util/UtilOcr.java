package com.torvitra.struk.util;

import android.graphics.Rect;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.Comparator;

/**
 * Helpers for the results of on-device text recognition.
 */
public class UtilOcr {

    /**
     * Puts recognised blocks in reading order: top to bottom, then left to right for blocks that
     * start at the same height. Blocks without a bounding box go last, in their original order.
     */
    public static final Comparator<FirebaseVisionText.TextBlock> FirebaseTextBlockComparator = (a, b) -> {
        Rect boxA = a.getBoundingBox();
        Rect boxB = b.getBoundingBox();
        if (boxA == null || boxB == null) {
            return Boolean.compare(boxA == null, boxB == null);
        }
        if (boxA.top != boxB.top) {
            return Integer.compare(boxA.top, boxB.top);
        }
        return Integer.compare(boxA.left, boxB.left);
    };
}
