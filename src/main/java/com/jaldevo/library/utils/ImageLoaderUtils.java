/*
 * Decides whether an image load for a context should still go ahead, by finding the Activity
 * behind the context and refusing when that Activity is finishing or destroyed.
 */
package com.jaldevo.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 图片加载前的检查
 */
public class ImageLoaderUtils {

    /**
     * 页面正在关闭或已销毁时不再加载图片（Glide 对已销毁的 Activity 会抛异常）
     */
    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is unwrapped, so a context wrapped twice, or a
            // non-Activity context such as the application, falls through to true.
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base instanceof Activity) {
                return !isDestroy((Activity) base);
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
