/*
 * Decides which inbox messages respond to taps and routes a tapped message to a screen by its
 * string msgType code. The target gets msgObj as its argument, except type 8, which uses
 * msgDetailLink. Car messages first load the car asynchronously through CarLoadTask, and the
 * violation list opens from its callback.
 */
package com.talvalio.common.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.task.CarLoadTask;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.Message;
import com.talvalio.ui.webview.common.BaseWebViewManager;

public class MessageDispatcher {

    /**
     * 是否是可响应点击事件的消息
     *
     * @param msg 消息实体
     * @return true:可响应
     */
    public static boolean isRoutableMessage(Message msg) {
        // Type 11 is excluded outright; types 4, 8, 2, 1 and 7 count only when msgObj is
        // non-empty, and every other type, including 3 and 9, is not routable.
        String msgType = msg.getMsgType();
        if ("11".equals(msgType))
            return false;
        return ("4".equals(msgType) || "8".equals(msgType)
                || "2".equals(msgType) || "1".equals(msgType)
                || "7".equals(msgType)) && !TextUtils.isEmpty(msg.getMsgObj());
    }

    /**
     * 根据消息路由页面
     */
    public static void dispatchMessage(BaseActivity activity, Message message) {
        String obj = message.getMsgObj();
        // Switching on a String throws NullPointerException when msgType is null, so callers must
        // pass a message with a type; unlisted types, including 7, do nothing.
        switch (message.getMsgType()) {
            case "4":
                if (!TextUtils.isEmpty(obj)) {
                    BaseWebViewManager.openPage(activity, obj);
                } else {
                    com.drarinor.applib.utils.ToastUtils.showLong(activity, "未找到活动");
                }
                break;
            // Only this case finishes the calling activity, after opening the coupon detail.
            case "3":
                if (TextUtils.isEmpty(obj))
                    return;
                JumpManager.openCouponDetail(activity, message.getMsgObj(), false, false);
                activity.finish();
                break;
            case "1":
                if (TextUtils.isEmpty(obj))
                    return;
                openCarFromMessage(activity, obj);
                break;
            case "2":
                if (TextUtils.isEmpty(obj))
                    return;
                JumpManager.openViolationOrderDetail(activity, obj);
                break;
            case "9":
                if (TextUtils.isEmpty(obj))
                    return;
                // obj is non-empty here, so showOrderMessage always shows the offline-service
                // toast on this path.
                showOrderMessage(activity, obj);
                break;
            case "8":
                // Type 8 routes on msgDetailLink rather than msgObj and shows a toast when the
                // link is empty.
                if (!TextUtils.isEmpty(message.getMsgDetailLink())) {
                    BaseWebViewManager.openPage(activity, message.getMsgDetailLink());
                } else {
                    com.drarinor.applib.utils.ToastUtils.showLong(activity, "该订单无更多信息");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示订单信息
     */
    private static void showOrderMessage(Activity activity, String obj) {
        if (TextUtils.isEmpty(obj)) {
            ToastUtils.showShort(activity, MainApplication.loadString(R.string.activity_message_order_not_exist));
        } else {
            ToastUtils.makeShortToastRes(R.string.offline_service);
        }
    }


    /**
     * 从消息中打开车辆
     */
    private static void openCarFromMessage(final Activity activity, String obj) {
        // The lookup runs asynchronously; the callback opens the violation list for the loaded
        // car's id or toasts that the car does not exist, using the activity captured here when
        // the result arrives.
        new CarLoadTask(obj, new CarLoadTask.CarLoadCallback() {
            @Override
            public void onCarResult(boolean success, Car car) {
                if (success) {
                    // 跳转查询列表
                    JumpManager.openViolationList(activity, null, car.getCarId(), true);
                } else {
                    ToastUtils.showShort(activity, MainApplication.loadString(R.string.activity_message_car_not_exist));
                }
            }
        }).execute();

    }
}
