/*
 * Loads, caches, scales, compresses and saves Android bitmaps. One process-wide LruCache, built
 * lazily by getLruCache2, is shared by the load methods and keyed by an absolute cache path, a
 * resource id as a decimal string, a file path or a URL. Most load methods check the cache first,
 * drop a recycled entry, then decode and store the result. Saving writes into the directory from
 * getCacheDir and then asks the media scanner to index the file. The compression helpers re-encode
 * as JPEG, lowering quality to meet a byte budget, and recycle the source bitmap.
 */
package com.drarinor.applib.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;

import com.drarinor.applib.global.Config2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 图片工具类
 */
public class BitmapUtils2 {
	public static final String TAG = "BitmapUtils2";

	/**
	 * 头像的默认缓存key
	 */
	public static final String HEADSET_CACHE_KEY = "ImgCacheKey_HeadSet.jpg";

	public static final int DEFAULT_THUMB_SIZE = 200;
	/**
	 * Volatile so the double-checked locking in getLruCache2 publishes a fully built cache. It is
	 * null until the first call and again after releaseCache.
	 */
	private static volatile LruCache<String, Bitmap> bitmapCache;

	/**
	 * Holds the absolute cache path once getCacheDir has first resolved it.
	 */
	private static String cacheDir;

	/**
	 * Builds the shared cache up front, so the first load does not pay that cost.
	 */
	public static void  initCache(){
		getLruCache2();
	}

	/**
	 * 释放图片缓存
	 */
	public static void releaseCache() {
		if (bitmapCache != null) {
			// Only drops the reference and does not recycle the cached bitmaps. The next
			// getLruCache2 call builds a fresh, empty cache.
			bitmapCache = null;
			System.gc();
		}

	}
	public static LruCache<String, Bitmap> getLruCache2() {
		// The first check skips the lock on the common path. The second check, taken under the
		// lock, stops two threads from both creating a cache.
		if (bitmapCache == null) {
			synchronized (LruCache.class) {
				if (bitmapCache == null) {
					long maxMemory = Runtime.getRuntime().maxMemory();
					// The budget is in bytes because sizeOf below returns bytes. For example, a
					// 256 MB heap gives 16 MB.
					int maxSize = (int) maxMemory / 16;
					LogUtils.logDebugTagged(TAG, "MyImgLruCache maxSize: " + maxSize);
					bitmapCache = new LruCache<String, Bitmap>(maxSize) {
						@Override
						protected int sizeOf(String key, Bitmap value) {
							// Charges each entry its pixel memory. For example, a 100x100
							// ARGB_8888 bitmap has 400-byte rows, so it costs 40000 bytes.
							return value.getRowBytes() * value.getHeight();
						}
					};
				}
			}
		}
		return bitmapCache;
	}

	public static String getCacheDir() {
		// Recreates the directory if it was deleted after the path was first resolved. The result
		// of mkdirs is not checked.
		if (cacheDir != null) {
			File f = new File(cacheDir);
			if( !f.exists() ){
				f.mkdirs();
			}
			return cacheDir;
		}
		cacheDir =  FileUtils.getImageCacheDir().getAbsolutePath();
		return cacheDir;
	}

	/*
	在缓存目录中创建 .nomedia 文件，避免系统相册扫描缓存图片
	 */
	public static boolean  ensureNoMediaFile(){
		// A .nomedia file tells the media scanner to skip this directory, so cached images stay
		// out of gallery apps.
		String value =  getCacheDir()+File.separator+".nomedia";
		File file = new File(value);
		if( file.exists() ){
			return true;
		}
		boolean r = false;
		try {
			// Returns false if the file could not be created, including when an IOException was
			// logged.
			r = file.createNewFile();
		}catch (IOException e){
			LogUtils.logErrorThrowable( TAG ,e);
		}
		return r ;
	}

	/**
	 * 保存图片到SD卡
	 */
	public static File saveBitmap(Bitmap bitmap, String fileName, CompressFormat compressFormat) {
		// A relative fileName is resolved under the cache directory.
		return saveBitmap( bitmap , new File( getCacheDir(), fileName),compressFormat  );
	}

