/*
 * Callback interface that delivers updated data as a response string.
 */
package com.zenletro.engineroom.heatmiserneoss.interfaces;

public interface HMDataUpdateEvent {
    void event(String response);
}
