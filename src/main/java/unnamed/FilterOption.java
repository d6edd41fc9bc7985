package unnamed;

import java.io.Serializable;

/**
 * A product option and the value chosen for it (null for none).
 */
public class FilterOption implements Serializable {

	private String name;
	private String value;
	private boolean selected;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
