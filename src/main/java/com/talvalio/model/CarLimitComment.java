package com.talvalio.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One rule text of a city's plate limit.
 */
public class CarLimitComment {
    public String title;
    public String content;

    /** The text as {"title", "content"}, the keys the comment list is shown with. */
    public Map<String, String> getMapInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("content", content);
        return map;
    }
}
