/*
 * Runs the room tests on an xlarge landscape configuration, where the grid opens the tablets
 * HMRoomDetails with its schedule tables inline. RoomScreenTest's shared tests run here too, with
 * oneZoneMenu and oneZoneScreens overridden for this layout's menu, which adds Holidays. The tests
 * cover delayed set point writes from plus and minus and from the list, and hold and timer buttons
 * that send 3000 ms later. They also cover inline comfort and switching-time edits, program mode
 * labels, rows that open the phone screens, and a plus tap just before leaving.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomDetails;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The room screen on a tablet-sized screen: it edits the schedules inline and opens the phone's screens for the
 * rest. RoomScreenTest's tests run here too (poll, away and standby, lock, the one-zone menu).
 */
@Config(qualifiers = "xlarge-land")
public class TabletRoomTest extends RoomScreenTest {

	/** Clicks a row of one of the two schedule tables (tblTimes, tblHotWater), which share their row ids. */
	Activity row(int table, int id) {
		// Looks the id up inside the given table so the shared row id finds that table's row, then
		// returns what app.run(0) brings up.
		app.current().findViewById(table).findViewById(id).performClick();
		return app.run(0);
	}

	String text(int table, int id) {
		// Scoped to the table in the same way, since both tables use the same text ids.
		return ((TextView) app.current().findViewById(table).findViewById(id)).getText().toString();
	}

	@Override
	String oneZoneMenu() {
		// The tablet menu for a one-zone location lists these eight rows in this order.
		return "[Manage zones, Holidays, Set time, Settings, Switch location, Share, Geo location, Log out]";
	}

	@Override
	Map<Integer, Class<?>> oneZoneScreens() {
		// Adds the Holidays row on top of the parent's row-to-screen map.
		Map<Integer, Class<?>> screens = super.oneZoneScreens();
		screens.put(R.id.tblRowHolidays, HMHolidayName.class);
		return screens;
	}

	@Test
	public void gridOpensTheTabletRoomWhichShowsAndFollowsItsZone() {
		Activity room = room("Living Room");
		assertEquals(HMRoomDetails.class, room.getClass());
		assertEquals("Living Room", text(R.id.txtRoomName));
		assertEquals("19.5°C", text(R.id.txtTemp));
		assertEquals("21°C", text(R.id.txtSetTemp));
		assertTrue(shown(R.id.imgFlame));
		assertFalse(shown(R.id.imgLock));
		assertFalse(shown(R.id.btnMenu));

		followsTheZone();
	}

	@Test
	public void oneZoneLocationOpensTheTabletRoomWhichMakesWayForTheGridOnceTheLocationHasMoreZones() {
		// A one-zone location opens straight into the room; once a Hall zone is added and polled,
		// the grid replaces it.
		addFlat(0, 0);
		Activity room = enterFlat();
		assertEquals(HMRoomDetails.class, room.getClass());
		assertEquals("Studio", text(R.id.txtRoomName));
		assertEquals("20.0°C", text(R.id.txtTemp));
		synchronized (state) {
			state.addZone(state.location("0A00000000F1"), "0B00000000F2", "Hall");
		}
		refresh();
		assertEquals(HeatMiserActivity.class, app.current().getClass());
	}

	@Test
	public void plusAndMinusSetTheTemperatureASecondAfterTheLastTapAndSoDoesTheListThreeSecondsAfterItStops() {
		Activity room = room("Living Room");
		// Two pluses, a 500 ms wait, then a plus and a minus show 23 (21 + 2 + 1 - 1). Nothing is
		// sent until a second after the last tap, so after 900 ms the zone is still 21, and after
		// 1000 ms it is 23 from a single write.
		app.click(R.id.imgPlusTemp);
		app.click(R.id.imgPlusTemp);
		app.run(500);
		app.click(R.id.imgPlusTemp);
		app.click(R.id.imgMinusTemp);
		assertEquals("23°C", text(R.id.txtSetTemp));
		app.run(900);
		assertEquals(21.0, zone(LIVING).setTemp, 0);
		int writes = zone(LIVING).writeCount;
		app.run(100);
		assertEquals(23.0, zone(LIVING).setTemp, 0);
		assertEquals(writes + 1, zone(LIVING).writeCount);

		ListView list = (ListView) room.findViewById(R.id.tempValues);
		// A drag of 4.2 takes 23 to 25, which is sent three seconds after the list stops: still 23
		// at 2900 ms and 25 at 3000 ms.
		drag(list, 4.2f);
		app.run(2900);
		assertEquals(23.0, zone(LIVING).setTemp, 0);
		app.run(100);
		assertEquals(25.0, zone(LIVING).setTemp, 0);
	}

