/*
 * Static pass-throughs to the platform's runtime-permission calls: check, should-show-rationale
 * and request each hand their arguments unchanged to the Context or Activity method.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission calls.
 */
public class PermissionHelper {

	/**
	 * Returns the platform's granted or denied int constant, not a boolean.
	 */
	public static int checkPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	public static boolean shouldShowRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
