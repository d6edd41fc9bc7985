/*
 * Holds a delivery address as read-only values: company name, four address lines, postcode and
 * instructions. Each is a String with no setter, so any part the reply did not fill stays null.
 */
package unnamed;

import java.io.Serializable;

/**
 * A delivery address of the user (ListDeliveryAddresses).
 */
public class DeliveryAddress implements Serializable {

	private String companyName;
	/**
	 * The four lines are kept as separate fields and any of them may be null; the class never
	 * joins them into one text.
	 */
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String addressLine4;
	private String postCode;
	private String instructions;

	public String getCompanyName() {
		return companyName;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public String getAddressLine4() {
		return addressLine4;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getInstructions() {
		return instructions;
	}
}
