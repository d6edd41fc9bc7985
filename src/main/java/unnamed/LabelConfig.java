/*
 * Wraps the label list, which starts as an empty list rather than null; getLabels hands back that
 * same list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The configured labels.
 */
public class LabelConfig implements Serializable {

	private ArrayList<LabelItem> labels = new ArrayList<LabelItem>();

	public ArrayList<LabelItem> getLabels() {
		return labels;
	}
}
