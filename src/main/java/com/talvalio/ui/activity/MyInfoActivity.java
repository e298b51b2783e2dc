/*
 * Shows and edits the signed-in user's profile: nickname, sex, city, avatar and password state,
 * plus logout. Values start from UserManager's user and are edited in place on the page; the
 * nickname and city come back from other screens through onActivityResult. A new avatar is
 * decoded, compressed, shown at once and uploaded in the background, and its returned URL is kept
 * in uploadedImageUrl. Leaving the page through handleBackAction compares the page against the
 * stored user and, if anything differs, sends one update request before finishing. finish() hands
 * the cached avatar file path back to the caller only after an upload has returned a URL.
 */
package com.talvalio.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.dialog.DialogUtils;
import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ConfirmDialog;
import com.drarinor.applib.widget.LoadingDialog;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.task.CopyTextTask;
import com.talvalio.common.task.UserInfoRefreshTask;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.http.network.YouzanService;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.ModifyPasswordActivity;
import com.talvalio.ui.city.CityListActivity;
import com.talvalio.util.BitmapCache2;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.picture.PictureSelector;
import com.talvalio.util.protocol.ProtocolUtil;
import com.drarinor.applib.widget.CommonDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改个人信息页.
 */
public class MyInfoActivity extends BaseActivity {
    private static final String TAG5 = "MyInfoActivity";
    private BaseActivity activity;
    private User user;
    private byte[] cachedBytes = null;
    CommonDialog loadingDialog = null;
    /**
     * True from the moment an avatar upload starts and reset to false if the server rejects it;
     * SaveUserInfoTask only puts an image into the update when this is set.
     */
    private boolean headChanged = false;
    /**
     * Last non-empty image URL of the stored user, reloaded into the avatar view when an upload
     * fails.
     */
    private String originalImageUrl;
    /**
     * URL returned by a successful avatar upload; null until then, and when null the avatar is not
     * counted as an unsaved change.
     */
    private String uploadedImageUrl;
    static final int REQUEST_CODE_HEAD = 0xc9;
    /**
     * Nickname being edited; it lives here rather than in nameView because an empty name leaves
     * only a hint in the view.
     */
    private String nickName = "";
    /**
     * Path of the compressed avatar file saved for upload; cleared to an empty string when the
     * upload fails, which also stops finish() from returning it.
     */
    private String cachedFilePath;
    /** 当前的头像图片，压缩后的 */
    private Bitmap headBitmap;
    /** 是否正在上传头像 */
    private boolean headUploading = false;

