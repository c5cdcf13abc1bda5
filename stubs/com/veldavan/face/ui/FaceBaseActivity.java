// Small replacement for the face-verification SDK's FaceBaseActivity (not the real SDK): base of its screens; installs
// the SDK's (application) context, sets the keyboard mode and asks for the camera permission.
package com.veldavan.face.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.veldavan.face.ToygerConfig;
import com.veldavan.face.log.RecordService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceBaseActivity extends Activity {
    public static final int PERMISSION_REQUEST = 0x64;
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    /** The screen has text fields: the keyboard resizes it instead of staying hidden. */
    public boolean hasKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToygerConfig.getInstance().context = getApplicationContext();
        getWindow().setSoftInputMode(hasKeyboard
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /** True when every permission the SDK needs is granted; else asks for the missing ones (answer: onRequestPermissionsEnd). */
    public boolean checkAndRequestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        onRequestPermissionsEnd(granted);
    }

    /** The permission request ended with these permissions granted. */
    public void onRequestPermissionsEnd(List<String> grantedList) {
        RecordService.getInstance().recordEvent(2, "permissionsEnd", "asked", Arrays.toString(PERMISSIONS),
                "granted", String.valueOf(grantedList));
    }
}
