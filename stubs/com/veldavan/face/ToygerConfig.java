// Small replacement for the face-verification SDK's ToygerConfig (not the real SDK): the context the SDK was installed
// with and the client configuration the server handed it.
package com.veldavan.face;

import android.content.Context;

import com.veldavan.face.config.AndroidClientConfig;

public class ToygerConfig {
    public static ToygerConfig instance;

    /** Application context, set where the SDK is installed (FaceBaseActivity, when its screen opens). */
    public Context context;
    public AndroidClientConfig androidClientConfig;

    public static synchronized ToygerConfig getInstance() {
        if (instance == null) {
            instance = new ToygerConfig();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AndroidClientConfig getAndroidClientConfig() {
        return androidClientConfig;
    }
}
