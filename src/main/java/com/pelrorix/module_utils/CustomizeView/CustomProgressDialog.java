/*
 * Progress dialog that uses a custom style by default, shows a loading drawable and cannot be
 * cancelled by the user.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.pelrorix.module_utils.R;

public class CustomProgressDialog extends ProgressDialog {

	private Context mContext;

	public CustomProgressDialog(Context context) {
		super(context, R.style.theme_customer_progress_dialog);
		this.mContext = context;
	}

	/**
	 * A caller-supplied theme replaces the default style, but onCreate still applies the loading
	 * drawable and blocks cancelling.
	 */
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIndeterminateDrawable(mContext.getResources().getDrawable(
				R.drawable.net_progress_loading));
		// Back presses and outside taps will not dismiss it, so the caller must call dismiss.
		setCancelable(false);
		
	}
	
	/**
	 * Returns the shown dialog so the caller keeps the reference needed to dismiss it.
	 */
	public static CustomProgressDialog show(Context context, String message) {

		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
	
}
