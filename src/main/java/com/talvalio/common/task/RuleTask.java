package com.talvalio.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.http.network.PointsApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.manager.IntegralManager;

import java.util.List;

/**
 * Loads the points task rules (points.getPointsTaskList) and stores them. When the request fails
 * the stored rules are handed over with the error message, or onError() is called when there are
 * none. Only one runs at a time ({@link #loading}).
 */
public class RuleTask extends AsyncTask<Void, Void, List<IntegralRule>> {
    private static final String TAG = "RuleTask";
    public static volatile boolean loading = false;

    public interface RulesListener {
        void onRulesLoaded(String message, @NonNull List<IntegralRule> rules);

        void onError();
    }

    private final Context context;
    private final RulesListener listener;
    private String message = "";

    public RuleTask(Context context, RulesListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        loading = true;
    }

    @Override
    protected List<IntegralRule> doInBackground(Void... params) {
        try {
            BaseResponse response = PointsApi.getPointsTaskList();
            if ("1000".equals(response.getCode())) {
                List<IntegralRule> rules = PointsApi.parseRuleList(response);
                IntegralManager.resetRules(rules);
                return rules;
            }
            message = response.getMsg();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.net_error);
        }
        List<IntegralRule> cached = IntegralManager.getRules();
        return cached == null || cached.isEmpty() ? null : cached;
    }

    @Override
    protected void onPostExecute(List<IntegralRule> rules) {
        loading = false;
        if (listener == null) {
            return;
        }
        if (rules == null) {
            listener.onError();
        } else {
            listener.onRulesLoaded(message, rules);
        }
    }
}
