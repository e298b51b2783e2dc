/*
 * Resolves, checks and deletes unzipped offline-package directories kept under the HTML cache
 * directory.
 */
package com.talvalio.util.resource;

import com.drarinor.applib.utils.FileUtils;

import java.io.File;

/**
 * 离线包缓存文件管理
 */
public class CacheFiles {

	/**
	 * 根据离线包zip解压目录获取离线包缓存路径
	 * @param unZipDir 离线包zip解压目录
	 * @return 离线包缓存路径, 不存在时为空字符串
	 */
	public static String resolveCachedPath(String unZipDir){
		// Starts as an empty string, so callers must test the result for emptiness rather than for
		// null.
		String targetPath = new String();
		// 判断缓存包文件是否存在
		String cachedPath = FileUtils.getHtmlCacheDir().getAbsolutePath();
		File unZipDirFile = new File(cachedPath, unZipDir);
		if (unZipDirFile.exists()){
			targetPath = unZipDirFile.getAbsolutePath();
		}

		return targetPath;
	}

	/**
	 * 删除缓存文件
	 * @param resourcePath 将要删除的离线包缓存文件路径
	 */
	public static void deleteCachedFile(String resourcePath){
		File resourceFile = new File(resourcePath);
		if (resourceFile.exists()) {
			FileUtils.deleteRecursively(resourceFile);
		}
	}

	/**
	 * 检验缓存文件是否存在
	 */
	public static boolean isCached(String unZipDir){
		String cachedPath = FileUtils.getHtmlCacheDir().getAbsolutePath();
		File unZipDirFile = new File(cachedPath, unZipDir);
		if (unZipDirFile.exists()){
			return true;
		}

		return false;
	}

}
