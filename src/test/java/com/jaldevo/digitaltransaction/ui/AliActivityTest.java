/*
 * Drives the certify-ID screen through its start button. A click with the ID field empty must show
 * the refusal toast and log nothing under the AliyunFace tag. A click after an ID is typed must
 * log exactly one answer, so the earlier refused click added no entry there.
 */
package com.jaldevo.digitaltransaction.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevo.digitaltransaction.R;
import com.jaldevo.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** the face verification test screen. */
@RunWith(RobolectricTestRunner.class)
public class AliActivityTest {

    @Test
    public void emptyIdIsRefusedAndAnIdRunsTheVerification() {
        AliActivity activity = Robolectric.buildActivity(AliActivity.class).setup().get();
        Button start = activity.findViewById(R.id.btn_start_verify);

        start.performClick();
        // The toast is read only after Page.idle, because the lookup below fails on a null toast
        // if the click's work has not run yet.
        Page.idle();
        // ToastUtils shows its own view; the text is in its message view
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("CertifyID无效", message.getText().toString());
        // An empty log under this tag shows that the empty ID stopped the flow before verification
        // began.
        assertTrue(ShadowLog.getLogsForTag("AliyunFace").isEmpty());

        ((EditText) activity.findViewById(R.id.et_certify_id)).setText("sha0123456789");
        start.performClick();
        // The log is read with no idling in between, so the answer must be logged within the click
        // itself.
        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("AliyunFace");
        assertEquals(1, answers.size());
        assertEquals("验证中断", answers.get(0).msg);
    }
}
