/*
 * Receives the outcome of asynchronous work: success values, a missing user, error text, or a
 * list.
 */
package com.talvalio.common.easeChat;

import java.util.List;

public interface EaseUserCallback {
    void onSuccess(Object... params);

    void onUserNotFound();

    void onError(String errorMessage);

    void onListLoaded(List list);
}
