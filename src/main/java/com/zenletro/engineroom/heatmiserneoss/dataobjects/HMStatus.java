/*
 * Status reply pairing a device id with a status code that defaults to -1.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMStatus {
    public String DEVICE_ID = "";
    public int STATUS = -1;
}
