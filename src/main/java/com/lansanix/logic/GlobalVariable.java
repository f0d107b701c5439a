/*
 * Resolves and creates the app's working directories once at startup and hands them out through
 * getters. init stores the context, initialises PreferenceTools, then builds log, temp, api-cache
 * and config directories in app-private storage. It puts the picture cache on external storage
 * when that is mounted and falls back to private storage otherwise, and puts a cache path on
 * external storage only. It ends by pruning old files from the api and picture caches. Each built
 * path ends with a separator, so callers append file names directly, and the getters return null
 * until init has run.
 */
package com.lansanix.logic;

import android.content.Context;
import android.os.Environment;

import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;
import com.lansanix.utils.PreferenceTools;

import java.io.File;

public class GlobalVariable {

    private static GlobalVariable globalEnv;

    private static final String TAG = "GlobalEnv";
    /**
     * app的上下文
     */

    private Context appContext = null;
    /**
     * 日志的路径
     */
    private String logPath;

    /**
     * 配置信息的路径
     */
    private String configPath;
    /**
     * 临时文件目录
     */
    private String tempPath;

    /**
     * 图片缓存
     */
    private String picCachePath;

    /**
     * api 请求缓存
     */
    private String apiCachePath;

    /**
     * 临时缓存
     */
    private String tempCache;

    /**
     * 根目录名称
     */
    public static final String ROOT_DIR_NAME = "StockKeeper";

    //构造
    private GlobalVariable() {

    }

    public static GlobalVariable getInstance() {
        if (globalEnv == null) {
            globalEnv = new GlobalVariable();
        }

        return globalEnv;
    }


    /**
     * 初始化全局变量
     *
     * @param context 程序TOP活动的上下文
     * @return 0 成功
     */
    public int init(Context context) {

        // The context is kept for the life of the singleton.
        appContext = context;
        PreferenceTools.getInstance().init(appContext);

        //日志文件路径
        logPath = buildPrivateDataDir(appContext, "log");
        Logger.i(TAG, "logPath:" + logPath);

        //临时文件路径
        tempPath = buildPrivateDataDir(appContext, "tmp");
        Logger.i(TAG, "tempPath:" + tempPath);

        picCachePath = autoBuildCustomPath(appContext, "pic");
        Logger.i(TAG, "picCachePath:" + picCachePath);

        //api 请求缓存路径
        apiCachePath = buildPrivateDataDir(appContext, "api");
        Logger.i(TAG, "apiCachePath:" + apiCachePath);

        //配置文件路径
        configPath = buildPrivateDataDir(appContext, "config");
        Logger.i(TAG, "configPath:" + configPath);

        //临时Cache
        tempCache = buildSdcardPath("cache");
        Logger.i(TAG, "configPath:" + tempCache);

        clearApiOldCache();
        clearPicOldCache();
        return 0;
    }

    /**
     * 清除api的老Cache
     */
    public void clearApiOldCache() {
        // Deletes api cache files older than one hour: 1 × 60 × 60 × 1000 = 3,600,000 ms before
        // now.
        IOTools.deletePathFilesOldFile(apiCachePath, System.currentTimeMillis() - 1 * 60 * 60 * 1000);
    }


    /**
     * 清除图片的老Cache
     */
    public void clearPicOldCache() {
        // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in int, so this
        // int arithmetic does not overflow.
        IOTools.deletePathFilesOldFile(picCachePath, System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000);
    }

    public String getLogPath() {
        return logPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public String getPicCachePath() {
        return picCachePath;
    }

    public String getApiCachePath() {
        return apiCachePath;
    }

    public String getConfigPath() {
        return configPath;
    }

    /**
     * Blank when external storage was not mounted at init, since this path has no private-storage
     * fallback.
     */
    public String getTempCache() {
        return tempCache;
    }

    private String buildSdcardPath(String name) {
        /**
         * sdcard是否存在 判断SDcard是否存在
         */
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Stays empty when external storage is not mounted; autoBuildCustomPath tests for that.
        String path = "";
        if (sdCardExist) {
            // For name "pic", this gives the external storage root followed by StockKeeper, then
            // pic, with a trailing separator.
            path = Environment.getExternalStorageDirectory().toString() + File.separator + ROOT_DIR_NAME + File.separator + name + File.separator;

            File file = new File(path);
            if (!file.exists()) {
                // mkdirs also creates the StockKeeper parent when it is missing.
                file.mkdirs();
            }
        }

        return path;
    }

    private String autoBuildCustomPath(Context context, String pathName) {
        String path = buildSdcardPath(pathName);
        // The fallback runs only when buildSdcardPath found no mounted card and returned the blank
        // path.
        if (path == null || path.length() == 0) {
            path = buildPrivateDataDir(context, pathName);
        }

        return path;
    }

    private String buildPrivateDataDir(Context context, String pathName) {
        // Context.getDir creates the directory in the app's private data if it is missing, and a
        // trailing separator is appended.
        return context.getDir(pathName, Context.MODE_PRIVATE).toString() + File.separator;
    }
}
