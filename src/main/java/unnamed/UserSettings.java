package unnamed;

import java.io.Serializable;

/**
 * Settings of the user. showPrices "Y" shows prices, "N" hides them, and any other text is shown in
 * their place.
 */
public class UserSettings implements Serializable {

	private String showPrices = "Y";

	public String getShowPrices() {
		return showPrices;
	}
}
