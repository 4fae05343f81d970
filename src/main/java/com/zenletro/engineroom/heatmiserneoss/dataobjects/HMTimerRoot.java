/*
 * Weekly timer schedule with one HMTimerTimes entry per day of the week, Monday through Sunday,
 * each filled from JSON.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMTimerRoot {
    public HMTimerTimes friday;
    public HMTimerTimes monday;
    public HMTimerTimes saturday;
    public HMTimerTimes sunday;
    public HMTimerTimes thursday;
    public HMTimerTimes tuesday;
    public HMTimerTimes wednesday;
}
