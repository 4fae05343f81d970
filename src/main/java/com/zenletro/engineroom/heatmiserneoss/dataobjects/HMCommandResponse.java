package com.zenletro.engineroom.heatmiserneoss.dataobjects;

/**
 * Contains the command response from the server
 */
public class HMCommandResponse
{
    /**
     * blank
     */
    String RESULT = "";
}
