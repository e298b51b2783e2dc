/*
 * Maps a city's index key to a section of the city list and to the title shown for it. The
 * constructor sets the sections before building the index over the items. getSectionTitle goes
 * through getSectionIndex and swaps the current-location, hot and other sections for localized
 * strings, while letter sections show their letter.
 */
package com.talvalio.ui.city;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactSectionIndexer;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.util.List;

/**
 * 城市索引类，用于产生与城市列表分类索引一致的索引数组
 */
public class CityIndexer extends ContactSectionIndexer {

    // 热门城市的索引标识
    public static final String HOT_MARKER = "@";
    public static final String HOT_LABEL = "热门";

    public CityIndexer(List<ContactItem> objList) {
        super(objList);
        // The order fixes the indices: curLocate is 0, 热门 is 1, A to Z are 2 to 27 and other is
        // 28.
        String[] sections = new String[]{curLocate,
                "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", other};
        setSections(sections);
        buildIndex(objList);
    }

    @Override
    public int getSectionIndex(String ch) {
        if (ch == null) {
            return defaultIndex;
        }

        ch = ch.trim();
        String mCurLocate = curLocate;

        if (ch.length() == 0) {
            return defaultIndex;
        }

        // Only the first character counts, upper-cased, so "lianyungang" gives "L", index 13 in
        // the array above, and the "@" of a hot key becomes 热门.
        ch = String.valueOf(ch.charAt(0)).toUpperCase();
        if (HOT_MARKER.equals(ch)) {
            ch = HOT_LABEL;
        }
        for (int i = 0, length = sectionNames.length; i < length; ++i) {
            if (sectionNames[i].equals(ch)) {
                return i;
            }
        }

        // Null, blank or unmatched keys, such as one starting with a digit, fall to defaultIndex.
        return defaultIndex;
    }

    @Override
    public String getSectionTitle(String originCh) {
        int position = getSectionIndex(originCh);
        String mcurLocate = curLocate;
        String mOther = other;
        String mSections = sectionNames[position];

        if (mcurLocate.equals(mSections)) {// 当前
            return MainApplication.loadString(R.string.citylist_cur_locate);
        } else if (mOther.equals(mSections)) {// 其他
            return MainApplication.loadString(R.string.other);
        } else if (HOT_LABEL.equals(mSections)) {// 热门
            return MainApplication.loadString(R.string.citylist_hot_city);
        } else {
            return mSections;
        }
    }

}
