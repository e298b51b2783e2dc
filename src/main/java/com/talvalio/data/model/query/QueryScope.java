package com.talvalio.data.model.query;

/**
 * How much local data a sync refreshes.
 */
public enum QueryScope {
    /** Everything the account has. */
    ALL
}
