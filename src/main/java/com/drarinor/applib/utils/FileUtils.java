/*
 * Works out the app's storage folders, creates any that are missing, and reads, writes, copies,
 * deletes and measures files in them. The app folder sits under the external storage root and is
 * named after the last part of the package name; the text, HTML and image cache folders sit under
 * the external cache dir. The path getters only build strings, while the matching Dir getters also
 * create missing folders on each call. Read and copy helpers move bytes in 1024-byte chunks.
 * Failures are logged through LogUtils and returned as an empty string, null, false or 0 rather
 * than thrown.
 */
package com.drarinor.applib.utils;

import android.graphics.Typeface;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.global.Config2;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    
    /**
     * Cached folder name, where empty means not yet resolved, and getAppName fills it on first
     * use. Because it is public and non-final, a value set before the first path call replaces the
     * name taken from the package.
     */
    public static String appDirName = "";
    public static final String IMAGE_DIR_NAME = "image";
    public static final String IMAGE_CACHE_DIR_NAME = "imageCache";
    public static final String HTML_CACHE_DIR_NAME = "htmlCache";
    public static final String TXT_CACHE_DIR_NAME = "txtCache";
    public static final String CRASH_LOG_DIR_NAME = "crashLog";
    private static final String TAG = "FileUtils";

    private static String getAppName() {
        if (TextUtils.isEmpty(appDirName)) {
            String pckg = Config2.getAppContext().getPackageName();
            // Keeps the text after the last dot, e.g. "a.b.reader" gives "reader". A package with
            // no dot gives the whole name, because lastIndexOf returns -1.
            String name = pckg.substring(pckg.lastIndexOf(".") + 1);
            appDirName = name;
            return name;
        } else {
            return appDirName;
        }
    }

    /**
     * The path ends with a separator, so callers can append a name directly.
     */
    private static String getSdcardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static File getAppDir() {
        File appDir = new File(getAppDirPath());
        if (!appDir.exists()) {
            // mkdir creates only the last level, so the folder is made only if the storage root
            // already exists. The File is returned whether or not creation worked.
            appDir.mkdir();
        }
        return appDir;
    }

    public static String getAppDirPath() {
        // E.g. "<root>/" + "reader" + "/" gives "<root>/reader/"; the trailing separator lets
        // getImageDir and getCrashLogDir append their names without adding one.
        return getSdcardRoot() + getAppName() + File.separator;
    }

    /**
     * Only builds the path string; getImageCacheDir is the one that creates the folder.
     */
    public static String getImageCachePath() {
        return Config2.getAppContext().getExternalCacheDir() + File.separator + IMAGE_CACHE_DIR_NAME + File.separator;
    }

    public static String getTxtCachePath() {
        return Config2.getAppContext().getExternalCacheDir() + File.separator + TXT_CACHE_DIR_NAME + File.separator;
    }

    public static String getHtmlCachePath() {
        return Config2.getAppContext().getExternalCacheDir() + File.separator + HTML_CACHE_DIR_NAME + File.separator;
    }

    public static File getTxtCacheDir() {
        File txtDir = new File(getTxtCachePath());
        if (!txtDir.exists()) {
            // mkdirs also creates missing parents. Its result is not checked, so the caller gets
            // the File either way.
            txtDir.mkdirs();
        }

        return txtDir;
    }

    public static File getHtmlCacheDir() {
        File htmlDir = new File(getHtmlCachePath());
        if (!htmlDir.exists()) {
            htmlDir.mkdirs();
        }

        return htmlDir;
    }

    public static File getImageCacheDir() {
        File imageDir = new File(getImageCachePath());
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir;
    }

    public static File getImageDir() {
        // Unlike the cache folders, this lives under the app folder on the storage root, e.g.
        // "<root>/reader/image".
        File imageDir = new File(getAppDirPath() + IMAGE_DIR_NAME);

        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        return imageDir;
    }

    public static File getCrashLogDir() {
        File crashLogDir = new File(getAppDirPath() + CRASH_LOG_DIR_NAME);

        if (!crashLogDir.exists()) {
            crashLogDir.mkdirs();
        }

        return crashLogDir;
    }

    /**
     * An empty or null name returns the app folder itself. Otherwise the named child is created
     * under it, and getAppDir runs first, so the app folder is created too.
     */
    public static File getSubDir(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return getAppDir();
        } else {
            File subDir = new File(getAppDir(), dirName);
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
            return subDir;
        }
    }

    public static String readAssetText(String fileName) {
        // A null charset makes the overload decode with the platform default charset.
        return readAssetText(fileName, null);
    }

    /**
     * Reads from the app's assets, not from a file-system path; readFileText reads disk paths.
     */
    public static String readFile(String fileName) { return readAssetText(fileName); }

    /**
     * Opens the asset through the application's AssetManager, copies it into memory, then decodes
     * it. Any IOException, including a missing asset or an unsupported charset name, is logged and
     * gives an empty string, so a missing asset looks the same as an empty one.
     */
    public static String readAssetText(String fileName, String charset) {
        String content = "";
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] buff = null;

        try {
            is = Config2.getAppContext().getAssets().open(fileName);
            bos = new ByteArrayOutputStream();

            byte[] len = new byte[1024];
            int readlen = 0;
            // read may fill less than the 1024-byte buffer, so only readlen bytes are copied on
            // each pass.
            while ((readlen = is.read(len)) != -1) {
                bos.write(len, 0, readlen);
            }

            buff = bos.toByteArray();
            if (charset == null || charset.length() == 0) {
                content = new String(buff);
            } else {
                content = new String(buff, charset);
            }
        } catch (IOException e) {
            LogUtils.logErrorTagged("", "在Assets文件下，不能打开文件名为["
                    + fileName + "]的文件", e);
            content = "";
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from closing.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    LogUtils.logErrorThrowable("", e);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logErrorThrowable("", e);
                }
            }
        }

        return content;
    }

    /**
     * Returns null for an empty path or when Typeface creation throws, e.g. for a missing asset;
     * callers must handle null.
     */
    public static Typeface loadTypeface(String typefaceAssetPath) {
        if (TextUtils.isEmpty(typefaceAssetPath)) {
            return null;
        }

        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(Config2.getAppContext().getAssets(), typefaceAssetPath);
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
        }
        return tf;
    }

    public static String readFileText(String filePath, String charset) {
        String content = "";
        File textFile = new File(filePath);
        // A missing file returns an empty string at once. Read failures give the same empty
        // string, so missing, unreadable and empty files cannot be told apart. Chunking and the
        // charset rule are the same as in readAssetText.
        if (!textFile.exists()) {
            return content;
        }

        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] buff = null;

        try {
            is = new FileInputStream(textFile);
            bos = new ByteArrayOutputStream();

            byte[] len = new byte[1024];
            int readlen = 0;
            while ((readlen = is.read(len)) != -1) {
                bos.write(len, 0, readlen);
            }

            buff = bos.toByteArray();
            if (charset == null || charset.length() == 0) {
                content = new String(buff);
            } else {
                content = new String(buff, charset);
            }
        } catch (IOException e) {
            LogUtils.logErrorTagged("", "读取文件" + filePath + "失败", e);
            content = "";
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    LogUtils.logErrorThrowable("", e);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logErrorThrowable("", e);
                }
            }
        }

        return content;
    }

    public static String readTxtCacheFile(String filename) {
        // An empty name returns an empty string without touching the disk. Otherwise the method
        // reads "<external cache>/txtCache/<filename>" as UTF-8.
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        String txtFilePath = getTxtCachePath() + filename;
        return readFileText(txtFilePath, "UTF-8");
    }

    /**
     * Returns true only when any old file was deleted, a new one was created, and the content was
     * written and closed.
     */
    public static boolean writeTxtCacheFile(String filename, String content) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }

        boolean writeOk = false;
        File tempFile = new File(getTxtCacheDir(), filename);

        // Deleting first is needed because createNewFile returns false for an existing file, which
        // would leave writeOk false and write nothing.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                LogUtils.logErrorNamed(TAG, "无法删除旧文件");
                return false;
            }
        }

        try {
            if (tempFile.createNewFile()) {
                BufferedWriter writer = new BufferedWriter(
                        new FileWriter(tempFile));
                // close runs in finally, so the handle is released even if write throws. That
                // IOException then reaches the outer catch and writeOk stays false.
                try {
                    writer.write(content);
                    writer.flush();
                } finally {
                    writer.close();
                }
                writeOk = true;
            }
        } catch (IOException e) {
            LogUtils.logErrorThrowable(TAG, e);
        }

        return writeOk;
    }

    /**
     * Depth-first: children go before their folder, because File.delete fails on a non-empty
     * folder. A missing path counts as success. The method stops at the first child that fails,
     * leaving later children in place, and any exception is logged and gives false.
     */
    public static boolean deleteRecursively(File f) {
        if (!f.exists()) {
            return true;
        }

        try {
            if (f.isFile()) {
                return f.delete();
            } else if (f.isDirectory()) {
                File[] fsChildren = f.listFiles();

                // listFiles returns null when the folder cannot be listed; that case, like an
                // empty folder, falls back to deleting the folder directly.
                if (fsChildren == null || fsChildren.length == 0) {
                    return f.delete();
                }

                for (File fChild : fsChildren) {
                    if (!deleteRecursively(fChild)) {
                        return false;
                    }
                }

                return f.delete();
            } else {
                // The path exists but is neither a regular file nor a folder, so it is reported as
                // a failure.
                return false;
            }
        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return false;
        }
    }

    public static boolean deleteTxtCacheFile(String filename) {
        File cacheFile = new File(getTxtCachePath(), filename);
        return deleteRecursively(cacheFile);
    }

    /**
     * Sums the lengths of all files below f recursively, e.g. a folder with files of 100 and 250
     * bytes and an empty subfolder gives 350. A null or missing path, an empty folder and an
     * unlistable folder each count as 0. Each level catches its own exceptions, so a failure makes
     * only that subtree count as 0.
     */
    public static long getFileSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }

        long totalSize = 0;
        try {
            if (f.isFile()) {
                totalSize += f.length();
            } else if (f.isDirectory()) {
                File[] fsChildren = f.listFiles();

                if (fsChildren == null || fsChildren.length == 0) {
                    return 0;
                }

                for (File fChild : fsChildren) {
                    totalSize += getFileSize(fChild);
                }
            }

        } catch (Exception e) {
            LogUtils.logErrorThrowable(TAG, e);
            return 0;
        }

        return totalSize;
    }

    /**
     * Instance method, so it is called on a FileUtils object. Returns null for a missing file or
     * on IOException; an existing empty file gives an empty array, not null.
     */
    @Nullable
    public byte[] readFileBytes(String path) {
        byte[] result = null;
        try {
            File f = new File(path);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int n;
                    while ((n = fis.read(b)) != -1) {
                        baos.write(b, 0, n);
                    }
                    baos.close();
                    result = baos.toByteArray();
                } finally {
                    // fis is closed in finally, so a read failure still releases the file before
                    // the outer catch logs it.
                    fis.close();
                }
            }
        } catch (IOException e) {
            LogUtils.logErrorTagged(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Creates the folder and its parents if needed, then writes the buffer to folder/fileName,
     * replacing any existing content. The returned File is non-null once its path is built, even
     * if the write then fails, so a non-null result does not mean success.
     */
    public File writeFileBytes(byte[] buffer, String folder, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(folder);
            if (!dir.exists()) {
                //判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(folder + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);
        } catch (Exception e) {
            LogUtils.logErrorTagged(TAG, e.getMessage(), e);
        } finally {
            if (bos != null) {
                try {
                    // Closing bos flushes its buffered bytes and also closes fos, so the later
                    // fos.close has no further effect.
                    bos.close();
                } catch (IOException e1) {
                    LogUtils.logErrorTagged(TAG, e1.getMessage(), e1);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    LogUtils.logErrorTagged(TAG, e1.getMessage(), e1);
                }
            }
        }
        return file;
    }

    /**
     * Returns true only after every byte is copied. It returns false if the source is missing or
     * is not a regular file, if the target exists and overwrite is false, if the target's parent
     * folder cannot be created, or if an IOException occurs.
     */
    public static boolean copyFile(String source, String target, boolean overwrite) {
        File sourceFile = new File(source);
        // 判断源文件是否存在
        if (!sourceFile.exists()) {
            LogUtils.logErrorNamed(TAG, "源文件：" + source + "不存在！");
            return false;
        } else if (!sourceFile.isFile()) {
            LogUtils.logErrorNamed(TAG, "复制文件失败，源文件："
                    + source + "不是一个文件！");
            return false;
        }

        File targetFile = new File(target);
        // 判断目标文件是否存在
        if (targetFile.exists()) {
            // The result of delete is not checked; opening the FileOutputStream below truncates an
            // existing target in any case.
            if (overwrite) {
                // 删除已经存在的目标文件
                new File(target).delete();
            } else {
                return false;
            }
        } else {
            // 如果目标文件所在目录不存在，则创建目录
            if (!targetFile.getParentFile().exists()) {
                // 如果目标文件所在的目录不存在，则创建父目录
                if (!targetFile.getParentFile().mkdirs()) {
                    return false;
                }
            }
        }

        // 准备复制文件
        // 读取的位数
        int readByte = 0;
        InputStream ins = null;
        OutputStream outs = null;
        try {
            // 打开源文件
            ins = new FileInputStream(sourceFile);
            // 打开目标文件的输出流
            outs = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            // 一次读取1024个字节，当readByte为-1时表示文件已经读完
            while ((readByte = ins.read(buf)) != -1) {
                // 将读取的字节写入输出流
                outs.write(buf, 0, readByte);
            }
            // finally still runs before the caller sees true, and a failure while closing is only
            // logged and does not change this result.
            return true;
        } catch (IOException ex) {
            LogUtils.logErrorTagged(TAG, ex.getMessage(), ex);
        } finally {
            // 关闭所有的文件流
            try {
                if (outs != null) {
                    outs.close();
                }

                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                LogUtils.logErrorTagged(TAG, e.getMessage(), e);
            }
        }

        return false;
    }
}
