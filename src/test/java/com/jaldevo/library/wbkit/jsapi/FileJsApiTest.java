/*
 * Exercises the media and base file calls of the page bridge end to end under Robolectric with
 * native graphics, so bitmaps really encode and decode. Before each test, the container activity
 * opens on the bundled jswebview.html asset with camera and storage permissions granted, and a
 * fresh MockWebServer starts; it is shut down after the test. Calls go through Page.callAsync, and
 * answer reads what the page's callback received. Results are checked on disk, in the app's
 * sandbox folders or in the camera folder of external storage.
 */
package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.blankj.utilcode.util.AppUtils;
import com.jaldevo.library.ui.file.OfficeOnLineActivity;
import com.jaldevo.library.ui.setting.LogActivity;
import com.jaldevo.library.utils.FileSaveUtil;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.ContainerH5Activity;
import com.jaldevo.library.wbkit.ContainerH5ActivityTest;
import com.jaldevo.start.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/** The file jobs as the H5 page calls them: media.download / upload / saveBase64 / cutScreen / filePre, base.log / openLog / clearCache / screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJsApiTest {
    private ContainerH5Activity activity;
    private Page page;
    /**
     * A new server for each test instance; start in open binds it to a local port, and server.url
     * builds addresses on that port.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void open() throws Exception {
        server.start();
        // Granted before the activity opens, so that no test depends on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = ContainerH5ActivityTest.open("file:///android_asset/jswebview.html", "t", "");
        page = Page.of(activity);
    }

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /** What the page's callback got. */
    private String answer(String method, String json) throws Exception {
        // callAsync returns the handle that answer uses to look up the text the page's callback
        // got.
        return page.answer(page.callAsync(method, json));
    }

    private static byte[] png(int width, int height) {
        // Fills a width×height bitmap with one opaque colour and encodes it as PNG, which ignores
        // the quality of 100. The upload and save tests get real image bytes of a known size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E78C8);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(byte[] bytes) {
        // Returns null for bytes that do not decode as an image, so a later getWidth on the result
        // would throw.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void downloadSavesTheServedFileInTheSandbox() throws Exception {
        // The next request gets this body, and it must land byte for byte in report.pdf. That name
        // is built from the name and type fields, not from the url's last segment (get?id=7).
        server.enqueue(new MockResponse().setBody("%PDF-1.4 report"));
        String answer = answer("media.download", "{\"path\":\"" + server.url("/get?id=7") + "\",\"name\":\"report\",\"type\":\"pdf\"}");
        File saved = new File(FileUtils.getSandboxFilePath(activity), "report.pdf");
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Code "0" marks success, and the answer must carry the saved file's absolute path.
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains(saved.getAbsolutePath()));

        // An empty path is answered with the no-address message.
        assertTrue(answer("media.download", "{\"path\":\"\"}").contains("没有文件地址"));
        // A queued response is ready, but a name with parent-directory steps is still refused, and
        // no file appears where those steps would lead above the files folder.
        server.enqueue(new MockResponse().setBody("x"));
        assertTrue(answer("media.download", "{\"path\":\"" + server.url("/a") + "\",\"name\":\"../../out\",\"type\":\"txt\"}")
                .contains("文件名无效"));
        assertFalse(new File(FileUtils.getSandboxFilePath(activity), "../../out.txt").exists());
    }

    @Test
    public void downloadOfAnErrorStatusFails() throws Exception {
        // A 404 must answer code "9" with the status in the message, and the error body must not
        // be saved as gone.txt.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        String answer = answer("media.download", "{\"path\":\"" + server.url("/gone") + "\",\"name\":\"gone\",\"type\":\"txt\"}");
        assertTrue(answer, answer.contains("\"code\":\"9\"") && answer.contains("404"));
        assertFalse(new File(FileUtils.getSandboxFilePath(activity), "gone.txt").exists());
    }

    @Test
    public void twoDownloadsAnswerTheirOwnCallers() throws Exception {
        // Both responses are held back 300 ms so that the two downloads overlap; each handle must
        // still get the answer that names its own file.
        server.enqueue(new MockResponse().setBody("a").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("b").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        String a = page.callAsync("media.download", "{\"path\":\"" + server.url("/a") + "\",\"name\":\"a\",\"type\":\"txt\"}");
        String b = page.callAsync("media.download", "{\"path\":\"" + server.url("/b") + "\",\"name\":\"b\",\"type\":\"txt\"}");
        assertTrue(page.answer(a).contains("a.txt"));
        assertTrue(page.answer(b).contains("b.txt"));
    }

    @Test
    public void downloadOfAPathWithoutSchemeFails() throws Exception {
        // A relative path with no scheme is refused with the invalid-path message.
        assertTrue(answer("media.download", "{\"path\":\"files/report.pdf\"}").contains("下载路径无效"));
    }

    @Test
    public void uploadPostsTheCompressedImageAndAnswersTheServerFields() throws Exception {
        // A 2000×1500 PNG in the cache folder is the upload source.
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(2000, 1500));
        String api = ",\"api\":\"" + server.url("/up") + "\"";
        // The server's JSON fields, fileUrl here, are expected back in the page's answer.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"fileUrl\":\"/f/1.jpg\"}"));
        String answer = answer("media.upload", "{\"path\":\"" + photo + "\"" + api + "}");
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains("\"fileUrl\":\"/f/1.jpg\""));
        // With default compression the part is sent as photo.jpg; it must decode 1000 px wide,
        // down from 2000, and begin with the JPEG marker FF D8.
        byte[] sent = part(server.takeRequest().getBody().readByteArray(), "photo.jpg");
        assertEquals(1000, decode(sent).getWidth());
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);

        // With compress 0 the original bytes go out unchanged under their own name, photo.png.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        answer("media.upload", "{\"path\":\"" + photo + "\"" + api + ",\"compress\":0}");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), part(server.takeRequest().getBody().readByteArray(), "photo.png"));

        // A path that does not exist is refused with the source-missing message.
        assertTrue(answer("media.upload", "{\"path\":\"" + photo + ".gone\"" + api + "}").contains("源文件不存在"));
    }

    @Test
    public void uploadWhoseAnswerBreaksOffFails() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(40, 30));
        // A 201 status with a well-formed body would read as success, but the socket drops while
        // the body is sent, so the call must answer the upload-failed message.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"code\":0,\"fileUrl\":\"/f/1.jpg\"}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        String answer = answer("media.upload", "{\"path\":\"" + photo + "\",\"api\":\"" + server.url("/up") + "\",\"compress\":0}");
        assertTrue(answer, answer.contains("上传失败"));
    }

    /** The bytes of the multipart file part named fileName. */
    private static byte[] part(byte[] body, String fileName) {
        // ISO-8859-1 maps each byte to exactly one char, so an index in text equals the offset in
        // body and the binary image data survives.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The part's content begins after the blank line that ends its headers, hence the +4 for
        // \r\n\r\n; if that blank line starts at 120, the content starts at 124.
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"" + fileName + "\"")) + 4;
        // The content ends at the CRLF before the next boundary line.
        int end = text.indexOf("\r\n--", start);
        // Without this check, a part that was never sent would go unnoticed: the search from index
        // -1 would start at 0 and cut out another part's bytes.
        assertTrue(fileName + " not sent", text.contains(fileName) && end > start);
        return java.util.Arrays.copyOfRange(body, start, end);
    }

    @Test
    public void saveBase64AndCutScreenWritePictures() throws Exception {
        // A 40×30 PNG as a data URL; NO_WRAP keeps line breaks out of the base64 inside the JSON
        // string.
        String base64 = "data:image/png;base64," + Base64.encodeToString(png(40, 30), Base64.NO_WRAP);
        assertTrue(answer("media.saveBase64", "{\"base64String\":\"" + base64 + "\"}").contains("成功"));
        // Saved pictures are expected in DCIM/Camera on external storage, and the first one there
        // must be the picture 40 px wide.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File[] saved = camera.listFiles();
        assertEquals(40, decode(Files.readAllBytes(saved[0].toPath())).getWidth());
        // An empty string is refused with the empty-base64 message.
        assertTrue(answer("media.saveBase64", "{\"base64String\":\"\"}").contains("base64字符串为空"));

        // Deleting the saved picture leaves cutScreen's output as the only file in the folder, so
        // listFiles()[0] below must be that output.
        Files.delete(saved[0].toPath());
        // Robolectric's WebView has no content: give it the size a page's content would have
        page.webView().setMinimumWidth(360);
        page.webView().setMinimumHeight(1200);
        // The whole-page capture must be 1200 high, the minimum height given just above.
        assertTrue(answer("media.cutScreen", "{}").contains("成功"));
        assertEquals(1200, decode(Files.readAllBytes(camera.listFiles()[0].toPath())).getHeight());
    }

    @Test
    public void saveBase64TakesAJpegDataUrl() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The same picture re-encoded as JPEG at quality 90, to check that an image/jpeg data URL
        // is accepted as well.
        decode(png(40, 30)).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String base64 = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        assertTrue(answer("media.saveBase64", "{\"base64String\":\"" + base64 + "\"}").contains("成功"));
    }

    @Test
    public void cutScreenLaysOutTheWebViewOnTheMainThread() throws Exception {
        // A concurrent set, because layout callbacks are not assumed to come on one thread.
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        page.webView().setMinimumWidth(360);
        page.webView().setMinimumHeight(1200);
        // Records the thread of every layout pass the capture causes.
        page.webView().addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> threads.add(Thread.currentThread()));
        assertTrue(answer("media.cutScreen", "{}").contains("成功"));
        // Every layout must run on the main looper's thread, and at least one must run, because an
        // empty set does not equal the singleton.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void filePreOpensTheDocumentScreen() throws Exception {
        // The call starts the document screen; its intent is built here into a real
        // OfficeOnLineActivity to check the title and the url its WebView loads.
        page.callAsync("media.filePre", "{\"name\":\"合同\",\"url\":\"" + server.url("/doc.pdf") + "\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        OfficeOnLineActivity screen = Robolectric.buildActivity(OfficeOnLineActivity.class, intent).setup().get();
        assertEquals("合同", ((TextView) screen.findViewById(R.id.office_title)).getText().toString());
        assertEquals(server.url("/doc.pdf").toString(), shadowOf(screen.<android.webkit.WebView>findViewById(R.id.office_webview)).getLastLoadedUrl());

        // Without a url the call is refused with the empty-url message.
        assertTrue(answer("media.filePre", "{\"name\":\"合同\"}").contains("url传参为空"));
    }

    @Test
    public void logAppendsAndOpenLogShowsTheLog() throws Exception {
        // Two log calls must leave exactly two lines in the log file, in the order of the calls.
        page.callAsync("base.log", "{\"step\":\"pay\"}");
        page.callAsync("base.log", "{\"step\":\"done\"}");
        String log = new String(Files.readAllBytes(FileSaveUtil.getLogFile(activity).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.split("\n").length == 2 && log.indexOf("pay") < log.indexOf("done"));
        page.callAsync("base.openLog", "{}");
        // openLog's intent opens LogActivity, which must show the file's text exactly.
        LogActivity screen = Robolectric.buildActivity(LogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(log, ((TextView) screen.findViewById(R.id.log_content)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesCachesFilesAndTheAppFolderOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The first four files sit where clearCache must empty things: the cache, the files
        // folder, the sandbox, and the folder named after the app on external storage. The fifth
        // sits under another folder and must survive.
        File[] made = {new File(activity.getCacheDir(), "a/b.tmp"), new File(activity.getFilesDir(), "d.txt"),
                new File(FileUtils.getSandboxPath(activity), "e.png"), new File(root, AppUtils.getAppName() + "/f/g.txt"),
                new File(root, "Other/keep.txt")};
        for (File f : made) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        assertTrue(answer("base.clearCache", "{}").contains("\"code\":\"0\""));
        // Each of the first four must be gone.
        for (int i = 0; i < 4; i++) {
            assertFalse(made[i].toString(), made[i].exists());
        }
        // The other folder's file stays, and the cache folder itself is kept as a directory.
        assertTrue(made[4].exists() && activity.getCacheDir().isDirectory());
    }

    @Test
    public void screenshotSavesTheCroppedPngInTheSandbox() throws Exception {
        // The display's own width goes in as screenWith, so the area is read in screen pixels and
        // the crop is expected at exactly 100×50.
        String area = "{\"x\":10,\"y\":20,\"width\":100,\"height\":50,\"screenWith\":"
                + activity.getResources().getDisplayMetrics().widthPixels + ",\"title\":";
        File saved = new File(FileUtils.getSandboxPath(activity), "shot.png");
        // The answer's data field must be the path of the saved file in the sandbox folder.
        assertTrue(answer("base.screenshot", area + "\"shot.png\"}").contains("\"data\":\"" + saved + "\""));
        Bitmap shot = decode(Files.readAllBytes(saved.toPath()));
        assertTrue(shot.getWidth() == 100 && shot.getHeight() == 50);

        // A title that climbs out of the sandbox is answered with the screenshot-failed message,
        // and nothing is written where it points.
        assertTrue(answer("base.screenshot", area + "\"../../out.png\"}").contains("截图失败"));
        assertFalse(new File(FileUtils.getSandboxPath(activity), "../../out.png").exists());
    }

    @Test
    public void screenshotWithoutScreenWidthTakesScreenPixels() throws Exception {
        // Without screenWith the numbers are taken as screen pixels, so a width of 100 gives a
        // picture 100 wide.
        assertTrue(answer("base.screenshot", "{\"width\":100,\"height\":50,\"title\":\"s.png\"}").contains("s.png"));
        assertEquals(100, decode(Files.readAllBytes(new File(FileUtils.getSandboxPath(activity), "s.png").toPath())).getWidth());
    }
}
