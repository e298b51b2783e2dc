/*
 * Collects a driving-licence number and an archive number, checks them against configured lengths
 * and a protocol toggle, then queries the licence score in a background task. initViews wires the
 * views and listeners before initData reads the configured lengths and intent extras and fills the
 * title texts. submit validates the input, starts QueryScoreTask and shows a progress dialog. The
 * task's result handler dismisses that dialog, then either posts an EventBus event and closes the
 * screen or shows a toast. The protocol text opens in QueryScoreProtocolActivity.
 */
package com.talvalio.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.config.CarConfig;
import org.greenrobot.eventbus.EventBus;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.MyEvent;
import com.talvalio.util.tools.EditTextUtil;

public class QueryScoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "QueryScoreActivity";
	private ImageButton backButton;
	private TextView titleView;
	private TextView saveView;
	private EditText licenseEdit;
	private EditText archiveEdit;

	private Context context;
	
	/**
	 * Flipped by the select button and starts false on every new instance; submit will not query
	 * until it is true.
	 */
	private boolean protocolChecked = false;
	private Button selectButton;
	
	private TextView protocolView;
	/**
	 * Exact lengths the two trimmed inputs must have, read from CarConfig in initData; an entry of
	 * any other length is rejected in submit.
	 */
	private int licenseLength;
	private int archiveLength;
	private String carId;
	private String carNumber;
	/**
	 * Created by submit only when none is showing, and dismissed by QueryScoreTask.handleResult.
	 */
	ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setPageInfo(QueryScoreActivity.this, getResources().getString(R.string.activity_jiashizheng_list));
		setContentView(R.layout.activity_query_score);
		// initViews must run first: initData writes to titleView and saveView, which stay null
		// until initViews looks them up.
		initViews();
		initData();
	}

	private void initData() {
		context = this;
		licenseLength = CarConfig.drivingLicenseLength();
		archiveLength = CarConfig.archiveLength();
		Intent intent = getIntent();
		carId = intent.getStringExtra("carid");
		carNumber = intent.getStringExtra("carnumber");
		titleView.setText(MainApplication.getResString(R.string.binding_jiashizheng_title1));
		saveView.setText(MainApplication.getResString(R.string.binding_jiashizheng_title2));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsUtil.recordEvent(MainApplication.getResString(R.string.cxy_event_page_query_license_score_start));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsUtil.recordEvent(MainApplication.getResString(R.string.cxy_event_page_query_license_score_end));
	}

	private void initViews() {
		selectButton = (Button) findViewById(R.id.bt_select);
		selectButton.setOnClickListener(this);
		licenseEdit = (EditText) findViewById(R.id.et_jiashizheng);
		archiveEdit = (EditText) findViewById(R.id.et_dangan);
		// 输入和焦点限制
		DigitInputWatcher watcher1 = new DigitInputWatcher(licenseEdit);
		// Each field gets its own watcher and focus listener, because both kinds hold the EditText
		// they act on.
		EditTextFocusListener listener1 = new EditTextFocusListener(licenseEdit);
		licenseEdit.addTextChangedListener(watcher1);
		licenseEdit.setOnFocusChangeListener(listener1);
		DigitInputWatcher watcher2 = new DigitInputWatcher(archiveEdit);
		EditTextFocusListener listener2 = new EditTextFocusListener(archiveEdit);
		archiveEdit.addTextChangedListener(watcher2);
		archiveEdit.setOnFocusChangeListener(listener2);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		saveView = (TextView) findViewById(R.id.tv_save);
		saveView.setOnClickListener(this);
		protocolView = (TextView) findViewById(R.id.tv_bind_protocol);
		protocolView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save:
			submit();
			break;
		case R.id.bt_select:
			// Flips the flag and swaps the background together, so the drawable always matches
			// protocolChecked.
			if (protocolChecked) {
				protocolChecked = false;
				selectButton.setBackgroundResource(R.drawable.button_unselected);
			} else {
				protocolChecked = true;
				selectButton.setBackgroundResource(R.drawable.button_selected);
			}
			break;
		case R.id.tv_bind_protocol:
			openProtocol();
			break;
		case R.id.ib_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	/************************ 请求网络 *************************/
	private void submit() {

		// The checks run in order and stop at the first failure, so only one toast appears:
		// protocol toggle, then licence length, then archive length. Example: with a configured
		// licence length of 12, an 11-digit licence entry shows note1 even when the archive entry
		// is also wrong.
		String licenseText = licenseEdit.getText().toString().trim();
		String archiveText = archiveEdit.getText().toString().trim();
		if (!protocolChecked) {
			ToastUtils.showShort(context,MainApplication.getResString(R.string.binding_jiashizheng_note4));
		}else if (TextUtils.isEmpty(licenseText) || licenseLength != licenseText.length()) {
			ToastUtils.showShort(context, MainApplication.getResString(R.string.binding_jiashizheng_note1));
		} else if (TextUtils.isEmpty(archiveText) || archiveLength != archiveText.length()) {
			ToastUtils.showShort(context,MainApplication.getResString(R.string.binding_jiashizheng_note2));
		} else {
			// The dialog is shown right after the task starts; if one is already showing, no
			// second one is created.
			new QueryScoreTask().execute();
			if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = DialogUtils.showProgressDialog(this, "", "正在查分");
            }
		}
	}
	/**
	 * 立即查分异步请求网络类
	 */
	class QueryScoreTask extends AsyncTask<Void, Void, BaseResponse>{

		/**
		 * Holds the start time until doInBackground overwrites it with the elapsed milliseconds.
		 */
		private Long startTime;
		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
		}
		@Override
		protected BaseResponse doInBackground(Void... params) {
			BaseResponse response  = AddCarApi.queryLicenseScore(licenseEdit.getText().toString().trim(), archiveEdit.getText().toString().trim());
			startTime = System.currentTimeMillis() - startTime;
			// When the request took under a second, the thread sleeps a full 1000 ms rather than
			// the remainder. So a 300 ms call returns after about 1300 ms, while a 1500 ms call
			// returns at once. An interrupt is only logged, and the response is still returned.
			if(startTime < 1000){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogUtils.logErrorThrowable(TAG,e);
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			handleResult(response);
		}
		protected void handleResult(BaseResponse response) {
			if (progressDialog != null) {
                DialogUtils.dismissDialog(progressDialog);
            }
			// Only code "1000" is handled as success: it shows a toast, posts a MyEvent tagged
			// "100003" and closes this screen. Any other code shows the server message, or a fixed
			// network-failure text when that message is empty, and leaves the form open.
			String code = response.getCode();
			if ("1000".equals(code)) {
				Toast.makeText(context, "查分成功", Toast.LENGTH_SHORT).show();
				MyEvent event = new MyEvent();
				event.setTagStr("100003");
				EventBus.getDefault().post(event);
				QueryScoreActivity.this.finish();
			} else {
				String message = response.getMsg();
				if (TextUtils.isEmpty(message)) {
					message = "查分失败，请检查网络";
				}
				ToastUtils.showShort(context, message);
			}
		}
	}
	/**
	 * Activity跳转
	 */
	private void openProtocol() {
		Intent intent = new Intent(QueryScoreActivity.this, QueryScoreProtocolActivity.class);
		startActivity(intent);
	}
	/**
	 * 输入框焦点
	 */
	private class EditTextFocusListener implements View.OnFocusChangeListener {
		EditText editText = null;

		public EditTextFocusListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Changes the background of the field passed to the constructor, switching between the
			// focus and unfocus drawables.
			if (hasFocus) {
				editText.setBackgroundResource(R.drawable.et_focus);
			} else {
				editText.setBackgroundResource(R.drawable.et_unfocus);
			}
		}
	}

	/**
	 * 输入框中只能输入数字
	 */
	private class DigitInputWatcher implements TextWatcher {

		EditText editText = null;

		public DigitInputWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the character at start is examined. For a paste of "7ab" that character is '7',
			// so nothing is done. A deletion (count 0) or a non-digit first character passes the
			// field and this watcher to EditTextUtil.keepDigitsOnly.
			if (count > 0) {
				char c = s.charAt(start);
				if ('0' <= c && '9' >= c) {

				} else {
					EditTextUtil.keepDigitsOnly(editText, this);
				}
			} else {
				EditTextUtil.keepDigitsOnly(editText, this);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
