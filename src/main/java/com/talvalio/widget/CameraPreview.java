package com.talvalio.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarinor.applib.utils.LogUtils;

/**
 * 相机预览：把Camera的预览画面显示在SurfaceView上。相机的打开和释放由页面负责。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // The surface changed size or format: restart the preview on it.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        // A camera already released by the page throws here; the preview then stays blank.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
    }
}
