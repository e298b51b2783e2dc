package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.OrmHelper;
import com.talvalio.model.JiashizhengScore;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence scores saved on the device.
 */
public class JiashizhengScoreManager {

    private static final String TAG = "JiashizhengScoreManager";

    /** Replaces the saved scores with scores. */
    public static boolean setJiashizhengScore(List<JiashizhengScore> scores) {
        try {
            OrmHelper.getInstance().replaceTable(JiashizhengScore.class, scores);
            return true;
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return false;
        }
    }

    public static boolean deleteAllJiashizhengScore() {
        return setJiashizhengScore(new ArrayList<JiashizhengScore>());
    }
}
