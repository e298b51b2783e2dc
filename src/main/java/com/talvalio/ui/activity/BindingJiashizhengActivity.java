/*
 * Screen that binds driving licence details to a car whose id and number arrive as the intent
 * extras "carid" and "carnumber". The licence and archive fields are filtered to digits while
 * typing, and every input's background follows its focus. Saving checks the agreement toggle and
 * then each field in turn. Only then does it start BindingTask, which calls BindingApi on a worker
 * thread and, when the response code is "1000", copies the entered values onto the stored Car
 * through CarManager before returning result 212. A shared ProgressDialog is shown by submit and
 * dismissed when the task returns.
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

import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.net.api.BindingApi;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.util.tools.EditTextUtil;
import com.talvalio.common.config.CarConfig;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.model.ApiResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;

/**
 * 绑定驾照
 */
public class BindingJiashizhengActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG="BindingJiashizhengActivity";
    
	private EditText etJiashizheng;
	private EditText etDangan;
	private EditText etTelephone;
	private Button btSelect;
	private ImageButton ibBack;
	private TextView tvTitle;
	private TextView tvSave;
	private TextView tvBindProtocol;
	
	/**
	 * Exact lengths read from CarConfig in initData; submit requires the trimmed licence and
	 * archive input to have exactly these lengths.
	 */
	private int jiashizhengLength;
	private int danganLength;
	private int telephoneLength;
	
	/**
	 * Taken from the "carid" and "carnumber" extras; both go to the API, and carId also selects
	 * the Car updated on success.
	 */
	private String carId;
	private String carNumber;
		
	/**
	 * Flipped by the bt_select button; submit refuses to go further while it is false.
	 */
	private boolean agreed=false;
	
	/**
	 * Created by submit and dismissed in BindingTask.handleResult; a new dialog is made only when
	 * none is showing.
	 */
	ProgressDialog progressDialog = null;
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setPageInfo(this, getResources()
                 .getString(R.string.activity_binding_jiashizheng));
		this.setContentView(R.layout.activity_binding_jiashizheng);
		// initViews must run first, because initData sets text on tvTitle and tvSave, which
		// initViews looks up.
		initViews();
		initData();
	}
	
	private void initData() {
		context=this;
		jiashizhengLength=CarConfig.drivingLicenseLength();
		danganLength=CarConfig.archiveLength();
		telephoneLength=CarConfig.cellphoneLength();
		
		Intent intent = getIntent();
		carId = intent.getStringExtra("carid");
		carNumber = intent.getStringExtra("carnumber");

		tvTitle.setText(MainApplication.getResString(R.string.binding_jiashizheng_title1));
		tvSave.setText(MainApplication.getResString(R.string.binding_jiashizheng_title2));
	}

	private void initViews() {
				
		btSelect=(Button)findViewById(R.id.bt_select);
		btSelect.setOnClickListener(this);
		
		etJiashizheng=(EditText)findViewById(R.id.et_jiashizheng);
		etDangan=(EditText)findViewById(R.id.et_dangan);
		etTelephone=(EditText)findViewById(R.id.et_telephone);
		
		FocusBackgroundListener telephoneFocus=new FocusBackgroundListener(etTelephone);
		etTelephone.setOnFocusChangeListener(telephoneFocus);
		
		// Licence and archive inputs get digit filtering plus focus backgrounds; the phone input
		// gets only the focus background.
		DigitsOnlyWatcher jszWatcher=new DigitsOnlyWatcher(etJiashizheng);
		FocusBackgroundListener jszFocus=new FocusBackgroundListener(etJiashizheng);
		etJiashizheng.addTextChangedListener(jszWatcher);
		etJiashizheng.setOnFocusChangeListener(jszFocus);
		
		DigitsOnlyWatcher daWatcher=new DigitsOnlyWatcher(etDangan);
		FocusBackgroundListener daFocus=new FocusBackgroundListener(etDangan);
		etDangan.addTextChangedListener(daWatcher);
		etDangan.setOnFocusChangeListener(daFocus);
		
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSave=(TextView)findViewById(R.id.tv_save);
		
		tvSave.setOnClickListener(this);
		
		tvBindProtocol=(TextView)findViewById(R.id.tv_bind_protocol);
		tvBindProtocol.setOnClickListener(this);
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bt_select:
            // Flag and button background change together, so the drawable always shows the current
            // agreement state.
            if (agreed) {
                agreed = false;
                btSelect.setBackgroundResource(R.drawable.button_unselected);
            } else {
                agreed = true;
                btSelect.setBackgroundResource(R.drawable.button_selected);
            }
            break;
        case R.id.tv_bind_protocol:
            openBindProtocol();
            break;
        case R.id.ib_back:
            this.finish();
            break;
        case R.id.tv_save:
            submit();
            break;
        }
    }
	
	private void submit() {
		String jiaizheng=etJiashizheng.getText().toString().trim();
		String dangan=etDangan.getText().toString().trim();
		String telephone=etTelephone.getText().toString().trim();
		
		if(!agreed)
		{
			ToastUtil.showToast(context, MainApplication.getResString(R.string.binding_jiashizheng_note4));
			return;
		}
		
		// Checks run in order (agreement, licence, archive, phone) and only the first failure
		// shows a toast. If CarConfig gives 12, an 11-digit licence shows note1 and nothing else
		// is checked.
		if(TextUtils.isEmpty(jiaizheng) || jiashizhengLength!=jiaizheng.length())
		{
			ToastUtil.showToast(context, MainApplication.getResString(R.string.binding_jiashizheng_note1));
		}
		else if(TextUtils.isEmpty(dangan) || danganLength!=dangan.length())
		{
			ToastUtil.showToast(context, MainApplication.getResString(R.string.binding_jiashizheng_note2));
		}
		else if(TextUtils.isEmpty(telephone))
		{
			// The phone number is only required to be non-empty; no length is compared here.
			ToastUtil.showToast(context, MainApplication.getResString(R.string.binding_jiashizheng_note3));
		}
		else
		{		    
		    // The task rereads the three inputs itself on the worker thread and does not use the
		    // values validated above.
		    BindingTask task= new BindingTask();
			task.execute();
        	if(progressDialog==null || !progressDialog.isShowing())
        	{
        		progressDialog= DialogHelper.showProgressDialog(BindingJiashizhengActivity.this,
        		        "", "正在绑定");
        	}		 
		}
	}

	private void openBindProtocol() {
		Intent intent=new Intent(this, QueryScoreProtocolActivity.class);
		this.startActivity(intent);
	}
	
    class BindingTask extends AsyncTask<Void, Void, ApiResponse>
    {  	
    	private Long startTime;
    	
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread inside execute(), before doInBackground starts.
            startTime= System.currentTimeMillis();		
        }

        @Override
        protected ApiResponse doInBackground(Void... params) 
        {
        	return request(params);
        }
        
        protected ApiResponse request(Void... params) 
        {
        	String drivingLicenseNO;// 驾照号
        	String drivingFileNO;// 驾照档案编号
        	String drivingTel;// 驾照绑定电话号码
        	
        	// Field text is read on the worker thread while the progress dialog covers the form.
        	drivingLicenseNO = etJiashizheng.getText().toString().trim();
        	drivingFileNO = etDangan.getText().toString().trim();
        	drivingTel = etTelephone.getText().toString().trim();

        	ApiResponse info = BindingApi.bindDrivingLicense(carId, carNumber, drivingLicenseNO, drivingFileNO, drivingTel);
        	
        	// From here startTime holds the elapsed milliseconds. A 400 ms call is below 1000, so
        	// the thread sleeps a further full 1000 ms (about 1400 ms in all); a 1200 ms call
        	// returns at once.
        	startTime= System.currentTimeMillis()-startTime;
            
            if(startTime<1000){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the API result is still returned.
                    LogUtils.logException(TAG, e);
                }
            }
            
        	return info;
        }
        
        @Override
        protected void onPostExecute(ApiResponse result)
        {
        	handleResult(result);
        }
        
        protected void handleResult(ApiResponse result)
        {
        	// The dialog is dismissed before either branch, so it closes on success and on failure
        	// alike.
        	if(progressDialog!=null)
        	{
        		DialogHelper.dismissDialog(progressDialog);
        	}
        	
        	// Only the exact code string "1000" takes the success path; any other code, including
        	// null, goes to the message branch.
        	if("1000".equals(result.getCode()))
        	{
        		//绑定成功
        		ToastUtil.showToast(context, "绑定成功");
    			Intent intent = new Intent();
    			String jiaizheng=etJiashizheng.getText().toString().trim();
    			String dangan=etDangan.getText().toString().trim();
    			String telephone=etTelephone.getText().toString().trim();
    			
    			// On success the fields are read again on the UI thread and copied onto the Car
    			// looked up by carId. CarManager.updateCar persists the change, and result 212 is
    			// returned with an empty intent before the activity closes.
    			Car car=CarManager.getCar(carId);
    			car.setDrivingFileNumber(dangan);
    			car.setDrivingLicense(jiaizheng);
    			car.setDrivingTelephone(telephone);
    			CarManager.updateCar(car);

    			BindingJiashizhengActivity.this.setResult(212, intent);
    			
    			BindingJiashizhengActivity.this.finish();
        	}
        	else 
        	{
        	    // The server's message is shown when there is one; otherwise a fixed failure text
        	    // is shown.
        	    String msg = result.getMsg();
        	    if (TextUtils.isEmpty(msg)) {
        	        msg = "绑定失败，请检查网络";
        	    }
                ToastUtil.showToast(context, msg);        	    
        	}
        	
        }
    }
	
    /**
     * Switches the wrapped EditText between the focus and unfocus drawables each time its focus
     * changes.
     */
    private class FocusBackgroundListener implements View.OnFocusChangeListener {
        EditText editText = null;

        public FocusBackgroundListener(EditText et) {
            editText = et;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                editText.setBackgroundResource(R.drawable.et_focus);
            } else {
                editText.setBackgroundResource(R.drawable.et_unfocus);
            }
        }
    }
	
    /**
     * Calls EditTextUtil.keepDigitsOnly on the wrapped field, passing itself, when a change may
     * have added a non-digit or removed text.
     */
    private class DigitsOnlyWatcher implements TextWatcher{
        EditText editText=null;
        
        public DigitsOnlyWatcher(EditText et) {
            editText=et;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // arg1 is the start of the change and arg3 the count of inserted characters. For an
            // insertion only the first new character is tested, so pasting "12a" at the start
            // checks just '1' and skips the call. A pure deletion (arg3 == 0) always calls
            // keepDigitsOnly.
            if(arg3>0)
            {
                char c=arg0.charAt(arg1);
                if('0'>c || '9'<c)
                {
                    EditTextUtil.keepDigitsOnly(editText, this);                    
                }
            }
            else
            {
                EditTextUtil.keepDigitsOnly(editText, this);
            }
        }
        
    }
    

}
