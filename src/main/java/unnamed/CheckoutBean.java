/*
 * Holds one reply object that Gson fills from JSON field by field, matching each JSON key to the
 * field of the same name, so the field names here are the reply's keys. A key missing from the
 * reply leaves its field null, and its getter then returns null; a key with no field here is
 * ignored. ApiRequest builds this class whole for an UpdateSupplierBasket reply, and Checkout
 * keeps a list of them taken from the CheckoutSummary reply and hands them out by supplier index.
 */
package unnamed;

import java.io.Serializable;

/**
 * The checkout of one supplier (CheckoutSummary), also the reply of UpdateSupplierBasket (status,
 * title, message and button texts). Flags are "Y"/"N"; amounts are display text such as "£12.50".
 */
public class CheckoutBean implements Serializable {

	/**
	 * Every field is a String, so Gson maps each one the same way and the whole bean serializes
	 * with default Java serialization, as implements Serializable needs. Renaming a field makes
	 * its key go unread, and the field silently stays null.
	 */
	private String status;
	private String title;
	private String message;
	private String positiveButtonText;
	private String negativeButtonText;
	/**
	 * address and addressLine1 to addressLine4 are separate keys, each filled on its own; nothing
	 * here joins the lines into address or splits address into lines.
	 */
	private String address;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String addressLine4;
	private String adyenClientKey;
	private String approvalTitle;
	private String cashPaymentDefault;
	private String cashPaymentEnabled;
	private String cashPaymentText;
	private String cloudUserIdForSupplier;
	private String collectFromStore;
	private String collectFromSupplier;
	private String collectionDate;
	private String collectionDatesEnabled;
	private String collectionDetailsTitle;
	private String collectionRadioText;
	private String companyReference;
	private String contactEmail;
	private String contactName;
	private String contactNumber;
	private String country;
	private String county;
	private String customerOrderRef;
	private String dateMessage;
	private String deliveryAddress;
	private String deliveryDate;
	private String deliveryHeading;
	private String deliveryInstructionsTitle;
	/**
	 * deliveryMinDays and deliveryMaxDays are text: Gson stores a JSON number 3 as "3", so a
	 * caller that compares them has to parse them first and handle null from a missing key.
	 */
	private String deliveryMaxDays;
	private String deliveryMessage;
	private String deliveryMinDays;
	private String deliveryOptionCode;
	private String deliveryRadioText;
	private String deliveryTitle;
	private String deliveryType;
	/**
	 * deliveryValue, like itemsValue, vatValue and supplierTotal, is taken as sent; none of them
	 * is worked out here from the others.
	 */
	private String deliveryValue;
	private String fulfilmentType;
	private String hideDeliveryInstructions;
	private String hideVat;
	private String highlightAddress;
	private String highlightColor;
	private String instructions;
	private String itemsValue;
	private String liftingChainLabel;
	private String liftingChainRequired;
	private String notes;
	private String offloadLabel;
	private String offloadRequired;
	private String orderSummary;
	private String paymentEnvironment;
	private String paymentProvider;
	private String pdqTitle;
	private String poAuthButtonText;
	private String poAuthRequired;
	private String poNumber;
	private String postCode;
	private String previousDelivery;
	private String productLogoUrl;
	private String productName;
	private String promoCodeHint;
	private String showInstructions;
	private String showPaySupplier;
	private String showProduct;
	private String showSubmitOrder;
	private String submitButtonText;
	private String supplierAddressLine3;
	private String supplierReference;
	private String supplierTotal;
	private String vatLabel;
	private String vatValue;
	private String vendorPartnerId;

