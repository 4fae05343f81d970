package com.zenletro.engineroom.heatmiserneoss.wrapper;

/**
 * Tells whether the platform offers drag and drop of views.
 */
public class HMDragWrapper {
	/**
	 * Stays false until checkAvailable runs.
	 */
	public static boolean isAvailable = false;

	public static void checkAvailable() {
		try {
			// Looked up by name, so the check never links to a class a platform may lack.
			Class.forName("android.view.View$DragShadowBuilder");
			isAvailable = true;
		} catch (ClassNotFoundException e) {
			isAvailable = false;
		}
	}
}
