package unnamed;

import com.stripe.android.paymentsheet.PaymentSheetResult;

/**
 * The callback PaymentSheet reports its result to.
 */
public interface PaymentResultListener {

	void onPaymentResult(PaymentSheetResult paymentSheetResult);
}
