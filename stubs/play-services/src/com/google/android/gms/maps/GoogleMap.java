package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Google Play Services' GoogleMap: draws nothing; it keeps the markers,
 * circles and camera position it is given so a test can read them, and dragMarker lets a test
 * play a marker drag to the drag listener.
 */
public class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<CircleOptions> circles = new ArrayList<>();
	private CameraPosition cameraPosition;
	private OnMarkerDragListener markerDragListener;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Moves the camera at once (there is nothing to animate).
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/**
	 * Removes every marker and circle.
	 */
	public void clear() {
		markers.clear();
		circles.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns nothing here, unlike Play Services, which returns the drawn Circle.
	 */
	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<CircleOptions> getCircles() {
		return new ArrayList<>(circles);
	}

	/**
	 * For tests: plays a drag of the marker to the new position, as a user would, calling the drag
	 * listener's onMarkerDragStart, onMarkerDrag and onMarkerDragEnd (when a listener is set).
	 */
	public void dragMarker(Marker marker, LatLng position) {
		if (markerDragListener != null) {
			markerDragListener.onMarkerDragStart(marker);
		}
		// Moves even a non-draggable marker, which a real map never lets users drag.
		marker.setPosition(position);
		if (markerDragListener != null) {
			markerDragListener.onMarkerDrag(marker);
			markerDragListener.onMarkerDragEnd(marker);
		}
	}

	public interface OnMarkerDragListener {
		public void onMarkerDragStart(Marker marker);

		public void onMarkerDrag(Marker marker);

		public void onMarkerDragEnd(Marker marker);
	}
}
