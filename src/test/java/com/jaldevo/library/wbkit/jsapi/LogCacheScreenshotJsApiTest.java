package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.ui.setting.LogActivity;
import com.jaldevo.library.utils.FileSaveUtil;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.start.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** base.log / openLog / clearCache / screenshot as the H5 page calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogCacheScreenshotJsApiTest {

    private ContainerH5Activity activity;
    private Page page;

    @Before
    public void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerH5Activity.class)
                .putExtra("url", "file:///android_asset/jswebview.html").putExtra("name", "t");
        activity = Robolectric.buildActivity(ContainerH5Activity.class, intent).setup().get();
        page = Page.of(activity);
        page.clearScripts();
    }

    private String scripts() {
        return String.join("\n", page.scripts()).replace("\\", "");
    }

    @Test
    public void logAppendsAndOpenLogShowsTheLog() throws Exception {
        page.callAsync("base.log", "{\"step\":\"pay\"}");
        page.callAsync("base.log", "{\"step\":\"done\"}");
        String log = new String(Files.readAllBytes(FileSaveUtil.getLogFile(activity).toPath()), "UTF-8");
        assertEquals(2, log.split("\n").length);
        assertTrue(log, log.indexOf("{\"step\":\"pay\"}") < log.indexOf("{\"step\":\"done\"}"));

        page.callAsync("base.openLog", "{}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        LogActivity screen = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        assertEquals(log, ((TextView) screen.findViewById(R.id.log_content)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesCachesFilesAndTheAppFolderOnly() throws Exception {
        File appFolder = new File(Environment.getExternalStorageDirectory(), AppUtils.getAppName());
        File other = new File(Environment.getExternalStorageDirectory(), "Other/keep.txt");
        File[] made = {new File(activity.getCacheDir(), "a/b.tmp"), new File(activity.getExternalCacheDir(), "c.tmp"),
                new File(activity.getFilesDir(), "d.txt"), new File(FileUtils.getSandboxPath(activity), "e.png"),
                new File(appFolder, "f/g.txt"), other};
        for (File f : made) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        String cb = page.callAsync("base.clearCache", "{}");
        assertTrue(scripts(), scripts().contains(cb) && scripts().contains("\"code\":\"0\""));
        for (int i = 0; i < made.length - 1; i++) {
            assertFalse(made[i].toString(), made[i].exists());
        }
        assertTrue(appFolder.isDirectory() && activity.getCacheDir().isDirectory());
        assertTrue(other.exists());
    }

    @Test
    public void screenshotSavesTheCroppedPngInTheSandbox() throws Exception {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        String cb = page.callAsync("base.screenshot", "{\"x\":10,\"y\":20,\"width\":100,\"height\":50,\"screenWith\":"
                + screenWidth + ",\"title\":\"shot.png\"}");
        File saved = new File(FileUtils.getSandboxPath(activity), "shot.png");
        assertTrue(scripts(), scripts().contains(cb) && scripts().contains("\"data\":\"" + saved.getAbsolutePath() + "\""));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(100, shot.getWidth());
        assertEquals(50, shot.getHeight());

        page.clearScripts();
        cb = page.callAsync("base.screenshot", "{\"x\":0,\"y\":0,\"width\":10,\"height\":10,\"screenWith\":"
                + screenWidth + ",\"title\":\"../../out.png\"}");
        assertTrue(scripts(), scripts().contains(cb) && scripts().contains("截图失败"));
        assertFalse(new File(FileUtils.getSandboxPath(activity), "../../out.png").exists());
    }
}
