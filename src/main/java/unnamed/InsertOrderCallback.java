package unnamed;

import java.util.ArrayList;

/**
 * Handles the InsertIntoCloudOrder reply of a CheckoutFragment. Ok shows the server's message,
 * whose button sends "com.swiftcloud.menu": the fragment's finishReceiver then opens MainMenu and
 * closes the checkout. Otherwise the message is shown and the submit button enabled again.
 */
public class InsertOrderCallback implements ApiCallback, DialogListener {

	private final CheckoutFragment fragment;

	public InsertOrderCallback(CheckoutFragment fragment, String addressId, String addressLine, String addressRef) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String module, Object result, ArrayList<?> list) {
		fragment.checkout.hideProgressDialog();
		ApiResponse response = (ApiResponse) result;
		if (response != null && response.getStatus().equalsIgnoreCase("Ok")) {
			new InfoDialog(fragment.checkout, response.getTitle(), response.getMessage(),
					response.getPositiveButtonText(), "", module, this);
		} else {
			if (response != null) {
				new InfoDialog(fragment.checkout, response.getTitle(), response.getMessage(),
						response.getPositiveButtonText(), response.getNegativeButtonText(), module);
			}
			fragment.submitOrderButton.setEnabled(true);
		}
	}

	@Override
	public void onError(String module, Exception exception) {
		fragment.checkout.hideProgressDialog();
		fragment.submitOrderButton.setEnabled(true);
	}

	@Override
	public void onPositiveClick(String tag, String text) {
		fragment.sendBroadcastAction("com.swiftcloud.menu");
	}

	@Override
	public void onNegativeClick(String tag, String text) {
	}
}
