/*
 * Wrapper whose result array holds the timezone entries parsed from a response.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMTimezoneRoot {
    public HMTimezoneItem[] result;
}
