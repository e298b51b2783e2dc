/*
 * Runs the screen shown after an order is paid, which shows licence photos and collects the
 * owner's contact details. onCreate binds views and then calls loadOrderInfo. That method reads
 * the car id, order id and two upload flags from the intent, fills the owner fields through
 * loadOrder, and shows each required licence from its stored record before an AsyncTask fetches it
 * from the server. Tapping a licence opens a photo picker, with pendingLicenseType telling
 * onActivityResult which licence the returned bytes belong to. Save checks the inputs and the
 * required licences, then hands everything to OrderSubmitTask, whose callback closes the page on
 * success.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.constant.LicenceType;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.model.manager.UserManager;
import com.talvalio.common.task.order.OrderSubmitTask;
import com.talvalio.model.LicenceRecord;
import com.talvalio.model.LicenceResult;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.dao.LicenceDao;
import com.talvalio.model.entity.Car;
import com.talvalio.net.api.BindingApi;
import com.talvalio.net.api.CommentApi;
import com.talvalio.util.BitmapCache2;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.ImageUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.util.CommonUtil;

/**
 * 支付成功后的页面
 * upload Driver's Licence and Driving Licence
 */
public class PaySuccessActivity extends BaseActivity {
    private static final String tag = "PaySuccessActivity";
    /**
     * Static, so it is shared by every instance of this activity; onClick sets it before opening
     * the picker and onActivityResult reads it to route the returned image. It is never cleared,
     * so a later result goes to the last licence picked.
     */
    public static LicenceType pendingLicenseType = null;
    private TextView title;
    private TextView info1;
    private TextView info2;
    private TextView drivingLicenseStatus;
    private TextView driverLicenceStatus;
    private View divider;
    private ImageButton iBack;
    private ImageView drivingLicenseImage;
    private ImageView driverLicenceImage;
    private RelativeLayout drivingLicenseFrame;
    private RelativeLayout driverLicenceFrame;
    private LinearLayout drivingLicenseLayout;
    private LinearLayout driverLicenceLayout;
    private LinearLayout uploadContainerC;
    private LinearLayout uploadContainerD;
    EditText ownerNameInput;

    EditText ownerPhoneInput;
    /**
     * Both ids come from intent extras in loadOrderInfo and stay null if the extra is absent.
     */
    private String carId = "";
    private String orderId = "";

    /**
     * Stays empty until loadOrder finds the car; it keys the driving licence record and the
     * driving licence request.
     */
    private String carNumber = "";
    private boolean needUploadDrivingLicence;
    private boolean needUploadDriverLicence;
    /**
     * Both keep flags start true and turn false only when a new photo arrives; on save, a true
     * flag clears the matching need flag, so the submit task is told not to upload that licence.
     */
    private boolean keepDrivingLicense = true;
    /**
     * The current user's device id, used as the key for the driver licence record, the driver
     * licence request and the submit account.
     */
    String driverLicenceKey;
    /**
     * Cleared in onDestroy; each background task reads it only once, before its network call.
     */
    boolean active;
    /**
     * loadOrder replaces this with the looked-up car, which can be null; loadOrder checks for
     * that.
     */
    private Car order = new Car();
    private String ownerPhone;
    private String ownerName;

    /**
     * Bitmaps hold what is shown, and the byte arrays hold only freshly picked photos, which save
     * checks and uploads.
     */
    public Bitmap drivingLicenseBitmap;
    public Bitmap driverLicenceBitmap;
    public byte[] driverLicenceData;
    public byte[] drivingLicenseData;
    private Activity activity = this;

