/*
 * An Android screen that frames an ID-style photo with CameraX and returns the chosen picture's
 * file path to the caller as the "url" extra with RESULT_OK. The camera provider arrives
 * asynchronously, and only then are preview, capture and analysis bound to this activity's
 * lifecycle. The shutter saves a JPEG to an app-private temp file. MyImageResultCallback decodes
 * it, rotates it, mirrors it for the front lens and crops it to a central strip, then shows it and
 * stores it in the static realBitmap. The confirm button writes realBitmap as a PNG under
 * DCIM/Camera. The album button instead returns the path of one gallery image, and its thumbnail
 * shows the newest camera or screenshot image.
 */
package com.jaldevo.library.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jaldevo.library.R;
import com.jaldevo.library.utils.GlideEngine;
import com.jaldevo.library.utils.PermissionMgr;
import com.google.common.util.concurrent.ListenableFuture;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Reads the intent extras "type" and "title", which are passed to the overlay, and "needAlbum",
 * which shows or hides the album button.
 */
public class TakeCameraActivity extends AppCompatActivity {

    /**
     * btnLl holds the framing controls and btnLl2 holds retake/confirm; hiddenTakePhoto and
     * resetState always show exactly one of the two.
     */
    private LinearLayout btnLl, btnLl2;

    private ImageView albumBtn;
    private ImageView mFlashLamp;
    private ImageView navIv;

    private LinearLayout mAlbumLl;
    private PreviewView mCameraPreviewView;
    private ImageView takePhotoIv;

    /**
     * Main-thread executor shared by the provider future, the capture callback and the focus
     * future, so all of them may touch views directly.
     */
    private Executor mainExecutor;

    //预览展示
    private ImageView mImagePreview;
    private Button retakeBtn, sureBtn;
    /**
     * The three flash constants are consecutive so the click handler can step through them by
     * incrementing; the mode starts at off.
     */
    private int typeFlash = TYPE_FLASH_OFF;
    private static final int TYPE_FLASH_AUTO = 33;
    private static final int TYPE_FLASH_ON = 34;
    private static final int TYPE_FLASH_OFF = 35;

    /**
     * Read each time a CameraSelector is built and handed to the capture callback, which chooses
     * rotation and mirroring from it.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;

    /**
     * Reference ratios, long side over short side, that aspectRatio compares the screen against.
     */
    private static final double RATIO_4_3_VALUE = 4.0 / 3.0;
    private static final double RATIO_16_9_VALUE = 16.0 / 9.0;
    /**
     * Set once the provider future completes; null before that.
     */
    private ProcessCameraProvider mCameraProvider;
    /**
     * Replaced with a new instance on every bind by buildImageCapture, so the flash mode has to be
     * reapplied after each bind.
     */
    private ImageCapture mImageCapture;
    private ImageAnalysis mImageAnalyzer;
    /**
     * Info and control of the camera from the latest bind, used by the zoom and tap-to-focus
     * gestures.
     */
    private CameraInfo mCameraInfo;
    private CameraControl mCameraControl;
    /**
     * Gates tap-to-focus; nothing in this class sets it to false.
     */
    private boolean isManualFocus = true;
    /**
     * Gates pinch and double-tap zoom; nothing in this class sets it to false.
     */
    private boolean isZoomPreview = true;

    /**
     * Filled in once the preview view is attached to a display; stays -1 if it has no display
     * then.
     */
    private int displayId = -1;

    private IDCardScanBoxView waterMaskView;
    /**
     * Static so the static capture callback can set it; null means no processed picture is ready
     * yet, and the confirm button checks this.
     */
    public static Bitmap realBitmap;
    private String tempFile;

