/*
 * Sorts entries that are either a map or a list of maps by their update_time string in descending
 * string order, placing empty times last and any list before any map.
 */
package com.talvalio.ui.activity.usergrant;

import android.text.TextUtils;

import com.talvalio.util.CommonUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UpdateTimeComparator implements Comparator<Object> {

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Object mapObject1, Object mapObject2) {
		Map<String, Object> carMap1 = null;
		String updateTime1 = "";
		if (mapObject1 instanceof List) {
			List<Map<String, Object>> list = (List<Map<String, Object>>)mapObject1;
			// A list against a map sorts first; the mirrored check below returns 1.
			if (mapObject2 instanceof Map) return -1;
			// Only the first map of a list supplies the time; an empty list throws
			// IndexOutOfBoundsException.
			carMap1 = list.get(0);
			Object obj = carMap1.get("update_time");
			updateTime1 = CommonUtil.toTrimmedString(obj);
		} else {
			carMap1 = (Map<String, Object>)mapObject1;
			updateTime1 = CommonUtil.toTrimmedString(carMap1.get("update_time"));
		}
		
		Map<String, Object> carMap2 = null;
		String updateTime2 = "";
		if (mapObject2 instanceof List) {
			List<Map<String, Object>> list = (List<Map<String, Object>>)mapObject2;
			if (mapObject1 instanceof Map) return 1;
			carMap2 = list.get(0);
			Object obj = carMap2.get("update_time");
			updateTime2 = CommonUtil.toTrimmedString(obj);
		} else {
			carMap2 = (Map<String, Object>)mapObject2;
			updateTime2 = CommonUtil.toTrimmedString(carMap2.get("update_time"));
		}
		
		if(TextUtils.isEmpty(updateTime1) && !TextUtils.isEmpty(updateTime2)) return 1;
		if (!TextUtils.isEmpty(updateTime1) && TextUtils.isEmpty(updateTime2)) return -1;
		// The arguments are reversed to give descending order. Example: times "5" and "9" yield
		// "9".compareTo("5") > 0, so the first object sorts after the second.
		return updateTime2.compareTo(updateTime1);
	}
}
