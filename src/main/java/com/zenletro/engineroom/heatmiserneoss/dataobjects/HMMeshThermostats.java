/*
 * Holds a status code, defaulting to 500, and an array of mesh device entries.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMMeshThermostats {
    public int STATUS = 500;
    public HMMeshInfo[] devices;
}
