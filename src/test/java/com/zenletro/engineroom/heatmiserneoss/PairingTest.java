/*
 * Drives pairing flows. The test seeds the server state, has the cloud announce a hub or a
 * thermostat, then waits for the screen the app's own threads open in response. Helpers fill in
 * the new-hub form by spinner position. Tests then check what was written back to the location:
 * temperature format, program mode, time zone, clock and zone names. Countdowns are shortened by
 * writing their interval field, directly or by reflection, so they run out within the test's
 * sleeps. Some tests point the server setting at a port with no server, to check that a failed
 * request keeps the current screen.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.Spinner;

import com.zenletro.engineroom.heatmiserneoss.tablets.HMNewDevice;
import com.zenletro.engineroom.heatmiserneoss.tablets.HMSetTime;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.State;

/**
 * Pairing: adding a location (its hub announces itself by UDP), the hub's settings, adding zones
 * (a thermostat announces itself, or joins under a name the hub awaits) and the pairing countdown.
 */
public class PairingTest extends CloudTest {

	/** Waits in real time (up to 6 s) for the app's own threads and timers to open that screen. */
	Activity await(Class<? extends Activity> screen) {
		// At most 30 tries of 200 ms bound the wait at 6 s. The loop stops early once the current
		// screen is an instance of the wanted class. It returns whatever is current either way, so
		// callers assert on its class.
		for (int i = 0; i < 30 && !screen.isInstance(app.current()); i++) {
			app.sleep(200);
		}
		return app.current();
	}

	void select(int spinner, int position) {
		((Spinner) app.current().findViewById(spinner)).setSelection(position);
	}

	int selected(int spinner) {
		return ((Spinner) app.current().findViewById(spinner)).getSelectedItemPosition();
	}