	@Test
	public void holdTimeButtonsHoldTheSetPointForTheTimeShown() {
		room("Living Room");
		// The hold starts at 0.0 hr; four pluses and one minus give 1.5 hr in half-hour steps, and
		// 3000 ms later the hold goes out at the current set point of 21.
		app.click(R.id.btnTempHold);
		assertEquals("0.0 hr", text(R.id.txtHours));
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgMinusTime);
		assertEquals("1.5 hr", text(R.id.txtHours));
		app.run(3000);
		assertEquals(21, zone(LIVING).holdTemp);
		assertTrue(zone(LIVING).holdUntil > System.currentTimeMillis() + 89 * 60000L);
		refresh();
		assertEquals("Held for\n1h 30m", text(R.id.txtStaticSet));
	}

	@Test
	public void timeclockTimeButtonsSwitchItOnForTheTimeShown() {
		room("Hot Water");
		assertEquals("Timer : OFF", text(R.id.txtTemp));
		assertFalse(shown(R.id.txtSetTemp));
		// A timeclock has no set temperature; its time buttons start the timer after the same 3000
		// ms wait.
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		assertEquals("1.5 hr", text(R.id.txtHours));
		app.run(3000);
		timerIsOnForAnHourAndAHalf();
	}

	@Test
	public void comfortLevelsReadOnOpeningAreEditedInline() {
		room("Living Room");
		assertTrue(shown(R.id.tblTimes));
		assertEquals("06:30", text(R.id.tblTimes, R.id.txtMondayHour));
		assertEquals("21°C ", text(R.id.tblTimes, R.id.txtSundayTemp));
		assertEquals("21°C ", text(R.id.tblTimes, R.id.txtMondayTemp));
		// A thermostat has no timeclock table, so no Hot water button.
		assertFalse(shown(R.id.btnWater));

		// Heating then Leave switches the inline table to the leave slot, with Monday at 08:30 and
		// 17 degrees.
		app.click(R.id.btnHeating);
		app.click(R.id.btnLeave);
		assertEquals("08:30", text(R.id.tblTimes, R.id.txtMondayHour));
		row(R.id.tblTimes, R.id.tblRowOne);
		Dialog temp = pickTime(8, 45, DialogInterface.BUTTON_POSITIVE);
		NumberPicker degrees = (NumberPicker) temp.findViewById(R.id.numberPicker1);
		assertEquals(17, degrees.getValue());
		degrees.setValue(18);
		temp.findViewById(R.id.btnSet).performClick();
		app.run(0);
		assertEquals("[\"08:45\",18]", comfort(LIVING, "monday", "leave"));
		assertEquals("[\"08:30\",17]", comfort(LIVING, "tuesday", "leave"));
		// The inline table shows the edited hour as 8:45, without the leading zero of the 08:30
		// read on opening.
		assertEquals("8:45", text(R.id.tblTimes, R.id.txtMondayHour));
		assertEquals("18°C ", text(R.id.tblTimes, R.id.txtMondayTemp));
	}

	@Test
	public void timeclockSwitchingTimesReadOnOpeningAreEditedInline() {
		room("Hot Water");
		assertTrue(shown(R.id.tblHotWater));
		assertEquals("06:00 - 07:30", text(R.id.tblHotWater, R.id.txtMondayHour));
		assertFalse(shown(R.id.btnHeating));

		// Water then Leave shows time2, with Monday at 17:00 - 19:00; the edit stores only
		// Monday's time2.
		app.click(R.id.btnWater);
		app.click(R.id.btnLeave);
		assertEquals("17:00 - 19:00", text(R.id.tblHotWater, R.id.txtMondayHour));
		row(R.id.tblHotWater, R.id.tblRowOne);
		pickTime(16, 30, DialogInterface.BUTTON_POSITIVE);
		pickTime(18, 15, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[\"16:30\",\"18:15\"]", timeclock(WATER, "monday", "time2"));
		assertEquals("[\"17:00\",\"19:00\"]", timeclock(WATER, "tuesday", "time2"));
		assertEquals("16:30 - 18:15", text(R.id.tblHotWater, R.id.txtMondayHour));
	}

	/** Opens the Living Room of a location in that program mode (numbered as HMUtils.formats). */
	Activity livingRoom(int programMode) {
		synchronized (state) {
			// Set before opening, so the room reads the mode as it opens.
			state.location(HUB).programmode = programMode;
		}
		return room("Living Room");
	}

	@Test
	public void comfortLevelsOfAFiveTwoDayLocationShowWeekdaysAndWeekends() {
		livingRoom(2);
		assertEquals("Weekdays", text(R.id.tblTimes, R.id.txtMonday));
		assertEquals("21°C ", text(R.id.tblTimes, R.id.txtMondayTemp));
		assertEquals("21°C ", text(R.id.tblTimes, R.id.txtSundayTemp));
	}

	@Test
	public void nonProgrammableLocationShowsNoScheduleButtons() {
		// Mode 3 shows neither schedule button.
		livingRoom(3);
		assertFalse(shown(R.id.btnHeating));
		assertFalse(shown(R.id.btnWater));
	}

	@Test
	public void roomRowsOpenThePhoneScreens() {
		synchronized (state) {
			state.zone(BEDROOM).statMode.add("FLOOR SENSOR");
		}
		Map<Integer, Class<?>> screens = new LinkedHashMap<>();
		// Each row id is paired with the phone screen it must open.
		screens.put(R.id.tblRowTempHoldRoom, HMPlusMinus.class);
		screens.put(R.id.tblRowHoliday, HMHolidayName.class);
		screens.put(R.id.tblRowTimes, HMSetTimes_copy.class);
		screens.put(R.id.btnFunctions, HMRoomSettings.class);
		opens(room("Living Room"), screens);
		// A thermostat with a floor sensor has a hot water row (and no engineer settings).
		app.back();
		Activity room = tap("Bedroom");
		assertFalse(shown(R.id.btnFunctions));
		assertEquals(HMHotWater.class, app.click(R.id.tblRowWater).getClass());
		assertEquals(room, app.back());
	}

	@Test
	public void plusTappedJustBeforeLeavingStillSetsTheTemperature() {
		// The pending plus is still sent after the room is left before the one-second delay ends,
		// giving 22 after 1000 ms.
		room("Living Room");
		app.click(R.id.imgPlusTemp);
		app.back();
		app.run(1000);
		assertEquals(22.0, zone(LIVING).setTemp, 0);
	}
}
