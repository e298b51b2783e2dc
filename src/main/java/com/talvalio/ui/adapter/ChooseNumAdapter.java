/*
 * Turns a string-array resource of key labels into keypad buttons for a grid. Each button's click
 * inserts its label at the cursor of the given EditText, honouring a maximum length and, in plate
 * mode, refusing to type into an empty field.
 */
package com.talvalio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.talvalio.MainApplication;
import com.talvalio.R;

/**
 * 数字键盘适配器
 *
 */
public class ChooseNumAdapter extends BaseAdapter {
    private Context mContext;
    //数字键盘按键数组
    private String[] numbers;
    private EditText et_view;
    private int maxLength;//一个车牌号最大的长度
    private boolean isEtCarNumber = false;

    public ChooseNumAdapter(Context mContext, EditText et_view, int maxLength, boolean isEtCarNumber) {
        this.mContext = mContext;
        // Key labels come from the application's resources rather than from mContext, so the order
        // of this array is the order of the keys in the grid.
        numbers = MainApplication.getInstance().getResources().getStringArray(R.array.numbers);
        this.et_view = et_view;
        this.maxLength = maxLength;
        this.isEtCarNumber = isEtCarNumber;
    }


    @Override
    public int getCount() {
        return numbers.length;
    }

    @Override
    public Object getItem(int position) {
        return numbers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Button btn;
        if (convertView == null) {
//                为每个按键设置布局
            btn = (Button) LayoutInflater.from(mContext).inflate(R.layout.button_keyboard_number_key, null);
        } else {
            btn = (Button) convertView;
        }
        btn.setText(numbers[position]);
        // A new listener is set on every bind, so a recycled button always inserts the label for
        // the position it now shows.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In plate mode an empty field ignores these keys, so the first character has to
                // come from another input.
                if (isEtCarNumber && et_view.getText().length() < 1) {       //如果是车牌号，第一个就必须是字母
                    return;
                }
                StringBuffer sb = new StringBuffer(et_view.getText().toString());
                // The cap is checked before inserting: with maxLength 7 and seven characters
                // already typed, the press is dropped.
                if(sb.length() >= maxLength){          //最多不超过最大长度
                    return;
                }
                // The selection end is saved before setText, which replaces the text and its
                // cursor. For example, "A1" with the cursor at 1 plus "5" gives "A51" with the
                // cursor at 2.
                int selectionEnd = et_view.getSelectionEnd();
                sb.insert(et_view.getSelectionEnd(), numbers[position]);
                et_view.setText(sb.toString());
                if (sb.length() <= maxLength) {
                    et_view.setSelection(selectionEnd + 1);
                }
            }
        });
        return btn;
    }
}