	/**
	 * 保存图片文件到
	 *
	 * @return 保存出错时返回null
	 */
	public static File saveBitmap(Bitmap bitmap, File file, CompressFormat compressFormat) {
		FileOutputStream out = null;
		try {
			// 删除已存在的旧文件
			if (file.exists()) {
				// Deleting first means a null or recycled bitmap leaves no stale image behind.
				file.delete();
			}
			// For a null or recycled bitmap nothing is written, but the File is still returned and
			// passed to the scanner.
			if (null!=bitmap&&!bitmap.isRecycled()) {
				file.createNewFile();
				out = new FileOutputStream(file);
				if( compressFormat == null ){
					compressFormat = CompressFormat.PNG ;
				}
				// Uses quality 100. PNG is lossless and ignores this value.
				bitmap.compress(compressFormat, 100, out);
			}
		} catch (Exception e) {
			LogUtils.logErrorThrowable(TAG, e);
			// A null result tells the caller the save failed. scanMediaFile skips null.
			file = null;
		} finally {
			if (null != out) {
				try {
					// Runs in finally, so the stream is closed even when compress throws.
					out.flush();
					out.close();
				} catch (Exception e) {
					LogUtils.logErrorThrowable(TAG, e);
				}
			}
		}

		scanMediaFile(file);
		return file;
	}

	public static File saveBitmap(Bitmap bitmap, String fileName ) {
		// Picks the format from the extension: .jpg or .jpeg gives JPEG, and anything else gives
		// PNG.
		return saveBitmap( bitmap , fileName, getCompressFormat(fileName));
	}

	public static File putAndSaveBitmap(Bitmap originBitmap  , String fileName ){
		return putAndSaveBitmap( originBitmap, fileName,getCompressFormat(fileName ));
	}

	public static File putAndSaveBitmap(Bitmap originBitmap  , String fileName , CompressFormat compressFormat){
		// Uses the same absolute-path key that loadCachedBitmap reads, so the next cached load
		// gets this bitmap without decoding the file.
		String key = getCacheDir()+File.separator+fileName;
		// The previous entry is removed but not recycled.
		Bitmap target = getLruCache2().remove( key );
		LogUtils.logDebugTagged( TAG , "getLruCache().remove:"+key+", target:"+target);
		if( null!=originBitmap&& !originBitmap.isRecycled() ){
			getLruCache2().put(key, originBitmap);
		}else{
			// A null or recycled bitmap is never put into the cache.
			getLruCache2().remove( key );
		}

		return saveBitmap(originBitmap, fileName, compressFormat);
	}

	// 获取图片
	public static Bitmap loadNativeBitmap(String target) {
		Bitmap bitmap = null;
		// Reads the disk only. It neither consults nor fills the cache.
		String tar = getCacheDir()+File.separator+target ;
		File fd = new File( tar);
		try {
			if (fd.exists()) {
				bitmap = BitmapFactory.decodeFile( tar );
			}
		} catch (Exception e) {
			LogUtils.logErrorTagged( TAG, "An Error occur when get bitmap for native", e );
		}
		return bitmap;
	}

	public static Bitmap loadCachedBitmap(String target) {
		Bitmap bitmap = null;
		String tar = getCacheDir()+File.separator+target ;
		bitmap = getLruCache2().get( tar);
		if(null!=bitmap) {
			if (!bitmap.isRecycled()) {
				return bitmap;
			}else{
				getLruCache2().remove(tar);
			}
		}
		File fd = new File( tar);
		try {
			if (fd.exists()) {
				bitmap = BitmapFactory.decodeFile( getCacheDir() +File.separator+target );
				// If the file cannot be decoded, decodeFile returns null and LruCache.put throws
				// NullPointerException for a null value. The catch below logs it, and the method
				// returns null.
				getLruCache2().put( tar, bitmap );
				return bitmap;
			}
		} catch (Exception e) {
			LogUtils.logErrorTagged( TAG, "An Error occur when get bitmap for native", e );
		}
		return null;
	}

	public static String getCachePath(String fileName){
		String tar = getCacheDir()+ File.separator+fileName ;
		return  tar ;
	}

