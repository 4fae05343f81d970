/*
 * One timezone entry holding DST, GMT offset and id strings, all defaulting to empty.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

 public class HMTimezoneItem {
    public String DST = "";
    public String GMT = "";
    public String TimeZoneId = "";
}
