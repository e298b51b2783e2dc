/*
 * Fetches the blocks for one position, parses each item with parseBlock and stores the result
 * through BlocksManager. getBlocks sends the update time BlocksManager holds for the position.
 * Only when a successful reply sets updateFlag to "1" does it parse blocks and refresh the total
 * and unread counters in SPManager. On any other successful reply the stored list for the position
 * is replaced with an empty one.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.BlocksManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockApi extends BaseApi {

    /**
     * 请求参数名 - updateTime
     */
    public static final String updateTimeKey2 = "updateTime";

    /**
     * 请求参数名 - updateFlag
     */
    public static final String updateFlagKey2 = "updateFlag";

    /**
     * 请求参数名 - positions
     */
    public static final String positionsKey = "positions";

    /**
     * 请求参数名 - blocks
     */
    public static final String blocksKey = "blocks";

    public static final String totalCountKey = "totalCount";

    /**
     * 任务 - 获取Blocks
     */
    public static List<Block> getBlocks(String position) throws NormalException {
        Map<String, Object> params = new HashMap<>();

        params.put(updateTimeKey2, BlocksManager.getUpdateTime(position));
        params.put(positionsKey, position);

        BaseResponse response =
                BaseApi.request(params, "appgw.service.appService.new.getBlocks");

        List<Block> blocks = new ArrayList<>();
        // A non-"1000" code throws before anything is stored, so previously saved blocks and
        // counters stay as they were.
        if (!"1000".equals(response.getCode()))
            throw new NormalException(response.getMsg(), response.getCode());

        Map<String, Object> data = response.getData();
        if (data != null && data.size() > 0
                && BaseApi.flagOne.equals(data.get(updateFlagKey2))) {
            String updateTime = FormatUtils.toSafeString(data
                    .get(updateTimeKey2));
            String totalCount = FormatUtils.toSafeString(data.get(BlockApi.totalCountKey));
            // Stored as text, and as an empty string when the reply has no totalCount.
            SPManager.putStringValue("mine_total_count", totalCount);

            // For a logged-in user a missing or non-numeric messageCount becomes 0 through
            // castToInt. A logged-out user always gets 0.
            if (UserManager.isLogined()) {
                String number = FormatUtils.toSafeString(data.get("messageCount"));
                int count = CastUtils.castToInt(number, 0);
                SPManager.putIntValue("msg_total_unread_count", count);
            } else {
                SPManager.putIntValue("msg_total_unread_count", 0);
            }

            if (data.containsKey(blocksKey)) {
                // Expected shape: blocks maps each position to a list of rows, and each row is a
                // list of item maps; the cast is unchecked. Rows are flattened in order, so row
                // boundaries are lost, and null or empty rows are skipped.
                final Map<String, List<List<Map<String, String>>>> posBlockMap = (Map<String, List<List<Map<String, String>>>>) data.get(blocksKey);
                if (posBlockMap.containsKey(position)) {
                    List<List<Map<String, String>>> posList = posBlockMap.get(position);
                    if (posList != null && posList.size() > 0) {
                        for (List<Map<String, String>> line : posList) {
                            if (line != null && line.size() > 0) {
                                for (Map<String, String> item : line) {
                                    Block block = parseBlock(
                                            position, updateTime, item);
                                    blocks.add(block);
                                }
                            }
                        }
                    }
                }
            }
        }

        // 保存数据
        BlocksManager.setBlocks(position, blocks);

        return blocks;
    }

    /**
     * 任务 - 解析获取Block
     */
    public static Block parseBlock(@NonNull String position,
                                   @NonNull String updateTime, @NonNull Map<String, String> params) {
        Block block = new Block();

        // 本地 或 解析
        block.setName(FormatUtils.toSafeString(params.get("leftTitle"))); // 名称
        block.setPosition(position); // 位置
        block.setEventId(FormatUtils.toSafeString(params.get("umentEventId"))); // 事件
        String type = FormatUtils.toSafeString(params.get("type"));
        block.setType(type); // 类型

        // 本地
        String typeName = "";
        String typeInfo = "";
        if ("me_myOrder".equals(type)) {
            typeName = MainApplication.loadString(R.string.my_order);
            typeInfo = "查看更多";
        }
        block.setTypeName(typeName); // 类型名称
        block.setTypeInfo(typeInfo); // 类型信息

        // 解析
        block.setValueLogin(FormatUtils.toSafeString(params
                .get("rightTipLogin")));
        block.setValueLogout(FormatUtils.toSafeString(params
                .get("rightTipLogout")));
        block.setBadgeTextLogin(FormatUtils.toSafeString(params
                .get("badgeTextLogin")));
        block.setBadgeTextLogout(FormatUtils.toSafeString(params
                .get("badgeTextLogout")));
        block.setIconUrl(FormatUtils.toSafeString(params.get("iconUrl")));
        block.setTargetUrl(FormatUtils.toSafeString(params.get("targetUrl")));
        block.setHideInLogout("1".equals(FormatUtils.toSafeString(params.get(
                "logoutHindFlag"))));
        block.setShowBadge("true".equals(FormatUtils.toSafeString(params.get(
                "showBadge"))));
        block.setUpdateTime(updateTime);
        return block;
    }
}
