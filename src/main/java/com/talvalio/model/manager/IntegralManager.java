/*
 * Static pass-through to IntegralRuleDao for replacing and reading integral rules and records,
 * plus two comparators that put rules in ascending order by their sort fields.
 */
package com.talvalio.model.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talvalio.dao2.IntegralRuleDao;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.IntegralSuperRule;
import com.talvalio.model.entity.IntegralRecord;

import java.util.Comparator;
import java.util.List;

public class IntegralManager {

    public static void resetRules(@Nullable List<IntegralRule> rules) {
        IntegralRuleDao.replaceAllRules(rules);
    }

    @NonNull
    public static List<IntegralRule> getRules() {
        return IntegralRuleDao.getAllRules();
    }

    public static void resetRecords(@Nullable List<IntegralRecord> rules) {
        IntegralRuleDao.replaceAllRecords(rules);
    }

    @NonNull
    public static List<IntegralRecord> getRecords() {
        return IntegralRuleDao.getAllRecords();
    }


    public static class IntegralRuleComparator implements Comparator<IntegralRule> {

        @Override
        public int compare(IntegralRule lhs, IntegralRule rhs) {
            // Subtracts the two sort values for ascending order. For pointsSort 3 and 5 the result
            // is -2, so the rule with 3 comes first.
            return lhs.getPointsSort() - rhs.getPointsSort();
        }
    }

    public static class IntegralSuperRuleComparator implements Comparator<IntegralSuperRule> {
        @Override
        public int compare(IntegralSuperRule lhs, IntegralSuperRule rhs) {
            // Same ascending order, using the public sort field of IntegralSuperRule.
            return lhs.sort - rhs.sort;
        }
    }
}
