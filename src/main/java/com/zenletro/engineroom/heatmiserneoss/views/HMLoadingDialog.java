package com.zenletro.engineroom.heatmiserneoss.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog that tells the user to wait while a call is under way.
 */
public class HMLoadingDialog extends Dialog {
	public TextView loadingText;

	public HMLoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingText = new TextView(context);
		loadingText.setText("Loading...");
		loadingText.setPadding(40, 40, 40, 40);
		setContentView(loadingText);
	}
}
