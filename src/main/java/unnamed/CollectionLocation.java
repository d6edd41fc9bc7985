package unnamed;

import java.io.Serializable;

/**
 * A collection slot: its date and the delivery option it stands for.
 */
public class CollectionLocation implements Serializable {

	private String date;
	private String optionCode;
	private String optionName;

	public String getDate() {
		return date;
	}

	public String getOptionCode() {
		return optionCode;
	}

	public String getOptionName() {
		return optionName;
	}
}
