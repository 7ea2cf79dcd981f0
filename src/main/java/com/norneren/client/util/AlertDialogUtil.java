/*
 * Wraps one AlertDialog built at construction; the setters configure it and show displays it.
 */
package com.norneren.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirmation dialog with a title, a message, and OK and cancel buttons whose listeners get the
 * button that was pressed.
 */
public class AlertDialogUtil {
	private AlertDialog dialog;

	public AlertDialogUtil(Context context) {
		dialog = new AlertDialog.Builder(context).create();
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setTitle(int resId) {
		dialog.setTitle(resId);
	}

	public void setContent(String content) {
		dialog.setMessage(content);
	}

	public void setContent(int resId) {
		// The resource is resolved through the dialog's own context.
		dialog.setMessage(dialog.getContext().getString(resId));
	}

	public void setConfirmClickListener(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setCancelClickListener(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	/**
	 * Turns the dialog's callback into a View callback by passing the dialog's Button for that
	 * slot; AlertDialog dismisses itself after the click as usual.
	 */
	private void setButton(final int which, String text, final View.OnClickListener listener) {
		dialog.setButton(which, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				// listener is not checked, so a null listener fails only when the button is
				// pressed.
				listener.onClick(dialog.getButton(which));
			}
		});
	}

	public void setNoCancel() {
		// Back key and outside touches then leave the dialog open; only a button or cancel closes
		// it.
		dialog.setCancelable(false);
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}
}
