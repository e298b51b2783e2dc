/*
 * Creates the task's loading dialog and stores it in the task's progressDialog field, which
 * dispatchResult later dismisses.
 */
package com.talvalio.common.easeChat;

import com.drarinor.applib.dialog.DialogUtils;

class ShowLoadingRunnable implements Runnable {
    final ViolationShareTask task;

    ShowLoadingRunnable(ViolationShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog = DialogUtils.showLoading(task.activity, true);
    }
}
