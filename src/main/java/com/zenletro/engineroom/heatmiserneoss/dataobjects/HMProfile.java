/*
 * Serializable named profile whose values are kept as a string-to-string map.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

public class HMProfile implements Serializable {
    public HashMap<String, String> ints;
    public String profileName = "";
}
