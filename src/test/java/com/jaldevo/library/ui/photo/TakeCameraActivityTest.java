/*
 * Opens the ID photo screen the way the H5 page does: it calls media.IdPhoto on a container, then
 * launches the intent that the container started for a result. CameraX is bound to the FakeCamera
 * cameras, and image queries go to the FakeMediaStore provider nested here. Setup order matters:
 * permissions and cameras come first, then CameraX is restarted, then the provider and the
 * container are set up. Answers travel back through pageAnswer, which passes the screen's result
 * to the container and reads what the page's callback received.
 */
package com.jaldevo.library.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.jaldevo.library.R;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
import com.jaldevo.start.Page;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ID photo screen as media.IdPhoto opens it, its CameraX bound to Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeCameraActivityTest {
    private ContainerH5Activity container;
    private Page page;
    private Intent intent;
    private String cb;

    @Before
    public void open() throws Exception {
        // Permissions are granted before anything opens, so the screen has camera and storage
        // access from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeCamera.install(RuntimeEnvironment.getApplication());
        // CameraX already up, as when the screen was opened before in this run of the app: the screen's
        // provider listener then runs before its preview view is attached
        ProcessCameraProvider.shutdown().get();
        // Waits until the fresh provider future is done, so the screen receives an
        // already-initialised provider.
        Page.await(() -> ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).isDone());
        // Registers the fake provider under MediaStore's authority, so the screen's image queries
        // reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // realBitmap is static and outlives a test, so it is cleared before each one.
        TakeCameraActivity.realBitmap = null;
        container = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
        page = Page.of(container);
    }

    /** media.IdPhoto → the screen, with its camera bound. */
    private TakeCameraActivity openFromPage(String args) throws Exception {
        // The callback id and the intent are kept in fields because pageAnswer needs both.
        cb = page.callAsync("media.IdPhoto", args);
        intent = shadowOf(container).getNextStartedActivityForResult().intent;
        // The started intent is turned into a real activity here, since Robolectric only records
        // the start.
        TakeCameraActivity screen = Robolectric.buildActivity(TakeCameraActivity.class, intent).setup().get();
        // Waits until the screen's mCameraInfo field is non-null; the tests that press the shutter
        // need this.
        Page.await(() -> Page.field(screen, "mCameraInfo") != null);
        return screen;
    }

    /** The screen's result handed back to the container: what the page's callback got. */
    private String pageAnswer(TakeCameraActivity screen) throws Exception {
        // Passes the screen's result code and intent back to the container as its activity result,
        // then reads the answer sent for cb.
        shadowOf(container).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return page.answer(cb);
    }

    private static int shown(TakeCameraActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void opensWithTitleOnFrameAndFlashSteps() throws Exception {
        TakeCameraActivity screen = openFromPage("{\"title\":\"请拍摄身份证\",\"type\":1}");
        // For type 1 the frame's description is the title followed by a fixed instruction for that
        // side of the card.
        assertEquals("请拍摄身份证，请将身份证国徽面放入框内", screen.findViewById(R.id.waterview).getContentDescription());
        assertNotNull("preview, capture and analysis bound", Page.field(screen, "mCameraControl"));

        ImageView flash = screen.findViewById(R.id.image_flash);
        ImageCapture capture = (ImageCapture) Page.field(screen, "mImageCapture");
        // Four clicks cycle auto, on, off and back to auto; the icon and the capture's flash mode
        // must change together at each step.
        int[] icons = {R.mipmap.flashauto, R.mipmap.flashon, R.mipmap.flashoff, R.mipmap.flashauto};
        int[] modes = {ImageCapture.FLASH_MODE_AUTO, ImageCapture.FLASH_MODE_ON, ImageCapture.FLASH_MODE_OFF, ImageCapture.FLASH_MODE_AUTO};
        for (int i = 0; i < icons.length; i++) {
            flash.performClick();
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], capture.getFlashMode());
        }
    }

    @Test
    public void shutterThenRetakeShowsPreviewAgain() throws Exception {
        TakeCameraActivity screen = openFromPage("{}");
        screen.findViewById(R.id.img_camera).performClick();
        // 400 ms of main-looper time lets the shutter's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, shown(screen, R.id.cameraPreviewView));
        assertEquals(View.VISIBLE, shown(screen, R.id.picbtn_ll2));

        screen.findViewById(R.id.retake_camera).performClick();
        assertEquals(View.VISIBLE, shown(screen, R.id.cameraPreviewView));
        assertEquals(View.VISIBLE, shown(screen, R.id.waterview));
        assertEquals(View.VISIBLE, shown(screen, R.id.picbtn_ll));
        assertEquals(View.GONE, shown(screen, R.id.picbtn_ll2));
        assertTrue(screen.findViewById(R.id.img_camera).isClickable());
    }

    @Test
    public void shutterMakesNoFolderAtThePicturePath() throws Exception {
        TakeCameraActivity screen = openFromPage("{}");
        screen.findViewById(R.id.img_camera).performClick();
        // Every entry under .TemporaryCamera in the external files dir must be a file, not a
        // folder.
        for (File made : new File(screen.getExternalFilesDir(""), ".TemporaryCamera").listFiles()) {
            assertFalse(made.getName(), made.isDirectory());
        }
    }

    @Test
    public void confirmAfterShutterWaitsForTheNewPicture() throws Exception {
        // A picture left from earlier is set before the screen opens.
        TakeCameraActivity.realBitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        TakeCameraActivity screen = openFromPage("{}");
        screen.findViewById(R.id.img_camera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        screen.findViewById(R.id.select_photo).performClick();
        // The screen stays open: after a new shutter press, confirm ignores the earlier picture.
        assertFalse("an earlier picture is not answered", screen.isFinishing());
    }

    @Test
    public void confirmWaitsForPictureThenWritesPngAndAnswersUrl() throws Exception {
        TakeCameraActivity screen = openFromPage("{\"title\":\"t\"}");
        // Confirm with no picture yet shows the wait toast and keeps the screen open.
        screen.findViewById(R.id.select_photo).performClick();
        Page.idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("图片正在生成，请稍候", toast.getText().toString());
        assertFalse(screen.isFinishing());

        // the back camera's saved 4:3 landscape JPEG, handed to the capture callback as CameraX does
        File jpeg = new File(screen.getCacheDir(), "shot.jpeg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The private callback is built by reflection from the screen, the image view, type 1 and
        // the frame view, then given the JPEG's uri as if CameraX had saved it.
        Constructor<?> c = Class.forName(TakeCameraActivity.class.getName() + "$MyImageResultCallback").getDeclaredConstructors()[0];
        c.setAccessible(true);
        ((ImageCapture.OnImageSavedCallback) c.newInstance(screen, screen.findViewById(R.id.picture_show), 1,
                screen.findViewById(R.id.waterview))).onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(jpeg)));

        // turned upright (300x400), then cut to the frame's band: a third of the height + 10dp, centred
        int tenDp = (int) (10 * screen.getResources().getDisplayMetrics().density);
        assertEquals(300, TakeCameraActivity.realBitmap.getWidth());
        // With a height of 400 after rotation, 400 / 3 is 133; at a density of 2 the expected
        // height is 133 + 20 = 153.
        assertEquals(400 / 3 + tenDp, TakeCameraActivity.realBitmap.getHeight());
        IDCardScanBoxView box = screen.findViewById(R.id.waterview);
        Rect frame = box.getFrame();
        assertEquals(box.getHeight() / 3 + tenDp, frame.height());
        // The frame is centred vertically, so its top is half of the height left over.
        assertEquals((box.getHeight() - frame.height()) / 2, frame.top);

        // The second confirm, with the cropped picture ready, finishes the screen.
        screen.findViewById(R.id.select_photo).performClick();
        assertTrue(screen.isFinishing());
        String url = shadowOf(screen).getResultIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/") && url.endsWith(".png"));
        // Decoding the written PNG gives the cropped height, so the saved file is the cropped
        // picture.
        assertEquals(400 / 3 + tenDp, BitmapFactory.decodeFile(url).getHeight());
        assertTrue(pageAnswer(screen).contains(url));
    }

    @Test
    public void albumOpensSelectorAndPickAnswersUrl() throws Exception {
        TakeCameraActivity screen = openFromPage("{\"needAlbum\":true}");
        assertEquals(View.VISIBLE, shown(screen, R.id.image_album));
        // the selector ignores a tap within 600 ms of its last one, by SystemClock (which restarts each test)
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // lastClickTime is static in the selector, so it is reset to 0, and a second of looper
        // time passes before the tap.
        last.set(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.image_album).performClick();
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        LocalMedia picked = new LocalMedia();
        picked.setRealPath("/sdcard/DCIM/Camera/a.jpg");
        // The selector's result listener is called directly with one picked item, as if the user
        // had chosen it.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(picked)));
        assertTrue(pageAnswer(screen).contains("/sdcard/DCIM/Camera/a.jpg"));
    }

    @Test
    public void latestPhotoComparesCameraAndScreenshots() {
        String root = Environment.getExternalStorageDirectory().toString();
        assertEquals(root + "/Pictures/Screenshots", TakeCameraActivity.getScreenshotsPath());
        // With no rows at all, getLatestPhoto returns null.
        assertNull(TakeCameraActivity.getLatestPhoto(container));
        FakeMediaStore.add(root + "/DCIM/Camera/a.jpg", 100);
        FakeMediaStore.add(root + "/DCIM/Camera/b.jpg", 50);
        // a.jpg at 100 is newer than b.jpg at 50, and the provider sorts newest first.
        assertEquals(root + "/DCIM/Camera/a.jpg", TakeCameraActivity.getLatestPhoto(container).second);
        FakeMediaStore.add(root + "/Pictures/Screenshots/s.png", 100);
        assertEquals("equal times: the screenshot", root + "/Pictures/Screenshots/s.png",
                TakeCameraActivity.getLatestPhoto(container).second);
        FakeMediaStore.add(root + "/DCIM/Camera/c.jpg", 101);
        // first holds the chosen date: 101 for c.jpg, which is newer than the screenshot at 100.
        assertEquals(Long.valueOf(101), TakeCameraActivity.getLatestPhoto(container).first);

        FakeMediaStore.rows.clear();
        // The DCIM/Screenshots folder is created on disk before its image is added; with rows
        // cleared, d.png at 7 is the result.
        new File(root + "/DCIM/Screenshots").mkdirs();
        FakeMediaStore.add(root + "/DCIM/Screenshots/d.png", 7);
        assertEquals(root + "/DCIM/Screenshots/d.png", TakeCameraActivity.getLatestPhoto(container).second);
    }

    /** MediaStore's images: BUCKET_ID is the hash of the lower-cased folder; sorted newest first. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * The rows are static so tests can add them while Robolectric owns the provider instance;
         * each row is a path and a date.
         */
        static final List<Object[]> rows = new ArrayList<>();

        static void add(String path, long modified) {
            rows.add(new Object[]{path, modified});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED});
            // Keeps the rows whose parent folder, lower-cased, hashes to args[0], the bucket id
            // the query asks for. For example, a.jpg in …/DCIM/Camera matches the hash of
            // …/dcim/camera.
            rows.stream().filter(r -> String.valueOf(new File((String) r[0]).getParent().toLowerCase().hashCode()).equals(args[0]))
                    .sorted((a, b) -> Long.compare((Long) b[1], (Long) a[1])).forEach(c::addRow);
            return c;
        }

        @Override
        public boolean onCreate() {
            // Clearing on creation drops rows left by earlier tests, because the provider is set
            // up again in each test's open.
            rows.clear();
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
