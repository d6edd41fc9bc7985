/*
 * Holds a collection location that mixes read-only values from the server with three values the
 * app can change: selected, checkoutName and checkoutPostcode.
 */
package unnamed;

import java.io.Serializable;

/**
 * A collection location (ListLocationAddress). isDefault is "Y" for the default one; selected is
 * the user's choice on this device.
 */
public class DeliveryAddress2 implements Serializable {

	private String id;
	private String name;
	private String addressLine;
	private String isDefault;
	/**
	 * A primitive, so it starts false and stays false until setSelected is called; unlike
	 * isDefault it is a real boolean, not a string flag.
	 */
	private boolean selected;
	private String addressRef;
	/**
	 * Only checkoutName and checkoutPostcode among the text fields have setters, so they can be
	 * changed after the location is loaded.
	 */
	private String checkoutName;
	private String checkoutPostcode;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddressLine() {
		return addressLine;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAddressRef() {
		return addressRef;
	}

	public String getCheckoutName() {
		return checkoutName;
	}

	public void setCheckoutName(String checkoutName) {
		this.checkoutName = checkoutName;
	}

	public String getCheckoutPostcode() {
		return checkoutPostcode;
	}

	public void setCheckoutPostcode(String checkoutPostcode) {
		this.checkoutPostcode = checkoutPostcode;
	}
}
