/*
 * Gathers the values of an order request through setters only: supplier, user, cash collection,
 * pdqNumber, the chosen checkout address and a billing reference. It is Serializable, so it can be
 * passed between screens. It has no getters, so code outside the class reads the values by other
 * means.
 */
package unnamed;

import java.io.Serializable;

/**
 * The fields of an InsertIntoCloudOrder request, handed to the payment screens.
 */
public class CloudOrderBean implements Serializable {

	private String supplierReference;
	private String cloudUserIdForSupplier;
	private String cashCollection;
	private String pdqNumber;
	/**
	 * The three checkout address fields describe one address but are set one by one, so nothing
	 * here keeps them consistent with each other.
	 */
	private String checkoutAddressId;
	private String checkoutAddressLine;
	private String checkoutAddressRef;
	private String billingTid;

	public void setSupplierReference(String supplierReference) {
		this.supplierReference = supplierReference;
	}

	public void setCloudUserIdForSupplier(String cloudUserIdForSupplier) {
		this.cloudUserIdForSupplier = cloudUserIdForSupplier;
	}

	public void setCashCollection(String cashCollection) {
		this.cashCollection = cashCollection;
	}

	public void setPdqNumber(String pdqNumber) {
		this.pdqNumber = pdqNumber;
	}

	public void setCheckoutAddressId(String checkoutAddressId) {
		this.checkoutAddressId = checkoutAddressId;
	}

	public void setCheckoutAddressLine(String checkoutAddressLine) {
		this.checkoutAddressLine = checkoutAddressLine;
	}

	public void setCheckoutAddressRef(String checkoutAddressRef) {
		this.checkoutAddressRef = checkoutAddressRef;
	}

	public void setBillingTid(String billingTid) {
		this.billingTid = billingTid;
	}
}
