/*
 * Opens ContainerH5Activity, always passing the target as the "url" extra and the title as the
 * "name" extra. There are three entry points: a fixed debug asset page, any given URL unchanged,
 * and a native-route helper. The helper opens http(s) URLs directly and otherwise treats the value
 * as a route in the hash fragment of the local web bundle. It picks the bundle with the same
 * version and file check as ContainerH5Fragment2.
 */
package com.jaldevo.library.wbkit;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.utils.AppSPManager;
import com.jaldevo.library.utils.FileUtils;

import java.io.File;

public class ContainerH5Util {
    /**
     * Opens the bundled debug page with a fixed title.
     */
    public static void openDebugH5(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ContainerH5Activity.class);
        intent.putExtra("url", "file:///android_asset/jswebview.html");
        intent.putExtra("name", "调试环境");
        context.startActivity(intent);
    }

    /**
     * Passes url and name through unchecked; a null url reaches the activity as is.
     */
    public static void openPublicH5(Context context, String url, String name){
        Intent intent = new Intent();
        intent.setClass(context, ContainerH5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    public static void NativetoPublicH5(Context context, String url, String name){
        // Any string starting with "http" counts as remote, which also covers "https".
        if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setClass(context, ContainerH5Activity.class);
            intent.putExtra("url", url);
            intent.putExtra("name", name);
            context.startActivity(intent);
        } else {
            // With the network bundle enabled, the route is passed on unchanged instead of being
            // joined to a local file.
            if (!CommonConstants.isDistNet) {
                int distVersion = AppSPManager.getValue("distInfo", Integer.class, "VersionCode");
                if (CommonConstants.localDistVersion >= distVersion) {
                    url = "file:///android_asset/dist/index.html#/" + url;
                } else {
                    File file = new File(FileUtils.getSandboxFilePath(context) + "dist/dist/index.html");
                    if (file.exists()) {
                        url = "file://" + FileUtils.getSandboxFilePath(context) + "dist/dist/index.html#/" + url;
                    } else {
                        url = "file:///android_asset/dist/index.html#/" + url;
                    }
                }
            }

            Intent intent = new Intent();
            intent.setClass(context, ContainerH5Activity.class);
            intent.putExtra("url", url);
            // Route pages always get an empty title here.
            intent.putExtra("name", "");
            context.startActivity(intent);
        }
    }
}
