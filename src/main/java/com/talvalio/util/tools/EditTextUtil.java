package com.talvalio.util.tools;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input helpers for EditText fields.
 */
public class EditTextUtil {

    /**
     * Removes every non-digit from the field. The watcher is detached while the text is rewritten
     * so it does not fire again; the cursor keeps its place among the remaining characters.
     */
    public static void keepDigitsOnly(EditText editText, TextWatcher watcher) {
        String text = editText.getText().toString();
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.equals(text)) {
            return;
        }
        int cursor = Math.min(text.length(), Math.max(0, editText.getSelectionEnd()));
        int removedBeforeCursor = cursor - text.substring(0, cursor).replaceAll("[^0-9]", "").length();
        editText.removeTextChangedListener(watcher);
        editText.setText(digits);
        editText.setSelection(Math.max(0, Math.min(digits.length(), cursor - removedBeforeCursor)));
        editText.addTextChangedListener(watcher);
    }
}
