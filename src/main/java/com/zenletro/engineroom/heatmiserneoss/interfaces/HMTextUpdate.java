/*
 * Callback interface with no arguments, signalling that displayed text should refresh.
 */
package com.zenletro.engineroom.heatmiserneoss.interfaces;

public interface HMTextUpdate {
    void event();
}
