/*
 * Lets the user pick images through Matisse, then optionally crops one through the system crop
 * activity and optionally re-decodes, scales and compresses the images before handing their URIs
 * and paths to a PictureCallback. start resolves a live host Activity, requests storage and camera
 * permissions and launches the picker with request code 128. The host must forward its results to
 * onActivityResult. That method sends single-pick crop cases to startCrop, which relaunches with
 * code 127, and sends size-limited results to compressAndCollect. The cropFile field carries the
 * crop output path from startCrop to the later 127 result.
 */
package com.talvalio.util.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.BitmapUtils2;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.base.PermissionKeyHandler;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.BitmapCache2;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述: 从相册或相机获取图片
 */
public class PictureSelector{

	private static final String TAG = "PictureSelector";

	/**
	 * Ends with a separator, so a bare name from newFileName can be appended directly; both the
	 * copied pick and the crop output live here.
	 */
	private static final String PICTURE_DIR = BitmapUtils2.getCacheDir() + File.separator + "picUtil" + File.separator;

	/**
	 * Set by the activity constructor, or filled in by start from the fragment's host when only a
	 * fragment was given.
	 */
	private PermissionKeyHandler activity;
	private BaseFragment fragment;
	private PictureCallback callback;

	private int maxCount = 9;//图片最大选取数量
	/**
	 * Zero in any of these limits means no limit, so hasSizeLimit is true only when at least one
	 * of them is positive.
	 */
	private int maxWidth = 0;//最大宽
	private int maxHeight = 0;//最大高
	private int maxFileSizeBytes = 0;//最大文件大小(字节)
	private boolean cropEnabled = false;//是否启用裁切界面

	public PictureSelector(BaseFragment fragment, PictureCallback callback) {
		this.fragment = fragment;
		this.callback = callback;
	}

