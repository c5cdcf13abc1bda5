/*
 * Inflates each generated view binding with the application's inflater and checks that every bound
 * field is the very view that findViewById returns for its id. A renamed or removed id in a layout
 * therefore fails here. The main binding is inflated into a parent with attach set to true, which
 * shows that its root becomes that parent's first child.
 */
package com.jaldevo.digitaltransaction.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jaldevo.digitaltransaction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** each view binding inflates its layout and binds its views. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * One inflater built from the test application serves all three bindings, so no activity is
     * needed.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void bindingsInflateTheirLayoutsAndBindTheirViews() {
        ActivityAliBinding ali = ActivityAliBinding.inflate(inflater);
        assertSame(ali.getRoot().findViewById(R.id.et_certify_id), ali.etCertifyId);
        assertSame(ali.getRoot().findViewById(R.id.btn_start_verify), ali.btnStartVerify);

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With attachToParent true the root is added to the parent during inflation, which the
        // next assertion reads back as child 0.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater, parent, true);
        assertSame(parent.getChildAt(0), main.getRoot());
        assertSame(main.getRoot().findViewById(R.id.input_ip), main.inputIp);
        assertSame(main.getRoot().findViewById(R.id.input_port), main.inputPort);
        assertSame(main.getRoot().findViewById(R.id.local_btn), main.localBtn);
        assertSame(main.getRoot().findViewById(R.id.main_btn), main.mainBtn);

        PbBinding pb = PbBinding.inflate(inflater);
        // For this binding only the root's child count is checked, and it must be exactly one.
        assertEquals(1, pb.getRoot().getChildCount());
    }
}
