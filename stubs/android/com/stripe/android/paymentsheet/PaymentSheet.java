/*
 * Stand-in for Stripe's PaymentSheet (com.stripe.android:stripe-android), which is not served here. Billing: it takes
 * no payment and shows nothing. presentWithPaymentIntent reports PaymentSheetResult.Canceled to the listener at once,
 * unless a test has set nextResult, which is reported once instead and then cleared. Only the members the app calls
 * are here.
 */
package com.stripe.android.paymentsheet;

import androidx.fragment.app.Fragment;

import unnamed.PaymentResultListener;

public class PaymentSheet {

	/** Test-only hook: the result the next presentation reports (then reset); null reports Canceled. */
	public static PaymentSheetResult nextResult;

	private final PaymentResultListener listener;

	public PaymentSheet(Fragment fragment, PaymentResultListener listener) {
		this.listener = listener;
	}

	public void presentWithPaymentIntent(String clientSecret, Configuration configuration) {
		PaymentSheetResult result = nextResult != null ? nextResult : new PaymentSheetResult.Canceled();
		nextResult = null;
		listener.onPaymentResult(result);
	}

	public static class CustomerConfiguration {
		private final String id;
		private final String ephemeralKeySecret;

		public CustomerConfiguration(String id, String ephemeralKeySecret) {
			this.id = id;
			this.ephemeralKeySecret = ephemeralKeySecret;
		}
	}

	public static class Address {
		private final String city;
		private final String country;
		private final String line1;
		private final String line2;
		private final String postalCode;
		private final String state;

		public Address(String city, String country, String line1, String line2, String postalCode, String state) {
			this.city = city;
			this.country = country;
			this.line1 = line1;
			this.line2 = line2;
			this.postalCode = postalCode;
			this.state = state;
		}
	}

	public static class BillingDetails {
		private Address address;

		public static class Builder {
			private final BillingDetails details = new BillingDetails();

			public Builder address(Address address) {
				details.address = address;
				return this;
			}

			public BillingDetails build() {
				return details;
			}
		}
	}

	public static class Configuration {
		private final String merchantDisplayName;
		private CustomerConfiguration customer;
		private boolean allowsDelayedPaymentMethods;
		private BillingDetails defaultBillingDetails;

		private Configuration(String merchantDisplayName) {
			this.merchantDisplayName = merchantDisplayName;
		}

		public static class Builder {
			private final Configuration configuration;

			public Builder(String merchantDisplayName) {
				configuration = new Configuration(merchantDisplayName);
			}

			public Builder customer(CustomerConfiguration customer) {
				configuration.customer = customer;
				return this;
			}

			public Builder allowsDelayedPaymentMethods(boolean allows) {
				configuration.allowsDelayedPaymentMethods = allows;
				return this;
			}

			public Builder defaultBillingDetails(BillingDetails billingDetails) {
				configuration.defaultBillingDetails = billingDetails;
				return this;
			}

			public Configuration build() {
				return configuration;
			}
		}
	}
}
