package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play Services' ResultCallback: receives the result of a PendingResult.
 */
public interface ResultCallback<R> {
	public void onResult(R result);
}
