/*
 * Lets the signed-in user view, replace and upload a driver's licence photo, keyed by the device
 * id from UserManager rather than by an intent extra. onCreate sizes the frame and calls
 * loadDriverInfo. That method shows a locally recorded image, fetches one through
 * FetchDriverLicenseTask, or opens PickAndCropPhotoActivity. Picked bytes come back in
 * onActivityResult and are kept in imageData; both the upload button and the save text send them
 * through submitImage. The fetch callback reuses UploadCertificationActivity.showFetched, and the
 * upload callback closes the page with RESULT_OK on success; both do nothing once isActive is
 * false.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.util.BitmapCache2;
import com.talvalio.model.manager.UserManager;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.common.task.FetchDriverLicenseTask;
import com.talvalio.common.task.FetchDriverLicenseTask.FetchDriverLicenseCallback;
import com.talvalio.common.task.UploadDriverLicenseTask;
import com.talvalio.model.LicenceRecord;
import com.talvalio.model.LicenceResult;
import com.talvalio.model.dao.LicenceDao;

/**
 * 描述： 驾驶证上传类
 */
public class UploadDriverLicenseActivity extends BaseActivity {
	private RelativeLayout drivingLicenseFrame;
	private TextView titleText;
	private Button uploadButton;
	ProgressBar loadingProgress;
	/**
	 * Picture currently shown; unlike imageData it is never sent to the server.
	 */
	Bitmap licenseBitmap = null;
	/**
	 * 是否没有添加证件照的标志
	 */
	private boolean imageMissing = true;
	/**
	 * Holds the user's device id, used both as the LicenceDao key and as the upload key.
	 */
	private String licenseNumber;
	FetchDriverLicenseCallback loadListener = new DriverLicenseFetchCallbackImpl(this);
	/**
	 * Bytes from the picker; the only data submitImage uploads.
	 */
	private byte[] imageData = null;
	public static final int REQUEST_CODE_UPLOAD = 13;
	boolean isActive;
	Context context;
	TextView statusText;
	private TextView saveText;
	private TextView statusPromptText;
	ImageView certificationImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageInfo(this, getResources().getString(R.string.activity_upload_driving_license));
		setContentView(R.layout.activity_upload_driver_license);
		// context is set before super.onCreate, and the views are looked up after setContentView,
		// so loadDriverInfo can use both.
		context = this;
		super.onCreate(savedInstanceState);
		initViews();
		loadDriverInfo();
		isActive = true;

	}

	private void initViews() {
		certificationImage =(ImageView) findViewById(R.id.iv_ceritification);
		statusText = (TextView) findViewById(R.id.tv_status);
		statusPromptText = (TextView)findViewById(R.id.tv_statusPrompt);
		saveText=(TextView)findViewById(R.id.tv_save);
		titleText=(TextView)findViewById(R.id.tv_title);
		uploadButton = (Button)findViewById(R.id.bt_upload);
		drivingLicenseFrame = (RelativeLayout) findViewById(R.id.layout_drivingLicenseFrame);
		loadingProgress = (ProgressBar)findViewById(R.id.pb_getDriverLicence);
		int width=DisplayUtils.getScreenWidth(this);
		// Same sizing as the certificate page, 90% of the screen width at 22:15. For example, 720
		// px gives 648 wide and (648 / 22) * 15 = 29 * 15 = 435 high.
		int frameWidth=width-(width/10) ;
		int frameHeight =(frameWidth/22)*15;
		LinearLayout.LayoutParams temp_params = new LinearLayout.LayoutParams(frameWidth, frameHeight);
		drivingLicenseFrame.setLayoutParams(temp_params);


	}

	/**
	 * 启动照片选择界面。
	 */
	public void launchPhotoPicker()
	{
		Intent requestPhotoIntent = new Intent();
		requestPhotoIntent.setClass(this, PickAndCropPhotoActivity.class);
		// setFlags replaces any flags already on the intent with this value.
		requestPhotoIntent.setFlags(536870912);
		// Request code 22 must match the check in onActivityResult for result code 23.
		startActivityForResult(requestPhotoIntent, 22);
	}

	private void loadDriverInfo()
	{

		// The device id, not an intent extra, identifies the licence, so the page shows the
		// current user's own record.
		licenseNumber = UserManager.getUser().getDeviceId();
		LicenceRecord licence = LicenceDao.findRecord(licenseNumber);

		// A missing status extra is null and never equals notAddStr, so it leads to a server fetch
		// instead of the picker.
		String statusStr = getIntent().getStringExtra("status");
		String notAddStr = VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD);
		if(licence == null)
		{
			if(!notAddStr.equals(statusStr))
			{
				FetchDriverLicenseTask loadTask = new FetchDriverLicenseTask(licenseNumber, loadListener);
				loadTask.execute();				
			}else
			{
				launchPhotoPicker();
			}
		}else
		{
			// A record whose image path no longer decodes is handled like a missing record, except
			// that the help image and photo hint are shown before the picker opens.
			licenseBitmap = BitmapCache2.getBitmapFromPath(licence.getImagePath());

			if(licenseBitmap == null)
			{
				
				if(!notAddStr.equals(statusStr))
				{
					FetchDriverLicenseTask loadTask = new FetchDriverLicenseTask(licenseNumber, loadListener);
					
					loadTask.execute();
				}else
				{
					loadingProgress.setVisibility(View.GONE);
					certificationImage.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText(MainApplication.getResString(R.string.photo_model));
					certificationImage.setImageResource(R.drawable.img_icon_addcar_help);

					launchPhotoPicker();
				}
				
			}else
			{
				loadingProgress.setVisibility(View.GONE);
				certificationImage.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				certificationImage.setImageBitmap(licenseBitmap);
				updateStatus(licence.getStatus());
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.ib_back:
			if(!this.isFinishing())
			{
				this.finish();
			}
			break;
		case R.id.iv_ceritification:
			// Taps on the picture are refused only when the status text matches pass_verify, as
			// written by updateStatus.
			String status=statusText.getText().toString().trim();
			if (MainApplication.getResString(R.string.pass_verify).equals(status))
			{
				ToastUtils.showShort(context, "证件已审核通过，无需再上传");
			}
			else{
				launchPhotoPicker();
			}
			break;
		case R.id.bt_upload:
			// Upload stays blocked until the picker has returned bytes; a fetched or cached
			// picture does not clear imageMissing.
			if(imageMissing)
			{
				ToastUtils.showShort(context, "请点击图片区域选择上传图片");
			}
			else if(TextUtils.isEmpty(licenseNumber))
				ToastUtils.showShort(context, "保存失败，请稍后再试");
			else
				submitImage();
			break;
		// The save text behaves exactly like the upload button here; both end in submitImage and
		// the same callback.
		case R.id.tv_save:
			if(imageMissing)
				ToastUtils.showShort(context, "请点击图片区域选择上传图片");
			else if(TextUtils.isEmpty(licenseNumber))
				ToastUtils.showShort(context, "保存失败，请稍后再试");
			else
				submitImage();
			break;
		default:
			break;

		}
	}

	private void submitImage()
	{
		UploadDriverLicenseTask uploadTask = new UploadDriverLicenseTask(this, licenseNumber, imageData, true, new DriverLicenseUploadCallback(this));
		uploadTask.execute();
	}

	
	private void updateStatus(VerifyStatus status)
	{
		statusText.setText(VerifyStatus.getStringStatus(status));
		statusPromptText.setText(VerifyStatus.getStatusPrompt(status));
		// Hiding save and upload for PASS_VERIFY is one-way; no path here shows them again.
		if(VerifyStatus.PASS_VERIFY == status)
		{
			saveText.setVisibility(View.GONE);
			uploadButton.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 22 && resultCode==23) {
			try {
				imageData = data.getByteArrayExtra("fileData");
				licenseBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			} catch (Exception ex) {
				LogUtils.error("", "An Exception occur when get bitmap data from crop", ex);
			}
		}else if(resultCode==24){
			// Result code 24 is accepted from any request code and reads the cropImageData extra.
			try
			{
				imageData = data.getByteArrayExtra("cropImageData");
				licenseBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
			catch(Exception ex)
			{
				LogUtils.error("", "An error occur when get image from system galary", ex);
			}
		}
		// New bytes mark the picture as not yet uploaded by showing NOT_ADD, and they unlock
		// upload and save.
		if(imageData != null)
		{
			statusText.setText(VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD));
			statusPromptText.setText(VerifyStatus.getStatusPrompt(VerifyStatus.NOT_ADD));
			imageMissing = false;
		}
		if(licenseBitmap != null)
		{
			certificationImage.setImageBitmap(licenseBitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Once this is cleared, both callbacks return without touching the views.
		isActive = false;
		super.onDestroy();
	}

	/**
	 * Shows the fetched licence and its status; without a picture the help image is shown.
	 */
	static class DriverLicenseFetchCallbackImpl implements FetchDriverLicenseCallback {
		private final UploadDriverLicenseActivity activity;

		DriverLicenseFetchCallbackImpl(UploadDriverLicenseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDriverLicenseFetched(LicenceResult result) {
			if (!activity.isActive) {
				return;
			}
			Bitmap bitmap = UploadCertificationActivity.showFetched(activity.loadingProgress, activity.certificationImage, activity.statusText, result);
			// A null bitmap from showFetched leaves the previous licenseBitmap in place.
			if (bitmap != null) {
				activity.licenseBitmap = bitmap;
			}
			// A null result is shown as NOT_ADD.
			activity.updateStatus(result == null ? VerifyStatus.NOT_ADD : result.getStatus());
		}
	}

	/**
	 * On success the status turns to VERIFYING and the page closes with RESULT_OK.
	 */
	static class DriverLicenseUploadCallback implements UploadDriverLicenseTask.UploadCallback {
		private final UploadDriverLicenseActivity activity;

		DriverLicenseUploadCallback(UploadDriverLicenseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUploadFinished(boolean success, String message) {
			if (!activity.isActive) {
				return;
			}
			if (success) {
				ToastUtils.showShortRes(activity, R.string.common_upload_success);
				// The status is updated before finishing; RESULT_OK tells the caller the upload
				// succeeded.
				activity.updateStatus(VerifyStatus.VERIFYING);
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				// An empty or null server message falls back to common_upload_fail.
				ToastUtils.showShort(activity, TextUtils.isEmpty(message)
						? MainApplication.getResString(R.string.common_upload_fail) : message);
			}
		}
	}
}
