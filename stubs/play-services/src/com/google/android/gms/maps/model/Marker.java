package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Play Services' Marker: a marker on the map, made by
 * GoogleMap.addMarker from its options. Its position changes when it is dragged.
 */
public class Marker {
	private LatLng position;
	private final String title;
	private final boolean draggable;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
