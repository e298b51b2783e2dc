package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.http.ApiMethods;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.UserManager;
import com.talvalio.model.manager.ViolationOutlineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the violation outline of the given cars and stores it.
 */
public class ViolationOutlineService extends BaseApi {

    /**
     * queryAll replaces every stored outline, otherwise only the returned ones are saved.
     */
    public static List<ViolationOutline> queryOutlines(List<String> carIds, boolean queryAll) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(accountIdKey, UserManager.getUser().getAccountId());
        params.put("carIds", carIds);
        BaseResponse response = request(params, ApiMethods.CAR_QUERY_VIOLATION_OUTLINE);
        if (!"1000".equals(response.getCode())) {
            throw new NormalException(response.getMsg(), response.getCode());
        }
        List<ViolationOutline> outlines = new ArrayList<>();
        Object list = response.getData().get("outlineList");
        if (list instanceof List) {
            for (Object item : (List) list) {
                outlines.add(parseOutline((Map<String, Object>) item));
            }
        }
        if (queryAll) {
            ViolationOutlineManager.reset(outlines);
        } else {
            ViolationOutlineManager.save(outlines);
        }
        return outlines;
    }

    private static ViolationOutline parseOutline(Map<String, Object> map) {
        ViolationOutline outline = new ViolationOutline();
        outline.setCarId(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_CAR_ID)));
        outline.setTotalDegree(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_TOTAL_DEGREE)));
        outline.setTotalFine(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_TOTAL_FINE)));
        outline.setWaitHandleCount(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_WAIT_HANDLE_COUNT)));
        List<String> ids = new ArrayList<>();
        Object idList = map.get(ViolationOutline.COLUMN_WAIT_HANDLE_IDS);
        if (idList instanceof List) {
            for (Object id : (List) idList) {
                ids.add(FormatUtils.toSafeString(id));
            }
        }
        outline.setWaitHandleIds(ids);
        outline.setOutlineTitle(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_OUTLINE_TITLE)));
        outline.setOutlineCount(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_OUTLINE_COUNT)));
        outline.setOutlineInfo(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_OUTLINE_INFO)));
        outline.setBtnLText(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_BTN_L_TEXT)));
        outline.setBtnLActionUrl(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_BTN_L_ACTION_URL)));
        outline.setBtnLIcon(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_BTN_L_ICON)));
        outline.setBtnRText(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_BTN_R_TEXT)));
        outline.setBtnRActionUrl(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_BTN_R_ACTION_URL)));
        outline.setBtnRIcon(FormatUtils.toSafeString(map.get(ViolationOutline.COLUMN_BTN_R_ICON)));
        return outline;
    }
}
