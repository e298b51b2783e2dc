/*
 * Stores at most one local User and keeps it in a soft-referenced cache. saveUser replaces the
 * table with one row and refreshes the cache, getCurrentUser serves the cache or falls back to the
 * table, and loadLocalUser is what fills the cache.
 */
package com.talvalio.dao2;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.User;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("WeakerAccess")
public class UserDao extends BaseDao<User> {

    public static BaseDao<User> getInstance() {
        if (instance == null) {
            synchronized (UserDao.class) {
                if (instance == null) {
                    instance = new UserDao();
                }
            }
        }
        return instance;
    }

    public static boolean saveUser(@Nullable final User user) {
        int transRlt = -1;
        try {
            Callable<Integer> insertAll = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return saveUserInTransaction();
                }

                public Integer saveUserInTransaction() throws Exception {
                    // Recreating the table first leaves exactly one row after the insert; a null
                    // argument stores a blank User.
                    UserDao.getInstance().recreateTable(User.class);
                    User theUser = user;
                    if (theUser == null) {
                        theUser = new User();
                    }
                    UserDao.getInstance().create(theUser);
                    // Reads the row back inside the same transaction so the cache holds the row
                    // just stored; loadLocalUser logs its own errors, so a failed read does not
                    // undo the save.
                    loadLocalUser();
                    return 1;
                }
            };
            transRlt = getInstance().runInTransaction(insertAll);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }

        // transRlt stays -1 when the transaction throws, so only a completed callable returning 1
        // gives true.
        return transRlt > 0 ? true : false;
    }

    public static User getCurrentUser() {
        SoftReference<User> cacheRef = userCache;
        User cached = cacheRef != null ? cacheRef.get() : null;
        // A cached user without an accountId is not used and the table is read again; when the
        // table is empty too, a new blank User is returned.
        User user = (cached != null && !TextUtils.isEmpty(cached.getAccountId())) ? cached : loadLocalUser();
        return user == null ? new User() : user;
    }

    @Nullable
    public static User loadLocalUser() {
        User user = null;
        try {
            List<User> allUsers = getInstance().queryAll(User.class);
            if (allUsers != null && allUsers.size() > 0) {
                user = allUsers.get(0);
            }
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG, "Fail to get user local by ormlite", e);
        }

        // Only a found user replaces the cache; an empty table or a failed query leaves the old
        // cache as it is.
        if (user != null) {
            userCache = new SoftReference<>(user);
        }
        return user;
    }

    private static final String TAG = "UserDao";
    private static UserDao instance;
    private static SoftReference<User> userCache;
}
