// Small replacement for the face-verification SDK's RecordService (not the real SDK): writes the SDK's event records
// to the log instead of uploading them.
package com.veldavan.face.log;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecordService {
    public static final String TAG = "RecordService";
    public static RecordService instance;

    public static synchronized RecordService getInstance() {
        if (instance == null) {
            instance = new RecordService();
        }
        return instance;
    }

    public synchronized void recordEvent(int level, String name, String... keyValues) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("level", String.valueOf(level));
        record.put("name", name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            record.put(keyValues[i], keyValues[i + 1]);
        }
        Log.i(TAG, record.toString());
    }

    public void recordException(Throwable throwable) {
        recordEvent(4, "exception", "errMsg", getStackTraceString(throwable));
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
