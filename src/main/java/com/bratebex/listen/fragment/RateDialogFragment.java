package com.bratebex.listen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Three-way rating prompt that can only be closed through one of its buttons.
 */
public class RateDialogFragment extends DialogFragment {
	/**
	 * Assigned in onAttach from the host activity, so the host must implement RateDialogListener
	 * or attaching throws.
	 */
	public RateDialogListener mListener;
	private String titleText = null;
	private String messageText = null;
	private String yesText = null;
	private String noText = null;
	private String laterText = null;
	
	/**
	 * The setters must be called before onCreateDialog reads these fields. They are not saved in
	 * the instance state.
	 */
	public void setRateTitle(String str) {
		titleText = str;
	}

	public void setRateMessage(String str) {
		messageText = str;
	}

	public void setRateYes(String str) {
		yesText = str;
	}
	
	public void setRateNo(String str) {
		noText = str;
	}

	public void setRateLater(String str) {
		laterText = str;
	}

	public interface RateDialogListener {
		public void onRateYesClick();
		public void onRateNoClick();
		public void onRateLaterClick();
	}	
	
	// Override the Fragment.onAttach() method to instantiate the RateDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the RateDialogListener so we can send events to the host
			mListener = (RateDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement RateDialogListener");
		}
	}	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(titleText);
		builder.setMessage(messageText);
		builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mListener.onRateYesClick();
			}
		});
		// "No" is placed on the neutral button and "Later" on the negative button.
		builder.setNeutralButton(noText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mListener.onRateNoClick();
			}
		});
		builder.setNegativeButton(laterText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mListener.onRateLaterClick();
			}
		});
		AlertDialog rateDialog = builder.create();
		// With cancelling and outside touches both disabled, every close goes through one of the
		// three listener callbacks. The fragment's own flag is the one it applies to its dialog.
		setCancelable(false);
		rateDialog.setCanceledOnTouchOutside(false);
		return rateDialog;
	}

}
