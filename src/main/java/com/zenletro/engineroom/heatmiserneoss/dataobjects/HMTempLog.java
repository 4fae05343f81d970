/*
 * Empty placeholder type for temperature log data; it has no fields yet.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMTempLog {
}
