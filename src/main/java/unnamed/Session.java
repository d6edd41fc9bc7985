package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Session data: the translated texts of the screens, by text id (see CheckoutUtils.applyTranslations).
 */
public class Session implements Serializable {

	private HashMap<String, String> translations = new HashMap<String, String>();

	public HashMap<String, String> getTranslations() {
		return translations;
	}
}
