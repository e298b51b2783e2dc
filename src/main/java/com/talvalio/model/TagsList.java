package com.talvalio.model;

import java.util.List;

/**
 * Push tags wrapped for JSON: {"tags":[...]}.
 */
public class TagsList {

    private final List<String> tags;

    public TagsList(List<String> tags) {
        this.tags = tags;
    }
}
