/*
 * Stand-in for com.yalantis.ucrop.UCropImageEngine of the crop library that pictureselector pairs with
 * (io.github.lucksiege:ucrop, not served here). Not the real SDK: same interface, so the app's engine plugs in.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {

    /** Loads a thumbnail into a view (the real library's multi-crop gallery strip). */
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads the picture to crop, at most maxWidth x maxHeight; hands back null when it cannot be loaded. */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
