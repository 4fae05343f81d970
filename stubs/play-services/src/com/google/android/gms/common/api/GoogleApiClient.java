package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Google Play Services' GoogleApiClient: connect() always succeeds and calls
 * each ConnectionCallbacks.onConnected(null) in a message posted on the main looper, so it
 * arrives later, as on a device. Connecting never fails.
 */
public class GoogleApiClient {
	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting = false;
	private boolean connected = false;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/**
	 * The context the client was built with (the location stand-ins read the platform's
	 * services through it).
	 */
	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A disconnect() before this runs cancels the connection.
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Every service is available here, so the api is only accepted.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/**
		 * The stand-in never fails to connect, so the listener is never called.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * Building with no addApi call succeeds in this stub, unlike Play Services, which throws
		 * IllegalArgumentException.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
