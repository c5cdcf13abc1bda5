/*
 * Handles Android runtime permissions by numeric codes "1" to "9". Each code stands for a group of
 * manifest permissions and a display name, and the outcome of each code is recorded in the
 * "permissonInfo" store through AppSPManager. The four static lists are parallel: index i holds
 * code i+1, its store key, its display name and its manifest permissions, so every lookup turns a
 * code into an index with indexOf and reads the other lists at that index. Both reqPermission
 * overloads first check the activity and collect the permissions still missing. They then choose
 * between an explanation dialog with a system request and a go-to-settings dialog, based on the
 * stored state read through judgePermisson and getStore. Results come back through the grant or
 * denial listener, either at once or from a dialog button. Stored states are "0" never asked, "1"
 * granted and "2" denied.
 */
package com.jaldevo.library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.ui.panterdialog.PermissonDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//权限存储状态：0 初始    1代表同意   2代表拒绝
public class PermissionMgr {

    //权限枚举
    private static final List<String> permission = Arrays.asList("1","2","3","4","5","6","7","8","9");
    //权限SP存储Key
    private static final List<String> permissionStoreKey = Arrays.asList("LocationPermisson","CarmeraPermisson","AlbumPermisson","SDCardPermisson","CallPhonePermisson","AudioPermisson","AppPermisson","SendMsgPermisson","NetStatePermisson");
    //弹窗中显示的权限名称
    private static final List<String> permissionName = Arrays.asList("定位","相机、存储","相册、存储","存储","电话","录音、存储",
            "读取应用列表","短信","网络状态");
    //权限的具体内容
    private static final List<List<String>> permissionType = Arrays.asList(
            Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION),
            Arrays.asList(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),
            Arrays.asList(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),
            Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),
            Arrays.asList(Manifest.permission.CALL_PHONE),
            Arrays.asList(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),
            Arrays.asList(Manifest.permission.QUERY_ALL_PACKAGES),
            Arrays.asList(Manifest.permission.SEND_SMS),
            Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE)
    );

    /**
     * Callback for the case where nothing requested is missing or the system request was granted;
     * every call in this class passes an empty string.
     */
    public interface PermissionGrantListener {
        void permissionHasGranted(String permissionName);
    }
    public interface PermissionDeniedListener {
        void permissionHasDenied(String dealStrType);
    }
    /**
     * Denial callback used by both overloads. dealStrType is the forPermission_dealError text.
     * permissionStr is the requested code (single overload) or the comma-joined codes of groups
     * with a missing permission (multi overload). hasChecked tells where the denial came from: "0"
     * no dialog allowed, "1" system request refused, "2" explanation dialog closed, "3"
     * go-to-settings dialog closed or a repeated refusal.
     */
    public interface MultiPermissionDeniedListener {
        void permissionHasDenied(String dealStrType,String permissionStr,String hasChecked);
    }

    /**
     * Opens this app's system details page, where the user can switch permissions by hand; the
     * "package" URI built from the package name selects the app.
     */
    private static void goIntentSetting(Activity pActivity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", pActivity.getPackageName(), null);
        intent.setData(uri);
        try {
            pActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //多个权限申请
    public static void reqPermission(final FragmentActivity activity,final String tipText,final String contentText,
                                     final PermissionGrantListener listener, final MultiPermissionDeniedListener diniedListener,final boolean isShowToast,final JSONArray jsonArray) {
        // Multi-code request. A null, finishing or destroyed activity ends the call without
        // invoking any listener, because the dialogs and RxPermissions both need a live activity.
        if (!checkActivityValid(activity)) {
            return;
        }
        // permissionList gathers the manifest permissions of every recognised code, and
        // haveCollectList keeps the recognised codes themselves. Empty or unknown entries and JSON
        // read errors are skipped, so ["1","x","8"] yields both location permissions plus
        // SEND_SMS, with codes "1" and "8".
        List<String> permissionList = new ArrayList<>();
        List<String> haveCollectList = new ArrayList<>();
        String permissionStr = "";
        for(int j=0; j<jsonArray.length(); j++){
            try {
                permissionStr = jsonArray.getString(j);
                if(!StringUtils.isEmpty(permissionStr)){
                    int index = permission.indexOf(permissionStr);
                    if(index >= 0 && index < permissionType.size()){
                        permissionList.addAll(permissionType.get(index));
                        haveCollectList.add(permissionStr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Overlapping groups are not merged: codes "2" and "3" both add CAMERA and the two storage
        // permissions, so the array can hold duplicates that are checked and requested more than
        // once.
        String[] permissons = permissionList.toArray(new String[permissionList.size()]);
        final List<String> missingPermission=new ArrayList<String>();
        String permissionStrType = "";
        String permissionNameStr = "";
        for (String permisson : permissons) {
            // For each permission not yet granted, every requested group containing it adds its
            // display name and code once. With codes "2" and "6" requested, a missing CAMERA gives
            // the name "相机、存储" and code "2"; a missing WRITE_EXTERNAL_STORAGE then adds "录音、存储"
            // and "6", giving "2,6".
            if (ContextCompat.checkSelfPermission(activity,permisson) != PackageManager.PERMISSION_GRANTED) {
                for(int i=0; i < permissionType.size(); i++){
                    //如果包含某个权限
                    if(permissionType.get(i).contains(permisson) && i < permission.size() && haveCollectList.contains(""+(i+1))){
                        if(!StringUtils.isEmpty(permissionNameStr)){
                            if(!permissionNameStr.contains(permissionName.get(i))){
                                permissionNameStr = permissionNameStr + "、" + permissionName.get(i);
                            }
                        }else{
                            permissionNameStr = permissionName.get(i);
                        }

                        if(!StringUtils.isEmpty(permissionStrType)){
                            if(!permissionStrType.contains(permission.get(i))){
                                permissionStrType = permissionStrType+","+permission.get(i);
                            }
                        }else{
                            permissionStrType = permission.get(i);
                        }

                    }
                }
                // From Android 11 (API R) on, the two storage permissions count as missing only
                // when the app lacks all-files access, as reported by isExternalStorageManager.
                // Every other permission, and every permission on older versions, is missing
                // whenever checkSelfPermission does not report it granted.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    if ("android.permission.READ_EXTERNAL_STORAGE".equals(permisson) ||
                            "android.permission.WRITE_EXTERNAL_STORAGE".equals(permisson)) {
                        if(!Environment.isExternalStorageManager()){
                            missingPermission.add(permisson);
                        }
                    } else {
                        missingPermission.add(permisson);
                    }
                }else{
                    missingPermission.add(permisson);
                }
            }
        }
        // When nothing is missing, the grant listener fires at once, with no dialog shown and no
        // stored state written.
        if(missingPermission.isEmpty()){
            if (listener!=null) {
                listener.permissionHasGranted("");
            }
        } else {
            // The substring check above cannot stop overlapping group names from repeating a
            // piece, so the string is split on "、" and rebuilt from the first occurrence of each
            // piece: "相机、存储、录音、存储" becomes "相机、存储、录音".
            if(!StringUtils.isEmpty(permissionNameStr)){
                String [] allNames=permissionNameStr.split("、");
                List<String> distinctNames = new ArrayList<>();
                //去掉重复的权限名称
                for(int i=0;i<allNames.length;i++){
                    boolean isRepeat = false;
                    for(int j=0;j<distinctNames.size();j++){
                        if(distinctNames.get(j).equals(allNames[i])){
                            isRepeat = true;
                            break;
                        }
                    }
                    if(!isRepeat){
                        distinctNames.add(allNames[i]);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for(String str:distinctNames){
                    if(sb.length()>0){
                        sb.append("、");
                    }
                    sb.append(str);
                }
                permissionNameStr = sb.toString();
            }

            // The dialog flow runs only when isShowToast is set; otherwise the else branch below
            // reports the denial directly.
            if(isShowToast){
                //判断是否已请求过
                boolean isHaveQuestion = false;
                // A requested code whose stored state is "1" or "2" and which appears among the
                // missing codes means the user has answered before, and the go-to-settings dialog
                // replaces the system request. The contains test works by substring, so "6"
                // matches inside "2,6".
                for(int j=0; j<jsonArray.length(); j++){
                    try {
                        String requestedPermissionStr = jsonArray.getString(j);
                        String storedState = PermissionMgr.judgePermisson(requestedPermissionStr);
                        if (!StringUtils.equals(storedState,"0") && permissionStrType.contains(requestedPermissionStr)) {
                            isHaveQuestion = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Effectively final copy so the click handlers can capture the code string, which
                // was reassigned while it was built.
                String finalPermissionStrType = permissionStrType;
                // Path for codes answered before. Closing the dialog reports hasChecked "3". The
                // confirm button, relabelled forPermission_gosetting, only opens the settings page
                // and calls no listener, and no stored state changes.
                if(isHaveQuestion){
                    PermissonDialog dialog = new PermissonDialog(activity);
                    dialog.setTipText(activity.getResources().getString(R.string.forPermission_tips)).setContentText(activity.getResources().getString(R.string.forPermission_msg1) + permissionNameStr + activity.getResources().getString(R.string.forPermission_msg2)).show();
                    dialog.closeButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(diniedListener!=null){
                                        diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),finalPermissionStrType,"3");
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.sureButton.setText(activity.getResources().getString(R.string.forPermission_gosetting));
                    dialog.sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    goIntentSetting(activity);
                                }
                            });
                        }
                    });
                }else {
                    // First-request path. The dialog uses the caller's tipText and contentText
                    // when they are non-empty; otherwise it shows the default tip and the missing
                    // names placed between forPermission_msg3 and forPermission_msg4.
                    PermissonDialog dialog = new PermissonDialog(activity);
                    dialog.setTipText(!StringUtils.isEmpty(tipText)?tipText:activity.getResources().getString(R.string.forPermission_tips)).setContentText(!StringUtils.isEmpty(contentText)?contentText:(activity.getResources().getString(R.string.forPermission_msg3) + permissionNameStr + activity.getResources().getString(R.string.forPermission_msg4))).show();
                    dialog.closeButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(diniedListener!=null){
                                        // Closing the explanation dialog counts as a refusal with
                                        // hasChecked "2", and no stored state is written, so the
                                        // next call still treats the codes as never asked.
                                        diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),finalPermissionStrType,"2");
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // The request covers the whole permissons array, including
                                    // entries already granted and duplicates, and RxPermissions
                                    // reports a single Boolean for all of them.
                                    RxPermissions rxPermissions = new RxPermissions(activity);
                                    rxPermissions.request(permissons).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            if (granted) {
                                                // On grant, each requested group with at least one
                                                // permission in missingPermission is stored as "1".
                                                // Groups whose permissions were all held already
                                                // keep their stored state, and the size checks keep
                                                // the parallel-list reads in range.
                                                for(int i=0; i<permissionType .size(); i++){
                                                    for(String manifestPermission : permissionType.get(i)){
                                                        if(missingPermission.contains(manifestPermission) && i < permissionName.size() && i < permissionStoreKey.size() && haveCollectList.contains(permission.get(i))){
                                                            AppSPManager.saveValue("permissonInfo",permissionStoreKey.get(i),"1");
                                                        }
                                                    }
                                                }
                                                if(listener != null){
                                                    listener.permissionHasGranted("");
                                                }
                                            } else {
                                                // On refusal, the same groups are stored as "2", so
                                                // a later call takes the go-to-settings path for
                                                // them. hasChecked "1" is reported with the missing
                                                // codes.
                                                for(int i=0; i<permissionType .size(); i++){
                                                    for(String manifestPermission : permissionType.get(i)){
                                                        if(missingPermission.contains(manifestPermission) && i < permissionName.size() && i < permissionStoreKey.size() && haveCollectList.contains(permission.get(i))){
                                                            AppSPManager.saveValue("permissonInfo",permissionStoreKey.get(i),"2");
                                                        }
                                                    }
                                                }
                                                if(diniedListener != null){
                                                    diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),finalPermissionStrType,"1");
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }else{
                // With isShowToast false, no UI appears. The denial is reported with hasChecked
                // "0", and stored states stay untouched.
                if(diniedListener != null){
                    diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),permissionStrType,"0");
                }
            }
        }
    }
    //单个权限申请
    public static void reqPermission(final FragmentActivity activity,final String tipText,final String contentText,
                                     final PermissionGrantListener listener, final MultiPermissionDeniedListener diniedListener, final boolean isShowToast,final String permissionStr) {
        // Single-code request, following the same steps as the multi-code overload for one group.
        // It also needs a live activity.
        if (!checkActivityValid(activity)) {
            return;
        }
        // An empty or unknown code leaves the list empty, so nothing counts as missing and, on API
        // 21 and above, the grant listener fires with "".
        List<String> permissionList = new ArrayList<>();
        if(!StringUtils.isEmpty(permissionStr)){
            int index = permission.indexOf(permissionStr);
            if(index >= 0 && index < permissionType.size()){
                permissionList.addAll(permissionType.get(index));
            }
        }

        String[] permissons = permissionList.toArray(new String[permissionList.size()]);
        final List<String> missingPermission=new ArrayList<String>();
        String permissionNameStr = "";
        // Below Android 5.0 (API 21) the whole body is skipped, and neither listener is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String permisson : permissons) {
                if (ContextCompat.checkSelfPermission(activity,permisson) != PackageManager.PERMISSION_GRANTED) {
                    if(!StringUtils.isEmpty(permissionStr)){
                        // parseInt cannot fail here. This branch runs only when permissons is
                        // non-empty, which requires permissionStr to be one of "1" to "9"; code
                        // "5", for example, gives index 4 and the name "电话".
                        int index = Integer.parseInt(permissionStr);
                        if(index-1 >= 0 && permissionName.size()>index-1){
                            permissionNameStr = permissionName.get(index-1);
                        }
                    }
                    // Same storage rule as in the multi-code overload: from API R on, the storage
                    // permissions are missing only without all-files access.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        if ("android.permission.READ_EXTERNAL_STORAGE".equals(permisson) ||
                                "android.permission.WRITE_EXTERNAL_STORAGE".equals(permisson)) {
                            if(!Environment.isExternalStorageManager()){
                                missingPermission.add(permisson);
                            }
                        } else {
                            missingPermission.add(permisson);
                        }
                    }else{
                        missingPermission.add(permisson);
                    }
                }
            }
            if(missingPermission.isEmpty()){
                if (listener!=null) {
                    listener.permissionHasGranted("");
                }
            } else {
                if(isShowToast){
                    // Stored state "0" leads to the explanation dialog and the system request. "1"
                    // or "2" leads to the go-to-settings dialog, including a group stored as "1"
                    // whose permission is no longer held.
                    String storedState = PermissionMgr.judgePermisson(permissionStr);

                    if(StringUtils.equals(storedState,"0")){
                        PermissonDialog dialog = new PermissonDialog(activity);
                        dialog.setTipText(!StringUtils.isEmpty(tipText)?tipText:activity.getResources().getString(R.string.forPermission_tips)).setContentText(!StringUtils.isEmpty(contentText)?contentText:(activity.getResources().getString(R.string.forPermission_msg3) + permissionNameStr + activity.getResources().getString(R.string.forPermission_msg4))).show();
                        dialog.closeButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(diniedListener != null){
                                            diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),permissionStr,"2");
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        // Effectively final copy of the display name so the nested result handler
                        // can reuse it in a second dialog.
                        String finalPermissionNameStr = permissionNameStr;
                        dialog.sureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        RxPermissions rxPermissions = new RxPermissions(activity);
                                        // The request covers every permission of the group, not
                                        // only the missing ones.
                                        rxPermissions.request(permissons).subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean granted) throws Exception {
                                                if(granted){

                                                    // On grant, only the group whose code equals
                                                    // permissionStr is stored as "1", even if another
                                                    // group shares its permissions.
                                                    for(int i=0; i<permissionType .size(); i++){
                                                        for(String manifestPermission : permissionType.get(i)){
                                                            if(missingPermission.contains(manifestPermission) && i < permissionName.size() && i < permissionStoreKey.size() && permission.get(i).equals(permissionStr)){
                                                                AppSPManager.saveValue("permissonInfo",permissionStoreKey.get(i),"1");
                                                            }
                                                        }
                                                    }
                                                    if (listener!=null) {
                                                        listener.permissionHasGranted("");
                                                    }
                                                }else{
                                                    // The stored state is read again when the result
                                                    // arrives. If it is "2", the refusal counts as a
                                                    // repeat: hasChecked "3" is reported and a
                                                    // go-to-settings dialog appears whose buttons call
                                                    // no listener. The early return skips rewriting the
                                                    // stored state and reporting "1".
                                                    String storedState = PermissionMgr.judgePermisson(permissionStr);
                                                    if (StringUtils.equals(storedState,"2")) {
                                                        if(diniedListener != null){
                                                            diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),permissionStr,"3");
                                                        }
                                                        PermissonDialog settingDialog = new PermissonDialog(activity);
                                                        settingDialog.setTipText(!StringUtils.isEmpty(tipText)?tipText:activity.getResources().getString(R.string.forPermission_tips)).setContentText(activity.getResources().getString(R.string.forPermission_msg1) + finalPermissionNameStr + activity.getResources().getString(R.string.forPermission_msg2)).show();
                                                        settingDialog.closeButton.setOnClickListener(new View.OnClickListener(){
                                                            @Override
                                                            public void onClick(View v){
                                                                settingDialog.dismiss();
                                                            }
                                                        });
                                                        settingDialog.sureButton.setText(activity.getResources().getString(R.string.forPermission_gosetting));
                                                        settingDialog.sureButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                settingDialog.dismiss();
                                                                goIntentSetting(activity);
                                                            }
                                                        });
                                                        return;
                                                    }

                                                    // First refusal: the group is stored as "2", so the
                                                    // next call goes straight to the go-to-settings
                                                    // dialog, and hasChecked "1" is reported.
                                                    for(int i=0; i<permissionType .size(); i++){
                                                        for(String manifestPermission : permissionType.get(i)){
                                                            if(missingPermission.contains(manifestPermission) && i < permissionName.size() && i < permissionStoreKey.size() && permission.get(i).equals(permissionStr)){
                                                                AppSPManager.saveValue("permissonInfo",permissionStoreKey.get(i),"2");
                                                            }
                                                        }
                                                    }
                                                    if(diniedListener != null){
                                                        diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),permissionStr,"1");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }else{
                        // Path for a code answered before. Closing the dialog reports hasChecked
                        // "3", and the relabelled confirm button only opens the app settings page.
                        PermissonDialog dialog = new PermissonDialog(activity);
                        dialog.setTipText(!StringUtils.isEmpty(tipText)?tipText:activity.getResources().getString(R.string.forPermission_tips)).setContentText(activity.getResources().getString(R.string.forPermission_msg1) + permissionNameStr + activity.getResources().getString(R.string.forPermission_msg2)).show();
                        dialog.closeButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(diniedListener != null){
                                            diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),permissionStr,"3");
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.sureButton.setText(activity.getResources().getString(R.string.forPermission_gosetting));
                        dialog.sureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        goIntentSetting(activity);
                                    }
                                });
                            }
                        });
                    }
                }else{
                    // With isShowToast false, the denial is reported with hasChecked "0" and no
                    // dialog or stored state change.
                    if(diniedListener != null){
                        diniedListener.permissionHasDenied(activity.getResources().getString(R.string.forPermission_dealError),permissionStr,"0");
                    }
                }
            }
        }
    }
    //判断是否是第一次请求：0 首次  1代表同意   2代表拒绝
    public static String judgePermisson(String permissionStr){
        // Turns a code into its store key through the parallel lists and reads the normalised
        // state; "4", for example, reads "SDCardPermisson". An empty or unknown code returns "0",
        // so it is treated as never asked.
        if(!StringUtils.isEmpty(permissionStr)){
            int index = permission.indexOf(permissionStr);
            if(index >= 0 && index < permissionStoreKey.size()){
                return getStore(permissionStoreKey.get(index));
            }
        }
        return "0";
    }

    public static String getStore(String key){
        // Normalises the raw stored value: null or empty gives "0", exactly "1" gives "1", and any
        // other value counts as "2", a denial.
        String permissionStoreResult = AppSPManager.getValue("permissonInfo",String.class,key);
        if(StringUtils.isEmpty(permissionStoreResult)){
            return "0";
        }else{
            if(StringUtils.equals(permissionStoreResult,"1")){
                return "1";
            }else{
                return "2";
            }
        }
    }

    private static boolean checkActivityValid(Activity activity) {
        // isDestroyed is called only from API 17 (JELLY_BEAN_MR1), where it first exists; on older
        // versions, only the null and isFinishing checks apply.
        if (activity==null||activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return false;
        }
        return true;
    }
}
