/*
 * Hosts a web container fragment and keeps its offline web bundle current. At creation and on
 * later resumes it fetches a remote XML version descriptor and compares its VersionCode with the
 * larger of the stored and built-in codes; when the remote code is newer it shows an update
 * prompt. Accepting downloads a zip into the app sandbox, extracts it, points the WebView at the
 * extracted index.html and only then records the new version code. panterDialog and h5AlertDialog
 * also act as guards, so no new check starts while a prompt or a download dialog is on screen. It
 * also starts OpenInstall once the stored isAgreeYS flag is "1", passes install and wake-up data
 * to JumpNativieUtil, and lifts the WebView above the soft keyboard by changing its bottom margin.
 */
package com.jaldevo.digitaltransaction.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.jaldevo.digitaltransaction.R;
import com.jaldevo.library.common.BaseActivity;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.service.ParseXmlService;
import com.jaldevo.library.service.SSLCertificatesInit;
import com.jaldevo.library.ui.panterdialog.PanterDialog;
import com.jaldevo.library.ui.panterdialog.enums.Animation;
import com.jaldevo.library.ui.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.FileUtils;
import com.jaldevo.library.utils.JumpNativieUtil;
import com.jaldevo.library.utils.PermissionMgr;
import com.jaldevo.library.utils.StatusBarUtil;
import com.jaldevo.library.wbkit.ContainerH5Fragment2;
import com.jaldevo.library.wbkit.helper.progress.ProgressHelper;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements MainContract.View {
    /**
     * Presenter bound to this view in register and released in unRegister.
     */
    MainPresenter mainPresenter = new MainPresenter();
    /**
     * Non-cancelable progress dialog shown while the bundle downloads; while it is showing,
     * checkH5 returns without starting another check.
     */
    public AlertDialog h5AlertDialog;
    /**
     * Update prompt, created anew on every checkH5 call; while it is showing, updateH5 does
     * nothing.
     */
    PanterDialog panterDialog;

    /**
     * Web container added in onCreate; after extraction, unZip loads the new index page through
     * its activity's webView.
     */
    public ContainerH5Fragment2 containerH5Fragment = new ContainerH5Fragment2();
    /**
     * Marks the first onResume, which follows onCreate's own updateH5 call and so is skipped.
     */
    private boolean isfirst = true;
    /**
     * Minimum gap in milliseconds between lastRequestTime and a resume that triggers another
     * check.
     */
    private long INTERVAR = 3000;
    /**
     * Set once when the activity is constructed and not reassigned in this class, so every resume
     * more than 3 s after construction runs a check.
     */
    long lastRequestTime = TimeUtils.getNowMills();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitAllowingStateLoss lets the add proceed even if the activity state was already
        // saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, containerH5Fragment).
                commitAllowingStateLoss();
        CommonConstants.statusHeght = StatusBarUtil.getStatusHeight(this);
        StatusBarUtil.translucentStatusBar(this, true);
        // Both calls are gated inside: OpenInstall starts only when isAgreeYS is "1", and the
        // update check is skipped when isDistNet is set.
        initOpenInstall();
        updateH5();
        final View activityRootView = findViewById(R.id.activityRoot);
        // Runs on every layout pass, so the WebView's bottom margin follows the soft keyboard as
        // it opens and closes.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = activityRootView.getRootView().getHeight();
                // Height of the root view hidden below the visible frame, which is mostly the
                // keyboard when it is open.
                int keypadHeight = screenHeight - visibleFrame.bottom;
                // Anything over 15% of the root height counts as a keyboard. For example, a root
                // of 2000 px with a visible bottom of 1200 px gives 800 > 300, so the margin
                // becomes 800 px. A short system bar below the threshold resets the margin to 0.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ~ 0.2
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                    marginLayoutParams.bottomMargin = keypadHeight;
                    webView.setLayoutParams(marginLayoutParams);
                } else {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                    marginLayoutParams.bottomMargin = 0;
                    webView.setLayoutParams(marginLayoutParams);
                }
            }
        });
    }

    /**
     * Entry point for an update check. It skips while the update prompt is open and checks only
     * when CommonConstants.isDistNet is false.
     */
    private void updateH5() {
        if (panterDialog != null && panterDialog.isShowing()) {
            return;
        }
        if (!CommonConstants.isDistNet) {
            // Above Android 10 the check runs directly; on Android 10 and below it first asks for
            // storage permission through PermissionMgr.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                checkH5();
            } else {
                PermissionMgr.reqPermission(this,
                        "",
                        "资源更新功能需要使用存储权限，以方便您使用功能，同意授权？",
                        new PermissionMgr.PermissionGrantListener() {
                            @Override
                            public void permissionHasGranted(String permissionName) {
                                // The check runs only after the grant; a denial reaches the empty
                                // handler below, so no update happens this time.
                                checkH5();
                            }
                        }, new PermissionMgr.MultiPermissionDeniedListener() {
                            @Override
                            public void permissionHasDenied(String dealStrType, String permissionStr, String hasChecked) {

                            }
                        }, true, "3");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already called updateH5, so the first resume only clears the flag.
        if (isfirst) {
            isfirst = false;
        } else {
            // For example, a resume 2000 ms after construction is skipped, while one at 4000 ms
            // calls updateH5.
            if ((TimeUtils.getNowMills() - lastRequestTime) > INTERVAR) {
                updateH5();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
        // Only what == 100102 is handled. It reruns initOpenInstall, and the setup succeeds only
        // if isAgreeYS is "1" by then.
        switch (message.what) {
            case 100102:
                initOpenInstall();
                break;
            default:
                break;
        }
    }

    /**
     * Starts OpenInstall only when the localInfo preference isAgreeYS equals "1"; otherwise it
     * does nothing and can be retried through onEventBus.
     */
    private void initOpenInstall() {
        String isAgreeYS = AppSPManager.getValue("localInfo", String.class, "isAgreeYS");
        if (StringUtils.equals(isAgreeYS, "1")) {
            OpenInstall.clipBoardEnabled(false);
            OpenInstall.init(getContext());
            // Handles a wake-up carried by the launch intent; later intents arrive through
            // onNewIntent.
            OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
            OpenInstall.getInstall(new AppInstallListener() {
                @Override
                public void onInstallFinish(AppData appData, com.fm.openinstall.model.Error error) {
                    // A retryable error ends this callback without storing anything; other errors
                    // continue with whatever appData was given.
                    if (error != null) {
                        if (error.shouldRetry()) {
                            return;
                        }
                    }
                    // A null result is replaced by an empty AppData so that getData can be called
                    // below.
                    if (appData == null) {
                        appData = new AppData();
                    }
                    String bindData = appData.getData();
                    String openInstallInfo = AppSPManager.getValue("openinstall", String.class, "info");
                    // Install data is forwarded only when it is non-empty and differs from the
                    // last value saved under openinstall/info. Saving it first stops the same data
                    // from being dispatched again on later calls.
                    if (!StringUtils.isEmpty(bindData)) {
                        if (!StringUtils.equals(openInstallInfo, bindData)) {
                            AppSPManager.saveValue("openinstall", "info", bindData);
                            JumpNativieUtil.outscanResult(MainActivity.this, bindData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards every non-empty wake-up payload to JumpNativieUtil; unlike install data, it is not
     * compared with a stored value. Set to null in onDestroy.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            String bindData = appData.getData();
            if (!StringUtils.isEmpty(bindData)) {
                JumpNativieUtil.outscanResult(MainActivity.this, bindData);
            }
        }
    };

    /**
     * Fetches the version descriptor asynchronously and returns at once while a download dialog is
     * showing. A fresh update prompt is created on each call, so updateH5's guard sees the latest
     * one.
     */
    private void checkH5() {
        if (h5AlertDialog != null && h5AlertDialog.isShowing()) {
            return;
        }
        panterDialog = new PanterDialog(MainActivity.this);
        OkHttpClient client = new okhttp3.OkHttpClient();
        // One-element arrays act as output slots that SSLCertificatesInit.init fills.
        SSLSocketFactory[] sslSocketFactory = new SSLSocketFactory[1];
        X509TrustManager[] trustManager = new X509TrustManager[1];
        SSLCertificatesInit.init(sslSocketFactory, trustManager);
        client.newBuilder().connectTimeout(5, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory[0], trustManager[0])
                .writeTimeout(3000, TimeUnit.SECONDS)
                .readTimeout(3000, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // The descriptor is requested from CommonConstants.DIST_DOWNLOAD_URL with a Referer
        // header.
        Request request = new Request.Builder()
                .addHeader("Referer", "*.vendor-cloud.example")
                .url(CommonConstants.DIST_DOWNLOAD_URL)
                .build();
        // OkHttp runs these callbacks on a background thread, so every dialog change below goes
        // through runOnUiThread. A failed request is ignored and opens no dialog.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, and only a 200 response is parsed.
                String responseStr = response.body().string();
                if (response.code() == 200) {
                    ParseXmlService service = new ParseXmlService();
                    HashMap<String, String> remoteInfo = new HashMap<>();
                    InputStream is;
                    String versionInfoXml = "";
                    try {
                        // Cuts out the version_info element, with the closing tag kept by adding
                        // its 15-character length to the end index. If the opening tag is missing,
                        // indexOf gives -1 and substring throws, so versionInfoXml stays empty and
                        // nothing else happens.
                        versionInfoXml = responseStr.substring(responseStr.indexOf("<version_info>"),
                                responseStr.indexOf("</version_info>") + "</version_info>".length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!StringUtils.isEmpty(versionInfoXml)) {
                        is = new ByteArrayInputStream(versionInfoXml.getBytes());
                        try {
                            remoteInfo = service.parseXml(is);
                            // A missing or non-numeric VersionCode throws here and is handled by
                            // the outer catch.
                            int remoteVersionCode = Integer.parseInt(remoteInfo.get("VersionCode").toString());
                            String remoteVersionURL = remoteInfo.get("VersionURL");
                            String remoteVersionInfo = remoteInfo.get("VersionInfo");
                            String remoteVersionName = remoteInfo.get("VersionName");
                            // The local version is the larger of the stored code and the built-in
                            // CommonConstants.localDistVersion. For example, stored 3 and built-in
                            // 5 give 5, so a remote 6 prompts and a remote 5 does not.
                            int localDistVersion = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
                            if (localDistVersion <= CommonConstants.localDistVersion) {
                                localDistVersion = CommonConstants.localDistVersion;
                            }
                            if (remoteVersionCode > localDistVersion ) {
                                // The prompt is built on the main thread because this callback
                                // runs on OkHttp's thread.
                                runOnUiThread(() -> {
                                    // The prompt cannot be cancelled. Literal "/n" sequences in
                                    // the remote VersionInfo become HTML line breaks in its text.
                                    panterDialog.setHeaderBackground(R.mipmap.update_head)
                                            .setRadius(20)
                                            .setInfo1("发现新版本")
                                            .setInfo2("更新版本：V" + remoteVersionCode)
                                            .setInfo3(remoteVersionInfo.replaceAll("/n", "<br></br>"))
                                            .setUpdate(new OnDialogClickListener() {
                                                @Override
                                                public void onDialogButtonClicked(PanterDialog panterDialog) {
                                                    // The inflated progress layout becomes the body of
                                                    // the download dialog.
                                                    final View view = LayoutInflater.from(mContext).inflate(R.layout.pb, null);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            h5AlertDialog = new AlertDialog.Builder(mContext)
                                                                    .setTitle("资源加载中")
                                                                    .setCancelable(false)
                                                                    .setView(view)
                                                                    .create();
                                                            // With an empty VersionURL the dialog is created but
                                                            // never shown, and nothing is downloaded.
                                                            if (!StringUtils.isEmpty(remoteVersionURL)) {
                                                                h5AlertDialog.show();
                                                                OkHttpClient client = new okhttp3.OkHttpClient();
                                                                // The download client is built from the builder
                                                                // returned by ProgressHelper.addProgress, separate
                                                                // from the descriptor client.
                                                                client = ProgressHelper.addProgress(null)
                                                                        .connectTimeout(10, TimeUnit.SECONDS)
                                                                        .writeTimeout(3000, TimeUnit.SECONDS)
                                                                        .readTimeout(3000, TimeUnit.SECONDS)
                                                                        .retryOnConnectionFailure(true)
                                                                        .build();
                                                                Request.Builder requestBuilder = new Request.Builder();
                                                                requestBuilder.url(remoteVersionURL);
                                                                requestBuilder.addHeader("Accept", "application/json");
                                                                requestBuilder.addHeader("Referer", "*.vendor-cloud.example");
                                                                requestBuilder.get();
                                                                // Download callbacks also run off the main thread.
                                                                // Each path through them dismisses h5AlertDialog, so
                                                                // a later checkH5 is not blocked by it.
                                                                client.newCall(requestBuilder.build()).enqueue(new Callback() {
                                                                    @Override
                                                                    public void onFailure(Call call, IOException e) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (h5AlertDialog != null) {
                                                                                    h5AlertDialog.dismiss();
                                                                                }
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onResponse(Call call, Response response) throws IOException {
                                                                        InputStream is;
                                                                        try {
                                                                            // A non-2xx status becomes an IOException, so the
                                                                            // catch below closes the response and dismisses the
                                                                            // dialog.
                                                                            if (!response.isSuccessful()) {
                                                                                throw new IOException("HTTP " + response.code());
                                                                            }
                                                                            is = response.body().byteStream();
                                                                            byte[] buf = new byte[1024];
                                                                            int len = 0;
                                                                            FileOutputStream fos = null;
                                                                            // The bundle is written to dist.zip inside the
                                                                            // sandbox directory in 1 KB chunks, overwriting any
                                                                            // earlier file.
                                                                            String savePath = FileUtils.getSandboxFilePath(MainActivity.this);
                                                                            File file = new File(savePath);
                                                                            //判断目标文件所在的目录是否存在
                                                                            if (!file.exists()) {
                                                                                //如果目标文件所在的目录不存在，则创建父目录
                                                                                file.mkdirs();
                                                                            }
                                                                            // If the path is still not a directory, for example
                                                                            // because mkdirs failed, the download stops here and
                                                                            // the dialog is dismissed.
                                                                            if (file.isDirectory()) {
                                                                                File DistZipFile = new File(file, "dist.zip");
                                                                                fos = new FileOutputStream(DistZipFile);
                                                                                BufferedInputStream bis = new BufferedInputStream(is);
                                                                                while ((len = bis.read(buf)) != -1) {
                                                                                    fos.write(buf, 0, len);
                                                                                    fos.flush();
                                                                                }
                                                                                fos.close();
                                                                                bis.close();
                                                                                is.close();
                                                                            } else {
                                                                                Log.i("Fuck", "failed to create directory!");
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (h5AlertDialog != null) {
                                                                                            h5AlertDialog.dismiss();
                                                                                        }
                                                                                    }
                                                                                });
                                                                                return;
                                                                            }

                                                                            // Extraction replaces the dist folder and reloads
                                                                            // the WebView. The new VersionCode is stored only if
                                                                            // extraction returns normally, so after a failure
                                                                            // the old code remains and the next check offers the
                                                                            // update again.
                                                                            unZip(FileUtils.getSandboxFilePath(MainActivity.this) + "dist.zip", FileUtils.getSandboxFilePath(MainActivity.this) + "dist");
                                                                            AppSPManager.saveValue("distInfo", "VersionCode", remoteVersionCode);
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (h5AlertDialog != null) {
                                                                                        h5AlertDialog.dismiss();
                                                                                    }
                                                                                }
                                                                            });
                                                                        } catch (IOException e) {
                                                                            // IO errors from the download, the file writes or
                                                                            // unZip all end here.
                                                                            response.close();
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (h5AlertDialog != null) {
                                                                                        h5AlertDialog.dismiss();
                                                                                    }
                                                                                }
                                                                            });
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    });
                                                }
                                            })
                                            .withAnimation(Animation.SLIDE)
                                            .isCancelable(false)
                                            .show();
                                });
                            }

                        } catch (Exception e) {
                            // Parsing, number and lookup failures in the descriptor end here, and
                            // no prompt is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (h5AlertDialog != null) {
                                        h5AlertDialog.dismiss();
                                    }
                                }
                            });
                            e.printStackTrace();
                        }
                    }

                }

            }
        });
    }

    /**
     * Deletes dest entirely, so no files from an older bundle survive, then extracts the zip at
     * src into it and loads the extracted index page into the container's WebView. IOException is
     * rethrown so that the caller skips recording the new version.
     */
    public void unZip(String src, String dest) throws IOException {
        FileInputStream fis = null;
        OutputStream os = null;
        ZipArchiveInputStream zais = null;
        File destDir = new File(dest);
        if (destDir.exists()) {
            com.blankj.utilcode.util.FileUtils.delete(destDir);
        }

        try {
            File source = new File(src);
            fis = new FileInputStream(source);
            zais = new ZipArchiveInputStream(fis);
            ArchiveEntry archiveEntry = null;

            // getNextEntry returns null after the last entry, which ends the loop.
            while ((archiveEntry = zais.getNextEntry()) != null) {

                // Entries whose data commons-compress cannot read, such as encrypted ones or
                // unsupported compression methods, are skipped instead of failing the whole
                // extraction.
                if (!zais.canReadEntryData(archiveEntry)) {
                    continue;
                }
                String fileName = archiveEntry.getName();
                // skip entries that would escape the target directory
                if (fileName.contains("../")) {
                    continue;
                }
                // Each entry path is resolved relative to dest.
                File entryFile = new File(dest, fileName);
                if (archiveEntry.isDirectory()) {
                    if (!entryFile.isDirectory()) {
                        if (!entryFile.mkdirs()) {
                            throw new IOException("failed to create directory " + entryFile);
                        }
                    }
                } else {
                    // if the entry is a file, extract it
                    File parent = entryFile.getParentFile();
                    // A file entry may come before or without its directory entry, so its parent
                    // directory is created here.
                    if (!parent.isDirectory()) {
                        if (!parent.mkdirs()) {
                            throw new IOException("failed to create directory " + parent);
                        }
                    }
                    OutputStream output = new FileOutputStream(entryFile);
                    // Kept in os so the finally block can close it if the copy throws partway
                    // through.
                    os = output;
                    // Copies only the current entry, because the zip stream reports end of data at
                    // each entry boundary.
                    IOUtils.copy(zais, output);
                    output.flush();
                    output.close();
                }
            }
            String indexURL = "file://" + FileUtils.getSandboxFilePath(getContext()) + "dist/dist/index.html";
            // WebView calls must run on the main thread, but unZip is called from the download
            // callback thread.
            runOnUiThread(() -> containerH5Fragment.baseActivity.webView.loadUrl(indexURL));
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that checkH5's handler dismisses the dialog and does not save the new
            // version code.
            throw e;
        } finally {
            // Closes the last entry stream, then the zip stream, then the file stream; a failure
            // while closing is only logged.
            try {
                if (os != null) {
                    os.close();
                }
                if (zais != null) {
                    zais.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running activity may carry its own wake-up data, so it is
        // passed to OpenInstall as well.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the wake-up handler and closes any open download dialog so it does not outlive the
        // activity window.
        wakeUpAdapter = null;
        if (h5AlertDialog != null) {
            h5AlertDialog.dismiss();
        }
    }

    @Override
    public void register() {
        // Attaches this activity as the presenter's view; unRegister detaches it.
        mainPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        mainPresenter.detachView();
    }

    @Override
    public int layoutID() {
        // Layout resource handed to BaseActivity; onCreate looks up activityRoot and
        // fragment_container in it.
        return R.layout.layout_webview;
    }

}
