/*
 * Turns raw touches on a camera preview into three callbacks: pinch scale factors, single taps and
 * double taps, the taps with view coordinates. Each event goes to the scale detector first. The
 * tap detector sees an event only while no pinch is in progress, so fingers lifting from a pinch
 * are not read as taps. The callback target can be set or replaced at any time; with none set,
 * gestures are still consumed and dropped.
 */
package com.jaldevo.library.ui.photo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 相机预览的触摸监听：双指缩放回调 zoom（本次缩放比例），单击回调 click，双击回调 doubleClick。
 */
public class CameraXPreviewViewTouchListener implements View.OnTouchListener {

    public interface CustomTouchListener {
        /**
         * @param delta 双指缩放的比例因子（大于 1 放大，小于 1 缩小）
         */
        void zoom(float delta);

        void click(float x, float y);

        void doubleClick(float x, float y);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private CustomTouchListener customTouchListener;

    public CameraXPreviewViewTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.click(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (customTouchListener != null) {
                    customTouchListener.doubleClick(e.getX(), e.getY());
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (customTouchListener != null) {
                    // getScaleFactor is relative to the previous scale event, not the start of the
                    // pinch. A receiver wanting the total zoom must multiply successive values,
                    // e.g. 1.1 then 1.1 is about 1.21.
                    customTouchListener.zoom(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
        this.customTouchListener = customTouchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true for every event, including the first ACTION_DOWN, keeps the rest of the
        // gesture coming to this listener.
        return true;
    }
}
