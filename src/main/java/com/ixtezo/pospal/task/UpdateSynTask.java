/*
 * Checks for a newer app version without blocking the UI thread. doInBackground fetches and parses
 * the server's JSON, and onPostExecute, on the UI thread, compares the reported code with the
 * installed versionCode. A download dialog appears only when the server's code is larger, and any
 * failure along the way ends quietly with no dialog.
 */
package com.ixtezo.pospal.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.NetWorkHelper;
import com.ixtezo.pospal.model.AppVersionInfo;
import com.ixtezo.pospal.util.JsonHelper;

import java.io.IOException;

/**
 * Asks the server for the newest app version and, when it is newer than the installed
 * versionCode, offers the download.
 */
public class UpdateSynTask extends AsyncTask<String, Void, AppVersionInfo> {
	/**
	 * Answers {"success":"true","appType":"1","appUrl":"...","appVer":"2","appVerRm":"..."}; appVer
	 * is a versionCode.
	 */
	private static final String UPDATE_URL = "https://www.pay-portal.example/sosoOpen/appVersion?appType=1";

	/**
	 * Kept for the task's whole life so that the result can be shown in this activity's window.
	 */
	private Activity activity;

	public UpdateSynTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected AppVersionInfo doInBackground(String... params) {
		try {
			String body = NetWorkHelper.getResponse(UPDATE_URL, null, "JSON", NetWorkHelper.HTTP_GET);
			return JsonHelper.getUpdateInfoResponse(body);
		} catch (IOException e) {
			Log.e(CommonConstant.TAG, "update check failed", e);
			// Null is the failure signal that onPostExecute checks for.
			return null;
		}
	}

	@Override
	protected void onPostExecute(final AppVersionInfo info) {
		// A finishing activity gets no dialog, because showing one on a closing window can fail.
		if (info == null || activity.isFinishing()) {
			return;
		}
		int newest;
		int installed;
		try {
			newest = Integer.parseInt(info.getAPP_VER());
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (NumberFormatException e) {
			return;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// For example, server "3" with installed 2 shows the dialog, while "2" with installed 2
		// returns here.
		if (newest <= installed) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.update_title)
				.setMessage(info.getAPP_VER_RM())
				.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download opens APP_URL with ACTION_VIEW, which leaves it to whatever
						// app handles that URL.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAPP_URL())));
					}
				})
				.setNegativeButton(R.string.update_later, null)
				.show();
	}
}
