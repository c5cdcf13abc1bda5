package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.jaldevo.library.common.ContainerActivity;
import com.jaldevo.library.ui.photo.FakeCamera;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.start.Page;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;

/** media.addVideo / startRecord / endRecord / hideVideo / addVideoPlayer / hideVideoPlayer from the page. */
@RunWith(RobolectricTestRunner.class)
public class VideoJsApiTest {
    private ContainerH5Activity activity;
    private Page page;
    private String size;

    @Before
    public void open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeCamera.install(RuntimeEnvironment.getApplication());
        ProcessCameraProvider.shutdown().get(); // CameraX starts afresh, from the manifest's Camera2 default
        activity = Robolectric.buildActivity(ContainerH5Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContainerH5Activity.class).putExtra("url", "file:///android_asset/jswebview.html")).setup().get();
        page = Page.of(activity);
        // page pixels = screen pixels
        size = "\"width\":200,\"height\":150,\"screenWith\":" + activity.getResources().getDisplayMetrics().widthPixels;
    }

    private String answer(String cb) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the recorder's timers run on the clock
            for (String s : page.scripts()) {
                if (s.contains(cb + "(")) return s.replace("\\/", "/");
            }
            Thread.sleep(20);
        }
        return null;
    }

    private Object videoCapture() throws Exception {
        Field f = ContainerActivity.class.getDeclaredField("videoCapture");
        f.setAccessible(true);
        return f.get(activity);
    }

    @Test
    public void addVideoPlacesPreviewBindsCameraAndRecordingAnswers() throws Exception {
        assertTrue(answer(page.callAsync("media.addVideo", "{\"width\":0,\"height\":10}")).contains("宽高不能为0"));

        page.callAsync("media.addVideo", "{\"topMargin\":40," + size + ",\"isFront\":false}");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.previewView.getLayoutParams();
        assertSame(activity.cameraContainer, activity.previewView.getParent());
        assertEquals(150, lp.height);
        assertEquals(40, lp.topMargin);
        assertEquals((activity.getResources().getDisplayMetrics().widthPixels - 200) / 2, lp.leftMargin);
        FakeCamera.await(() -> videoCapture() != null);
        assertTrue(ProcessCameraProvider.getInstance(activity).get().isBound((UseCase) videoCapture()));

        // Robolectric's MediaCodec takes no camera input surface: the recorder finalizes before it starts
        String started = answer(page.callAsync("media.startRecord", "{}"));
        assertTrue(started, started.contains("录制失败：7 not a PersistentSurface"));
        assertTrue(answer(page.callAsync("media.endRecord", "{}")).contains("没有正在录制的视频"));

        page.call("media.hideVideo", "{}");
        assertEquals(View.GONE, activity.previewView.getVisibility());
        page.callAsync("media.addVideo", "{" + size + "}");
        assertEquals(View.VISIBLE, activity.previewView.getVisibility());
    }

    @Test
    public void startRecordWithoutCameraAnswersStartHandler() throws Exception {
        assertTrue(answer(page.callAsync("media.startRecord", "{}")).contains("相机未开启"));
    }

    @Test
    public void addVideoPlayerPlaysPathAndHides() throws Exception {
        assertTrue(answer(page.callAsync("media.addVideoPlayer", "{" + size + "}")).contains("视频路径不能为空"));

        page.callAsync("media.addVideoPlayer", "{\"path\":\"/sdcard/a.mp4\"," + size + "}");
        TvVideoPlayer player = activity.videoPlayer;
        assertSame(activity.cameraContainer, player.getParent());
        ShadowVideoView video = shadowOf(player);
        assertEquals("/sdcard/a.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        page.call("media.hideVideoPlayer", "{}");
        assertEquals(View.GONE, player.getVisibility());
        page.callAsync("media.addVideoPlayer", "{\"path\":\"http://localhost:8080/b.mp4\"," + size + "}");
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("http://localhost:8080/b.mp4", video.getVideoPath());
    }
}