	List<String> listed() {
		// Reads every entry of the location spinner in order, so tests can compare the listed
		// names with a list.
		Spinner spinner = (Spinner) app.current().findViewById(R.id.spinDropDown);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			// Each item is cast to String, so the spinner's adapter must hold strings.
			names.add((String) spinner.getItemAtPosition(i));
		}
		return names;
	}

	/** Add location, a new hub announces itself, its form is filled in (time zone by list position) and sent. */
	State.Announce addHub(String name, int timeZone) {
		logIn();
		// The add-location button opens the countdown from the tablets package.
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMPairingCountdown.class,
				app.click(R.id.btnAddLocation).getClass());
		// Announced only after the countdown is open, so the app is already waiting for it.
		State.Announce hub = cloud.announceHub();
		assertEquals(HMNewDevice.class, await(HMNewDevice.class).getClass());
		type(R.id.editTextTime, name);
		select(R.id.spinTempForm, 1);
		select(R.id.spinProgramForm, 1);
		// Position 2 sends the flow to the set-clock screen; positions 0 and 1 go on to the
		// new-zone screen.
		select(R.id.spinTimeZone, timeZone);
		app.click(R.id.btnNext);
		return hub;
	}

	@Test
	public void addingALocationClaimsTheAnnouncedHubWithItsSettings() {
		State.Announce hub = addHub("Cottage", 1);
		// Once the hub is claimed, the flow moves on to naming its first zone.
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMPairingNewZone.class, app.current().getClass());
		State.Location cottage = state.location(hub.id);
		assertEquals(USER, cottage.owner);
		assertEquals("Cottage", cottage.name);
		assertEquals(1, cottage.tempformat);
		// Program position 1 was selected but mode 2 is stored. The form maps positions to modes,
		// as the settings test shows from the other side: mode 1 appears at position 2.
		assertEquals(2, cottage.programmode);
		assertEquals(1, cottage.timezone);

		// Backing out and logging in again refetches the list, now with the new location after
		// Home.
		app.back();
		logIn();
		assertEquals(List.of("Home", "Cottage"), listed());
	}

	@Test
	public void aNewHubsFirstZoneJoinsUnderTheNameGivenAndTheLocationOpensOnIt() {
		State.Announce hub = addHub("Cottage", 0);
		// The first zone's name is typed before the countdown; the thermostat announced afterwards
		// joins under it.
		type(R.id.editTextTime, "Hall");
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMPairingCountdown.class,
				app.click(R.id.btnNext).getClass());
		cloud.announceStat(hub.id);
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMZoneAdded.class,
				await(com.zenletro.engineroom.heatmiserneoss.tablets.HMZoneAdded.class).getClass());
		// The zone-added screen moves on by itself within 3 s of run time to the new-zone screen.
		// Cancelling there opens the room of the one zone just added.
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMPairingNewZone.class, app.run(3000).getClass());
		Activity room = app.click(R.id.btnCancelPair);
		assertEquals(HMRoomDetails.class, room.getClass());
		assertEquals("Hall", text(R.id.txtRoomName));
		assertEquals("Hall", state.location(hub.id).zones.get(0).name);
	}

	@Test
	public void cancelOnTheFirstZoneOfANewHubOpensTheCountdownOfALocationWithNoZones() {
		addHub("Cottage", 0);
		// Cancelling the first zone leaves a location with no zones, so the zones countdown opens
		// with the no-devices toast, as when entering a zone-less location.
		assertEquals(HMPairingCountdown.class, app.click(R.id.btnCancelPair).getClass());
		assertEquals("No Devices available for this location", toast());
		app.sleep(300);
		assertEquals(HMLocations.class, app.click(R.id.btnPost).getClass());
	}

	@Test
	public void theOtherTimeZoneOpensTheSetClockScreenWhichSetsTheHubsClock() {
		State.Announce hub = addHub("Cottage", 2);
		Activity clock = app.current();
		// Time zone position 2 opens the set-clock screen instead of the new-zone screen.
		assertEquals(HMSetTime.class, clock.getClass());
		app.current().findViewById(R.id.imgPlusHour).performClick();
		assertEquals(HMLocations.class, app.click(R.id.btnSet).getClass());
		State.Location cottage = state.location(hub.id);
		// One press of plus-hour moves the hub's clock by about an hour, so its offset is over 59
		// minutes (59 × 60000 ms) in either direction. The stored time zone is 0 and DST is off.
		assertTrue(Math.abs(cottage.clockOffset) > 59 * 60000);
		assertFalse(cottage.dst);
		assertEquals(0, cottage.timezone);
	}

	@Test
	public void theSettingsRowShowsTheHubsSettingsAndChangesThem() {
		// Writes to the shared state are made under its lock, as elsewhere in these tests.
		synchronized (state) {
			State.Location home = state.location(HUB);
			home.tempformat = 1;
			home.programmode = 1;
			home.timezone = 1;
		}
		logIn();
		enter("Home");
		app.click(R.id.btnMenu);
		Activity form = app.click(R.id.tblRowSettings);
		assertEquals(HMNewDevice.class, form.getClass());
		// In settings mode the form hides the name field, so only the three spinners are edited.
		assertFalse(form.findViewById(R.id.editTextTime).isShown());
		assertEquals(1, selected(R.id.spinTempForm));
		assertEquals(2, selected(R.id.spinProgramForm));
		assertEquals(1, selected(R.id.spinTimeZone));

		select(R.id.spinTempForm, 0);
		select(R.id.spinProgramForm, 1);
		select(R.id.spinTimeZone, 3);
		// Worked example of the mapping: position 0 stores tempformat 0, position 1 stores
		// programmode 2, position 3 stores timezone 3. Next then returns to the grid.
		assertEquals(HeatMiserActivity.class, app.click(R.id.btnNext).getClass());
		State.Location home = state.location(HUB);
		assertEquals(0, home.tempformat);
		assertEquals(2, home.programmode);
		assertEquals(3, home.timezone);
	}

	/** Manage Zones, Next: the countdown that listens for a thermostat's announcement. */
	Activity zoneCountdown() {
		app.click(R.id.btnMenu);
		app.click(R.id.tbLRowManageZones);
		// Each click returns the screen it reached; the last one is the countdown.
		return app.click(R.id.btnNext);
	}

	@Test
	public void addingAZoneThroughManageZonesNamesTheAnnouncedThermostat() {
		logIn();
		enter("Home");
		assertEquals(HMPairingCountdown.class, zoneCountdown().getClass());
		// The announced thermostat's id is kept to look its zone up after naming.
		State.Announce stat = cloud.announceStat(HUB);
		assertEquals(HMZoneAdded.class, await(HMZoneAdded.class).getClass());
		assertEquals(HMPairingNewZone.class, app.run(3000).getClass());
		type(R.id.editTextTime, "Study");
		Activity grid = app.click(R.id.btnNext);
		assertEquals(HeatMiserActivity.class, grid.getClass());
		// Only the grid is left on the stack after naming the zone.
		assertEquals(1, app.stack.size());
		// Two polls with a real-time pause between let the grid refetch its zones. Home then shows
		// four cells: its three plus Study.
		app.run(5000);
		app.sleep(300);
		app.run(5000);
		assertEquals(4, ((GridView) grid.findViewById(R.id.gridTemps)).getAdapter().getCount());
		assertTrue(app.visibleTexts().contains("Study"));
		assertEquals("Study", state.location(HUB).zone(stat.id).name);
	}

	/**
	 * Unlike LocationTest's addFlat, this adds no zone, so entering Flat meets a location with no
	 * zones; callers add one when needed.
	 */
	State.Location addFlat() {
		synchronized (state) {
			State.Location flat = new State.Location();
			flat.id = "0A00000000F1";
			flat.name = "Flat";
			flat.owner = USER;
			state.locations.put(flat.id, flat);
			return flat;
		}
	}

	@Test
	public void theSingleZoneMenuOpensTheSameSettingsForm() {
		synchronized (state) {
			// Java monitors are re-entrant, so addFlat's own synchronized block nested inside this
			// one does not block.
			state.addZone(addFlat(), "0B00000000F1", "Studio");
		}
		logIn();
		assertEquals(HMRoomDetails.class, enter("Flat").getClass());
		app.click(R.id.btnMenu);
		Activity form = app.click(R.id.tblRowSettings);
		assertEquals(HMNewDevice.class, form.getClass());
		// The one-zone room's settings row opens the same form, marked with the skip extra.
		assertTrue(form.getIntent().hasExtra("skip"));
	}

	@Test
	public void aLocationWithNoZonesOpensTheCountdownWhoseCancelReturnsToTheList() {
		addFlat();
		logIn();
		assertEquals(HMPairingCountdown.class, enter("Flat").getClass());
		assertEquals("No Devices available for this location", toast());
		app.sleep(300);
		assertEquals(HMLocations.class, app.click(R.id.btnPost).getClass());
	}

	@Test
	public void theCountdownClosesWhenItRunsOutAndCancelLeavesIt() {
		logIn();
		Activity grid = enter("Home");
		((HMPairingCountdown) zoneCountdown()).interval = 1;
		// With interval 1 the countdown runs out within the 2 s sleep, and the grid is current
		// again.
		assertEquals(grid, app.sleep(2000));

		zoneCountdown();
		app.sleep(300);
		// Post cancels the countdown, so a thermostat announced afterwards is not added and Home
		// keeps three zones.
		assertEquals(grid, app.click(R.id.btnPost));
		cloud.announceStat(HUB);
		app.sleep(1500);
		assertEquals(3, state.location(HUB).zones.size());
	}

	@Test
	public void backOnTheZoneCountdownStopsListening() {
		logIn();
		Activity grid = enter("Home");
		zoneCountdown();
		app.sleep(300);
		// Back instead of Post; the same announcement must then add no zone.
		assertEquals(grid, app.back());
		cloud.announceStat(HUB);
		assertEquals(grid, app.sleep(1500));
		assertEquals(3, state.location(HUB).zones.size());
	}

	/** Lets a countdown of either package run out within a second. */
	static void runOut(Activity countdown) throws Exception {
		// getDeclaredField looks only at the runtime class itself, which lets one helper reach the
		// interval field of countdowns from both packages. It throws NoSuchFieldException if that
		// class does not declare the field.
		java.lang.reflect.Field interval = countdown.getClass().getDeclaredField("interval");
		interval.setAccessible(true);
		interval.setInt(countdown, 1);
	}

	@Test
	public void theZoneCountdownHasNoSocketAndStillClosesWhenItRunsOut() throws Exception {
		addHub("Cottage", 0);
		type(R.id.editTextTime, "Hall");
		Activity countdown = app.click(R.id.btnNext);
		runOut(countdown);
		app.sleep(2000);
		// The countdown is destroyed, not just covered, and the list is current.
		assertTrue(countdown.isDestroyed());
		assertEquals(HMLocations.class, app.current().getClass());
	}

	@Test
	public void addLocationRunningOutOrCancelledReturnsToTheListWhichNoLongerListens() throws Exception {
		logIn();
		runOut(app.click(R.id.btnAddLocation));
		assertEquals(HMLocations.class, app.sleep(2000).getClass());
		app.click(R.id.btnAddLocation);
		app.sleep(300);
		assertEquals(HMLocations.class, app.click(R.id.btnPost).getClass());
		// After a cancelled add-location, a hub announced now opens no form; the list stays.
		cloud.announceHub();
		assertEquals(HMLocations.class, app.sleep(2000).getClass());
	}

	/**
	 * Port 1 on loopback, where requests are expected to find no server.
	 */
	static final String NO_SERVER = "http://127.0.0.1:1";

	@Test
	public void thePairingSuccessFinishKeepsTheZonesUntilTheServerAnswersThenOpensTheGrid() {
		logIn();
		enter("Home");
		// The static mesh zones before Finish, compared with equals after the failed request.
		com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats zones = com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.meshStats;
		Activity success = open(HMPairingSuccess.class);
		System.setProperty(HMPairingActivity.SERVER_SETTING, NO_SERVER);
		// With no server, Finish stays on the success screen and leaves meshStats as it was.
		// Restoring the cloud's URL lets the next Finish open the grid.
		assertEquals(success, app.click(R.id.btnFinish));
		assertEquals(zones, com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.meshStats);
		System.setProperty(HMPairingActivity.SERVER_SETTING, cloud.baseUrl());
		assertEquals(HeatMiserActivity.class, app.click(R.id.btnFinish).getClass());
	}

	/** A repeater's countdown (as the repeater's pairing screen opens it) in a location with one repeater: it waits
	 * through its polls until a second repeater joins, then says so. */
	void repeaterAddedOnceANewOneJoins(Class<? extends Activity> countdown, Class<? extends Activity> added) {
		synchronized (state) {
			// The existing repeater, matching the repeaterCount of 1 set below.
			state.addZone(state.location(HUB), "0B0000000005", "Repeater").deviceType = 128;
		}
		logIn();
		enter("Home");
		com.zenletro.engineroom.heatmiserneoss.tools.HMStatics.deviceSetupID = HUB;
		com.zenletro.engineroom.heatmiserneoss.tools.HMStatics.repeaterCount = 1;
		// Started directly with the repeater and inApp extras, after the statics are set, rather
		// than through a pairing screen.
		app.start(new android.content.Intent(app.current(), countdown).putExtra("repeater", true).putExtra("inApp", true));
		// After 4.5 s of real time and several polls, the countdown is still open, since no second
		// repeater has joined.
		assertEquals(countdown, app.sleep(4500).getClass());
		synchronized (state) {
			// A second zone of the same device type, added between polls, is what the countdown
			// waits for.
			state.addZone(state.location(HUB), "0B0000000006", "Repeater 2").deviceType = 128;
		}
		assertEquals(added, await(added).getClass());
		assertEquals("Repeater added", text(R.id.txtZoneadded));
	}

	@Test
	public void theRepeaterCountdownWaitsForANewRepeater() {
		repeaterAddedOnceANewOneJoins(HMPairingCountdown.class, HMZoneAdded.class);
	}

	@Test
	public void theTabletRepeaterCountdownWaitsForANewRepeater() {
		repeaterAddedOnceANewOneJoins(com.zenletro.engineroom.heatmiserneoss.tablets.HMPairingCountdown.class,
				com.zenletro.engineroom.heatmiserneoss.tablets.HMZoneAdded.class);
	}

	@Test
	public void aNewHubsZoneNameWithAQuoteIsAwaitedUnderThatName() {
		State.Announce hub = addHub("Cottage", 0);
		type(R.id.editTextTime, "Tom's Room");
		app.click(R.id.btnNext);
		cloud.announceStat(hub.id);
		// The stand-in keeps names without quotes.
		assertEquals("Tom s Room", state.location(hub.id).zones.get(0).name);
	}

	@Test
	public void aZoneNamedWithAQuoteThroughManageZonesTakesThatName() {
		logIn();
		enter("Home");
		zoneCountdown();
		State.Announce stat = cloud.announceStat(HUB);
		// Awaited first because the zone-added screen is opened from the app's own thread.
		await(HMZoneAdded.class);
		assertEquals(HMPairingNewZone.class, app.run(3000).getClass());
		type(R.id.editTextTime, "Tom's Study");
		app.click(R.id.btnNext);
		assertEquals("Tom s Study", state.location(HUB).zone(stat.id).name);
	}

	@Test
	public void theAddZoneScreenSendsTheNameTheNextThermostatJoinsUnder() {
		logIn();
		enter("Home");
		// Set to Home's hub before opening the add-zone screen directly, without a countdown.
		com.zenletro.engineroom.heatmiserneoss.tools.HMStatics.deviceSetupID = HUB;
		open(HMAddZone.class);
		type(R.id.editTextTime, "Tom's Study");
		app.click(R.id.btnNext);
		// Announced after Next, so the thermostat joins under the name already sent.
		State.Announce stat = cloud.announceStat(HUB);
		assertEquals("Tom s Study", state.location(HUB).zone(stat.id).name);
	}

	@Test
	public void theSettingsFormWaitsForItsTimeZonesBeforeNext() {
		logIn();
		enter("Home");
		app.click(R.id.btnMenu);
		// Changed only after log-in and entering Home, so the form's own time-zone request fails
		// and Next stays on the form without finishing.
		System.setProperty(HMPairingActivity.SERVER_SETTING, NO_SERVER);
		Activity form = app.click(R.id.tblRowSettings);
		assertEquals(HMNewDevice.class, form.getClass());
		assertEquals(form, app.click(R.id.btnNext));
		assertFalse(form.isFinishing());
	}

	@Test
	public void aHubTheServerDidNotAddKeepsItsForm() {
		logIn();
		app.click(R.id.btnAddLocation);
		cloud.announceHub();
		Activity form = await(HMNewDevice.class);
		type(R.id.editTextTime, "Cottage");
		// Changed after the form is open and filled in, so only the request made on Next fails.
		System.setProperty(HMPairingActivity.SERVER_SETTING, NO_SERVER);
		assertEquals(form, app.click(R.id.btnNext));
		assertFalse(form.isFinishing());
	}}