	public PictureSelector(PermissionKeyHandler activity, PictureCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * A negative argument leaves the current limit unchanged, and 0 clears it. The file size is
	 * given in kilobytes, so 200 becomes 204800 bytes.
	 */
	public PictureSelector setMaxSize(int width, int height, int imgKbSize) {
		if(width >= 0){
			maxWidth = width;
		}
		if(height >= 0){
			maxHeight = height;
		}
		if(imgKbSize >= 0){
			maxFileSizeBytes = imgKbSize * 1024;
		}
		return this;
	}

	/**
	 * A value of 0 or less is replaced by 9 when the picker opens, and cropping is offered only
	 * when this is exactly 1.
	 */
	public PictureSelector setMaxCount(int count){
		maxCount = count;
		return this;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxFileSizeBytes() {
		return maxFileSizeBytes;
	}

	public PictureSelector setCropEnabled(boolean cropEnabled) {
		this.cropEnabled = cropEnabled;
		return this;
	}

	public boolean isCropEnabled() {
		return cropEnabled;
	}

	public PictureCallback getCallback() {
		return callback;
	}

	/**
	 * The activity counts as gone when it is null or finishing, and the fragment counts as gone
	 * when it is null or detached. If both are gone, the callback gets an error. If only the
	 * activity is gone, the fragment's host is used, but it must implement PermissionKeyHandler or
	 * the callback gets an error.
	 */
	public PictureSelector start(){
		boolean activityHasGone = true;
		if(activity != null && !((Activity) activity).isFinishing()){
			activityHasGone = false;
		}

		boolean fragmentHasGone = true;
		if(fragment != null && fragment.getActivity() != null){
			fragmentHasGone = false;
		}

		if(activityHasGone && fragmentHasGone){
			if(callback != null){
				callback.onError(-1, "\u8bf7\u6c42\u53c2\u6570\u4e0d\u5168");
			}
			return this;
		}

		if(activityHasGone){
			Activity aActivity = fragment.getActivity();
			if(aActivity instanceof PermissionKeyHandler){
				activity = (PermissionKeyHandler) aActivity;
			}else{
				if(callback != null){
					callback.onError(-1, "\u8bf7\u6c42\u53c2\u6570\u9519\u8bef");
				}
				return this;
			}
		}

		activity.requestPermissions2(new OnPermissionCheckCallback() {
			@Override
			public void onFinish(boolean isSuccess, String[] permissions, int[] PermissionGrants) {
				if (isSuccess) {
					Matisse matisse;
					// Launching from the fragment when one was given makes the picker result
					// arrive in that fragment's onActivityResult rather than the activity's.
					if(fragment != null){
						matisse = Matisse.from(fragment);
					}else{
						matisse = Matisse.from((Activity) activity);
					}
					// The request code 128 passed to forResult at the end of this chain must match
					// the pick case in onActivityResult.
					matisse
							// 选择 mime 的类型,即MimeType的范围
							.choose(MimeType.ofImage())
							// 选择主题
							.theme(R.style.GetPicsStyle)
							// 显示选择数量
							.countable(true)
							// 设置为true，支持拍照
							.capture(true)
							// 设置拍照保存位置，在外部存储
							.captureStrategy(new CaptureStrategy(true, "com.talvalio.fileprovider"))
							// 选择图片的最大值
							.maxSelectable(maxCount > 0 ? maxCount : 9)
							// 图片过滤器
							.addFilter(new ImageSizeFilter(320, 320, 5 * 1024 * 1024))
							// 网格期望值
							.gridExpectedSize(((Activity) activity).getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
							//方向
							.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
							//缩放比例
							.thumbnailScale(0.85f)
							//引擎
							.imageEngine(new GlideEngine())
							// requestCode
							.forResult(128);

				} else {
					if(callback != null){
						callback.onError(-1, "\u7f3a\u5c11\u5fc5\u8981\u6743\u9650");
					}
				}
			}
		}, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

		return this;
	}

	/**
	 * Handles only codes 127 and 128, and only while a callback is set. Any other code, or a null
	 * callback, returns false so the caller can route the result elsewhere.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(callback != null){
			List<Uri> uris;
			List<String> paths;
			switch (requestCode) {
				case 127: // 裁剪结果
					// cropFile is null when startCrop never ran on this instance. A cancel yields
					// an empty message, which lets callers tell a cancel apart from a failure.
					if(resultCode != Activity.RESULT_OK || cropFile == null){
						callback.onError(-1, resultCode == Activity.RESULT_CANCELED ? "" : MainApplication.loadString(R.string.can_not_get_picture_uri));
						return true;
					}
					uris = new ArrayList<>(Collections.singletonList(AppActionUtils.getFileUri(cropFile)));
					paths = new ArrayList<>(Collections.singletonList(cropFile.getAbsolutePath()));
					// With a limit, the cropped file is decoded and saved again, and
					// compressAndCollect reports to the callback instead of this method.
					if(hasSizeLimit()){
						compressAndCollect(paths);
						return true;
					}else{
						callback.onSuccess(uris, paths);
					}
					break;
				case 128: // 选图结果
					String errMsg = resultCode == Activity.RESULT_CANCELED ? "" : MainApplication.loadString(R.string.can_not_get_picture_uri);
					if (resultCode == Activity.RESULT_OK) {
						uris = Matisse.obtainResult(data);
						paths = Matisse.obtainPathResult(data);
						if (uris == null || uris.size() == 0){
							callback.onError(-1, errMsg);
							return true;
						}
						LogUtils.logInfoTagged(TAG,"Matisse rst: " + uris + "\n" + paths);
						// Cropping works on a copy in PICTURE_DIR, never on the picked original.
						// Its result comes back later as request code 127.
						if (cropEnabled && maxCount == 1) {
							// 处理单张图片，且支持裁剪的照片
							String newPath = PICTURE_DIR + newFileName();
							FileUtils.copyFile(paths.get(0),newPath,true);
							File avatarFile = new File(newPath);
							if (avatarFile.exists()) {
								startCrop(AppActionUtils.getFileUri(avatarFile));
							} else {
								callback.onError(-1, errMsg);
							}
						}else{
							if(hasSizeLimit()){
								compressAndCollect(paths);
							}else{
								callback.onSuccess(uris, paths);
							}
						}
					}else{
						callback.onError(-1, errMsg);
					}
					return true;
			}
		}
		return false;
	}

	public boolean hasSizeLimit(){
		return maxWidth > 0 || maxHeight > 0 || maxFileSizeBytes > 0;
	}

	/**
	 * For each path, the image is decoded within maxWidth and maxHeight, turned by its EXIF
	 * rotation, limited to the larger of the two limits and, with a byte budget, re-encoded as an
	 * RGB_565 JPEG before being saved under a new name. The first failure ends the loop and sends
	 * only an error, though files already saved stay on disk. On success, the new URIs and paths
	 * keep the input order.
	 */
	private void compressAndCollect(List<String> paths){
		if(paths == null || paths.size() == 0){
			if(callback != null){
				callback.onError(-1, MainApplication.loadString(R.string.can_not_get_picture_uri));
			}
			return;
		}
		List<File> result = new ArrayList<>();
		boolean success = true;
		for(int i = 0;i < paths.size();i++){
			String path = paths.get(i);
			if(!new File(path).exists()){
				success = false;
				break;
			}

			// 按最大宽高解码并旋转
			Bitmap nbm = BitmapUtils.decodeFile(path, maxWidth, maxHeight);
			int rotation = BitmapUtils.readExifRotation(path);
			nbm = BitmapUtils.rotateBitmap(nbm, rotation);
			LogUtils.logDebugTagged(TAG, "bm " + i + " before compress info: " + BitmapUtils.describeBitmap(nbm));
			
			// A decode that yields null ends the loop as a failure.
			if(nbm == null){
				success = false;
				break;
			}
			// Keeps the decoded bitmap so it can be recycled even after the size and compression
			// steps replace nbm.
			Bitmap decoded = nbm;
			// 限制尺寸
			if(maxWidth > 0 || maxHeight > 0){
				// The longer limit applies to both sides, so maxWidth 1080 with maxHeight 0 gives
				// a limit of 1080.
				nbm = BitmapUtils2.limitBitmapSize2(nbm, Math.max(maxWidth, maxHeight));
			}
			LogUtils.logDebugTagged(TAG, "bm " + i + " after compress Dimen info: " + BitmapUtils.describeBitmap(nbm));

			// The name comes from newFileName, with no PICTURE_DIR prefix.
			String newPath = newFileName();
			File nFile;

			// Only a byte budget forces JPEG output; otherwise saveBitmap's own default format is
			// used.
			if(maxFileSizeBytes > 0){//限制大小
				nbm = BitmapCache2.compressToBitmap(nbm, maxFileSizeBytes, Bitmap.Config.RGB_565);
				nFile = BitmapUtils2.saveBitmap(nbm, newPath, Bitmap.CompressFormat.JPEG);
				LogUtils.logDebugTagged(TAG, "bm " + i + " after compress Size byte info: " + BitmapUtils.bitmapToJpegBytes(nbm).length);
			}else{
				nFile = BitmapUtils2.saveBitmap(nbm, newPath);
			}
			if(nFile != null && nFile.exists()){
				result.add(nFile);
			}else{
				success = false;
			}
			//回收
			decoded.recycle();

			if(!success){
				break;
			}
		}

		if(success){
			List<Uri> uris = new ArrayList<>();
			List<String> ps = new ArrayList<>();
			for(File f : result){
				uris.add(AppActionUtils.getFileUri(f));
				ps.add(f.getAbsolutePath());
			}
			if(callback != null){
				callback.onSuccess(uris, ps);
			}
		}else{
			if(callback != null){
				callback.onError(-1, MainApplication.loadString(R.string.can_not_get_picture_uri));
			}
		}
	}

	/**
	 * Written by startCrop and read when result 127 arrives; each crop replaces it.
	 */
	private File cropFile;

	/**
	 * The aspect ratio comes from the limits, and a zero side copies the other. For example, 800
	 * by 600 gives 800:600, while 600 by 0 gives a square 600:600. With return-data false, the
	 * image comes back only through the output file. The intent is started from the activity with
	 * code 127, so even in fragment mode the crop result reaches the activity's onActivityResult.
	 */
	private void startCrop(Uri captureUri) {
		// 构建intent
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(captureUri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		if (maxHeight > 0 || maxWidth > 0){
			int aspectX = maxWidth;
			if(aspectX == 0){
				aspectX = maxHeight;
			}
			int aspectY = maxHeight;
			if(aspectY == 0){
				aspectY = maxWidth;
			}
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		intent.putExtra("noFaceDetection", true);
		// 不直接返回data
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		// 格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 输出路径
		File dir = new File(PICTURE_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		cropFile = new File(dir, newFileName());
		// Removes any older file that has the same timestamped name.
		if (cropFile.exists()) {
			BitmapCache2.deleteImage(cropFile.getPath());
		}
		// 裁切完成后存储的文件
		AppActionUtils.getFileUri(cropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		// 授予 uri 读写权限
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		((Activity) activity).startActivityForResult(intent, 127);
	}

	/**
	 * Names differ only by the current millisecond.
	 */
	private String newFileName(){
		return "appPic" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Every error raised in this class uses code -1.
	 */
	public interface PictureCallback {
		void onError(int errorCode, String message);

		void onSuccess(@NonNull List<Uri> uris, @NonNull List<String> paths);
	}
}
