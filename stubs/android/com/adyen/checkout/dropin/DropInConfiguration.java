/*
 * Stand-in for Adyen's DropInConfiguration (com.adyen.checkout:drop-in), which is not served here. Billing: the Adyen
 * stand-ins take no payment. It only keeps the settings the app gives its builder.
 */
package com.adyen.checkout.dropin;

import android.content.Context;

import com.adyen.checkout.card.CardConfiguration;
import com.adyen.checkout.components.model.payments.Amount;
import com.adyen.checkout.core.api.Environment;
import com.adyen.checkout.dropin.service.DropInService;

import java.util.Locale;

/**
 * Only stores what the builder is given: build hands back the one instance the builder keeps
 * writing into, so setters called after build still change that configuration.
 */
public class DropInConfiguration {
	private final Class<? extends DropInService> serviceClass;
	private final String clientKey;
	private Amount amount;
	private Environment environment;
	private Locale shopperLocale;
	private CardConfiguration cardConfiguration;

	private DropInConfiguration(Class<? extends DropInService> serviceClass, String clientKey) {
		this.serviceClass = serviceClass;
		this.clientKey = clientKey;
	}

	public static class Builder {
		private final DropInConfiguration configuration;

		public Builder(Context context, Class<? extends DropInService> serviceClass, String clientKey) {
			configuration = new DropInConfiguration(serviceClass, clientKey);
		}

		public Builder setAmount(Amount amount) {
			configuration.amount = amount;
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

		public Builder addCardConfiguration(CardConfiguration cardConfiguration) {
			configuration.cardConfiguration = cardConfiguration;
			return this;
		}

		public DropInConfiguration build() {
			return configuration;
		}
	}
}
