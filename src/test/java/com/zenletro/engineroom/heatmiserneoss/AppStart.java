package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on the Robolectric host: the manifest's launcher, then the app's own time for
 * -Dstart.ms (default 5000) milliseconds. Prints the screen it reached with its texts and saves
 * it as target/screen.png. -Dtablet=true gives a tablet-sized screen; -Dhm.server names the
 * server. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Set before launch, so the first screen is inflated with the tablet resources.
		if (Boolean.getBoolean("tablet")) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		AppDriver app = new AppDriver();
		app.launch();
		// Long.getLong falls back to 5000 when start.ms is unset or not a number.
		Activity screen = app.run(Long.getLong("start.ms", 5000));
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : app.visibleTexts()) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		// createBitmap throws if the decor view has not been laid out and its width or height is
		// 0.
		Bitmap image = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(image));
		// Relative to the working directory, so this fails if target/ does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