	public static Bitmap loadRawBitmap(int resId)  {
		Bitmap mBitmap;
		// Resource bitmaps are keyed by the id as a decimal string. loadResourceBitmap and
		// loadSampledResourceBitmap use the same key, so whichever decodes first supplies the
		// cached bitmap to the others.
		mBitmap = getLruCache2().get( resId+"");
		if(null!=mBitmap) {
			if (!mBitmap.isRecycled()) {
				return mBitmap;
			}else{
				getLruCache2().remove(resId+"");
			}
		}
		// A non-positive id returns null without any decoding.
		if (resId > 0 ){
			BitmapFactory.Options options = new Options() ;
			//使用RGB565的色彩模式，毕竟这种键值对的持有样式没必要存储那么多信息量的颜色信息
			options.inPreferredConfig = Config.RGB_565;
			// These two flags are deprecated and have no effect from Android 5.0 on.
			options.inPurgeable = true;
			options.inInputShareable = true;
			// openRawResource reads the stored bytes as they are, so no screen-density scaling is
			// applied, unlike decodeResource.
			InputStream is = Config2.getAppContext().getResources().openRawResource( resId );
			try {
				mBitmap = BitmapFactory.decodeStream(is, null, options );
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.logErrorThrowable( TAG ,e);
				}
			}

			getLruCache2().put( resId + "", mBitmap);
			return mBitmap ;
		}
		return null ;
	}


	public static Bitmap loadResourceBitmap(int resId)  {
		Bitmap mBitmap;
		mBitmap = getLruCache2().get( resId+"");
		if(null!=mBitmap) {
			if (!mBitmap.isRecycled()) {
				return mBitmap;
			}else{
				getLruCache2().remove(resId+"");
			}
		}
		// decodeResource scales the image to the screen density of the drawable folder it came
		// from.
		mBitmap = BitmapFactory.decodeResource(Config2.getAppContext().getResources(), resId);
		getLruCache2().put( resId+"", mBitmap);
		return mBitmap ;
	}

	public static Bitmap loadSampledResourceBitmap(int resId, int reqWidth, int reqHeight) {
		return loadSampledResourceBitmap(resId, reqWidth, reqHeight, false);
	}

	public static Bitmap loadSampledResourceBitmap(int resId, int reqWidth, int reqHeight,
						    boolean fitMax) {
		Bitmap mBitmap;
		mBitmap = getLruCache2().get( resId+"");
		if(null!=mBitmap) {
			if (!mBitmap.isRecycled()) {
				return mBitmap;
			}else{
				getLruCache2().remove(resId+"");
			}
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode only fills outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		Resources res = Config2.getAppContext().getResources();
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, fitMax);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The result is about the source size divided by inSampleSize. The decoder may round the
		// sample size down to a power of two.
		mBitmap = BitmapFactory.decodeResource(res, resId, options);
		getLruCache2().put( resId+"", mBitmap);
		return mBitmap ;
	}

	/**
	 * The key is filePath exactly as given, so two different spellings of one file are cached
	 * separately.
	 */
	public static Bitmap loadFileBitmap( String filePath ) {
		Bitmap mBitmap;
		mBitmap = getLruCache2().get( filePath );
		if(null!=mBitmap) {
			if (!mBitmap.isRecycled()) {
				return mBitmap;
			}else{
				getLruCache2().remove(filePath);
			}
		}
		File fd = new File( filePath);
		try {
			if (fd.exists()) {

				mBitmap = BitmapFactory.decodeFile(filePath);
				getLruCache2().put(filePath, mBitmap);
				return mBitmap;
			}

		} catch (Exception e) {
			LogUtils.logErrorTagged( TAG, "An Error occur when get bitmap for native", e );
		}


		return null ;
	}

	/**
	 * Returns 1 for null options, a non-positive request, or an image already within the request.
	 * For example, a 4000x3000 source with a 1000x1000 request gives ratios 4 and 3. With fitMax
	 * it returns 4, giving 1000x750 so both sides fit. Otherwise it returns 3, giving about
	 * 1333x1000 so both sides at least reach the request.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight, boolean fitMax) {
		//Raw height and width of image
		if( null==options  || reqHeight <= 0 || reqWidth <= 0 ){
			return 1 ;
		}
		final int height = options.outHeight ;
		final int width = options.outWidth ;

		int inSampleSize = 1 ;
		if( height > reqHeight || width > reqWidth ){

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float)height / (float)reqHeight );
			final int widthRatio = Math.round((float)width / (float)reqWidth );

			// fitMax 时取较大的比例，否则取较小的比例
			if( fitMax ){
				inSampleSize = Math.max( widthRatio ,heightRatio );
			}else{
				inSampleSize = Math.min(heightRatio, widthRatio);
			}
		}

		return inSampleSize;
	}

	public static Bitmap scaleBitmap( Bitmap src ){
		Matrix matrix = new Matrix();
		// Always scales by the fixed factor 2.15, so a 100x100 bitmap becomes 215x215.
		matrix.postScale(2.15f, 2.15f);//长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap( src , 0, 0, src.getWidth(), src.getHeight(), matrix, true );
		LogUtils.logErrorNamed("alex resizeBmp", "width=" + resizeBmp.getWidth() + "height" + resizeBmp.getHeight());
		return resizeBmp ;
	}

	public static Bitmap downloadBitmap(String path ) {
		Bitmap mBitmap;

		// The cache is read here, but a downloaded bitmap is not added to it.
		mBitmap = getLruCache2().get( path );
		if(null!=mBitmap) {
			if (!mBitmap.isRecycled()) {
				return mBitmap;
			}else{
				getLruCache2().remove(path);
			}
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		try{
			URL url = new URL( path );
			conn=(HttpURLConnection) url.openConnection();
			is = conn.getInputStream() ;
			// Null options decode at full size with default settings. A network or decode failure
			// is logged in the catch below.
			mBitmap = BitmapFactory.decodeStream(is , null, null ) ;
		}catch( Exception e ){
			LogUtils.logErrorThrowable( "" ,e);
		}finally{
			if( is != null ){
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.logErrorThrowable( "" ,e);
				}
			}
			if( conn != null ){
				conn.disconnect();
			}
		}
		return mBitmap ;
	}

	// 获取文件名
	public static String getFileName(String pathandname) {
		// A path without a slash gives -1, so the whole string is returned. A trailing slash gives
		// an empty name.
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();
		// 根据字符串的开始结束获取字符串，不包括pathandname.length()
		return pathandname.substring(start + 1, end);
	}

	/**
	 * Drawable转Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();   //获取drawable的宽
		int height = drawable.getIntrinsicHeight(); //获取drawable的高
		System.out.println("Drawable转Bitmap");
		// Opaque drawables use RGB_565, which takes half the memory of ARGB_8888 and needs no
		// alpha.
		Bitmap.Config config =
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565;      //获得drawable的颜色格式
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);         //建立对应的bitmap
		Canvas canvas = new Canvas(bitmap);     //建立对应的bitmap的画布
		// Without setBounds the drawable would draw at its current bounds rather than filling the
		// new bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);                  //把drawable内容画到画布中
		return bitmap;
	}

	/**
	 * 限制图片最长边不超过 tarSize
	 */
	@Deprecated
	public static Bitmap limitBitmapSize( Bitmap bitmap,
										  int tarSize ) {
		// Both deprecated overloads delegate to limitBitmapSize2, which has the same behaviour.
		return limitBitmapSize2( bitmap,tarSize );
	}

	@Deprecated
	public static Bitmap limitBitmapSize( Bitmap bitmap ) {
		return limitBitmapSize( bitmap, 1024 );
	}

	public static Bitmap limitBitmapSize2( Bitmap bitmap,
							    int tarSize ) {
		int oldWidth = bitmap.getWidth();// 得到图片的宽，高

		int oldHeight = bitmap.getHeight();

		int oldBigger = Math.max( oldWidth , oldHeight  );
		// Only shrinks, never enlarges. For example, 2048x1536 with tarSize 1024 gives scale 0.5
		// and a 1024x768 bitmap. A bitmap already within the limit is returned as the same
		// instance.
		if( oldBigger > tarSize ){
			// 计算缩放比例

			Matrix matrix = new Matrix();
			// Doing the division in float avoids integer division, which would make any downscale
			// factor 0.
			float scale = tarSize;
			scale /= oldBigger;
			matrix.postScale( scale , scale );

			// 得到新的图片

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
		}
		return bitmap;
	}

	/**
	 * 缩放图片使最长边不超过1024
	 */
	public static Bitmap limitBitmapSize2( Bitmap bitmap ) {
		return limitBitmapSize2(bitmap, 1024);
	}

	/**
	 * 压缩Bitmap至 tarSize 字节以下
	 * @return 压缩后的Bitmap对象
	 */
	public static @Nullable Bitmap compressToBitmap(Bitmap bitmap,int tarSize , Bitmap.Config preConfig) {
		// compressToByteArray recycles the input bitmap, so the caller must not use it after this
		// call.
		byte[] tarArray = BitmapUtils2.compressToByteArray(bitmap,tarSize );
		if( null==tarArray ){
			return null ;
		}
		Bitmap tarBitmap ;
		if( null!=preConfig ){
			// A preConfig such as RGB_565 halves the decoded memory compared with ARGB_8888.
			Options opt = new Options();
			opt.inPreferredConfig = preConfig ;
			tarBitmap = BitmapFactory.decodeByteArray( tarArray, 0, tarArray.length, opt)	;
		}else {
			tarBitmap = BitmapFactory.decodeByteArray( tarArray, 0, tarArray.length)	;

		}
		return tarBitmap ;
	}
	public static Bitmap compressToBitmap(Bitmap bitmap) {
		// Uses a budget of 150 KB with the decoder's default config.
		return compressToBitmap( bitmap,1024*150, null );
	}
	/**
	 * 压缩Bitmap至特定压缩大小，完成后原Bitmap会被回收
	 * @return 压缩后的字节数组
	 */
	public static byte[] compressToByteArray(Bitmap bitmap, int tarSize){
		byte[] tarArray = null ;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 100, baos);
			int options = 95;
			if( tarSize > 0 ){
				int times = 0;			// 循环次数
				int curSize = 0;	// 当前大小
				// Each pass re-encodes the original pixels at a quality 5 lower, trying 95, then
				// 90 and so on, until the output fits tarSize. A tarSize of 0 or less keeps the
				// quality-100 result.
				while( (curSize=baos.toByteArray().length)>tarSize){
					baos.reset();
					times++ ;
					LogUtils.logDebugTagged("--->", "compressTimes"
							+ "pressBitmapInSizeToArray curSize="
							+ curSize + ", tarSize="
							+ tarSize
							+ ", compress times="
							+ times);
					options -= 5 ;
					bitmap.compress(CompressFormat.JPEG, options, baos);
				}
			}
			tarArray = baos.toByteArray();
			LogUtils.logDebugTagged("--->", "compressBitmapInSizeToArray rstSize="
					+ tarArray.length + ", tarSize="
					+ tarSize );
		}catch(Exception e){
			LogUtils.logErrorThrowable( TAG ,e);
		}finally{
			// Runs on success as well, so the source bitmap is always recycled before returning.
			if( null!=bitmap&&!bitmap.isRecycled() ){
				bitmap.recycle();
			}
		}

		return tarArray ;
	}

	/**
	 * 圆角图片
	 * @param roundPixels 圆角的半径
	 * @return 出错时返回原图
	 */
	public static Bitmap  toRoundedCorners( Bitmap bitmap , int roundPixels )  {

		// ARGB_8888 is needed so the cut-off corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Config.ARGB_8888);
		boolean working = true ;
		try {
			Canvas canvas = new Canvas(output);

			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			// roundPixels is treated as dp and converted to pixels for the current screen.
			final float roundPx = DisplayUtils.dpToPx(Config2.getAppContext(), (float) roundPixels);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The opaque rounded rectangle acts as a mask. SRC_IN then keeps the source pixels
			// only where the mask was drawn, so the corners stay transparent.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			canvas.drawBitmap(bitmap, src, rect, paint);
		}catch (Exception e ){
			LogUtils.logErrorTagged( TAG ,"截成圆角图片时出错",e);
			working = false ;
		}
		return working ? output : bitmap ;
	}

	/**
	 * 根据大图url移出缓存
	 */
	public static void removeFromCache( String bigPicUrl ){
		if( getLruCache2()!=null && !TextUtils.isEmpty( bigPicUrl ) ){
			Bitmap bm = getLruCache2().get( bigPicUrl );
			if( bm != null ){
				// The bitmap is recycled before it is removed, so any other holder of that same
				// instance is left with a recycled bitmap.
				bm.recycle();
				getLruCache2().remove(bigPicUrl);
			}
		}
	}

	public static String bitmapToBase64(Bitmap bitmap){
		StringBuffer string = new StringBuffer();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG keeps the image lossless, so the quality value is ignored.
			bitmap.compress(CompressFormat.PNG, 100, baos);


			baos.flush();
			baos.close();
			byte[] bitmapBytes = baos.toByteArray();
			// NO_WRAP yields one line with no embedded newlines.
			string.append(Base64.encodeToString(bitmapBytes, Base64.NO_WRAP));
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("string.."+string.length());
		return string.toString();
	}

	/**
	 * 清理超过20天的旧图片缓存
	 */
	public static void cleanOldPicCache() {
		String cacheDir = getCacheDir();
		// Only the direct children of the picUtil subdirectory are checked.
		File dir = new File(cacheDir, "picUtil");
		File[] files = dir.listFiles();
		if (files != null && files.length != 0) {
			long nowTimestamp = System.currentTimeMillis();
			int len = files.length;
			for (int i = 0; i < len; i++) {
				File f = files[i];
				long lastModified = f.lastModified();
				if (isOlderThanDays(lastModified, nowTimestamp)) {
					f.delete();
				}
			}
		}
	}


	/**
	 * Works in whole units by integer division of the absolute gap, going from ms to s to minutes
	 * to hours, then to days once above 24 hours. For example, a 21-day gap gives 504 hours, which
	 * is 21 days, so the result is true. A gap of 20.9 days gives 20, which is false.
	 */
	private static boolean isOlderThanDays(long timestamp, long nowTimestamp) {
		long length = nowTimestamp - timestamp;
		length = Math.abs(length);

		long dayMillisecond = 0, hourMillisecond = 0, minuteMillisecond = 0,secondMillisecond = 1000;
		if( dayMillisecond < length ){
			length /= secondMillisecond ;
		}
		if( hourMillisecond < length ){
			length /= 60 ;
		}
		if( minuteMillisecond< length ){
			length /= 60 ;
		}
		if( 24 < length ){
			length /= 24 ;
		} else {
			length = 0 ;
		}
		return length > 20;
	}

	/**
	 * 扫描刚保存的文件
	 */
	public static void scanMediaFile(File f) {
		if (f != null) {
			String path = f.getPath();
			scanMediaFile(path);
		}
	}

	public static void scanMediaFile(String path) {
		scanMediaFiles(new String[]{path});
	}

	/**
	 * Scan for File List
	 */
	public static void scanMediaFiles(String[] files) {
		// From KitKat on, the listed files are scanned directly. Older versions ignore the list
		// and broadcast ACTION_MEDIA_MOUNTED for all external storage, because KitKat blocks that
		// broadcast for ordinary apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (files != null && files.length > 0) {
				MediaScannerConnection.scanFile(Config2.getAppContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						LogUtils.logInfoTagged(TAG, "SCAN COMPLETED: " + path);
					}
				});
			}
		} else {
			String action = Intent.ACTION_MEDIA_MOUNTED;
			Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
			Config2.getAppContext().sendBroadcast(new Intent(action, uri));
		}
	}

	public static CompressFormat getCompressFormat(String fileName) {
		CompressFormat format = CompressFormat.PNG ;
		if( TextUtils.isEmpty( fileName )){
			return format;
		}
		// Lower-casing lets ".JPG" and ".Jpeg" match as well.
		fileName = fileName.toLowerCase( Locale.getDefault());
		if( fileName.endsWith( ".jpg" ) || fileName.endsWith( ".jpeg" )){
			format =CompressFormat.JPEG;
		}
		return format;
	}

	public static boolean deleteImage(String file) {
		if (TextUtils.isEmpty(file)) {
			return false;
		}
		boolean success = false;
		Cursor c = null;
		try {
			ContentResolver cr = Config2.getAppContext().getContentResolver();
			// Looks for a MediaStore image row whose DATA column equals the path exactly.
			c = MediaStore.Images.Media.query(cr,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media._ID},
					MediaStore.Images.Media.DATA + "=?",
					new String[]{file}, null);
			if (c != null && c.moveToFirst()) {
				long id = c.getLong(0);
				Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				// Deleting through the resolver removes both the index row and the file. It counts
				// as success only if exactly one row was deleted.
				success = Config2.getAppContext().getContentResolver().
						delete(uri, null, null) == 1;
			} else {
				// The path is not indexed, so the file is deleted directly and then scanned, so
				// the media store drops any stale entry.
				File f = new File(file);
				success = f.delete();
				if(!success){
					// The early return still passes through finally, which closes the cursor.
					return success;
				}
				try{
					scanMediaFile(f);
				}catch (Exception e ){
					LogUtils.logErrorThrowable( TAG , e );
				}
			}

		} catch (Exception e) {
			LogUtils.logErrorThrowable( TAG , e );
			success = false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return success;
	}
}
