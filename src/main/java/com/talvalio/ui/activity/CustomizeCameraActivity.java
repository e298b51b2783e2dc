/*
 * Runs a full-screen camera screen that returns a single photo as a byte array to the activity
 * that started it. Each onResume opens the default camera, first sizes picture and preview to the
 * screen, falls back to the camera's current preview size, and embeds a CameraPreview. It also
 * starts a repeating FocusTask timer. onPause undoes all of this, so the two must stay paired. The
 * capture button calls takePicture with a PhotoCallback, and the "use" button returns photoData
 * under "data_byte". processPicture starts a PhotoTask, cancelling one that is still running.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.AlertManager;
import com.talvalio.common.manager.DialogManager;
import com.talvalio.event.EventReporter;
import com.talvalio.util.Logger;
import com.talvalio.util.ScreenUtil;
import com.talvalio.util.ToastUtil;
import com.talvalio.util.task.PhotoTask;
import com.talvalio.widget.CameraPreview;

import java.util.Timer;

/**
 * 自定义相机，获取大小合适的图片
 */
public class CustomizeCameraActivity extends BaseActivity {
    private static final String TAG = "CustomizeCameraActivity";

    private RelativeLayout confirmLayout;

    private SensorManager sensorManager;
    int screenHeight;// 屏幕高度
    int screenWidth;// 屏幕宽度
    /**
     * Equals the screen size, or the camera's preview size when the screen size is rejected.
     */
    private int previewHeight;// 预览大小
    private int previewWidth;
    int pictureHeight;// 照片大小
    int pictureWidth;
    CameraPreview cameraPreview;

    /**
     * Created in onResume and cancelled and nulled in onPause, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer timer = null;// 自动对焦计时器
    Activity activity = this;// activity

    private Camera camera;// 摄像机
    String callback = null;
    String resource = null;// 来源
    /**
     * Only false when the "needCrompress" extra is exactly "false"; a missing extra keeps the
     * default true.
     */
    boolean needCompress = true;// 是否需要压缩
    int layoutHeight;//预览布局高度
    int layoutWidth;//预览布局宽度
    ProgressDialog progressDialog = null;// 进度条
    private ImageButton captureButton;
    /**
     * The "use" button reads this; null there leads to the failure toast instead of a result.
     */
    byte[] photoData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so the window flags are set before
        // the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_customize_camera);
        // Views are bound before initData and before super.onCreate; none of them depend on the
        // camera, which is opened later in onResume.
        bindViews();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 屏幕尺寸
        screenHeight = ScreenUtil.getScreenHeight(this);
        screenWidth = ScreenUtil.getScreenWidth(this);

        callback = getIntent().getStringExtra("callback");
        resource = getIntent().getStringExtra("resource");

