/*
 * Loads the blocks stored under "mine", clears the logged-in value of blocks whose event id is one
 * of the three listed, and saves the whole list back in the background. Blocks without an event
 * id, or with any other id, are saved unchanged. It returns null on success and false when
 * anything throws.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.BlocksManager;

import java.util.List;

public class ResetMineBlocksTask extends AsyncTask<String, Void, Object> {

    public ResetMineBlocksTask() {
    }

    protected Object doInBackground(String... params) {
        try {
            List<Block> list = BlocksManager.getBlocks("mine");
            for (int i = 0; i < list.size(); i++) {
                Block block = list.get(i);
                String eventId = block.getEventId();
                // A switch on a null string would throw, so blocks without an event id are
                // skipped.
                if (eventId == null) {
                    continue;
                }
                String str = "";
                switch (eventId) {
                    case "cxyapp_e_my_integral":
                    case "cxyapp_e_my_coupon":
                    case "cxyapp_e_my_asset":
                        block.setValueLogin(str);
                        break;
                }
            }
            BlocksManager.setBlocks("mine", list);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
    }
}
