package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play Services' PendingResult: the result is known when this is made,
 * so setResultCallback hands it to the callback straight away.
 */
public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