	/**
	 * Status is kept as text with no check, so whatever the server sends, in any case, comes back
	 * as is.
	 */
	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	public String getAddress() {
		return address;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public String getAddressLine4() {
		return addressLine4;
	}

	public String getAdyenClientKey() {
		return adyenClientKey;
	}

	public String getApprovalTitle() {
		return approvalTitle;
	}

	public String getCashPaymentDefault() {
		return cashPaymentDefault;
	}

	public String getCashPaymentEnabled() {
		return cashPaymentEnabled;
	}

	public String getCashPaymentText() {
		return cashPaymentText;
	}

	public String getCloudUserIdForSupplier() {
		return cloudUserIdForSupplier;
	}

	public String getCollectFromStore() {
		return collectFromStore;
	}

	public String getCollectFromSupplier() {
		return collectFromSupplier;
	}

	public String getCollectionDate() {
		return collectionDate;
	}

	public String getCollectionDatesEnabled() {
		return collectionDatesEnabled;
	}

	public String getCollectionDetailsTitle() {
		return collectionDetailsTitle;
	}

	public String getCollectionRadioText() {
		return collectionRadioText;
	}

	public String getCompanyReference() {
		return companyReference;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public String getCountry() {
		return country;
	}

	public String getCounty() {
		return county;
	}

	public String getCustomerOrderRef() {
		return customerOrderRef;
	}

	public String getDateMessage() {
		return dateMessage;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public String getDeliveryHeading() {
		return deliveryHeading;
	}

	public String getDeliveryInstructionsTitle() {
		return deliveryInstructionsTitle;
	}

	public String getDeliveryMaxDays() {
		return deliveryMaxDays;
	}

	public String getDeliveryMessage() {
		return deliveryMessage;
	}

	/**
	 * Replaces the parsed delivery message in this bean only; the other beans in Checkout's list
	 * keep their own.
	 */
	public void setDeliveryMessage(String deliveryMessage) {
		this.deliveryMessage = deliveryMessage;
	}

	public String getDeliveryMinDays() {
		return deliveryMinDays;
	}

	public String getDeliveryOptionCode() {
		return deliveryOptionCode;
	}

	public String getDeliveryRadioText() {
		return deliveryRadioText;
	}

	public String getDeliveryTitle() {
		return deliveryTitle;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public String getDeliveryValue() {
		return deliveryValue;
	}

	public String getFulfilmentType() {
		return fulfilmentType;
	}

	public String getHideDeliveryInstructions() {
		return hideDeliveryInstructions;
	}

	public String getHideVat() {
		return hideVat;
	}

	public String getHighlightAddress() {
		return highlightAddress;
	}

	public String getHighlightColor() {
		return highlightColor;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getItemsValue() {
		return itemsValue;
	}

	public String getLiftingChainLabel() {
		return liftingChainLabel;
	}

	/**
	 * Like setOffloadRequired below, this overwrites the value parsed from the reply in this bean.
	 */
	public void setLiftingChainRequired(String liftingChainRequired) {
		this.liftingChainRequired = liftingChainRequired;
	}

	public String getNotes() {
		return notes;
	}

	public String getOffloadLabel() {
		return offloadLabel;
	}

	public void setOffloadRequired(String offloadRequired) {
		this.offloadRequired = offloadRequired;
	}

	public String getOrderSummary() {
		return orderSummary;
	}

	public String getPaymentEnvironment() {
		return paymentEnvironment;
	}

	public String getPaymentProvider() {
		return paymentProvider;
	}

	public String getPdqTitle() {
		return pdqTitle;
	}

	public String getPoAuthButtonText() {
		return poAuthButtonText;
	}

	public String getPoAuthRequired() {
		return poAuthRequired;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getPreviousDelivery() {
		return previousDelivery;
	}

	public String getProductLogoUrl() {
		return productLogoUrl;
	}

	public String getProductName() {
		return productName;
	}

	public String getPromoCodeHint() {
		return promoCodeHint;
	}

	public String getShowInstructions() {
		return showInstructions;
	}

	public String getShowPaySupplier() {
		return showPaySupplier;
	}

	public String getShowProduct() {
		return showProduct;
	}

	public String getShowSubmitOrder() {
		return showSubmitOrder;
	}

	public String getSubmitButtonText() {
		return submitButtonText;
	}

	public String getSupplierAddressLine3() {
		return supplierAddressLine3;
	}

	public String getSupplierReference() {
		return supplierReference;
	}

	public String getSupplierTotal() {
		return supplierTotal;
	}

	public String getVatLabel() {
		return vatLabel;
	}

	public String getVatValue() {
		return vatValue;
	}

	/**
	 * No getter here validates, trims or defaults its value: each returns the field as Gson left
	 * it.
	 */
	public String getVendorPartnerId() {
		return vendorPartnerId;
	}
}
