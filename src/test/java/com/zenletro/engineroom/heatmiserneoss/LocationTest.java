/*
 * Drives the app under Robolectric through the location list, against the server state and cloud
 * inherited from CloudTest. Each test seeds that state, logs in or launches, then picks, removes
 * or leaves a location. It then asserts which activity the app driver reached and what the state
 * now holds. A later start is prepared by storing config entries before launch. Server failure
 * comes from stopping the cloud, marking a hub offline, or pointing the server setting at a local
 * HTTP server that answers with a Wi-Fi sign-in page.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.State;

/** Locations: the list, entering one, removing one, logging out, an offline hub, the later start. */
public class LocationTest extends CloudTest {

	/**
	 * Adds a second location owned by the test user with exactly one zone, so entering it takes
	 * the one-zone path. The list then holds Home and Flat, which is why the removal test selects
	 * spinner position 1.
	 */
	State.Location addFlat() {
		State.Location flat = new State.Location();
		flat.id = "0A00000000F1";
		flat.name = "Flat";
		flat.owner = USER;
		state.locations.put(flat.id, flat);
		state.addZone(flat, "0B00000000F1", "Studio");
		return flat;
	}

	@Test
	public void enteringALocationWithSeveralZonesShowsTheGrid() {
		logIn();
		Activity grid = enter("Home");
		assertEquals(HeatMiserActivity.class, grid.getClass());
		// Three cells, one per zone Home starts with; the zone tests in PairingTest rely on the
		// same count of three.
		assertEquals(3, ((GridView) grid.findViewById(R.id.gridTemps)).getAdapter().getCount());
	}

	@Test
	public void enteringALocationWithOneZoneShowsItsRoom() {
		addFlat();
		logIn();
		Activity room = enter("Flat");
		assertEquals(HMRoomDetails.class, room.getClass());
		// Read with a false default, so the test fails if the extra is missing rather than just
		// present with another value.
		assertTrue(room.getIntent().getBooleanExtra("singlestat", false));
		assertEquals("Studio", text(R.id.txtRoomName));
	}

	/** A later start: terms accepted and the account remembered; the splash logs in with it. */
	Activity launchRemembered() {
		// Stored before launch so the splash finds them when it starts.
		HMUtils.storeConfigEntry(RuntimeEnvironment.getApplication(), "VERIFIED", "DONE");
		HMUtils.storeConfigEntry(RuntimeEnvironment.getApplication(), "USERNAME", USER);
		HMUtils.storeConfigEntry(RuntimeEnvironment.getApplication(), "PASSWORD", PASSWORD);
		app.launch();
		// Lets 3 s of the app's scheduled work run, enough for the splash to move on, then returns
		// the screen it reached.
		return app.run(3000);
	}

	@Test
	public void laterStartLogsInByItselfAndEntersTheRememberedLocation() {
		Activity locations = launchRemembered();
		assertEquals(HMLocations.class, locations.getClass());

		((CheckBox) locations.findViewById(R.id.txtSetType)).setChecked(true);
		enter("Home");
		assertEquals(HUB, HMUtils.getConfigEntry(locations, "autologin", ""));

		// A second driver launches the app again; with autologin stored, it lands on the grid
		// rather than the list.
		AppDriver later = new AppDriver();
		later.launch();
		assertEquals(HeatMiserActivity.class, later.run(3000).getClass());
	}

	/** The remembered password was changed elsewhere: the start opens the log-in screen, where the new one gets in. */
	void laterStartWithAChangedPassword() {
		// Changes only the server's copy, so the password remembered on the device is now refused.
		state.account(USER).password = "newpass1";
		assertEquals(HMLogin.class, launchRemembered().getClass());
		type(R.id.editPassword, "newpass1");
		assertEquals(HMLocations.class, app.click(R.id.btnLogin).getClass());
		// Only one activity is left on the stack, so the log-in screen does not stay behind the
		// list.
		assertEquals(1, app.stack.size());
	}