        if ("false".equals(getIntent().getStringExtra("needCrompress"))) {
            needCompress = false;
        }
    }

    private void bindViews() {
        captureButton = (ImageButton) findViewById(R.id.ib_capture);
        confirmLayout = (RelativeLayout) findViewById(R.id.layout_confirm);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_capture:
                // Capture is ignored when openCamera failed or the camera was released.
                if (camera == null) {
                    break;
                }
                // Disabled so a second takePicture cannot be issued while the first capture is
                // still in progress.
                captureButton.setEnabled(false);
                EventReporter.reportTakePhoto(this);
                camera.takePicture(null, null, pictureCallback);
                // Only one progress dialog is created; a dialog that is already showing is reused.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = DialogManager.showProgressDialog(activity, "", "正在处理图片");
                }
                break;
            case R.id.bt_retake:
                // The camera stops its preview after takePicture, so retaking restarts it and
                // swaps the confirm panel back for the capture button.
                camera.startPreview();
                captureButton.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                break;
            case R.id.bt_use:
                if (photoData == null && !isFinishing()) {
                    ToastUtil.show((Context) this, "拍照失败，请重试");
                    finish();
                    break;
                }

                Intent intent = new Intent();
                // The caller receives the raw bytes under "data_byte" together with RESULT_OK.
                intent.putExtra("data_byte", photoData);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.bt_cancel:
                releaseCamera();
                if (!isFinishing())
                    finish();
                break;
            default:
                break;
        }
    }

    /**
     * Built when the activity is constructed, before onCreate, and bound to this activity.
     */
    private Camera.PictureCallback pictureCallback = new PhotoCallback(this);

    private void setupCameraPreview() {
        camera = openCamera();
        // isActive is inherited; when no camera opened, the user is told how to restore camera
        // permission or use the album.
        if (camera == null && isActive) {
            AlertManager.getInstance((Context) activity).showAlert(activity, "您好，如果您之前不小心选择了不允许拍照，请到应用管理器中清除星途助手数据或者卸载本app重装便可用拍照功能。您也可以使用从相册中选择上传证件，感谢您使用星途助手");
        } else {
            Parameters parameters = camera.getParameters();
            Logger.d(TAG, "Width:" + screenWidth + "; Height:"
                    + screenHeight);

            Size size;
            try {
                // Camera.setParameters throws for unsupported sizes, so the screen size is tried
                // first and the catch takes over on rejection.
                pictureHeight = screenHeight;
                pictureWidth = screenWidth;
                previewHeight = screenHeight;
                previewWidth = screenWidth;

                parameters.setPictureSize(pictureWidth, pictureHeight);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPreviewSize(previewWidth, previewHeight);
                parameters.setJpegQuality(100);

                camera.setParameters(parameters);
            } catch (Exception e) {
                try {
                    parameters = camera.getParameters();
                    // 屏幕尺寸不可用时改用相机当前的预览尺寸
                    size = parameters.getPreviewSize();
                    previewHeight = size.height;
                    previewWidth = size.width;

                    pictureHeight = size.height;
                    pictureWidth = size.width;

                    parameters.setPictureSize(pictureWidth, pictureHeight);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setPreviewSize(previewWidth, previewHeight);
                    parameters.setJpegQuality(100);

                    camera.setParameters(parameters);
                } catch (Exception e2) {
                    Logger.e(TAG, "", e2);
                    // The camera is released and the method returns before any preview view is
                    // added, which is why onPause checks cameraPreview.
                    releaseCamera();
                    AlertManager.getInstance((Context) activity).showAlert(activity, "您好，您的手机暂不支持此拍照功能,请将证件正面用手机拍照后，使用‘从相册中获取’功能上传证件，感谢您使用星途助手");
                    return;
                }
            }

            cameraPreview = new CameraPreview(this, camera);

            FrameLayout layoutPreview1 = (FrameLayout) findViewById(R.id.layout_preview1);
            // Scales the picture width to fill the screen height, for example picture 1280x720 on
            // a 1080-high screen gives scale 0.667 and width round(1280/0.667)=1920. The local
            // previewHeight shadows the field and is passed as the layout width.
            float scaleHeight1 = (float) (pictureHeight * 1.0 / screenHeight);
            int previewHeight = (int) Math.round(pictureWidth
                    * 1.0 / scaleHeight1);

            layoutPreview1.setLayoutParams(new RelativeLayout.LayoutParams(previewHeight,
                    screenHeight));

            FrameLayout layoutPreview = (FrameLayout) findViewById(R.id.layout_preview);
            layoutHeight = screenHeight;
            // Fixes a 22:15 frame at full screen height, for example 1080 high gives
            // round(1080*22/15)=1584 wide.
            layoutWidth = Math.round(layoutHeight * 22.0f / 15.0f);

            layoutPreview.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth,
                    layoutHeight));

            // Index 0 puts the preview behind the frame's other children, so overlays drawn later
            // stay on top.
            layoutPreview1.addView(cameraPreview, 0);
        }
    }

    /**
     * Camera.open() gives the first back-facing camera or null, and any exception such as a denied
     * permission is swallowed, so callers only need to check for null.
     */
    public Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
        }
        return camera;
    }

    final void processPicture(String photoPath) {
        // An unfinished task is cancelled with interruption before a new one replaces photoTask.
        if (photoTask != null
                && photoTask.getStatus() == AsyncTask.Status.RUNNING) {
            photoTask.cancel(true);
        }

        PhotoUploadCallback photoUploadCallback = new PhotoUploadCallback(CustomizeCameraActivity.this, photoPath);
        photoTask = new PhotoTask(activity, photoUploadCallback);
        photoTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!hasCamera(this)) {
            ToastUtil.show((Context) this, "您没有摄像头");
            finish();
        }

        if (timer == null)
            timer = new Timer();

        // FocusTask fires immediately and then every 2500 ms on the timer's background thread.
        if (null != timer)
            timer.schedule(new FocusTask(this), 0, 2500);

        // The camera is opened on every resume because onPause always releases it.
        setupCameraPreview();
    }

    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps while this screen is in the background.
        releaseCamera();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removes the preview added at index 0; when setup returned before adding it, there is
        // nothing to remove.
        try {
            if (cameraPreview != null) {
                ((FrameLayout) findViewById(R.id.layout_preview1)).removeView(cameraPreview);
            }
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping and releasing the camera, and
            // nulling the field makes repeated calls harmless.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting on key up and returning true consumes the event, so the default back handling on
        // key up does not also run; the camera is released later in onPause.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Keeps the last started task so processPicture can cancel it.
     */
    private PhotoTask photoTask;
}
