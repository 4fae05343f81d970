package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * A collection of devices to be passed around
 *
 */
public class HMLocationsRoot
{
    /** The devices */
    public HMDevice[] devices;
}
