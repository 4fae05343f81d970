package com.google.android.gms.maps;

/**
 * Plain stand-in for Google Play Services' UiSettings: keeps whether the map's zoom controls are
 * shown (the stand-in map draws none either way).
 */
public class UiSettings {
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
