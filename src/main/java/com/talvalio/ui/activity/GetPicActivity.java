/*
 * Picks pictures through PictureSelector and returns them to the caller as result 1013 with
 * picUris and picPaths extras, or as 1015 on failure. The settings come in a ConfigHelper from the
 * picConfigHelper extra, or are defaults when the intent carries an action. They are saved in the
 * instance state so that a recreated activity can rebuild its selector. onActivityResult forwards
 * each result to the selector, whose callback ends in returnPictures or in the error branch.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.util.picture.PictureSelector;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class GetPicActivity extends BaseActivity
{
	private static final String				TAG2					= "GetPicActivity";

	public static final int					nRESULT_PIC_SUCCEEDED	= 1013;

	public static final int					nRESULT_PIC_FAILED		= 1015;

	private ConfigHelper	configHelper;
	private PictureSelector pictureHelper;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 还原配置数据
		restoreConfig(savedInstanceState);

		// Without a config the selector cannot be set up, so the page logs and finishes without
		// setting a result.
		if (null == configHelper) {
			LogUtils.logErrorThrowable(TAG2, new InvalidParameterException(
					"getPicsHelper not found"
			));

			finish();

			return;
		}

		pictureHelper = new PictureSelector(this,
				new PictureSelector.PictureCallback() {
					@Override
					public void onSuccess(
							@NonNull List<Uri> uriList,
							@NonNull List<String> realPathList
					) {
						// The lists are copied into ArrayLists because the result intent's list
						// extras take ArrayList.
						returnPictures(
								new ArrayList<Uri>(uriList),
								new ArrayList<>(realPathList)
						);
					}

					@Override
					public void onError(int code, String msg) {
						ToastUtils.makeShortToast(msg);

						// An error shows its message and returns 1015 with an empty intent.
						setResult(nRESULT_PIC_FAILED, new Intent());

						finish();
					}
				}
		).setMaxCount(configHelper.maxSelectable)
				.setCropEnabled(configHelper.isNeedCrop)
				.setMaxSize(configHelper.maxWidth,
						configHelper.maxHeight,
						configHelper.maxSize);

		// A recreated activity still has its earlier picker open, so it only waits for the result.
		if (null == savedInstanceState) {
			pictureHelper.start();
		}
	}

	/**
	 * Saved state is used when present. Otherwise, an intent without an action must carry
	 * picConfigHelper, and one with any action gets the defaults: 9 pictures, no crop and no
	 * compression.
	 */
	private void restoreConfig(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			Intent intentGet = getIntent();

			if (TextUtils.isEmpty(intentGet.getAction())) {
				configHelper = (ConfigHelper) intentGet.getSerializableExtra(
						"picConfigHelper"
				);
			}
			else {
				configHelper = new ConfigHelper();
			}
		} else {
			configHelper = (ConfigHelper) savedInstanceState.getSerializable(
					"picConfigHelper"
			);
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.event_cxyapp_p_global_select4GetPic);
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (null != pictureHelper) {
			pictureHelper.onActivityResult(
					requestCode,
					resultCode,
					data
			);
		}
	}

	private void returnPictures(ArrayList<Uri> compressUris,
								ArrayList<String> compressPaths) {
		Intent data = new Intent();

		// A null or empty list on either side counts as failure, with a toast and result 1015.
		if (compressUris == null
				|| compressUris.size() == 0
				|| compressPaths == null
				|| compressPaths.size() == 0) {
			ToastUtils.makeShortToastRes(R.string.can_not_get_picture_uri);

			setResult(nRESULT_PIC_FAILED, data);
		}
		else {
			data.putParcelableArrayListExtra(
					"picUris", compressUris
			);
			data.putStringArrayListExtra(
					"picPaths", compressPaths
			);

			setResult(
					nRESULT_PIC_SUCCEEDED, data
			);
		}

		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stores the config so that restoreConfig can read it back when the activity is recreated.
		outState.putSerializable("picConfigHelper", configHelper);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Reads the same saved config again after onCreate has already restored it.
			restoreConfig(savedInstanceState);
		}
	}

	/**
	 * 图片选择配置
	 */
	public static class ConfigHelper implements Serializable
	{
		private int		maxSelectable	= 9;	// 最大可选图片数，默认9
		private int		maxWidth		= 0;	// 最大宽度，默认不进行压缩
		private int		maxHeight		= 0;	// 最大高度，默认不进行压缩
		private int		maxSize			= 0;	// 最大文件大小，默认不进行压缩
		private boolean isNeedCrop = false;

		/**
		 * A negative argument keeps the current value. maxSize is multiplied by 1024, so 200 is
		 * stored as 204800.
		 */
		public ConfigHelper setZoomConfig(int maxWidth,
										  int maxHeight,
										  int maxSize)
		{
			if (maxWidth >= 0)
			{
				this.maxWidth = maxWidth;
			}
			if (maxHeight >= 0)
			{
				this.maxHeight = maxHeight;
			}
			if (maxSize >= 0)
			{
				this.maxSize = maxSize * 1024;
			}

			return this;
		}

		public ConfigHelper setMaxSelectable(int count)
		{
			this.maxSelectable = count;

			return this;
		}

		public int getMaxSelectable()
		{
			return maxSelectable;
		}

		public int getMaxWidth()
		{
			return maxWidth;
		}

		public int getMaxHeight()
		{
			return maxHeight;
		}

		public int getMaxSize()
		{
			return maxSize;
		}

		public ConfigHelper setNeedCrop(boolean needCrop)
		{
			this.isNeedCrop = needCrop;

			return this;
		}

		public boolean isNeedCrop()
		{
			return isNeedCrop;
		}

		public boolean isNeedCompress()
		{
			// Compression is needed when any of the three limits is above zero; with all three at
			// their default of 0 there is none.
			return maxWidth > 0
					|| maxHeight > 0
					|| maxSize > 0;
		}
	}
}
