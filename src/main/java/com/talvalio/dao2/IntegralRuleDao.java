/*
 * Replaces and reads two tables: IntegralRule through its own instance, and IntegralRecord through
 * IntegralRecordDao's instance. Each replace method drops and recreates its table and bulk-inserts
 * the new items in one transaction, and each read returns an empty list instead of null. Failures
 * are only logged, with an empty tag, so the void replace methods give callers no sign of success
 * or failure.
 */
package com.talvalio.dao2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.entity.IntegralRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("WeakerAccess")
public class IntegralRuleDao extends BaseDao<IntegralRule> {

    public static BaseDao<IntegralRule> getInstance() {
        if (instance == null) {
            synchronized (IntegralRuleDao.class) {
                if (instance == null) {
                    instance = new IntegralRuleDao();
                }
            }
        }
        return instance;
    }

    private static IntegralRuleDao instance;

    public static void replaceAllRules(@Nullable final List<IntegralRule> items) {
        try {
            Callable<Object> replaceAllRecord = new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // createAll calls runInTransaction itself, which sees this running transaction
                    // and joins it, so the drop and the inserts commit or roll back together. A
                    // null items list leaves the table empty.
                    IntegralRuleDao.getInstance().recreateTable(IntegralRule.class);
                    IntegralRuleDao.getInstance().createAll(items);
                    return null;
                }
            };
            getInstance().runInTransaction(replaceAllRecord);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
    }

    @NonNull
    public static List<IntegralRule> getAllRules() {
        List<IntegralRule> rules = null;
        try {
            rules = getInstance().queryAll(IntegralRule.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        // A failed query also yields an empty list.
        return rules == null ? new ArrayList<IntegralRule>() : rules;
    }

    public static void replaceAllRecords(@Nullable final List<IntegralRecord> items) {
        try {
            Callable<Object> replaceAllRecord = new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Same drop-then-refill order as for the rules, applied to IntegralRecord
                    // rows.
                    IntegralRecordDao.getInstance().recreateTable(IntegralRecord.class);
                    IntegralRecordDao.getInstance().createAll(items);
                    return null;
                }
            };
            IntegralRecordDao.getInstance().runInTransaction(replaceAllRecord);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
    }

    @NonNull
    public static List<IntegralRecord> getAllRecords() {
        List<IntegralRecord> records = null;
        try {
            records = IntegralRecordDao.getInstance().queryAll(IntegralRecord.class);
        } catch (Exception e) {
            LogUtils.logErrorThrowable("", e);
        }
        return records == null ? new ArrayList<IntegralRecord>() : records;
    }
}
