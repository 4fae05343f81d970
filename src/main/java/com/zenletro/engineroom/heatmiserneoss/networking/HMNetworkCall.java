package com.zenletro.engineroom.heatmiserneoss.networking;

import com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent;

/**
 * This class encapsulates the information we need to make a networking call.
 */
public class HMNetworkCall {
    /**
     * Fields default to callType 0, deviceID "0" and empty json; frame stays null until set.
     */
    public int callType = 0;
    public String deviceID = "0";

    public HMDataUpdateEvent dataUpdate;

    public String json = "";
    public byte[] frame;
}
