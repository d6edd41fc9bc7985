package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A search filter: its options, the values chosen among them, and those values as display text.
 */
public class Filter implements Serializable {

	private String name;
	private ArrayList<String> options;
	private ArrayList<String> selected;
	private String selectedText;

	public String getName() {
		return name;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public ArrayList<String> getSelected() {
		return selected;
	}

	public void setSelected(ArrayList<String> selected) {
		this.selected = selected;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}
}