    boolean flagR = true;
    boolean flagS = true;
    LicenceRecord drivingLicenseRecord = null;
    LicenceRecord driverLicenceRecord = null;
    private boolean keepDriverLicence = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.activity_pay_success));
        setContentView(R.layout.activity_pay_success_1);
        // bindViews must run before loadOrderInfo, because the load steps write into the bound
        // views.
        bindViews();
        active = true;
        loadOrderInfo();
    }

    private void bindViews() {
        drivingLicenseLayout = (LinearLayout) findViewById(R.id.layout_drivingLicense);
        driverLicenceLayout = (LinearLayout) findViewById(R.id.layout_driverLicence);
        uploadContainerC = (LinearLayout) findViewById(R.id.layout_c);
        uploadContainerD = (LinearLayout) findViewById(R.id.layout_d);
        divider = findViewById(R.id.line_devideCertificate);


        title = (TextView) findViewById(R.id.tv_title);
        info1 = (TextView) findViewById(R.id.tv_info1);
        info2 = (TextView) findViewById(R.id.tv_info2);
        drivingLicenseStatus = (TextView) findViewById(R.id.tv_drivingLicenseStatus);
        driverLicenceStatus = (TextView) findViewById(R.id.tv_driverLicenceStatus);
        iBack = (ImageButton) findViewById(R.id.ib_back);
        // 8 is the value of View.GONE, so the back button is hidden.
        iBack.setVisibility(8);

        drivingLicenseImage = (ImageView) findViewById(R.id.iv_drivingLicense);
        driverLicenceImage = (ImageView) findViewById(R.id.iv_driverLicence);

        ownerNameInput = (EditText) findViewById(R.id.et_ownerName);
        ownerPhoneInput = (EditText) findViewById(R.id.et_ownerPhone);

        drivingLicenseFrame = (RelativeLayout) findViewById(R.id.layout_drivingLicenseFrame);
        driverLicenceFrame = (RelativeLayout) findViewById(R.id.layout_driverLicenceFrame);

        // Sizes both photo frames from the screen width with integer division. For a 1080 px
        // screen: 1080 - 72 = 1008; 1008 - 112*2 = 784; 784 - 39 = 745 wide; 745/22 = 33, times 15
        // gives 495 high. Because the division comes before the multiply, the remainder is
        // dropped.
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int totalWidth = screenWidth - screenWidth / 15;
        int imageFrameWidth = totalWidth - totalWidth / 9 * 2;
        imageFrameWidth -= imageFrameWidth / 20;
        int imageFrameHeight = imageFrameWidth / 22 * 15;
        // One LayoutParams object is shared by both frames, so they always get the same size.
        LinearLayout.LayoutParams imageFrameLp = new LinearLayout.LayoutParams(imageFrameWidth, imageFrameHeight);
        drivingLicenseFrame.setLayoutParams(imageFrameLp);
        driverLicenceFrame.setLayoutParams(imageFrameLp);
    }

    private void loadOrderInfo() {
        String str1 = "订单成功";
        title.setText(str1);
        String str2 = "您的订单已经<strong>支付成功，</strong>正常情况下，将会在2~5个工作日内办理完毕；逾期未办理成功的，我们将全额退还。";
        info1.setText(Html.fromHtml(str2));
        String str3 = "请填写<strong>联系人</strong>和<strong>联系电话</strong>，方便我们在订单办理过程中及时联系您。请留意查看来自路安达的信息。";
        info2.setText(Html.fromHtml(str3));
        carId = getIntent().getStringExtra("carId");
        orderId = getIntent().getStringExtra("orderId");
        driverLicenceKey = UserManager.getUser().getDeviceId();

        needUploadDriverLicence = getIntent().getBooleanExtra("isNeedUploadDriverLicense", false);
        needUploadDrivingLicence = getIntent().getBooleanExtra("isNeedUploadDrivingLicence", false);

        // loadOrder must run before loadDrivingLicense, since it sets carNumber, which is the
        // driving licence lookup key.
        loadOrder(carId);
        loadDrivingLicense();
        loadDriverLicence();
        // The paid flag is stored as soon as the page loads, before any owner details are saved.
        UserManager.setOrderPaid(true);

    }

    /**
     * When a driver licence is needed, any locally stored record is shown first. The server result
     * then overwrites the image and label once DriverLicenceTask finishes.
     */
    private void loadDriverLicence() {
        if (!needUploadDriverLicence) {
            LogUtils.debug(tag, "don't need to upload the driver licence");
            driverLicenceLayout.setVisibility(View.GONE);
            uploadContainerD.setVisibility(View.GONE);
        } else {
            uploadContainerC.setVisibility(View.VISIBLE);
            LicenceRecord bean = LicenceDao.findRecord(driverLicenceKey);
            if (bean != null) {
                VerifyStatus status = bean.getStatus();
                // A NOT_ADD record leaves the status label as the layout set it, while any other
                // status is shown as text.
                if (!VerifyStatus.NOT_ADD.equals(status)) {
                    String stringStatus = VerifyStatus.getStringStatus(status);
                    driverLicenceStatus.setText(stringStatus);
                }
            }
            if (bean != null) {
                // The stored image is base64; a failed decode gives null and leaves the
                // placeholder image.
                driverLicenceBitmap = ImageUtils.base64ToBitmap(bean.getImage());
                if (driverLicenceBitmap != null) driverLicenceImage.setImageBitmap(driverLicenceBitmap);
            }
            startDriverLicenceTask();
        }
    }

    private void startDriverLicenceTask() {
        DriverLicenceTask driverLicenceTask = new DriverLicenceTask();
        driverLicenceTask.execute();
    }

    /**
     * Mirrors loadDriverLicence but is keyed by carNumber. With no car found, carNumber is still
     * empty and that empty key is what gets looked up.
     */
    private void loadDrivingLicense() {
        if (!needUploadDrivingLicence) {
            LogUtils.debug(tag, "don't need to upload the driving licence");
            drivingLicenseLayout.setVisibility(View.GONE);
            uploadContainerD.setVisibility(View.GONE);
        } else {
            uploadContainerC.setVisibility(View.VISIBLE);
            LicenceRecord bean = LicenceDao.findRecord(carNumber);
            if (bean != null) {
                VerifyStatus status = bean.getStatus();
                if (!VerifyStatus.NOT_ADD.equals(status)) {
                    String stringStatus = VerifyStatus.getStringStatus(status);
                    drivingLicenseStatus.setText(stringStatus);
                }
            }
            if (bean != null) {
                drivingLicenseBitmap = ImageUtils.base64ToBitmap(bean.getImage());
                if (drivingLicenseBitmap != null) drivingLicenseImage.setImageBitmap(drivingLicenseBitmap);
            }
            startDrivingLicenseTask();
        }
    }

    private void startDrivingLicenseTask() {
        DrivingLicenseTask drivingLicenseTask = new DrivingLicenseTask();
        drivingLicenseTask.execute();
    }

    /**
     * Fetches the driving licence for the current car id and number off the main thread. A null
     * result, from the server or from an inactive page, changes nothing on screen.
     */
    class DrivingLicenseTask extends AsyncTask<Void, Void, LicenceResult> {
        @Override
        protected LicenceResult doInBackground(Void... params) {
            if (!active) {
                return null;
            }
            LicenceResult bean = BindingApi.getDrivingLicense(carId, carNumber);
            return bean;
        }

        @Override
        protected void onPostExecute(LicenceResult bean) {
            showDrivingLicense(bean);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread. An empty image string returns
         * before the status label is updated, so that case shows neither a new image nor a status.
         */
        protected void showDrivingLicense(LicenceResult bean) {
            super.onPostExecute(bean);
            if (null == bean) {
                return;
            }
            // Any non-null result switches the layout to container C, even if the image that
            // follows cannot be decoded.
            uploadContainerD.setVisibility(View.GONE);
            uploadContainerC.setVisibility(View.VISIBLE);
            String bitmapStr = bean.getImageData();
            if (TextUtils.isEmpty(bitmapStr)) {
                LogUtils.logErrorNamed("GetDrivingLicenseTask", "bitmap string is null");
                return;
            }
            drivingLicenseBitmap = ImageUtils.base64ToBitmap(bitmapStr);

            if (drivingLicenseBitmap != null) {
                drivingLicenseImage.setImageBitmap(drivingLicenseBitmap);
            }
            VerifyStatus statusC = bean.getStatus();
            if (statusC != VerifyStatus.NOT_ADD) {
                String stringStatus = VerifyStatus.getStringStatus(statusC);
                if (!TextUtils.isEmpty(stringStatus)) {
                    drivingLicenseStatus.setText(stringStatus);
                }
            }
        }
    }

    /**
     * Same flow as DrivingLicenseTask but keyed by the user's device id.
     */
    class DriverLicenceTask extends AsyncTask<Void, Void, LicenceResult> {
        @Override
        protected LicenceResult doInBackground(Void... params) {
            if (!active) {
                return null;
            }
            LicenceResult bean = CommentApi.getDriverLicence(driverLicenceKey);
            return bean;
        }

        @Override
        protected void onPostExecute(LicenceResult bean) {
            showDriverLicence(bean);
        }

        protected void showDriverLicence(LicenceResult bean) {
            super.onPostExecute(bean);
            if (null == bean) {
                return;
            }
            uploadContainerD.setVisibility(View.GONE);
            uploadContainerC.setVisibility(View.VISIBLE);
            String bitmapStr = bean.getImageData();
            // Unlike the driving licence task, there is no empty-string check here. The status
            // below is applied whether or not the image decodes.
            driverLicenceBitmap = ImageUtils.base64ToBitmap(bitmapStr);

            if (driverLicenceBitmap != null) {
                driverLicenceImage.setImageBitmap(driverLicenceBitmap);
            }
            VerifyStatus statusD = bean.getStatus();
            if (statusD != VerifyStatus.NOT_ADD) {
                String stringStatus = VerifyStatus.getStringStatus(statusD);
                if (!TextUtils.isEmpty(stringStatus)) {
                    driverLicenceStatus.setText(stringStatus);
                }
            }
        }
    }

    /**
     * Handles the two licence image buttons and the save button by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_drivingLicense:
                String status = drivingLicenseStatus.getText().toString().trim();
                // Upload is refused only when the label text exactly matches the pass_verify
                // resource. Any other label, including an empty one, opens the picker.
                if (MainApplication.getResString(R.string.pass_verify).equals(status)) {
                    ToastUtils.showShort(this, "证件已审核通过，无需再上传");
                    return;
                }
                pendingLicenseType = LicenceType.DRIVING_LICENSE;
                Intent intent = new Intent();
                intent.setClass(this, PickAndCropPhotoActivity.class);
                // Request code 22 is what onActivityResult checks for result code 23.
                startActivityForResult(intent, 22);
                break;
            case R.id.ib_driverLicence:
                status = driverLicenceStatus.getText().toString().trim();
                if (MainApplication.getResString(R.string.pass_verify).equals(status)) {
                    ToastUtils.showShort(this, "证件已审核通过，无需再上传");
                    return;
                }
                pendingLicenseType = LicenceType.DRIVER_LICENCE;
                intent = new Intent();
                intent.setClass(this, PickAndCropPhotoActivity.class);
                startActivityForResult(intent, 22);
                break;
            case R.id.tv_save:
                ownerName = ownerNameInput.getText().toString();
                ownerPhone = ownerPhoneInput.getText().toString();


                // The phone is checked before the name, so a bad phone is reported even when the
                // name is empty too.
                if (!CommonUtil.isMobileNumber(ownerPhone)) {
                    ToastUtils.showShortRes(this, R.string.correct_cellphone);
                    return;
                } else if (TextUtils.isEmpty(ownerName)) {
                    ToastUtils.showShortRes(this, R.string.input_owner);
                    return;
                }
                // Writes the inputs into the car loaded by loadOrder, which must not be null here.
                order.setOwner(ownerName);
                order.setOwnerphone(ownerPhone);
                // A driver licence counts as present if a photo was picked this session, or if its
                // stored record is VERIFYING or PASS_VERIFY. Because && binds tighter than ||, a
                // missing record means a photo is required. A driving licence is judged by the
                // car's certificate status instead of a stored record.
                if (needUploadDriverLicence || needUploadDrivingLicence) {
                    LicenceRecord bean = LicenceDao.findRecord(driverLicenceKey);
                    if (needUploadDriverLicence && driverLicenceData == null
                            && (bean == null
                            || bean.getStatus() != VerifyStatus.VERIFYING
                            && bean.getStatus() != VerifyStatus.PASS_VERIFY)) {
                        ToastUtils.showShortRes(activity, R.string.need_upload_driver_licence);
                        return;
                    } else if (needUploadDrivingLicence && drivingLicenseData == null
                            && order.getCertificateStatus() != VerifyStatus.VERIFYING
                            && order.getCertificateStatus() != VerifyStatus.PASS_VERIFY) {
                        ToastUtils.showShortRes(activity, R.string.need_upload_driving_license);
                        return;
                    }
                }
                // These run after validation, so they affect only what the submit task uploads.
                // Example: a driver licence is needed, but no new photo was picked and the record
                // is VERIFYING; validation passes, keepDriverLicence is still true, so nothing is
                // uploaded.
                if (keepDriverLicence) {
                    needUploadDriverLicence = false;
                }
                if (keepDrivingLicense) {
                    needUploadDrivingLicence = false;
                }
                // The task runs asynchronously; the owner details below are saved right after it
                // starts, whatever the result.
                new OrderSubmitTask(this, true, new SubmitCallback(this))
                        .setOrderId(orderId)
                        .setOwnerName(ownerName)
                        .setOwnerPhone(ownerPhone)
                        .setCarId(order.getCarId())
                        .setCarNumber(order.getCarnumber())
                        .setAccount(UserManager.getUser().getDeviceId())
                        .setDriverLicenceData(driverLicenceData)
                        .setDrivingLicenceData(drivingLicenseData)
                        .setNeedDriverLicence(needUploadDriverLicence)
                        .setNeedDrivingLicence(needUploadDrivingLicence)
                        .build()
                        .execute();
                UserManager.saveOwnerPhone(ownerPhone);
                UserManager.saveOwnerName(ownerName);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingLicenseType != null) {
            switch (pendingLicenseType) {
                case DRIVING_LICENSE:
                    // Result 23 reads the "fileData" extra and needs request 22. Result 24 reads
                    // "cropImageData" with any request code, and other results leave the data
                    // unchanged.
                    if (requestCode == 22 && resultCode == 23) {
                        try {
                            // If the intent or the extra is null, getByteArrayExtra or .length
                            // throws; the catch logs it. The data field may then already be null
                            // while the bitmap keeps its earlier value.
                            drivingLicenseData = data.getByteArrayExtra("fileData");
                            drivingLicenseBitmap = BitmapFactory.decodeByteArray(drivingLicenseData, 0,
                                    drivingLicenseData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An Exception occur when get bitmap data from crop", e);
                        }
                    } else if (resultCode == 24) {
                        try {
                            drivingLicenseData = data.getByteArrayExtra("cropImageData");
                            drivingLicenseBitmap = BitmapFactory.decodeByteArray(drivingLicenseData, 0,
                                    drivingLicenseData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An error occur when get image from system galary", e);
                        }
                    }
                    // Any picked bytes mark this licence as needing upload and reset its label to
                    // the NOT_ADD text. That label also re-enables the picker check in onClick.
                    if (drivingLicenseData != null) {
                        keepDrivingLicense = false;
                        drivingLicenseStatus.setText(VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD));
                    }
                    if (drivingLicenseBitmap != null) {
                        drivingLicenseImage.setImageBitmap(drivingLicenseBitmap);
                    }
                    break;
                case DRIVER_LICENCE:
                    if (requestCode == 22 && resultCode == 23) {
                        try {
                            driverLicenceData = data.getByteArrayExtra("fileData");
                            driverLicenceBitmap = BitmapFactory.decodeByteArray(driverLicenceData, 0,
                                    driverLicenceData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An Exception occur when get bitmap data from crop", e);
                        }
                    } else if (resultCode == 24) {
                        try {
                            driverLicenceData = data.getByteArrayExtra("cropImageData");
                            driverLicenceBitmap = BitmapFactory.decodeByteArray(driverLicenceData, 0,
                                    driverLicenceData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An error occur when get image from system galary", e);
                        }
                    }
                    // Same rule as for the driving licence: new bytes clear keepDriverLicence and
                    // reset the label.
                    if (driverLicenceData != null) {
                        keepDriverLicence = false;
                        driverLicenceStatus.setText(VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD));
                    }
                    if (driverLicenceBitmap != null) {
                        driverLicenceImage.setImageBitmap(driverLicenceBitmap);
                    }
                    break;
                default:
                    break;
            }


        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills carNumber and the owner fields. Saved owner details win if either the phone or the
     * name is non-empty, and then both are copied, even if one is empty. Otherwise the car's owner
     * details are used. With nothing saved and no car, the fields stay blank and the keyboard is
     * raised.
     */
    public void loadOrder(String carId) {
        order = CarManager.getCarReturnNull(carId);
        if (order != null) {
            carNumber = order.getCarnumber();
        }
        String inputOwnerPhone = "";
        String inputOwnerName = "";
        String initOwnerName = UserManager.getOwnerName();
        String initOwnerPhone = UserManager.getOwnerPhone();

        if (!TextUtils.isEmpty(initOwnerPhone) || !TextUtils.isEmpty(initOwnerName)) {
            inputOwnerName = initOwnerName;
            inputOwnerPhone = initOwnerPhone;
        } else if (order != null) {
            inputOwnerName = order.getOwner();
            inputOwnerPhone = order.getOwnerphone();

        }

        if(TextUtils.isEmpty(initOwnerPhone) && TextUtils.isEmpty(initOwnerName) && order == null){
            toggleKeyboard(this);
        }else {
            ownerPhoneInput.setText(inputOwnerPhone);
            ownerNameInput.setText(inputOwnerName);

            // Prefilled fields hide their cursor until touched, which the touch listeners undo.
            if (!TextUtils.isEmpty(inputOwnerPhone)) {
                ownerPhoneInput.setCursorVisible(false);
                ownerPhoneInput.setOnTouchListener(new OwnerPhoneTouchListener(this));
            }

            if (!TextUtils.isEmpty(inputOwnerName)) {
                ownerNameInput.setCursorVisible(false);
                ownerNameInput.setOnTouchListener(new OwnerNameTouchListener(this));
            }
        }
    }


    /**
     * 键盘的显示与隐藏  SOFT_INPUT_STATE_VISIBLE
     */
    @Override
    public void toggleKeyboard(Activity activity) {
        // Sets the window to pan and show the soft input, then toggles the keyboard through
        // InputMethodManager.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so the page cannot be left with back. Every other key
        // returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Only tasks still before their network call see this; one already fetching still runs its
        // onPostExecute.
        active = false;
        super.onDestroy();
    }


    /**
     * Closes the page once the order details are handed in; a failure keeps the inputs (the task
     * already showed its message).
     */
    static class SubmitCallback implements OrderSubmitTask.OrderSubmitTaskListener {
        private final PaySuccessActivity activity;

        SubmitCallback(PaySuccessActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOrderSubmitSuccess() {
            activity.finish();
        }

        @Override
        public void onOrderSubmitfailed() {
            LogUtils.debug(tag, "order submit failed");
        }
    }

    /**
     * A prefilled field shows its cursor again once touched, so it can be edited.
     */
    static class OwnerPhoneTouchListener implements View.OnTouchListener {
        private final PaySuccessActivity activity;

        OwnerPhoneTouchListener(PaySuccessActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            activity.ownerPhoneInput.setCursorVisible(true);
            return false;
        }
    }

    /**
     * Same as OwnerPhoneTouchListener, for the name field; returning false lets the touch reach
     * the EditText's own handling.
     */
    static class OwnerNameTouchListener implements View.OnTouchListener {
        private final PaySuccessActivity activity;

        OwnerNameTouchListener(PaySuccessActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            activity.ownerNameInput.setCursorVisible(true);
            return false;
        }
    }
}
