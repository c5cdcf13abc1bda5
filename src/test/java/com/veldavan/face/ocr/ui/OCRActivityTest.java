package com.veldavan.face.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.alibaba.fastjson.JSON;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.api.IDTUIListener;
import com.veldavan.face.ocr.OCRCustomConfigUtil;
import com.veldavan.face.ocr.R;
import com.veldavan.face.ocr.verify.DTFOcrFacade;
import com.veldavan.face.ui.FaceBaseActivity;
import com.veldavan.face.utils.CustomConfigUtil;
import com.veldavan.face.verify.IOcrResultCallback;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void setUp() {
        ToygerConfig.instance = null;
        CustomConfigUtil.docConfig = null;
        DTFOcrFacade.ocrListener = null;
        OCRCustomConfigUtil.getInstance().release();
    }

    @After
    public void tearDown() {
        setUp();
    }

    /** Opens the screen as the SDK does. */
    private OCRActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRActivity.class);
        return Robolectric.buildActivity(OCRActivity.class, intent).setup().get();
    }

    private static Bitmap png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        return bitmap;
    }

    /** Card click, album, and the picked image handed back by the picker. */
    private void pickPhoto(OCRActivity activity) throws Exception {
        activity.findViewById(R.id.ocr_take_photo_img_content).performClick();
        activity.findViewById(R.id.txt_choose_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(OCRActivity.CHOOSE_REQUEST, pick.requestCode);
        File file = new File(activity.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png(60, 38).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int drawableRes(View view) {
        android.graphics.drawable.Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void opensOnFrontStageWithNextDisabled() {
        OCRActivity activity = open();
        int black = activity.getColor(R.color.dtf_ocr_black_text);
        int gray = activity.getColor(R.color.dtf_ocr_gray_text);

        assertEquals("身份证识别", ((TextView) activity.findViewById(R.id.bar_title)).getText().toString());
        TextView front = activity.findViewById(R.id.txt_stage_idcard_front);
        TextView back = activity.findViewById(R.id.txt_stage_idcard_back);
        assertEquals("拍摄人像面", front.getText().toString());
        assertEquals(black, front.getCurrentTextColor());
        assertEquals(gray, back.getCurrentTextColor());
        assertEquals(R.mipmap.comm_stage_icon, drawableRes(activity.findViewById(R.id.img_stage_idcard_front)));
        assertEquals(R.mipmap.dtf_comm_stage_gray_icon, drawableRes(activity.findViewById(R.id.img_stage_idcard_back)));

        assertEquals(R.mipmap.dtf_ocr_idcard_front_default, drawableRes(activity.findViewById(R.id.ocr_take_photo_img_content)));
        assertEquals("请上传身份证人像面", ((TextView) activity.findViewById(R.id.ocr_take_photo_top_tips)).getText().toString());
        assertEquals("点击上方区域拍摄或选择人像面照片", ((TextView) activity.findViewById(R.id.ocr_take_photo_bottom_tips)).getText().toString());

        Button next = activity.findViewById(R.id.ocr_comm_next_button);
        assertFalse(next.isEnabled());
        assertEquals("下一步", next.getText().toString());
        assertEquals(activity.getColor(R.color.dtf_ocr_gray_line), ((ColorDrawable) next.getBackground()).getColor());
    }

    @Test
    public void cardClickOffersSourcesAndPickedImageBecomesCardPhoto() throws Exception {
        OCRActivity activity = open();
        View chooser = activity.findViewById(R.id.view_photo_source_choose);
        activity.findViewById(R.id.ocr_take_photo_img_content).performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());
        activity.findViewById(R.id.txt_cancel).performClick();
        assertEquals(View.GONE, chooser.getVisibility());

        pickPhoto(activity);

        assertEquals(View.GONE, chooser.getVisibility());
        ImageView card = activity.findViewById(R.id.ocr_take_photo_img_content);
        assertNotNull(activity.ocrPresenter.photoBitmap);
        assertSame(activity.ocrPresenter.photoBitmap, ((BitmapDrawable) card.getDrawable()).getBitmap());
        Button next = activity.findViewById(R.id.ocr_comm_next_button);
        assertTrue(next.isEnabled());
        assertEquals(activity.getColor(R.color.dtf_ocr_theme), ((ColorDrawable) next.getBackground()).getColor());
    }

    @Test
    public void nextLeadsToBackCardThenInfoWhoseFieldsClearThenDone() throws Exception {
        OCRActivity activity = open();
        Button next = activity.findViewById(R.id.ocr_comm_next_button);
        pickPhoto(activity);
        next.performClick();

        assertEquals(R.mipmap.comm_stage_finish_icon, drawableRes(activity.findViewById(R.id.img_stage_idcard_front)));
        assertEquals(R.mipmap.comm_stage_icon, drawableRes(activity.findViewById(R.id.img_stage_idcard_back)));
        assertEquals(R.mipmap.dtf_ocr_idcad_back_default, drawableRes(activity.findViewById(R.id.ocr_take_photo_img_content)));
        assertEquals("请上传身份证国徽面", ((TextView) activity.findViewById(R.id.ocr_take_photo_top_tips)).getText().toString());
        assertFalse(next.isEnabled());

        pickPhoto(activity);
        next.performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.view_photo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_ocr_info).getVisibility());
        assertEquals(R.mipmap.comm_stage_icon, drawableRes(activity.findViewById(R.id.img_stage_liveness)));
        EditText name = activity.findViewById(R.id.ocr_identity_info_name);
        EditText no = activity.findViewById(R.id.ocr_identity_info_idcard);
        assertEquals("", name.getText().toString());
        assertEquals("", no.getText().toString());
        assertEquals("确认信息", next.getText().toString());
        assertTrue(next.isEnabled());

        name.setText("张三");
        no.setText("11010519491231002X");
        activity.findViewById(R.id.iv_clean_name).performClick();
        assertEquals("", name.getText().toString());
        assertEquals("11010519491231002X", no.getText().toString());
        activity.findViewById(R.id.iv_clean_no).performClick();
        assertEquals("", no.getText().toString());

        name.setText("李四");
        no.setText("110105194912310021");
        next.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1000", result.getStringExtra("code"));
        assertEquals("李四", result.getStringExtra("certName"));
        assertEquals("110105194912310021", result.getStringExtra("certNo"));
    }

    @Test
    public void takePhotoAsksForTheCameraThenUsesTheCameraApp() {
        OCRActivity activity = open();
        activity.findViewById(R.id.ocr_take_photo_img_content).performClick();
        activity.findViewById(R.id.txt_take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FaceBaseActivity.PERMISSION_REQUEST, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要相机权限", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fromSettings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onWindowFocusChanged(true);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = png(64, 40);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        assertSame(photo, activity.ocrPresenter.takePhotoPresenter.getBitmapTaken());
        ImageView card = activity.findViewById(R.id.ocr_take_photo_img_content);
        assertSame(photo, ((BitmapDrawable) card.getDrawable()).getBitmap());
        assertTrue(activity.findViewById(R.id.ocr_comm_next_button).isEnabled());
    }

    @Test
    public void backClosesChooserFirstThenExitsWithItsCode() {
        OCRActivity activity = open();
        activity.findViewById(R.id.ocr_take_photo_img_content).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.view_photo_source_choose).getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ocr_comm_back_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Z1008", activity.ocrPresenter.exitCode);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Z1008", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void customConfigChangesColoursTextsAndIcon() throws Exception {
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        png(30, 20).compress(Bitmap.CompressFormat.PNG, 100, icon);
        CustomConfigUtil.docConfig = JSON.parseObject("{\"nextDisableBgColor\":\"#123456\",\"nextDisableTxtColor\":\"#654321\","
                + "\"stageSelectedTxtColor\":\"#FF0000\",\"chooseCancelColor\":\"not a colour\","
                + "\"stageFrontTips\":\"正面\",\"chooseCancel\":\"算了\",\"exitIconBase64\":\""
                + android.util.Base64.encodeToString(icon.toByteArray(), android.util.Base64.NO_WRAP) + "\"}");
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
                        return 0;
                    }
                };
            }
        };

        OCRActivity activity = open();

        assertTrue(initialised[0]);
        Button next = activity.findViewById(R.id.ocr_comm_next_button);
        assertEquals(0xFF123456, ((ColorDrawable) next.getBackground()).getColor());
        assertEquals(0xFF654321, next.getCurrentTextColor());
        TextView front = activity.findViewById(R.id.txt_stage_idcard_front);
        assertEquals("正面", front.getText().toString());
        assertEquals(Color.RED, front.getCurrentTextColor());
        TextView cancel = activity.findViewById(R.id.txt_cancel);
        assertEquals("算了", cancel.getText().toString());
        assertEquals(activity.getColor(R.color.dtf_ocr_choose_photo_source_cancel_txt), cancel.getCurrentTextColor());
        ImageView back = activity.findViewById(R.id.ocr_comm_back_icon);
        assertEquals(30, ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.ocr_comm_back_button).getLayoutParams();
        assertEquals(Gravity.RIGHT, params.gravity);
    }
}
