package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account values kept on the device (the user id among them), in SharedPreferences "swiftcloud".
 */
public class AccountProvider {

	private final SharedPreferences preferences;

	public AccountProvider(Context context) {
		preferences = context.getSharedPreferences("swiftcloud", Context.MODE_PRIVATE);
	}

	public void saveValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * The value under key, null when none is held.
	 */
	public String getValue(String key) {
		return preferences.getString(key, null);
	}
}
