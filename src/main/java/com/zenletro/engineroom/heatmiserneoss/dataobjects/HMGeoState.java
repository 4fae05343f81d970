package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Represents a network State (home / away)
 *
 */
public class HMGeoState
{
    /** state ID */
    public String state = "0";
}
