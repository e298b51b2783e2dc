package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.http.network.BlockApi;
import com.talvalio.model.entity.Block;

import java.util.List;

/**
 * Reloads the blocks of one position (params[0], e.g. "mine") with appService.new.getBlocks and
 * posts "App_UpdateBlocks" with them. Only one runs at a time.
 */
public class UpdateBlocksTask extends AsyncTask<String, Void, List<Block>> {
    private static final String TAG = "UpdateBlocksTask";
    public static volatile boolean running = false;

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected List<Block> doInBackground(String... params) {
        try {
            return BlockApi.getBlocks(params[0]);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Block> blocks) {
        running = false;
        if (blocks != null) {
            EventUtils.postEvent(new Event("App_UpdateBlocks").addData("blocks", blocks), false);
        }
    }
}
