/*
 * Presets a ProgressDialog to a cancelable horizontal bar that starts at zero with a fixed
 * message, and defines a delegate interface with matching show, update, dismiss and
 * cancel-listener calls.
 */
package com.ralnenex.framework.updates;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Horizontal progress dialog shown while a download is running.
 */
public class DownloadProgressDialog extends ProgressDialog
{
	public DownloadProgressDialog(Activity activity)
	{
		super(activity);
		this.setMessage("Downloading...");
		this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.setProgress(0);
		this.setCancelable(true);
	}

	public interface DownloadProgressDelegate
	{
		public void showProgress();

		public void dismissProgress();

		public void updateProgress(int progress);

		public void setOnCancelListener(DialogInterface.OnCancelListener listener);
	}
}
