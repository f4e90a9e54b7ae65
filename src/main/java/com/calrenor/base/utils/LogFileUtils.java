/*
 * Deletes the app's log file from the public Downloads directory, named after the configured
 * prefix.
 */
package com.calrenor.base.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.calrenor.base.entity.AppConfig;

import java.io.File;

public class LogFileUtils {
    /**
     * The number of bytes in one mebibyte, 1024 times 1024.
     */
    static long oneMegabyte = 1048576;

    public static void deleteLogFile(){
        // Any exception, such as one from missing storage access, is swallowed, so callers get no
        // failure signal.
        try {
            String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

            // A null or empty prefix falls back to log.log, and a prefix of app gives app.log.
            String filePath = TextUtils.isEmpty(AppConfig.getInstance().logFilePrefix) ? "log.log" : AppConfig.getInstance().logFilePrefix + ".log";

            File file = new File(directory, filePath);
            if (file.exists()) {
                file.delete();
            }
        }catch (Exception e){
        }
    }
}
