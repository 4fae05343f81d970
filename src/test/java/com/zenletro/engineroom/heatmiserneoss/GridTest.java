/*
 * Tests the zone grid and its side menu against the seeded cloud: how tiles render each zone's
 * state, the timed refresh, and the menu jobs that act on several zones (away, hold, standby,
 * lock, holiday, delete, groups, profiles). Most jobs run through select, which opens a menu row's
 * selection grid, taps tiles and confirms. Results are checked on the cloud State zones and, after
 * refresh(), on the tiles again. Tests change State under its lock before the app reads it. Times
 * are checked to within two minutes with near().
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.adapters.HMTempAdapter;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import standin.State;

/** The zone grid, its refresh, and the jobs of its side menu that act on several zones. */
public class GridTest extends CloudTest {
	/**
	 * Both values are in milliseconds, the unit of holidayUntil, holdUntil and
	 * System.currentTimeMillis.
	 */
	static final long MINUTE = 60000, DAY = 24 * 60 * MINUTE;

	@Before
	public void noRoomLaunching() {
		// A tapped room leaves this static set, which keeps a paused grid refreshing.
		HeatMiserActivity.launchingRoom = false;
	}

	/** Logs in and enters the seed's location: the grid of its three zones. */
	Activity grid() {
		// The grid always shows the seed's Living Room, Bedroom and Hot Water unless a test
		// changes the zones.
		logIn();
		return app.click(R.id.btnExit);
	}

	Activity menu(int row) {
		app.click(R.id.btnMenu);
		return app.click(row);
	}

	/** Lets one refresh of the grid happen. */
	void refresh() {
		// Two 5 s steps of app time around a 300 ms real wait, so a request started in the first
		// step can answer before the second step posts its result.
		app.run(5000);
		app.sleep(300);
		app.run(5000);
	}

	State.Zone zone(String name) {
		return state.location(HUB).zone(name);
	}

	/**
	 * Only laid-out children are searched, matched by the name in the tile's holder; a missing
	 * tile fails the test.
	 */
	View tile(String name) {
		GridView grid = (GridView) app.current().findViewById(R.id.gridTemps);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((HMTempAdapter.holder) grid.getChildAt(i).getTag()).stat.device.equals(name)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** Taps the tiles of these zones (in a selection grid: picks or unpicks them). */
	Activity tap(String... names) {
		GridView grid = (GridView) app.current().findViewById(R.id.gridTemps);
		for (String name : names) {
			View tile = tile(name);
			grid.performItemClick(tile, grid.indexOfChild(tile), 0);
		}
		return app.run(0);
	}

	/** Back on a selection grid, then the confirm button of its dialog. */
	Activity confirm() {
		// Back on a selection grid opens a confirm dialog rather than leaving, and its button
		// applies the choice.
		app.back();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		return app.run(0);
	}

	/** Opens a menu row's selection grid, taps these zones and confirms. */
	Activity select(int row, String... names) {
		menu(row);
		tap(names);
		return confirm();
	}

	/** Types a PIN into the PIN screen's four fields ("" leaves one empty) and submits it. */
	Activity pin(String... digits) {
		// Needs exactly four entries; an empty string leaves its field blank for the refusal test.
		int[] fields = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};
		for (int i = 0; i < 4; i++) {
			type(fields[i], digits[i]);
		}
		return app.click(R.id.btnSave);
	}

	/**
	 * True only for VISIBLE; an INVISIBLE or GONE icon counts as not shown.
	 */
	boolean shown(String name, int icon) {
		return tile(name).findViewById(icon).getVisibility() == View.VISIBLE;
	}

