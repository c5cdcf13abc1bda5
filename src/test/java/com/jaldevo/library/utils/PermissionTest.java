/*
 * Exercises the page's native.requestPermission call and PermissionMgr under Robolectric, with
 * permission "5" for the phone group. The tests cover four cases: a permission Android already
 * granted is answered at once, a first ask shows a PermissonDialog whose confirm button leads to
 * an Android request, an earlier refusal stored under "permissonInfo" turns the dialog into a link
 * to the app settings, and a request mixing a granted group with a new one still asks. The answer
 * helper plays the part of the system permission screen. Going by the asserts, judgePermisson
 * reports "0" before any ask, "1" after a grant and "2" after a refusal.
 */
package com.jaldevo.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.jaldevo.library.ui.panterdialog.PermissonDialog;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
import com.jaldevo.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** native.requestPermission and the PermissionMgr branches it rests on (permission "5" = 电话 / CALL_PHONE). */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Field initialisers run for each test method, so every test gets a new activity whose earlier
     * scripts were already cleared by open.
     */
    private final ContainerH5Activity activity = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
    private final Page page = Page.of(activity);

    /**
     * Reads the text the PermissonDialog shows in its message view, which names the permission
     * groups being asked for.
     */
    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message_custom_dialog)).getText().toString();
    }

    /** Android answers the pending request (what the system permission screen does). */
    private void answer(boolean grant) {
        // Fails with "Android was not asked" when no request reached the activity, so a test
        // cannot answer a request that was never made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("Android was not asked", request);
        // Builds one result per requested permission, all granted or all denied, the same shape
        // Android hands back.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // A grant is also recorded on the application shadow so that later permission checks see
        // it; a denial leaves the application's permissions unchanged.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Passes back the request's own code so the activity can match the answer to the request
        // it made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs the posted main-thread work, such as the callback script the answer produces.
        Page.idle();
    }

    @Test
    public void alreadyGrantedAnswersCode0AtOnce() {
        // Granted before the call, so the page should be answered without a dialog and without a
        // new Android request, as the last assert checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        String cb = page.callAsync("native.requestPermission", "{\"permissions\":[\"5\"]}");
        // The callback id is already in the scripts right after the call, so the reply came
        // without any user step.
        assertTrue(page.allScripts(), page.allScripts().contains(cb));
        assertTrue(page.allScripts(), page.allScripts().contains("\"code\":\"0\""));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void confirmAsksAndroidAndTheGrantIsStored() {
        String cb = page.callAsync("native.requestPermission", "{\"permissions\":[\"5\"]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissonDialog && dialog.isShowing());
        assertTrue(message(dialog), message(dialog).contains("电话"));
        // While the dialog is open the page has not been answered yet.
        assertFalse(page.allScripts().contains(cb));

        ((PermissonDialog) dialog).sureButton.performClick();
        Page.idle();
        // Only after the confirm button does the activity ask Android, and it asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(true);
        // The grant is now stored, so the permission reads as "1" without asking Android.
        assertEquals("1", PermissionMgr.judgePermisson("5"));
        assertTrue(page.allScripts(), page.allScripts().contains(cb));
        assertTrue(page.allScripts(), page.allScripts().contains("\"code\":\"0\""));
    }

    @Test
    public void grantedGroupBesideANewOneStillAsksAndroid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Marks the phone group as both granted by Android and stored as granted before asking for
        // "5" together with "8".
        AppSPManager.saveValue("permissonInfo", "CallPhonePermisson", "1");
        page.callAsync("native.requestPermission", "{\"permissions\":[\"5\",\"8\"]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message begins with forPermission_msg3 followed directly by 短信, so the granted phone
        // group does not lead it and the dialog is still shown.
        assertTrue(message(dialog), message(dialog).startsWith(activity.getString(R.string.forPermission_msg3) + "短信"));
    }

    @Test
    public void firstAskRefusedIsStoredAsRefused() {
        final List<String> denied = new ArrayList<>();
        assertEquals("0", PermissionMgr.judgePermisson("5"));
        // Calls PermissionMgr directly with a denial listener that records only its third
        // argument.
        PermissionMgr.reqPermission(activity, "", "", null, (title, permission, how) -> denied.add(how), true, "5");
        PermissonDialog dialog = (PermissonDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith(activity.getString(R.string.forPermission_msg3)));

        dialog.sureButton.performClick();
        Page.idle();
        answer(false);
        // The refusal is stored as "2", and the listener reports it with "1".
        assertEquals("2", PermissionMgr.judgePermisson("5"));
        assertEquals("[1]", denied.toString());
    }

    @Test
    public void refusedBeforeOffersTheSettingsInstead() {
        // Seeding "2" makes the permission read as refused before, so the dialog takes the
        // settings branch.
        AppSPManager.saveValue("permissonInfo", "CallPhonePermisson", "2");
        final List<String> denied = new ArrayList<>();
        PermissionMgr.reqPermission(activity, "", "", null, (title, permission, how) -> denied.add(how), true, "5");
        PermissonDialog dialog = (PermissonDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith(activity.getString(R.string.forPermission_msg1)));
        assertEquals(activity.getString(R.string.forPermission_gosetting), dialog.sureButton.getText().toString());

        dialog.sureButton.performClick();
        Page.idle();
        // The settings branch opens the app details screen instead of asking Android again.
        assertNull("Android is not asked again", shadowOf(activity).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second request is closed with the close button; the list then holds only "3", so the
        // earlier settings click did not call the listener.
        PermissionMgr.reqPermission(activity, "", "", null, (title, permission, how) -> denied.add(how), true, "5");
        ((PermissonDialog) ShadowDialog.getLatestDialog()).closeButton.performClick();
        Page.idle();
        assertEquals("[3]", denied.toString());
    }
}
