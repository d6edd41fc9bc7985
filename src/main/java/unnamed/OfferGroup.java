package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of offers; its offers are loaded when the group is first opened.
 */
public class OfferGroup implements Serializable {

	private String id;
	private String name;
	private ArrayList<Product> offers;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Product> getOffers() {
		return offers;
	}

	public void setOffers(ArrayList<Product> offers) {
		this.offers = offers;
	}
}
