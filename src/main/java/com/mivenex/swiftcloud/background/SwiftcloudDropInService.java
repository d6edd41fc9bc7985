package com.mivenex.swiftcloud.background;

import com.adyen.checkout.dropin.service.DropInService;

/** The app's drop-in payment service, handed to the Adyen stand-in's DropInConfiguration. */
public class SwiftcloudDropInService extends DropInService {
}
