/*
 * Robolectric tests that drive the OCR card-photo screen through its real views: how it looks when
 * opened, picking a card photo from the album, taking one with the camera after a permission
 * prompt, telling the content fragment that verification began, and styling taken from custom
 * configuration. Each test builds a fresh activity with open(). Static configuration (docConfig,
 * the facade listener, the content fragment class) is set before open() so the activity reads it
 * during setup, and tearDown clears it so one test's setup does not reach the next.
 */
package com.veldavan.face.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.ui.Fragment.OCRContentFragment;
import com.veldavan.face.ocr.verify.DTFOcrFacade;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.utils.CustomConfigUtil;
import com.veldavan.face.verify.IOcrResultCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OCRActivityTest {
    /**
     * The activity under test, set by open(); every view helper below reads from it, so open()
     * must run first.
     */
    private OCRActivity a;

    @After
    public void tearDown() {
        // These statics are what tests set before open(), so they are reset after each test
        // whether or not it set them.
        CustomConfigUtil.docConfig = null;
        DTFOcrFacade.ocrListener = null;
        OCRCustomConfigUtil.getInstance().release();
    }

    /** Opens the screen as the SDK does. */
    private void open() {
        // setup() carries the activity through create, start and resume, so views, texts and the
        // listener's init are in place when this returns.
        a = Robolectric.buildActivity(OCRActivity.class, new Intent(RuntimeEnvironment.getApplication(), OCRActivity.class))
                .setup().get();
    }

    /**
     * Tests tell bitmaps apart by width (60 from the album, 64 from the camera, 30 for the icon),
     * so each source uses its own size.
     */
    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        return bitmap;
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int art(int id) {
        View v = view(id);
        // ImageViews are checked by their drawable and other views by their background;
        // getCreatedFromResId gives the resource the drawable was loaded from, which the tests
        // compare with R.mipmap ids.
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    private Bitmap cardPhoto() {
        // Assumes the card view holds a BitmapDrawable, which the tests only read after a photo
        // has arrived.
        return ((BitmapDrawable) ((ImageView) view(R.id.ocr_take_photo_img_content)).getDrawable()).getBitmap();
    }

    /** Card click, album, and the picker handing back an image. */
    private void pickPhoto() throws Exception {
        // The card click opens the source chooser and the second click takes its album entry.
        view(R.id.ocr_take_photo_img_content).performClick();
        view(R.id.txt_choose_photo).performClick();
        // The picker must have been started for a result; the request code is what the activity
        // matches in onActivityResult.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(OCRActivity.CHOOSE_REQUEST, pick.requestCode);
        // A real PNG is written to the cache so the activity can decode the returned Uri; its
        // width of 60 is checked later.
        File file = new File(a.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(60, 38).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file Uri as data, as a gallery picker would, for the
        // recorded request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void opensOnFrontStageWithNextDisabled() {
        open();
        assertEquals("身份证识别", text(R.id.bar_title));
        assertEquals("拍摄人像面", text(R.id.txt_stage_idcard_front));
        // The front stage is the current one: black text and the stage icon, while the back stage
        // is gray with the gray icon.
        assertEquals(a.getColor(R.color.dtf_ocr_black_text), ((TextView) view(R.id.txt_stage_idcard_front)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.dtf_ocr_gray_text), ((TextView) view(R.id.txt_stage_idcard_back)).getCurrentTextColor());
        assertEquals(R.mipmap.comm_stage_icon, art(R.id.img_stage_idcard_front));
        assertEquals(R.mipmap.dtf_comm_stage_gray_icon, art(R.id.img_stage_idcard_back));
        assertEquals(R.mipmap.dtf_ocr_idcard_front_default, art(R.id.ocr_take_photo_img_content));
        assertEquals("请上传身份证人像面", text(R.id.ocr_take_photo_top_tips));
        assertEquals("点击上方区域拍摄或选择人像面照片", text(R.id.ocr_take_photo_bottom_tips));
        // Next stays disabled, on the gray line colour, until a card photo exists.
        Button next = view(R.id.ocr_comm_next_button);
        assertFalse(next.isEnabled());
        assertEquals("下一步", next.getText().toString());
        assertEquals(a.getColor(R.color.dtf_ocr_gray_line), ((ColorDrawable) next.getBackground()).getColor());
    }

    @Test
    public void cardClickOffersSourcesAndPickedImageBecomesCardPhoto() throws Exception {
        open();
        View chooser = view(R.id.view_photo_source_choose);
        view(R.id.ocr_take_photo_img_content).performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // Cancel only hides the chooser; pickPhoto below opens it again with a new card click.
        view(R.id.txt_cancel).performClick();
        assertEquals(View.GONE, chooser.getVisibility());

        pickPhoto();

        // Choosing from the album hides the chooser once the picker is launched.
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals(60, cardPhoto().getWidth());
        // The screen shows the very bitmap the presenter holds, not a copy.
        assertSame(a.ocrPresenter.photoBitmap, cardPhoto());
        Button next = view(R.id.ocr_comm_next_button);
        assertTrue(next.isEnabled());
        // With a photo present, next turns enabled and takes the theme colour.
        assertEquals(a.getColor(R.color.dtf_ocr_theme), ((ColorDrawable) next.getBackground()).getColor());
    }

    @Test
    public void takePhotoAsksForTheCameraThenUsesTheCameraApp() {
        open();
        view(R.id.ocr_take_photo_img_content).performClick();
        view(R.id.txt_take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(FaceBaseActivity.PERMISSION_REQUEST, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // Denial is simulated by calling the callback directly; the activity answers with a dialog
        // asking for the camera permission.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要相机权限", shadowOf(dialog).getTitle().toString());
        // AlertDialog delivers button clicks as a message on the main looper, so the looper is
        // idled before looking for the started settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // After the permission is granted, regaining window focus, as on returning from settings,
        // makes the activity check again and start the camera app.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onWindowFocusChanged(true);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = image(64, 40);
        // Without an output Uri the camera app returns its picture as the "data" extra, which is
        // how this result carries the 64-wide bitmap.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The same bitmap instance passes through takePhotoPresenter to the card view and enables
        // next.
        assertSame(photo, a.ocrPresenter.takePhotoPresenter.getBitmapTaken());
        assertSame(photo, cardPhoto());
        assertTrue(view(R.id.ocr_comm_next_button).isEnabled());
    }

    @Test
    public void contentIsToldTheVerificationBegins() {
        // count is static, so it is reset before the run to measure only this activity.
        Begun.count = 0;
        // The content fragment class must be set before open(), since the activity builds its
        // content from it during setup.
        OCRCustomConfigUtil.getInstance().ocrContentFragment = Begun.class;
        open();
        // Setup alone tells the content that verification began, exactly once.
        assertEquals(1, Begun.count);
    }

    /**
     * A public static nested class with the default constructor, so it can be built from its Class
     * without a test instance.
     */
    public static class Begun extends OCRContentFragment {
        static int count;

        @Override
        public void onVerifyBegin() {
            count++;
        }
    }

    @Test
    public void customConfigChangesColoursTextsAndIcon() {
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        image(30, 20).compress(Bitmap.CompressFormat.PNG, 100, icon);
        // Mixes valid colours, an unparseable one for the cancel text, replacement texts, and a
        // Base64 PNG for the exit icon; NO_WRAP keeps the Base64 on one line inside the JSON
        // string.
        CustomConfigUtil.docConfig = JSON.parseObject("{\"nextDisableBgColor\":\"#123456\",\"nextDisableTxtColor\":\"#654321\","
                + "\"stageSelectedTxtColor\":\"#FF0000\",\"chooseCancelColor\":\"not a colour\","
                + "\"stageFrontTips\":\"正面\",\"chooseCancel\":\"算了\","
                + "\"exitIconBase64\":\"" + Base64.encodeToString(icon.toByteArray(), Base64.NO_WRAP) + "\"}");
        // An array so the anonymous callback can record that init ran.
        final boolean[] initialised = {false};
        DTFOcrFacade.ocrListener = new IOcrResultCallback() {
            @Override
            public void init() {
                initialised[0] = true;
            }

            @Override
            public IDTUIListener getUiCustomListener() {
                return new IDTUIListener() {
                    @Override
                    public boolean onIsPageScanCloseImageLeft() {
                        return false;
                    }

                    @Override
                    public int onPageScanCloseImage() {
                        // 0 gives no drawable resource, leaving the Base64 icon from the config as
                        // the back icon checked below.
                        return 0;
                    }
                };
            }
        };

        open();

        assertTrue(initialised[0]);
        Button next = view(R.id.ocr_comm_next_button);
        // "#123456" without alpha parses as opaque, so the background is 0xFF123456.
        assertEquals(0xFF123456, ((ColorDrawable) next.getBackground()).getColor());
        assertEquals(0xFF654321, next.getCurrentTextColor());
        assertEquals("正面", text(R.id.txt_stage_idcard_front));
        // "#FF0000" is opaque red, equal to Color.RED.
        assertEquals(Color.RED, ((TextView) view(R.id.txt_stage_idcard_front)).getCurrentTextColor());
        assertEquals("算了", text(R.id.txt_cancel));
        // The unparseable colour is ignored and the cancel text keeps the layout's default colour,
        // while its text is still replaced.
        assertEquals(a.getColor(R.color.dtf_ocr_choose_photo_source_cancel_txt), ((TextView) view(R.id.txt_cancel)).getCurrentTextColor());
        assertEquals(30, ((BitmapDrawable) ((ImageView) view(R.id.ocr_comm_back_icon)).getDrawable()).getBitmap().getWidth());
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) view(R.id.ocr_comm_back_button).getLayoutParams()).gravity);
    }
}