    /**
     * Opens the page without expecting a result; use startForResult to receive the avatar path or
     * the logout code.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyInfoActivity.class);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MyInfoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageTitle = getResources().getString(R.string.activity_my_info);
        setPageInfo(this, pageTitle);
        setContentView(R.layout.activity_my_info);
        activity = this;
        // Makes the status bar transparent while keeping the title bar view below it.
        AppUtils.setStatusBarColorForceWithView(this, ContextCompat.getColor(this, android.R.color.transparent), findViewById(R.id.my_info_title));
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(pageTitle);
        // Registers for events before the first refresh so that a user-change event posted by the
        // refresh task below is not missed.
        EventUtils.register(this);
        bindViews();
        // Fills the views from the locally stored user first; the task below then fetches fresh
        // data, which reaches this page through onUserEvent.
        refreshUserInfo();
        // 刷新用户信息
        UserInfoRefreshTask task = new UserInfoRefreshTask();
        task.execute();
    }
    
    /**
     * Runs on a background thread, so the view update is posted to the main thread; it is skipped
     * when the page is not active.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUserEvent(Event event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    refreshUserInfo();
                }
            }
        });
    }

    private TextView locationView;
    private TextView nameView;
    private TextView phoneView;
    private TextView sexView;
    private TextView modifyPasswordTip;
    private ImageView headView;

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone_info);
        sexView = (TextView) findViewById(R.id.tv_sexValue);
        locationView = (TextView) findViewById(R.id.tv_location_name);
        headView = (ImageView) findViewById(R.id.head_Iv);
        modifyPasswordTip = (TextView) findViewById(R.id.tv_modify_password_tip);
    }

    /**
     * Copies every field of the stored user into the views; empty values get a hint instead of
     * text, so getText() then returns an empty string, which hasUnsavedChanges relies on.
     */
    private void refreshUserInfo() {
        user = UserManager.getUser();

        nickName = user.getName();
        if (!TextUtils.isEmpty(nickName)) {
            nameView.setText(nickName);
        } else {
            nameView.setHint(getString(R.string.uninput_hint));
        }

        String sex = user.getSex();
        if (!TextUtils.isEmpty(sex)) {
            sexView.setText(sex);
        } else {
            sexView.setHint(getString(R.string.my_info_unset));
        }

        phoneView.setText(user.getPhone());
        // The phone number is shown but cannot be edited here.
        phoneView.setEnabled(false);

        if (!TextUtils.isEmpty(user.getLocation())) {
            locationView.setText(user.getLocation());
        } else {
            locationView.setHint(getString(R.string.my_info_unset));
        }

        // Only the value "1" means a password exists and shows "modify"; an empty or any other
        // value shows "set".
        if (!TextUtils.isEmpty(user.getHasPassword())) {
            if (user.getHasPassword().equals("1")) {
                modifyPasswordTip.setText("修改");
            } else {
                modifyPasswordTip.setText("设置");
            }
        } else {
            modifyPasswordTip.setText("设置");
        }
        // Posted to the view's queue and checked again for an active, unfinished page, because
        // Glide must not be started for a destroyed activity.
        headView.post(new Runnable() {
            @Override
            public void run() {
                if (active && !isFinishing()) {
                    if (!TextUtils.isEmpty(user.getImage())) {
                        originalImageUrl = user.getImage();
                    }
                    Glide.with(MyInfoActivity.this)
                            .load(user.getImage())
                            .placeholder(R.drawable.img_ib_common_head_default_logined)
                            .thumbnail(0.1f)
                            .bitmapTransform(new Transformation[] { new CropCircleTransformation(MyInfoActivity.this) })
                            .into(headView);
                }
            }
        });
    }

    /**
     * Handles the layout's clicks; each case records an analytics event and then opens a dialog, a
     * picker or a child screen whose result returns through onActivityResult.
     */
    public void onClick(View view) {
        Intent intent = null;

        // Drops repeated taps so a second dialog or screen is not opened.
        if (CommonUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_toolbar_left:
                handleBackAction();
                break;
            case R.id.btn_logout:
                recordEvent(R.string.umeng_event_me_login_out);
                new ConfirmDialog.Builder(this).setMessage(getString(R.string.logout_confirm)).setPositiveText(R.string.logout).setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveClick(View v) {
                        // Logout runs off the main thread; a loading dialog is shown first and the
                        // page finishes only if the server logout succeeds.
                        new AsyncTask<Void, Void, Boolean>() {
                            com.drarinor.applib.widget.LoadingDialog loadingDialog;

                            @Override
                            protected void onPreExecute() {
                                loadingDialog = DialogUtils.showLoading(MyInfoActivity.this, true);
                                super.onPreExecute();
                            }

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // The shop session is ended before the account logout; local user
                                // data is wiped only after the server confirms the logout.
                                YouzanService.logoutYouzanShop();
                                boolean success = UserNetManager.logout();
                                if (success) {
                                    UserManager.wipeUserData(); // 清楚用户相关数据
                                    UserManager.onLogout();
                                }
                                return success;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                
                                // The dialog is dismissed whether or not the page is active; a
                                // dismissal exception is printed and does not block the result
                                // handling below.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                if (result) {
                                    // On success the page notifies listeners by broadcast and
                                    // returns result code 1003 to the caller, unless finish()
                                    // replaces it with RESULT_OK because an avatar was uploaded.
                                    sendBroadcast(new Intent("com.drarinor.action_login_fail"));
                                    LogUtils.logInfoTagged("--->", "同步环境切换完成");
                                    setResult(1003);
                                    MyInfoActivity.this.finish();
                                } else {
                                    ToastUtils.makeShortToastRes(R.string.system_busy);
                                }
                            }

                        }.execute();
                    }

