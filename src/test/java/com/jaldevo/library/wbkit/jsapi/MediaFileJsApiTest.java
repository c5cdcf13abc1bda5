package com.jaldevo.library.wbkit.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldevo.library.R;
import com.jaldevo.library.ui.file.OfficeOnLineActivity;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.wbkit.ContainerH5Activity;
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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** media.download / upload / saveBase64 / cutScreen / filePre as the H5 page calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFileJsApiTest {

    private ContainerH5Activity activity;
    private Page page;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void open() throws Exception {
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerH5Activity.class)
                .putExtra("url", "file:///android_asset/jswebview.html").putExtra("name", "t");
        activity = Robolectric.buildActivity(ContainerH5Activity.class, intent).setup().get();
        page = Page.of(activity);
        page.clearScripts();
    }

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /** The answer the page's callback cb got (waits for answers made on other threads). */
    private String answer(String cb) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Page.idle();
            for (String s : page.scripts()) {
                if (s.contains(cb)) {
                    return s.replace("\\", "");
                }
            }
            Thread.sleep(20);
        }
        fail("no answer for " + cb + " in " + page.scripts());
        return null;
    }

    private File png(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void downloadSavesTheServedFileInTheSandbox() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF-1.4 report"));
        String cb = page.callAsync("media.download",
                "{\"path\":\"" + server.url("/files/get?id=7") + "\",\"name\":\"report\",\"type\":\"pdf\"}");
        String answer = answer(cb);
        File saved = new File(FileUtils.getSandboxFilePath(activity), "report.pdf");
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains(saved.getAbsolutePath()));
    }

    @Test
    public void downloadRefusesNoPathAndNamesOutsideTheSandbox() throws Exception {
        String cb = page.callAsync("media.download", "{\"path\":\"\"}");
        assertTrue(answer(cb).contains("没有文件地址"));

        server.enqueue(new MockResponse().setBody("x"));
        cb = page.callAsync("media.download", "{\"path\":\"" + server.url("/a") + "\",\"name\":\"../../escape\",\"type\":\"txt\"}");
        assertTrue(answer(cb).contains("文件名无效"));
        File sandbox = new File(FileUtils.getSandboxFilePath(activity));
        assertFalse(new File(sandbox, "../../escape.txt").exists());
    }

    @Test
    public void uploadPostsTheCompressedImageAndAnswersTheServerFields() throws Exception {
        File photo = png("photo.png");
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"fileUrl\":\"/f/1.jpg\"}"));
        String cb = page.callAsync("media.upload", "{\"path\":\"" + photo + "\",\"api\":\"" + server.url("/up") + "\"}");
        String answer = answer(cb);
        assertTrue(answer, answer.contains("\"code\":\"0\"") && answer.contains("\"fileUrl\":\"/f/1.jpg\""));
        byte[] sent = part(server.takeRequest(), "photo.jpg");
        Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(1000, image.getWidth());
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);

        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        answer(page.callAsync("media.upload", "{\"path\":\"" + photo + "\",\"api\":\"" + server.url("/up") + "\",\"compress\":0}"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), part(server.takeRequest(), "photo.png"));

        cb = page.callAsync("media.upload", "{\"path\":\"" + photo + ".gone\",\"api\":\"" + server.url("/up") + "\"}");
        assertTrue(answer(cb).contains("源文件不存在"));
    }

    /** The bytes of the multipart file part named fileName. */
    private static byte[] part(RecordedRequest request, String fileName) {
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=\"" + fileName + "\"")) + 4;
        int end = text.indexOf("\r\n--", start);
        assertTrue(text.substring(0, Math.min(400, text.length())), start > 3 && end > start);
        byte[] bytes = new byte[end - start];
        System.arraycopy(body, start, bytes, 0, bytes.length);
        return bytes;
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void saveBase64WritesThePicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        String cb = page.callAsync("media.saveBase64", "{\"base64String\":\"" + base64 + "\"}");
        assertTrue(answer(cb).contains("成功"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertEquals(40, decode(saved[0]).getWidth());

        cb = page.callAsync("media.saveBase64", "{\"base64String\":\"\"}");
        assertTrue(answer(cb).contains("base64字符串为空"));
    }

    @Test
    public void cutScreenWritesTheWebViewPicture() throws Exception {
        // Robolectric's WebView has no content: give it the size a page's content would have
        page.webView().setMinimumWidth(360);
        page.webView().setMinimumHeight(1200);
        String cb = page.callAsync("media.cutScreen", "{}");
        assertTrue(answer(cb).contains("成功"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertEquals(1200, decode(saved[0]).getHeight());
    }

    @Test
    public void filePreOpensTheDocumentScreen() throws Exception {
        page.callAsync("media.filePre", "{\"name\":\"合同\",\"url\":\"" + server.url("/doc.pdf") + "\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfficeOnLineActivity.class.getName(), intent.getComponent().getClassName());
        OfficeOnLineActivity screen = Robolectric.buildActivity(OfficeOnLineActivity.class, intent).setup().get();
        assertEquals("合同", ((TextView) screen.findViewById(R.id.office_title)).getText().toString());
        WebView webView = screen.findViewById(R.id.office_webview);
        assertEquals(server.url("/doc.pdf").toString(), shadowOf(webView).getLastLoadedUrl());

        String cb = page.callAsync("media.filePre", "{\"name\":\"合同\"}");
        assertTrue(answer(cb).contains("url传参为空"));
    }
}
