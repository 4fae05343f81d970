package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Play Services' CircleOptions: a circle to show on the map (centre,
 * radius in metres, colours, stroke width). The stand-in map keeps these as its circles.
 */
public class CircleOptions {
	private LatLng center;
	private double radius;
	/**
	 * Stroke colour and width default to 0 here; Play Services defaults to black, width 10.
	 */
	private int strokeColor;
	private int fillColor;
	private float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
