/*
 * Shows a screenshot named by the "imageName" extra, lets the user tap a share target, then
 * captures the whole window again and hands it to a share intent. onCreate builds the views in
 * edit mode, then loadContent reads the extras, shows the picture and deletes its cached file. A
 * tap on any view other than close records the view id, switches to shot mode and posts
 * ShotcutShareRunnable 50 ms later. The delay lets the layout change be drawn before the capture.
 * The runnable reads clickedViewId and title from the activity, restores edit mode and starts the
 * share.
 */
package com.talvalio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps2d.MapView;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.drarinor.applib.utils.BitmapUtils2;
import com.talvalio.util.AppActionUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 截屏图片预览分享页面
 */
public class ShotcutActivity extends BaseActivity {

    private static final String TAG = ShotcutActivity.class.getSimpleName();

    LinearLayout shareLayout;// 底部分享栏

    Context context = this;

    ImageView imageView, closeView, bottomImageView;

    TextView titleView;

    public static final String SHARE_TYPE = "share_type";
    public static final String VIOLATION_LIST = "vilationlist";
    public static final String MAP_TYPE_BASIC = "basicmap";

	/** 分享的类型。 */
	private String shareType;
	
    /**
     * Id of the last tapped share view, -1 until the first tap; ShotcutShareRunnable compares it
     * with the WeChat and QQ view ids to pick a target package.
     */
    int clickedViewId = -1;

	/**截屏的requestcode*/
	public static final int SHARE_REQUEST_CODE = 101;

	public static final int SCREENSHOT_REQUEST_CODE = 101;

	/**图片名字*/
	String imageName;
	
	/**标题*/
	String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageInfo(this, getResources().getString(R.string.activity_screen_shotcut));
        setContentView(R.layout.activity_screen_shot_cut_xml);
        // Blurs whatever lies behind this window, so the page reads as an overlay on the previous
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // initViews must run first because loadContent writes to titleView and imageView.
        initViews();
        loadContent();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.iv_image);
        closeView = (ImageView) findViewById(R.id.iv_close);
        bottomImageView = (ImageView) findViewById(R.id.iv_bottom);

        mapView = (MapView)findViewById( R.id.map_shotcut );
        
        titleView = (TextView) findViewById(R.id.tv_title);
        shareLayout = (LinearLayout) findViewById(R.id.ll_bottomShare);
        
        // The page opens in edit mode, with the close button and share bar visible and the bottom
        // image hidden.
        showEditMode();
    }

    /** 加载界面各组件  */
    private void loadContent() {
    	// 获取分享的类型
    	shareType = getIntent().getStringExtra(SHARE_TYPE);
		// 获取图片名字
		imageName = getIntent().getStringExtra("imageName");
		// 获取标题
		title = getIntent().getStringExtra("title");
		
		// 违章查询分享，不显示标题
		if (VIOLATION_LIST.equals(shareType)) {
			// A violation-list share hides the title; every other type shows the "title" extra,
			// which may be null.
			titleView.setVisibility( View.GONE );
		} else {
			titleView.setVisibility( View.VISIBLE );
			titleView.setText(title);
		}

		// 判断图片名字是否为空
    	if (TextUtils.isEmpty(imageName)) {
			ToastUtils.showShort(context, MainApplication.getStringById(R.string.fail_to_share));
    		finish();
    	}
    	
    	/**
    	 * 获取分享的图片。
    	 */
    	Bitmap shareBitmap = BitmapUtils2.loadNativeBitmap(imageName);
		if (shareBitmap == null) {
			ToastUtils.showShort(context, MainApplication.getStringById(R.string.fail_to_share));
			finish();
		}

		// The cached file is deleted right after decoding, so the bitmap in imageView is the only
		// copy left.
		imageView.setImageBitmap(shareBitmap);

		/**
		 * 处理过后，删除图片。
		 */
    	BitmapUtils2.deleteImage(BitmapUtils2.getCachePath(imageName));
    }

    // 判断点击的哪个组件
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                if (!isFinishing()) {
                    finish();
                }
                break;
            default:
                // Every view routed here other than close counts as a share target, and its id
                // later decides the package.
                clickedViewId = view.getId();

                // Shot mode hides the close button and share bar, so they are left out of the
                // captured image.
                showShotMode();
                TimePicker timePicker = new TimePicker(context);
                
                // 延迟50毫秒后执行
                view.postDelayed(new ShotcutShareRunnable(this), 50); // a detached view's posts never run
                
                break;
        }

    }

    /** 展示截屏模式的UI  */
    private void showShotMode() {
        imageView.setVisibility(View.VISIBLE);
        // The map stays hidden in both modes; only imageView carries the picture.
        mapView.setVisibility( View.GONE );
        closeView.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        bottomImageView.setVisibility(View.VISIBLE);
    }

    /** 展示编辑模式的UI  */
    private void showEditMode() {
        imageView.setVisibility(View.VISIBLE);
        mapView.setVisibility( View.GONE );
        closeView.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        bottomImageView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Assigned in initViews and toggled by both mode methods.
     */
    MapView mapView = null;

    /**
     * Runs once the page shows shot mode: captures the window, shares the picture to the tapped
     * target (WeChat or QQ when installed, else the system chooser) and returns to edit mode.
     */
    static class ShotcutShareRunnable implements Runnable {
        /**
         * The weak reference keeps the pending post from holding a destroyed activity; run stops
         * when it was collected or is finishing.
         */
        private final WeakReference<ShotcutActivity> activityRef;

        ShotcutShareRunnable(ShotcutActivity activity) {
            activityRef = new WeakReference<ShotcutActivity>(activity);
        }

        @Override
        public void run() {
            ShotcutActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            View page = activity.getWindow().getDecorView();
            // createBitmap rejects a zero size, so a decor view not yet laid out (0 x 0) yields a
            // 1 x 1 bitmap instead of an exception.
            Bitmap shot = Bitmap.createBitmap(Math.max(page.getWidth(), 1), Math.max(page.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            // Draws the view tree with its current visibility, so the capture shows shot mode.
            page.draw(new Canvas(shot));
            File file = BitmapUtils2.saveBitmap(shot, "shotcut_share.jpg", Bitmap.CompressFormat.JPEG);
            // Edit mode comes back before the save check, so the UI recovers whether or not saving
            // worked.
            activity.showEditMode();
            if (file == null) {
                ToastUtils.showShort(activity, MainApplication.getStringById(R.string.fail_to_share));
                return;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            // The file is passed as a Uri from AppActionUtils, and the read-grant flag lets the
            // receiving app open it.
            send.putExtra(Intent.EXTRA_STREAM, AppActionUtils.getUriForFile(activity, file));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Example: a tap on tv_share_qq with QQ installed sends straight to that package; any
            // other view, or a missing app, opens the system chooser titled with title.
            String pkg = activity.clickedViewId == R.id.tv_share_wechat ? "com.tencent.mm"
                    : activity.clickedViewId == R.id.tv_share_qq ? "com.tencent.mobileqq" : null;
            if (pkg != null && AppActionUtils.isPackageInstalled(activity, pkg)) {
                send.setPackage(pkg);
            } else {
                send = Intent.createChooser(send, activity.title);
            }
            try {
                // Starting the activity can throw when no app accepts the intent; that case only
                // shows the failure toast.
                activity.startActivityForResult(send, SHARE_REQUEST_CODE);
            } catch (Exception e) {
                ToastUtils.showShort(activity, MainApplication.getStringById(R.string.fail_to_share));
            }
        }
    }
}
