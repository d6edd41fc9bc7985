package com.mivenex.swiftcloud;

/**
 * The card payment screen, a billing step outside this code: registered so that CheckoutFragment
 * can open it. It takes no payment.
 */
public class CardAddressActivity extends BaseActivity {
}
