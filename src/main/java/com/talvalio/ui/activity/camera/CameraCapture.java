package com.talvalio.ui.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.common.task.TaskCallback;
import com.talvalio.util.AppActionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 * What the camera pages share: the picture callback, the task that reads the picture back and
 * the focus timer.
 */
final class CameraCapture {
    private static final String TAG = "CameraCapture";

    private CameraCapture() {
    }

    /** The camera page the parts work for. */
    interface Host {
        Camera getCamera();

        /** Reads the saved picture back (ReadTask). */
        void uploadPicture(String imagePath);

        /** The capture ended: the progress goes, the shutter is enabled again. */
        void endCapture();

        /** The picture was read: ends the capture and offers retake and use. */
        void showPicture(byte[] data);
    }

    /**
     * Saves the JPEG to the cache and hands its path on for reading.
     */
    static class PictureCallback implements Camera.PictureCallback {
        private final Activity activity;
        private final Host host;

        <A extends Activity & Host> PictureCallback(A activity) {
            this.activity = activity;
            this.host = activity;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File file = new File(activity.getCacheDir(), "camera_photo.jpg");
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
                host.uploadPicture(file.getAbsolutePath());
            } catch (IOException e) {
                LogUtils.logErrorThrowable(TAG, e);
                host.endCapture();
                camera.startPreview();
            }
        }
    }

    /**
     * Reads the saved picture, compressed to at most 200 KB unless compression is off.
     */
    static class ReadTask implements TaskCallback {
        private final Activity activity;
        private final Host host;
        private final boolean needCompress;
        private final String photoPath;

        <A extends Activity & Host> ReadTask(A activity, boolean needCompress, String photoPath) {
            this.activity = activity;
            this.host = activity;
            this.needCompress = needCompress;
            this.photoPath = photoPath;
        }

        @Override
        public Object runTask(int requestCode, Object[] args) {
            File file = new File(photoPath);
            byte[] data = AppActionUtils.readFileBytes(file);
            file.delete();
            if (data != null && needCompress) {
                data = BitmapUtils2.compressToByteArray(BitmapFactory.decodeByteArray(data, 0, data.length), 200 * 1024);
            }
            return data;
        }

        @Override
        public void onSuccess(int requestCode, Object[] args, Object result) {
            host.showPicture((byte[]) result);
        }

        @Override
        public void onError(int requestCode, Object[] args, Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            host.endCapture();
            ToastUtils.showShort((Context) activity, "拍照失败，请重试");
        }
    }

    /**
     * Asks the open camera to focus.
     */
    static class FocusTask extends TimerTask {
        private final Host host;

        FocusTask(Host host) {
            this.host = host;
        }

        @Override
        public void run() {
            Camera camera = host.getCamera();
            if (camera != null) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException e) {
                    LogUtils.logErrorThrowable(TAG, e);
                }
            }
        }
    }
}