                    @Override
                    public void onNegativeClick(View v) {
                    }

                }).create().show();
                break;
            case R.id.my_info_head:
                recordEvent(R.string.umeng_event_me_my_info_head);
                // Picks one image, with cropping enabled and the size limits passed to setMaxSize;
                // only the first returned path is used.
                pictureSelector = new PictureSelector(MyInfoActivity.this, new PictureSelector.PictureCallback() {

                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onSuccess(@NonNull final List<Uri> uris, @NonNull final List<String> paths) {
                        // Cleared first so that a failed decode leaves it null and no upload
                        // starts.
                        headBitmap = null;
                        AsyncTask<Void/* Params */, Void/* Progress */, Void/* Result */> decodeAsyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                String filePath = paths.get(0);
                                File file = new File(filePath);
                                if (file.exists() && file.isFile()) {
                                    try {
                                        // A blocking load at the image's original size with both
                                        // caches skipped, which is why it runs on a background
                                        // executor.
                                        headBitmap = Glide.with(MyInfoActivity.this)
                                                          .load(file)
                                                          .asBitmap()
                                                          .skipMemoryCache(true)
                                                          .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                          .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                                          .get();
                                    } catch (Exception e) {
                                        LogUtils.logErrorThrowable(TAG5, e);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Upload starts on the main thread only when decoding produced a
                                // bitmap.
                                if (headBitmap != null) {
                                    uploadHeadImage();
                                }
                            }
                        };

                        decodeAsyncTask.executeOnExecutor(Constants.TASK_EXECUTOR);
                    }

                    @Override
                    public void onError(int errorCode, String stackTrace) {
                        ToastUtils.makeShortToast(stackTrace);
                    }
                }).setMaxCount(1)
                  .setMaxSize(400, 400, 150)
                  .setCropEnabled(true)
                  .start();
                break;
            case R.id.my_info_name:
                recordEvent(R.string.umeng_event_me_my_info_name);
                // The nickname screen receives the current name in "text" and returns the edited
                // one the same way under request code 108.
                intent = new Intent();
                intent.putExtra("title", getString(R.string.nick_name_page));
                intent.putExtra("text", nickName);
                intent.setClass(activity, SimpleInputActivity.class);
                startActivityForResult(intent, 108);
                break;
            case R.id.my_info_location:
                recordEvent(R.string.umeng_event_me_my_info_location);
                intent = new Intent();
                intent.setClass(activity, CityListActivity.class);
                // The city picker returns a "city" extra under request code 106.
                startActivityForResult(intent, 106);
                break;
            case R.id.my_info_modify_password:
                recordEvent(R.string.umeng_event_me_my_info_modify_password);
                startActivityForResult(new Intent(this, ModifyPasswordActivity.class), 115);
                break;
            case R.id.layout_sex:
                // Sex is picked from a two-choice dialog that only changes sexView; the value is
                // saved later when leaving the page.
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                LayoutInflater inflater = LayoutInflater.from(MainApplication.getInstance());
                View view_alert_dialog = inflater.inflate(R.layout.view_activity_my_info_select_sex, null);
                final TextView manTextView = (TextView) view_alert_dialog.findViewById(R.id.tv_man);
                final TextView womanTextView = (TextView) view_alert_dialog.findViewById(R.id.tv_woman);

                manTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        sexView.setText(manTextView.getText());
                        dialog.dismiss();
                    }
                });

                womanTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        sexView.setText(womanTextView.getText());
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                dialog.show();
                dialog.setContentView(view_alert_dialog);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
                // For example, if 64dp converts to 192px on a 1080px-wide screen, the dialog
                // becomes 888px wide, leaving a margin on both sides.
                p.width = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(MainApplication.getInstance(), 64.0f);
                window.setAttributes(p);
                break;
            default:
                break;
        }
    }

    /**
     * Kept as a field so that onActivityResult can hand the picker's own results back to it.
     */
    private PictureSelector pictureSelector;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 选择器提前拦截
        if (pictureSelector != null && pictureSelector.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 106:
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String cityName = bundle.getString("city");
                // An empty or missing city leaves the location view unchanged.
                if (!"".equals(cityName) && cityName != null) {
                    locationView.setText(cityName);
                }
                break;
            case 111:
                // Code 111 with result 1002 re-reads the saved avatar file and retries the upload,
                // but only while an upload is marked as in progress; any other result closes the
                // page.
                headBitmap = null;

                if (resultCode == 1002) {
                    if (headUploading) {
                        headBitmap = BitmapCache2.getBitmapFromPath(cachedFilePath);
                        uploadHeadImage();
                    }
                } else {
                    finish();
                }
                break;
            case 108:
                if (data != null && data.hasExtra("text")) {
                    // An empty returned name is stored as empty and shown as the unset hint text.
                    nickName = data.getStringExtra("text");
                    nameView.setText(TextUtils.isEmpty(nickName) ? getString(R.string.uninput_hint) : nickName);
                }
                break;
            case 115:
                // Only a successful password screen switches the label to "modify".
                if (resultCode == RESULT_OK) {
                    modifyPasswordTip.setText("修改");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the new avatar before uploading it, so the user sees the change while the request
     * runs.
     */
    private void uploadHeadImage() {
        // 先显示，再传
        headChanged = true;
        // The compressed bitmap replaces the decoded one and is written to a fixed file name, so
        // each new pick overwrites the previous file.
        headBitmap = BitmapCache2.compressToBitmap(headBitmap);
        File file = BitmapCache2.saveBitmap(headBitmap, "headImg.png");
        if (file != null && file.exists()) {
            // Both caches are skipped so that the file just written under the reused name is
            // decoded again rather than served from cache.
            Glide.with(this)
                    .load(file)
                    .placeholder(R.drawable.img_ib_common_head_default_logined)
                    .thumbnail(0.1f)
                    .bitmapTransform(new Transformation[] { new CropCircleTransformation(this) })
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(headView);
            cachedFilePath = file.getPath();
            new AsyncTask<File, Void, BaseResponse>() {

                @Override
                protected BaseResponse doInBackground(File... params) {
                    // The flag is also set in onPreExecute, so handleBackAction sees an upload in
                    // progress as soon as execute() is called.
                    headUploading = true;
                    return ProtocolUtil.parseBaseResponse(HttpClientManager.uploadPictureFile(params[0].getPath(), HttpClientManager.PictureType.TOU_XIANG, ""));
                }

                protected void onPostExecute(BaseResponse result) {
                    // On a token timeout the method returns here, before headUploading is cleared.
                    if (UserManager.checkTokenTimeOut(MyInfoActivity.this, result)) {
                        return;
                    }
                    // Code "1000" counts as success; the URL is taken only when the response data
                    // has an "imageUrl" key.
                    if ("1000".equals(result.getCode())) {
                        Map<String, Object> data = result.getData();
                        if (data.containsKey("imageUrl")) {
                            uploadedImageUrl = FormatUtils.toSafeString(data.get("imageUrl"));
                        }
                    } else {
                        // On failure, headChanged and cachedFilePath are reset and the old avatar
                        // is shown again, so leaving the page sends no image.
                        headChanged = false;
                        String msg = result.getMsg();
                        ToastUtils.makeShortToast(
                                TextUtils.isEmpty(msg) ? "头像上传失败，请稍后重试" : msg);
                        cachedFilePath = "";
                        Glide.with(MyInfoActivity.this)
                                .load(originalImageUrl)
                                .placeholder(R.drawable.img_ib_common_head_default_logined)
                                .thumbnail(0.1f)
                                .bitmapTransform(new Transformation[] { new CropCircleTransformation(MyInfoActivity.this) })
                                .into(headView);
                    }
                    headUploading = false;
                }

                @Override
                protected void onPreExecute() {
                    headUploading = true;
                }
            }.execute(file);
        }
    }

    /**
     * 处理返回事件。<br/>
     * 如果有未保存的信息进行提醒，没有就直接关闭
     */
    private void handleBackAction() {
        if (hasUnsavedChanges()) {
            // Saving waits until an upload finishes, since the update needs the URL that the
            // upload returns.
            if (headUploading) {
                ToastUtils.showShortRes(this, R.string.head_uploading_tip);
            } else {
                // uploadedImageUrl is still null if no upload has succeeded; the task uses it only
                // when headChanged is set.
                new SaveUserInfoTask().execute(uploadedImageUrl);
            }
        } else {
            finish();
        }
    }

    /**
     * 是否有未保存的修改
     */
    private boolean hasUnsavedChanges() {
        // With no stored user to compare against, every state counts as changed.
        if (user == null) {
            return true;
        }

        String location = locationView.getText().toString().trim();
        String sex = sexView.getText().toString().trim();
        String phone = phoneView.getText().toString().trim();

        // Each field must match the stored user for the page to be clean; the location also
        // matches when it equals the unset text, and the avatar matches when nothing was uploaded
        // or the uploaded URL equals the stored one.
        return !(FormatUtils.toSafeString(nickName).equals(user.getName())
                && (getString(R.string.my_info_unset).equals(location) || location.equals(user.getLocation()))
                && sex.equals(user.getSex())
                && (uploadedImageUrl == null || uploadedImageUrl.equals(user.getImage()))
                && phone.equals(user.getPhone()));
    }

    // 带参数更新用户信息
    private class SaveUserInfoTask extends AsyncTask<String, Void, BaseResponse> {
        private LoadingDialog progressDialog = null;
        /**
         * The stored user with this page's edits applied; it is saved locally only after the
         * server accepts it.
         */
        User updatedUser;

        @Override
        protected void onPreExecute() {
            // Reuses a loading dialog that is already showing, so a retry does not stack a second
            // one.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = DialogUtils.showLoading(activity, false);
            }
            // Read on the main thread because the location and sex come from views.
            updatedUser = UserManager.getUser();
            updatedUser.setName(nickName);
            updatedUser.setLocation(locationView.getText().toString().trim());
            updatedUser.setSex(sexView.getText().toString().trim());
        }

        @Override
        protected BaseResponse doInBackground(String... params) {
            String image = params[0];
            // Without a started upload the stored image URL is sent unchanged.
            if (headChanged) {
                updatedUser.setImage(image);
            }
            BaseResponse baseResponse = UserNetManager.updateUserInfo(updatedUser);
            return baseResponse;
        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (active) {
                // The result is ignored once the page is no longer active.
                if (UserManager.checkTokenTimeOut(MyInfoActivity.this, result)) {
                    return;
                }
                if (result.getCode().equals("1000")) {
                    ToastUtils.showShort(activity, MainApplication.loadString(R.string.save_user_info_success));
                    UserManager.saveUser(updatedUser);
                    // After a successful save the local user is replaced and a follow-up task runs
                    // with the user-change codes before the page closes.
                    new CopyTextTask(UserManager.getUserChangeIntegralCodes()).execute();
                    finish();
                } else {
                    String msg = TextUtils.isEmpty(result.getMsg()) ? getString(R.string.save_user_info_error) : result.getMsg();
                    // On failure the user can retry, which re-runs the full back handling, or
                    // quit, which drops the changes.
                    new ConfirmDialog.Builder(MyInfoActivity.this).setMessage(msg).setNegativeText(R.string.quit).setPositiveText(R.string.save_user_info_redo).setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View v) {
                            handleBackAction();
                        }

                        @Override
                        public void onNegativeClick(View v) {
                            finish();
                        }
                    }).create().show();
                }
            }
        }
    }

    @Override
    public void finish() {
        // The cached avatar path is returned only after a successful upload; this replaces any
        // result set earlier.
        if (!TextUtils.isEmpty(cachedFilePath) && !TextUtils.isEmpty(uploadedImageUrl)) {
            Intent intent = new Intent();
            intent.putExtra("headCacheFilePath", cachedFilePath);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        handleBackAction();
        return true;
    }

    @Override
    public String getTitleText() {
        return MainApplication.loadString(R.string.event_cxyapp_p_global_myInfo);
    }

    @Override
    protected void onDestroy() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The last decoded or compressed avatar bitmap is recycled so its memory is freed when the
        // page is destroyed.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            headBitmap = null;
            System.gc();
        }
        EventUtils.unregister(this);
        super.onDestroy();
    }
}
