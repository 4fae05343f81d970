/*
 * Launches the app with a fresh AppDriver and checks the splash, terms and intro flow, on a phone
 * and on an xlarge landscape screen, where the tablets package's screens appear instead. Accepting
 * the terms stores VERIFIED as DONE in the config, and a later launch then goes from the splash
 * straight to the intro. The intro's two buttons lead to sign-up and log-in.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The first start: terms, intro, and the way to sign-up or log-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTermsThenIntroAndLaterStartsSkipTheTerms() {
		AppDriver app = new AppDriver();
		assertEquals(HMSplash.class, app.launch().getClass());
		// The splash hands over to the terms web view after 3000 ms.
		Activity terms = app.run(3000);
		assertEquals(HMWebView.class, terms.getClass());

		((CheckBox) terms.findViewById(R.id.chkAccept)).setChecked(true);
		Activity intro = app.run(0);
		assertEquals(HMIntro.class, intro.getClass());
		assertEquals("DONE", HMUtils.getConfigEntry(intro, "VERIFIED", ""));
		assertTrue(intro.findViewById(R.id.btnCreate).isShown());
		assertTrue(intro.findViewById(R.id.btnUser).isShown());

		AppDriver again = new AppDriver();
		again.launch();
		assertEquals(HMIntro.class, again.run(3000).getClass());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletScreenTakesTheTabletScreens() {
		AppDriver app = new AppDriver();
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMSplash.class, app.launch().getClass());
		Activity terms = app.run(3000);
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMWebView.class, terms.getClass());
		((CheckBox) terms.findViewById(R.id.chkAccept)).setChecked(true);
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMIntro.class, app.run(0).getClass());
	}

	@Test
	public void introLeadsToSignUpAndToLogIn() {
		// Starts from an empty stored USERNAME.
		HMUtils.storeConfigEntry(RuntimeEnvironment.getApplication(), "USERNAME", "");
		AppDriver app = new AppDriver();
		app.start(new android.content.Intent(RuntimeEnvironment.getApplication(), HMIntro.class));
		assertEquals(HMSignup.class, app.click(R.id.btnCreate).getClass());

		// A second driver gives the log-in path its own fresh start from the intro.
		AppDriver other = new AppDriver();
		other.start(new android.content.Intent(RuntimeEnvironment.getApplication(), HMIntro.class));
		Activity login = other.click(R.id.btnUser);
		assertEquals(HMLogin.class, login.getClass());
		assertTrue(login.findViewById(R.id.editUsername).isShown());
		assertTrue(login.findViewById(R.id.editPassword).isShown());
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
	}
}
