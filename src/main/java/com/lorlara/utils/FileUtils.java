/*
 * Static file helpers: one strips the last extension from a name, the other makes sure a directory
 * exists and returns a status message.
 */
package com.lorlara.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String getFileNameWithoutExtension(String strName) {
        String strRet;
        int iIndex = strName.lastIndexOf(".");
        // A dot at index 0, as in ".profile" (lastIndexOf gives 0), leaves the name unchanged.
        if (iIndex > 0) {
            strRet = strName.substring(0, iIndex);
        } else {
            strRet = strName;
        }
        return strRet;
    }

    public static String createLogDir(String dirName) {
        File fileDir = new File(dirName);
        if (!fileDir.isDirectory() && !fileDir.mkdirs()) {
            fileDir.mkdirs();
        }
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED) && fileDir.isDirectory()) {
            return "move file succ,dir is created succ";
        }
        File fileDir2 = new File(dirName);
        // Otherwise creation is tried again, and the message reflects only whether the directory
        // exists afterwards.
        if (fileDir2.isDirectory() || fileDir2.mkdirs()) {
            return "move file succ,dir is created succ";
        }
        return "move file failed,dir is not created succ";
    }
}
