package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.zenletro.engineroom.heatmiserneoss.tablets.HMNewDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** The room screen (phone) and the screens it opens. */
public class RoomTest extends CloudTest {
	static final String LIVING = "0B0000000001", BEDROOM = "0B0000000002", WATER = "0B0000000003";

	/** Logs in, enters Home and opens the room of that name from the grid. */
	Activity room(String name) {
		logIn();
		app.click(R.id.btnExit);
		return tap(name);
	}

	/** Taps the zone of that name on the grid of the current screen. */
	Activity tap(String name) {
		GridView grid = (GridView) app.current().findViewById(R.id.gridTemps);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.txtRoomName)).getText().toString().equals(name)) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
			}
		}
		return app.run(0);
	}

	/** Lets the room poll the status (5 s, on its own thread) and redraw (3 s). */
	void refresh() {
		app.run(5000);
		app.sleep(1000);
		app.run(3000);
	}

	State.Zone zone(String id) {
		synchronized (state) {
			return state.zone(id);
		}
	}

	boolean shown(int id) {
		return app.current().findViewById(id).isShown();
	}

	/** Drags the list up by that many rows, slowly, and lets go. */
	void drag(ListView list, float rows) {
		float x = list.getWidth() / 2f, y = list.getHeight() - 5, dy = rows * list.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	static Object shownTemp(ListView list) {
		return list.getItemAtPosition(list.getFirstVisiblePosition());
	}

	/** In the open time dialog: picks the time and presses its button (positive, or neutral). */
	Dialog pickTime(int hour, int minute, int button) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(button).performClick();
		app.run(0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void roomShowsItsZoneAndFollowsItsStatus() {
		Activity room = room("Living Room");
		assertEquals("Living Room", text(R.id.txtRoomName));
		assertEquals("19.5°C", text(R.id.txtTemp));
		assertEquals("Set temperature", text(R.id.txtStaticSet));
		assertEquals(21, shownTemp((ListView) room.findViewById(R.id.tempValues)));
		assertTrue(shown(R.id.imgFlame));
		assertFalse(shown(R.id.imgLock));
		assertTrue(shown(R.id.tblRowTimes));
		assertTrue(shown(R.id.tblRowTempHold2));
		assertFalse(shown(R.id.tblRowWater));
		assertFalse(shown(R.id.tblRowTimer));

		synchronized (state) {
			state.zone(LIVING).currentTemp = 22;
			state.zone(LIVING).lock = true;
		}
		refresh();
		assertEquals("22.0°C", text(R.id.txtTemp));
		assertFalse(shown(R.id.imgFlame));
		assertTrue(shown(R.id.imgLock));
	}

	@Test
	public void roomPollLogsInAgainForAnUnknownTokenAndLeavesForAnOfflineHub() {
		addFlat(0, 0);
		enterFlat();
		synchronized (state) {
			state.sessions.clear();
			state.zone("0B00000000F1").currentTemp = 22;
		}
		refresh();
		refresh();
		assertEquals("22.0°C", text(R.id.txtTemp));

		cloud.setOffline("0A00000000F1", true);
		refresh();
		assertEquals(HMOffline.class, app.current().getClass());
	}

	@Test
	public void scrollingTheListSetsTheTemperatureWhichShowsOnceTheZoneHasTheWrite() {
		Activity room = room("Living Room");
		ListView list = (ListView) room.findViewById(R.id.tempValues);
		drag(list, 2.2f);
		app.run(1500);
		assertEquals(23.0, zone(LIVING).setTemp, 0);

		// Until the zone reports the write, the room keeps what it drew.
		synchronized (state) {
			state.zone(LIVING).writeCount--;
			state.zone(LIVING).currentTemp = 22;
		}
		refresh();
		assertEquals("19.5°C", text(R.id.txtTemp));
		synchronized (state) {
			state.zone(LIVING).writeCount++;
		}
		refresh();
		assertEquals("22.0°C", text(R.id.txtTemp));
		assertEquals(23, shownTemp(list));
	}

	@Test
	public void awayAndStandbyTogglesSwitchFrostProtection() {
		room("Living Room");
		app.click(R.id.tglBtnAway);
		assertTrue(zone(LIVING).standby);
		refresh();
		assertTrue(shown(R.id.imgFrost));
		app.click(R.id.tglBtnAway);
		assertFalse(zone(LIVING).standby);

		app.click(R.id.tglSummer);
		assertTrue(zone(LIVING).standby);
		app.click(R.id.tglSummer);
		assertFalse(zone(LIVING).standby);
	}

	@Test
	public void lockTakesAPinAndUnlockNeedsNone() {
		room("Living Room");
		Activity pin = app.click(R.id.tglBtnLock);
		assertEquals(HMPinInsert.class, pin.getClass());
		type(R.id.pin1, "1");
		type(R.id.pin2, "9");
		type(R.id.pin3, "8");
		type(R.id.pin4, "4");
		assertEquals(HMRoomDetails.class, app.click(R.id.btnSave).getClass());
		assertTrue(zone(LIVING).lock);
		assertEquals("1984", zone(LIVING).lockPin);
		refresh();
		assertTrue(shown(R.id.imgLock));

		app.click(R.id.tglBtnLock);
		assertFalse(zone(LIVING).lock);
	}

	@Test
	public void holdSetsTemperatureAndHoursOnLeaving() {
		room("Living Room");
		Activity hold = app.click(R.id.tblRowTempHold2);
		assertEquals(HMPlusMinus.class, hold.getClass());
		app.click(R.id.imgPlusTemp);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		assertEquals("22 ℃", text(R.id.txtTemp));
		assertEquals("1.5 hr", text(R.id.txtHours));
		Activity room = app.back();
		assertEquals(22, zone(LIVING).holdTemp);
		assertTrue(zone(LIVING).holdUntil > System.currentTimeMillis() + 89 * 60000L);
		refresh();
		assertEquals("Held for\n1h 30m", text(R.id.txtStaticSet));
		assertEquals(22, shownTemp((ListView) room.findViewById(R.id.tempValues)));
	}

	/** The stand-in's [time, temperature] of that day's period, as text. */
	String comfort(String id, String day, String period) {
		synchronized (state) {
			return state.zone(id).comfort.getAsJsonObject(day).get(period).toString();
		}
	}

	String timeclock(String id, String day, String slot) {
		synchronized (state) {
			return state.zone(id).timeclock.getAsJsonObject(day).get(slot).toString();
		}
	}

	@Test
	public void comfortLevelsAreReadEditedInFiveMinuteStepsAndCleared() {
		room("Living Room");
		app.click(R.id.tblRowTimes);
		assertEquals("Loading Comfort Levels", toast());
		Activity times = app.run(0);
		assertEquals(HMSetTimes_copy.class, times.getClass());
		assertEquals("06:30", text(R.id.txtMondayHour));
		assertEquals("08:00", text(R.id.txtSundayHours));
		assertEquals("21°C ", text(R.id.txtSundayTemp));

		app.click(R.id.tblRowOne);
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) clock.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
		picker.setMinute(16);
		assertEquals(20, (int) picker.getMinute());
		Dialog temp = pickTime(7, 20, DialogInterface.BUTTON_POSITIVE);
		NumberPicker degrees = (NumberPicker) temp.findViewById(R.id.numberPicker1);
		assertEquals(21, degrees.getValue());
		assertEquals(5, degrees.getMinValue());
		assertEquals(35, degrees.getMaxValue());
		degrees.setValue(23);
		temp.findViewById(R.id.btnSet).performClick();
		app.run(0);
		assertEquals("[\"07:20\",23]", comfort(LIVING, "monday", "wake"));
		assertEquals("[\"06:30\",21]", comfort(LIVING, "tuesday", "wake"));
		assertEquals("07:20", text(R.id.txtMondayHour));
		assertEquals("23°C ", text(R.id.txtMondayTemp));

		app.click(R.id.btnSleep);
		app.click(R.id.tblRowSeven);
		pickTime(0, 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("[\"24:00\",15]", comfort(LIVING, "sunday", "sleep"));
		assertEquals("--:--", text(R.id.txtSundayHours));

		// Back on the grid, which refreshes its zones; the room reads the levels again.
		app.back();
		app.back();
		refresh();
		tap("Living Room");
		app.click(R.id.tblRowTimes);
		assertEquals(2, ShadowToast.shownToastCount());
		app.run(0);
		assertEquals("07:20", text(R.id.txtMondayHour));
		app.click(R.id.btnSleep);
		assertEquals("--:--", text(R.id.txtSundayHours));
	}

	/** Sets the location's program mode on the stand-in; the room has it after its next poll. */
	void programMode(int mode) {
		synchronized (state) {
			state.location(HUB).programmode = mode;
		}
		refresh();
	}

	@Test
	public void comfortLevelsShowTheDaysTheProgramModeHas() {
		room("Living Room");
		programMode(2);
		app.click(R.id.tblRowTimes);
		app.run(0);
		assertEquals("Weekdays", text(R.id.txtMonday));
		assertEquals("Weekends", text(R.id.txtSunday));
		assertTrue(shown(R.id.tblRowOne));
		assertFalse(shown(R.id.tblRowTwo));
		assertFalse(shown(R.id.tblRowSix));
		app.click(R.id.tblRowOne);
		pickTime(6, 0, DialogInterface.BUTTON_POSITIVE).findViewById(R.id.btnSet).performClick();
		app.run(0);
		assertEquals("[\"06:00\",21]", comfort(LIVING, "friday", "wake"));
		assertEquals("[\"08:00\",21]", comfort(LIVING, "saturday", "wake"));
		app.back();

		programMode(1);
		app.click(R.id.tblRowTimes);
		assertEquals("All Days", text(R.id.txtSunday));
		assertFalse(shown(R.id.tblRowOne));
		assertTrue(shown(R.id.tblRowSeven));
	}

	@Test
	public void comfortLevelsCopyToTheRoomsPicked() {
		room("Living Room");
		app.click(R.id.tblRowTimes);
		app.run(0);
		Activity pick = app.click(R.id.btnCopy);
		assertEquals(HeatMiserActivity.class, pick.getClass());
		assertEquals(7, pick.getIntent().getIntExtra("type", 0));
		tap("Bedroom");
		assertEquals(HMSetTimes_copy.class, app.back().getClass());
		synchronized (state) {
			assertEquals(state.zone(LIVING).comfort, state.zone(BEDROOM).comfort);
		}
	}

	@Test
	public void timeclockSwitchingTimesAreSetClearedAndCopied() {
		synchronized (state) {
			state.addZone(state.location(HUB), "0B0000000004", "Garage").statMode = new ArrayList<>(List.of("TIMECLOCK"));
		}
		room("Hot Water");
		assertEquals("Timer : OFF", text(R.id.txtTemp));
		assertEquals("7 Day\n Mode", text(R.id.txtStaticSet));
		assertEquals("Switching times", text(R.id.txtDayThree));
		assertFalse(shown(R.id.tblRowTimes));
		assertFalse(shown(R.id.tblRowTempHold2));
		assertFalse(shown(R.id.tempValues));
		assertTrue(shown(R.id.tblRowTimer));

		app.click(R.id.tblRowWater);
		assertEquals("Loading Switching Times", toast());
		Activity water = app.run(0);
		assertEquals(HMHotWater.class, water.getClass());
		assertEquals("06:00 - 07:30", text(R.id.txtMondayHour));
		app.click(R.id.tblRowOne);
		pickTime(6, 30, DialogInterface.BUTTON_POSITIVE);
		pickTime(8, 15, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[\"06:30\",\"08:15\"]", timeclock(WATER, "monday", "time1"));
		app.click(R.id.tblRowTwo);
		pickTime(0, 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("[\"24:00\",\"24:00\"]", timeclock(WATER, "tuesday", "time1"));
		assertEquals("--:-- - --:--", text(R.id.txtTuesdayHours));

		app.click(R.id.btnCopy);
		tap("Garage");
		app.back();
		synchronized (state) {
			assertEquals(state.zone(WATER).timeclock, state.zone("0B0000000004").timeclock);
		}
	}

	@Test
	public void timerBoostHoldsTheTimeclockOnForTheHoursSet() {
		room("Hot Water");
		assertEquals(HMBoostSet.class, app.click(R.id.tblRowTimer).getClass());
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		assertEquals("1.5 hr", text(R.id.txtHours));
		app.back();
		assertTrue(zone(WATER).holdUntil > System.currentTimeMillis() + 89 * 60000L);
		refresh();
		assertEquals("Timer : ON", text(R.id.txtTemp));
		assertEquals("1:30\n Remaining", text(R.id.txtStaticSet));
	}

	/** Opens the setting's row, picks that value and saves it; back on the settings. */
	void choose(int row, String value) {
		app.click(row);
		Spinner spinner = (Spinner) app.current().findViewById(R.id.spinTempForm);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(value)) {
				spinner.setSelection(i);
			}
		}
		app.click(R.id.btnSave);
	}

	/** The value the setting's row shows when opened. */
	String shownSetting(int row) {
		Object value = ((Spinner) app.click(row).findViewById(R.id.spinTempForm)).getSelectedItem();
		app.back();
		return value.toString();
	}

	@Test
	public void engineerSettingsAreStoredAndShownAgain() {
		room("Living Room");
		assertEquals(HMRoomSettings.class, app.click(R.id.btnFunctions).getClass());
		app.click(R.id.tglFrost);
		assertTrue(zone(LIVING).standby);
		app.click(R.id.tglOptStart);
		app.click(R.id.tglOptStart);
		assertEquals(0, zone(LIVING).preheatTime);
		int[] rows = {R.id.tblRowOptimumStart, R.id.tblRowDifferential, R.id.tblRowFrostTemp, R.id.tblRowOutputDelay,
				R.id.tblRowLimit, R.id.tblRowCoolTemp};
		String[] values = {"4", "2", "9", "5", "3", "16"};
		for (int i = 0; i < rows.length; i++) {
			choose(rows[i], values[i]);
		}
		State.Zone z = zone(LIVING);
		assertEquals("[4, 2, 9, 5, 3, 16]", Arrays.toString(new int[] {z.preheatTime, z.switchingDiff,
				z.frostTemp, z.outputDelay, z.userLimit, z.coolTemp}));

		app.back();
		refresh();
		app.click(R.id.btnFunctions);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(values[i], shownSetting(rows[i]));
		}
	}

	State.Location addFlat(int tempformat, int timezone) {
		synchronized (state) {
			State.Location flat = new State.Location();
			flat.id = "0A00000000F1";
			flat.name = "Flat";
			flat.owner = USER;
			flat.tempformat = tempformat;
			flat.timezone = timezone;
			state.locations.put(flat.id, flat);
			state.addZone(flat, "0B00000000F1", "Studio");
			return flat;
		}
	}

	/** Logs in and enters the Flat: its one zone's room opens. */
	Activity enterFlat() {
		Spinner spinner = (Spinner) logIn().findViewById(R.id.spinDropDown);
		spinner.setSelection(1);
		return app.click(R.id.btnExit);
	}

	@Test
	public void oneZoneRoomHasTheMenuWithTheHubClock() {
		State.Location flat = addFlat(0, 2);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity room = enterFlat();
		assertTrue(room.getIntent().hasExtra("singlestat"));
		app.click(R.id.btnMenu);
		List<String> menu = new ArrayList<>();
		AppDriver.collect(room.findViewById(R.id.menuList), menu);
		assertEquals("[Manage zones, Set time, Settings, Switch location, Share, Geo location, Log out]", menu.toString());

		assertEquals(HMSetTime.class, app.click(R.id.tblRowTime).getClass());
		app.click(R.id.imgPlusHour);
		int set = Integer.parseInt(text(R.id.txtHour)) * 60 + Integer.parseInt(text(R.id.txtMinutes));
		assertEquals(room, app.click(R.id.btnSet));
		synchronized (state) {
			assertFalse(flat.ntp);
			assertFalse(flat.dst);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(flat.clock());
			int clock = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			assertTrue((clock - set + 1440) % 1440 <= 1);
		}

		int[] rows = {R.id.tbLRowManageZones, R.id.tblRowSettings, R.id.tblRowShare, R.id.tblRowGeo};
		Class<?>[] screens = {HMZoneManagement.class, HMNewDevice.class,
				HMShareList.class, HMGeoSetup.class};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i], app.click(rows[i]).getClass());
			assertEquals(room, app.back());
		}
		assertEquals(HMLocations.class, app.click(R.id.tblRowSwitchLocations).getClass());
		((Spinner) app.current().findViewById(R.id.spinDropDown)).setSelection(1);
		app.click(R.id.btnExit);
		app.click(R.id.btnMenu);
		assertEquals(HMLogin.class, app.click(R.id.tblRowLogout).getClass());
	}

	@Test
	public void setPointRangesFollowTheUnitAndAway() {
		addFlat(1, 0);
		Activity room = enterFlat();
		app.click(R.id.btnMenu);
		assertFalse(shown(R.id.tblRowTime));
		ListView list = (ListView) room.findViewById(R.id.tempValues);
		assertEquals(70, shownTemp(list));
		assertEquals(41, list.getItemAtPosition(0));
		assertEquals(95, list.getItemAtPosition(list.getCount() - 1));

		synchronized (state) {
			state.zone("0B00000000F1").away = true;
		}
		refresh();
		assertEquals(45, list.getItemAtPosition(0));
		assertEquals(62, list.getItemAtPosition(list.getCount() - 1));

		app.click(R.id.tblRowTimes);
		app.run(0);
		app.click(R.id.tblRowOne);
		NumberPicker degrees = (NumberPicker) pickTime(7, 0, DialogInterface.BUTTON_POSITIVE).findViewById(R.id.numberPicker1);
		assertEquals(70, degrees.getValue());
		assertEquals(41, degrees.getMinValue());
		assertEquals(95, degrees.getMaxValue());
	}
}
