package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Geolock trigger object
 *
 */
public class HMGeoTrigger
{
    /** A status code defined by the server */
    public String STATUS = "-1";
    /** Boolean representing whether this geolock trigger is set to home / away */
    public String ISHOME = "";
    /** Information about the network */
    public HMMeshThermostats INFO;
}
