/*
 * Stand-in for Adyen's PaymentMethodsApiResponse (com.adyen.checkout:components-core), which is not served here.
 * Billing: the Adyen stand-ins take no payment. Gson fills it from the server's GetAdyenPayMethods reply,
 * {"paymentMethods":[{"type":"scheme","name":"Cards"}]}.
 */
package com.adyen.checkout.components.model;

import com.adyen.checkout.components.model.paymentmethods.PaymentMethod;

import java.util.List;

public class PaymentMethodsApiResponse {
	private List<PaymentMethod> paymentMethods;

	public List<PaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}
}
