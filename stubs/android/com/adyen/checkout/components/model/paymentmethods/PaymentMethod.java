/*
 * Stand-in for Adyen's PaymentMethod (com.adyen.checkout:components-core), which is not served here. Billing: the
 * Adyen stand-ins take no payment. One entry of PaymentMethodsApiResponse's paymentMethods, as Gson reads it.
 */
package com.adyen.checkout.components.model.paymentmethods;

public class PaymentMethod {
	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
