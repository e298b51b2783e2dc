package com.drarinor.applib.widget.thirdparty.contactlist;

import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.List;

/**
 * 按关键字首字母分组的索引。默认分组为 A-Z 和 {@link #other}，子类可用 {@link #setSections} 换成
 * 自己的分组（最后一个为默认分组），再调用 {@link #buildIndex} 重建。
 */
public class ContactSectionIndexer implements SectionIndexer {

    /**
     * 当前定位分组的关键字（单个字符）
     */
    public static final String curLocate = "定";
    /**
     * 其他分组
     */
    public static final String other = ContactConstants.DEFAULT_LETTER;

    protected String[] sectionNames = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", other};
    /**
     * Section of keys that match no section name.
     */
    protected int defaultIndex = sectionNames.length - 1;

    private List<? extends ContactItem> items;
    /**
     * First list position of each section, -1 for an empty section.
     */
    private int[] firstPositions;

    public ContactSectionIndexer(List<? extends ContactItem> items) {
        buildIndex(items);
    }

    public void setSections(String[] sections) {
        sectionNames = sections;
        defaultIndex = sections.length - 1;
    }

    /**
     * 记下列表并计算每个分组的第一个位置
     */
    public void buildIndex(List<? extends ContactItem> items) {
        this.items = items;
        firstPositions = new int[sectionNames.length];
        Arrays.fill(firstPositions, -1);
        for (int i = 0; i < items.size(); i++) {
            int section = getSectionIndex(items.get(i).getIndexKey());
            if (firstPositions[section] == -1) {
                firstPositions[section] = i;
            }
        }
    }

    /**
     * 关键字首字符（转大写）等于某个分组名时返回该分组，否则返回 {@link #defaultIndex}
     */
    public int getSectionIndex(String key) {
        if (key == null || key.trim().length() == 0) {
            return defaultIndex;
        }
        String ch = String.valueOf(key.trim().charAt(0)).toUpperCase();
        for (int i = 0; i < sectionNames.length; i++) {
            if (sectionNames[i].equals(ch)) {
                return i;
            }
        }
        return defaultIndex;
    }

    /**
     * 分组标题，默认就是分组名
     */
    public String getSectionTitle(String key) {
        return sectionNames[getSectionIndex(key)];
    }

    /**
     * position 处的项是否是它所在分组在列表中的第一项
     */
    public boolean isFirstInSection(int position) {
        return position == 0 || getSectionIndex(items.get(position).getIndexKey())
                != getSectionIndex(items.get(position - 1).getIndexKey());
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    /**
     * 分组的第一个位置；分组为空时取后面第一个非空分组，都为空时返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = Math.max(section, 0); i < firstPositions.length; i++) {
            if (firstPositions[i] != -1) {
                return firstPositions[i];
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getSectionIndex(items.get(position).getIndexKey());
    }
}
