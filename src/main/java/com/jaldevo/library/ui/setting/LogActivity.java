/*
 * Shows the whole log file, read through FileSaveUtil.readFile, as plain text, with a back button
 * that closes the screen. When the file is absent, unreadable or empty, readFile gives "" and a
 * fixed no-log message is shown instead.
 */
package com.jaldevo.library.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.library.R;
import com.jaldevo.library.utils.FileSaveUtil;

/**
 * 查看 H5 通过 base.log 写下的日志
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        findViewById(R.id.log_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content = findViewById(R.id.log_content);
        String log = FileSaveUtil.readFile(this);
        content.setText(StringUtils.isEmpty(log) ? "暂无日志" : log);
    }
}
