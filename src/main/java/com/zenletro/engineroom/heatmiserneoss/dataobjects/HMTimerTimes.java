/*
 * Four daily timer slots, held as untyped arrays so mixed JSON values deserialize.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMTimerTimes {
    public Object[] time1;
    public Object[] time2;
    public Object[] time3;
    public Object[] time4;
}
