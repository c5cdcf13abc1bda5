package com.jaldevo.library.utils;

import android.os.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus of the app; events are android.os.Message (what = event id, obj = payload).
 */
public class EventBusHelper {

    /** Registers subscriber once (repeated calls are ignored). */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        EventBus.getDefault().post(message);
    }
}
