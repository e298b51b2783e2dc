/*
 * Instance methods that look up a stored chat user by account id and overwrite the stored user
 * table with a single user.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.db.dao2.EaseUserDao;
import com.talvalio.model.entity.EaseUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseuserManager {

	private static final String TAG = EaseuserManager.class.getSimpleName();

	/**
	 * Returns the first row whose accountId matches. When none matches or the query throws, it
	 * returns a new empty EaseUser, so the result is never null.
	 */
	public EaseUser getEaseUserByAccountId(String accountId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("accountId", accountId);
		List<EaseUser> reEaseUsers;
		boolean result = false;
		EaseUser easeUser = new EaseUser();
		try {
			reEaseUsers = EaseUserDao.getInstance().queryForFieldValues(map, EaseUser.class);

			if (reEaseUsers != null && reEaseUsers.size() > 0) {
				easeUser = reEaseUsers.get(0);
			}
			result = true;
		} catch (SQLException e) {

			LogUtils.logErrorTagged(TAG, "A Exception occur when query EaseUser", e);
		}
		if (!result) {
			easeUser = new EaseUser();
		}
		return easeUser;
	}

	/**
	 * Wraps user in a one-element list for replaceTable, so the table is given just this user;
	 * returns false on SQLException.
	 */
	public boolean setEaseUser(EaseUser user) {
		List<EaseUser> easeUsers = new ArrayList<EaseUser>();
		easeUsers.add(user);
		boolean result = true;
		try {
			EaseUserDao.getInstance().replaceTable(EaseUser.class, easeUsers);
		} catch (SQLException e) {
			result = false;
			LogUtils.logErrorTagged(TAG, "A Exception occur when query EaseUser", e);
		}
		return result;
	}
}
