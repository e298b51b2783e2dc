/*
 * Builds the violation share card for a WZBL chat in the background. It walks the saved cars and
 * their violation summaries and asks the server for a share id covering a car's pending violation
 * ids. That id is appended to a base URL read from app settings. A loading dialog is shown before
 * the work and dismissed before the result, which may be null, goes to the callback.
 */
package com.talvalio.common.easeChat;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.LoadingDialog;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.talvalio.http.network.ImApi;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;

import java.util.List;

class ViolationShareTask extends AsyncTask<Void, Void, GoodsShortcutViolation> {

    final EaseChatUtil chatUtil;
    final Activity activity;
    final String actionUrl;
    final Callback callback;
    /**
     * Set by ShowLoadingRunnable on the UI thread. It stays null if the activity was already
     * finishing.
     */
    LoadingDialog progressDialog;

    ViolationShareTask(EaseChatUtil chatUtil, Activity activity, String actionUrl, Callback<GoodsShortcutViolation> callback) {
        this.chatUtil = chatUtil;
        this.activity = activity;
        this.actionUrl = actionUrl;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null != activity && !activity.isFinishing()) {
            // runOnUiThread runs the runnable at once when already on the UI thread, and posts it
            // otherwise.
            activity.runOnUiThread(new ShowLoadingRunnable(this));
        }
    }

    @Override
    protected void onPostExecute(GoodsShortcutViolation violation) {
        dispatchResult(violation);
    }

    @Override
    protected GoodsShortcutViolation doInBackground(Void... params) {
        return buildShareViolation(params);
    }

    protected GoodsShortcutViolation buildShareViolation(Void... params){
        // Without a selected shop, no card is built and the callback later gets null.
        if (null== EaseChatUtil.currentShop ) {
            return null;
        }

        GoodsShortcutViolation shareViolation = null;
        List<Car> carList = CarManager.getCars();
        String shareId;
        if (carList.size() > 0) {
            List<ViolationOutline> outlineList = ViolationOutlineManager.getAll();
            int unDealCount;
            for (Car car : carList) {
                for (ViolationOutline outline : outlineList) {
                    // outline.getCarId() must be non-null, because equals is called on it.
                    if (outline.getCarId().equals(car.getCarId())) {
                        // castToInt is given 0 as its default. A count of 0 or less, or a null or
                        // empty id list, skips this outline.
                        unDealCount = CastUtils.castToInt(outline.getWaitHandleCount(), 0);
                        if (unDealCount > 0) {
                            List<String> waitList = outline.getWaitHandleIds();
                            if (null != waitList && waitList.size() > 0) {
                                StringBuilder violationIds = new StringBuilder();
                                for (String item : waitList) {
                                    // Joins the ids with commas and no leading separator: ["a",
                                    // "b", "c"] becomes "a,b,c".
                                    violationIds.append(violationIds.length() > 0 ? "," : "");
                                    violationIds.append(item);
                                }
                                try {
                                    shareId = ImApi.getShareId(car.getCarId(), car.getCarnumber(), violationIds.toString());
                                } catch (NormalException exception) {
                                    LogUtils.logErrorThrowable(EaseChatUtil.TAG, exception);
                                    // A failed share id request skips only this outline, and both
                                    // loops go on.
                                    continue;
                                }

                                // An empty share id moves on to the next outline of the same car.
                                if (!TextUtils.isEmpty(shareId)) {
                                    AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("imViolationShareMsgActionUrl");
                                    if (setting != null) {
                                        String shareBaseUrl = setting.getModelValue();
                                        if (!TextUtils.isEmpty(shareBaseUrl)) {
                                            //拼接分享跳转链接
                                            String jumpUrl = shareBaseUrl + shareId;
                                            // The jump URL is the base URL with the share id
                                            // appended: base "x/" and id "42" give "x/42".
                                            shareViolation = new GoodsShortcutViolation();
                                            shareViolation.setType(EaseChatUtil.ChatTopic.WZBL.toString());
                                            shareViolation.setActionUrl(actionUrl);
                                            shareViolation.setShareMsgJumpUrl(jumpUrl);
                                            shareViolation.setShareId(shareId);
                                            shareViolation.setCarId(car.getCarId());
                                            shareViolation.setCarNumber(car.getCarnumber());
                                            shareViolation.setViolationCount(String.valueOf(unDealCount));
                                            shareViolation.setFine(outline.getTotalFine());
                                            shareViolation.setDeductPoints(outline.getTotalDegree());
                                            // This break leaves only the outline loop. The next
                                            // car is still checked, and a later car that yields a
                                            // card replaces this one.
                                            break;
                                        }
                                    }
                                    // Reached when the setting or its value is missing; the
                                    // outline loop ends for this car without a card.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return shareViolation;
    }

    protected void dispatchResult(GoodsShortcutViolation data) {
        // Runs on the UI thread. The dialog is closed first, then the callback receives the
        // result, null included, so callback must be non-null.
        super.onPostExecute(data);

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        callback.onResult(data);
    }
}
