/*
 * Callback interface that delivers a command's response text as a string.
 */
package com.zenletro.engineroom.heatmiserneoss.interfaces;

public interface HMCommandResponse {
    void event(String response);
}
