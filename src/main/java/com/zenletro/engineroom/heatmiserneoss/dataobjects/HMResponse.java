/*
 * Response holding a MAC string and a token, both defaulting to empty.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

public class HMResponse {
    public String MAC = "";
    public String token = "";
}
