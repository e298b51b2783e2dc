package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for Matisse's media types (the picker is not served): each type with the file endings
 * that mark it, so the stand-in picker can keep only the files of the chosen types.
 */
public enum MimeType {
    JPEG("jpg", "jpeg"), PNG("png"), GIF("gif"), BMP("bmp"), WEBP("webp"), MP4("mp4"), THREEGPP("3gp");

    private final String[] endings;

    MimeType(String... endings) {
        this.endings = endings;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    boolean matches(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ending : endings) {
            if (lower.endsWith("." + ending)) {
                return true;
            }
        }
        return false;
    }
}
