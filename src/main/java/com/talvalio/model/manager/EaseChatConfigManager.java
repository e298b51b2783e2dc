/*
 * Reads and replaces the stored chat config rows through EaseChatConfigDao, reporting success as a
 * boolean.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.dao2.EaseChatConfigDao;
import com.talvalio.model.entity.EaseChatConfig;

import java.util.ArrayList;
import java.util.List;

public class EaseChatConfigManager {
	private static final String TAG = EaseChatConfigManager.class.getSimpleName();

	/**
	 * Appends every stored config to the caller's list rather than returning a new one. Returns
	 * false after any exception, and the list may then be unchanged.
	 */
	public static boolean getEaseChatConfigs(List<EaseChatConfig> easeUsers) {
		boolean result = true;
		try {
			new ArrayList<EaseChatConfig>();
			List<EaseChatConfig> reEaseChatConfigs = EaseChatConfigDao.getInstance().queryAll(EaseChatConfig.class);
			if (reEaseChatConfigs != null) {
				easeUsers.addAll(reEaseChatConfigs);
			}
		} catch (Exception e) {
			result = false;
			LogUtils.logErrorThrowable(TAG, e);
		}
		return result;
	}
	
	/**
	 * Passes the whole list to replaceTable; returns false on any exception.
	 */
	public static boolean resetEaseChatConfig(List<EaseChatConfig> easeChatConfigs){
		boolean res = true;
		try {
			EaseChatConfigDao.getInstance().replaceTable(EaseChatConfig.class, easeChatConfigs);
		} catch (Exception e) {
			res = false;
			LogUtils.logErrorThrowable(TAG, e);
		}
		return res;
	}
}
