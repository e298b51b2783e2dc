/*
 * Converts a string to pinyin by splitting it into tokens with PinyinConverter, appending the
 * converted text of tokens of type 2 and the unchanged text of all other tokens, then lowercasing
 * the whole result. In the person-name and place-name modes, each converted token is looked up in
 * a JSON table read from a file, and the table's pinyin replaces the converter's output when the
 * token's text matches an entry.
 */
package com.drarinor.applib.widget.thirdparty.pinyin;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PinYin {

    /**
     *汉字转为拼音
     */
    public static String toPinyin(String word) {
        // Uses DEFAULT mode, so converted tokens keep the converter's own pinyin.
        return toPinyinWithType(word, PinYinType.DEFAULT);
    }

    /**
     *汉字转为拼音
     */
    public static String toPinyinWithType(String word, PinYinType type) {
        ArrayList<PinyinConverter.Token> mTokens = PinyinConverter.getInstance().getTokens(word);
        StringBuilder sb = new StringBuilder();
        // A null or empty token list leaves the builder empty, so the method returns an empty
        // string.
        if (mTokens != null && mTokens.size() > 0) {
            for (PinyinConverter.Token token : mTokens) {
                // 类型为 2 的片段按拼音输出，其余原样输出
                if (2 == token.type) {
                    switch (type) {
                        case PERSON_NAME:
                            sb.append(getPersonNamePinyin(token));
                            break;
                        case PLACE_NAME:
                            sb.append(getPlaceNamePinyin(token));
                            break;
                        default:
                            sb.append(token.target);
                            break;
                    }
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Lowercasing also covers table entries and unconverted text, so ASCII letters in the
        // input come back in lower case.
        return sb.toString().toLowerCase();
    }

    private static String getPersonNamePinyin(PinyinConverter.Token token) {
        // The file is read and parsed again on every call, that is once per converted token.
        ArrayList<Map<String, String>> list = AppUtils.getJsonParser().fromJson(FileUtils.readFile("PersonNamePinyin.json"), new ArrayList<Map<String, String>>().getClass());
        return lookupPinyin(list, token);
    }

    private static String getPlaceNamePinyin(PinyinConverter.Token token) {
        ArrayList<Map<String, String>> list = AppUtils.getJsonParser().fromJson(FileUtils.readFile("PlaceNamePinyin.json"), new ArrayList<Map<String, String>>().getClass());
        return lookupPinyin(list, token);
    }

    /**
     * Returns the pinyin of the first entry whose source equals the token's source text, or the
     * converter's target when nothing matches; for example, a token absent from the table yields
     * the same text as DEFAULT mode.
     */
    private static String lookupPinyin(List<Map<String, String>> list, PinyinConverter.Token token) {
        String pinyin = token.target;
        for (Map<String, String> map : list) {
            String source = map.get("source");
            if (source.equals(token.source)) {
                pinyin = map.get("pinyin");
                break;
            }
        }
        return pinyin;
    }

    public enum PinYinType {
        PERSON_NAME, PLACE_NAME, DEFAULT;
    }
}
