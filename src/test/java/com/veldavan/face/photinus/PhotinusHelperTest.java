/*
 * Robolectric tests of PhotinusHelper, which listens to the light sensor and builds camera
 * metadata as JSON for an APICallback. Shadow sensors feed it readings and a shadow Camera
 * supplies parameters. The callback records every answer in answers, with errors prefixed "error
 * ", so each test can check that exactly one answer came and what kind it was. ToygerConfig's
 * singleton is reset around each test because one test installs client configuration on it.
 */
package com.veldavan.face.photinus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldavan.face.ToygerConfig;
import com.veldavan.face.config.AndroidClientConfig;
import com.veldavan.face.config.Upload;
import com.veldavan.face.network.APICallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotinusHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    private final APICallback<String> callback = new APICallback<String>() {
        @Override
        public void onSuccess(String result) {
            answers.add(result);
        }

        @Override
        public void onError(String errorCode, String errorMsg, String result) {
            answers.add("error " + errorMsg);
        }
    };

    @Before
    public void setUp() {
        // Clearing the instance makes the next getInstance build a fresh config, so client config
        // from one test cannot reach another.
        ToygerConfig.instance = null;
    }

    @After
    public void tearDown() {
        setUp();
    }

    /**
     * The sensor must be added before the helper is built, since the helper registers its listener
     * in its constructor.
     */
    private Sensor addLightSensor(float maxRange) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensor).setMaximumRange(maxRange);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        return sensor;
    }

    @Test
    public void readsLightAndReportsZeroAndOutOfRangeReadingsOnDiscard() {
        Sensor sensor = addLightSensor(1000f);
        PhotinusHelper helper = new PhotinusHelper(context);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(helper, sensor));
        // Not ready until a first reading arrives.
        assertFalse(helper.isReady());

        // Two zero readings are counted, 1500 is above the 1000 maximum and kept as out of range,
        // and 250, the last in-range value, becomes the reading.
        for (float lux : new float[]{0f, 320f, 0f, 1500f, 250f}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{lux}).build());
        }
        assertTrue(helper.isReady());
        assertEquals(250f, helper.getReading(), 0f);
        // The sensor config reports the maximum range as the string "1000.0".
        assertEquals("1000.0", JSON.parseObject(helper.getSensorConfig()).getString("MAX_RANGE"));
        assertEquals(2, helper.zeroValueCount);
        assertEquals("[1500.0]", helper.outOfRangeValues.toString());

        // discard unregisters the helper and empties outOfRangeValues.
        helper.discard();
        assertFalse(sensors.hasListener(helper));
        assertTrue("reported, then cleared", helper.outOfRangeValues.isEmpty());
    }

    @Test
    public void withoutLightSensorIsReadyWithNoReading() {
        PhotinusHelper helper = new PhotinusHelper(context);
        assertTrue(helper.isReady());
        assertEquals(-1E06F, helper.getReading(), 0f);
        helper.discard();
    }

    @Test
    public void cameraMetadataComesThroughTheCallback() {
        addLightSensor(1000f);
        PhotinusHelper helper = new PhotinusHelper(context);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // View angles set on the camera parameters come back in the metadata; 62.5 is read back as
        // a float.
        parameters.set("horizontal-view-angle", "62.5");
        parameters.set("vertical-view-angle", "48.0");
        camera.setParameters(parameters);

        // The answer nests the light-sensor config as a JSON string and EXIF fields under
        // extra-exif, and the camera is left previewing.
        helper.getCameraExif(camera, callback);

        assertEquals(1, answers.size());
        JSONObject meta = JSON.parseObject(answers.get(0));
        assertEquals("2.3.35", meta.getString("sdkVersion"));
        assertEquals(Build.MODEL, meta.getString("device-name"));
        assertEquals("1000.0", JSON.parseObject(meta.getString("light-sensor-config")).getString("MAX_RANGE"));
        assertTrue(meta.getJSONObject("extra-exif").containsKey("DateTime"));
        assertEquals(62.5f, meta.getFloatValue("horizontal-view-angle"), 0f);
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void failedProbeAnswersOnlyTheError() {
        PhotinusHelper helper = new PhotinusHelper(context);
        // Pointing the cache file at a path that does not exist makes the probe fail, and the
        // callback receives just the error, with no success.
        helper.cacheFilePath = new File(context.getCacheDir(), "missing");

        helper.getCameraExif(Camera.open(), callback);

        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("error "));
    }

    @Test
    public void withPhotinusPictureOffAnswersTheShortMetadataAtOnce() {
        // With photinusPicture off, the helper answers at once with a three-key metadata object,
        // adds no EXIF and never starts the preview.
        Upload upload = new Upload();
        upload.photinusPicture = false;
        ToygerConfig.getInstance().androidClientConfig = new AndroidClientConfig();
        ToygerConfig.getInstance().androidClientConfig.upload = upload;
        Camera camera = Camera.open();

        new PhotinusHelper(context).getCameraExif(camera, callback);

        assertEquals(1, answers.size());
        JSONObject meta = JSON.parseObject(answers.get(0));
        assertEquals(3, meta.size());
        assertEquals("examplecloud-production-android-2", meta.getString("data-source"));
        assertNull(meta.get("extra-exif"));
        assertFalse(shadowOf(camera).isPreviewing());
    }
}
