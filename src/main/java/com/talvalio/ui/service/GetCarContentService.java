/*
 * Background service that runs loading tasks on command. onStartCommand reads the "command" extra
 * and starts one of four loads: the home-page config, a car violation outline refresh, the car
 * list or the app settings. It passes the "event" extra along as state. When the home-page load
 * succeeds, resource models are scanned, and each outdated or uncached zip resource is downloaded
 * into the HTML cache. Each one is then unzipped into a folder named after it, and its local
 * version is set to the server version. The home-page, download and unzip callbacks are fields of
 * this instance and chain through it.
 */
package com.talvalio.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.task.AppSettingsTask;
import com.talvalio.common.task.FileDownloadTask;
import com.talvalio.common.task.LoadAppUiConfigTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.task.ViolationOutlineTask;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.manager.AppSettingModelManager;
import com.talvalio.util.resource.CacheFiles;
import com.talvalio.util.resource.zip.ZipExtractTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台加载任务服务
 */
public class GetCarContentService extends Service {
    protected static final String logTag = "GetCarContentService";

    /**
     * Gets one true entry for each homePageData command; nothing here removes entries.
     */
    private List<Boolean> homePageRequests = new ArrayList<Boolean>();
    /**
     * Set in onCreate and passed to tasks as their context, so tasks must be created after
     * onCreate.
     */
    private Service service;

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    public void requestHomePageData(String carId) {
        LoadAppUiConfigTask homePageRequest = new LoadAppUiConfigTask(
                homePageListener, service, carId);
        homePageRequest.execute();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is passed straight to the superclass, and no command runs.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        String command = intent.getStringExtra("command");
        String state = intent.getStringExtra("event");
        LogUtils.logDebugTagged(logTag, "service get info=" + command);
        if ("homePageData".equals(command)) {// 请求首页数据
            requestHomePageData(state);
            homePageRequests.add(true);
        } else if ("getCarsViolationOutline".equals(command)) {// 刷新车辆违章概览
            String carId = intent.getStringExtra("carId");
            requestCarViolationOutline(state, carId);
        } else if("getCarList".equals(command)){ // 请求车列表
            requestCarList(state);
        } else if("baseSetting".equals(command)){
            requestBaseSettings();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestBaseSettings() {
        // Settings and violation-outline loads are skipped while their task's running flag is set.
        // Car list and home-page loads start a new task on every command.
        if (!AppSettingsTask.running) {
            new AppSettingsTask(null).execute();
        }
    }

    private void requestCarList(String state) {
        LoadCarListTask loadCarListTask = new LoadCarListTask();
        loadCarListTask.execute(state);
    }

    private void requestCarViolationOutline(String state, String carId) {
        if (!ViolationOutlineTask.running) {
            new ViolationOutlineTask().execute(state, carId);
        }
    }

    /**
     * 下载资源
     *
     * @param url 资源url
     * @param fileName 资源文件名
     */
    private void downloadResource(String url, String fileName){
        String destDir = FileUtils.getHtmlCacheDir().getAbsolutePath();
        FileDownloadTask downloadTask = new FileDownloadTask(url, destDir, fileName, downloadListener);
        downloadTask.execute();
    }
    // 回调函数，将zip包下载到本地成后调用解压方法
    FileDownloadTask.DownloadCallback downloadListener = new FileDownloadTask.DownloadCallback() {
        @Override
        public void onDownloaded(long result, String fileName) {
            // A zero result or an empty file name counts as a failed download, and nothing is
            // unzipped.
            if (0 != result && !"".equals(fileName)) {
                unzipResource(fileName);
            }
        }
    };

    /**
     * 解压静态资源
     *
     * @param fileName 资源文件名
     */
    public void unzipResource(String fileName){
        String filePath = CacheFiles.resolveCachedPath(fileName);
        if (!"".equals(filePath)) {
            String toFilePath = FileUtils.getHtmlCacheDir().getAbsolutePath();
            // For "home.zip", split gives ["home"], so extraction goes to <html cache>/home. That
            // folder is deleted first, so files from an older version do not remain beside the new
            // ones.
            if (fileName.contains(".zip")){
                String[] filenames = fileName.split(".zip");
                // Catches a name such as ".zip", whose split leaves no pieces.
                if (filenames.length < 1) {
                    LogUtils.logErrorNamed(logTag, "the file name:" + fileName + " error");
                    return;
                }
                toFilePath += "/" + filenames[0];
                CacheFiles.deleteCachedFile(toFilePath);
                ZipExtractTask unzipTask = new ZipExtractTask(filePath,
                        toFilePath, service, true,
                        fileName, resourceUnzipListener);
                unzipTask.execute();
            }
        }
    }
    // 解压完成后回调
    ZipExtractTask.ExtractListener resourceUnzipListener = new ZipExtractTask.ExtractListener() {
        @Override
        public void onFinished(boolean success, String destDir) {
            // Only a successful extraction updates the stored local version. After a failure the
            // versions still differ, so the next check downloads again.
            if (success) {
                markResourceUpdated(destDir);
            }
        }
    };

    /**
     * 首页数据加载完成后的回调，成功时检测是否需要向资源服务器请求最新的资源文件
     */
    LoadAppUiConfigTask.Callback homePageListener = new LoadAppUiConfigTask.Callback() {
        @Override
        public void onResult(boolean success) {

            waitHomePageReady();

            if (success) {
                // 检查是否需要刷新资源
                checkResourceUpdates();
            }
        }
    };

    /**
     * 遍历首页请求记录，遇到已发出的请求即停止
     */
    private void waitHomePageReady() {
        for (Boolean requested : homePageRequests) {
            if (requested) {
                return;
            }
        }
    }

    /**
     * 检测是否需要向资源服务器请求资源
     */
    protected void checkResourceUpdates() {
        // 先查找需要更新的资源
        List<AppSettingModel> modelList = new ArrayList<AppSettingModel>();
        String[] modelIds = new String[]{
                "30",
                "31",
                "32",
                "33",
        };
        // Only model IDs "30" to "33" are scanned. Within them, only models with a non-empty
        // resource version and action "4" are considered.
        for(int i = 0; i < modelIds.length; i++) {
            modelList = AppSettingModelManager.getModelByModelId(modelIds[i]);
            for (AppSettingModel model : modelList) {
                String resVersion = model.getResourceVersion();
                String resLocalVersion = model.getResourceLocalVersion();
                String resName = model.getResourceName();
                String action = model.getAction();
                if (TextUtils.isEmpty(resVersion) || !"4".equals(action)) {
                    continue;
                }
                // 若资源版本一致且存在，则不需要重新下载
                if (!resVersion.equals(resLocalVersion)){//服务器资源版本与本地版本不一致，需下载
                    downloadResource(model.getResourceUrl(), resName);
                }else{
                    if (!resName.contains(".zip")) {
                        continue;
                    }
                    String[] filenames = resName.split(".zip");
                    if (!CacheFiles.isCached(filenames[0] + "/index.html")) {//服务器资源版本与本地版本一致，但本地未下载,需下载
                        downloadResource(model.getResourceUrl(), resName);
                    }
                }
            }
        }
    }

    /**
     * 解压完成，更新当前资源的本地版本
     * @param name 资源名
     */
    protected void markResourceUpdated(String name) {
        List<AppSettingModel> modelList = new ArrayList<AppSettingModel>();
        String[] modelIds = new String[]{
                "30",
                "31",
                "32",
                "33",
        };
        for(int i = 0; i < modelIds.length; i++) {
            modelList = AppSettingModelManager.getModelByModelId(modelIds[i]);
            for (AppSettingModel model : modelList) {
                String resVersion = model.getResourceVersion();
                String resLocalVersion = model.getResourceLocalVersion();
                String resName = model.getResourceName();
                String action = model.getAction();

                // The first model whose resource name equals name gets its server version saved as
                // its local version. The search stops there, so later models with the same name
                // keep their old local version.
                if (name.equals(resName)) {
                    model.setResourceLocalVersion(resVersion);
                    AppSettingModelManager.updateModel(model);
                    return;
                }
            }
        }
    }
}
