package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the Android support library's ActivityCompat: the permission calls hand on
 * to the platform's own (Context.checkSelfPermission, Activity.requestPermissions).
 */
public class ActivityCompat {

	public static int checkSelfPermission(Context context, String permission) {
		// Needs API 23 or later, unlike the support library's version.
		return context.checkSelfPermission(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
