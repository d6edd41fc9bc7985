package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenex.countryfare.R;
import com.mivenex.swiftcloud.MainMenu;
import com.mivenex.swiftcloud.SearchAndOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountProvider;

/**
 * The example of the README, outside the default test run: with the stub server running on the
 * app's default service URL, it launches MainMenu in Robolectric, opens each screen it offers and
 * prints what each shows (on the search screen after searching "drill"). Run: mvn -o test -Dtest=TryApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class TryApp {

	@Test
	public void openEachScreen() throws InterruptedException {
		new AccountProvider(RuntimeEnvironment.getApplication()).saveValue("userId", "1001");
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		for (int button : new int[] { R.id.btnMessages, R.id.btnSearchOffers, R.id.btnCheckout, R.id.btnSignUp }) {
			menu.findViewById(button).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
			if (screen instanceof SearchAndOffer) {
				// Search as a user would: type, then the keyboard's search action.
				EditText search = (EditText) screen.findViewById(R.id.edtSearch);
				search.setText("drill");
				search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			}
			// Let the server's replies arrive and be shown.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(30);
			}
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "");
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the shown texts, list rows included. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
