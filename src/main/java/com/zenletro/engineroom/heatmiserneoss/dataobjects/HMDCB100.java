/*
 * Holds clock, time zone, daylight-saving, NTP and firmware-location settings; the two Boolean
 * fields stay null until set, while the int fields read 0.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Class containing general network information
 *
 */
public class HMDCB100 {

    public Boolean DSTON;
    public String NTP;
    public String FIRMWARE_UPDATE_LOCATION;
    public String TIME;
    public int NTPD;
    public int PROGFORMAT;
    public int TIMEZONE;
    public Boolean DSTAUTO;
    public String DATE;
    public String CORF;
}
