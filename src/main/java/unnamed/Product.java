package unnamed;

import java.io.Serializable;

/**
 * A product or offer. name is the supplier's name that heads the list; price is display text such
 * as "£12.50".
 */
public class Product implements Serializable, Comparable<Product> {

	private String name;
	private String description;
	private String sku;
	private String price;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Orders products by name, so products of one supplier sit together.
	 */
	@Override
	public int compareTo(Product other) {
		return name.compareTo(other.name);
	}
}
