/*
 * Runs an empty background step that returns null, with no callbacks or side effects.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

public class NoopTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
        return doNothing(params);
    }

    protected Void doNothing(Void... params) {
        return null;
    }
}
