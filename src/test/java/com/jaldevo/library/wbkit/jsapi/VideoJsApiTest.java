/*
 * Robolectric tests that drive the page's media calls through a ContainerH5Activity showing a
 * local asset page, then check the native views and the CameraX binding behind them. Setup grants
 * the needed permissions, installs FakeCamera, resets CameraX and builds a shared size fragment.
 * Each test sends a call through Page and either reads the call's answer or inspects
 * activity.previewView or activity.videoPlayer.
 */
package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.jaldevo.library.ui.photo.FakeCamera;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
import com.jaldevo.start.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** media.addVideo / startRecord / endRecord / hideVideo / addVideoPlayer / hideVideoPlayer from the page. */
@RunWith(RobolectricTestRunner.class)
public class VideoJsApiTest {
    private ContainerH5Activity activity;
    private Page page;
    /**
     * JSON members without braces (width 200, height 150, screenWith set to the real screen
     * width), which tests splice into their call arguments.
     */
    private String size;

    @Before
    public void open() throws Exception {
        // Granted up front so the media calls are exercised past any runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installed before the activity opens, since addVideo binds the camera from inside the
        // activity.
        FakeCamera.install(RuntimeEnvironment.getApplication());
        ProcessCameraProvider.shutdown().get(); // CameraX starts afresh, from the manifest's Camera2 default
        activity = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
        page = Page.of(activity);
        // page pixels = screen pixels
        size = "\"width\":200,\"height\":150,\"screenWith\":" + activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the activity's private videoCapture field by name; it stays null until the
     * asynchronous camera binding finishes.
     */
    private Object videoCapture() {
        return Page.field(activity, "videoCapture");
    }

    @Test
    public void addVideoPlacesPreviewBindsCameraAndRecordingAnswers() throws Exception {
        // A zero width is rejected, and the answer carries the "width and height cannot be 0"
        // message.
        assertTrue(page.answer(page.callAsync("media.addVideo", "{\"width\":0,\"height\":10}")).contains("宽高不能为0"));

        // The preview is centred horizontally: with a screen 480 pixels wide, leftMargin is (480 -
        // 200) / 2 = 140, while the height of 150 is used as is.
        page.callAsync("media.addVideo", "{\"topMargin\":40," + size + ",\"isFront\":false}");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.previewView.getLayoutParams();
        assertSame(activity.cameraContainer, activity.previewView.getParent());
        assertEquals(150, lp.height);
        assertEquals(40, lp.topMargin);
        assertEquals((activity.getResources().getDisplayMetrics().widthPixels - 200) / 2, lp.leftMargin);
        // Binding happens off the call, so wait for the field before asking CameraX whether the
        // use case is bound.
        Page.await(() -> videoCapture() != null);
        assertTrue(ProcessCameraProvider.getInstance(activity).get().isBound((UseCase) videoCapture()));

        // Robolectric's MediaCodec takes no camera input surface: the recorder finalizes before it starts
        String started = page.answer(page.callAsync("media.startRecord", "{}"));
        // Passing the whole answer as the assert message shows the real failure text if the
        // expected "recording failed" reason differs.
        assertTrue(started, started.contains("录制失败：7 not a PersistentSurface"));
        // The failed start left nothing recording, so endRecord answers "no video being recorded".
        assertTrue(page.answer(page.callAsync("media.endRecord", "{}")).contains("没有正在录制的视频"));

        // hideVideo is answered synchronously, and a second addVideo must make the preview visible
        // again.
        page.call("media.hideVideo", "{}");
        assertEquals(View.GONE, activity.previewView.getVisibility());
        page.callAsync("media.addVideo", "{" + size + "}");
        assertEquals(View.VISIBLE, activity.previewView.getVisibility());
    }

    @Test
    public void addVideoWithoutScreenWidthTakesScreenPixels() throws Exception {
        // With screenWith left out, the page width falls back to screen pixels, so the height
        // stays 150.
        page.callAsync("media.addVideo", "{\"width\":200,\"height\":150}");
        assertEquals(150, activity.previewView.getLayoutParams().height);
    }

    @Test
    public void addVideoPlayerWithoutScreenWidthTakesScreenPixels() throws Exception {
        page.callAsync("media.addVideoPlayer", "{\"path\":\"/sdcard/a.mp4\",\"width\":200,\"height\":150}");
        assertEquals(150, activity.videoPlayer.getLayoutParams().height);
    }

    @Test
    public void startRecordWithoutCameraAnswersStartHandler() throws Exception {
        // No addVideo ran first, so the camera was never opened and startRecord answers "camera
        // not open".
        assertTrue(page.answer(page.callAsync("media.startRecord", "{}")).contains("相机未开启"));
    }

    @Test
    public void addVideoPlayerPlaysPathAndHides() throws Exception {
        // Without a path, addVideoPlayer answers "video path cannot be empty" and shows nothing.
        assertTrue(page.answer(page.callAsync("media.addVideoPlayer", "{" + size + "}")).contains("视频路径不能为空"));

        page.callAsync("media.addVideoPlayer", "{\"path\":\"/sdcard/a.mp4\"," + size + "}");
        // The reference is kept to prove that the later addVideoPlayer reuses this same player,
        // showing it again with the new path.
        TvVideoPlayer player = activity.videoPlayer;
        assertSame(activity.cameraContainer, player.getParent());
        ShadowVideoView video = shadowOf(player);
        assertEquals("/sdcard/a.mp4", video.getVideoPath());
        // START in the shadow means start() was called on the VideoView after the path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        page.call("media.hideVideoPlayer", "{}");
        assertEquals(View.GONE, player.getVisibility());
        page.callAsync("media.addVideoPlayer", "{\"path\":\"http://localhost:8080/b.mp4\"," + size + "}");
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("http://localhost:8080/b.mp4", video.getVideoPath());
    }
}
