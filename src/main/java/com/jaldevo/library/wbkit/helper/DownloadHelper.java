/*
 * Downloads a URL into the app's sandbox directory with OkHttp and reports the outcome to a
 * CompletionHandler as a JSON string built by fileHandler. A horizontal ProgressDialog shows
 * progress through a DownloadProgressHandler registered on ProgressHelper before the client is
 * built from ProgressHelper.addProgress. The request carries caller-supplied headers, an
 * Authorization header when a stored token exists, and fixed Accept and Referer headers. On
 * success the body is streamed to a file, images are added to the gallery, the file is
 * media-scanned and can be opened in a viewer. Download errors and an unusable file name dismiss
 * the dialog and report SYS_ERROR, while an empty URL only shows a toast.
 */
package com.jaldevo.library.wbkit.helper;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.FileTypeEnum;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.utils.MIMETypeUtil;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.jaldevo.library.wbkit.helper.progress.DownloadProgressHandler;
import com.jaldevo.library.wbkit.helper.progress.ProgressHelper;
import com.jaldevo.library.wbkit.jsapi.JsonCode;
import com.jaldevo.library.wbkit.jsapi.ParamBean;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.utils.IOUtils;

public class DownloadHelper {

    /**
     * Static and overwritten by every download call, so it always holds the handler of the latest
     * call.
     */
    private static CompletionHandler mHandler;
    /**
     * Connect and read timeouts in seconds, applied to the client built for each download.
     */
    private static long SERVICE_CONNECT_TIMEOUT = 10L;
    private static long SERVICE_READ_TIMEOUT = 20L;

