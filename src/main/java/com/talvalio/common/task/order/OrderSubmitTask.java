package com.talvalio.common.task.order;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.R;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.http.HttpClientManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.net.api.OrderApi;
import com.talvalio.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands in the extra material of an order: the licence photos that are still needed, then the
 * owner's name and phone on the order (order.update).
 */
public class OrderSubmitTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "OrderSubmitTask";

    public interface OrderSubmitTaskListener {
        void onOrderSubmitSuccess();

        void onOrderSubmitfailed();
    }

    private final Activity activity;
    private final boolean showProgress;
    private final OrderSubmitTaskListener listener;
    private Dialog progressDialog;
    private boolean success;

    private String orderId;
    private String ownerName;
    private String ownerPhone;
    private String carId;
    private String carNumber;
    private String account;
    private byte[] driverLicenceData;
    private byte[] drivingLicenceData;
    private boolean needDriverLicence;
    private boolean needDrivingLicence;

    public OrderSubmitTask(Activity activity, boolean showProgress, OrderSubmitTaskListener listener) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    public OrderSubmitTask setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderSubmitTask setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    public OrderSubmitTask setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
        return this;
    }

    public OrderSubmitTask setCarId(String carId) {
        this.carId = carId;
        return this;
    }

    public OrderSubmitTask setCarNumber(String carNumber) {
        this.carNumber = carNumber;
        return this;
    }

    /** Key the driver's licence is kept under. */
    public OrderSubmitTask setAccount(String account) {
        this.account = account;
        return this;
    }

    public OrderSubmitTask setDriverLicenceData(byte[] driverLicenceData) {
        this.driverLicenceData = driverLicenceData;
        return this;
    }

    public OrderSubmitTask setDrivingLicenceData(byte[] drivingLicenceData) {
        this.drivingLicenceData = drivingLicenceData;
        return this;
    }

    public OrderSubmitTask setNeedDriverLicence(boolean needDriverLicence) {
        this.needDriverLicence = needDriverLicence;
        return this;
    }

    public OrderSubmitTask setNeedDrivingLicence(boolean needDrivingLicence) {
        this.needDrivingLicence = needDrivingLicence;
        return this;
    }

    public OrderSubmitTask build() {
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = DialogHelper.showProgressDialog(activity, "", activity.getString(R.string.uploading));
        }
    }

    /**
     * Returns the message to show, "" when there is none.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            if (needDriverLicence && driverLicenceData != null
                    && !upload(driverLicenceData, HttpClientManager.PictureType.JIA_SHI_ZHENG_SHOU_YE, account)) {
                return activity.getString(R.string.order_submit_licence_failed);
            }
            if (needDrivingLicence && drivingLicenceData != null
                    && !upload(drivingLicenceData, HttpClientManager.PictureType.XING_SHI_ZHENG_SHOU_YE, carId)) {
                return activity.getString(R.string.order_submit_licence_failed);
            }
            Map<String, Object> order = new HashMap<>();
            order.put("orderId", orderId);
            order.put("owner", ownerName);
            order.put("ownerphone", ownerPhone);
            order.put("carId", carId);
            order.put("carnumber", carNumber);
            BaseResponse response = OrderApi.updateOrder(AppUtils.getGson().toJson(order));
            success = "1000".equals(response.getCode());
            return response.getMsg();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return activity.getString(R.string.net_error);
        }
    }

    private boolean upload(byte[] data, HttpClientManager.PictureType type, String infoType) throws Exception {
        File file = new File(activity.getCacheDir(), "order_licence.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            BaseResponse response = HttpUtil.ProtocolUtil.parseBaseResponse(
                    HttpClientManager.uploadPictureFile(file.getAbsolutePath(), type, infoType));
            return "1000".equals(response.getCode());
        } finally {
            file.delete();
        }
    }

    @Override
    protected void onPostExecute(String message) {
        DialogHelper.dismissDialog(progressDialog);
        if (message != null && message.length() > 0) {
            ToastUtils.showShort(activity, message);
        }
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onOrderSubmitSuccess();
        } else {
            listener.onOrderSubmitfailed();
        }
    }
}
