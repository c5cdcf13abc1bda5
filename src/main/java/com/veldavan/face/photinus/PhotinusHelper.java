/*
 * Gathers ambient light and camera exposure data for a capture. The constructor registers for the
 * default light sensor and seeds a table of light levels. Sensor callbacks then update the latest
 * reading, the accuracy and the anomaly counts held in public fields. getCameraExif takes one
 * picture, reads its EXIF data and the camera view angles, and returns them as JSON through an
 * APICallback. An 800 ms main-thread timeout races the picture callback, and both paths restart
 * the preview. discard reports anomalous readings and unregisters the listener, so it belongs at
 * the end of use.
 */
package com.veldavan.face.photinus;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.config.Upload;
import com.veldavan.face.log.RecordService;
import com.veldavan.face.network.APICallback;
import com.veldavan.face.utils.MiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhotinusHelper implements SensorEventListener {

    //相机Exif元素
    public static final String[] S_PHOTINUS_EXTRA_EXIF_TAGS = new String[]{"ApertureValue",
            "Contrast",
            "CustomRendered",
            "DefaultCropSize",
            "DeviceSettingDescription",
            "DigitalZoomRatio",
            "DateTime",
            "ExifVersion",
            "ExposureBiasValue",  //曝光指数调整
            "ExposureIndex",
            "ExposureMode",
            "ExposureProgram",
            "FocalLength",
            "FocalLengthIn35mmFilm",
            "FocalPlaneResolutionUnit",
            "FocalPlaneXResolution",
            "FocalPlaneYResolution",
            "GainControl", //增益控制
            "Make",
            "MeteringMode",  //测光模式
            "ReferenceBlackWhite",
            "Saturation",
            "ShutterSpeedValue",
            "SpectralSensitivity",
            "WhiteBalance",
            "WhitePoint",
            "ExposureTime",
            "FNumber",
            "ISOSpeedRatings"
    };

    /**
     * App cache directory. Each capture is written here as probe.jpg so that ExifInterface can
     * read it from a file path.
     */
    public File cacheFilePath;

    // 当前光照值
    public float _currentLightSensorValue = -1;

    // 当前传感器精度
    public int accuracy = -2;

    // 环境光阈值, 具体分界线需要定数据
    public Map<String, String> lightSensorDefines = new HashMap<String, String>();

    // 设备环境光传感器初始化是否成功
    public boolean isReady = false;

    /**
     * Set to null by discard, so a second discard skips unregistering.
     */
    public SensorManager _sensorManager;

    //最大读数
    public float maxRange = -1f;

    //0 值计数
    public int zeroValueCount = 0;
    //超过最大值的读数
    public List<Float> outOfRangeValues = new ArrayList<Float>();

    /**
     * Holds the most recent JSON built, either the minimal fallback or the full result. The
     * finally block of the picture callback delivers whatever it holds.
     */
    public String metaData;

    /**
     * The timeout runnable is the only thing this class posts here, so
     * removeCallbacksAndMessages(null) cancels exactly that timeout.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * The pending receiver for a capture. The timeout and the error paths null it, so whichever
     * path runs later sees null and does not deliver a second result.
     */
    public APICallback<String> photoExifCallback = null;

    public PhotinusHelper(Context context) {
        this.cacheFilePath = context.getCacheDir();
        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = _sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            //onAccuracyChanged回调 此处设置获得精度
            _sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
            maxRange = lightSensor.getMaximumRange();
            lightSensorDefines.put("MAX_RANGE", String.valueOf(maxRange));
            // A zero maximum is logged because out-of-range counting in onSensorChanged only works
            // with a positive maximum.
            if (maxRange == 0) {
                RecordService.getInstance().recordEvent(2, "sensorEx", "maxRange", String.valueOf(maxRange));
            }
        } else {
            // 这台设备根本没有光照传感器，也没有响应数据
            isReady = true;
            lightSensorDefines.put("MAX_RANGE", String.valueOf(-1000000));
            _currentLightSensorValue = -1E06F;
        }
        // Reference levels in lux, the unit of TYPE_LIGHT readings, are stored as strings next to
        // MAX_RANGE and sent as light-sensor-config. For example, 0.001f is stored as "0.001".
        lightSensorDefines.put("NO_MOON", String.valueOf(0.001f));
        lightSensorDefines.put("FULLMOON", String.valueOf(0.25f));
        lightSensorDefines.put("CLOUDY", String.valueOf(100f));
        lightSensorDefines.put("SUNRISE", String.valueOf(400f));
        lightSensorDefines.put("OVERCAST", String.valueOf(10000f));
        lightSensorDefines.put("SHADE", String.valueOf(20000f));
        lightSensorDefines.put("SUNLIGHT", String.valueOf(110000f));
        lightSensorDefines.put("SUNLIGHT_MAX", String.valueOf(120000f));
    }


    public void discard() {
        // Reports only when anomalies were seen. The out-of-range list is emptied after reporting,
        // but zeroValueCount is not.
        if (zeroValueCount > 0 || outOfRangeValues.size() > 0) {
            RecordService.getInstance().recordEvent(2, "sensorEx", "zeroValueCount", String.valueOf(zeroValueCount),
                    "outOfRangeValues", Arrays.toString(outOfRangeValues.toArray()),
                    "maxRange", String.valueOf(maxRange));
            outOfRangeValues.clear();
        }
        if (_sensorManager != null) {
            _sensorManager.unregisterListener(this);
            _sensorManager = null;
        }
    }

    /**
     * Delivers exactly one result per capture through callback, either full EXIF JSON, minimal
     * JSON or onError. The camera must already be previewing for takePicture to work.
     */
    public void getCameraExif(final Camera camera, APICallback<String> callback) {
        try {
            this.photoExifCallback = callback;
            AndroidClientConfig androidClientConfig = ToygerConfig.getInstance().getAndroidClientConfig();
            Upload upload = null;
            if (androidClientConfig != null) {
                upload = androidClientConfig.getUpload();
            }
            // The picture is skipped only when the config exists and turns photinusPicture off. A
            // missing config or upload section falls through to a real capture. When skipped, the
            // callback gets only the SDK version, device model and data source, and the camera is
            // not touched.
            if (upload != null && !upload.photinusPicture) {
                if (this.photoExifCallback != null) {
                    JSONObject object = new JSONObject();
                    object.put("sdkVersion", "2.3.35");
                    object.put("device-name", Build.MODEL);
                    object.put("data-source", "examplecloud-production-android-2");
                    metaData = object.toJSONString();
                    this.photoExifCallback.onSuccess(metaData);
                }
                return;
            }

            // Fallback if no JPEG arrives within 800 ms. It sends the minimal JSON, clears the
            // callback so that a late picture is ignored, and restarts the preview, which
            // takePicture stops.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 拍摄超时，取消冻结预览
                    if (photoExifCallback != null) {
                        JSONObject object = new JSONObject();
                        object.put("sdkVersion", "2.3.35");
                        object.put("device-name", Build.MODEL);
                        object.put("data-source", "examplecloud-production-android-2");
                        metaData = object.toJSONString();
                        photoExifCallback.onSuccess(metaData);
                    }
                    photoExifCallback = null;
                    try {
                        camera.startPreview();
                    } catch (Throwable throwable) {
                    }
                }
            }, 800);
            // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        // 取消超时任务
                        timeoutHandler.removeCallbacksAndMessages(null);
                        // A null callback here means the timeout already answered, so only the
                        // preview is restarted and the late picture is logged.
                        if (photoExifCallback == null) {
                            camera.startPreview();
                            RecordService.getInstance().recordEvent(2, "onPictureTaken", "errMsg", "photoExifCallbackIsNull");
                            return;
                        }
                        // A fixed name means each capture overwrites the previous probe file.
                        File tmpFile = new File(cacheFilePath, "probe.jpg");
                        try (FileOutputStream outputStream = new FileOutputStream(tmpFile)) {
                            outputStream.write(data);
                        }
                        ExifInterface exifInterface = new ExifInterface(tmpFile.getAbsolutePath());
                        JSONObject result = new JSONObject();
                        // Missing tags become JSON null, not 0, so the receiver can tell an absent
                        // value from a real reading.
                        result.put("iso-speed", photinusGetExifNullableFloat(exifInterface, ExifInterface.TAG_ISO_SPEED_RATINGS));
                        result.put("exposure-time", photinusGetExifNullableFloat(exifInterface, ExifInterface.TAG_EXPOSURE_TIME));
                        result.put("f-number", photinusGetExifNullableFloat(exifInterface, ExifInterface.TAG_F_NUMBER));
                        result.put("brightness-value", photinusGetExifNullableFloat(exifInterface, ExifInterface.TAG_BRIGHTNESS_VALUE));
                        // View angles come from the live camera parameters, not from the EXIF
                        // data.
                        result.put("horizontal-view-angle", camera.getParameters().getHorizontalViewAngle());
                        result.put("vertical-view-angle", camera.getParameters().getVerticalViewAngle());
                        result.put("sdkVersion", "2.3.35");
                        result.put("light-sensor-config", getSensorConfig());
                        result.put("device-name", Build.MODEL);
                        result.put("data-source", "examplecloud-production-android-2");
                        JSONObject exifObj = new JSONObject();
                        // Each tag in S_PHOTINUS_EXTRA_EXIF_TAGS is copied as its raw EXIF string,
                        // and only when that string is present and non-empty.
                        for (String tag : S_PHOTINUS_EXTRA_EXIF_TAGS) {
                            String value = exifInterface.getAttribute(tag);
                            if (value != null && !value.isEmpty()) {
                                exifObj.put(tag, value);
                            }
                        }
                        // If the JPEG carries no DateTime, the capture time is filled in using the
                        // EXIF colon-separated date layout.
                        if (!exifObj.containsKey("DateTime")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                            exifObj.put("DateTime", simpleDateFormat.format(new Date()));
                        }
                        result.put("extra-exif", exifObj);
                        metaData = result.toJSONString();
                        // The file is deleted only on the success path. After an exception it
                        // stays until the next capture overwrites it.
                        if (tmpFile.exists() && tmpFile.isFile()) {
                            tmpFile.delete();
                        }
                    } catch (Exception e) {
                        // After onError the callback is nulled, so the finally block does not also
                        // call onSuccess.
                        if (photoExifCallback != null) {
                            photoExifCallback.onError(null, RecordService.getStackTraceString(e), null);
                            photoExifCallback = null;
                        }
                    } finally {
                        // On success the result is delivered here. The callback is not cleared
                        // afterwards.
                        if (photoExifCallback != null) {
                            photoExifCallback.onSuccess(metaData);
                        }
                        try {
                            camera.startPreview();
                        } catch (Throwable throwable) {
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // The timeout is cancelled first so that it cannot send fallback data after the error
            // has been reported.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (photoExifCallback != null) {
                photoExifCallback.onError(null, RecordService.getStackTraceString(e), null);
            }
        }

    }

    /**
     * 获取数值读数的一个副本
     *
     * @return 0-MAX_RANGE, 如果设备不存在光照传感器，返回-1000000
     */
    public float getReading() {
        // Returns -1 until the first light event if a sensor exists, and -1E06 if none does.
        return _currentLightSensorValue;
    }

    /**
     * 获取传感器精度
     */
    public int getSensorAccuracy() {
        // Stays -2 until the first onAccuracyChanged call.
        return accuracy;
    }

    /**
     * 在构造后是否已经监听到一次测光回调，如果未监听到，可能是丢了事件
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * Includes SENSOR_INFO and SENSOR_ACCURACY once onAccuracyChanged has run.
     */
    public String getSensorConfig() {
        return MiscUtil.object2Json(lightSensorDefines);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
        // The sensor description is stored from the first callback only, while the accuracy is
        // overwritten each time.
        if (!lightSensorDefines.containsKey("SENSOR_INFO")) {
            lightSensorDefines.put("SENSOR_INFO", sensor.toString());
        }
        lightSensorDefines.put("SENSOR_ACCURACY", String.valueOf(accuracy));
        // Any accuracy below HIGH, including unreliable, is logged as a sensor anomaly.
        if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            RecordService.getInstance().recordEvent(2, "sensorEx", "accuracy", String.valueOf(accuracy));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any event marks the helper ready, even before the type check.
        isReady = true;
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            _currentLightSensorValue = event.values[0];
            // 极低或极高读数
            if (_currentLightSensorValue == 0) {
                zeroValueCount++;
            }
            // With maxRange 40000, a reading of 41000 is added to outOfRangeValues. A reading of 0
            // only raises zeroValueCount. With maxRange 0 or -1, nothing is ever out of range.
            if (maxRange > 0 && _currentLightSensorValue > maxRange) {
                outOfRangeValues.add(_currentLightSensorValue);
            }
        }
    }


    public static Float photinusGetExifNullableFloat(ExifInterface exif, String tag) {
        String value = exif.getAttribute(tag);
        if (value == null || value.isEmpty()) {
            return null;
        }

        // A tag that is present but not numeric yields NaN cast to float, not null.
        return (float) exif.getAttributeDouble(tag, Double.NaN);
    }
}
