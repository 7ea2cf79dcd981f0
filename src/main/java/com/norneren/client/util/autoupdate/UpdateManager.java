/*
 * Shows a dialog with the update message that the back key cannot dismiss, so one of its two
 * buttons always decides what happens next. The positive button starts a worker thread that copies
 * the body at apkUrl into the temp file. It then posts back to the main looper to open the package
 * installer on that file. The negative button and any download failure both call logo.whereToGo()
 * when a LogoActivity was passed, so the start sequence resumes; with null, nothing further
 * happens. Every step that touches the UI is posted through a main-looper Handler because the
 * download runs off the main thread.
 */
package com.norneren.client.util.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version: "update" downloads the apk into Util.getTempFileName() and hands it to
 * the installer; "later" or a failed download goes on with the start when a LogoActivity asked,
 * else only closes.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Builds the dialog and starts the installer, so it must be able to host an AlertDialog.
	 */
	private Context mContext;
	private String updateMsg;
	private String apkUrl;

	public UpdateManager(Context context, String updateMsg, String apkUrl) {
		this.mContext = context;
		this.updateMsg = updateMsg;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo(final LogoActivity logo) {
		// setCancelable(false) stops back and outside taps from closing the dialog, so the flow
		// cannot stall without a choice.
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(updateMsg).setCancelable(false)
				.setPositiveButton(R.string.soft_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk(logo);
					}
				})
				.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (logo != null) {
							logo.whereToGo();
						}
					}
				}).show();
	}

	private void downloadApk(final LogoActivity logo) {
		// Bound to the main looper on the caller's thread, so the Runnables posted by the worker
		// run where views and startActivity may be used.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The same temp path is reused on every download, and FileOutputStream truncates
				// any earlier file there.
				final File apk = new File(Util.getTempFileName());
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int len;
					// Copies in 8192-byte chunks until read returns -1 at end of stream; a
					// 5000-byte body takes one pass, a 20000-byte one three.
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							installApk(apk);
						}
					});
				} catch (Exception e) {
					// Any exception from the URL, the connection or the write lands here; the user
					// sees a toast and the start goes on.
					LogUtil.d(TAG, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Util.toast(R.string.soft_update_failed);
							if (logo != null) {
								logo.whereToGo();
							}
						}
					});
				}
			}
		}.start();
	}

	private void installApk(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
