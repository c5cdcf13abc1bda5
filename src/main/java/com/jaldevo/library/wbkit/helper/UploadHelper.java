/*
 * Uploads one file as the multipart form field "file" in a POST request and reports the result to
 * a CompletionHandler as a JSON string. When compression is requested and the file's type is the
 * image type, judged by name and then by path, BitmapUtil's compressed output is uploaded instead.
 * The target URL is used as is when it starts with "http", otherwise it is appended to
 * CommonConstants.WEB_URL, with "pic/upload" as the default. A 2xx response returns SUCCESS plus
 * the body's fields, and other outcomes return FAIL with a fixed message. A non-cancelable spinner
 * dialog stays up until the callback ends.
 */
package com.jaldevo.library.wbkit.helper;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.common.CommonConstants;
import com.jaldevo.library.service.RspCheckInterceptor;
import com.jaldevo.library.service.TokenIntercepter;
import com.jaldevo.library.utils.FileTypeEnum;
import com.jaldevo.library.wbkit.CompletionHandler;
import com.jaldevo.library.wbkit.helper.progress.ProgressHelper;
import com.jaldevo.library.wbkit.jsapi.JsonCode;
import com.jaldevo.library.wbkit.jsapi.ParamBean;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHelper {

    /**
     * The handler may be null; then no result is sent, but the dialog is still dismissed when the
     * call ends.
     */
    public static void upload(FragmentActivity activity, String url, File mediaFile, final CompletionHandler handler,boolean isPicCompress,List<ParamBean> param){
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("上传");
        dialog.setMessage("正在上传，请稍后...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的样式为圆圈的样式
        dialog.setCancelable(false);//设置进度条是否可以按退回键取消
        dialog.show();


        File file= mediaFile;
        List<Protocol> protocols = new ArrayList<>();
        // The type is checked first from the file name and then from the full path; in either case
        // the path returned by compressImage replaces the file that is uploaded.
        if (isPicCompress){
            FileTypeEnum typeEnum = FileTypeEnum.getEnumTypeByUrl(mediaFile.getName());
            if (typeEnum != null && !StringUtils.isEmpty(typeEnum.getName()) && typeEnum.getName().equals("图片")  ){
                String outPath = BitmapUtil.compressImage(activity,mediaFile.getPath());
                file = new File(outPath);
            }else{
                FileTypeEnum typeImageEnum = FileTypeEnum.getEnumTypeByUrl(mediaFile.getPath());
                if (typeImageEnum != null && !StringUtils.isEmpty(typeImageEnum.getName()) && typeImageEnum.getName().equals("图片") ){
                    String outPath = BitmapUtil.compressImage(activity,mediaFile.getPath());
                    file = new File(outPath);
                }
            }
        }
        // Restricts the client to HTTP/1.1 only.
        protocols.add(Protocol.HTTP_1_1);
        // Connect, write and read timeouts are each 20 seconds, and both interceptors run on every
        // call from this client.
        OkHttpClient client = ProgressHelper.addProgress(null)
                .connectTimeout(20,TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000,TimeUnit.MILLISECONDS)
                .protocols(protocols)
                .addInterceptor(new TokenIntercepter())
                .addInterceptor(new RspCheckInterceptor())
                .build();
        RequestBody mediaBody = RequestBody.create(MediaType.parse("application/offset+octet-stream"),file);//创建提交的请求体
        RequestBody multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), mediaBody).build();
        Request.Builder reqBuilder = new Request.Builder();//请求体创建器
        if (!StringUtils.isEmpty(url)){
            if (url.startsWith("http")){
                reqBuilder.url(url);
            }else{
                reqBuilder.url(CommonConstants.WEB_URL+url);
            }
        }else{
            reqBuilder.url(CommonConstants.WEB_URL + "pic/upload");//服务器路径
        }

        // A header is added only when its name is non-empty and its value is non-null.
        if (param != null && param.size() >0){
            for (ParamBean bean:param){
                if (bean.getName()!= null && !StringUtils.isEmpty(bean.getName()) && bean.getValue() != null && !StringUtils.isEmpty(bean.getName())){
                    reqBuilder.addHeader(bean.getName(),bean.getValue());
                }
            }
        }
        reqBuilder.addHeader("content-type", "application/json");
        reqBuilder.post(multiBody);//参数
        client.newCall(reqBuilder.build()).enqueue(new Callback() {//请求
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached from onResponse when reading the body fails; it reports FAIL and
                // dismisses the dialog.
                if (handler != null){
                    JsonObject returnJson = new JsonObject();
                    returnJson.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
                    returnJson.addProperty("msg","上传失败");
                    handler.complete(returnJson.toString());
                }
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (handler != null){
                    // Only status codes 200 to 299 count as success.
                    if (response.code()<300 && response.code()>=200) {
                        JsonObject returnJson = new JsonObject();
                        returnJson.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                        returnJson.addProperty("msg", "上传成功");
                        JSONObject body = null;
                        try {
                            body = new JSONObject(response.body().string());
                            Iterator<String> iterator = body.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Copies each body field except "code" and "message" as a string,
                                // so the returned code stays SUCCESS; for
                                // {"code":0,"message":"ok","url":"u"} only url="u" is added.
                                if (!StringUtils.isEmpty(key) && !key.equals("code") && !key.equals("message") ) {
                                    returnJson.addProperty(key, body.opt(key).toString());
                                }
                            }
                        } catch (JSONException e) {
                            // Unparseable JSON is only logged, and the upload is still reported as
                            // a success without extra fields.
                            e.printStackTrace();
                        } catch (IOException e) {
                            onFailure(call, e);
                            // Returns after onFailure so no second result is sent to the handler.
                            return;
                        }
                        handler.complete(returnJson.toString());

                    } else if (response.message().equalsIgnoreCase("API rate limit exceeded")) {
                        JsonObject returnJson = new JsonObject();
                        returnJson.addProperty("code", String.valueOf(JsonCode.FAIL.getCode()));
                        returnJson.addProperty("msg", "目前流量拥堵，请稍后再试");
                        handler.complete(returnJson.toString());
                    } else {
                        JsonObject returnJson = new JsonObject();
                        returnJson.addProperty("code",String.valueOf(JsonCode.FAIL.getCode()));
                        returnJson.addProperty("msg","上传失败");
                        handler.complete(returnJson.toString());
                    }
                }
                // Runs for every response that reaches here, whether or not a handler was given.
                response.close();
                dialog.dismiss();
            }
        });
    }
}
