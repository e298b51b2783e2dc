/*
 * A single-line text editor screen that takes an initial text and a title from the launching
 * intent, lets the user edit the text, and returns the trimmed result to the caller. readExtras
 * runs first in onCreate so that initialText is set before the input field is filled. The toolbar
 * is then turned into cancel and save buttons. A text watcher caps the input at 32 bytes in GBK
 * encoding. onClick either finishes without a result or sets result code 1005 with the text under
 * the "text" extra.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;

import java.io.UnsupportedEncodingException;

/**
 * 简单的输入界面，有标题，有保存和取消，带有左侧title文字
 */
public class SimpleInputActivity extends BaseActivity {

    private EditTextCheckable inputView; // 输入框
    private String initialText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the input is filled, since it stores initialText as a side effect. A
        // missing title returns null, which is then set as the page title text.
        String pageTag = readExtras();
        setPageInfo(this, pageTag);
        setContentView(R.layout.activity_simpleinput);

        // 修改状态栏颜色
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(SimpleInputActivity.this, android.R.color.transparent), findViewById(R.id.in_title));
        ((TextView)findViewById(R.id.tv_title)).setText(pageTag);

        // 修改标题按钮，隐藏返回，显示取消和保存
        findViewById(R.id.ib_toolbar_left).setVisibility(View.GONE);
        TextView toolbarLeft = (TextView) findViewById(R.id.tv_toolbar_left);
        findViewById(R.id.ll_toolbar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_toolbar_right).setVisibility(View.GONE);
        TextView toolbarRight = (TextView) findViewById(R.id.tv_toolbar_right);
        toolbarLeft.setText(R.string.cancel);
        toolbarLeft.setVisibility(View.VISIBLE);
        toolbarRight.setText(R.string.save);

        // 修改输入框
        inputView = (EditTextCheckable) findViewById(R.id.et);
        inputView.setText(initialText);
        // Places the cursor after the preloaded text.
        inputView.setSelection(inputView.length());
        // Keeps the keyboard open on entry and resizes the layout to fit above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputView.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = inputView.getSelectionStart();
                editEnd = inputView.getSelectionEnd();
                String str = s.toString();
                try {
                    // GBK counts a Chinese character as 2 bytes and an ASCII character as 1, so
                    // the cap is about 16 Chinese or 32 Latin characters. Over the cap, the
                    // character just before the cursor is removed and the cursor is put back at
                    // editStart, its position when the watcher ran.
                    if(str.getBytes("gbk").length > 32) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        inputView.setText(s);
                        inputView.setSelection(tempSelection);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 读参数
     * @return 标题文字，可能为空
     */
    private String readExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("text")) {
            initialText = intent.getStringExtra("text");
        }
        if (intent.hasExtra("title")) {
            return intent.getStringExtra("title");
        }
        return null;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                finish();
                break;

            // Save returns the trimmed text with code 1005. Cancel finishes without setResult, so
            // the caller receives RESULT_CANCELED and no data.
            case R.id.ll_toolbar_right:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("text", inputView.getText().toString().trim());
                setResult(1005, returnIntent);
                finish();
                break;
        }
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_fillTxt);
    }
}
