package com.drarinor.applib.widget.thirdparty.contactlist;

/**
 * 索引列表中的一项
 */
public interface ContactItem {
    /**
     * 排序和分组用的关键字（通常是拼音），按首字符分组
     */
    String getIndexKey();

    /**
     * 显示的名称
     */
    String getDisplayName();
}
