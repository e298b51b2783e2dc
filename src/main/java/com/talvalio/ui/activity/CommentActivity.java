/*
 * Edits the user's comment text, which arrives in the "comment" extra. The text fills a box sized
 * from the screen width, and the soft keyboard is raised. The finish button returns the trimmed
 * text with result code 201 without any network call. Saving runs SaveCommentTask, which loads the
 * stored UserInfo for the current user's device id, sets the new comment and sends it through
 * CommentApi. That info is stored locally only on code "1000", and the task then returns the same
 * 201 result and closes whatever the outcome.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.net.api.CommentApi;
import com.talvalio.model.manager.UserManager;
import com.drarinor.applib.utils.DisplayUtils;
import com.talvalio.common.manager.DialogHelper;
import com.talvalio.model.ApiResponse;
import com.talvalio.model.UserInfo;
import com.talvalio.model.dao.UserInfoStore;

//用户账号设置--评论
public class CommentActivity extends BaseActivity implements View.OnClickListener{
	EditText etComment;
	LinearLayout layoutComment;
	Button btnFinish;
	ImageButton ibBack;
	TextView tvSave;
	
	Context context;
	
	/**
	 * Holds the "comment" extra; it is null when the caller sent none.
	 */
	private String comment="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment);
		
		Intent intent=getIntent();
		comment=intent.getStringExtra("comment");
		
		context=this;
		initViews();
		
		// active is inherited from BaseActivity; it is set here and checked before the task shows
		// its error toast.
		active=true;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.finish:

			// Returns the edited text without saving it anywhere; the caller receives it under
			// "comment" with result 201.
			String str=etComment.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("comment", str);
			intent.setClass(context, MyInfoActivity.class);
			this.setResult(201, intent);
			
			this.finish();
			
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_save:
			SaveCommentTask task = new SaveCommentTask();
			task.execute();
			break;
		}
	}
	
	private void initViews()
	{
		etComment=(EditText)findViewById(R.id.comment);
		btnFinish=(Button)findViewById(R.id.finish);
		layoutComment=(LinearLayout)findViewById(R.id.comment_rl);
		
		btnFinish.setOnClickListener(this);
		
		tvSave=(TextView)findViewById(R.id.tv_save);
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		
		// The box is 90% of the screen width and three quarters of that as height, with integer
		// division. For a 1080 px screen: 1080 - 108 = 972 wide, 972/4*3 = 729 high.
		int width=DisplayUtils.getScreenWidth(this);
		width-=width/10;
		int height=width/4*3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layoutComment.setLayoutParams(params);
		
		comment=""+comment;
		etComment.setText(""+comment);
		// Puts the caret after the existing text.
		etComment.setSelection(comment.length());
        toggleKeyboard(this);        
	}
	
	/**
	 * The window is set to show the keyboard and pan to keep the input visible. toggleSoftInput
	 * then flips the keyboard's current state.
	 */
	@Override
	public void toggleKeyboard(Activity activity) {
        // show the soft keyboard and pan the window to keep the input visible
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE))
        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void saveUserInfo(UserInfo info) {
		UserInfoStore.saveUserInfo(info);
	}
	
	class SaveCommentTask extends AsyncTask<Void, Void, ApiResponse>
	{
        /**
         * Starts as an empty instance; request replaces it with the stored copy, and that copy is
         * the one saved on success.
         */
        UserInfo userInfo=new UserInfo();
        
        private ProgressDialog progressDialog = null;
        
        private Long startTime;
        
        @Override
        protected void onPreExecute()
        {
            startTime=System.currentTimeMillis();
            
            if(progressDialog==null || !progressDialog.isShowing())
            {
                progressDialog= DialogHelper.showProgressDialog(CommentActivity.this,
                        "", "");
            }
            
            // Save stays disabled until the task ends, so a second tap cannot start another
            // request; the activity finishes in onPostExecute.
            tvSave.setEnabled(false);
        }

        @Override
        protected ApiResponse doInBackground(Void... params) 
        {
            return request(params);
        }
        
        protected ApiResponse request(Void... params) 
        {
            // The current user's device id is used both to load the stored info and as the id sent
            // with the update.
            String deviceId=UserManager.getUser().getDeviceId();
            userInfo=UserInfoStore.getUserInfo(deviceId);
            userInfo.setComment(etComment.getText().toString().trim());
            userInfo.setDeviceId(deviceId);
            ApiResponse info = CommentApi.updateUserInfo(userInfo);
                        
            return info;
        }
        
        @Override
        protected void onPostExecute(ApiResponse info) 
        {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // The local store is updated only when the server answers "1000", so it changes only
            // after a successful update.
            if (("1000".equals(info.getCode()))) {
                saveUserInfo(userInfo);
            }
            else
            {
                // The error toast is shown only while active is true.
                if(active)
                {
                    Toast.makeText(context,"网络错误",  Toast.LENGTH_SHORT).show();
                }
            }
            
            // Success or failure, the trimmed text is returned with result 201 and the screen
            // closes.
            String str=etComment.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("comment", str);
            intent.setClass(context, MyInfoActivity.class);
            CommentActivity.this.setResult(201, intent);
            
            CommentActivity.this.finish();
        }
	}
}
