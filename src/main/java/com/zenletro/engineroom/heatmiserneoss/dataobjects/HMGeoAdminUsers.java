package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Data model for a geolock admin user
 *
 */
public class HMGeoAdminUsers
{
    /** The users in this admin's share */
    public HMGeoUser[] USERS;

    /** Status of this admin user */
    public String STATUS = "-1";

    /** Is the user at home */
    public boolean ISHOME = false;
}
