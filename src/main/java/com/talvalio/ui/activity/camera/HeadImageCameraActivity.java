/*
 * Runs a portrait full-screen camera screen for a head photo: it opens the camera, rotates the
 * preview by 90 degrees, takes one shot and returns its bytes to the caller. Camera sizes are
 * landscape, so initPreview swaps width and height in several places, and its three size attempts
 * run in turn until one configures the camera. onResume schedules CameraCapture.FocusTask every
 * 2500 ms and sets up the preview. onPause releases the camera, stops the timer and removes the
 * preview view, so setup repeats on every resume. The capture callback reaches back through
 * getCamera, endCapture and showPicture, and the use button returns imageData as RESULT_OK under
 * "data_byte".
 */
package com.talvalio.ui.activity.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.util.StatisticsUtil;

import java.util.List;
import java.util.Timer;

/**
 * 处理拍照头像界面事件，包括拍照和界面切换
 */
public class HeadImageCameraActivity extends BaseActivity implements CameraCapture.Host {

    /**
     * Log tag
     */
    static final String TAG = HeadImageCameraActivity.class.getSimpleName();

    /**
     * Null before initPreview, when opening fails, and after releaseCamera; CameraCapture reads it
     * through getCamera.
     */
    private Camera camera;

    /**
     * Replaced in onResume and cancelled and cleared in onPause, so a single focus task runs per
     * resumed session.
     */
    private Timer timer = null;

    Activity activity = this;

    String callbackName = null;
    String resourceName = null;
    /**
     * 是否需要压缩
     */
    boolean needCompress = true;
    /**
     * Last-resort candidates in landscape order, tried first to last; unlike the preview fields,
     * they are compared with camera sizes without swapping.
     */
    private Resolution[] resolutions = {new Resolution(1280, 720),
                                        new Resolution(640, 480)};
    ProgressDialog progressDialog = null;

    /**
     * Filled by showPicture; null until a shot arrives, which the use button checks.
     */
    byte[] imageData = null;
    int pictureWidth;
    int pictureHeight;
    /**
     * After the third size attempt these fields hold portrait order and are swapped back when
     * passed to the camera.
     */
    private int previewWidth;
    private int previewHeight;
    com.talvalio.widget.CameraPreview preview;
    /**
     * Kept so that a later uploadPicture can cancel it while it is still running.
     */
    private com.talvalio.common.task.CallbackTask loadTask;
    /**
     * 快门按钮
     */
    private ImageButton captureButton;
    /**
     * 确认使用拍摄图像及重拍界面
     */
    private RelativeLayout confirmLayout;
    /**
     * 相机画面的显示界面宽高
     */
    int screenHeight;
    int screenWidth;
    /**
     * 安全框的宽高
     */
    int frameHeight;
    int frameWidth;
    private TextView noteView;

