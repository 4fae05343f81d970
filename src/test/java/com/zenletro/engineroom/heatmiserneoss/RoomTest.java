/*
 * Drives the phone room screen through the app driver and checks both what it shows and what lands
 * in the shared State, which the tests lock on before reading or changing its zones, locations and
 * replies. Each test opens a room from the grid with room(...) and acts through clicks, drags,
 * dialogs and back presses. It then lets time pass with app.run, or polls with refresh, so that
 * writes reach the State and the screen redraws. The tests cover the set point list, hold and
 * timer boost, comfort levels and switching times with their copying, engineer settings, unit
 * ranges, restored screens and bounded command retries.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import standin.State;

/** The room screen (phone) and the screens it opens; RoomScreenTest holds the jobs both screens share. */
public class RoomTest extends RoomScreenTest {
	@Test
	public void roomShowsItsZoneAndFollowsItsStatus() {
		// Living Room reads 19.5 and is set to 21, with the flame shown and no lock; as a
		// thermostat it shows the comfort and hold rows and hides the hot water and timer rows.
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

		followsTheZone();
	}

	@Test
	public void scrollingTheListSetsTheTemperatureWhichShowsOnceTheZoneHasTheWrite() {
		Activity room = room("Living Room");
		ListView list = (ListView) room.findViewById(R.id.tempValues);
		// A drag of 2.2 moves the picked value two steps, from 21 to 23, and app.run(1500) lets
		// the write go out before the zone is checked.
		drag(list, 2.2f);
		app.run(1500);
		assertEquals(23.0, zone(LIVING).setTemp, 0);

		// Until the zone reports the write, the room keeps what it drew.
		synchronized (state) {
			// Lowering writeCount makes the zone look as if it had not yet taken the write, so the
			// new reading of 22 must not show; raising it again lets the next poll draw 22.0°C
			// while the list keeps 23.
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
	public void holdSetsTemperatureAndHoursOnLeaving() {
		room("Living Room");
		// One plus on temperature takes 21 to 22, and three plus taps on time reach 1.5 hr, so
		// each time tap adds half an hour.
		Activity hold = app.click(R.id.tblRowTempHold2);
		assertEquals(HMPlusMinus.class, hold.getClass());
		app.click(R.id.imgPlusTemp);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		assertEquals("22 ℃", text(R.id.txtTemp));
		assertEquals("1.5 hr", text(R.id.txtHours));
		// The hold is sent on leaving the screen; holdUntil is checked against 89 rather than 90
		// minutes ahead, leaving a margin for the time that passed since the write.
		Activity room = app.back();
		assertEquals(22, zone(LIVING).holdTemp);
		assertTrue(zone(LIVING).holdUntil > System.currentTimeMillis() + 89 * 60000L);
		refresh();
		// After a poll the room shows what is left of the hold in hours and minutes, and the list
		// follows the held 22.
		assertEquals("Held for\n1h 30m", text(R.id.txtStaticSet));
		assertEquals(22, shownTemp((ListView) room.findViewById(R.id.tempValues)));
	}

	@Test
	public void comfortLevelsAreReadEditedInFiveMinuteStepsAndCleared() {
		room("Living Room");
		// The comfort row first shows a loading toast; app.run(0) lets the read finish and open
		// HMSetTimes_copy, with Monday's wake at 06:30 and Sunday's at 08:00.
		app.click(R.id.tblRowTimes);
		assertEquals("Loading Comfort Levels", toast());
		Activity times = app.run(0);
		assertEquals(HMSetTimes_copy.class, times.getClass());
		assertEquals("06:30", text(R.id.txtMondayHour));
		assertEquals("08:00", text(R.id.txtSundayHours));
		assertEquals("21°C ", text(R.id.txtSundayTemp));
		assertEquals("21°C ", text(R.id.txtMondayTemp));

		app.click(R.id.tblRowOne);
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The system TimePicker is found by its platform id; setting 16 minutes reads back 20, so
		// minutes move to the next five-minute step.
		TimePicker picker = (TimePicker) clock.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
		picker.setMinute(16);
		assertEquals(20, (int) picker.getMinute());
		// Confirming 07:20 opens the temperature dialog, which starts at the slot's 21 and is
		// bounded from 5 to 35 for this °C zone.
		Dialog temp = pickTime(7, 20, DialogInterface.BUTTON_POSITIVE);
		NumberPicker degrees = (NumberPicker) temp.findViewById(R.id.numberPicker1);
		assertEquals(21, degrees.getValue());
		assertEquals(5, degrees.getMinValue());
		assertEquals(35, degrees.getMaxValue());
		degrees.setValue(23);
		temp.findViewById(R.id.btnSet).performClick();
		app.run(0);
		// Only Monday's wake slot changes; Tuesday keeps 06:30 and 21, so in the seven-day mode an
		// edit touches a single day.
		assertEquals("[\"07:20\",23]", comfort(LIVING, "monday", "wake"));
		assertEquals("[\"06:30\",21]", comfort(LIVING, "tuesday", "wake"));
		assertEquals("07:20", text(R.id.txtMondayHour));
		assertEquals("23°C ", text(R.id.txtMondayTemp));

		// On the sleep tab, clearing Sunday's row with the neutral button stores 24:00 with 15 and
		// shows --:--.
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
		// A second loading toast shows that reopening read the levels from the zone again, and the
		// values read back are the ones edited above.
		assertEquals(2, ShadowToast.shownToastCount());
		app.run(0);
		assertEquals("07:20", text(R.id.txtMondayHour));
		app.click(R.id.btnSleep);
		assertEquals("--:--", text(R.id.txtSundayHours));
	}

	/** Sets the location's program mode on the stand-in; the room has it after its next poll. */
	void programMode(int mode) {
		// Changed under the State's lock, like every change in these tests, before refresh polls
		// it.
		synchronized (state) {
			state.location(HUB).programmode = mode;
		}
		refresh();
	}

	@Test
	public void comfortLevelsShowTheDaysTheProgramModeHas() {
		room("Living Room");
		// Mode 2 groups the days as Weekdays and Weekends, so rows two and six hide. Editing the
		// Weekdays row sets Friday's wake to 06:00 and leaves Saturday's at 08:00.
		programMode(2);
		app.click(R.id.tblRowTimes);
		app.run(0);
		assertEquals("Weekdays", text(R.id.txtMonday));
		assertEquals("Weekends", text(R.id.txtSunday));
		assertEquals("21°C ", text(R.id.txtMondayTemp));
		assertEquals("21°C ", text(R.id.txtSundayTemp));
		assertTrue(shown(R.id.tblRowOne));
		assertFalse(shown(R.id.tblRowTwo));
		assertFalse(shown(R.id.tblRowSix));
		app.click(R.id.tblRowOne);
		pickTime(6, 0, DialogInterface.BUTTON_POSITIVE).findViewById(R.id.btnSet).performClick();
		app.run(0);
		assertEquals("[\"06:00\",21]", comfort(LIVING, "friday", "wake"));
		assertEquals("[\"08:00\",21]", comfort(LIVING, "saturday", "wake"));
		app.back();

		// Mode 1 shows a single All Days row in Sunday's place, with row one hidden and row seven
		// shown.
		programMode(1);
		app.click(R.id.tblRowTimes);
		assertEquals("All Days", text(R.id.txtSunday));
		assertEquals("21°C ", text(R.id.txtSundayTemp));
		assertFalse(shown(R.id.tblRowOne));
		assertTrue(shown(R.id.tblRowSeven));
	}

	@Test
	public void comfortLevelsCopyToTheRoomsPicked() {
		synchronized (state) {
			// A third zone, Study, gives the second copy a target of its own.
			state.addZone(state.location(HUB), "0B0000000004", "Study");
		}
		room("Living Room");
		app.click(R.id.tblRowTimes);
		app.run(0);
		// A picker backed out of with nothing picked copies nothing, and the copies after it still do.
		app.click(R.id.btnCopy);
		app.back();
		// The room picker is the grid activity opened with type 7; tapping a room and going back
		// returns to the times screen.
		Activity pick = app.click(R.id.btnCopy);
		assertEquals(HeatMiserActivity.class, pick.getClass());
		assertEquals(7, pick.getIntent().getIntExtra("type", 0));
		tap("Bedroom");
		assertEquals(HMSetTimes_copy.class, app.back().getClass());
		app.click(R.id.btnCopy);
		tap("Study");
		app.back();
		synchronized (state) {
			// Both picked zones end up with comfort levels equal to Living Room's.
			assertEquals(state.zone(LIVING).comfort, state.zone(BEDROOM).comfort);
			assertEquals(state.zone(LIVING).comfort, state.zone("0B0000000004").comfort);
		}
	}

	@Test
	public void timeclockSwitchingTimesAreSetClearedAndCopied() {
		synchronized (state) {
			// Garage is a second timeclock for the copy to reach; its statMode is wrapped in an
			// ArrayList because List.of is immutable and statMode lists get added to in other
			// tests.
			state.addZone(state.location(HUB), "0B0000000004", "Garage").statMode = new ArrayList<>(List.of("TIMECLOCK"));
		}
		room("Hot Water");
		// A timeclock shows its timer state instead of a temperature, so the comfort, hold and set
		// point views hide and the timer row shows.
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
		// Each switching-time row takes two picks, on then off, so two confirmed pickers store
		// Monday's time1 as 06:30 to 08:15.
		app.click(R.id.tblRowOne);
		pickTime(6, 30, DialogInterface.BUTTON_POSITIVE);
		pickTime(8, 15, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[\"06:30\",\"08:15\"]", timeclock(WATER, "monday", "time1"));
		app.click(R.id.tblRowTwo);
		// The neutral button clears both ends of Tuesday's time1 to 24:00.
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
		// The timer row opens HMBoostSet; three plus taps give 1.5 hr, which is sent on leaving.
		assertEquals(HMBoostSet.class, app.click(R.id.tblRowTimer).getClass());
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		app.click(R.id.imgPlusTime);
		assertEquals("1.5 hr", text(R.id.txtHours));
		app.back();
		timerIsOnForAnHourAndAHalf();
	}

	/** Opens the setting's row, picks that value and saves it; back on the settings. */
	void choose(int row, String value) {
		// Selects the spinner item whose text equals value; if nothing matches, the selection is
		// left as it was and is saved anyway.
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
		// Opens the row, reads the spinner's selected item and backs out, so the next row can be
		// opened from the settings screen.
		Object value = ((Spinner) app.click(row).findViewById(R.id.spinTempForm)).getSelectedItem();
		app.back();
		return value.toString();
	}

	@Test
	public void engineerSettingsAreStoredAndShownAgain() {
		room("Living Room");
		assertEquals(HMRoomSettings.class, app.click(R.id.btnFunctions).getClass());
		// Each toggle writes at once: frost sets standby, cool sets cooling, and two taps on
		// optimum start leave preheatTime at 0.
		app.click(R.id.tglFrost);
		assertTrue(zone(LIVING).standby);
		app.click(R.id.tglCool);
		assertTrue(zone(LIVING).cooling);
		app.click(R.id.tglOptStart);
		app.click(R.id.tglOptStart);
		assertEquals(0, zone(LIVING).preheatTime);
		int[] rows = {R.id.tblRowOptimumStart, R.id.tblRowDifferential, R.id.tblRowFrostTemp, R.id.tblRowOutputDelay,
				R.id.tblRowLimit, R.id.tblRowCoolTemp};
		// Paired with rows by index; each value must be an item text in that row's spinner for
		// choose to select it.
		String[] values = {"4", "2", "9", "5", "3", "16"};
		for (int i = 0; i < rows.length; i++) {
			choose(rows[i], values[i]);
		}
		State.Zone z = zone(LIVING);
		assertEquals("[4, 2, 9, 5, 3, 16]", Arrays.toString(new int[] {z.preheatTime, z.switchingDiff,
				z.frostTemp, z.outputDelay, z.userLimit, z.coolTemp}));

		// Leaving and polling before reopening makes the reopened rows show what the zone stored.
		app.back();
		refresh();
		app.click(R.id.btnFunctions);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(values[i], shownSetting(rows[i]));
		}
	}

	@Test
	public void setPointRangesFollowTheUnitAndAway() {
		addFlat(1, 0);
		Activity room = enterFlat();
		app.click(R.id.btnMenu);
		assertFalse(shown(R.id.tblRowTime));
		ListView list = (ListView) room.findViewById(R.id.tempValues);
		// This zone's list shows 70 and runs from 41 to 95, which is 5 to 35 °C in °F; the time
		// row in the menu is hidden.
		assertEquals(70, shownTemp(list));
		assertEquals(41, list.getItemAtPosition(0));
		assertEquals(95, list.getItemAtPosition(list.getCount() - 1));

		// Away narrows the list to 45..62 after a poll.
		synchronized (state) {
			state.zone("0B00000000F1").away = true;
		}
		refresh();
		assertEquals(45, list.getItemAtPosition(0));
		assertEquals(62, list.getItemAtPosition(list.getCount() - 1));

		app.click(R.id.tblRowTimes);
		app.run(0);
		app.click(R.id.tblRowOne);
		// The comfort temperature dialog keeps the full 41..95 range despite away, and starts from
		// the slot's 70.
		NumberPicker degrees = (NumberPicker) pickTime(7, 0, DialogInterface.BUTTON_POSITIVE).findViewById(R.id.numberPicker1);
		assertEquals(70, degrees.getValue());
		assertEquals(41, degrees.getMinValue());
		assertEquals(95, degrees.getMaxValue());
	}

	@Test
	public void aLongPressedRowsSwitchingTimesPasteIntoTheNextRowTappedOnly() {
		room("Hot Water");
		app.click(R.id.tblRowWater);
		app.run(0);
		app.click(R.id.tblRowOne);
		pickTime(6, 30, DialogInterface.BUTTON_POSITIVE);
		pickTime(8, 15, DialogInterface.BUTTON_POSITIVE);
		// A long press on row one copies Monday's times, and the next tap, on row two, pastes them
		// into Tuesday; the later tap on row three opens the pickers as usual.
		app.current().findViewById(R.id.tblRowOne).performLongClick();
		app.click(R.id.tblRowTwo);
		assertEquals("[\"06:30\",\"08:15\"]", timeclock(WATER, "tuesday", "time1"));

		app.click(R.id.tblRowThree);
		pickTime(9, 0, DialogInterface.BUTTON_POSITIVE);
		pickTime(10, 15, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[\"09:00\",\"10:15\"]", timeclock(WATER, "wednesday", "time1"));
	}

	@Test
	public void switchingTimesOfAnOfflineHubOpenAnEmptyScreen() {
		room("Hot Water");
		// With the hub offline, the switching-times screen still opens.
		cloud.setOffline(HUB, true);
		app.click(R.id.tblRowWater);
		assertEquals(HMHotWater.class, app.run(0).getClass());
	}

	@Test
	public void aHistoryChartThatCannotBeReadAsAStreamShowsNoHistoryAndCloses() {
		// HMHistory gets a chart URL from HMUtils.getGraphURL; when the reply can't be read as a
		// stream, it toasts and finishes.
		app.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), HMHistory.class)
				.putExtra("url", com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.getGraphURL(new String[] {"18", "19"})));
		assertEquals("This day has no history.", toast());
		assertTrue(app.last.isFinishing());
	}

