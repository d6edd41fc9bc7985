package unnamed;

import java.util.ArrayList;

/**
 * Search state of a ProductAdapter: the code to search for (typed, picked or scanned) and the
 * filter options SearchAndOffer picks.
 */
public class ProductController {

	private String searchCode;
	private ArrayList<FilterOption> options = new ArrayList<FilterOption>();

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}

	public ArrayList<FilterOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<FilterOption> options) {
		this.options = options;
	}
}
