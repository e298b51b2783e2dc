/*
 * Builds the upload payload for a list of behaviors and posts it to the configured report URL. The
 * list goes under "userBehaviorList" inside a command JSON string. That string is then placed as
 * the value of "energyData" in an outer JSON object. The method reports success only when the
 * response code is "200".
 */
package com.drarinor.cxystatistics.transport;

import com.drarinor.cxystatistics.core.StatisticsConfig;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.log.StatisticsLogger;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportProtocol {

    private static final String KEY_COMMAND = "command";
    private static final String KEY_CMD_VERSION = "cmdVersion";
    private static final String KEY_PARAMS = "params";

    public static boolean uploadBehaviors(List<UserBehavior> uploaded) {
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("userBehaviorList", uploaded);
        StatisticsLogger.infoWithTag("userBehaviorList", uploaded.toString());
        StatisticsConfig.isDebugMode();
        // buildCommand returns a string, so the command is embedded as an escaped JSON string
        // value, not as a nested object.
        data.put("energyData", buildCommand(map, "analysis.userBehavior.product.recordUserBehavior"));
        String content = new Gson().toJson(data);
        Map<String, Object> resultJson = Api.request(StatisticsConfig.getReportUrl(), content);
        // A missing map, or a timeout or error result without a code, counts as a failed upload.
        if (resultJson != null && resultJson.containsKey(Api.KEY_CODE)) {
            String retcode = (String) resultJson.get(Api.KEY_CODE);
            return Api.SUCCESS_CODE.equals(retcode);
        }
        return false;
    }

    /**
     * Wraps any params object with the command name and a fixed command version, and serializes it
     * with Gson.
     */
    public static String buildCommand(Object params, String command) {
        Map<String, Object> cmd_params = new HashMap<>();
        cmd_params.put(KEY_COMMAND, command);
        cmd_params.put(KEY_CMD_VERSION, "3.0");
        cmd_params.put(KEY_PARAMS, params);
        return new Gson().toJson(cmd_params);
    }
}
