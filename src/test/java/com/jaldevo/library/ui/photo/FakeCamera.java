/*
 * Registers two cameras with Robolectric's CameraManager shadow, id 0 facing back and id 1 facing
 * front, plus one AVC encoder in the shadow codec list, so that CameraX can find and bind cameras
 * in tests. Both cameras come from the same characteristics helper and differ only in facing.
 * TakeCameraActivityTest calls install before it shuts down and re-obtains the CameraX provider,
 * so the new provider sees these cameras.
 */
package com.jaldevo.library.ui.photo;

import static android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL;
import static android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT;
import static android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES;
import static android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE;
import static android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Size;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** A back and a front camera (and an AVC encoder) in Robolectric's CameraManager that CameraX can bind. */
public final class FakeCamera {
    public static void install(Context context) {
        // The cameras are added to the shadow of this context's own CameraManager service.
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", characteristics(LENS_FACING_BACK));
        manager.addCamera("1", characteristics(LENS_FACING_FRONT));
        // The encoder advertises a single profile level (AVC baseline at level 4), a 1920x1080 AVC
        // video format, and surface input as its only colour format.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
    }

    /**
     * Builds what one camera reports: the given facing, FULL hardware level, the
     * backward-compatible capability, sensor orientation 90, an unknown timestamp source and a
     * stream configuration map.
     */
    private static CameraCharacteristics characteristics(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(LENS_FACING, facing);
        s.set(INFO_SUPPORTED_HARDWARE_LEVEL, INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        s.set(REQUEST_AVAILABLE_CAPABILITIES, new int[]{REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        // A 90 degree sensor orientation means a landscape buffer needs a quarter turn to be
        // upright.
        s.set(SENSOR_ORIENTATION, 90);
        s.set(SENSOR_INFO_TIMESTAMP_SOURCE, SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int halFormat : new int[]{0x21, 0x22, 0x23}) { // BLOB (JPEG), PRIVATE, YUV_420_888
            // Each of the three formats gets the same four sizes, from 1920x1080 down to 320x240,
            // giving twelve output entries.
            for (Size size : new Size[]{new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)}) {
                map.addOutputSize(halFormat, size);
            }
        }
        // The map is set last, after all twelve sizes have been added to the builder.
        s.set(SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return c;
    }
}
