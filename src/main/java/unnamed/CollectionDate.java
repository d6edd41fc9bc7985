package unnamed;

import java.io.Serializable;

/**
 * A date open for collection ("dd MMMM yyyy", English).
 */
public class CollectionDate implements Serializable {

	private String date;

	public String getDate() {
		return date;
	}
}
