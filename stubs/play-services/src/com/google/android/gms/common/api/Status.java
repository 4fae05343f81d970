package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play Services' Status: the outcome of a call, a status code where 0
 * means success.
 */
public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Only code 0 counts as success here; Play Services also counts negative codes as success.
	 */
	public boolean isSuccess() {
		return statusCode == 0;
	}
}
