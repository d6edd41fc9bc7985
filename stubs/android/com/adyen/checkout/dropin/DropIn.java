/*
 * Stand-in for Adyen's DropIn (com.adyen.checkout:drop-in), which is not served here. Billing: it takes no payment.
 * startPayment starts nothing, so the payment stays unpaid and the result intent is never started.
 */
package com.adyen.checkout.dropin;

import android.content.Context;
import android.content.Intent;

import com.adyen.checkout.components.model.PaymentMethodsApiResponse;

public final class DropIn {

	private DropIn() {
	}

	/** Starts nothing: the stand-in has no drop-in screen and takes no payment. */
	public static void startPayment(Context context, PaymentMethodsApiResponse paymentMethodsApiResponse,
			DropInConfiguration dropInConfiguration, Intent resultIntent) {
	}
}
