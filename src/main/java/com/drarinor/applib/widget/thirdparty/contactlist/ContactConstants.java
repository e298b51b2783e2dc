package com.drarinor.applib.widget.thirdparty.contactlist;

public class ContactConstants {
    /**
     * Index key for entries that belong to no letter; they form the last section.
     */
    public static final String DEFAULT_LETTER = "#";
}
