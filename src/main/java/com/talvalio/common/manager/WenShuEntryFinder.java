/*
 * Finds the app-setting entry whose code equals the label string resource. It searches template
 * lists "32", then "31", then "10", and returns null when none matches.
 */
package com.talvalio.common.manager;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.manager.AppSettingModelManager;

import java.util.List;

/**
 * 根据文书代缴入口名称，依次在模板32、31、10中查找对应的入口配置
 */
public class WenShuEntryFinder {
    public static AppSettingModel findWenShuEntry() {
        AppSettingModel result = null;
        String lableStr = MainApplication.loadString(R.string.wen_shu_dai_jiao_entry_lable);

        List<AppSettingModel> dataList = AppSettingModelManager.getModelByModelId("32");
        boolean findIt = false;
        // There is no break, so the last matching entry in a list wins.
        for (AppSettingModel one : dataList) {
            if (lableStr.equals(one.getCode())) {
                result = one;
                findIt = true;
            }
        }

        // A later list is searched only when the earlier lists had no match.
        if (!findIt) {
            dataList = AppSettingModelManager.getModelByModelId("31");
            for (AppSettingModel one : dataList) {
                if (lableStr.equals(one.getCode())) {
                    result = one;
                    findIt = true;
                }
            }
        }

        if (!findIt) {
            dataList = AppSettingModelManager.getModelByModelId("10");
            for (AppSettingModel one : dataList) {
                if (lableStr.equals(one.getCode())) {
                    result = one;
                    findIt = true;
                }
            }
        }

        return result;
    }
}