	@Test
	public void laterStartWithARefusedPasswordOpensTheLogIn() {
		laterStartWithAChangedPassword();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void laterStartWithARefusedPasswordOpensTheLogInOnATablet() {
		laterStartWithAChangedPassword();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void laterStartOnATabletWithTheServerDownOpensTheLogIn() {
		// With the cloud stopped, the remembered log-in cannot connect, which gives the connection
		// toast checked below.
		cloud.stop();
		assertEquals(HMLogin.class, launchRemembered().getClass());
		assertEquals("Login failed please check your internet connection", toast());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void laterStartOnATabletGivenAWifiSignInPageOpensTheLogIn() throws Exception {
		// Port 0 lets the system choose a free loopback port, read back through getAddress for the
		// server setting.
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 200 with a sign-in page instead of the server's replies, as a Wi-Fi
		// portal would.
		portal.createContext("/", ex -> {
			byte[] page = "<html>Sign in to use this Wi-Fi</html>".getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		// Points the app's server setting at the portal for this start.
		System.setProperty(HMPairingActivity.SERVER_SETTING, "http://127.0.0.1:" + portal.getAddress().getPort());
		try {
			assertEquals(HMLogin.class, launchRemembered().getClass());
		} finally {
			// Stopped in finally so the port is released even when the assertion fails.
			portal.stop(0);
		}
	}

	@Test
	public void removingAnOwnedLocationTakesItOffTheList() {
		addFlat();
		Activity locations = logIn();
		((Spinner) locations.findViewById(R.id.spinDropDown)).setSelection(1);
		app.click(R.id.btnRemoveLocation);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnConfirm).performClick();
		// The confirm click only queues work, so run(0) flushes it before the checks.
		app.run(0);
		// Removal clears the owner rather than deleting the location, and the refetched list then
		// holds only Home.
		assertNull(state.location("0A00000000F1").owner);
		assertEquals(1, ((Spinner) app.current().findViewById(R.id.spinDropDown)).getCount());
	}

	@Test
	public void removingTheLastLocationLeavesNoRemoveButton() {
		logIn();
		app.click(R.id.btnRemoveLocation);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		app.run(0);
		// With no location left, the list shows its empty view and hides the remove button.
		assertTrue(app.current().findViewById(R.id.empty).isShown());
		assertFalse(app.current().findViewById(R.id.btnRemoveLocation).isShown());
	}

	@Test
	public void aListThatCannotBeFetchedOpensTheLogIn() {
		logIn();
		app.click(R.id.btnRemoveLocation);
		// Stopped between opening and confirming the dialog, so whatever the app sends on confirm
		// finds no server, and it ends on the log-in screen.
		cloud.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertEquals(HMLogin.class, app.run(0).getClass());
		assertEquals("Login failed please check your internet connection", toast());
	}

	@Test
	public void logOutFromTheListOrTheGridAndLogInAgainShowsTheList() {
		logIn();
		Activity login = app.click(R.id.btnLogout);
		assertEquals(HMLogin.class, login.getClass());
		// Logging out from the list or from the grid menu opens log-in with the skip extra.
		assertTrue(login.getIntent().hasExtra("skip"));
		type(R.id.editPassword, PASSWORD);
		Activity locations = app.click(R.id.btnLogin);
		((CheckBox) locations.findViewById(R.id.txtSetType)).setChecked(true);
		enter("Home");
		app.click(R.id.btnMenu);
		login = app.click(R.id.tblRowLogout);
		assertEquals(HMLogin.class, login.getClass());
		assertTrue(login.getIntent().hasExtra("skip"));
		type(R.id.editPassword, PASSWORD);
		assertEquals(HMLocations.class, app.click(R.id.btnLogin).getClass());
		// Running 1 s more checks that the list stays rather than moving on by itself.
		assertEquals(HMLocations.class, app.run(1000).getClass());
	}

	@Test
	public void anOfflineHubOpensTheOfflineScreenWhichSwitchesLocationOrLogsOut() {
		// Marks Home's hub offline before log-in, so entering Home opens the offline screen
		// instead of the grid.
		cloud.setOffline(HUB, true);
		logIn();
		assertEquals(HMOffline.class, enter("Home").getClass());
		app.click(R.id.btnMenu);
		assertEquals(HMLocations.class, app.click(R.id.tblRowSwitchLocations).getClass());
		assertEquals(HMOffline.class, enter("Home").getClass());
		app.click(R.id.btnMenu);
		assertEquals(HMLogin.class, app.click(R.id.tblRowLogout).getClass());
		// The log-in screen reached from the offline menu stays open.
		assertFalse(app.current().isFinishing());
	}
}
