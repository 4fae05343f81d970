/*
 * Profile listing entry that holds a name, a group array and comfort-time info.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMProfileList {
    public String[] group;
    public HMComfortTimes info;
    public String name;
}
