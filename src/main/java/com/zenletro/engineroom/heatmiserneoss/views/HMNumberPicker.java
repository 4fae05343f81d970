/*
 * A plain NumberPicker under its own type, built only through the constructor that layout
 * inflation uses.
 */
package com.zenletro.engineroom.heatmiserneoss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The temperature picker of layout temppicker.
 */
public class HMNumberPicker extends NumberPicker {

	public HMNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
