/*
 * Checks that the photo, video and preview calls of the page bridge start the picture-selector
 * library's screens with the mode and engines the code sets. Before each test, the container
 * activity opens with camera and media permissions granted, and the library's start throttle is
 * reset. started() takes the next intent the activity started and returns its class name, or null
 * if there is none. The last test drives the selector itself: it picks a generated picture,
 * confirms it, and checks that the cropped result reaches the page's callback.
 */
package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.jaldevo.library.utils.GlideEngine;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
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
        activity = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
        page = Page.of(activity);
        // the selector ignores a start within 600 ms of the last one on the clock, which restarts in every test
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static SelectorConfig config() {
        // Reads the selector config from the library's shared provider, where the tests find the
        // settings the last call made.
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void photoType2FirstShowsTheTwoItemMenu() {
        // type 2 starts nothing at first; it shows a bottom menu with camera and album.
        page.callAsync("media.photo", "{\"type\":2}");
        assertNull(started());
        LinearLayout items = activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment")
                .getView().findViewById(R.id.bottom_menu_list);
        assertEquals(2, items.getChildCount());
        assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("相册", ((TextView) items.getChildAt(1)).getText().toString());
        // Clicking the second item, the album, then starts the selector.
        items.getChildAt(1).performClick();
        Page.idle();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started());
    }

    @Test
    public void videoFromAlbumStartsTheVideoSelector() {
        // type 1 with max 2 must start the selector in video mode.
        page.callAsync("media.video", "{\"type\":1,\"max\":2}");
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started());
        assertEquals(SelectMimeType.ofVideo(), config().chooseMode);
    }

    @Test
    public void preMediaPreviewsTheItemsAndRefusesOneWithoutPath() {
        String item = "{\"path\":\"/sdcard/a.jpg\",\"mimeType\":\"image/jpeg\"}";
        // One item has an empty path, so the whole preview is refused with a script message to the
        // page, and no screen starts.
        page.callAsync("media.preMedia", "{\"data\":[" + item + ",{\"path\":\"\",\"mimeType\":\"image/jpeg\"}]}");
        assertTrue(page.allScripts().contains("有图片没有path地址"));
        assertNull(started());
        // Two valid items with position 1 must open the transparent preview activity holding both
        // of them.
        page.callAsync("media.preMedia", "{\"position\":1,\"data\":[" + item + "," + item.replace("a.jpg", "b.jpg") + "]}");
        assertEquals(PictureSelectorTransparentActivity.class.getName(), started());
        assertEquals(2, config().selectedPreviewResult.size());
    }

    /** Album with crop and compress: the user picks a picture and confirms; its crop reaches the page. */
    @Test
    public void photoFromAlbumAnswersTheCroppedPicture() throws Exception {
        // A 600×400 PNG in the cache folder, used as the picture the user picks.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An album pick with crop and compress 200; the activity must keep 200 in its compress
        // field.
        String cb = page.callAsync("media.photo", "{\"type\":1,\"max\":1,\"crop\":true,\"compress\":200}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SelectMimeType.ofImage(), config().chooseMode);
        assertSame(GlideEngine.createGlideEngine(), config().imageEngine);
        assertTrue(config().cropFileEngine != null && config().compressFileEngine != null && activity.compress == 200);
        // The captured intent is launched as a real selector activity, and its first fragment is
        // taken as the selection screen.
        PictureSelectorSupporterActivity selector =
                Robolectric.buildActivity(PictureSelectorSupporterActivity.class, intent).setup().get();
        PictureCommonFragment fragment = (PictureCommonFragment) selector.getSupportFragmentManager().getFragments().get(0);
        LocalMedia media = LocalMedia.generateLocalMedia(picked.getPath(), "image/png");
        media.setRealPath(picked.getPath());
        // Selects the picture directly rather than through the album grid; the complete button
        // then confirms the pick.
        fragment.confirmSelect(media, false);
        fragment.getView().findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();

        // The answer's path must be the crop file, whose name contains CROP_, and the crop keeps
        // the full width of 600.
        String answer = page.answer(cb);
        assertTrue(answer, answer.contains("\"code\":\"0\""));
        assertTrue(answer, answer.contains("\"path\":\"" + media.getCutPath() + "\"") && media.getCutPath().contains("CROP_"));
        assertEquals(600, media.getCropImageWidth());
    }
}
