package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a product search. query is the server's message when the search ends or finds
 * nothing; searchKey is the query searched.
 */
public class SearchResult implements Serializable {

	private String query;
	private String title;
	private String buttonLabel;
	private String searchKey;
	private ArrayList<Product> products;

	public String getQuery() {
		return query;
	}

	public String getTitle() {
		return title;
	}

	public String getButtonLabel() {
		return buttonLabel;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}
}
