package unnamed;

import android.graphics.Typeface;

/**
 * The typeface of the screens' texts: the default one, as no font is named.
 */
public class FontManager {

	private static FontManager instance;

	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public Typeface getTypeface() {
		return Typeface.DEFAULT;
	}
}
