/*
 * Starts a face verification with the com.alipay.face SDK for a certify ID typed by the user, and
 * logs the outcome. onCreate first calls ZIMFacade.getMetaInfos. It then wires the start button.
 * On each click the text field is read, and an empty ID shows a toast and stops. Otherwise
 * ZIMFacadeBuilder launches verification, and its callback maps the response code to a log line.
 */
package com.jaldevo.digitaltransaction.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.blankj.utilcode.util.ToastUtils;
import com.jaldevo.digitaltransaction.R;
import com.jaldevo.library.common.BaseActivity;

public class AliActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZIMFacade.getMetaInfos(this);
        Button btnStartVerify = (Button) findViewById(R.id.btn_start_verify);
        // If the layout lacks the button, no listener is set and verification can never start from
        // this screen.
        if (btnStartVerify != null) {
            btnStartVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at click time, not in onCreate, so the latest typed text
                    // is used.
                    String certifyId = ((EditText) findViewById(R.id.et_certify_id)).getText().toString();
                    // Empty input is rejected before the SDK is called; whitespace-only input
                    // passes this check.
                    if (TextUtils.isEmpty(certifyId)) {
                        ToastUtils.showLong("CertifyID无效");
                        return;
                    }

                    ZIMFacadeBuilder.create(AliActivity.this).verify(certifyId, true,
                            new ZIMCallback() {
                                @Override
                                public boolean response(ZIMResponse response) {
                                    // Only 1000 counts as success; every other code, including
                                    // unlisted ones via default, is logged as an error under tag
                                    // AliyunFace, and nothing is shown to the user.
                                    switch (response.code) {
                                        case 1000:
                                            Log.d("AliyunFace", "认证成功");
                                            break;
                                        case 1001:
                                            Log.e("AliyunFace", "系统错误");
                                            break;
                                        case 1003:
                                            Log.e("AliyunFace", "验证中断");
                                            break;
                                        case 2002:
                                            Log.e("AliyunFace", "网络错误");
                                            break;
                                        case 2003:
                                            Log.e("AliyunFace", "客户端设备时间错误");
                                            break;
                                        case 2006:
                                            Log.e("AliyunFace", "刷脸失败");
                                            break;
                                        default:
                                            Log.e("AliyunFace", "未知错误");
                                            break;
                                    }


                                    // Returns true for every code; no outcome is passed back to
                                    // the activity.
                                    return true;
                                }
                            });
                }
            });
        }
    }

    @Override
    public int layoutID() {
        // Supplies the layout that must contain btn_start_verify and et_certify_id, the views
        // looked up in onCreate.
        return R.layout.activity_ali;
    }
}
