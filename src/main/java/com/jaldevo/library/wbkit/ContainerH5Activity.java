package com.jaldevo.library.wbkit;

import android.content.Intent;
import android.os.Bundle;

import com.jaldevo.library.R;
import com.jaldevo.library.common.BaseActivity;

/**
 * A WebView window: hosts ContainerH5Fragment, which shows the intent's "url" under the title
 * "name"; "data" is what h5.getIntentData answers.
 */
public class ContainerH5Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        getIntentData = intent.getStringExtra("data");
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ContainerH5Fragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public int layoutID() {
        return R.layout.layout_webview;
    }
}
