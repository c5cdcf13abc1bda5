// Small replacement for the face-verification SDK's MiscUtil (not the real SDK).
package com.veldavan.face.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.fastjson.JSON;

public class MiscUtil {
    /** The part of the bitmap inside rect (clipped to the bitmap); the whole bitmap without a rect. */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rect) {
        if (bitmap == null || rect == null) {
            return bitmap;
        }
        Rect r = new Rect();
        rect.round(r);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    public static String object2Json(Object object) {
        return JSON.toJSONString(object);
    }
}
