/*
 * Static helpers in nested classes: a substring check on a URL's scheme-specific part,
 * string-to-number parsing with fallback values, network status checks and a settings intent, and
 * EditText filters. Both filters detach the given TextWatcher before calling setText and reattach
 * it afterward, so the rewrite does not trigger the watcher again.
 */
package com.talvalio.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drarinor.applib.utils.LogUtils;

public class MiscUtils {

    /**
     * The scheme-specific part is everything after "scheme:", including host, path and query, so
     * "youzan" anywhere in those parts counts as a match.
     */
    public static boolean isYouzanLink(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getSchemeSpecificPart();
        return scheme.contains("youzan");
    }

    public static class CastUtils {
        /**
         * Any exception, whether from null, non-numeric text or a value outside int range such as
         * "3000000000", is logged and failValue is returned.
         */
        public static int castToInt(String intText, int failValue) {
            try {
                return Integer.parseInt(intText);
            } catch (Exception e) {
                LogUtils.logWarnThrowable("CastUtils.cast(String, Integer) faild. intText = " + intText + ", faildValue = " + failValue, e);
                return failValue;
            }
        }

        /**
         * Long.valueOf returns a boxed value that is unboxed on return; failures fall back to
         * failValue just as in castToInt.
         */
        public static long castToLong(String longText, long failValue) {
            try {
                return Long.valueOf(longText);
            } catch (Exception e) {
                LogUtils.logWarnThrowable("CastUtils.cast(String, long) faild. longText = " + longText + ", faildValue = " + failValue, e);
                return failValue;
            }
        }

        /**
         * Float parsing also accepts forms such as "1e3" and "NaN"; any failure returns failFloat.
         */
        public static float castToFloat(String floatText, float failFloat) {
            try {
                return Float.valueOf(floatText);
            } catch (Exception e) {
                LogUtils.logWarnThrowable("CastUtils.cast(String, float) faild. floatText = " + floatText + ", faildValue = " + failFloat, e);
                return failFloat;
            }
        }
    }

    public static class NetworkUtils {
        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no active network, which gives false.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }

        public static Intent getNetworkSettingsIntent() {
            Intent intent = new Intent();
            final Integer version = Build.VERSION.SDK_INT;
            // API 14 and later open the main settings screen; older versions open the wireless
            // settings screen.
            if (version >= 14) {
                intent.setAction(android.provider.Settings.ACTION_SETTINGS);
            } else {
                intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            }

            return intent;
        }
    }

    public static class TextInputUtils {
        /**
         * Spaces are removed and the text is uppercased, then the cursor is placed at the end. The
         * watcher is removed first because setText would otherwise call it again.
         */
        public static void setUpperCaseText(EditText editText, TextWatcher textWatcher) {
            editText.removeTextChangedListener(textWatcher);
            String result = CommonUtil.removeSpaces(editText.getText().toString()).toUpperCase();
            editText.setText(result);
            editText.setSelection(result.length());
            editText.addTextChangedListener(textWatcher);

        }

        /**
         * Acts only when the field holds exactly one character, and clears that character unless
         * it is one ASCII letter.
         */
        public static void limitToSingleLetter(EditText editText, TextWatcher textWatcher) {
            String string = editText.getText().toString();
            if (string.length() != 1) {
                return;
            }
            String validString = string.substring(0, 1);
            if (!validString.matches("^[A-Za-z]+$")) {
                int selectionEnd = editText.getSelectionEnd();
                editText.removeTextChangedListener(textWatcher);
                editText.setText("");

                // For one-character text, selectionEnd is at most 1, so index is at most 0. The
                // clamp therefore gives 0, the only valid position in the emptied field.
                int index = selectionEnd - 1;

                editText.setSelection(index >= 0 ? index : 0);
                editText.addTextChangedListener(textWatcher);
            }
        }
    }
}