	/**
	 * Allows under two minutes either way, since the app sets times from its own clock during the
	 * test.
	 */
	static void near(long expected, long actual) {
		assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 2 * MINUTE);
	}

	@Test
	public void gridShowsEachZoneFollowsTheHubAndOpensTheTappedRoom() {
		synchronized (state) {
			zone("Bedroom").lock = true;
			zone("Hot Water").enableBoiler = true;
		}
		grid();
		// The first two visible texts are skipped; each zone gives its name, reading and set
		// temperature, and the hot water zone shows OFF.
		assertEquals(List.of("Living Room", "19.5\u2103", "Set Temp 21.0 \u2103", "Bedroom", "20.5\u2103",
				"Set Temp 18.0 \u2103", "Hot Water", "OFF"), app.visibleTexts().subList(2, 10));
		assertTrue(shown("Living Room", R.id.heatImg));
		assertTrue(shown("Bedroom", R.id.lockImg));
		assertFalse(shown("Living Room", R.id.lockImg));

		synchronized (state) {
			zone("Living Room").currentTemp = 22.5;
			zone("Bedroom").lock = false;
			zone("Bedroom").standby = true;
			// A holiday one day ahead should show the holiday icon alongside standby's frost icon.
			zone("Bedroom").holidayUntil = System.currentTimeMillis() + DAY;
		}
		refresh();
		assertEquals("22.5\u2103", ((TextView) tile("Living Room").findViewById(R.id.txtTemp)).getText());
		assertFalse(shown("Living Room", R.id.heatImg));
		assertFalse(shown("Bedroom", R.id.lockImg));
		assertTrue(shown("Bedroom", R.id.frostImg));
		assertTrue(shown("Bedroom", R.id.holidayImg));

		Activity room = tap("Bedroom");
		assertEquals(HMRoomDetails.class, room.getClass());
		// Opening a room loads its details into HMStatics.roomDetails, keyed by device id.
		assertEquals("0B0000000002", HMStatics.roomDetails.deviceid);
	}

	@Test
	public void zonesWithNoReadingOrAnErrorShowItInFahrenheitToo() {
		synchronized (state) {
			// tempformat 1 switches the location to Fahrenheit; 255.255 must still read ERROR and
			// --.- OFFLINE.
			state.location(HUB).tempformat = 1;
			zone("Living Room").reading = "255.255";
			zone("Bedroom").reading = "--.-";
		}
		grid();
		assertEquals("ERROR", ((TextView) tile("Living Room").findViewById(R.id.txtTemp)).getText());
		assertEquals("OFFLINE", ((TextView) tile("Bedroom").findViewById(R.id.txtTemp)).getText());
	}

	@Test
	public void refreshLogsInAgainForAnExpiredSessionAndShowsAHubGoneOffline() {
		grid();
		synchronized (state) {
			// Dropping every session makes the next refresh log in again; after two refreshes the
			// new reading is shown.
			state.sessions.clear();
			zone("Bedroom").currentTemp = 16;
		}
		refresh();
		refresh();
		assertEquals("16.0\u2103", ((TextView) tile("Bedroom").findViewById(R.id.txtTemp)).getText());

		cloud.setOffline(HUB, true);
		refresh();
		assertEquals(HMOffline.class, app.current().getClass());
	}

	@Test
	public void awaySetsAndCancelsAHolidayForEveryZoneAndSwitchesPermanentAway() {
		grid();
		menu(R.id.tblRowAway);
		((Spinner) app.current().findViewById(R.id.spinDays)).setSelection(2);
		assertEquals(HeatMiserActivity.class, app.click(R.id.btnSave).getClass());
		for (State.Zone z : state.location(HUB).zones) {
			near(System.currentTimeMillis() + 3 * DAY, z.holidayUntil);
		}

		refresh();
		menu(R.id.tblRowAway);
		// With a holiday running, the cancel button's label changes to Cancel Holiday.
		assertEquals("Cancel Holiday", text(R.id.btnCancel));
		app.click(R.id.btnCancel);
		for (State.Zone z : state.location(HUB).zones) {
			assertEquals(0, z.holidayUntil);
		}

		refresh();
		menu(R.id.tblRowAway);
		// The permanent-away row toggles: the first click sets away on every zone, the second
		// clears it.
		app.click(R.id.perminantlyAway);
		for (State.Zone z : state.location(HUB).zones) {
			assertTrue(z.away);
		}
		refresh();
		assertTrue(shown("Bedroom", R.id.frostImg));
		menu(R.id.tblRowAway);
		app.click(R.id.perminantlyAway);
		for (State.Zone z : state.location(HUB).zones) {
			assertFalse(z.away);
		}
	}

	@Test
	public void temperatureHoldHoldsThePickedRoomsButNoTimeclockAndItsCancelEndsEveryHold() {
		grid();
		menu(R.id.tblRowTempHold);
		// From the seed, one plus step gives a hold of 22, and three time steps give a hold ending
		// 90 minutes from now.
		app.click(R.id.imgPlusTemp);
		for (int i = 0; i < 3; i++) {
			app.click(R.id.imgPlusTime);
		}
		app.click(R.id.btnRooms);
		tap("Living Room", "Bedroom", "Hot Water");
		// The hot water tile shows no temperature box, and its holdUntil stays 0.
		assertFalse(tile("Hot Water").findViewById(R.id.linTempAdd).isShown());
		assertEquals(HeatMiserActivity.class, confirm().getClass());
		app.sleep(300);
		for (String name : new String[] {"Living Room", "Bedroom"}) {
			assertEquals(22, zone(name).holdTemp);
			near(System.currentTimeMillis() + 90 * MINUTE, zone(name).holdUntil);
		}
		assertEquals(0, zone("Hot Water").holdUntil);

		menu(R.id.tblRowTempHold);
		// The cancel ends the hold on both rooms.
		app.click(R.id.btnCancel);
		assertEquals(0, zone("Living Room").holdUntil);
		assertEquals(0, zone("Bedroom").holdUntil);
	}

	/**
	 * Native graphics so tiles get real sizes and the row-layout check below means something.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void standbyPutsThePickedZonesInStandbyAndTakesTheOthersOut() {
		synchronized (state) {
			zone("Bedroom").standby = true;
		}
		grid();
		menu(R.id.tblRowSummer);
		// Bedroom's short picked tile ends the first row; the next row starts below Living Room's icons.
		assertTrue(tile("Hot Water").getTop() >= tile("Living Room").getBottom());
		// Bedroom starts in standby, so it starts picked; this tap unpicks it while picking Living
		// Room, which is why it leaves standby.
		tap("Living Room", "Bedroom");
		confirm();
		assertEquals("Please select rooms to apply Standby", toast());
		assertTrue(zone("Living Room").standby);
		assertFalse(zone("Bedroom").standby);
		refresh();
		assertTrue(shown("Living Room", R.id.frostImg));
		assertFalse(shown("Bedroom", R.id.frostImg));
	}

	@Test
	public void lockLocksThePickedZonesWithThePinAndUnpickingUnlocks() {
		grid();
		// Picking zones to lock leads to the PIN screen, and a full PIN returns to the grid with
		// that PIN stored.
		assertEquals(HMPinInsert.class, select(R.id.tblRowLock, "Living Room", "Bedroom").getClass());
		assertEquals(HeatMiserActivity.class, pin("1", "2", "3", "4").getClass());
		assertTrue(zone("Living Room").lock);
		assertEquals("1234", zone("Living Room").lockPin);
		assertTrue(zone("Bedroom").lock);

		refresh();
		assertTrue(shown("Living Room", R.id.lockImg));
		// Write counts taken before the second round, to count exactly what unlocking sends.
		int[] writes = {zone("Living Room").writeCount, zone("Bedroom").writeCount, zone("Hot Water").writeCount};
		// Bedroom starts picked, so the tap unpicks it and Living Room stays locked; no PIN is
		// asked and no selection extra is left on the grid.
		assertEquals(HeatMiserActivity.class, select(R.id.tblRowLock, "Bedroom").getClass());
		assertFalse(app.current().getIntent().hasExtra("selection"));
		assertTrue(zone("Living Room").lock);
		assertFalse(zone("Bedroom").lock);
		// one UNLOCK of the unpicked zones, nothing from the first round's closed picker
		assertEquals(List.of(writes[0], writes[1] + 1, writes[2] + 1),
				List.of(zone("Living Room").writeCount, zone("Bedroom").writeCount, zone("Hot Water").writeCount));
	}

	@Test
	public void aPinWithAnEmptyFieldIsRefusedAndLocksNothing() {
		grid();
		select(R.id.tblRowLock, "Living Room");
		// A blank field keeps the PIN screen open, and nothing is locked.
		assertEquals(HMPinInsert.class, pin("1", "2", "", "4").getClass());
		assertEquals("Please provide a 4 digit PIN", toast());
		assertFalse(zone("Living Room").lock);
	}

	/** Picks the end date in the holiday screen's date dialog. */
	void endDate(Calendar day) {
		app.click(R.id.tblRowEnd);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(0);
	}

	@Test
	public void holidayFromTheMenuNeedsAnEndDateSetsThePickedRoomsAndCancelClearsAll() {
		synchronized (state) {
			// A zone whose name holds a comma checks that the cancel addresses zones by id.
			state.addZone(state.location(HUB), "0B0000000004", "Kitchen, Diner");
		}
		grid();
		menu(R.id.tblRowHolidays);
		// Adding rooms before an end date stays on the holiday screen with a toast.
		assertEquals(HMHolidayName.class, app.click(R.id.tblRowAddRooms).getClass());
		assertEquals("Please select a start date", toast());
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 5);
		endDate(end);
		Activity select = app.click(R.id.tblRowAddRooms);
		// Type 3 marks the selection grid as the holiday picker; every zone starts picked, so
		// tapping Bedroom leaves it out.
		assertEquals(3, select.getIntent().getIntExtra("type", 0));
		tap("Bedroom");
		assertEquals(HeatMiserActivity.class, confirm().getClass());
		assertEquals("Holiday command sent", toast());
		// The holiday ends at local midnight of the picked day, compared in whole seconds.
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		assertEquals(end.getTimeInMillis() / 1000, zone("Living Room").holidayUntil / 1000);
		assertEquals(0, zone("Bedroom").holidayUntil);

		refresh();
		synchronized (state) {
			zone("Bedroom").away = true;
		}
		menu(R.id.tblRowHolidays);
		int writes = zone("Kitchen, Diner").writeCount;
		app.click(R.id.btnCancelHoliday);
		assertEquals("Holidays now cancelled", toast());
		assertEquals(0, zone("Living Room").holidayUntil);
		// the global away frame, and the cancel to each zone by its id (a name may hold the list's comma)
		assertEquals(writes + 2, zone("Kitchen, Diner").writeCount);
		// the hub's global away went off too
		assertFalse(zone("Bedroom").away);
	}

	@Test
	public void deletingZonesTakesThemOffTheLocationAndTheGrid() {
		grid();
		menu(R.id.tbLRowManageZones);
		app.click(R.id.btnCancelPair);
		tap("Bedroom");
		assertEquals(HMZoneManagement.class, confirm().getClass());
		// Deletion removes the zone from the location at once; the grid loses its tile only after
		// the next refresh.
		assertNull(zone("Bedroom"));
		app.back();
		refresh();
		assertEquals(2, ((GridView) app.current().findViewById(R.id.gridTemps)).getChildCount());
	}

	/**
	 * Reads each adapter item's name; with no adapter the list is empty.
	 */
	List<String> groups() {
		ListView list = (ListView) app.current().findViewById(R.id.listAddress);
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	@Test
	public void groupsListsTheHubsGroupsAndAddsOneOfThePickedRooms() {
		synchronized (state) {
			state.location(HUB).groups.put("Downstairs", new ArrayList<>(List.of("0B0000000001")));
		}
		grid();
		menu(R.id.tblRowGroups);
		assertEquals(List.of("Downstairs"), groups());

		app.click(R.id.btnAddGroup);
		type(R.id.editTextGroupName, "Sleeping");
		app.click(R.id.btnSelectRooms);
		tap("Bedroom");
		assertEquals(HMGroupList.class, confirm().getClass());
		assertEquals(List.of("0B0000000002"), state.location(HUB).groups.get("Sleeping"));
		assertEquals(List.of("Downstairs", "Sleeping"), groups());

		// A tapped group opens with its rooms picked and is stored again under its name.
		app.tap(R.id.listAddress, 0);
		tap("Bedroom");
		assertEquals(HMGroupList.class, confirm().getClass());
		assertEquals(Set.of("0B0000000001", "0B0000000002"), Set.copyOf(state.location(HUB).groups.get("Downstairs")));
		assertEquals(List.of("Downstairs", "Sleeping"), groups());
	}

	@Test
	public void profilesOfAnOfflineHubAskForAProfileOnRunAndRemove() {
		grid();
		// Taken offline after login, so the profiles screen still opens, and both buttons only ask
		// for a profile.
		cloud.setOffline(HUB, true);
		assertEquals(HMProfileList.class, menu(R.id.tblRowProfiles).getClass());
		app.click(R.id.btnRemoveProfile);
		assertEquals("Please select a profile", toast());
		assertEquals(HMProfileList.class, app.click(R.id.btnRunProfile).getClass());
		assertEquals("Please select a profile first", toast());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
	public void tabletProfilesOfAnOfflineHubStayOpenOnRemoveAndAskForAProfileOnRun() {
		logIn();
		// The tablet profile screen is opened directly, so the hub id is set by hand rather than
		// by entering the location.
		HMStatics.device_id = HUB;
		cloud.setOffline(HUB, true);
		open(com.zenletro.engineroom.heatmiserneoss.tablets.HMProfileList.class);
		app.click(R.id.btnRemoveProfile);
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMProfileList.class, app.click(R.id.btnRunProfile).getClass());
		assertEquals("Please select a profile first", toast());
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		// The Geo row needs fine location to open its screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		grid();
		Object[][] rows = {{R.id.tblRowShare, HMShareList.class}, {R.id.tblRowGeo, HMGeoSetup.class},
				{R.id.tblRowSettings, com.zenletro.engineroom.heatmiserneoss.tablets.HMNewDevice.class}};
		for (Object[] row : rows) {
			assertEquals(row[1], menu((Integer) row[0]).getClass());
			app.back();
		}
		// Switching location leads to the location list, and btnExit goes back into the grid
		// before logging out.
		assertEquals(HMLocations.class, menu(R.id.tblRowSwitchLocations).getClass());
		app.click(R.id.btnExit);
		assertEquals(HMLogin.class, menu(R.id.tblRowLogout).getClass());
	}

	@Test
	public void aLocationWithAllItsZonesDeletedStillOpensItsPickers() {
		grid();
		menu(R.id.tbLRowManageZones);
		app.click(R.id.btnCancelPair);
		tap("Living Room", "Bedroom", "Hot Water");
		confirm();
		app.back();
		refresh();
		assertEquals(0, ((GridView) app.current().findViewById(R.id.gridTemps)).getChildCount());
		menu(R.id.tbLRowManageZones);
		// With no zones left, the zone manager's picker still opens as a grid instead of failing.
		assertEquals(HeatMiserActivity.class, app.click(R.id.btnCancelPair).getClass());
	}
}
