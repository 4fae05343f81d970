package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Contains DCB programming information
 *
 */
public class HMComfortRoot {
    /**
     * Holds the single box entry of the comfort programme; it stays null when the payload has no
     * such entry.
     */
    public HMComfortTimes box;
}
