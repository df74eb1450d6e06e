/*
 * Reacts to a download broadcast: when the download id equals LorlaRaApplication.APP_FILE, it
 * looks the download up in DownloadManager, reads its local file name and starts the package
 * installer on that file.
 */
package com.lorlara.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lorlara.sqwyldboss.LorlaRaApplication;

import java.io.File;

public class DownloadFileReciver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches APP_FILE only if that field holds -1.
        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (LorlaRaApplication.APP_FILE==reference){
        	DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        	DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        	myDownloadQuery.setFilterById(reference);

        	Cursor myDownload = downloadManager.query(myDownloadQuery);
        	if (myDownload.moveToFirst()) {
        		int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

        		String fileName = myDownload.getString(fileNameIdx);
        		// prompt to install the downloaded apk
        		Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        		// NEW_TASK is needed because the receiver's context is not an activity.
        		promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		promptInstall.setAction(Intent.ACTION_VIEW);
        		File file = new File(fileName);
        		promptInstall.setDataAndType(Uri.fromFile(file),
        				"application/vnd.android.package-archive");
        		context.startActivity(promptInstall);
        	}
        	// The cursor is closed whether or not a row was found.
        	myDownload.close();
        }
    
	}

}