    /**
     * The type, when non-empty, is appended to name as the file extension unless name already ends
     * with it; autoOpen launches a viewer after a successful save.
     */
    public static void download(final FragmentActivity activity, final String url,
                                final String name, String type, final List<ParamBean> param,final boolean autoOpen, final CompletionHandler handler) {
        mHandler = handler;
        final ProgressDialog dialog = new ProgressDialog(activity, R.style.pd_color_theme);
        dialog.setTitle(name);
        dialog.setMessage("正在下载，请稍后...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.show();

        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long progress, long total, boolean done) {
                // The dialog is a captured final local, so this check never fires; it only guards
                // the progress updates below.
                if (dialog == null) {
                    return;
                }
                // Skipping a zero total avoids a division by zero; for example 512 of 2048 bytes
                // gives a progress of 25.
                if (total != 0) {
                    dialog.setProgress((int) (progress * 100 / total));
                }
                if (done) {
                    dialog.dismiss();
                }
            }
        });

        String fileName = name;
        // Worked cases: name "report" with type "pdf" becomes "report.pdf", "report.pdf" with
        // "pdf" stays as is, and an empty type leaves the name unchanged; an empty name with "pdf"
        // gives ".pdf".
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(type) || !name.endsWith("." + type)){
            if (!StringUtils.isEmpty(type))
            fileName = name + "." + type;
        }

        // An empty URL only shows a toast, and the handler is never called for it.
        if (StringUtils.isEmpty(url)) {
            dialog.dismiss();
            ToastUtils.showLong("下载路径为空");
            return;
        }

        // The prefix test also accepts "https" URLs; anything else reports failure to the handler
        // when one is given.
        if (!url.startsWith("http")) {
            dialog.dismiss();
            if (handler != null)
            fileHandler(false, "下载路径无效", "", handler);
            return;
        }
        OkHttpClient client = ProgressHelper.addProgress(null).connectTimeout(SERVICE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SERVICE_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);

        // A header is added only when its name is non-empty and its value is non-null.
        if (param != null && param.size() > 0) {
            for (ParamBean bean : param) {
                if (bean.getName() != null && !StringUtils.isEmpty(bean.getName()) && bean.getValue() != null && !StringUtils.isEmpty(bean.getName())) {
                    reqBuilder.addHeader(bean.getName(), bean.getValue());
                }
            }
        }
        // The token is read from the "localInfo" store and sent with the "TOKEN_USER:" prefix.
        final String token = AppSPManager.getValue("localInfo",String.class,"token");
        if (!StringUtils.isEmpty(token)){
            reqBuilder.addHeader("Authorization", "TOKEN_USER:" + token);
        }
        reqBuilder.addHeader("Accept","application/json");
        reqBuilder.addHeader("Referer","*.appvendor.example");
        reqBuilder.get();

        // Copied to a final variable so the anonymous callback below can read it.
        final String finalFileName = fileName;
        client.newCall(reqBuilder.build()).enqueue(new okhttp3.Callback() {
            // this download's handler: the static one is the latest download's
            private final CompletionHandler mHandler = handler;

            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                // The failure message is the exception's own message, which can be null.
                if (mHandler!=null)
                fileHandler(false,e.getMessage(),"",mHandler);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                File dir = null;
                try {
                    // A non-2xx status is turned into an IOException so it takes the same cleanup
                    // and reporting path in the catch block below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    dir = new File(FileUtils.getSandboxFilePath(activity));
                    if (!dir.exists()) {
                        // 目录不存在则创建
                        dir.mkdirs();
                    }
                    if (dir.isDirectory()) {
                        File file = new File(dir, finalFileName);
                        // Rejects a name whose resolved path leaves the sandbox directory, such as
                        // one containing "../", before any file is created.
                        if (!isInsideDir(dir, file)) {
                            is.close();
                            dialog.dismiss();
                            if (mHandler!=null)
                            fileHandler(false,"文件名无效","",mHandler);
                            return;
                        }
                        fos = new FileOutputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] content = new byte[1024];
                        int lenInt;
                        // Copies the body in 1024-byte chunks, flushing after each write, until
                        // read returns -1 at end of stream.
                        while ((lenInt = bis.read(content)) != -1) {
                            fos.write(content, 0, lenInt);
                            fos.flush();
                        }

                        fos.close();
                        bis.close();
                        is.close();
                        dialog.dismiss();
                        // Success is reported with the absolute path before media handling and
                        // opening, so later errors there do not change the reported result.
                        if (mHandler!=null){
                            fileHandler(true,"",file.getAbsolutePath(),mHandler);
                        }
                        FileTypeEnum typeEnum = FileTypeEnum.getEnumTypeByUrl(file.getAbsolutePath());
                        // Only files whose type, judged from the path, has the image name are
                        // inserted into the gallery; a FileNotFoundException there is logged and
                        // skipped.
                        if (typeEnum != null && !StringUtils.isEmpty(typeEnum.getName()) && typeEnum.getName().equals("图片") ){
                            try {
                                String path = file.getAbsolutePath();
                                MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, finalFileName, null);
                                //下载成功后发送广播，有自动扫描功能
                                Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath()));
                                activity.sendBroadcast(intentBroadcast);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        // Every saved file is scanned, not only images, so it becomes visible to
                        // media apps.
                        MediaScannerConnection.scanFile(activity, new String[]{
                                file.getAbsolutePath()}, null, null);

                        if (autoOpen) {
                            // From Android N on, the file is shared as a content URI from
                            // FileProvider with read permission granted, and the authority must
                            // match the provider declared for the app.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    Uri uri = FileProvider.getUriForFile(
                                            activity,
                                            CommonConstants.APPLICATION_ID + ".provider",
                                            file);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    String type = MIMETypeUtil.getMIMEType(file);
                                    intent.setDataAndType(uri, type);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtils.showLong("没找到合适的软件打开文档");
                                }
                            } else {
                                // Before Android N a plain file URI is passed, with NEW_TASK set
                                // on the intent.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Uri uri = Uri.fromFile(file);
                                    String type = MIMETypeUtil.getMIMEType(file);
                                    intent.setDataAndType(uri, type);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtils.showLong("没找到合适的软件打开文档");
                                }
                            }
                        }
                    } else {
                        Log.i("Fuck", "failed to create directory!");
                        // Thrown when the directory could not be created, so the catch block
                        // reports the failure.
                        throw new IOException("failed to create directory " + dir);
                    }
                } catch (IOException e) {
                    // 通知调用方下载失败
                    e.printStackTrace();
                    // Closes the output stream and response, dismisses the dialog and reports
                    // e.toString(), which includes the exception class name.
                    IOUtils.closeQuietly(fos);
                    response.close();
                    dialog.dismiss();
                    if (mHandler!=null)
                    fileHandler(false,e.toString(),"",mHandler);
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * stops a sibling such as "/files2/a" from matching the directory "/files".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Success JSON holds code, msg and data, while failure JSON holds only code and the error
     * message; handler must be non-null, which each caller checks first.
     */
    public static void fileHandler(boolean success, String errMsg, String data, CompletionHandler handler) {
        if (success) {
            JsonObject returnJson = new JsonObject();
            returnJson.addProperty("code",String.valueOf(JsonCode.SUCCESS.getCode()));
            returnJson.addProperty("msg",String.valueOf(JsonCode.SUCCESS.getName()));
            returnJson.addProperty("data",data);
            handler.complete(returnJson.toString());
        } else {
            JsonObject returnJson = new JsonObject();
            returnJson.addProperty("code", String.valueOf(JsonCode.SYS_ERROR.getCode()));
            returnJson.addProperty("msg", errMsg);
            handler.complete(returnJson.toString());
        }
    }
}
