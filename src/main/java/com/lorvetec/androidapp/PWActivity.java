/*
 * Base activity that answers the shared network-error and unavailable dialogs. Cancel closes the
 * screen, and subclasses must override retry.
 */
package com.lorvetec.androidapp;

import android.app.Activity;
import android.app.Dialog;

public abstract class PWActivity extends Activity implements Dialogs.DialogResultHandler {
	public void onCancel() {
		finish();
	}

	public void onRetry() {
		throw new AssertionError("not implemented");
	}

	/**
	 * Returns null for any other dialog id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == Dialogs.DIALOG_NETWORK_ERROR) {
			return Dialogs.getNetworkErrorDialog(this, this);
		} else if (id == Dialogs.DIALOG_UNAVAILABLE) {
			return Dialogs.getUnavailableDialog(this, this);
		}
		return null;
	}
}
