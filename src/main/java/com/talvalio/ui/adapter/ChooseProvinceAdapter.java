/*
 * Drives a grid of province buttons shown inside a dialog that the caller supplies. Each button
 * shows its province's prefix. A click hands that Province to the caller's callback and then
 * closes the dialog, so one choice ends the dialog.
 */
package com.talvalio.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talvalio.R;
import com.talvalio.model.Province;

import java.util.List;

/**
 * 省份选择适配器
 *
 */
public class ChooseProvinceAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Indexed directly by grid position, so the grid shows exactly these entries in list order.
     */
    private List<Province> provinces;
    //省份选择对话框
    private Dialog dialog;
    //回调接口
    private ChooseProvinceCallback chooseProvinceCallback;


    public ChooseProvinceAdapter(Context mContext, List<Province> provinces,
                                 ChooseProvinceCallback chooseProvinceCallback, Dialog dialog) {
        this.provinces = provinces;
        this.mContext = mContext;
        this.dialog = dialog;
        this.chooseProvinceCallback = chooseProvinceCallback;
    }


    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Button btn;
        if (convertView == null) {
            //为每个按键设置布局
            btn = (Button) LayoutInflater.from(mContext).inflate(R.layout.button_keyboard_key, null);
        } else {
            btn = (Button) convertView;
        }
        //按键显示文字
        btn.setText(provinces.get(position).getProvincePrefix());
        // The listener is replaced on every bind so that a recycled button reports the province it
        // currently shows.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the handler runs while the dialog is still
                // open; the dialog closes after the callback returns normally.
                chooseProvinceCallback.callback(provinces.get(position));
                dialog.dismiss();
            }
        });
        return btn;
    }

    //回调接口
    public interface ChooseProvinceCallback {
        /**
         * Receives the Province at the tapped grid position.
         */
        void callback(Province province);
    }
}
