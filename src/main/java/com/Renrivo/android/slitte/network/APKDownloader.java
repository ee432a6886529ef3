package com.Renrivo.android.slitte.network;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Downloads the app's newest cloud build (execute(file name), from R.string.apk_download_URL) with
 * the system's download manager, which shows its progress and offers to open it when done.
 * The result is the download's id, or -1.
 */
public class APKDownloader extends AsyncTask<String, Void, Long> {

	@Override
	protected Long doInBackground(String... _fileNames) {
		try {
			Context context = SlitteApp.getAppContext();
			String fileName = _fileNames[0];
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(context.getString(R.string.apk_download_URL) + fileName))
					.setTitle(context.getString(R.string.location_name))
					.setMimeType("application/vnd.android.package-archive")
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
					.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			return manager != null ? manager.enqueue(request) : -1L;
		} catch (Exception e) {
			Logger.e(e);
			return -1L;
		}
	}
}
