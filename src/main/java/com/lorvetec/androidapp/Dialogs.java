/*
 * Builds two alert dialogs and routes their button presses to a caller-supplied
 * DialogResultHandler through ClickListener. The positive button calls onRetry, while the negative
 * and neutral buttons call onCancel.
 */
package com.lorvetec.androidapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {
	public static final int DIALOG_NETWORK_ERROR = 0;
	public static final int DIALOG_UNAVAILABLE = 1;

	public static interface DialogResultHandler {
		public void onRetry();

		public void onCancel();
	}

	public static AlertDialog getNetworkErrorDialog(Context ctx, DialogResultHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.network_error_title);
		builder.setMessage(R.string.network_error_message);
		builder.setPositiveButton(R.string.retry, new ClickListener(handler));
		builder.setNegativeButton(R.string.cancel, new ClickListener(handler));
		// Dismissing with Back closes the dialog without calling the handler, because only button
		// clicks reach ClickListener.
		builder.setCancelable(true);
		return builder.create();
	}

	public static AlertDialog getUnavailableDialog(Context ctx, DialogResultHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.unavailable_title);
		builder.setMessage(R.string.unavailable_message);
		builder.setNeutralButton(R.string.go_back, new ClickListener(handler));
		return builder.create();
	}

	private static class ClickListener implements DialogInterface.OnClickListener {
		DialogResultHandler mResultHandler;

		public ClickListener(DialogResultHandler handler) {
			mResultHandler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which carries the button constant; any other value, such as a list item index, is
			// ignored.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				mResultHandler.onRetry();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				mResultHandler.onCancel();
				break;
			default:
				break;
			}
		}
	}
}
