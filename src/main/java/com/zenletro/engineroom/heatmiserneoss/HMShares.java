/*
 * Serializable share record passed between activities as the "user" extra.
 */
package com.zenletro.engineroom.heatmiserneoss;

import java.io.Serializable;

public class HMShares implements Serializable {
	public String deviceid;
	public String username;
	public String share_name;
	public int type = 1;
	public long expiry;
}
