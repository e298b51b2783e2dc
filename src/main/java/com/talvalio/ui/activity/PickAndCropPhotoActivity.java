package com.talvalio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.base.BaseActivity;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.picture.PictureSelector;

import java.io.File;
import java.util.List;

/**
 * Picks one picture, crops it and limits it to 800x800 px and 200 KB. Returns RESULT_CROPPED with
 * the JPEG bytes in "fileData", or RESULT_CANCELED.
 */
public class PickAndCropPhotoActivity extends BaseActivity {
    public static final int RESULT_CROPPED = 23;

    private PictureSelector pictureSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureSelector = new PictureSelector(this, new PictureSelector.PictureCallback() {
            @Override
            public void onSuccess(@NonNull List<Uri> uris, @NonNull List<String> paths) {
                byte[] data = AppActionUtils.readFileBytes(new File(paths.get(0)));
                if (data != null) {
                    setResult(RESULT_CROPPED, new Intent().putExtra("fileData", data));
                }
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.makeShortToast(message);
                finish();
            }
        }).setMaxCount(1).setCropEnabled(true).setMaxSize(800, 800, 200);
        if (savedInstanceState == null) {
            pictureSelector.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureSelector.onActivityResult(requestCode, resultCode, data);
    }
}
