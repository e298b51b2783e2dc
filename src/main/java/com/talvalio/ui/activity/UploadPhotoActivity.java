/*
 * Shows one or two photo slots described by a serialized DataHelper, lets the user pick a cropped
 * photo for each slot, then uploads or clears them and hands the edited DataHelper back to the
 * caller. onCreate reads the intent, binds the views and fills the slots, and each ImageData's
 * pageType decides whether it drives the first or the second slot. A picked photo comes back from
 * PickAndCropPhotoActivity, is decoded into a bitmap, saved under a fixed temp file name and
 * flagged as pending. The button's label and action follow the Mode field, while UploadTask and
 * DeleteTask, holding the activity weakly, flip the uploading and deleting flags, change the mode
 * and write the resulting URLs, empty after a delete, back into the DataHelper list.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.Constants;
import android.app.AlertDialog;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.CarApi2;
import com.talvalio.util.AppActionUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.NetWorkUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @desc 上传图片页面
 */
public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Names the two slots; it is also stored in the pageType field while the picker is open, so
     * the result is routed to the right slot.
     */
    enum PageType {
        FIRST/*主页*/, SECOND/*副页*/
    }

    /**
     * Payload passed in and returned through the intent extra KEY_DATA_HELPER; bindData accepts it
     * only when imageDatas holds one or two entries, and isNeedDeleteFunction switches the button
     * between delete and re-pick.
     */
    public static class DataHelper implements Serializable {
        public String title = "";
        List<ImageData> imageDatas;
        public boolean isNeedDeleteFunction = false;
    }

    /**
     * One slot's settings: an empty imageURL means the slot has no image yet, addText (when not
     * empty) replaces the add label, defaultImageResouceId is shown by the info button and
     * pictureType is passed to the upload call.
     */
    public static class ImageData implements Serializable {
        public PageType pageType;

        public String imageURL = "";

        public String extraStr = "";

        public int defaultImageResouceId;

        public String addText;

        public HttpClientManager.PictureType pictureType;

        public String pictureNamePre;
    }

    /**
     * Opens the page for a result with request code 214; on back, handleBack sets result code 1022
     * with the edited DataHelper.
     */
    public static void start(Activity activity, DataHelper dataHelper) {
        Intent intent = new Intent();
        intent.setClass(activity, UploadPhotoActivity.class);
        intent.putExtra(Constants.IntentKey.KEY_DATA_HELPER,
                dataHelper);
        activity.startActivityForResult(intent, 214);
    }

    private Button uploadButton;
    private ImageButton backButton;
    private ImageButton infoFirstButton;
    private ImageButton infoSecondButton;

    private ImageView reloadFirstView;
    private ImageView reloadSecondView;
    ImageView firstImageView;
    ImageView secondImageView;

    /**
     * Deserialized from the intent, so edits made here through replaceImageData change this copy,
     * which handleBack returns.
     */
    private DataHelper dataHelper;

    private ImageData firstImageData;
    private ImageData secondImageData;
    /**
     * Slot the picker was last opened for, read when its result arrives in onActivityResult.
     */
    PageType pageType;

    private View secondLayout;
    private RelativeLayout wholeFirstLayout;
    private RelativeLayout reloadFirstLayout;

    private RelativeLayout wholeSecondLayout;
    private RelativeLayout reloadSecondLayout;

    private TextView addFirstView;
    private TextView addSecondView;
    private TextView titleView;

    /**
     * The same names are passed to the upload call, so the file saved after picking is the one
     * that gets uploaded; a new pick overwrites it.
     */
    private static final String FIRST_IMAGE_TEMP_NAME = "upload_photo_first_image_temp_name.png";
    private static final String SECOND_IMAGE_TEMP_NAME = "upload_photo_second_image_temp_name.png";
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;

    /**
     * Raw bytes from the crop result; only used to decode the bitmap.
     */
    private byte[] firstFileData = null;
    private byte[] secondFileData = null;

    /**
     * A slot's NeedsUpload flag is set when a new bitmap is picked and cleared only by a
     * successful upload; while either is true, back asks for confirmation and the button stays in
     * UPLOAD mode.
     */
    private boolean firstNeedsUpload = false;
    /**
     * A slot's hasImage flag is set when its ImageData is bound or a second image is picked;
     * DeleteTask clears only the slots whose flag is true.
     */
    private boolean hasFirstImage = false;
    String firstUrl = "";
    private boolean secondNeedsUpload = false;
    private boolean hasSecondImage = false;
    String secondUrl = "";

    /**
     * Set by the tasks' onPreExecute and cleared in onPostExecute; handleBack uses them to refuse
     * leaving while a task runs, and performUploadOrDelete will not start a second upload while
     * uploading is true.
     */
    private boolean uploading = false;
    boolean deleting = false;
    /**
     * Current button state; always change it through setMode so the label and the enabled state of
     * every control stay in step.
     */
    private Mode mode = Mode.UPLOAD;

    UploadPhotoActivity self = this;
    /**
     * Image loader used to show remote URLs; its onResume and onPause follow the activity
     * lifecycle.
     */
    net.tsz.afinal.FinalBitmap tracker = MainApplication.getFinalBitmap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.activity_upload_photo));

        setContentView(R.layout.activity_upload_photo);

        // Order matters: bindData needs both the DataHelper from readIntentData and the views from
        // initViews.
        readIntentData();

        initViews();

        bindData();
    }

    public void initViews() {
        uploadButton = (Button) findViewById(R.id.btn_upload);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        infoFirstButton = (ImageButton) findViewById(R.id.ib_infoFirst);
        infoSecondButton = (ImageButton) findViewById(R.id.ib_infoSecond);
        reloadFirstView = (ImageView) findViewById(R.id.iv_relaodFirst);
        reloadSecondView = (ImageView) findViewById(R.id.iv_relaodSecond);
        firstImageView = (ImageView) findViewById(R.id.iv_xingShiZhengFirst);
        secondImageView = (ImageView) findViewById(R.id.iv_xingShiZhengSecond);

        secondLayout = findViewById(R.id.layout_second);
        wholeFirstLayout = (RelativeLayout) findViewById(R.id.rl_wholeFirst);
        reloadFirstLayout = (RelativeLayout) findViewById(R.id.rl_relaodFirst);
        wholeSecondLayout = (RelativeLayout) findViewById(R.id.rl_wholeSecond);
        reloadSecondLayout = (RelativeLayout) findViewById(R.id.rl_relaodSecond);
        titleView = (TextView) findViewById(R.id.tv_title);
        addFirstView = (TextView) findViewById(R.id.tv_addFirst);
        addSecondView = (TextView) findViewById(R.id.tv_addSecond);

        // The back button gets no listener here; onClick still has a case for ib_back.
        infoFirstButton.setOnClickListener(this);
        infoSecondButton.setOnClickListener(this);
        addFirstView.setOnClickListener(this);
        addSecondView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        reloadFirstView.setOnClickListener(this);
        reloadSecondView.setOnClickListener(this);
    }

    public void bindData() {
        // Accepts one or two entries; a null helper or list finishes silently, any other count
        // shows a toast first, e.g. three entries give a toast and an immediate finish.
        boolean shouldFinish = false;
        if (dataHelper == null || dataHelper.imageDatas == null) {
            shouldFinish = true;
        } else if (dataHelper.imageDatas.size() == 2 || dataHelper.imageDatas.size() == 1) {

        } else {
            shouldFinish = true;
            ToastUtils.showShort(self, "按照约定,上传页面最多只支持上传2张,最少要上传1张");
        }

        // 如果有什么问题就返回到主页面
        if (shouldFinish) {
            if (!isFinishing()) {
                finish();
            }

            return;
        }
        // The default title stays unless the helper gives a non-empty one.
        titleView.setText(R.string.activity_upload_photo_title);
        if (!TextUtils.isEmpty(dataHelper.title)) {
            titleView.setText(dataHelper.title);
        }
        // The second slot stays hidden unless an entry with pageType SECOND is found below.
        secondLayout.setVisibility(View.GONE);

        // Entries are matched by pageType, not by position; if two entries share a type, the later
        // one wins.
        for (ImageData imageData : dataHelper.imageDatas) {
            if (imageData.pageType == PageType.FIRST) {
                firstUrl = imageData.imageURL;
                firstImageData = imageData;
                if (!TextUtils.isEmpty(imageData.addText)) {
                    addFirstView.setText(imageData.addText);
                }
                hasFirstImage = true;
            }
            if (imageData.pageType == PageType.SECOND) {
                secondUrl = imageData.imageURL;
                secondImageData = imageData;
                if (!TextUtils.isEmpty(imageData.addText)) {
                    addSecondView.setText(imageData.addText);
                }
                secondLayout.setVisibility(View.VISIBLE);
                hasSecondImage = true;
            }
        }


        refreshImageViews();
        // Either stored URL switches to DELETE, e.g. firstUrl "a" with an empty secondUrl gives
        // DELETE, and only both empty give UPLOAD.
        if (TextUtils.isEmpty(firstUrl) && TextUtils.isEmpty(secondUrl)) {
            setMode(Mode.UPLOAD);
        } else {
            setMode(Mode.DELETE);
        }
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // Without the extra, dataHelper stays null and bindData finishes the page.
        if (intent.hasExtra(Constants.IntentKey.KEY_DATA_HELPER)) {
            dataHelper = (DataHelper) intent.getSerializableExtra(Constants.IntentKey.KEY_DATA_HELPER);
        }
    }

    public void pickPhoto(PageType tmpPageType) {
        // Stored before launching, because onActivityResult only sees result codes and needs this
        // field to know which slot to fill.
        pageType = tmpPageType;
        Intent intent = new Intent();
        intent.setClass(this,
                PickAndCropPhotoActivity.class);
        // Request code 0 is not among the codes onActivityResult checks, so only the result codes
        // 23 and 24 lead to a slot being updated.
        startActivityForResult(intent, 0);
    }

    private void refreshImageViews() {
        // showFirstImage sets the firstBitmap field, which is still null at this point.
        // The stored URL is therefore loaded in a posted runnable afterwards instead.
        if (!TextUtils.isEmpty(firstUrl)) {
            showFirstImage(true);
            firstImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tracker.display(firstImageView, firstUrl);
                }
            }, 50);
        } else {
            // An empty URL shows the slot's add layout and hides the image and the reload layout.
            showFirstImage(false);
        }

        if (!TextUtils.isEmpty(secondUrl)) {
            showSecondImage(true);
            secondImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tracker.display(secondImageView, secondUrl);
                }
            }, 30);
        } else {
            showSecondImage(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addFirst:
                // 上传主页
                pickPhoto(PageType.FIRST);
                break;
            case R.id.ib_infoFirst:
                // The info buttons read from the bound ImageData; they show its default image
                // resource in a dialog.
                DialogHelper.showImageDialog(self, firstImageData.defaultImageResouceId);
                break;
            case R.id.iv_relaodFirst:
                // 上传主页
                pickPhoto(PageType.FIRST);
                break;
            case R.id.tv_addSecond:
                // 上传副页
                pickPhoto(PageType.SECOND);

                break;
            case R.id.ib_infoSecond:
                DialogHelper.showImageDialog(self, secondImageData.defaultImageResouceId);
                break;
            case R.id.iv_relaodSecond:
                // 上传副页
                pickPhoto(PageType.SECOND);
                break;
            case R.id.btn_upload:
                // What this button does depends on the current mode; see performUploadOrDelete.
                performUploadOrDelete();
                break;
            case R.id.ib_back:
                handleBack();
                break;

        }
    }

    private void handleBack() {
        Intent intent = new Intent();
        intent.putExtra(Constants.IntentKey.KEY_DATA_HELPER, dataHelper);
        // The result is set before any branch, so a finish from here on returns the current
        // DataHelper with its updated URLs.
        setResult(1022, intent);
        // Pending picks take priority over running tasks: with an unsent photo the exit dialog
        // appears even during an upload.
        if (firstNeedsUpload || secondNeedsUpload) {
            DialogHelper.with(self)
                    .showExitDialog(
                            self,
                            MainApplication
                                    .getResString(R.string.activity_upload_photo_has_not_upload_prompt));
        } else if (uploading) {
            DialogHelper.showPromptDialog(self,
                    MainApplication.getResString(R.string.activity_upload_photo_uploading_prompt));
        } else if (deleting) {
            DialogHelper.showPromptDialog(self,
                    MainApplication.getResString(R.string.activity_upload_photo_deleting_prompt));
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void performUploadOrDelete() {
        switch (mode) {
            case DELETE:
                // In DELETE mode the button either clears both slots after confirmation or,
                // without delete support, reopens the picker for the first slot.
                if (dataHelper.isNeedDeleteFunction) {

                    // 通过dialog提示然后点击确定后删除,然后回退到上传页面
                    DialogHelper.showDeleteDialog(this, new DialogHelper.DialogCallback() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            // The task reads the activity through a weak reference, so it does not
                            // keep a closed page alive.
                            new DeleteTask(
                                    (UploadPhotoActivity) self)
                                    .execute((Void[]) null);
                        }
                    });
                } else {
                    // 直接跳转到上传页面
                    pickPhoto(PageType.FIRST);
                }
                break;
            case UPLOAD:
                // With nothing pending the user gets a hint toast and no task starts.
                if (!(secondNeedsUpload || firstNeedsUpload)) {
                    ToastUtils.showShort(self,
                            MainApplication.getResString(R.string.common_choose_photo_please));
                }
                // 图片上传逻辑
                if (!uploading && (secondNeedsUpload || firstNeedsUpload)) {
                    new UploadTask(self).execute(new Void[0]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps in the given entry for any entry of the same pageType; each match is removed and the
     * new one appended at the end, so the list size stays the same but its order can change.
     */
    public void replaceImageData(ImageData imageData) {
        List<ImageData> imageDatas = dataHelper.imageDatas;
        for (int i = 0; i < imageDatas.size(); i++) {
            if (imageData.pageType == imageDatas.get(i).pageType) {
                imageDatas.remove(i);
                imageDatas.add(imageData);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 23 brings a byte array under "fileData" and 24 a file path under
        // "cropImagePath"; both go to the slot saved in pageType.
        boolean hasCroped = resultCode == 23;
        boolean needGetFile = requestCode == 105
                || requestCode == 200;

        if (hasCroped) {
            // 得到Bitmap的byte数组
            handleFileBytesResult(data);
        } else if (resultCode == 24) {
            // 需要自己从file路径解码
            handleFilePathResult(data);
        } else if (needGetFile) {
            onResultCode(resultCode);
        }
        // A new pick puts the page back in UPLOAD mode, e.g. from DELETE mode without delete
        // support, picking a photo turns the button into upload.
        if (secondNeedsUpload || firstNeedsUpload) {
            setMode(Mode.UPLOAD);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onResultCode(int resultCode) {
    }

    private void handleFilePathResult(Intent data) {
        if (pageType == PageType.FIRST) {
            setFirstFromPath(data);
        } else if (pageType == PageType.SECOND) {
            setSecondFromPath(data);
        }
    }

    private void handleFileBytesResult(Intent data) {
        if (pageType == PageType.FIRST) {
            setFirstFromBytes(data);
        } else if (pageType == PageType.SECOND) {
            setSecondFromBytes(data);
        }
    }

    private void setSecondFromPath(Intent data) {
        try {
            // The cropped file is read once and then deleted; a null path makes the File
            // constructor throw, which is caught and logged.
            String path = data.getStringExtra("cropImagePath");
            secondBitmap = BitmapFactory.decodeFile(path);
            File file = new File(path);
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.logErrorTagged("",
                    "An error occur when get image from system galary", e);
        }

        // A failed decode leaves the bitmap null, so the slot is neither shown nor flagged.
        if (secondBitmap != null) {
            secondNeedsUpload = true;
            // The second slot is also marked as having an image, so a later delete will clear it.
            hasSecondImage = true;
            showSecondImage(true);
            BitmapUtils2.saveBitmap(secondBitmap,
                    SECOND_IMAGE_TEMP_NAME);
        }
    }

    private void setFirstFromPath(Intent data) {
        try {
            // Same flow as the second slot: decode, delete the temp crop file, then show, flag and
            // save under FIRST_IMAGE_TEMP_NAME.
            String path = data.getStringExtra("cropImagePath");
            firstBitmap = BitmapFactory.decodeFile(path);
            File file = new File(path);
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.logErrorTagged("",
                    "An error occur when get image from system galary", e);
        }

        // Unlike the second slot, hasFirstImage is not set here; it only comes from binding.
        if (firstBitmap != null) {
            firstNeedsUpload = true;
            showFirstImage(true);
            BitmapUtils2.saveBitmap(firstBitmap,
                    FIRST_IMAGE_TEMP_NAME);
        }
    }

    private void setSecondFromBytes(Intent data) {
        try {
            // A missing byte array makes the length access throw, which is caught and logged.
            secondFileData = data.getByteArrayExtra("fileData");
            secondBitmap = BitmapFactory.decodeByteArray(secondFileData, 0,
                    secondFileData.length);
        } catch (Exception e) {
            LogUtils.logErrorTagged("",
                    "An Exception occur when get bitmap data from crop", e);
        }

        // On success the bitmap is shown at once and saved under the temp name that UploadTask
        // later uploads.
        if (secondBitmap != null) {
            secondNeedsUpload = true;
            hasSecondImage = true;
            showSecondImage(true);
            BitmapUtils2.saveBitmap(secondBitmap,
                    SECOND_IMAGE_TEMP_NAME);
        }
    }

    private void setFirstFromBytes(Intent data) {
        try {
            // Bytes are decoded as a whole; the array is kept in firstFileData.
            firstFileData = data.getByteArrayExtra("fileData");
            firstBitmap = BitmapFactory.decodeByteArray(firstFileData, 0,
                    firstFileData.length);
        } catch (Exception e) {
            LogUtils.logErrorTagged("", "An Exception occur when get bitmap data from crop", e);
        }

        if (firstBitmap != null) {
            firstNeedsUpload = true;
            showFirstImage(true);
            BitmapUtils2.saveBitmap(firstBitmap,
                    FIRST_IMAGE_TEMP_NAME);
        }
    }

    /**
     * Sets the label and enables the button only for UPLOAD and DELETE; every busy or finished
     * mode disables it.
     */
    private void setMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case UPLOAD:
                uploadButton.setText(MainApplication
                        .getResString(R.string.activity_upload_xing_shi_zheng_upload_right_now));
                uploadButton.setEnabled(true);
                break;
            case DELETE:
                // With delete support the button deletes, otherwise it offers to replace the
                // photo.
                if (dataHelper.isNeedDeleteFunction) {
                    uploadButton
                            .setText(MainApplication
                                    .getResString(R.string.activity_upload_xing_shi_zheng_delete));
                } else {
                    uploadButton
                            .setText(MainApplication
                                    .getResString(R.string.activity_upload_xing_shi_zheng_update));
                }

                uploadButton.setEnabled(true);
                break;
            case UPLOADING:
                uploadButton.setText(MainApplication
                        .getResString(R.string.activity_upload_xing_shi_zheng_uploading));
                uploadButton.setEnabled(false);
                break;
            case UPLOAD_FINISH:
                uploadButton.setText(MainApplication
                        .getResString(R.string.activity_upload_xing_shi_zheng_finish_upload));
                uploadButton.setEnabled(false);
                break;
            case DELETING:
                uploadButton.setText(MainApplication
                        .getResString(R.string.activity_upload_xing_shi_zheng_upload_right_now));
                uploadButton.setEnabled(false);
                break;
            case DELETE_FINISH:
                uploadButton.setText(MainApplication
                        .getResString(R.string.activity_upload_xing_shi_zheng_upload_right_now));
                uploadButton.setEnabled(false);
                break;
            default:
                break;
        }

        // Every pick, reload and info control copies the button's enabled state, so nothing can
        // change a slot while a task runs or after it has finished.
        reloadFirstView.setEnabled(uploadButton.isEnabled());
        reloadSecondView.setEnabled(uploadButton.isEnabled());
        firstImageView.setEnabled(uploadButton.isEnabled());
        secondImageView.setEnabled(uploadButton.isEnabled());
        addFirstView.setEnabled(uploadButton.isEnabled());
        addSecondView.setEnabled(uploadButton.isEnabled());
        infoFirstButton.setEnabled(uploadButton.isEnabled());
        infoSecondButton.setEnabled(uploadButton.isEnabled());
    }

    private void showFirstImage(boolean state) {
        if (state) {
            // Shows whatever bitmap the field holds, which is null for a slot filled only from a
            // URL until the loader sets its image.
            firstImageView.setImageBitmap(firstBitmap);
            firstImageView.setVisibility(View.VISIBLE);
            wholeFirstLayout.setVisibility(View.GONE);
            // The reload layout, which lets the user pick again, is shown only when delete support
            // is on.
            if (dataHelper.isNeedDeleteFunction) {
                reloadFirstLayout.setVisibility(View.VISIBLE);
            } else {
                reloadFirstLayout.setVisibility(View.GONE);
            }
        } else {
            firstImageView.setVisibility(View.GONE);
            wholeFirstLayout.setVisibility(View.VISIBLE);
            reloadFirstLayout.setVisibility(View.GONE);
        }
    }

    private void showSecondImage(boolean state) {
        if (state) {
            // Mirrors showFirstImage for the second slot and its layouts.
            secondImageView.setImageBitmap(secondBitmap);
            secondImageView.setVisibility(View.VISIBLE);
            wholeSecondLayout.setVisibility(View.GONE);
            if (dataHelper.isNeedDeleteFunction) {
                reloadSecondLayout.setVisibility(View.VISIBLE);
            } else {
                reloadSecondLayout.setVisibility(View.GONE);
            }

        } else {
            secondImageView.setVisibility(View.GONE);
            wholeSecondLayout.setVisibility(View.VISIBLE);
            reloadSecondLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume and pause records a statistics event using the page's string resources.
        tracker.onResume();

        StatisticsUtil.recordEvent(MainApplication
                .getResString(R.string.cxy_event_page_upload_xingshizheng_start));
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.onPause();
        StatisticsUtil.recordEvent(MainApplication
                .getResString(R.string.cxy_event_page_upload_xingshizheng_end));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽手机上的back按钮事件
        if (AppActionUtils.isBackKeyPressed(keyCode, event)) {
            // The back key is always consumed by returning true, so the default finish does not
            // run; instead a click on backButton is performed.
            if (backButton != null) {
                backButton.performClick();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Picked bitmaps are recycled here, so they must not be used after destroy.
        if (firstBitmap != null) {
            firstBitmap.recycle();
            firstBitmap = null;
        }
        if (secondBitmap != null) {
            secondBitmap.recycle();
            secondBitmap = null;
        }
        super.onDestroy();
    }


    /**
     * Only UPLOAD and DELETE leave the button active; the other four are busy or finished states.
     */
    enum Mode {
        UPLOAD, UPLOADING, UPLOAD_FINISH, DELETE, DELETING, DELETE_FINISH
    }

    /**
     * Holds the activity only weakly and checks both the reference and the active flag before
     * touching views.
     */
    static class DeleteTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<UploadPhotoActivity> activityRef;
        private UploadPhotoActivity activity;

        public DeleteTask(UploadPhotoActivity activity) {
            activityRef = new WeakReference<UploadPhotoActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef.get() == null) {
                return;
            }
            activity = activityRef.get();
            // Sets deleting so handleBack shows the deleting prompt instead of leaving.
            activity.deleting = true;
            activity.setMode(Mode.DELETING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (activityRef.get() == null) {
                return;
            }
            activity = activityRef.get();
            // An inactive page is skipped without resetting the deleting flag or the mode.
            if (!activity.active) {
                return;
            }
            activity.deleting = false;
            // With a network, each slot that has an image gets an empty URL in the shared list and
            // shows its add layout, then the page returns to UPLOAD mode; without one, a toast
            // appears and DELETE mode is restored.
            if (NetWorkUtils.isNetworkAvailable(MainApplication.getAppContext())) {
                if (activity.hasFirstImage) {
                    activity.firstImageData.imageURL = "";
                    activity.replaceImageData(activity.firstImageData);
                    activity.showFirstImage(false);
                }

                if (activity.hasSecondImage) {
                    activity.secondImageData.imageURL = "";
                    activity.replaceImageData(activity.secondImageData);
                    activity.showSecondImage(false);
                }

                activity.setMode(Mode.UPLOAD);

            } else {
                ToastUtils.showShortRes(activity,
                        R.string.network_ungelivable);
                activity.setMode(Mode.DELETE);
            }
        }
    }

    /**
     * Uploads the pending slots one after the other on a background thread, then decides success
     * from the per-slot flags.
     */
    static class UploadTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<UploadPhotoActivity> activityRef;
        boolean secondUploaded = false;
        boolean firstUploaded = false;

        public UploadTask(UploadPhotoActivity activity) {
            activityRef = new WeakReference<UploadPhotoActivity>(activity);
        }

        private UploadPhotoActivity activity;

        @Override
        protected void onPreExecute() {
            if (activityRef.get() == null) {
                return;
            }
            activity = activityRef.get();
            // The button is disabled through UPLOADING mode before the work starts.
            activity.uploading = true;
            activity.setMode(Mode.UPLOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (activityRef.get() == null) {
                return null;
            }
            // The background thread writes straight into the activity's URL fields and DataHelper
            // list.
            activity = activityRef.get();

            if (activity.firstNeedsUpload) {
                LogUtils.logInfoTagged("dev_user", "UpLoadPhotoTask->uploadFirst");
                uploadFirstPhoto(activity);
            }

            if (activity.secondNeedsUpload) {
                uploadSecondPhoto(activity);
            }

            return null;
        }

        private void uploadFirstPhoto(UploadPhotoActivity activity) {
            LogUtils.logInfoTagged("dev_user", "UpLoadPhotoTask->uploadPhoto");

            LogUtils.logInfoTagged("dev_user",
                    "UPLOAD_PHOTO_FIRST_IMAGE_TEMP_NAME->" + FIRST_IMAGE_TEMP_NAME + "   pictureType" +
                            activity.firstImageData.pictureType);
            // A non-empty returned URL counts as success; it is stored in the bound ImageData and
            // swapped into the DataHelper list.
            activity.firstUrl = CarApi2.uploadPictureToUrl(
                    FIRST_IMAGE_TEMP_NAME, activity.firstImageData.pictureType);
            LogUtils.logInfoTagged("dev_user", "UpLoadPhotoTask->mFirstUrl" + activity.firstUrl);

            if (!TextUtils.isEmpty(activity.firstUrl)) {
                firstUploaded = true;

                activity.firstImageData.imageURL = activity.firstUrl;
                activity.replaceImageData(activity.firstImageData);
            } else {
                firstUploaded = false;
            }
        }

        private void uploadSecondPhoto(UploadPhotoActivity activity) {
            // Same as the first slot, using SECOND_IMAGE_TEMP_NAME and the second entry's
            // pictureType.
            activity.secondUrl = CarApi2.uploadPictureToUrl(
                    SECOND_IMAGE_TEMP_NAME, activity.secondImageData.pictureType);
            if (!TextUtils.isEmpty(activity.secondUrl)) {
                secondUploaded = true;
                activity.secondImageData.imageURL = activity.secondUrl;
                activity.replaceImageData(activity.secondImageData);
            } else {
                secondUploaded = false;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (activityRef.get() == null) {
                return;
            }
            activity = activityRef.get();
            if (!activity.active) {
                return;
            }
            // Cleared before the result check so a failed upload can be retried from the UPLOAD
            // mode set below.
            activity.uploading = false;

            boolean uploadSuccess = checkUploadSuccess(activity);

            // Success disables the button and closes the page after a delay; failure re-enables
            // upload.
            if (uploadSuccess) {
                activity.setMode(Mode.UPLOAD_FINISH);
                finishLater(activity);
            } else {
                activity.setMode(Mode.UPLOAD);
            }

            String tipSuccess = (MainApplication
                    .getResString(R.string.common_upload_success));

            String tipWrong = (MainApplication.getResString(R.string.common_upload_fail));

            if (uploadSuccess) {
                ToastUtils.showShort(activity, tipSuccess);
            } else {
                ToastUtils.showShort(activity, tipWrong);
            }
        }

        /**
         * Only clears the flags when every pending slot succeeded, e.g. with both pending, first
         * uploaded and second failed, the result is false and both flags stay true, so the next
         * press re-uploads both.
         */
        private boolean checkUploadSuccess(UploadPhotoActivity activity) {
            boolean uploadSuccess = false;
            if (activity.secondNeedsUpload && activity.firstNeedsUpload) {
                if (secondUploaded && firstUploaded) {
                    uploadSuccess = true;

                    // 上传完成后重置参数
                    activity.secondNeedsUpload = false;

                    activity.firstNeedsUpload = false;
                } else {
                    uploadSuccess = false;
                }
            } else if (activity.secondNeedsUpload) {
                if (secondUploaded) {
                    uploadSuccess = true;

                    activity.secondNeedsUpload = false;
                } else {
                    uploadSuccess = false;
                }
            } else if (activity.firstNeedsUpload) {
                if (firstUploaded) {
                    uploadSuccess = true;

                    activity.firstNeedsUpload = false;
                } else {
                    uploadSuccess = false;
                }
            }
            return uploadSuccess;
        }

        // 上传成功2s后关闭页面
        private void finishLater(UploadPhotoActivity activity) {
            // Posted on the button's view 2000 ms later, so the success toast is visible before
            // the page closes.
            activity.uploadButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 2000);
        }
    }

}
