package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tablets.HMNewDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

/** The room screen, phone or tablet: what its tests do, and its jobs that take the same steps on both. */
public abstract class RoomScreenTest extends CloudTest {
	static final String LIVING = "0B0000000001", BEDROOM = "0B0000000002", WATER = "0B0000000003";

	/** Logs in, enters Home and opens the room of that name from the grid. */
	Activity room(String name) {
		logIn();
		// The list's Exit enters the selected location, Home at position 0.
		app.click(R.id.btnExit);
		return tap(name);
	}

	/** Taps the zone of that name on the grid of the current screen. */
	Activity tap(String name) {
		GridView grid = (GridView) app.current().findViewById(R.id.gridTemps);
		// Only children already laid out are checked. No match means no click, and run(0) returns
		// the current screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.txtRoomName)).getText().toString().equals(name)) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
			}
		}
		return app.run(0);
	}

	/** Lets the room poll the status (5 s, on its own thread) and redraw (3 s). */
	void refresh() {
		// 5000 ms of app time starts the poll, 1000 ms of real time lets its thread answer, and
		// 3000 ms more redraws.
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
		// Starts 5 px above the bottom edge so the touch lands inside the list. The distance is
		// rows × the first row's height: 2.2 rows of 40 px is 88 px.
		float x = list.getWidth() / 2f, y = list.getHeight() - 5, dy = rows * list.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		}
		// A last move at the same spot almost 3 s later, so the lift carries no speed and the list
		// does not fling on.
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
		// After a positive press this is the dialog opened next, such as the temperature picker.
		return ShadowDialog.getLatestDialog();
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
		// Position 1 is Flat, Home being first.
		Spinner spinner = (Spinner) logIn().findViewById(R.id.spinDropDown);
		spinner.setSelection(1);
		return app.click(R.id.btnExit);
	}

	/** The zone gets warmer and is locked: the room shows it after its next poll. */
	void followsTheZone() {
		synchronized (state) {
			state.zone(LIVING).currentTemp = 22;
			state.zone(LIVING).lock = true;
		}
		refresh();
		assertEquals("22.0°C", text(R.id.txtTemp));
		assertFalse(shown(R.id.imgFlame));
		assertTrue(shown(R.id.imgLock));
	}

	/** Once the hot water's timer was set for 1.5 hours: it is on, and the room shows so after its next poll. */
	void timerIsOnForAnHourAndAHalf() {
		// A 89-minute bound on the 90 set leaves room for the time taken since.
		assertTrue(zone(WATER).holdUntil > System.currentTimeMillis() + 89 * 60000L);
		refresh();
		assertEquals("Timer : ON", text(R.id.txtTemp));
		assertEquals("1:30\n Remaining", text(R.id.txtStaticSet));
	}

	/** Each of these rows of the room opens its screen, and Back comes back to the room. */
	void opens(Activity room, Map<Integer, Class<?>> screens) {
		for (Map.Entry<Integer, Class<?>> row : screens.entrySet()) {
			assertEquals(row.getValue(), app.click(row.getKey()).getClass());
			assertEquals(room, app.back());
		}
	}

	/** The side menu of a room whose location has one zone, as shown. */
	String oneZoneMenu() {
		return "[Manage zones, Set time, Settings, Switch location, Share, Geo location, Log out]";
	}

	/** The rows of that menu that open a screen and come back, and those screens. */
	Map<Integer, Class<?>> oneZoneScreens() {
		Map<Integer, Class<?>> screens = new LinkedHashMap<>();
		screens.put(R.id.tbLRowManageZones, HMZoneManagement.class);
		screens.put(R.id.tblRowSettings, HMNewDevice.class);
		screens.put(R.id.tblRowShare, HMShareList.class);
		screens.put(R.id.tblRowGeo, HMGeoSetup.class);
		return screens;
	}

	@Test
	public void roomPollLogsInAgainForAnUnknownTokenAndLeavesForAnOfflineHub() {
		addFlat(0, 0);
		enterFlat();
		synchronized (state) {
			state.sessions.clear();
			// Cleared sessions make the app's token unknown. The first refresh meets the refusal
			// and logs in again, and the second reads 22.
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
		Activity room = room("Living Room");
		// Each screen has its own PIN screen.
		assertEquals("HMPinInsert", app.click(R.id.tglBtnLock).getClass().getSimpleName());
		type(R.id.pin1, "1");
		type(R.id.pin2, "9");
		type(R.id.pin3, "8");
		type(R.id.pin4, "4");
		assertEquals(room, app.click(R.id.btnSave));
		assertTrue(zone(LIVING).lock);
		assertEquals("1984", zone(LIVING).lockPin);
		refresh();
		assertTrue(shown(R.id.imgLock));

		app.click(R.id.tglBtnLock);
		assertFalse(zone(LIVING).lock);
	}

	@Test
	public void oneZoneRoomHasTheMenuWithTheHubClock() {
		State.Location flat = addFlat(0, 2);
		// Granted beforehand so the Geo location row opens its screen without a permission prompt.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity room = enterFlat();
		assertTrue(room.getIntent().hasExtra("singlestat"));
		app.click(R.id.btnMenu);
		List<String> menu = new ArrayList<>();
		AppDriver.collect(room.findViewById(R.id.menuList), menu);
		assertEquals(oneZoneMenu(), menu.toString());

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
			// Minutes compared modulo 1440 allow one minute to pass, even across midnight. For a
			// set value of 23:59 (1439) and a clock of 00:00 the result is (0 − 1439 + 1440) %
			// 1440 = 1.
			assertTrue((clock - set + 1440) % 1440 <= 1);
		}

		opens(room, oneZoneScreens());
		assertEquals(HMLocations.class, app.click(R.id.tblRowSwitchLocations).getClass());
		((Spinner) app.current().findViewById(R.id.spinDropDown)).setSelection(1);
		app.click(R.id.btnExit);
		app.click(R.id.btnMenu);
		assertEquals(HMLogin.class, app.click(R.id.tblRowLogout).getClass());
	}

	@Test
	public void theProgramEditorSetsAndClearsTheSlotOfTheRowTapped() {
		boolean tablet = room("Living Room") instanceof com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomDetails;
		// Seven days of four slots (hour, minute, temperature), Sunday first: 06:30 18, 10:30 19, 14:30 20, 18:30 21.
		int[] program = new int[84];
		for (int i = 0; i < 84; i += 3) {
			// i % 12 / 3 is the slot within a day (0 to 3), giving hours 6, 10, 14 and 18 and
			// temperatures 18 to 21. Day d, slot s starts at index d × 12 + s × 3.
			program[i] = 6 + i % 12 / 3 * 4;
			program[i + 1] = 30;
			program[i + 2] = 18 + i % 12 / 3;
		}
		com.zenletro.engineroom.heatmiserneoss.tools.HMStatics.roomDetails.programArray = program;
		com.zenletro.engineroom.heatmiserneoss.tools.HMStatics.roomDetails.PROGRAM_MODE = "7DAY";
		open(tablet ? com.zenletro.engineroom.heatmiserneoss.tablets.HMSetTimes.class : HMSetTimes.class);
		assertEquals("06:30", text(R.id.txtMondayHour));
		assertEquals("18°C ", text(R.id.txtMondayTemp));

		app.click(R.id.tblRowOne);
		Dialog temp = pickTime(7, 0, android.content.DialogInterface.BUTTON_POSITIVE);
		android.widget.NumberPicker degrees = (android.widget.NumberPicker) temp.findViewById(R.id.numberPicker1);
		// The picker starts at the slot's stored temperature.
		assertEquals(18, degrees.getValue());
		degrees.setValue(23);
		temp.findViewById(R.id.btnSet).performClick();
		// Monday is indexes 12 to 23. Only its first slot changed, to 7:00 at 23.
		assertEquals("[7, 0, 23, 10, 30, 19]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(program, 12, 18)));

		app.click(R.id.btnSleep);
		app.click(R.id.tblRowSix);
		pickTime(0, 0, android.content.DialogInterface.BUTTON_NEUTRAL);
		// Row six here is Saturday's last slot, indexes 81 to 83. Neutral clears it, which stores
		// 24:00 at 15 and shows "--:--".
		assertEquals("[14, 30, 20, 24, 0, 15]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(program, 78, 84)));
		assertEquals("--:--", text(R.id.txtSaturdayHours));
	}

	@Test
	public void oneZoneRoomPollsOnceEveryFiveSeconds() {
		addFlat(0, 0);
		enterFlat();
		synchronized (state) {
			state.sessions.clear();
		}
		// One poll meets the unknown token, so one log-in follows.
		refresh();
		synchronized (state) {
			// Exactly one session proves one log-in, and so one poll.
			assertEquals(1, state.sessions.size());
		}
	}

	@Test
	public void scrollingAHolidaysFrostRangeSetsTheTemperatureShown() {
		synchronized (state) {
			state.zone(LIVING).holidayUntil = System.currentTimeMillis() + 2 * 86400000L;
		}
		ListView list = (ListView) room("Living Room").findViewById(R.id.tempValues);
		assertEquals(7, shownTemp(list));
		drag(list, 2.2f);
		app.run(3100);
		// A two-day holiday shows the frost range from 7. A 2.2-row drag lands two items on, at 9,
		// which is sent once 3100 ms pass.
		assertEquals(9.0, zone(LIVING).setTemp, 0);
	}

	@Test
	public void aTemperatureScrolledToJustBeforeLeavingIsStillSet() {
		ListView list = (ListView) room("Living Room").findViewById(R.id.tempValues);
		drag(list, 2.2f);
		app.back();
		app.run(3100);
		// The scrolled value is still sent after Back, once the 3 s delay has passed.
		assertEquals(23.0, zone(LIVING).setTemp, 0);
	}
}
