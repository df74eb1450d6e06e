package com.lorlara.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String getFileNameWithoutExtension(String strName) {
        String strRet;
        // Cuts at the first dot, not the last: "a.tar.gz" gives "a" and ".log" gives an empty
        // string.
        int iIndex = strName.indexOf(".");
        if (iIndex >= 0) {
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
        // Any storage state other than "mounted" returns the success text without checking whether
        // the directory exists.
        String status = Environment.getExternalStorageState();
        if (!status.equals("mounted")) {
            return "move file succ,dir is created succ";
        }
        File fileDir2 = new File(dirName);
        if (fileDir2.isDirectory() || fileDir2.mkdirs()) {
            return "move file succ,dir is created succ";
        }
        return "move file failed,dir is not created succ";
    }
}
