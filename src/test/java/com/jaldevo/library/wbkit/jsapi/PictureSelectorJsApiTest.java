package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldevo.library.R;
import com.jaldevo.library.utils.GlideEngine;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.start.Page;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** media.photo / video / preMedia: the picture selector starts with the engines the code sets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectorJsApiTest {

    private ContainerH5Activity activity;
    private Page page;

    @Before
    public void open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerH5Activity.class)
                .putExtra("url", "file:///android_asset/jswebview.html").putExtra("name", "t");
        activity = Robolectric.buildActivity(ContainerH5Activity.class, intent).setup().get();
        page = Page.of(activity);
        page.clearScripts();
        // the selector ignores a second start within 600 ms of the clock, which restarts in every test
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static SelectorConfig config() {
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    private Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void photoFromAlbumStartsTheSelectorWithCropAndCompress() {
        page.callAsync("media.photo", "{\"type\":1,\"max\":3,\"crop\":true,\"compress\":200}");
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(SelectMimeType.ofImage(), config().chooseMode);
        assertEquals(3, config().maxSelectNum);
        assertSame(GlideEngine.createGlideEngine(), config().imageEngine);
        assertNotNull(config().cropFileEngine);
        assertNotNull(config().compressFileEngine);
        assertEquals(200, activity.compress);
    }

    @Test
    public void photoType2FirstShowsTheTwoItemMenu() {
        page.callAsync("media.photo", "{\"type\":2}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        LinearLayout items = menu.getView().findViewById(R.id.bottom_menu_list);
        assertEquals(2, items.getChildCount());
        assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("相册", ((TextView) items.getChildAt(1)).getText().toString());

        items.getChildAt(1).performClick();
        Page.idle();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started().getComponent().getClassName());
        assertNull(config().cropFileEngine);
    }

    @Test
    public void videoFromAlbumStartsTheVideoSelector() {
        page.callAsync("media.video", "{\"type\":1,\"max\":2}");
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(SelectMimeType.ofVideo(), config().chooseMode);
        assertSame(GlideEngine.createGlideEngine(), config().imageEngine);
    }

    @Test
    public void preMediaPreviewsTheItemsAndRefusesOneWithoutPath() throws Exception {
        String cb = page.callAsync("media.preMedia", "{\"data\":[{\"path\":\"/sdcard/a.jpg\",\"mimeType\":\"image/jpeg\"},"
                + "{\"path\":\"\",\"mimeType\":\"image/jpeg\"}]}");
        assertTrue(String.join("", page.scripts()).contains("有图片没有path地址"));
        assertTrue(String.join("", page.scripts()).contains(cb));
        assertNull(shadowOf(activity).getNextStartedActivity());

        page.callAsync("media.preMedia", "{\"position\":1,\"data\":[{\"path\":\"/sdcard/a.jpg\",\"mimeType\":\"image/jpeg\"},"
                + "{\"path\":\"/sdcard/b.png\",\"mimeType\":\"image/png\"}]}");
        assertEquals(PictureSelectorTransparentActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(2, config().selectedPreviewResult.size());
    }

    /** The user picks a picture in the selector and confirms: it is cropped and its crop reaches the page. */
    @Test
    public void photoWithCropAnswersTheCroppedPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String cb = page.callAsync("media.photo", "{\"type\":1,\"max\":1,\"crop\":true}");
        PictureSelectorSupporterActivity selector =
                Robolectric.buildActivity(PictureSelectorSupporterActivity.class, started()).setup().get();
        Page.idle();
        PictureCommonFragment fragment = (PictureCommonFragment) selector.getSupportFragmentManager().getFragments().get(0);
        LocalMedia media = LocalMedia.generateLocalMedia(picked.getPath(), "image/png");
        media.setRealPath(picked.getPath());
        media.setWidth(600);
        media.setHeight(400);
        fragment.confirmSelect(media, false);
        View complete = fragment.getView().findViewById(com.luck.picture.lib.R.id.ps_complete_select);
        complete.performClick();

        for (int i = 0; i < 500 && !String.join("", page.scripts()).contains(cb); i++) {
            Page.idle();
            Thread.sleep(20);
        }
        String answer = String.join("", page.scripts()).replace("\\", "");
        if (!answer.contains(cb)) {
            fail("no answer: " + answer);
        }
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains("CROP_"));
        assertNotNull(media.getCutPath());
        assertEquals(600, media.getCropImageWidth());
    }
}
