/*
 * Loads the basket's checkout summary for the signed-in user and walks through it one supplier at
 * a time. onCreate posts a CheckoutSummary request, and onSuccess stores the returned beans and
 * puts a CheckoutFragment into the frame, which reads its supplier through getSupplierIndex and
 * getCheckoutBean. showNextSupplier moves supplierIndex forward and records each step in
 * previousSupplierIndexes, so onBackPressed can undo it. The setters collect the order choices
 * made on the pages, and click(View) passes layout clicks to whichever CheckoutFragment is shown.
 */
package com.mivenex.swiftcloud;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivenex.countryfare.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.CheckoutBean;
import unnamed.CheckoutFragment;
import unnamed.CheckoutResponse;
import unnamed.CheckoutUtils;
import unnamed.InfoDialog;
import unnamed.LoadingDialog;
import unnamed.RequestMessages;

/**
 * Hosts one CheckoutFragment per supplier in the basket. It loads the checkout summary, keeps the
 * suppliers' beans and the order choices made on the way, and shows the fragment for the current
 * supplier in the frame.
 */
public class Checkout extends FragmentActivity implements ApiCallback {

	public TextView headerView;
	private LoadingDialog progressDialog;
	/**
	 * Replaced as a whole by onSuccess or setCheckoutBeans; it starts empty, so getCheckoutBean
	 * returns null until a summary arrives.
	 */
	private ArrayList<CheckoutBean> checkoutBeans = new ArrayList<CheckoutBean>();
	/**
	 * Index into checkoutBeans of the supplier being shown; once beans are loaded it never passes
	 * size - 1, because showNextSupplier stops at the last one.
	 */
	private int supplierIndex = 0;
	/** The supplier index of the page below each Next entry on the back stack, oldest first. */
	private final ArrayList<Integer> previousSupplierIndexes = new ArrayList<Integer>();
	/**
	 * Choices gathered from the pages through the setters below; each stays null until its setter
	 * is called.
	 */
	private String promoCode, offloadRequired, liftingChainRequired, supplierCollection;
	private String deliveryAddress, customerOrderRef, instructions, contactName, contactNumber, contactEmail;
	private String addressLine1, addressLine2, addressLine3, addressLine4, postCode, companyReference;
	private String highlightAddress, deliveryDate, deliveryOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView: the platform throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_checkout);
		headerView = (TextView) findViewById(R.id.txtHeader);
		progressDialog = new LoadingDialog(this);
		// When CheckoutUtils.checkSession returns false nothing is requested, so no progress
		// dialog shows and the frame stays empty.
		if (CheckoutUtils.checkSession(this)) {
			showProgressDialog();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "CheckoutSummary"));
			// getUserId is null when nobody is signed in; ApiRequest.post then sends this pair
			// with an empty value, as "p_usr_id=".
			pairs.add(new BasicNameValuePair("p_usr_id", getUserId()));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages.checkoutSummaryMessage()));
			// The three-argument constructor uses this activity as its ApiCallback, so onSuccess
			// or onError below gets the reply on the main thread.
			new ApiRequest(this, pairs, "CheckoutSummary").execute();
		}
	}

	@Override
	public void onSuccess(String module, Object result, ArrayList<?> list) {
		hideProgressDialog();
		CheckoutResponse response = (CheckoutResponse) result;
		// The fragment is shown only for status Ok, in any letter case, with at least one bean. An
		// Ok reply with an empty list falls to the dialog branch, and a null response only hides
		// the progress dialog.
		if (response != null && response.getStatus().equalsIgnoreCase("Ok")
				&& response.getCheckoutBeans() != null && !response.getCheckoutBeans().isEmpty()) {
			checkoutBeans = response.getCheckoutBeans();
			// replace swaps in a fresh fragment on a second successful reply instead of stacking
			// one, and this transaction is not put on the back stack.
			getSupportFragmentManager().beginTransaction().replace(R.id.frame, new CheckoutFragment()).commit();
		} else if (response != null) {
			new InfoDialog(this, response.getTitle(), response.getMessage(), response.getButtonText(), "", module);
		}
	}

	@Override
	public void onError(String module, Exception exception) {
		// A failed request only hides the progress dialog: no message is shown and the frame stays
		// empty.
		hideProgressDialog();
	}

	/** Back from a supplier's page that Next added: the page below binds its own supplier again. */
	@Override
	public void onBackPressed() {
		// With three suppliers, two Nexts leave [0, 1] with index 2; Back then sets the index to
		// 1.
		if (shownFragment() instanceof CheckoutFragment && !previousSupplierIndexes.isEmpty()) {
			supplierIndex = previousSupplierIndexes.remove(previousSupplierIndexes.size() - 1);
		}
		// super runs after the index is restored, so the index already belongs to the lower page
		// when the back stack pops.
		super.onBackPressed();
	}

	private Fragment shownFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	/** The layouts' onClick target: the shown CheckoutFragment handles it. */
	public void click(View v) {
		if (shownFragment() instanceof CheckoutFragment) {
			((CheckoutFragment) shownFragment()).click(v);
		}
	}

	/** Called by a destroyed CheckoutFragment; click(View) finds the shown one itself, so there is nothing to drop. */
	public void clearCheckoutFragment() {
	}

	/** The bean of supplier i, or null past the end. */
	public CheckoutBean getCheckoutBean(int i) {
		// Only the upper bound is checked: with two beans, i = 2 returns null, while a negative i
		// throws IndexOutOfBoundsException.
		return i < checkoutBeans.size() ? checkoutBeans.get(i) : null;
	}

	public void setCheckoutBeans(ArrayList<CheckoutBean> checkoutBeans) {
		this.checkoutBeans = checkoutBeans;
	}

	public int getSupplierIndex() {
		return supplierIndex;
	}

	/** Moves on to the next supplier; stays on the last one. Back returns to the index before. */
	public void showNextSupplier() {
		// The index is pushed even when it cannot advance, so each Next leaves exactly one entry
		// for Back to pop; on the last of three suppliers Next pushes 2 and the index stays 2.
		// With no beans size - 1 is -1, and the index stays 0.
		previousSupplierIndexes.add(supplierIndex);
		if (supplierIndex < checkoutBeans.size() - 1) {
			supplierIndex++;
		}
	}

	public String getUserId() {
		return SwiftCloudApplication.getInstance().getUserId();
	}

	public LoadingDialog getProgressDialog() {
		return progressDialog;
	}

	public void showProgressDialog() {
		// The isShowing checks here and in hideProgressDialog make a repeated show or hide call do
		// nothing.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getOffloadRequired() {
		return offloadRequired;
	}

	public void setOffloadRequired(String offloadRequired) {
		this.offloadRequired = offloadRequired;
	}

	public String getLiftingChainRequired() {
		return liftingChainRequired;
	}

	public void setLiftingChainRequired(String liftingChainRequired) {
		this.liftingChainRequired = liftingChainRequired;
	}

	public String getSupplierCollection() {
		return supplierCollection;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setCustomerOrderRef(String customerOrderRef) {
		this.customerOrderRef = customerOrderRef;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public void setAddressLine4(String addressLine4) {
		this.addressLine4 = addressLine4;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setCompanyReference(String companyReference) {
		this.companyReference = companyReference;
	}

	public void setHighlightAddress(String highlightAddress) {
		this.highlightAddress = highlightAddress;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryOption(String deliveryOption) {
		this.deliveryOption = deliveryOption;
	}
}
