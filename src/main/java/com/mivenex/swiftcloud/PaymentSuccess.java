package com.mivenex.swiftcloud;

/** A screen outside this code: registered so that the screens here can open it. */
public class PaymentSuccess extends BaseActivity {
}
