package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.State;

/**
 * A test of the app against the cloud stand-in, started with its seed on a free port and named
 * by the app's server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {
	/**
	 * USER and PASSWORD must match the account in seed.json. HUB is that seed's hub, which the
	 * subclasses look up in state.
	 */
	static final String USER = "demo@example.com", PASSWORD = "demo1234", HUB = "0A0000000001";
	CloudStandIn cloud;
	State state;
	/**
	 * JUnit makes a new instance for each test, so every test gets its own driver.
	 */
	AppDriver app = new AppDriver();

	@Before
	public void startCloud() throws Exception {
		// Port 0 takes a free port. Every test starts from a fresh copy of the seed, so state
		// changes never carry over.
		cloud = CloudStandIn.start(0, "stubs/cloud/seed.json");
		state = cloud.state;
		// Set before any screen opens, so every call the app makes reaches this cloud.
		System.setProperty(HMPairingActivity.SERVER_SETTING, cloud.baseUrl());
		// The app keeps its session in statics, which outlive a test in Robolectric's sandbox.
		HMStatics.locationsList = null;
		HMStatics.token = HMStatics.username = HMStatics.password = HMStatics.device_id = "";
		HMStatics.device = null;
		HMStatics.stateDCB = null;
		HMStatics.roomDetails = null;
		HMUtils.meshStats = null;
	}

	@After
	public void stopCloud() {
		// Without this the next test's cloud would run beside this one.
		cloud.stop();
	}

	Activity open(Class<? extends Activity> screen) {
		return app.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	void type(int id, String text) {
		((TextView) app.current().findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Enters the location of that name from the location list. */
	Activity enter(String name) {
		Spinner spinner = (Spinner) app.current().findViewById(R.id.spinDropDown);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Matched with equals on the whole name. With no match the selection is left alone and
			// the button enters whatever is selected; with several matches the last one wins.
			if (spinner.getItemAtPosition(i).equals(name)) {
				spinner.setSelection(i);
			}
		}
		return app.click(R.id.btnExit);
	}

	/** Logs the seed's account in through the login screen: the location list opens. */
	Activity logIn() {
		open(HMLogin.class);
		type(R.id.editUsername, USER);
		type(R.id.editPassword, PASSWORD);
		return app.click(R.id.btnLogin);
	}
}
