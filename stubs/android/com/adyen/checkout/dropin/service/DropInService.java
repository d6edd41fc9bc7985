/*
 * Stand-in for Adyen's DropInService (com.adyen.checkout:drop-in), which is not served here. Billing: the Adyen
 * stand-ins take no payment and nothing binds to this service. The app's SwiftcloudDropInService extends it.
 */
package com.adyen.checkout.dropin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DropInService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
