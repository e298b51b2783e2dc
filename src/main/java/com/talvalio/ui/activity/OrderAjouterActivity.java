/*
 * Collects the remaining details for an existing order: the owner's name and phone, plus a photo
 * of the driver licence and of the driving licence when the launching intent asks for them.
 * onCreate reads the order id, car number and the two need flags from the intent, pre-fills the
 * owner fields, then shows any locally stored licence record before starting a background request
 * for a newer one. Tapping a licence frame opens PickAndCropPhotoActivity, and the static
 * pendingLicenceType tells onActivityResult which licence the returned bytes belong to. Saving
 * checks the inputs, submits them through OrderSubmitTask, and stores the owner details for the
 * next visit.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.talvalio.net.api.BindingApi;
import com.talvalio.net.api.CommentApi;
import com.talvalio.util.BitmapCache2;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.ImageUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.util.CommonUtil;
import com.talvalio.common.constant.LicenceType;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.common.task.order.OrderSubmitTask;
import com.talvalio.model.manager.UserManager;
import com.talvalio.model.LicenceRecord;
import com.talvalio.model.LicenceResult;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.dao.LicenceDao;

public class OrderAjouterActivity extends BaseActivity {
    private static final String TAG = "OrderAjouterActivity";
    private ImageButton backButton;
    private RelativeLayout drivingLicenceFrame;
    private RelativeLayout driverLicenceFrame;
    private LinearLayout drivingLicenceLayout;
    private LinearLayout driverLicenceLayout;
    private LinearLayout contentLayout;
    private LinearLayout certificateLayout;
    private View certificateDivider;
    private View drivingLicenceDivider;
    EditText ownerNameEdit;
    EditText ownerPhoneEdit;

    Activity activity = this;
    String userAccount;

    private TextView titleView;//自定义标题View
    private String plateNumber = "";
    private String carNumber = "";

    private String orderId = "";//订单id

    private boolean needDriverLicence;

    private boolean needDrivingLicence;

    /**
     * Static, so it is shared by every instance of this screen. onClick sets it just before
     * starting the picker, and onActivityResult reads it to decide which licence the result fills.
     * It is never cleared, so a later result is routed by the last tap.
     */
    public static LicenceType pendingLicenceType = null;

    /**
     * Starts as an empty Car, but fillOwnerInfo replaces it with the stored car or with null. The
     * save handler creates a new Car when it is null so that getCarId can still be called.
     */
    private Car orderInfo = new Car();
    private ImageView drivingLicenceImage;
    private ImageView driverLicenceImage;
    public Bitmap drivingLicenceBitmap;
    public Bitmap driverLicenceBitmap;
    /**
     * Raw image bytes from the picker. The save handler refuses to submit while a needed licence
     * has no bytes here, and passes both arrays to OrderSubmitTask.
     */
    public byte[] drivingLicenceData;
    public byte[] driverLicenceData;
    private TextView drivingLicenceStatusView;
    private TextView driverLicenceStatusView;


    boolean nameEditable = true;
    boolean phoneEditable = true;

    LicenceRecord drivingLicenceRecord = null;
    LicenceRecord driverLicenceRecord = null;
    private String ownerName;
    private String ownerPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.activity_order_ajouter));
        setContentView(R.layout.activity_order_ajouter);
        // UserManager.getUser() must already hold a logged-in user; the account id is used as the
        // key for the driver licence record and its request.
        userAccount = UserManager.getUser().getAccountId();

        orderId = this.getIntent().getStringExtra("orderId");

        // finish() only schedules the activity to close and does not return, so the remaining
        // setup below still runs with the empty id.
        if(TextUtils.isEmpty(orderId)){
          if(!isFinishing()) finish();
        }

        // Views must be bound before initLayout, fillOwnerInfo and the licence setup, because each
        // of them touches these fields.
        bindViews();
        initLayout();

        needDriverLicence = getIntent().getBooleanExtra("isNeedUploadDriverLicense", false);
        needDrivingLicence = getIntent().getBooleanExtra("isNeedUploadDrivingLicence", false);
        carNumber = getIntent().getStringExtra("carNumber");

        // The same car number is used both as the lookup key in fillOwnerInfo and as the first
        // argument of the driving licence request.
        plateNumber = carNumber;
        LogUtils.info(TAG, "isNeedUploadDriverLicense=" + needDriverLicence + "/isNeedUploadDrivingLicence=" + needDrivingLicence);

        //填充订单的车主信息
        fillOwnerInfo(plateNumber);

        // The driving licence is set up first. Either setup can hide certificateLayout and show
        // contentLayout, so once both have run, the last one to change those views decides their
        // state.
        setupDrivingLicence();

        setupDriverLicence();
    }

    /**
     * 加载驾驶证
     */
    private void setupDriverLicence() {
        //不需要上传驾驶证
        if (!needDriverLicence) {
            LogUtils.debug(TAG, "don't need to upload the driver licence");
            driverLicenceLayout.setVisibility(View.GONE);
            certificateLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            //需要上传驾驶证
            final LicenceRecord driverLicenceRecord = LicenceDao.findRecord(userAccount);
            //1.先填充已经上传的驾驶证状态及图片
            if (driverLicenceRecord != null) {
                VerifyStatus verifyStatus = driverLicenceRecord.getStatus();
                //待补充状态不修改
                if(VerifyStatus.NOT_ADD.equals(verifyStatus) ){
                    //驾驶证审核状态
                }else{
                    String status = VerifyStatus.getStringStatus(verifyStatus);
                    driverLicenceStatusView.setText(status);
                }
            }
            //驾驶证图片
            if (driverLicenceRecord != null) {
                driverLicenceBitmap = ImageUtils.base64ToBitmap(driverLicenceRecord.getImage());
                if (driverLicenceBitmap != null) driverLicenceImage.setImageBitmap(driverLicenceBitmap);
            }
            //2.接着请求驾驶证信息
            loadDriverLicence();
        }
    }

    /**
     * 加载驾驶证
     */
    class DriverLicenceLoadTask extends AsyncTask<Void,Void,LicenceResult>{

        @Override
        protected LicenceResult doInBackground(Void... p) {
            // Checked on the background thread before the network call. When it is false, null is
            // returned and onPostExecute changes nothing.
            if(!active) return null;
            LicenceResult result = CommentApi.getDriverLicence(userAccount);
            return result;
        }

        @Override
        protected void onPostExecute(LicenceResult licenceResult) {
            super.onPostExecute(licenceResult);
            // A null result, from a failed call or from the inactive check, leaves the cached
            // image and status on screen. A non-null result hides certificateLayout and shows
            // contentLayout.
            if(licenceResult != null){
                certificateLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                driverLicenceBitmap = ImageUtils.base64ToBitmap(licenceResult.getImageData());
                if (driverLicenceBitmap != null) driverLicenceImage.setImageBitmap(driverLicenceBitmap);
                VerifyStatus verifyStatus = licenceResult.getStatus();
                //待补充状态不修改
                if(VerifyStatus.NOT_ADD.equals(verifyStatus) ){
                    //驾驶证审核状态
                }else{
                    String status = VerifyStatus.getStringStatus(verifyStatus);
                    // An empty status string is not written, so the status already on screen
                    // stays.
                    if(!TextUtils.isEmpty(status)){
                        driverLicenceStatusView.setText(status);
                    }

                }
            }
        }
    }

    private void loadDriverLicence() {
        DriverLicenceLoadTask task = new DriverLicenceLoadTask();
        task.execute();
    }

    /**
     * 加载行驶证
     */
    private void setupDrivingLicence() {
        //不需要上传行驶证
        if (!needDrivingLicence) {
            LogUtils.debug(TAG, "don't need to upload the driving licence");
            drivingLicenceLayout.setVisibility(View.GONE);
            drivingLicenceDivider.setVisibility(View.GONE);
            certificateLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            //需要上传行驶证
            final LicenceRecord drivingLicenceRecord = LicenceDao.findRecord(carNumber);
            //1.先填充已经上传的行驶证状态及图片
            if (drivingLicenceRecord != null) {
                VerifyStatus verifyStatus = drivingLicenceRecord.getStatus();
                //待补充状态不修改
                if(VerifyStatus.NOT_ADD.equals(verifyStatus) ){
                    //行驶证审核状态
                }else{
                    String status = VerifyStatus.getStringStatus(verifyStatus);
                    drivingLicenceStatusView.setText(status);
                }
            }
            //行驶证图片
            if (drivingLicenceRecord != null) {
                drivingLicenceBitmap = ImageUtils.base64ToBitmap(drivingLicenceRecord.getImage());
                if (drivingLicenceBitmap != null) drivingLicenceImage.setImageBitmap(drivingLicenceBitmap);
            }

            //2.接着请求行驶证信息
            loadDrivingLicence();

        }
    }

    private void loadDrivingLicence() {
        DrivingLicenceLoadTask task = new DrivingLicenceLoadTask();
        task.execute();
    }

    /**
     * 加载行驶证
     */
    class DrivingLicenceLoadTask extends AsyncTask<Void,Void,LicenceResult>{

        @Override
        protected LicenceResult doInBackground(Void... p) {
            if(!active) return null;
            // Both arguments carry the same value, because onCreate copies carNumber into
            // plateNumber.
            LicenceResult result = BindingApi.getDrivingLicense(plateNumber,carNumber);
            return result;
        }

        @Override
        protected void onPostExecute(LicenceResult licenceResult) {
            super.onPostExecute(licenceResult);
            if(licenceResult != null){
                certificateLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // Unlike the driver licence task, empty image data here also skips the status
                // update, so only the layout switch above takes effect.
                if(TextUtils.isEmpty(licenceResult.getImageData())){
                    LogUtils.warn("GetDrivingLicenseTask","bitmap string is null");
                }else{
                    drivingLicenceBitmap = ImageUtils.base64ToBitmap(licenceResult.getImageData());
                    if (drivingLicenceBitmap != null) drivingLicenceImage.setImageBitmap(drivingLicenceBitmap);
                    VerifyStatus verifyStatus = licenceResult.getStatus();
                    //待补充状态不修改
                    if(VerifyStatus.NOT_ADD.equals(verifyStatus) ){
                        //行驶证审核状态
                    }else{
                        String status = VerifyStatus.getStringStatus(verifyStatus);
                        if(!TextUtils.isEmpty(status)){
                            drivingLicenceStatusView.setText(status);
                        }

                    }
                }

            }
        }
    }

    private void bindViews() {
        ownerNameEdit = (EditText) this.findViewById(R.id.et_ownerName);
        ownerPhoneEdit = (EditText) this.findViewById(R.id.et_ownerPhone);

        drivingLicenceFrame = (RelativeLayout) findViewById(R.id.layout_drivingLicenseFrame);
        driverLicenceFrame = (RelativeLayout) findViewById(R.id.layout_driverLicenceFrame);
        drivingLicenceLayout = (LinearLayout) findViewById(R.id.layout_drivingLicense);
        driverLicenceLayout = (LinearLayout) findViewById(R.id.layout_driverLicence);
        contentLayout = (LinearLayout) findViewById(R.id.layout_c);
        certificateLayout = (LinearLayout) findViewById(R.id.layout_d);
        // certificateDivider is hidden or shown depending on whether both licences are needed.
        // drivingLicenceDivider, bound at the end of this method, looks up the same view id.
        certificateDivider = (View)findViewById(R.id.line_devideCertificate);

        titleView = (TextView) findViewById(R.id.tv_title);
        this.drivingLicenceStatusView = (TextView) this.findViewById(R.id.tv_drivingLicenseStatus);
        this.driverLicenceStatusView = (TextView) this.findViewById(R.id.tv_driverLicenceStatus);

        backButton = (ImageButton) this.findViewById(R.id.ib_back);
        drivingLicenceImage = (ImageView) this.findViewById(R.id.iv_drivingLicense);
        driverLicenceImage = (ImageView) this.findViewById(R.id.iv_driverLicence);

        drivingLicenceDivider = (View)this.findViewById(R.id.line_devideCertificate);
    }

    private void initLayout() {
        titleView.setText("补充订单资料");

        // Worked example for a 1080 px screen: 1080 − 72 = 1008, then 1008 − 112×2 = 784, then 784
        // − 39 = 745 px wide. The height is 745/22×15 = 33×15 = 495 px.
        int screenWidth = DisplayUtils.getScreenWidth(this);
        int widthWithoutScreenPadding = screenWidth - screenWidth / 15;
        int widthWithoutImagePadding = widthWithoutScreenPadding - widthWithoutScreenPadding / 9 * 2;
        int verificationFrameWidth = widthWithoutImagePadding - widthWithoutImagePadding / 20;

        //证件框宽高比为22:15
        int verificationFrameHeight = verificationFrameWidth / 22 * 15;
        // One LayoutParams object is shared by both frames, so they always get the same size.
        LinearLayout.LayoutParams smallLayoutParams = new LinearLayout.LayoutParams(verificationFrameWidth, verificationFrameHeight);
        drivingLicenceFrame.setLayoutParams(smallLayoutParams);
        driverLicenceFrame.setLayoutParams(smallLayoutParams);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_drivingLicense:

                // The on-screen status text decides whether a re-upload is allowed. Once a photo
                // has been picked, onActivityResult sets the NOT_ADD text, so this check no longer
                // blocks.
                String drivingLicenceStatus = drivingLicenceStatusView.getText().toString().trim();
                if(MainApplication.getResString(R.string.pass_verify).equals(drivingLicenceStatus)){
                    ToastUtils.showShort(activity, "证件已审核通过，无需再上传");
                    break;
                }

                // Must be set before the picker starts, because onActivityResult relies on it to
                // tell the two licences apart. Both licences use request code 22.
                pendingLicenceType = LicenceType.DRIVING_LICENSE;
                Intent drivingLicenseIntent = new Intent();
                drivingLicenseIntent.setClass(this, PickAndCropPhotoActivity.class);
                startActivityForResult(drivingLicenseIntent, 22);
                break;
            case R.id.ib_driverLicence:
                String driverLicenceStatus= driverLicenceStatusView.getText().toString().trim();
                if(MainApplication.getResString(R.string.pass_verify).equals(driverLicenceStatus)){
                    ToastUtils.showShort(activity, "证件已审核通过，无需再上传");
                    break;
                }

                pendingLicenceType = LicenceType.DRIVER_LICENCE;
                Intent driverLicenceIntent = new Intent();
                driverLicenceIntent.setClass(this, PickAndCropPhotoActivity.class);
                startActivityForResult(driverLicenceIntent, 22);
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_save:
                ownerName = ownerNameEdit.getText().toString();
                ownerPhone = ownerPhoneEdit.getText().toString();
                // Checks run in this order: phone format, then a non-empty name, then the driver
                // licence bytes, then the driving licence bytes. The first failure shows a toast
                // and stops the save.
                if (!CommonUtil.isMobileNumber(ownerPhone)) {
                    ToastUtils.showShortRes(this, R.string.correct_cellphone);
                    break;
                }
                if(TextUtils.isEmpty(ownerName)){
                    ToastUtils.showShortRes(this, R.string.input_owner);
                    break;
                }else{
                    if (orderInfo == null) orderInfo = new Car();
                    orderInfo.setOwner(ownerName);
                    orderInfo.setOwnerphone(ownerPhone);
                }

                // Bytes are only required when the matching need flag from the intent is true.
                // Photos shown from a cached or fetched record do not count toward this check.
                if (needDriverLicence && (driverLicenceData == null || driverLicenceData.length == 0)) {
                    ToastUtils.showShortRes(activity, R.string.need_upload_driver_licence);
                    break;
                }

                if (needDrivingLicence && (drivingLicenceData == null || drivingLicenceData.length == 0)) {
                    ToastUtils.showShortRes(activity, R.string.need_upload_driving_license);
                    break;
                }

                // On success the screen closes. On failure nothing happens here, so the user stays
                // on the form with the inputs kept.
                OrderSubmitTask task = new OrderSubmitTask(this, true, new OrderSubmitTask.OrderSubmitTaskListener() {

                    @Override
                    public void onOrderSubmitSuccess() {
                        finish();
                    }

                    @Override
                    public void onOrderSubmitfailed() {

                    }
                });
                task.setOrderId(orderId)
                        .setOwnerName(ownerName)
                        .setOwnerPhone(ownerPhone)
                        .setCarId(orderInfo.getCarId())
                        .setCarNumber(carNumber)
                        .setAccount(UserManager.getUser().getAccountId())
                        .setDriverLicenceData(driverLicenceData)
                        .setDrivingLicenceData(drivingLicenceData)
                        .setNeedDriverLicence(needDriverLicence)
                        .setNeedDrivingLicence(needDrivingLicence)
                        .build().execute();

                // Stored whatever the submit's outcome. On the next visit, fillOwnerInfo prefers
                // these saved values over the car record.
                UserManager.saveOwnerPhone(ownerPhone);
                UserManager.saveOwnerName(ownerName);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive with no pending licence type are ignored here and passed only to
        // super.
        if (pendingLicenceType != null) {
            switch (pendingLicenceType) {
                case DRIVING_LICENSE:
                    // Result code 23 is only accepted together with request code 22 and reads the
                    // "fileData" extra. Result code 24 reads "cropImageData" whatever the request
                    // code is.
                    if (requestCode == 22 && resultCode == 23) {
                        try {
                            drivingLicenceData = data.getByteArrayExtra("fileData");
                            // A null intent or a missing extra throws here, and the exception is
                            // caught and logged. The byte and bitmap fields can then keep values
                            // from an earlier pick.
                            drivingLicenceBitmap = BitmapFactory.decodeByteArray(drivingLicenceData, 0, drivingLicenceData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An Exception occur when get bitmap data from crop", e);
                        }
                    } else if (resultCode == 24) {
                        try {
                            drivingLicenceData = data.getByteArrayExtra("cropImageData");
                            drivingLicenceBitmap = BitmapFactory.decodeByteArray(drivingLicenceData, 0, drivingLicenceData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An error occur when get image from system galary", e);
                        }
                    }
                    // Any bytes held for this licence switch the status text to the NOT_ADD
                    // string, marking a new, not yet submitted photo.
                    if (drivingLicenceData != null) drivingLicenceStatusView.setText(VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD));
                    if (drivingLicenceBitmap != null) drivingLicenceImage.setImageBitmap(drivingLicenceBitmap);
                    break;
                case DRIVER_LICENCE:
                    if (requestCode == 22 && resultCode == 23) {
                        try {
                            driverLicenceData = data.getByteArrayExtra("fileData");
                            driverLicenceBitmap = BitmapFactory.decodeByteArray(driverLicenceData, 0, driverLicenceData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An Exception occur when get bitmap data from crop", e);
                        }
                    } else if (resultCode == 24) {
                        try {
                            driverLicenceData = data.getByteArrayExtra("cropImageData");
                            driverLicenceBitmap = BitmapFactory.decodeByteArray(driverLicenceData, 0, driverLicenceData.length);
                        } catch (Exception e) {
                            LogUtils.error("", "An error occur when get image from system galary", e);
                        }
                    }
                    // Same handling as the driving licence case, but for the driver licence
                    // fields.
                    if (driverLicenceData != null) driverLicenceStatusView.setText(VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD));
                    if (driverLicenceBitmap != null) driverLicenceImage.setImageBitmap(driverLicenceBitmap);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    public void fillOwnerInfo(String plateNumber){
         // Replaces orderInfo with the stored car for this plate, which may be null when no car
         // matches.
         this.orderInfo = CarManager.getCarReturnNull(CarManager.getCarIdByCarNumber(plateNumber));
        String name = "";
        String phone="";
        String inputname = UserManager.getOwnerName();
        String inputphone = UserManager.getOwnerPhone();
        // Saved values win when at least one of them is non-empty, even if the other is empty.
        // Example: with a saved name but no saved phone, the phone field is filled with an empty
        // value.
        if (TextUtils.isEmpty(inputphone) && TextUtils.isEmpty(inputname)) {
            if(this.orderInfo != null){
                name = this.orderInfo.getOwner();
                phone = this.orderInfo.getOwnerphone();
            }
        }else{
            phone = inputphone;
            name = inputname;
        }
        //输入的车主信息为空时使用车辆信息中的车主信息
        if (TextUtils.isEmpty(inputphone) && TextUtils.isEmpty(inputname)){
            // When nothing is saved and no car is found, both fields stay empty and the soft
            // keyboard is raised for typing.
            if(orderInfo == null){
                //吊起软键盘输入信息
                toggleKeyboard(activity);
            }else{
                this.ownerPhoneEdit.setText(phone);
                this.ownerNameEdit.setText(name);
                //填充车主信息
                if (!TextUtils.isEmpty(phone)) {
                    // A non-empty field is made read-only: the cursor is hidden and a listener
                    // that consumes every touch stops the field from taking focus. An empty field
                    // stays editable.
                    this.ownerPhoneEdit.setCursorVisible(false);
                    this.ownerPhoneEdit.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
                if (!TextUtils.isEmpty(name)) {
                    this.ownerNameEdit.setCursorVisible(false);
                    this.ownerNameEdit.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }

            }
        }else{
            //使用输入的车主信息
            this.ownerPhoneEdit.setText(phone);
            this.ownerNameEdit.setText(name);

            //填充车主信息
            if (!TextUtils.isEmpty(phone)) {
                this.ownerPhoneEdit.setCursorVisible(false);
                this.ownerPhoneEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            if (!TextUtils.isEmpty(name)) {
                this.ownerNameEdit.setCursorVisible(false);
                this.ownerNameEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }

    }



    /**
     * 刷新证件照片View
     */
    private void refreshLicenceViews() {
        // Driving licence records are keyed by the car's number and driver licence records by the
        // account id, matching the keys used in the setup methods.
        if(this.orderInfo != null){
            drivingLicenceRecord = LicenceDao.findRecord(orderInfo.getCarnumber());
        }

        driverLicenceRecord = LicenceDao.findRecord(UserManager.getUser().getAccountId());

        //填充证件状态
        if (drivingLicenceRecord != null) {
            drivingLicenceStatusView.setText(VerifyStatus.getStringStatus(drivingLicenceRecord.getStatus()));
            // A passed review clears the need flag, so the save check no longer asks for that
            // licence and its section is hidden below.
            if (drivingLicenceRecord.getStatus() == VerifyStatus.PASS_VERIFY)
                needDrivingLicence = false;
        }
        if (driverLicenceRecord != null) {
            driverLicenceStatusView.setText(VerifyStatus.getStringStatus(driverLicenceRecord.getStatus()));
            if (driverLicenceRecord.getStatus() == VerifyStatus.PASS_VERIFY) needDriverLicence = false;
        }


        // When neither licence is needed, the whole content section is hidden.
        if (needDriverLicence || needDrivingLicence) {
            //当行驶证和驾驶证都需要填充时
            if(needDriverLicence&& needDrivingLicence){
                certificateDivider.setVisibility(View.VISIBLE);
            }else{
                certificateDivider.setVisibility(View.GONE);
            }

            //需要上传行驶证
            if (needDrivingLicence) {
                drivingLicenceLayout.setVisibility(View.VISIBLE);
                drivingLicenceDivider.setVisibility(View.VISIBLE);
                if (drivingLicenceRecord != null) {
                    drivingLicenceBitmap = ImageUtils.base64ToBitmap(drivingLicenceRecord.getImage());
                    if (drivingLicenceBitmap != null) drivingLicenceImage.setImageBitmap(drivingLicenceBitmap);
                }
            } else {

                drivingLicenceLayout.setVisibility(View.GONE);
                drivingLicenceDivider.setVisibility(View.GONE);
            }

            //需要上传驾驶证
            if (needDriverLicence) {
                driverLicenceLayout.setVisibility(View.VISIBLE);
                if(driverLicenceRecord != null){
                    driverLicenceBitmap = ImageUtils.base64ToBitmap(driverLicenceRecord.getImage());
                    if (driverLicenceBitmap != null) driverLicenceImage.setImageBitmap(driverLicenceBitmap);
                }
            } else {

                driverLicenceLayout.setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            //不需要上传资料
            contentLayout.setVisibility(View.GONE);
            return;
        }

    }


    /**
     *
     * 弹出键盘自动获取焦点
     */
    @Override
    public void toggleKeyboard(Activity activity) {
        // The window is asked to show the soft keyboard and to pan rather than resize, and then
        // the input method is toggled so that it appears immediately.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 展示键盘
        ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled before super.onDestroy. The ImageViews may still point at them, but
        // the screen is going away.
        if(drivingLicenceBitmap != null ) drivingLicenceBitmap.recycle();
        if(driverLicenceBitmap != null) driverLicenceBitmap.recycle();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Starts the target through the application context, which is not an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work.
     */
    private void launchActivity(Context context,Class<?> cls){
        Intent intent = new Intent();

        intent.setClass(context.getApplicationContext(),cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);

    }
}
