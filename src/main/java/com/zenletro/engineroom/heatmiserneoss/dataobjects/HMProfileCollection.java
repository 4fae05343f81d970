/*
 * Serializable collection of profiles keyed by integer, starting as an empty map.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class HMProfileCollection implements Serializable {
    public HashMap<Integer, HMProfile> map = new HashMap<>();
}
