/*
 * Stand-in for Stripe's PaymentSheetResult (com.stripe.android:stripe-android), which is not served here. Billing: the
 * stand-in PaymentSheet takes no payment and reports Canceled unless a test asks for another result. The three
 * results the app tells apart: Completed, Canceled, and Failed with its error.
 */
package com.stripe.android.paymentsheet;

public abstract class PaymentSheetResult {

	private PaymentSheetResult() {
	}

	public static final class Completed extends PaymentSheetResult {
	}

	public static final class Canceled extends PaymentSheetResult {
	}

	public static final class Failed extends PaymentSheetResult {
		private final Throwable error;

		public Failed(Throwable error) {
			this.error = error;
		}

		public Throwable getError() {
			return error;
		}
	}
}
