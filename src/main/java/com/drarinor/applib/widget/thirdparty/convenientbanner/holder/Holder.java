package com.drarinor.applib.widget.thirdparty.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 一页广告的视图：每页一个 Holder，先 createView 再 bindView。position 为数据中的位置。
 */
public interface Holder<T> {
    View createView(Context context, int position, T item);

    void bindView(Context context, int position, T item);
}