    /**
     * Built with this activity as Host, so the callback reaches the camera and the capture buttons
     * through the interface methods.
     */
    private Camera.PictureCallback pictureCallback = new CameraCapture.PictureCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_head_image_camera);
        // Views are bound before readIntentExtras, which hides noteView.
        bindViews();
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.activity_capture_head_picture));
    }

    /**
     * 读取屏幕尺寸及Intent参数
     */
    private void readIntentExtras() {
        screenHeight = DisplayUtils.getScreenHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        callbackName = getIntent().getStringExtra("callback");
        resourceName = getIntent().getStringExtra("resource");
        String needCrompressStr = getIntent().getStringExtra("needCrompress");
        // Only the exact string "false" turns compression off; a missing extra leaves it on.
        if ("false".equals(needCrompressStr)) {
            needCompress = false;
        }
        // The note is hidden on this screen whatever the extras say.
        noteView.setVisibility(View.GONE);
    }

    private void bindViews() {
        captureButton = (ImageButton) findViewById(R.id.ib_capture);
        confirmLayout = (RelativeLayout) findViewById(R.id.layout_confirm);
        noteView = (TextView) findViewById(R.id.tv_note);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_capture:
                // Disabled until endCapture, so repeated taps cannot overlap two takePicture
                // calls.
                captureButton.setEnabled(false);
                // 点击拍照按钮
                com.talvalio.util.StatisticsUtil.recordEventByResId(R.string.cxy_event_camera_take_photo);
                camera.takePicture(null, null, pictureCallback);
                // A still-showing dialog is reused rather than stacked.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = com.drarinor.applib.dialog.DialogUtils.showProgressDialog(activity, "",
                            "正在处理图片");
                }
                break;

            // Releasing before finish frees the camera immediately; the later releaseCamera in
            // onPause then sees null.
            case R.id.tv_cancel:
                // 取消按钮
                releaseCamera();
                if (!isFinishing()) {
                    finish();
                }
                break;

            case R.id.bt_retake:
                // 重拍按钮
                camera.startPreview();
                captureButton.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                break;

            case R.id.bt_use:
                // 使用按钮
                if (imageData == null && !isFinishing()) {
                    ToastUtils.showShort((Context) this, "拍照失败，请重试");
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data_byte", imageData);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }

    /**
     * Opens the camera and tries three size setups in turn, each only after the previous one
     * threw: screen size in landscape order, the camera's current preview size, then the first
     * supported candidate. A failed third attempt shows a tip dialog and returns without a
     * preview. On success, the container gets the picture's aspect at full screen height, the
     * guide frame a 15:22 portrait box, and the CameraPreview is inserted.
     */
    private void initPreview() {
        camera = openCamera();
        if (camera == null && active) {
            DialogHelper
                    .showTipDialog(activity,
                            "您好，如果您之前不小心选择了不允许拍照，请到应用管理器中清除示例应用数据或者卸载本app重装便可用拍照功能。您也可以使用从相册中选择上传证件，感谢您使用示例应用",
                            true);

        } else {
            LogUtils.logDebugTagged(TAG, "Width:" + screenWidth + "; Height:"
                    + this.screenHeight);
            {
                boolean hasError = true;
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    // Rotates only the on-screen preview by 90 degrees; picture bytes are not
                    // rotated by this call.
                    camera.setDisplayOrientation(90);

                    // Camera sizes are landscape, so the screen's height goes in as width.
                    // Example: a 1080x1920 portrait screen asks for 1920x1080.
                    this.pictureWidth = this.screenHeight;
                    this.pictureHeight = screenWidth;
                    this.previewWidth = this.screenHeight;
                    this.previewHeight = screenWidth;
                    parameters.setPictureSize(this.pictureWidth,
                            this.pictureHeight);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setPreviewSize(previewWidth, previewHeight);

                    parameters.setJpegQuality(100);
                    camera.setParameters(parameters);
                    hasError = false;
                } catch (Exception e) {
                    hasError = true;
                }
                if (hasError) {
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        Camera.Size size = parameters.getPreviewSize();
                        // The fields keep the preview size as reported, and the setters below
                        // receive it in the same order.
                        this.previewWidth = this.pictureWidth = size.width;
                        this.previewHeight = this.pictureHeight = size.height;
                        parameters.setPictureSize(this.pictureWidth,
                                this.pictureHeight);
                        parameters.setPictureFormat(ImageFormat.JPEG);
                        parameters.setPreviewSize(previewWidth, previewHeight);

                        parameters.setJpegQuality(100);
                        camera.setParameters(parameters);
                        hasError = false;
                    } catch (Exception e) {
                        hasError = true;
                    }
                }
                if (hasError) {
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        List<Camera.Size> previewList = parameters
                                .getSupportedPreviewSizes();
                        List<Camera.Size> picList = parameters
                                .getSupportedPictureSizes();

                        boolean found = false;
                        // Example: Resolution(1280, 720) matches a supported size of 1280x720
                        // directly; previewWidth becomes 720 and previewHeight 1280, portrait
                        // order.
                        for (int index = 0; index < resolutions.length; index++) {
                            int width = resolutions[index].getWidth();
                            int height = resolutions[index].getHeight();
                            for (Camera.Size size : previewList) {
                                if (width == size.width
                                        && height == size.height) {
                                    previewWidth = height;
                                    previewHeight = width;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        // Reset so that the picture search covers every candidate, independent of
                        // the preview result.
                        found = false;
                        for (int index = 0; index < resolutions.length; index++) {
                            int width = resolutions[index].getWidth();
                            int height = resolutions[index].getHeight();
                            for (Camera.Size size : picList) {
                                if (width == size.width
                                        && height == size.height) {
                                    pictureWidth = height;
                                    pictureHeight = width;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }

                        // Swapped arguments turn portrait-ordered fields back into camera order,
                        // for example 1280x720.
                        parameters.setPictureSize(this.pictureHeight,
                                this.pictureWidth);
                        parameters.setPictureFormat(ImageFormat.JPEG);
                        parameters.setPreviewSize(previewHeight, previewWidth);

                        parameters.setJpegQuality(100);
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        LogUtils.logErrorThrowable(TAG, e);
                        DialogHelper.showTipDialog(
                                activity,
                                "您好，您的手机暂不支持此拍照功能,请将证件正面用手机拍照后，使用‘从相册中获取’功能上传证件，感谢您使用示例应用",
                                true);
                        return;
                    }
                }
            }

            preview = new com.talvalio.widget.CameraPreview(this, camera);
            FrameLayout previewLayout = (FrameLayout) this
                    .findViewById(R.id.layout_preview1);
            // Max and min make the result independent of field order. Example: 720x1280 on a
            // 1920-high screen gives ratio 1280/1920 ≈ 0.667 and width round(720 / 0.667) = 1080.
            float ratio = (float) (Math.max(this.pictureWidth, this.pictureHeight) * 1d / this.screenHeight);
            int width = (int) Math.round(Math.min(this.pictureWidth, this.pictureHeight) * 1d / ratio);
            previewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    width, this.screenHeight));
            FrameLayout frame = (FrameLayout) this
                    .findViewById(R.id.layout_preview);
            frameWidth = screenWidth;
            // Example: a 1080-wide screen gives frameHeight round(1080 * 22 / 15) = 1584.
            frameHeight = Math.round((frameWidth * 22f) / 15f);
            frame.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth,
                    frameHeight));
            // Index 0 places the preview beneath the other children; onPause removes that same
            // view.
            previewLayout.addView(preview, 0);
        }

    }

    /**
     * 打开相机，失败时返回null
     */
    public Camera openCamera() {
        Camera camera = null;
        try {
            // Camera.open yields the first back-facing camera, or null if there is none;
            // exceptions are logged and also give null.
            camera = Camera.open();
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return camera;
    }

    public final void uploadPicture(String imagePath) {
        // cancel(true) requests interruption of a running task before the new one is stored in its
        // place.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        CameraCapture.ReadTask task = new CameraCapture.ReadTask(this, needCompress,
                imagePath);
        loadTask = new com.talvalio.common.task.CallbackTask(new java.lang.ref.WeakReference<Activity>(activity), true, false, task);
        loadTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasCamera(this)) {
            ToastUtils.showShort((Context) this, "您没有摄像头");
            this.finish();
        }
        if (timer == null) {
            timer = new Timer();
        }
        // Runs FocusTask at once and then every 2500 ms until onPause cancels the timer.
        if (timer != null) {
            timer.schedule(new CameraCapture.FocusTask(this), 0, 2500);
        }
        // Repeated on every resume because onPause releases the camera.
        initPreview();
        StatisticsUtil.recordEvent(MainApplication
                .getResString(R.string.cxy_event_page_camera_head_start));
    }

    /**
     * 检查设备是否有摄像头
     */
    private boolean hasCamera(Context context) {
        // 判断设备是否有摄像头
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera while paused; the timer is stopped so FocusTask no longer touches it.
        releaseCamera();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Any exception from the lookup or removal is logged so the statistics event below is
        // still recorded.
        try {
            FrameLayout previewLayout = (FrameLayout) this
                    .findViewById(R.id.layout_preview1);
            previewLayout.removeView(preview);
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG, "", e);
        }
        StatisticsUtil.recordEvent(MainApplication
                .getResString(R.string.cxy_event_page_camera_head_end));
    }

    /**
     * 释放照相机
     */
    private synchronized void releaseCamera() {
        // Clears the preview callback, stops the preview and releases; no catch here, so an
        // exception reaches the caller and the field keeps its reference.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // Back is handled on release: RESULT_CANCELED, finish, and true to consume it; all other
        // events, back's ACTION_DOWN included, use the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    private class Resolution {
        int width;
        int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void endCapture() {
        // Ends a capture by dismissing the progress dialog and enabling the shutter.
        DialogHelper.dismissDialog(progressDialog);
        captureButton.setEnabled(true);
    }

    @Override
    public void showPicture(byte[] data) {
        // Resets capture state, keeps the bytes for the use button, and swaps the shutter for the
        // confirm layout.
        endCapture();
        imageData = data;
        captureButton.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
    }
}