	@Test
	public void scheduleRepliesOpenOnlyTheScreenAskedFor() {
		synchronized (state) {
			// A floor sensor gives Bedroom both a comfort row and a hot water row; each opens only
			// its own screen, and back returns to the same room.
			state.zone(BEDROOM).statMode.add("FLOOR SENSOR");
		}
		Activity room = room("Bedroom");
		assertEquals(HMSetTimes_copy.class, app.click(R.id.tblRowTimes).getClass());
		assertEquals(room, app.back());
		assertEquals(HMHotWater.class, app.click(R.id.tblRowWater).getClass());
		assertEquals(room, app.back());
	}

	@Test
	public void screensRestoredWithoutTheirRoomCloseOrSendNothing() {
		Intent intent = room("Living Room").getIntent();
		app.back();
		// The system restores the room after the app's process was ended: no room details.
		HMStatics.roomDetails = null;
		// Restarting from the saved intent without roomDetails toasts the read error and lands on
		// the grid.
		app.start(intent);
		assertEquals("Error reading details from stat please check IP and try again.", toast());
		assertEquals(HeatMiserActivity.class, app.current().getClass());

		// Likewise the hold screen (the grid's resume stored a room, which an ended process lacks).
		HMStatics.roomDetails = null;
		app.start(new Intent(app.current(), HMPlusMinus.class));
		app.click(R.id.imgPlusTemp);
		assertEquals(HeatMiserActivity.class, app.back().getClass());
		// The plus tap on the restored hold screen sends nothing, so holdUntil stays 0.
		assertEquals(0, zone(LIVING).holdUntil);
	}

	@Test
	public void refreshIsAllowedAgainOnceTheRoomsCommandsAreDone() {
		Activity room = room("Living Room");
		// stopRefresh is clear after the write and is still clear once the times screen has
		// opened.
		drag((ListView) room.findViewById(R.id.tempValues), 2.2f);
		app.run(1500);
		assertEquals(23.0, zone(LIVING).setTemp, 0);
		assertFalse(HMStatics.roomDetails.stopRefresh);
		app.click(R.id.tblRowTimes);
		assertEquals(HMSetTimes_copy.class, app.current().getClass());
		assertFalse(HMStatics.roomDetails.stopRefresh);
	}

	@Test
	public void aWaitedCommandWhosePollingFailsIsTriedAFewTimesNotWithoutEnd() {
		room("Living Room");
		int before;
		synchronized (state) {
			// hm_get_response is given a null reply; nextCommand counts the commands sent, and a
			// rise of exactly 6 shows the tries stop, leaving the room screen current.
			state.replies.put("hm_get_response", null);
			before = state.nextCommand;
		}
		app.click(R.id.tblRowTimes);
		synchronized (state) {
			assertEquals(6, state.nextCommand - before);
		}
		assertEquals(HMRoomDetails.class, app.current().getClass());
	}
}
