package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * A single Neo Stat device (gateway or MCU)
 *
 */
public class HMDevice {
    /**
     * Fields default to empty strings, so a missing key gives "" rather than null.
     */
    public String deviceid = "";
    public String devicename = "";
    public String type = "";
    public String tempformat = "";
    public String timezone = "";
    public String programmode = "";
    public String hub_type = "";
    public String devicetypeid = "";
}
