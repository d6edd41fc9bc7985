/*
 * Read-only reply bean: the four private fields have no setters and are filled from the parsed
 * reply, and each getter returns its field as is, null until filled.
 */
package unnamed;

import java.io.Serializable;

/**
 * Reply of StripePayment: what the Stripe payment sheet needs.
 */
public class StripePaymentResponse implements Serializable {

	private String customerId;
	private String ephemeralKey;
	private String paymentIntentId;
	private String clientSecret;

	public String getCustomerId() {
		return customerId;
	}

	public String getEphemeralKey() {
		return ephemeralKey;
	}

	public String getPaymentIntentId() {
		return paymentIntentId;
	}

	public String getClientSecret() {
		return clientSecret;
	}
}
