package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens: start gates, translations and labels, input checks, keyboard.
 */
public class CheckoutUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when a user id is held. Otherwise the activity is finished: the sign-in that makes a
	 * session is not in this code.
	 */
	public static boolean checkSession(Activity activity) {
		if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().getUserId())) {
			return true;
		}
		activity.finish();
		return false;
	}

	/**
	 * Gives each view whose id has a translation its translated text; an EditText gets it as its
	 * hint.
	 */
	public static void applyTranslations(HashMap<String, View> views, HashMap<String, String> translations) {
		for (Map.Entry<String, View> entry : views.entrySet()) {
			String text = translations.get(entry.getKey());
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			View view = entry.getValue();
			if (view instanceof EditText) {
				((EditText) view).setHint(text);
			} else if (view instanceof TextView) {
				((TextView) view).setText(text);
			}
		}
	}

	/**
	 * Restyles the view of each label id: its custom text, else its default text, and its colour
	 * when one is set.
	 */
	public static void applyLabels(HashMap<String, View> views, ArrayList<LabelItem> labels) {
		for (LabelItem label : labels) {
			View view = views.get(label.getId());
			if (!(view instanceof TextView)) {
				continue;
			}
			TextView textView = (TextView) view;
			textView.setText(!TextUtils.isEmpty(label.getCustomText()) ? label.getCustomText() : label.getDefaultText());
			if (!TextUtils.isEmpty(label.getTextColor())) {
				textView.setTextColor(Color.parseColor(label.getTextColor()));
			}
		}
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean containsLowercase(String text) {
		return text.chars().anyMatch(Character::isLowerCase);
	}

	public static boolean containsUppercase(String text) {
		return text.chars().anyMatch(Character::isUpperCase);
	}

	public static boolean containsDigit(String text) {
		return text.chars().anyMatch(Character::isDigit);
	}

	/**
	 * Base64 of the UTF-8 bytes of the password.
	 */
	public static String encodePassword(String password) {
		return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Sets the background colour of the view and the text colour of the view, or of its TextView
	 * children when it is a layout.
	 */
	public static void highlightView(View view, String backgroundColour, String textColour) {
		view.setBackgroundColor(Color.parseColor(backgroundColour));
		int colour = Color.parseColor(textColour);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(colour);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof TextView) {
					((TextView) group.getChildAt(i)).setTextColor(colour);
				}
			}
		}
	}
}
