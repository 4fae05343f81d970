package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Data model for a geolock user
 *
 */
public class HMGeoUser
{
    /** The user name */
    public String name;
    /** The state of this user */
    public boolean state;
    /** location of this user */
    public boolean ishome;
}
