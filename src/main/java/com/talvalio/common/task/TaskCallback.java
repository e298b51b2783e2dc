/*
 * Contract that CallbackTask drives: runTask in the background, then onSuccess or onError on the
 * UI thread.
 */
package com.talvalio.common.task;

import com.drarinor.applib.global.NormalException;

public interface TaskCallback {

    Object runTask(int requestCode, Object[] args) throws NormalException;

    void onSuccess(int requestCode, Object[] args, Object result) throws NormalException;

    void onError(int requestCode, Object[] args,Exception e);
}
