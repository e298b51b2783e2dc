/*
 * An EditText that filters and validates its own input and shows one right-side compound icon for
 * its state. It registers itself as its own TextWatcher and focus listener. onTextChanged strips
 * spaces and cuts the text to a character or display-width limit, then writes the result back
 * through applyDiff. Focus, touch and text changes call applyIcon, which picks a help, clear, tick
 * or error icon. The valid flag is set from outside, for example by MinLengthChecker when focus
 * leaves. checkValidity and requireNotEmpty read it back and show a toast on failure.
 */
package com.drarinor.applib.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.lang.reflect.Field;

/**
 * 带校验等功能的输入框，可以通过如下几种方式
 * <p>
 * 1. 重写afterTextChanged 方法,对内容立马进行校验
 * </p>
 * <p>
 * 2. 添加onCheckableFocusChangeListener，对焦点移动时进行校验
 * </p>
 * <p>
 * 3. 重写checkValidity()方法，内部实现自定义验证，点击确认按钮 最终调用{@link #checkValidity()}
 * 结果进行判断
 * </p>
 */
public class EditTextCheckable extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Icon modes read from the tagMode attribute. In the default mode, help, clear and tick/error
     * icons all appear. Flag-only still shows help and clear but never the tick/error flag.
     * Check-only always leaves the right slot empty.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_FLAG_ONLY = 1;
    private static final int MODE_CHECK_ONLY = 2;
    private int tagMode = MODE_DEFAULT;
    /**
     * 是否校验通过
     */
    private boolean valid = true;

    /**
     * 是否有焦点
     */
    private boolean hasFocus;

    private Drawable clearIcon;
    /**
     * 右侧对号，未设置时为透明色
     */
    private Drawable rightIcon;
    private Drawable errorIcon;

    /**
     * Optional hooks. The text listener can veto the built-in filtering and receives before/after
     * callbacks. The focus listener runs on every focus change, before this view refreshes its
     * icon.
     */
    private TextChangeListener textChangeListener;
    private OnCheckableFocusChangeListener checkableFocusListener;
    /**
     * 是否显示帮助按钮
     */
    private boolean showInfoHelp = false;
    private Drawable infoHelpIcon;

    /**
     * Set only when the context is an Activity. The help dialog needs it; without it, a tap on the
     * help icon is consumed and nothing opens.
     */
    private Activity activity;

    /**
     * Image shown in the help dialog. If it is null, tapping the help icon only shows a toast.
     */
    private Drawable helpImage;

    public EditTextCheckable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Runs after every field initializer, wherever that field is declared, so defaults such as
        // maxLength -1 are already in place when the watcher is attached.
        loadAttributes(attrs);
    }

    public EditTextCheckable(Context context) {
        this(context, null);
    }

    public EditTextCheckable(Context context, AttributeSet attrs) {
        // Passes the platform editTextStyle as the default style attribute.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * 是否除去输入内容中的空格
     */
    private boolean removeSpaces = false;

    private void loadAttributes(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs,
                R.styleable.EditTextCheckable);

        // An unset tagMode falls back to 0, the default mode.
        tagMode = ta.getInt(R.styleable.EditTextCheckable_tagMode, 0);
        showInfoHelp = ta.getBoolean(R.styleable.EditTextCheckable_showInfoHelp, false);
        helpImage = ta.getDrawable(R.styleable.EditTextCheckable_helpImage);

        clearIcon = ta.getDrawable(R.styleable.EditTextCheckable_iconFlagClear);
        rightIcon = ta.getDrawable(R.styleable.EditTextCheckable_iconFlagRight);
        errorIcon = ta.getDrawable(R.styleable.EditTextCheckable_iconFlagError);
        infoHelpIcon = ta.getDrawable(R.styleable.EditTextCheckable_iconFlagInfoHelp);
        // Recycled here because the fallbacks below load from resources rather than from the typed
        // array.
        ta.recycle();

        // Any icon not given in XML falls back to a library drawable. The tick defaults to a
        // transparent color, so a valid field shows no visible mark unless iconFlagRight is set.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.img_et_common_clear);
        }

        if (rightIcon == null) {
            rightIcon = getResources().getDrawable(R.color.transparent);
        }

        if (errorIcon == null) {
            errorIcon = getResources().getDrawable(R.drawable.img_et_common_wrong);
        }

        if (infoHelpIcon == null) {
            infoHelpIcon = getResources().getDrawable(R.drawable.img_et_common_info_help);
        }

        // Compound drawables passed to setCompoundDrawables need explicit bounds, so each icon is
        // sized to its intrinsic dimensions.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        infoHelpIcon.setBounds(0, 0, infoHelpIcon.getIntrinsicWidth(), infoHelpIcon.getIntrinsicHeight());

        // Sets the starting icon as if unfocused, then attaches this view as its own focus and
        // text listener.
        applyIcon(true, false);
        setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }

    /**
     * 获取当前对错符号
     *
     * @return 当前状态符号值
     */
    private Drawable getCurFlag() {
        // In default mode, empty and valid text gives no flag. Empty text that is invalid and
        // unfocused gives the error icon. Any text gives the tick or the error icon, depending on
        // valid.
        if (tagMode == MODE_FLAG_ONLY || tagMode == MODE_CHECK_ONLY) {
            return null;
        } else {
            return (!valid && !hasFocus) || !TextUtils.isEmpty(getText()) ? (valid ? rightIcon : errorIcon) : null;
        }
    }

    /**
     * 添加事件，触摸到有效区域的时候清空输入框
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // isInnerWidth is true when the release's x lies between the inner edge of the right
            // compound padding and the plain right padding, which is the column holding the right
            // drawable. Index 2 of getCompoundDrawables is that right drawable.
            case MotionEvent.ACTION_UP:
                // 是否点击在右侧图标区域的X坐标内
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));

                // 鼠标点击了提示
                if (getCompoundDrawables()[2] != null && getCompoundDrawables()[2] == infoHelpIcon && isInnerWidth) {
                    // Reached only for a release over the help icon. Each branch returns true, so
                    // EditText's own touch handling never sees this release.
                    if (activity == null) {
                        return true;
                    }

                    if (helpImage == null) {
                        ToastUtils.makeShortToast("请在xml对应的EditText标签中设置helpImage");
                        return true;
                    }
                    showHelpDialog(activity, helpImage);
                    return true;
                }

                // 鼠标点击了删除按钮
                updateIcon(isFocused() && getText().length() > 0);
                // updateIcon has just recomputed iconShown and the right drawable for the current
                // focus and text. A hit counts only if the icon now showing is the clear icon.
                if (getCompoundDrawables()[2] != null && iconShown) {
                    // 判断鼠标点击的是否为删除按钮
                    boolean touchable = isInnerWidth;
                    if (touchable && getCompoundDrawables()[2] == clearIcon) {
                        // Clearing goes through setText, so the watcher, filtering and icon update
                        // run just as they do for typed input.
                        this.setText("");
                    }
                }
                break;
            default:
                break;
        }
        // Every other event, including releases elsewhere and taps on the clear icon, still goes
        // to EditText.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored before the checker runs, because a checker that calls refreshIcon reads this
        // value through getCurFlag.
        this.hasFocus = hasFocus;

        if (checkableFocusListener != null) {
            checkableFocusListener.onCheckableFocusChange((EditTextCheckable) v, hasFocus);
        }
        // On gaining focus, the clear icon shows only when there is text, and the cursor moves to
        // the end. On losing focus, the tick/error flag (or help icon) takes its place.
        if (hasFocus) {
            updateIcon(getText().length() > 0);
            this.setSelection(getText().length()); // 光标切换到最末尾
        } else {
            updateIcon(false);
        }
    }

    /**
     * 右侧是否显示了删除或帮助按钮
     */
    private boolean iconShown = false;

    /**
     * 更新右侧按钮
     *
     * @param isFocus 是否有光标情况
     */
    private void updateIcon(boolean isFocus) {
        applyIcon(false, isFocus);
    }

    /**
     * 应用Icon
     *
     * @param isFirst 是否第一次使用，第一次使用在构造函数中
     * @param isFocus 是否有光标情况，有则显示删除按钮，否则显示对错符号
     */
    private void applyIcon(boolean isFirst, boolean isFocus) {
        // Priority order: the help icon while the text is empty and help is enabled; otherwise the
        // tick/error flag when not focused; otherwise the clear icon if the view is enabled.
        // iconShown is set only for the two clickable icons, help and clear.
        iconShown = false;
        Drawable curIcon = null;
        if (tagMode != MODE_CHECK_ONLY) {
            if (showInfoHelp && TextUtils.isEmpty(this.getText())) {
                curIcon = infoHelpIcon;
                iconShown = true;
            } else if (!isFocus) {
                curIcon = getCurFlag();
            } else if (isEnabled()) {
                curIcon = clearIcon;
                iconShown = true;
            }
        }
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], curIcon, this.getCompoundDrawables()[3]);
    }

    /**
     * 校验前录入的文字，录入的文字包含上一次文字，和其下标，文字变化数量，操作者可以根据这此信息再次修改输入框的文字内容 <br>
     *
     * <p>
     * 返回<code>true</code>则不需要再进行后续内部递进的文字改变， <code>false</code>则内部会对用户输入的文字进行过滤
     * </p>
     *
     * @param current 当前输入框的内容
     */
    public static abstract class TextChangeListener {

        /**
         * Filled by beforeTextChanged just before each change: the previous text, where the change
         * starts, how many characters it replaces and how many it inserts.
         */
        public CharSequence beforeText;
        public int changeStart;
        public int changeCount;
        public int changeAfterCount;

        /**
         * Returning true skips all built-in filtering for that change. The icon is still refreshed
         * when focused.
         */
        public boolean interceptTextChange(EditTextCheckable textCheckable, String current) {
            return false;
        }

        public boolean onBeforeTextChanged(EditTextCheckable textCheckable, CharSequence s, int start,
                                           int count, int after) {
            return false;
        }

        public boolean onAfterTextChanged(EditTextCheckable textCheckable, Editable s) {
            return false;
        }

        /**
         * 根据两个部分内容找出差异更新
         *
         */
        public static void applyDiff(Editable editable, CharSequence diff) {
            // Turns editable into diff by replacing only the middle part that differs. The common
            // prefix gives startSame and the common suffix of the remainders gives endSame.
            // Example: editable "ab cd", diff "abcd". The prefix "ab" gives startSame 2. The
            // remainders " cd" and "cd" share the suffix "cd", so diffLength is 2 and endSame is 5
            // - 2 = 3. replace(2, 3, "") yields "abcd".
            int startSame = 0, endSame = 0;
            endSame = editable.length();
            for (int i = 0; i < editable.length() && diff.length() > i; i++) {
                if (editable.charAt(i) == diff.charAt(i)) {// 找到第一个字不同的下标i
                    startSame = i + 1;
                } else {
                    break;
                }
            }

            CharSequence front = editable.subSequence(startSame,
                    editable.length());
            CharSequence end = diff.subSequence(startSame, diff.length());
            int diffLength = 0;
            // The suffix scan stops at the shorter remainder, so the matched suffix can never
            // overlap the matched prefix.
            for (int i = 0; i < front.length() && end.length() > i; i++) {
                if (front.charAt(front.length() - (i + 1)) == end
                        .charAt(end.length() - (i + 1))) {
                    int a = i;
                    diffLength = a + 1;
                    endSame = editable.length() - diffLength;
                } else {
                    break;
                }
            }

            // 核心更新位置
            CharSequence tovalue = end.subSequence(0, end.length() - diffLength);
            editable.replace(startSame, endSame, tovalue);
            // Spaces in the inserted text are swapped for a visible mark in the log line only, not
            // in the editable.
            LogUtils.d(TextChangeListener.class.getSimpleName(),
                    "更新内容：changeSt:" + startSame + ", changeEn:" + endSame + ", diff:"
                            + tovalue.toString().replace(" ", "︺") + ", rst:" + editable.toString());
        }
    }

    /**
     * 焦点状态监听，主要用于校验
     */
    public static abstract class OnCheckableFocusChangeListener {
        /**
         * 改变当前焦点状态
         *
         * @param textCheckable 输入框
         * @param hasFocus      是否有焦点
         */
        public abstract void onCheckableFocusChange(EditTextCheckable textCheckable, boolean hasFocus);
    }

    /**
     * 最短长度校验<br>
     */
    public static class MinLengthChecker extends OnCheckableFocusChangeListener {

        private int minLength;

        public MinLengthChecker(int minLength) {
            this.minLength = minLength;
        }

        @Override
        public void onCheckableFocusChange(EditTextCheckable textCheckable, boolean hasFocus) {
            // Checks only when focus leaves. Trimmed text shorter than minLength marks the field
            // invalid. Example: with minLength 6, " abc " trims to length 3, so the error icon
            // shows.
            if (!hasFocus) {
                if (textCheckable.getText().toString().trim().length() < minLength) {
                    textCheckable.setValid(false);
                } else {
                    textCheckable.setValid(true);
                }
                textCheckable.refreshIcon();
            }
        }

    }


    /*********************************************************************************************************/
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unless the listener intercepts, the new text is filtered in this order: spaces removed,
        // cut to maxLength characters, then cut further by display width. Only a result that
        // differs from s is written back.
        if ((textChangeListener == null || !textChangeListener.interceptTextChange(this, s.toString()))) {
            String text = s.toString();
            if (removeSpaces && text.contains(" ")) {
                // trim followed by replace removes every space, inner ones included, so "a b "
                // becomes "ab".
                text = text.trim().replace(" ", "");
            }
            if (maxLength > 0 && text.length() > maxLength) {
                text = text.substring(0, maxLength);
            }
            // Width mode. Example with maxLength 4: "ab中文" has display width 6. Its length 4
            // differs from 6, so characters are dropped from the end until "ab中" fits at width 4,
            // giving index 3.
            if (byteLengthLimit && maxLength > 0) {// 使用byte长度来限制
                int len = displayWidth(text);
                if (len > maxLength) {// 出现截断的情况,从末尾逐字截断
                    int index = -1;
                    // Length equal to width means every character counts 1, so cutting at
                    // maxLength is exact.
                    if (text.length() == len) {
                        index = maxLength;
                    } else {
                        String content = text;
                        while (index == -1) {
                            content = content.substring(0,
                                    content.length() - 1);
                            if (displayWidth(content) <= maxLength)
                                index = content.length();
                        }
                    }
                    text = text.substring(0, index);
                }
            }
            if (!text.equals(s.toString())) {
                // applyDiff edits only the differing part of the Editable in place. For any other
                // CharSequence the whole text is reset with setText and the cursor is moved to the
                // end.
                if (s instanceof Editable) {
                    TextChangeListener.applyDiff((Editable) s, text);
                } else {
                    this.setText(text);
                    this.setSelection(this.length());
                }
            }
        }
        // Only refreshes the icon while focused, so an unfocused field keeps its tick/error flag.
        if (hasFocus)
            updateIcon(length() > 0);
    }

    /**
     * 缓存更改之前的内容
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (textChangeListener == null) return;
        // The change position and previous text are stored on the listener before its own callback
        // runs, so onBeforeTextChanged and later callbacks can read them.
        textChangeListener.beforeText = s.subSequence(0, s.length());// 更新更改前的值
        // 更新更改的位置
        textChangeListener.changeStart = start;
        textChangeListener.changeCount = count;
        textChangeListener.changeAfterCount = after;
        textChangeListener.onBeforeTextChanged(this, s, start, count,
                after);

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textChangeListener == null) return;
        // The listener's return value is not used here.
        textChangeListener.onAfterTextChanged(this, s);
    }

    public void setOnTextChangedListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }


    /**
     * View keeps only one focus listener. Setting another one replaces this view, which stops the
     * focus-driven checker calls and icon updates.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
    }

    public void setOnCheckableFocusChangeListener(OnCheckableFocusChangeListener checkableFocusListener) {
        this.checkableFocusListener = checkableFocusListener;
    }

    public void refreshIcon() {
        // Shows the icon as if unfocused: the help icon when empty and enabled, otherwise the
        // tick/error flag. Checkers call this after setValid.
        updateIcon(false);
    }

    public void shake() {
        // Attaches the shake from createShakeAnimation with five cycles.
        setAnimation(createShakeAnimation(5));
    }


    /**************************************/
    /**
     * 默认没有限制,字符会不断叠加添加 <br>
     */
    private int maxLength = -1;
    private boolean byteLengthLimit = false;

    /**
     * 限制输入长度
     *
     * @param maxLength 最多输入长度
     */
    public void setMaxLength(int maxLength) {
        // Values of 0 or less turn off both character and width cutting, since onTextChanged only
        // acts when maxLength > 0.
        this.maxLength = maxLength;
    }

    /**
     * 根据字节数度进行限制长度
     *
     */
    public void setByteLengthLimit(boolean byteLengthLimit, EditTextCheckable inputEditText) {
        // Width limiting reuses maxLength. If none was set, it is read from the given field's
        // LengthFilter. A result of 0 leaves limiting off.
        this.byteLengthLimit = byteLengthLimit;
        if (maxLength == -1) {
            maxLength = readMaxLength(inputEditText);
        }
    }

    /**
     * 从输入框获取最长限制
     *
     */
    public int readMaxLength(EditText editText) {
        // Reads the private mMax of the platform LengthFilter by reflection. With several such
        // filters the last one wins. No filter, or a reflection failure, gives 0.
        int maxLength = 0;
        try {
            InputFilter[] filters = editText.getFilters();
            for (InputFilter filter : filters) {
                Class<?> c = filter.getClass();
                if (c.getName().equals("android.text.InputFilter$LengthFilter")) {
                    for (Field field : c.getDeclaredFields()) {
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            maxLength = (Integer) field.get(filter);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxLength;
    }

    /**
     * 获取抖动动画
     *
     */
    public static Animation createShakeAnimation(int counts) {
        // Offsets x from 0 toward 10 px and back. CycleInterpolator repeats this motion counts
        // times within 500 ms.
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(counts));
        shake.setDuration(500);
        return shake;
    }

    /**************************************/
    /**
     * 校验
     *
     * @return {@link #valid}
     */
    public boolean checkValidity() {
        // Uses an empty toast message.
        return checkValidity("");
    }

    /**
     * Toast提示错误信息
     *
     * @param message 错误提示
     * @return {{@link #valid}}
     */
    public boolean checkValidity(int message) {
        return checkValidity(getResources().getString(message));
    }

    /**
     * Toast提示错误信息
     *
     * @param message 错误提示
     * @return {{@link #valid}}
     */
    public boolean checkValidity(String message) {
        // Returns the stored valid flag without re-checking the text. A toast is shown only when
        // the flag is false.
        if (!valid) {
            ToastUtils.makeShortToast(message);
        }
        return valid;
    }

    /**
     * 设置校验结果
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * 是否为空，为空则提示toast
     *
     * @param message 提示消息
     * @return true -> 空数据，不满足条件！ false -> 有数据
     */
    public boolean requireNotEmpty(String message) {
        // The return value is inverted from the name: true means the trimmed text is empty.
        return requireNotEmpty(message, -1);
    }

    /**
     * 是否为空，为空则提示toast
     *
     * @param message 提示消息
     * @return true -> 空数据，不满足条件！ false -> 有数据
     */
    public boolean requireNotEmpty(int message) {
        return requireNotEmpty(getResources().getString(message));
    }

    /**
     * 是否为空，为空则提示toast
     *
     * @param message 提示消息
     * @return true -> 空数据，不满足条件！ false -> 有数据
     */
    public boolean requireNotEmpty(int message, int duration) {
        return requireNotEmpty(getResources().getString(message), duration);
    }

    /**
     * 是否为空，为空则提示toast
     *
     * @param message 提示消息
     * @return true -> 空数据，不满足条件！ false -> 有数据
     */
    public boolean requireNotEmpty(String message, int duration) {
        // Whitespace-only text counts as empty. On empty, the field is marked invalid, a toast
        // shows, the icon refreshes and focus is requested. Non-empty text leaves valid unchanged.
        if (TextUtils.isEmpty(this.getText().toString().trim())) {
            this.setValid(false);
            ToastUtils.makeToast(message, duration);
            this.refreshIcon();
            this.requestFocus();
            return true;
        } else {
            return false;
        }
    }


    private int displayWidth(String text) {
        int width = 0;
        // The last test, any char at or above 0x80, already covers both listed ranges, so every
        // non-ASCII UTF-16 unit counts 2 and everything else counts 1. Example: "a中" has width 3.
        char chinese[] = text.toCharArray();
        for (int i = 0; i < chinese.length; i++) {
            if ((chinese[i] >= 0x2e80 && chinese[i] <= 0xFE4F)
                    || (chinese[i] >= 0xA13F && chinese[i] <= 0xAA40)
                    || chinese[i] >= 0x0080) {// 中文字符
                width = width + 2;
            } else {
                width = width + 1;
            }
        }
        return width;
    }

    public void setNeedRemoveSpaces(boolean removeEmpty) {
        this.removeSpaces = removeEmpty;
    }

    /**
     * 弹出帮助图片
     */
    public static AlertDialog showHelpDialog(Activity activity, Drawable image) {
        // Builds a cancelable dialog that shows the given image. Tapping the image closes it, as
        // do a touch outside or back.
        final AlertDialog helpDialog = new AlertDialog.Builder(activity).create();
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.view_alertdialog_info_help, null);

        // 显示帮助图片
        ImageView iv = (ImageView) contentView.findViewById(R.id.iv_help);
        iv.setImageDrawable(image);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpDialog != null && helpDialog.isShowing()) {
                    helpDialog.dismiss();
                }
            }
        });

        helpDialog.setCanceledOnTouchOutside(true);
        helpDialog.setCancelable(true);
        // setContentView runs after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        helpDialog.show();
        helpDialog.setContentView(contentView);

        // 大小
        Window window = helpDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width less 32 dp. The transparent window background then leaves only
        // the inflated layout visible.
        lp.width = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 32.0F);
        window.setAttributes(lp);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        return helpDialog;
    }
}
