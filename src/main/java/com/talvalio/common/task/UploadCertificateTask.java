package com.talvalio.common.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.http.HttpClientManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Uploads the photo of a car's certificate (行驶证) to the picture service, named after the car.
 */
public class UploadCertificateTask extends AsyncTask<Void, Void, BaseResponse> {
    private static final String TAG = "UploadCertificateTask";

    public interface UploadCallback {
        void onUploadFinished(boolean success, String message);
    }

    private final Context context;
    private final byte[] imageData;
    private final boolean showProgress;
    private final UploadCallback callback;
    private final HttpClientManager.PictureType pictureType;
    private final String infoType;
    private Dialog progressDialog;

    public UploadCertificateTask(Context context, String carId, String carNumber, String deviceId,
                                 byte[] imageData, boolean showProgress, UploadCallback callback) {
        this(context, HttpClientManager.PictureType.XING_SHI_ZHENG_SHOU_YE,
                TextUtils.isEmpty(carId) ? carNumber : carId, imageData, showProgress, callback);
    }

    protected UploadCertificateTask(Context context, HttpClientManager.PictureType pictureType, String infoType,
                                    byte[] imageData, boolean showProgress, UploadCallback callback) {
        this.context = context;
        this.pictureType = pictureType;
        this.infoType = infoType;
        this.imageData = imageData;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = DialogHelper.showProgressDialog(context, "", context.getString(R.string.uploading));
        }
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        File file = new File(context.getCacheDir(), "licence_upload.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(imageData);
            } finally {
                out.close();
            }
            return HttpUtil.ProtocolUtil.parseBaseResponse(
                    HttpClientManager.uploadPictureFile(file.getAbsolutePath(), pictureType, infoType));
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        } finally {
            file.delete();
        }
    }

    @Override
    protected void onPostExecute(BaseResponse response) {
        DialogHelper.dismissDialog(progressDialog);
        boolean success = response != null && "1000".equals(response.getCode());
        String message = response == null ? context.getString(R.string.net_error) : response.getMsg();
        if (callback != null) {
            callback.onUploadFinished(success, message);
        }
    }
}
