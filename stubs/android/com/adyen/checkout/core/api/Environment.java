/*
 * Stand-in for Adyen's Environment (com.adyen.checkout:checkout-core), which is not served here. Billing: the Adyen
 * stand-ins take no payment and reach no Adyen server; LIVE and TEST only name the environment chosen.
 */
package com.adyen.checkout.core.api;

public final class Environment {
	public static final Environment LIVE = new Environment("LIVE");
	public static final Environment TEST = new Environment("TEST");

	private final String name;

	private Environment(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
