package com.zenletro.engineroom.heatmiserneoss.tablets;

/**
 * The zone grid as the tablet screens name it, with the clock that tablets.HMSetTime sets.
 */
public class HeatMiserActivity extends com.zenletro.engineroom.heatmiserneoss.HeatMiserActivity {
	/**
	 * Static, so a single clock is shared by every screen and instance.
	 */
	static int timeHour, timeMinute, timeYear, timeMonth, timeDay;
}
