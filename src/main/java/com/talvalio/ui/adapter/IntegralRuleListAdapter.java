/*
 * Shows points rules as a list, one row each, with the rule's name and tip rendered as HTML. Rows
 * for completed rules are disabled; rows for open rules send a tap to the handler for the rule's
 * action type: a local screen, a web page, or a background request for the rule's description,
 * which is then shown in a prompt dialog. The public flag isGettingIntegralRuleDescription is set
 * when that request starts and cleared when it returns, so a tap during the request only shows a
 * loading toast. notifyDataSetChanged also sorts the backing list with IntegralManager's
 * comparator.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.http.network.PointsApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.IntegralManager;
import com.talvalio.ui.activity.MyInfoActivity;
import com.talvalio.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntegralRuleListAdapter extends BaseAdapter {

    private List<IntegralRule> mIntegralRuleList;
    private Activity mContext;

    //用于list排序
    private IntegralManager.IntegralRuleComparator mIntegralRuleComparator = new IntegralManager.IntegralRuleComparator();

    /**
     * The list is kept by reference, not copied, so sorting in notifyDataSetChanged also reorders
     * the caller's list. A null list is replaced by an empty one, so getCount returns 0 instead of
     * failing.
     */
    public IntegralRuleListAdapter(Activity context, List<IntegralRule> integralRuleList) {
        mIntegralRuleList = integralRuleList;
        mContext = context;
        if (mIntegralRuleList == null) {
            mIntegralRuleList = new ArrayList<IntegralRule>();
        }
    }

    @Override
    public int getCount() {
        return mIntegralRuleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIntegralRuleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the ViewHolder pattern: a new row is inflated only when there is no recycled view,
        // and its holder is stored in the view's tag for reuse.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_integral_rule_list_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the top spacer and only the last row shows the bottom spacer.
        // With a single item, position 0 is also the last position, but the first branch wins, so
        // only the top spacer shows.
        if (position == 0) {//列表顶部
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.GONE);
        } else if (position == mIntegralRuleList.size() - 1) {//列表底部
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {//非顶部及底部
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.GONE);
        }

        final IntegralRule currentIntegralRule = mIntegralRuleList.get(position);
        holder.tvLeft.setText(Html.fromHtml(currentIntegralRule.getPointsName()));
        holder.tvRight.setText(Html.fromHtml(currentIntegralRule.getPointsTip()));

        // Every visibility and enabled state is set in both branches, because a recycled row may
        // still have the state of the rule it showed before.
        if (currentIntegralRule.isComplete()) {
            holder.ivNext.setVisibility(View.GONE);
            holder.layoutWholeItem.setClickable(false);
            holder.layoutWholeItem.setEnabled(false);
        } else {
            holder.layoutWholeItem.setEnabled(true);
            holder.layoutWholeItem.setClickable(true);
            holder.ivNext.setVisibility(View.VISIBLE);
        }

        // The divider is hidden under the last row only.
        if (position == mIntegralRuleList.size() - 1) {
            holder.lineDivideItem.setVisibility(View.GONE);
        } else {
            holder.lineDivideItem.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, and it captures the rule at this position, so a
        // recycled row never acts on its previous rule.
        holder.layoutWholeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that CommonUtil treats as too fast in a row.
                if (CommonUtil.isFastClick()) {
                    return;
                }
                // Checked again here even though completed rows are disabled, so a completed rule
                // never triggers an action.
                if (currentIntegralRule.isComplete()) {
                    return;
                }

                // In JUMP_LOCAL, the isNeedJumpTo checks are tried in order and only the first
                // match runs. If none match, nothing happens.
                switch (currentIntegralRule.getActionType()) {
                    case JUMP_LOCAL:
                        if (currentIntegralRule.isNeedJumpToPersionInfo()) {//跳到完善个人信息页
                            MyInfoActivity.start(mContext);
                        } else if (currentIntegralRule.isNeedJumpToAddCarActivity()) {//跳到添加爱车页
                            JumpManager.openH5Index(mContext, null);
                        } else if (currentIntegralRule.isNeedJumpToEditCarActivity()) {//跳到完善爱车信息页
                            // Editing a car needs an existing car. When CarManager has none, the
                            // same H5 index page opened for adding a car is shown.
                            Car carShort = CarManager.getEarliestCar();
                            if (carShort == null) {
                                JumpManager.openH5Index(mContext, null);
                            } else {
                                JumpManager.openEditCar(mContext, null, carShort.getCarId());
                            }
                        } else if (currentIntegralRule.isNeedJumpToJiaShiZhengListActivity()) {//跳到证件页
                            JumpManager.openDrivingLicence(mContext, null, false);
                        } else if (currentIntegralRule.isNeedJumpToCBWZ()) {
                            JumpManager.openViolationsHandle(mContext);
                        }
                        break;
                    case JUMP_WEB:
                        WebviewManager.openUrl(mContext, currentIntegralRule.getActionHtml());
                        break;
                    case SHOW_TIP:
                        // Only one description request runs at a time. A rule with an empty points
                        // code does nothing.
                        if (isGettingIntegralRuleDescription) {
                            ToastUtils.showShortRes((Context) mContext, R.string.data_loading);
                        } else {
                            if (!TextUtils.isEmpty(currentIntegralRule.getPointsCode())) {
                                new GetIntegralRuleDescriptionTask(currentIntegralRule.getPointsCode()).execute();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return convertView;
    }

    //获取积分规则描述的flag
    public boolean isGettingIntegralRuleDescription = false;

    /**
     * Fetches a rule's description off the UI thread and shows it in a dialog. Each instance runs
     * once, through execute().
     */
    private class GetIntegralRuleDescriptionTask extends AsyncTask<Void, Void, BaseResponse> {

        private String pointsCode = "";

        public GetIntegralRuleDescriptionTask(String pointsCode) {
            this.pointsCode = pointsCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request starts, so the flag is set before any later
            // tap can be handled.
            isGettingIntegralRuleDescription = true;
        }

        @Override
        protected BaseResponse doInBackground(Void... params) {
            // Runs on a background thread. The result goes unchanged to onPostExecute.
            return PointsApi.getPointsDesc(pointsCode);
        }

        @Override
        protected void onPostExecute(BaseResponse baseResponse) {
            super.onPostExecute(baseResponse);
            // The flag is cleared whatever the outcome, so a failed request does not block later
            // taps.
            isGettingIntegralRuleDescription = false;
            String dialogMessage = "";
            dialogMessage = PointsApi.parseDesc(baseResponse);
            // Any response from which parseDesc yields no text is reported as a network error
            // instead of opening an empty dialog.
            if (TextUtils.isEmpty(dialogMessage)) {
                ToastUtils.showShortRes((Context) mContext, R.string.net_error);
            } else {
                DialogHelper.showPromptDialog(mContext, dialogMessage);
            }
        }

    }

    /**
     * Keeps the row's child views found once at inflation, so getView does not search for them on
     * every bind.
     */
    private class ViewHolder {

        private TextView tvLeft;
        private TextView tvRight;
        private View lineDivideItem;
        private View layoutWholeItem;
        private ImageView ivNext;
        private View viewTop;
        private View viewBottom;

        public ViewHolder(View view) {
            tvLeft = (TextView) view.findViewById(R.id.tv_left);
            tvRight = (TextView) view.findViewById(R.id.tv_right);
            lineDivideItem = view.findViewById(R.id.line_divideItem);
            layoutWholeItem = view.findViewById(R.id.layout_wholeItem);
            ivNext = (ImageView) view.findViewById(R.id.iv_next);
            viewTop = view.findViewById(R.id.view_top);
            viewBottom = view.findViewById(R.id.view_bottom);
        }

    }

    //更新列表时，需要重新排序，调用这个方法有效
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mIntegralRuleList != null) {
            // Sorting happens in place on the shared list, so later calls to getItem(position)
            // return items in the sorted order.
            Collections.sort(mIntegralRuleList, mIntegralRuleComparator);
        }
    }


}
