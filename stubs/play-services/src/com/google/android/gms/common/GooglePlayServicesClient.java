package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Plain stand-in for Google Play Services' older GooglePlayServicesClient: only its two callback
 * interfaces, which HeatMiserActivity implements.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
