/*
 * Small replacement for com.yalantis.ucrop.UCrop of the crop library that pictureselector pairs with
 * (io.github.lucksiege:ucrop, not served; com.yalantis:ucrop 2.2.0 is served but lacks this API). Not the real SDK.
 * It has no crop screen. With no aspect ratio set (the app sets none) UCrop opens with the crop frame on the
 * whole picture; nobody moves that frame here, so for each source it cuts that frame from the picture itself
 * (full size, halved while its long side is above 4096; a source the content resolver cannot open, e.g. http,
 * is loaded through the image engine), writes it as JPEG (quality 90, UCrop's default) to the destination on a
 * worker thread, and hands the result to the fragment's onActivityResult(requestCode, ...) on the main thread
 * with the extras pictureselector's Crop class reads: one picture -> OutputUri (Uri) + ImageWidth/ImageHeight/
 * OffsetX/OffsetY/CropAspectRatio; several -> OutputUri as a JSON array of {outPutPath, imageWidth, imageHeight,
 * offsetX, offsetY, aspectRatio} (an unreadable item gets an empty outPutPath). An unreadable single picture
 * gives RESULT_ERROR with the Error extra.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = EXTRA_PREFIX + ".CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    public static final String EXTRA_OUTPUT_OFFSET_X = EXTRA_PREFIX + ".OffsetX";
    public static final String EXTRA_OUTPUT_OFFSET_Y = EXTRA_PREFIX + ".OffsetY";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";

    private static final int COMPRESS_QUALITY = 90;
    private static final int MAX_BITMAP_SIZE = 4096;

    private final Uri source;
    private final Uri destination;
    private final ArrayList<String> dataSource;
    private Options options = new Options();
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.source = source;
        this.destination = destination;
        this.dataSource = dataSource;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    /**
     * Crops and hands the result to fragment.onActivityResult(requestCode, ...) on the main thread.
     */
    public void start(Context context, Fragment fragment, int requestCode) {
        List<Uri> sources = new ArrayList<>();
        List<File> outputs = new ArrayList<>();
        boolean single = dataSource == null || dataSource.size() <= 1;
        if (single) {
            sources.add(source);
            outputs.add(new File(destination.getPath()));
        } else {
            String dir = options.cropOutputDir;
            File outDir = dir != null ? new File(dir) : new File(destination.getPath()).getParentFile();
            long now = System.currentTimeMillis();
            for (int i = 0; i < dataSource.size(); i++) {
                String path = dataSource.get(i);
                sources.add(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
                outputs.add(new File(outDir, "CROP_" + now + "_" + i + ".jpg"));
            }
        }
        new Job(context, fragment, requestCode, single, sources, outputs).next();
    }

    private final class Job {
        private final Context context;
        private final Fragment fragment;
        private final int requestCode;
        private final boolean single;
        private final List<Uri> sources;
        private final List<File> outputs;
        private final int displaySize;
        private final JSONArray results = new JSONArray();
        private final Handler main = new Handler(Looper.getMainLooper());
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private int index;

        Job(Context context, Fragment fragment, int requestCode, boolean single, List<Uri> sources, List<File> outputs) {
            this.context = context;
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.single = single;
            this.sources = sources;
            this.outputs = outputs;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int diagonal = (int) Math.sqrt((double) dm.widthPixels * dm.widthPixels + (double) dm.heightPixels * dm.heightPixels);
            this.displaySize = Math.min(diagonal, MAX_BITMAP_SIZE);
        }

        /** Main thread: crops the next picture, or hands the results back when all are done. */
        void next() {
            if (index == sources.size()) {
                worker.shutdown();
                Intent data = new Intent();
                data.putExtra(EXTRA_OUTPUT_URI, results.toString());
                deliver(Activity.RESULT_OK, data);
                return;
            }
            final int item = index;
            final Uri uri = sources.get(item);
            worker.execute(() -> {
                // like UCrop, the crop is cut from the picture itself, not from the copy shown on screen
                Bitmap bitmap = decode(uri);
                if (bitmap != null || imageEngine == null) {
                    cropped(item, bitmap);
                    return;
                }
                // a source the content resolver cannot open (e.g. http): load it through the image engine
                main.post(() -> {
                    final boolean[] answered = {false};
                    imageEngine.loadImage(context, uri, displaySize, displaySize, loaded -> {
                        // the engine may call again (e.g. when its request is cleared): take the first answer only
                        if (!answered[0]) {
                            answered[0] = true;
                            worker.execute(() -> cropped(item, loaded));
                        }
                    });
                });
            });
        }

        /** Worker thread: writes the crop frame (the whole picture) of one item and records its result. */
        private void cropped(int item, Bitmap bitmap) {
            File out = outputs.get(item);
            Throwable error = null;
            if (bitmap == null) {
                error = new IOException("cannot load " + sources.get(item));
            } else {
                File dir = out.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, os);
                } catch (IOException e) {
                    error = e;
                }
            }
            if (single) {
                worker.shutdown();
                Intent data = new Intent();
                if (error != null) {
                    data.putExtra(EXTRA_ERROR, error);
                    deliver(RESULT_ERROR, data);
                } else {
                    data.putExtra(EXTRA_OUTPUT_URI, Uri.fromFile(out));
                    data.putExtra(EXTRA_OUTPUT_IMAGE_WIDTH, bitmap.getWidth());
                    data.putExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, bitmap.getHeight());
                    data.putExtra(EXTRA_OUTPUT_OFFSET_X, 0);
                    data.putExtra(EXTRA_OUTPUT_OFFSET_Y, 0);
                    data.putExtra(EXTRA_OUTPUT_CROP_ASPECT_RATIO, bitmap.getWidth() / (float) bitmap.getHeight());
                    deliver(Activity.RESULT_OK, data);
                }
                return;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("outPutPath", error == null ? out.getAbsolutePath() : "");
                if (error == null) {
                    result.put("imageWidth", bitmap.getWidth());
                    result.put("imageHeight", bitmap.getHeight());
                    result.put("offsetX", 0);
                    result.put("offsetY", 0);
                    result.put("aspectRatio", bitmap.getWidth() / (double) bitmap.getHeight());
                }
            } catch (JSONException ignored) {
                // keys and values are plain
            }
            main.post(() -> {
                results.put(result);
                index++;
                next();
            });
        }

        /** The picture at full size (halved while its long side is above MAX_BITMAP_SIZE); null if unreadable. */
        private Bitmap decode(Uri uri) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = open(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    return null;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_BITMAP_SIZE) {
                    opts.inSampleSize *= 2;
                }
                try (InputStream in = open(uri)) {
                    return BitmapFactory.decodeStream(in, null, opts);
                }
            } catch (Exception e) {
                return null;
            }
        }

        private InputStream open(Uri uri) throws IOException {
            if ("file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return in;
        }

        private void deliver(int resultCode, Intent data) {
            main.post(() -> {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    /**
     * Crop settings. Only the output folder of a multiple crop is used here; the others style the real crop
     * screen, which this replacement does not have, so they are taken and ignored.
     */
    public static class Options {
        String cropOutputDir;

        public void setCropOutputPathDir(String dir) {
            cropOutputDir = dir;
        }

        public void isCropDragSmoothToCenter(boolean isCropDragSmoothToCenter) {
        }

        public void isForbidSkipMultipleCrop(boolean isForbidSkipMultipleCrop) {
        }

        public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setToolbarColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }
    }
}
