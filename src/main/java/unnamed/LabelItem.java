package unnamed;

import java.io.Serializable;

/**
 * A configurable label: the id of the text it restyles, its custom and default texts and its
 * colour.
 */
public class LabelItem implements Serializable {

	private String id;
	private String customText;
	private String defaultText;
	private String textColor;

	public String getId() {
		return id;
	}

	public String getCustomText() {
		return customText;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public String getTextColor() {
		return textColor;
	}
}
