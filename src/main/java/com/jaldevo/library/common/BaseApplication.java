/*
 * Keeps a static reference to the running Application. At startup it uses reflection on framework
 * classes to stop the hidden-API warning dialog from appearing.
 */
package com.jaldevo.library.common;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseApplication extends Application {
    public static BaseApplication application;
    @Override
    public void onCreate() {
        super.onCreate();
        closeAndroidPDialog();
        // Assigned after the reflection step, so BaseApplication.application stays null until
        // onCreate reaches this line.
        application = this;
    }


    /**
     * ⚠️移除androidp以上对反射限制的弹窗
     */
    private void closeAndroidPDialog() {
        try {
            Class packageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = packageClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try block lets this step run even if the first lookup failed; failures in
        // either block are only printed.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Setting the flag on the current ActivityThread marks the warning as already shown.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
