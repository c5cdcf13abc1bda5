/*
 * Boots the app in Robolectric from its merged manifest. It checks that the application class,
 * package name and version match the build config, and that the launcher intent resolves to
 * MainActivity, which then starts without finishing.
 */
package com.jaldevo.digitaltransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaldevo.digitaltransaction.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its manifest: its application, package and version, and the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {

    @Test
    public void launcherFromTheManifestStartsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // RuntimeEnvironment provides the application class that the manifest names, so this fails
        // if the manifest points to a different class.
        assertTrue(app instanceof DigitalApplication);
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode);

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume. isFinishing being false shows
        // it did not close itself during startup.
        assertFalse(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());
    }
}
