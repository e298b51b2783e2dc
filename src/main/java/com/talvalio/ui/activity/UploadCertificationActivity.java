/*
 * Lets the user view, replace and upload the photo of a vehicle certificate for the car named by
 * the carId and carNumber extras. onCreate sizes the picture frame and calls loadCarInfo. That
 * method shows a locally recorded image, fetches one through FetchCertificateTask, or opens
 * PickAndCropPhotoActivity at once. The picked bytes come back in onActivityResult and are kept in
 * imageData, which the upload and save clicks hand to UploadCertificateTask. Fetch and upload
 * results arrive in the static callback classes, which hold the activity and do nothing once
 * onDestroy has cleared isActive.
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
import android.widget.ImageButton;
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
import com.talvalio.common.task.FetchCertificateTask;
import com.talvalio.common.task.FetchCertificateTask.FetchCertificateCallback;
import com.talvalio.common.task.UploadCertificateTask;
import com.talvalio.model.LicenceRecord;
import com.talvalio.model.LicenceResult;
import com.talvalio.util.ImageUtils;
import com.talvalio.model.dao.LicenceDao;

/**
 * 描述：  车证上传类
 *
 */
public class UploadCertificationActivity extends BaseActivity {
	ImageView certificationImage;
	TextView statusText;
	private TextView saveText;
	private ImageButton backButton;
	private TextView titleText;
	private Button uploadButton;
	private RelativeLayout drivingLicenseFrame;
	ProgressBar loadingProgress;
	/**
	 * Picture currently displayed; it is set from the local record, a fetch or the picker, and
	 * recycled in onDestroy.
	 */
	Bitmap certificationBitmap = null;
	private TextView statusPromptText;
	/**
	 * True from the end of onCreate until onDestroy; every callback below checks it before
	 * touching views.
	 */
	boolean isActive;
	/**
	 * 是否没有添加证件照的标志
	 */
	private boolean imageMissing = true;
	private String carNumber;
	FetchCertificateCallback loadListener = new CertificationFetchCallbackImpl(this);
	/**
	 * Raw bytes returned by the picker; only these are uploaded, never the fetched or cached
	 * bitmap.
	 */
	byte[] imageData = null;
	public static final int REQUEST_CODE_UPLOAD = 12;
	Context context;
	String carId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadCarInfo, which writes to the views it looks up.
		setPageInfo(this, getResources().getString(R.string.activity_upload_certificate));
		setContentView(R.layout.activity_upload_certivfication);
		initViews();
		loadCarInfo();
		isActive = true;
		super.onCreate(savedInstanceState);
	}
	
	
	public void initViews(){
		certificationImage = (ImageView) findViewById(R.id.iv_ceritification);
		statusText = (TextView) findViewById(R.id.tv_status);
		statusPromptText = (TextView)findViewById(R.id.tv_statusPrompt);
		saveText=(TextView)findViewById(R.id.tv_save);
		backButton=(ImageButton) findViewById(R.id.ib_back);
		drivingLicenseFrame = (RelativeLayout) findViewById(R.id.layout_drivingLicenseFrame);
		titleText=(TextView)findViewById(R.id.tv_title);
		uploadButton = (Button)findViewById(R.id.bt_upload);
		loadingProgress = (ProgressBar)findViewById(R.id.pb_getDrivingLicense);
			
		int width=DisplayUtils.getScreenWidth(this);
		// The frame is 90% of the screen width at a 22:15 ratio. With integer division a 1080 px
		// screen gives 1080 - 108 = 972 wide and (972 / 22) * 15 = 44 * 15 = 660 high.
		int frameWidth=width-(width/10) ;
		int frameHeight =(frameWidth/22)*15;
		LinearLayout.LayoutParams temp_params = new LinearLayout.LayoutParams(frameWidth, frameHeight);
		drivingLicenseFrame.setLayoutParams(temp_params);

	}


	/**
	 * A cached record image is shown together with the record's status. Otherwise the certificate
	 * is fetched from the server, unless the status extra says nothing was added, in which case
	 * the photo picker opens at once.
	 */
	public void loadCarInfo()
	{
		context = this;
		titleText.setText(getString(R.string.car_certificate));
		Intent intent =getIntent();
		carId =intent.getStringExtra("carId");
		carNumber = getIntent().getStringExtra("carNumber");
		
		// A missing status extra is null, which never equals notAddStr, so it leads to a fetch.
		String statusStr = getIntent().getStringExtra("status");
		String notAddStr = VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD);
		
		LicenceRecord licence = LicenceDao.findRecord(carNumber);
		if(licence == null)
		{
			if(!notAddStr.equals(statusStr))
			{
				FetchCertificateTask loadTask = new FetchCertificateTask(carId,carNumber, loadListener);
				
				loadTask.execute();				
			}else
			{
				launchPhotoPicker();
			}
			
		}else
		{
			// The record exists but its image path may no longer decode. That case falls through
			// to the same fetch-or-pick choice as a missing record, with the help picture shown
			// first.
			certificationBitmap = BitmapCache2.getBitmapFromPath(licence.getImagePath());
			
			if(certificationBitmap == null)
			{
				
				if(!notAddStr.equals(statusStr))
				{
					FetchCertificateTask loadTask = new FetchCertificateTask(carId,carNumber, loadListener);
					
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
				certificationImage.setImageBitmap(certificationBitmap);
				updateStatus(licence.getStatus());
			}
			
		}

	}
	
	/**
	 * 启动照片选择界面。
	 */
	public void launchPhotoPicker()
	{
		Intent requestPhotoIntent = new Intent();
		requestPhotoIntent.setClass(this, PickAndCropPhotoActivity.class);
		// Request code 22 must match the check in onActivityResult, or a result with code 23 is
		// ignored.
		startActivityForResult(requestPhotoIntent, 22);
	}


	public void onClick(View v) {
		String deviceId = UserManager.getUser().getDeviceId();
		switch (v.getId())
		{
		case R.id.ib_back:
			if(!this.isFinishing())
			{
				this.finish();
			}
			break;
		case R.id.iv_ceritification:
			// A tap is refused only when the displayed status text equals the pass_verify string,
			// so this relies on the text updateStatus last wrote.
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
			// imageMissing is cleared only once the picker has returned bytes, so a fetched or
			// cached picture alone cannot be uploaded.
			if(imageMissing)
			{
				ToastUtils.showShort(context, "请点击图片区域选择上传图片");
			}else if(TextUtils.isEmpty(carNumber))
			{
				ToastUtils.showShortRes(context, R.string.fail_to_save);
			}else
			{
				// Upload and save build the same task and differ only in the callback:
				// CertificationUploadCallback keeps the page open, while CertificationSaveCallback
				// closes it with RESULT_OK.
				UploadCertificateTask uploadTask = new UploadCertificateTask(this,carId, carNumber, deviceId, imageData, true, new CertificationUploadCallback(this));
				uploadTask.execute();
			}
				
			break;
		case R.id.tv_save:
			if(imageMissing)
				ToastUtils.showShort(context, "请点击图片区域选择上传图片");
			else if(TextUtils.isEmpty(carNumber))
			{
				ToastUtils.showShortRes(context, R.string.fail_to_save);
			}else
			{
				UploadCertificateTask uploadTask = new UploadCertificateTask(this, carId, carNumber, deviceId, imageData, true, new CertificationSaveCallback(this));
				uploadTask.execute();
			}
				
			break;
		default:
			break;

		}
	}
	
	/**
	 * Save and upload are hidden for PASS_VERIFY but never shown again here, so once hidden they
	 * stay hidden for the life of the page.
	 */
	private void updateStatus(VerifyStatus status)
	{
		statusText.setText(VerifyStatus.getStringStatus(status));
		statusPromptText.setText(VerifyStatus.getStatusPrompt(status));
		if(VerifyStatus.PASS_VERIFY == status)
		{
			saveText.setVisibility(View.GONE);
			uploadButton.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 23 carries the bytes under fileData; a missing extra makes imageData.length
		// throw, which is logged and not rethrown.
		if(requestCode == 22 && resultCode==23)
		{
			try
			{
				imageData = data.getByteArrayExtra("fileData");
				certificationBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
			catch(Exception ex)
			{
				LogUtils.error("", "An Exception occur when get bitmap data from crop", ex);
			}
		}else if(resultCode==24){
			// Result code 24 is taken from any request code and carries the bytes under
			// cropImageData.
			try
			{
				imageData = data.getByteArrayExtra("cropImageData");
				certificationBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
			catch(Exception ex)
			{
				LogUtils.error("", "An error occur when get image from system galary", ex);
			}
		}
		
		// Any returned bytes reset the shown status to NOT_ADD, since the new picture has not been
		// uploaded yet, and they unlock upload and save.
		if(imageData != null)
		{
			statusText.setText(VerifyStatus.getStringStatus(VerifyStatus.NOT_ADD));
			statusPromptText.setText(VerifyStatus.getStatusPrompt(VerifyStatus.NOT_ADD));
			imageMissing = false;
		}
			
		if(certificationBitmap != null)
		{
			certificationImage.setImageBitmap(certificationBitmap);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Clearing isActive first keeps late fetch or upload callbacks from writing a new bitmap
		// or touching the views of the destroyed page.
		isActive = false;
		if(certificationBitmap != null)
		{
			certificationBitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Shows a fetched licence picture, or the help image when there is none, and returns the picture.
	 */
	static Bitmap showFetched(ProgressBar progress, ImageView image, TextView status, LicenceResult result) {
		progress.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
		status.setVisibility(View.VISIBLE);
		// A null result or undecodable base64 yields null, so the help image is shown and callers
		// keep their previous bitmap.
		Bitmap bitmap = result == null ? null : ImageUtils.base64ToBitmap(result.getImageData());
		if (bitmap == null) {
			image.setImageResource(R.drawable.img_icon_addcar_help);
		} else {
			image.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * Shows the fetched certificate and its status; without a picture the help image and the
	 * photo hint are shown instead.
	 */
	static class CertificationFetchCallbackImpl implements FetchCertificateCallback {
		private final UploadCertificationActivity activity;

		CertificationFetchCallbackImpl(UploadCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCertificateFetched(LicenceResult result) {
			// Fetch results can arrive after onDestroy; returning here avoids updating a finished
			// page.
			if (!activity.isActive) {
				return;
			}
			Bitmap bitmap = showFetched(activity.loadingProgress, activity.certificationImage, activity.statusText, result);
			if (bitmap != null) {
				activity.certificationBitmap = bitmap;
			}
			activity.updateStatus(result == null ? VerifyStatus.NOT_ADD : result.getStatus());
		}
	}

	/**
	 * Upload button: on success the status turns to VERIFYING and the page stays.
	 */
	static class CertificationUploadCallback implements UploadCertificateTask.UploadCallback {
		final UploadCertificationActivity activity;

		CertificationUploadCallback(UploadCertificationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUploadFinished(boolean success, String message) {
			if (!activity.isActive) {
				return;
			}
			if (success) {
				ToastUtils.showShortRes(activity, R.string.common_upload_success);
				activity.updateStatus(VerifyStatus.VERIFYING);
			} else {
				// An empty or null server message falls back to the generic common_upload_fail
				// text.
				ToastUtils.showShort(activity, TextUtils.isEmpty(message)
						? MainApplication.getResString(R.string.common_upload_fail) : message);
			}
		}
	}

	/**
	 * Save text: as the upload button, but a success also closes the page with RESULT_OK.
	 */
	static class CertificationSaveCallback extends CertificationUploadCallback {
		CertificationSaveCallback(UploadCertificationActivity activity) {
			super(activity);
		}

		@Override
		public void onUploadFinished(boolean success, String message) {
			// The parent shows the toast and sets VERIFYING first; isActive is checked again
			// because the parent's early return does not stop this method.
			super.onUploadFinished(success, message);
			if (success && activity.isActive) {
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}
}
