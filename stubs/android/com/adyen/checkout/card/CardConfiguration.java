/*
 * Stand-in for Adyen's CardConfiguration (com.adyen.checkout:card), which is not served here. Billing: the Adyen
 * stand-ins take no payment. It only keeps the settings the app gives its builder.
 */
package com.adyen.checkout.card;

import android.content.Context;

import com.adyen.checkout.core.api.Environment;

import java.util.Locale;

public class CardConfiguration {
	private final String clientKey;
	private boolean holderNameRequired;
	private Environment environment;
	private Locale shopperLocale;

	private CardConfiguration(String clientKey) {
		this.clientKey = clientKey;
	}

	public static class Builder {
		private final CardConfiguration configuration;

		public Builder(Context context, String clientKey) {
			configuration = new CardConfiguration(clientKey);
		}

		public Builder setHolderNameRequired(boolean required) {
			configuration.holderNameRequired = required;
			return this;
		}

		public Builder setEnvironment(Environment environment) {
			configuration.environment = environment;
			return this;
		}

		public Builder setShopperLocale(Locale locale) {
			configuration.shopperLocale = locale;
			return this;
		}

		public CardConfiguration build() {
			return configuration;
		}
	}
}
