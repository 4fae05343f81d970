/*
 * Holds one day's four time slots as untyped arrays.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import com.google.gson.annotations.SerializedName;

/**
 * Time information for HMConfortTimes objects
 *
 */
public class HMConfortTimesDays
{
    public Object[] wake;
    public Object[] leave;

    /**
     * Gson maps the key return onto this field, since return is a Java keyword and cannot be a
     * field name.
     */
    @SerializedName("return")
    public Object[] returns;

    public Object[] sleep;
}
