package com.drarinor.applib.widget.thirdparty.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens and gives each Chinese character its toneless pinyin, using the ICU
 * "Han-Latin" transliterator (public on Android 10 and later).
 */
public class PinyinConverter {

    private static PinyinConverter instance;

    private final Transliterator transliterator;

    private PinyinConverter() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    /**
     * A piece of the input: type {@link #LATIN} for a run of ASCII, {@link #PINYIN} for one Chinese
     * character (target holds its pinyin, e.g. "北" gives "bei"), {@link #UNKNOWN} for any other
     * character. target equals source for the last two kinds.
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    /**
     * Tokens in input order; an empty list for null or empty input. For example "A1北京" gives
     * LATIN "A1", PINYIN "北"/"bei" and PINYIN "京"/"jing".
     */
    public synchronized ArrayList<Token> getTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 0x80) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            String target = transliterator.transliterate(source).trim();
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN && !target.equals(source)) {
                tokens.add(new Token(Token.PINYIN, source, target));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
