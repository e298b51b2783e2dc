package com.drarinor.applib.widget.thirdparty.contactlist;

import java.util.Comparator;

/**
 * Orders items the way the sections run: the current-location key first, then the other keys
 * alphabetically ignoring case ("@" hot keys sort before letters), then the
 * {@link ContactConstants#DEFAULT_LETTER} entries (keys not starting with a letter or "@") last.
 */
public class ContactItemComparator implements Comparator<ContactItem> {

    @Override
    public int compare(ContactItem lhs, ContactItem rhs) {
        String l = key(lhs);
        String r = key(rhs);
        int rankDiff = rank(l) - rank(r);
        return rankDiff != 0 ? rankDiff : l.compareToIgnoreCase(r);
    }

    private static String key(ContactItem item) {
        return item.getIndexKey() == null ? "" : item.getIndexKey().trim();
    }

    private static int rank(String key) {
        if (key.startsWith(ContactSectionIndexer.curLocate)) {
            return 0;
        }
        if (key.isEmpty() || key.startsWith(ContactConstants.DEFAULT_LETTER)) {
            return 2;
        }
        char c = key.charAt(0);
        return c == '@' || Character.isLetter(c) ? 1 : 2;
    }
}
