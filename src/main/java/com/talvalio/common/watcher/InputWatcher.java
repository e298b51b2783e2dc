package com.talvalio.common.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talvalio.util.MiscUtils.TextInputUtils;

/**
 * 控件输入开关监听器
 *
 */
public class InputWatcher implements TextWatcher {
    private EditText editText;

    public InputWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every text change. The watcher passes itself along with the field to the
        // upper-casing call.
        TextInputUtils.setUpperCaseText(editText, this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
