/*
 * Holds a login reply: devices, shares, a status code and a token.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import com.zenletro.engineroom.heatmiserneoss.HMShares;

/**
 * Data class containing login information
 *
 */
public class HMLoginResponse {

    public HMDevice[] devices;
    public HMShares[] shares;
    /**
     * Reads 500 until a value is assigned.
     */
    public Integer STATUS = 500;
    public String TOKEN = "";

}
