/*
 * Shows an indeterminate progress dialog with a message that can be set through init before the
 * dialog is created. Back presses cannot dismiss it; they are passed to the host activity's
 * onCancel, if the activity implements the listener interface.
 */
package com.bratebex.listen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

public class ProgressDialogFragment extends DialogFragment {
	/**
	 * Remains null when the host activity does not implement the listener; back presses are then
	 * swallowed silently.
	 */
	private ProgressDialogListener mListener;
	private String message = "Loading...";
	private ProgressDialog dialog;

	/**
	 * Only takes effect if called before onCreateDialog reads the message.
	 */
	public void init(String m) {
		message = m;
	}

	public interface ProgressDialogListener {
		public void onCancel(DialogFragment d);	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ProgressDialogListener)
			mListener = (ProgressDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// Combined with the key listener, this leaves dismissal to the host's onCancel or to other
		// code.
		dialog.setCancelable(false);
		DialogInterface.OnKeyListener ol = new DialogInterface.OnKeyListener() {
			// The back key notifies the listener instead of dismissing the dialog
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { 
					if (mListener != null)
						mListener.onCancel(ProgressDialogFragment.this);
					return true;
				} else {
					return false; // pass on to be processed as normal
				}
			}
		};
		dialog.setOnKeyListener(ol);
		return dialog;
	}
}
