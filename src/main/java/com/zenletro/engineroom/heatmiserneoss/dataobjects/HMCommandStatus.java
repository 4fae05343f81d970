package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Contains the response from the server
 *
 */
public class HMCommandStatus
{
    /**
     * Defaults to 0 when the response carries no COMMANDID.
     */
    public int COMMANDID = 0;
}
