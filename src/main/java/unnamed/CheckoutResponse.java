/*
 * Holds a checkout summary reply as read-only values: no code in the class assigns the fields, so
 * each getter returns null until something outside the class fills them.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of CheckoutSummary: one CheckoutBean per supplier in the basket.
 */
public class CheckoutResponse implements Serializable {

	private String status;
	private String title;
	private String message;
	private String buttonText;
	private ArrayList<CheckoutBean> checkoutBeans;

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getButtonText() {
		return buttonText;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show in this reply.
	 */
	public ArrayList<CheckoutBean> getCheckoutBeans() {
		return checkoutBeans;
	}
}
