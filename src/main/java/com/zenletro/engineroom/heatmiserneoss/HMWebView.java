/*
 * Shows the terms page in a WebView and treats ticking the accept box as agreement. It stores
 * VERIFIED as DONE, which HMSplash checks to skip this screen, then opens the intro and closes.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMWebView extends Activity {
	CheckBox accept;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		final WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("http://www.vendor.example/ssterms.html");
		((CheckBox) findViewById(R.id.chkAccept)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unticking the box does nothing; only a tick records acceptance.
				if (isChecked) {
					HMUtils.storeConfigEntry(HMWebView.this, "VERIFIED", "DONE");
					Intent login = new Intent(HMWebView.this, HMIntro.class);
					startActivity(login);
					finish();
				}
			}
		});

	}
}
