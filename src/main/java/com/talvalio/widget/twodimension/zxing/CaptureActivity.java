package com.talvalio.widget.twodimension.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.widget.CameraPreview;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码扫描：用ZXing识别相机预览帧中的二维码，也可以从相册选一张图片识别。
 * 识别成功后以 RESULT_OK 返回，内容在 extra "result" 中。
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, View.OnClickListener {
    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_PICK_IMAGE = 1;
    /** Pictures are scaled down to at most this many pixels per side before decoding. */
    private static final int MAX_PICTURE_SIDE = 1024;

    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private FrameLayout previewLayout;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewLayout = (FrameLayout) findViewById(R.id.fl_capture_preview);
        findViewById(R.id.ib_capture_back).setOnClickListener(this);
        findViewById(R.id.tv_capture_album).setOnClickListener(this);
        requestPermissions2(new OnPermissionCheckCallback() {
            @Override
            public void onFinish(boolean isSuccess, String[] deniedPermissions, int[] grantResults) {
                if (isSuccess) {
                    openCamera();
                } else {
                    ToastUtils.makeShortToastRes(R.string.capture_camera_unavailable);
                }
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decoder.shutdownNow();
    }

    private void openCamera() {
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            camera = null;
            ToastUtils.makeShortToastRes(R.string.capture_camera_unavailable);
            return;
        }
        // The preview view starts the preview once its surface exists.
        previewLayout.addView(new CameraPreview(this, camera), 0);
        camera.setOneShotPreviewCallback(this);
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewLayout.removeAllViews();
    }

    /**
     * Decodes one frame at a time off the main thread; a frame without a code asks for the next.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
        final Camera.Size size = frameCamera.getParameters().getPreviewSize();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            finishWithResult(text);
                        } else if (camera == frameCamera) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_capture_back) {
            finish();
        } else if (v.getId() == R.id.tv_capture_album) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decodePicture(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            finishWithResult(text);
                        } else {
                            ToastUtils.makeShortToastRes(R.string.capture_no_qr_code);
                        }
                    }
                });
            }
        });
    }

    private String decodePicture(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            return decode(new RGBLuminanceSource(width, height, pixels));
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return null;
        }
    }

    /**
     * @return 二维码内容，没有识别到时为null
     */
    static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void finishWithResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