    /**
     * Defaults apply when the starting intent lacks these extras.
     */
    boolean needAlbum = true;
    int type = 0;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, otherwise the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_camera);
        navIv = findViewById(R.id.nav_back);
        mCameraPreviewView = findViewById(R.id.cameraPreviewView);
        mFlashLamp = findViewById(R.id.image_flash);
        mAlbumLl = findViewById(R.id.image_album_ll);
        takePhotoIv = findViewById(R.id.img_camera);
        mainExecutor = ContextCompat.getMainExecutor(this);
        albumBtn = findViewById(R.id.image_album);
        waterMaskView = findViewById(R.id.waterview);
        btnLl = findViewById(R.id.picbtn_ll);
        btnLl2 = findViewById(R.id.picbtn_ll2);
        mImagePreview = findViewById(R.id.picture_show);
        retakeBtn = findViewById(R.id.retake_camera);
        sureBtn = findViewById(R.id.select_photo);

        type = getIntent().getIntExtra("type", 0);
        needAlbum = getIntent().getBooleanExtra("needAlbum", true);
        title = getIntent().getStringExtra("title");
        // onCreate already runs on the UI thread, so this runnable executes immediately rather
        // than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waterMaskView.setText(type,  title);
            }
        });


        // Posting waits until the view is laid out and attached, since getDisplay returns null
        // before that.
        mCameraPreviewView.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraPreviewView == null) {
                    return;
                }
                Display display = mCameraPreviewView.getDisplay();
                if (display != null) {
                    displayId = display.getDisplayId();
                }
            }
        });
        // Only starts the asynchronous provider lookup; the camera is bound later, on the main
        // executor.
        buildUseCameraCases();
        // INVISIBLE, not GONE, so the button keeps its space in the layout.
        if(needAlbum) {
            refreshPhoto();
            albumBtn.setVisibility(View.VISIBLE);
        } else {
            albumBtn.setVisibility(View.INVISIBLE);
        }

        initListener();
    }

    /**
     * Queries MediaStore once for the camera folder's bucket and once for the screenshots bucket,
     * each sorted newest first by DATE_MODIFIED. Only the first row of each is kept, as a
     * (timestamp, path) pair. Returns whichever pair is newer, the one that exists if only one
     * does, or null if both are empty.
     */
    public static Pair<Long, String> getLatestPhoto(Context context) {
        String cameraImagePath = Environment.getExternalStorageDirectory().toString()
                + "/DCIM/Camera";
        String screenshotsPath = getScreenshotsPath();

        // Rows match only when their BUCKET_ID equals this string computed from the folder path.
        String cameraBucketId = getBucketId(cameraImagePath);
        String screenshotsBucketId = getBucketId(screenshotsPath);

        String IMAGE_PROJECTION[] = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED};

        String cameraSELECTION[] = { cameraBucketId };
        String screenshotsBucketIdSELECTION[] = { screenshotsBucketId };

        Cursor cameraCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                MediaStore.Images.Media.BUCKET_ID + " = ?", cameraSELECTION,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        Pair<Long, String> cameraMaxImg = null;
        if (cameraCursor.moveToFirst()) {
            cameraMaxImg = new Pair<>(cameraCursor.getLong(cameraCursor
                    .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)), cameraCursor.getString(cameraCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        if(!cameraCursor.isClosed()) {
            cameraCursor.close();
        }
        Cursor screenshotsCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                MediaStore.Images.Media.BUCKET_ID + " = ?", screenshotsBucketIdSELECTION,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        Pair<Long, String> screenshotsMaxImg = null;
        if (screenshotsCursor.moveToFirst()) {
            screenshotsMaxImg = new Pair<>(screenshotsCursor.getLong(screenshotsCursor
                    .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)), screenshotsCursor.getString(screenshotsCursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        if(!screenshotsCursor.isClosed()) {
            screenshotsCursor.close();
        }

        if(cameraMaxImg != null && screenshotsMaxImg != null){
            //都不为空
            //比较拍照相册照片和截图的上次修改时间,取最新的一个
            if(cameraMaxImg.first>screenshotsMaxImg.first){
                return cameraMaxImg;
            }else{
                return screenshotsMaxImg;
            }
        }else if(cameraMaxImg != null && screenshotsMaxImg == null){
            //第一个不为空，第二个为空，则返回第一个数据
            return cameraMaxImg;
        }else if(cameraMaxImg == null && screenshotsMaxImg != null){
            //第一个为空，第二个不为空，则返回第二个数据
            return screenshotsMaxImg;
        }else{
            return null;
        }
    }

    // 根据相册路径计算 bucket id
    private static String getBucketId(String path) {
        // Lowercasing first makes paths that differ only in letter case give the same id.
        return String.valueOf(path.toLowerCase().hashCode());
    }

    /**
     * Uses DCIM/Screenshots when that folder exists; otherwise it returns Pictures/Screenshots
     * without checking that one.
     */
    public static String getScreenshotsPath() {
        String screenshotsPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots";
        File screenshotsDir = new File(screenshotsPath);
        if (!screenshotsDir.exists()) {
            screenshotsPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";
        }

        return screenshotsPath;
    }

    private void initListener() {
        navIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFlashLamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With OFF=35, AUTO=33 and ON=34, successive clicks go off → auto → on → off:
                // 35+1=36 is above 35, so it wraps to 33.
                typeFlash++;
                if (typeFlash > TYPE_FLASH_OFF) {
                    typeFlash = TYPE_FLASH_AUTO;
                }
                setFlashMode();
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only from the granted callback; on denial the handler does
                // nothing and the activity stays open.
                PermissionMgr.reqPermission(TakeCameraActivity.this, "", "", new PermissionMgr.PermissionGrantListener() {
                    @Override
                    public void permissionHasGranted(String permissionName) {
                        PictureSelector.create(TakeCameraActivity.this).openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(1).forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // An empty or null selection leaves the activity open. The real
                                // path is preferred over getPath, and if both are null the
                                // returned "url" is the empty string.
                                if (result != null && result.size() > 0) {
                                    String url = "";
                                    if (result.get(0).getRealPath() != null && !StringUtils.isEmpty(result.get(0).getRealPath())) {
                                        url = result.get(0).getRealPath();
                                    } else {
                                        if (result.get(0).getPath() != null) {
                                            url = result.get(0).getPath();
                                        }
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("url", url);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                    }
                }, new PermissionMgr.MultiPermissionDeniedListener() {
                    @Override
                    public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {
                    }
                }, true, "2");
            }
        });
        takePhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinds when the current capture use case is not attached to the provider,
                // before a picture is taken.
                if (!mCameraProvider.isBound(mImageCapture)) {
                    bindCameraImageUseCases();
                }
                // The shutter stays disabled until resetState runs from the retake button or a failed
                // capture. This prevents a second capture while the first is pending.
                takePhotoIv.setClickable(false);
                // The name is the current millisecond plus ".jpeg", inside the app's external
                // files directory under .TemporaryCamera.
                File file = createTempFile(TakeCameraActivity.this);

                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
                ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
                // The callback decodes the saved file into the static realBitmap, which the
                // confirm button reads; an earlier capture's picture is dropped first.
                realBitmap = null;
                // The callback runs on the main executor and receives the current lens so it can
                // orient the result.
                mImageCapture.takePicture(outputFileOptions, mainExecutor, new MyImageResultCallback(TakeCameraActivity.this, mImagePreview, lensFacing, waterMaskView));
                // Switches to the result view 400 ms later whether or not the save has finished,
                // which is why confirm tolerates a null realBitmap.
                hiddenTakePhoto();
            }
        });
        retakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a double tap cannot write two files; every early return below turns
                // it back on.
                sureBtn.setClickable(false);
                if (null == realBitmap) {
                    ToastUtils.showLong("图片正在生成，请稍候");
                    sureBtn.setClickable(true);
                    return;
                }
                // Written to shared storage under DCIM/Camera with a millisecond-based ".png"
                // name, so the returned path stays outside the app's private directory.
                String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
                File file = new File(url);
                if (!file.exists()) {
                    file.mkdirs();
                }
                tempFile = url + System.currentTimeMillis() + ".png";

                File myCaptureFile = new File(tempFile);

                // PNG is lossless, so the quality argument 100 has no effect. Closing bos flushes
                // it and closes fos, and try-with-resources closes fos again if compress throws.
                try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    realBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showLong("失败："+e.getMessage());
                    sureBtn.setClickable(true);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showLong("失败："+e.getMessage());
                    sureBtn.setClickable(true);
                    return;
                }

                // On success only the absolute path is returned; realBitmap is left set until the
                // next shutter press clears it.
                Intent intent = new Intent();
                intent.putExtra("url", myCaptureFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Undoes hiddenTakePhoto and re-enables the shutter; called by retake and by the capture error
     * callback.
     */
    private void resetState() {
        takePhotoIv.setClickable(true);
        mCameraPreviewView.setVisibility(View.VISIBLE);
        mImagePreview.setVisibility(View.INVISIBLE);
        mImagePreview.setImageDrawable(null);
        waterMaskView.setVisibility(View.VISIBLE);
        btnLl2.setVisibility(View.GONE);
        btnLl.setVisibility(View.VISIBLE);
    }

    /**
     * 延迟隐藏取景界面，显示拍照结果预览
     */
    private void hiddenTakePhoto() {
        // Runs on the main looper 400 ms after being posted, regardless of the capture outcome.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                waterMaskView.setVisibility(View.INVISIBLE);
                mCameraPreviewView.setVisibility(View.INVISIBLE);
                mImagePreview.setVisibility(View.VISIBLE);
                btnLl.setVisibility(View.GONE);
                btnLl2.setVisibility(View.VISIBLE);
            }
        }, 400);
    }


    /**
     * 创建一个临时文件
     *
     * @return 外部路径下的一个文件路径
     */
    public static File createTempFile(Context context) {
        // The directory is created on demand; two calls in the same millisecond return the same
        // file.
        File externalFilesDir = context.getExternalFilesDir("");
        File tempDir = new File(externalFilesDir.getAbsolutePath(), ".TemporaryCamera");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpeg";
        return new File(tempDir.getAbsolutePath(), fileName);
    }

    /**
     * 刷新相册
     */
    private void refreshPhoto() {
        // Because runOnUiThread runs the runnable at once when called on the UI thread, an
        // exception from the MediaStore query reaches this catch and the default icon is shown.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Pair<Long, String> photoPair = getLatestPhoto(TakeCameraActivity.this);
                    if (null != photoPair && !StringUtils.isEmpty(photoPair.second)) {
                        RequestOptions options = new RequestOptions()
                                .transform(new RoundedCorners(10));
                        // The same icon serves as placeholder and error image; corners are rounded
                        // by 10 pixels.
                        Glide.with(TakeCameraActivity.this).load(photoPair.second).error(R.mipmap.icon_photoiv).placeholder(R.mipmap.icon_photoiv).apply(options).into(albumBtn);
                    }else {
                        albumBtn.setImageResource(R.mipmap.icon_photoiv);
                    }
                }
            });
        }catch (Exception e) {
            albumBtn.setImageResource(R.mipmap.icon_photoiv);
        }
    }

    /**
     * 删除相册中的图片和缓存中的图片
     *
     * @param context  上下文
     * @param filePath 文件路径
     */
    public static void deleteFile(Context context, String filePath) {
        try {
            if (isContent(filePath)) {
                Uri uri = Uri.parse(filePath);
                context.getContentResolver().delete(uri, null, null);
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input returns false; otherwise the result is a plain prefix check on the
     * scheme.
     */
    public static boolean isContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("content://");
    }

    /**
     * Holds the preview ImageView only weakly; if it has been collected, the saved photo is never
     * decoded and realBitmap stays null.
     */
    private static class MyImageResultCallback implements ImageCapture.OnImageSavedCallback {
        private final WeakReference<ImageView> mImagePreviewReference;
        private int lensFacing;
        private Activity activity;
        private IDCardScanBoxView waterMaskView;

        public MyImageResultCallback(Activity act, ImageView imagePreview, int lensFacing, IDCardScanBoxView waterMaskView) {
            this.mImagePreviewReference = new WeakReference<>(imagePreview);
            this.lensFacing = lensFacing;
            this.waterMaskView = waterMaskView;
            this.activity = act;
        }

        @Override
        public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
            // A null URI returns early, so no preview appears and realBitmap stays null, and
            // confirm keeps asking the user to wait.
            Uri savedUri = outputFileResults.getSavedUri();
            if (null == savedUri) {
                return;
            }
            ImageView imagePreview = mImagePreviewReference.get();
            if (imagePreview != null) {
                imagePreview.setVisibility(View.VISIBLE);
                String url = "";
                // File URIs are reduced to their filesystem path so BitmapFactory.decodeFile can
                // read them.
                if (isContent(savedUri.toString())) {
                    url = savedUri.toString();
                } else {
                    url = savedUri.getPath();
                }
                // Both branches pass the same arguments; createShowPic itself branches on
                // lensFacing.
                if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    //前置裁剪
                    realBitmap = createShowPic(activity, url, lensFacing, imagePreview, waterMaskView, false);
                } else {
                    realBitmap = createShowPic(activity, url, lensFacing, imagePreview, waterMaskView, false);
                }
            }
        }

        @Override
        public void onError(@NonNull ImageCaptureException exception) {
            // Resets the UI so the shutter can be used again; the cast requires that the activity
            // passed in is a TakeCameraActivity.
            ToastUtils.showLong("失败："+exception.getMessage());
            ((TakeCameraActivity) activity).resetState();
        }
    }


    /**
     * 预览裁剪
     */
    private static Bitmap createShowPic(Activity activity, String url, int lensFacing, ImageView imagePreview, IDCardScanBoxView boxView, boolean isAlbum) {
        // A decoded image wider than tall is rotated to portrait: 270 degrees for the front lens,
        // 90 for the back. The front image is also mirrored by postScale(-1, 1). The result keeps
        // its full width and a centered height of one third plus 10 dp. Example: 1080x1920 at
        // density 2.75 gives 640 + 27 = 667 rows starting at y = (1920 - 667) / 2 = 626.
        Bitmap bit = BitmapFactory.decodeFile(url);
        float scale = activity.getResources().getDisplayMetrics().density;
        if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            if(bit.getWidth()>bit.getHeight()){
                matrix.setRotate(270);
            }

            matrix.postScale(-1, 1);
            // The final true turns on bilinear filtering when the matrix resamples the image.
            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            bit = centerCropBitmap(bit, bit.getWidth(), (bit.getHeight() / 3) + (int) (10 * scale));
        } else {
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            if(bit.getWidth()>bit.getHeight()){
                matrix.setRotate(90);
            }
            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            bit = centerCropBitmap(bit, bit.getWidth(), (bit.getHeight() / 3) + (int) (10 * scale));
        }
        // Sets the preview on the caller's thread, which is the main executor when called from the
        // capture callback.
        imagePreview.setImageBitmap(bit);
        return bit;
    }

    /**
     * 从中心裁剪一个指定大小的bitmap。
     */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int targetWidth,
                                          int targetHeight) {
        // Offsets are halved with integer division, so an odd leftover puts the extra pixel on the
        // right or bottom. A target larger than the source makes x or y negative, and createBitmap
        // throws. Example: 1080x1920 to 1080x667 gives x=0, y=626.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = (width - targetWidth) / 2;
        int y = (height - targetHeight) / 2;

        Bitmap result = Bitmap.createBitmap(bitmap, x, y, targetWidth,
                targetHeight);
        // The source is recycled, so callers must not use the bitmap they passed in afterwards.
        bitmap.recycle();

        return result;
    }

    /**
     * 将整张图绘制到高度减少 height 的新图中
     */
    public static Bitmap cropBitmap(Bitmap bgBitmap, int height) {
        // The new bitmap keeps the source's config, and the source is recycled after drawing.
        int width = bgBitmap.getWidth();
        int srcHeight = bgBitmap.getHeight();
        // The whole source rect is drawn into a shorter destination, which squashes the image
        // vertically rather than cutting it. For 1000x800 with height 100, all 800 rows are scaled
        // into 700. A height of srcHeight or more gives a non-positive size, and createBitmap throws.
        int dstHeight = srcHeight - height;
        Bitmap bitmap = Bitmap.createBitmap(width, dstHeight, bgBitmap.getConfig());
        Rect src = new Rect(0, 0, width, srcHeight);
        Rect dst = new Rect(0, 0, width, dstHeight);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bgBitmap, src, dst, null);
        bgBitmap.recycle();
        return bitmap;
    }

    /**
     * Does nothing before the first bind creates mImageCapture. It sets both the icon and the
     * capture's flash mode, and unknown values leave both unchanged.
     */
    private void setFlashMode() {
        if (null == mImageCapture) {
            return;
        }
        switch (typeFlash) {
            case TYPE_FLASH_AUTO:
                mFlashLamp.setImageResource(R.mipmap.flashauto);
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                break;
            case TYPE_FLASH_ON:
                mFlashLamp.setImageResource(R.mipmap.flashon);
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                break;
            case TYPE_FLASH_OFF:
                mFlashLamp.setImageResource(R.mipmap.flashoff);
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                break;
            default:
                break;
        }
    }

    /**
     * Flips between back and front and rebinds; later captures pass the new lens to the callback.
     */
    public void toggleCamera() {
        lensFacing = (lensFacing == CameraSelector.LENS_FACING_BACK) ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
        bindCameraImageUseCases();
    }

    /**
     * 根据当前的前后置设备建立对应的关联
     */
    public void buildUseCameraCases() {
        // The provider future completes asynchronously; its listener runs on the main executor. A
        // failure is only printed, leaving mCameraProvider null.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    mCameraProvider = cameraProviderFuture.get();
                    bindCameraUseCases();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mainExecutor);
    }

    /**
     * 将相机的生命周期和activity的生命周期绑定在一起
     */
    private void bindCameraUseCases() {
        bindCameraImageUseCases();
    }


    /**
     * 绑定预览、拍照和图片分析用例
     */
    private void bindCameraImageUseCases() {
        try {
            // The preview, capture and analysis use cases all target the aspect ratio closest to
            // the screen's.
            int screenAspectRatio = aspectRatio(getScreenWidth(this), getScreenHeight(this));
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            // The preview target rotation is fixed at ROTATION_0 and analysis at ROTATION_90,
            // while capture follows the display rotation in buildImageCapture.
            Preview preview = new Preview.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(Surface.ROTATION_0).build();
            buildImageCapture();
            //图片分析
            mImageAnalyzer = new ImageAnalysis.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(Surface.ROTATION_90).build();
            // Unbinding first lets a rebind, such as after toggleCamera, replace the previous use
            // cases instead of adding to them.
            mCameraProvider.unbindAll();
            preview.setSurfaceProvider(mCameraPreviewView.getSurfaceProvider());
            // Binding to this activity lets CameraX open and close the camera with the activity's
            // lifecycle.
            Camera camera = mCameraProvider.bindToLifecycle(this, cameraSelector, preview, mImageCapture, mImageAnalyzer);
            // Must follow buildImageCapture, because the fresh ImageCapture starts without the
            // user's chosen flash mode.
            setFlashMode();
            mCameraInfo = camera.getCameraInfo();
            mCameraControl = camera.getCameraControl();
            // Reinstalled after every bind, since the gesture handlers capture this bind's zoom
            // state and camera control.
            initCameraPreviewListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCameraPreviewListener() {
        // The LiveData value may be null until the camera reports a zoom state, so each zoom
        // handler checks it first.
        LiveData<ZoomState> zoomState = mCameraInfo.getZoomState();
        CameraXPreviewViewTouchListener listener = new CameraXPreviewViewTouchListener(this);
        listener.setCustomTouchListener(new CameraXPreviewViewTouchListener.CustomTouchListener() {
            @Override
            public void zoom(float delta) {
                if (!isZoomPreview) {
                    return;
                }
                if (zoomState.getValue() == null) {
                    return;
                }
                float currentZoomRatio = zoomState.getValue().getZoomRatio();
                // The gesture's delta multiplies the current ratio; for example, a current ratio
                // of 2.0 and a delta of 1.1 request 2.2.
                mCameraControl.setZoomRatio(delta * currentZoomRatio);
            }

            @Override
            public void click(float x, float y) {
                if (!isManualFocus) {
                    return;
                }
                MeteringPointFactory factory = mCameraPreviewView.getMeteringPointFactory();
                MeteringPoint point = factory.createPoint(x, y);
                // Autofocus only, on the tapped preview point, cancelled automatically after 3
                // seconds; any earlier focus action is cancelled first.
                FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3, TimeUnit.SECONDS).build();
                if (mCameraInfo.isFocusMeteringSupported(action)) {
                    mCameraControl.cancelFocusAndMetering();
                    ListenableFuture<FocusMeteringResult> future = mCameraControl.startFocusAndMetering(action);
                    future.addListener(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the result only to consume it; a failed or cancelled focus
                                // is ignored.
                                future.get();
                            } catch (Exception e) {

                            }
                        }
                    }, mainExecutor);
                }
            }

            @Override
            public void doubleClick(float x, float y) {
                if (!isZoomPreview) {
                    return;
                }
                if (zoomState.getValue() == null) {
                    return;
                }
                // Toggles zoom: above the minimum it jumps back to linear zoom 0; at the minimum
                // it goes to 0.5 of the linear range.
                if (zoomState.getValue().getZoomRatio() > zoomState.getValue().getMinZoomRatio()) {
                    mCameraControl.setLinearZoom(0);
                } else {
                    mCameraControl.setLinearZoom(0.5f);
                }
            }
        });
        mCameraPreviewView.setOnTouchListener(listener);
    }


    private void buildImageCapture() {
        // Uses the same aspect-ratio choice as the preview so the captured frame matches what was
        // framed.
        int screenAspectRatio = aspectRatio(getScreenWidth(this), getScreenHeight(this));
        // The window's display, not the preview view's: that one is null until the view is attached.
        mImageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(screenAspectRatio).setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()).build();
    }

    private int aspectRatio(int width, int height) {
        // Long side over short side, so orientation does not matter. For 1080x2340 the ratio is
        // 2.167, which is 0.39 from 16:9 and 0.83 from 4:3, so 16:9 is chosen. A tie goes to 4:3.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - RATIO_4_3_VALUE) <= Math.abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3;
        } else {
            return AspectRatio.RATIO_16_9;
        }
    }

    /**
     * 设备宽度
     */
    public static int getScreenWidth(Context context) {
        // The context must be an Activity, otherwise the cast throws ClassCastException; the value
        // is the default display's width in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 设备高度
     */
    public static int getScreenHeight(Context context) {
        // Same Activity requirement as getScreenWidth; returns the default display's height in
        // pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

}
