/*
 * Runs one supplier's page of a checkout that steps through several suppliers. It shows the host
 * Checkout activity's current CheckoutBean and lets the user choose delivery or collection, dates,
 * offload and lifting-chain extras and a promo code, then places the order or hands off to a
 * payment flow. Most user changes post a p_module, p_usr_id and p_msg form through ApiRequest, and
 * the success path usually ends in loadCheckoutSummary, which refreshes the activity's beans and
 * rebinds the view through bindCheckoutBean. onAttach must run before onCreateView, because
 * bindViews reads the bean through the activity, and the Stripe PaymentSheet is built in onCreate.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivenex.countryfare.R;
import com.mivenex.swiftcloud.CardAddressActivity;
import com.mivenex.swiftcloud.Checkout;
import com.mivenex.swiftcloud.CollectionLocationsActivity;
import com.mivenex.swiftcloud.MainMenu;
import com.mivenex.swiftcloud.OrderApproval;
import com.mivenex.swiftcloud.PaymentSuccess;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.mivenex.swiftcloud.background.SwiftcloudDropInService;
import com.adyen.checkout.card.CardConfiguration;
import com.adyen.checkout.components.model.PaymentMethodsApiResponse;
import com.adyen.checkout.components.model.payments.Amount;
import com.adyen.checkout.core.api.Environment;
import com.adyen.checkout.dropin.DropIn;
import com.adyen.checkout.dropin.DropInConfiguration;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the rows, toggles and buttons wired in bindViews, the date-set
 * listener for the shared picker and the dialog listener for the quote confirmation. Its own
 * onPaymentResult body is empty: Stripe results go to the paymentResultListener field, which
 * onCreate hands to PaymentSheet.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DialogListener,
        PaymentResultListener{
	/**
	 * Host activity, cast in onAttach. Requests, progress dialogs and the checkout-wide flags
	 * (offload, lifting chain, promo code, supplier index) all go through it, so nothing here may
	 * run before the fragment is attached.
	 */
	public Checkout checkout;
	/**
	 * Bean at the activity's current supplier index. bindViews, onActivityCreated and each summary
	 * reload assign it again, so a reference kept from before a reload can hold older values than
	 * the screen shows.
	 */
	public CheckoutBean checkoutBean;
	public TextView productNameText, supplierAddressLine3Text, supplierTotalText, orderSummaryText, estimatedDeliveryText, itemsText;
	public TextView itemsValueText, deliveryText, deliveryValueText, orderTotalText, orderTotalValueText;
	public TextView deliveryAddressText, arrowText, contactNameText, addressText, deliveryInstructionsText, arrow2Text, customerOrderRefText, instructionsText, dateMessageText, vatText, vatValueText;
	public TextView collectFromStoreText, cashPaymentText, pdqTitleText, pdqNumberText, offloadRequiredText, liftingChainText;
	public Button submitOrderButton, paySupplierButton, poAuthButton, saveQuoteButton;
	public Button btnApply;
	public TextView orText;
	public ListView collectionLocationList;
	public ImageView productLogoImage, offloadRequiredToggle, liftingChainToggle;
	public RelativeLayout deliveryAddressLayout, deliveryInstructionsLayout, deliveryDateLayout, collectionDateLayout, cashPaymentLayout, collectFromStoreLayout, orderSummaryLayout, promoCodeEditLayout, pdqRefLayout, offloadRequiredLayout, liftingChainLayout, collectionLocationLayout, collectionDetailsLayout, priceContainer, productLayout;
	public RelativeLayout collectionLocationDetailsLayout;
	public ScrollView scrollView;
	public ToggleButton collectFromStoreToggle, cashPaymentToggle;
	public TextView deliveryMessageText;
	public RadioGroup radioGroup;
	public RadioButton deliveryRadio, collectionRadio;
	public View separatorView;
	public TextView collectionDetailsContactText, collectionDetailsTitle;
	public TextView collectionLocationContactText;
	public TextView arrowCollectionText, collectionTitleText;
	public TextView collectionDateMessageText;
	public LinearLayout orderSummaryTitleLayout, promoCodeLayout;
	public EditText promoCodeEditText;
	public ImageButton promoCodeButton;
	/**
	 * Pixel size of R.dimen.standard_padding. The toggles use it as left padding when checked and
	 * right padding when unchecked, so it must be read before their first styling in bindViews.
	 */
	public float standardPadding;
	/**
	 * Date in sdf form, taken from the bean with dashes turned into spaces or written by
	 * onDateSet. updateSupplierBasket sends it as the delivery date or the preferred collection
	 * date, depending on deliveryStep and the collection-dates flag.
	 */
	public String selectedDate;
	/**
	 * Result of loadPdqNumber. While it is non-empty, the cash toggle and bindCheckoutBean show it
	 * without a new request, and every order request sends it.
	 */
	public String pdqNumber;

	/**
	 * Filled from the default display's metrics in bindViews.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;

	/**
	 * Collection locations from ListLocationAddress, each with a selected flag.
	 * loadCollectionLocation marks the default entry, and onActivityResult moves the mark to the
	 * returned id. The collection radio listener renders the marked entry, or reloads the list
	 * when it is empty.
	 */
	public ArrayList<DeliveryAddress2> deliveryAddresses = new ArrayList<DeliveryAddress2>();

	/**
	 * Id of the location chosen in CollectionLocationsActivity. It goes into ListCollectionDates
	 * and every order request.
	 */
	public String selectedAddressId;
	/**
	 * Address line sent with orders. It is updated only when the chosen location has no checkout
	 * name and postcode pair.
	 */
	public String selectedAddressLine;
	/**
	 * Payment intent id from the last StripePayment response. placeOrderRequest always passes it,
	 * so it is null unless the Stripe flow has run.
	 */
	public String stripePaymentIntent;
	/**
	 * Name, postcode and ref are set together in onActivityResult. The collection listener shows
	 * name and postcode instead of the address line only when both are non-empty.
	 */
	public String checkoutAddressName;
	public String checkoutAddressPostcode;
	public String checkoutAddressRef;
	public String supplierReference;
	/**
	 * Step named by the last DeliveryDates response. While it is empty, updateSupplierBasket sends
	 * neither a delivery date nor an option code.
	 */
	public String deliveryStep = "";
	/**
	 * Bounds of the most recently loaded date list, for collection and delivery dates alike.
	 * showDatePicker uses them as the picker's minimum and maximum.
	 */
	public String firstCollectionDate;
	public String lastCollectionDate;
	/**
	 * Days between the bounds that are not offered. Each date loader clears and refills it, and
	 * showDatePicker turns it into the picker's disabled days, so filling must finish before the
	 * picker is shown.
	 */
	public final ArrayList<String> missingDates = new ArrayList<String>();
	/**
	 * Searched by getSelectedAddress for the entry whose date equals selectedDate, which supplies
	 * the option code and name.
	 */
	public ArrayList<CollectionLocation> collectionLocations = new ArrayList<CollectionLocation>();
	public String deliveryOptionCode = "";
	/**
	 * One picker shared by the collection and delivery date flows; showDatePicker decides when it
	 * is rebuilt.
	 */
	public DatePickerDialog dpd;
	public PaymentSheet paymentSheet;
	public PaymentSheet.CustomerConfiguration customerConfiguration;
	/**
	 * Formatter for every date string exchanged here: two-digit day, full English month name and
	 * four-digit year, separated by spaces. Parsing, formatting and string comparisons of dates
	 * all depend on this one pattern.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
	/**
	 * Delivery addresses from ListDeliveryAddresses. getSelectedAddressIndex finds the bean's
	 * address in it, and the company-name and instructions helpers read that entry.
	 */
	public ArrayList<DeliveryAddress> addressList = new ArrayList<>();
	/**
	 * Views under string keys, passed to CheckoutUtils.applyLabels at the end of bindViews. The
	 * map must be complete before that call.
	 */
	public final HashMap<String, View> viewsById = new HashMap<String, View>();
	/**
	 * Parallel one-slot arrays: the edit text at an index pairs with the clear button at the same
	 * index, and the watcher walks them together.
	 */
	public final EditText[] promoCodeEditTexts = new EditText[1];
	public final ImageButton[] promoCodeButtons = new ImageButton[1];
	/**
	 * Holds the actions finishReceiver listens for; bindViews adds them before registering.
	 */
	public final IntentFilter menuIntentFilter = new IntentFilter();

	/**
	 * Keeps the promo clear button in step with the field's text as the user types.
	 */
	public final TextWatcher promoCodeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Picks the field whose current text has the same hash code as the changed text, and
			// updates only that field's button.
			for (int i = 0; i < promoCodeEditTexts.length; i++) {
				if (s.hashCode() == promoCodeEditTexts[i].getText().hashCode()) {

					updatePromoClearButtonState(promoCodeEditTexts[i],
							promoCodeButtons[i], s);
					break;
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Closes the whole checkout when a menu or search broadcast arrives.
	 */
	public final BroadcastReceiver finishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				// Does nothing before attachment. The flag set starts the main menu as a new task
				// and clears the old one. The current order is cleared before the checkout
				// activity finishes, so the menu no longer sees it.
				if (checkout != null) {
					Intent i = new Intent(getActivity(), MainMenu.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					SwiftCloudApplication.getInstance().setCurrentOrder(null);
					startActivity(i);
					checkout.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	public PaymentResultListener paymentResultListener = new PaymentResultListener() {
		@Override
		public void onPaymentResult(PaymentSheetResult paymentSheetResult) {

			// A cancelled sheet does nothing. A failure shows the error message from the result,
			// and only a completed payment goes on to place the order.
			if (!(paymentSheetResult instanceof PaymentSheetResult.Canceled)) {
				if (paymentSheetResult instanceof PaymentSheetResult.Failed) {
					new InfoDialog(checkout, getString(R.string.error_title), ((PaymentSheetResult.Failed) paymentSheetResult).getError().getMessage(), getString(R.string.button_ok), "", "");
				}
				else if (paymentSheetResult instanceof PaymentSheetResult.Completed) {

					// Uses the same arguments as the submit button. stripePaymentIntent now holds
					// the id from startStripePayment, so the order request carries it.
					placeOrderRequest(checkoutBean.getSupplierReference(), checkoutBean.getCloudUserIdForSupplier(), cashPaymentToggle.isChecked() ? "Y" : "N", pdqNumber, selectedAddressId, selectedAddressLine, checkoutAddressRef, null);
				}
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);


		// Throws ClassCastException unless the host is a Checkout activity; every later use of
		// checkout depends on this cast.
		checkout = (Checkout) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.checkout_fragment, container, false);
		bindViews(v);
		return  v;
	}

	/**
	 * Finds views, sets fonts, listeners and initial toggle state, and binds the current bean.
	 * finishReceiver is registered on every call, and unregistered when the fragment is destroyed.
	 */
	public final void bindViews(View v){

		// Every id looked up here must exist in checkout_fragment. A null result would fail at the
		// first typeface or listener call below.
		productNameText = (TextView) v.findViewById(R.id.txtProductName);
		supplierAddressLine3Text = (TextView) v.findViewById(R.id.txtSuppAddressLine3);
		supplierTotalText = (TextView) v.findViewById(R.id.txtSuppTotal);
		orderSummaryText = (TextView) v.findViewById(R.id.txtOrderSummary);
		estimatedDeliveryText = (TextView) v.findViewById(R.id.txtEstimatedDelivery);
		itemsText = (TextView) v.findViewById(R.id.txtItems);
		itemsValueText = (TextView) v.findViewById(R.id.txtItemsValues);
		deliveryText = (TextView) v.findViewById(R.id.txtDelivery);
		deliveryValueText= (TextView) v.findViewById(R.id.txtDeliveryValues);
		orderTotalText= (TextView) v.findViewById(R.id.txtOrderTotal);
		orderTotalValueText= (TextView) v.findViewById(R.id.txtOrderTotalValue);
		deliveryAddressText= (TextView) v.findViewById(R.id.txtDeliveryAddress);
		arrowText= (TextView) v.findViewById(R.id.txtArrow);
		contactNameText= (TextView) v.findViewById(R.id.txtContactName);
		addressText= (TextView) v.findViewById(R.id.txtAddress);
		deliveryInstructionsText= (TextView) v.findViewById(R.id.txtDeliveryInstructions);
		arrow2Text= (TextView) v.findViewById(R.id.txtArrow2);
		customerOrderRefText= (TextView) v.findViewById(R.id.txtCustomerOrderRef);
		instructionsText= (TextView) v.findViewById(R.id.txtInstructions);
		dateMessageText= (TextView) v.findViewById(R.id.txtDateMessage);
		vatText= (TextView) v.findViewById(R.id.txtVat);
		vatValueText= (TextView) v.findViewById(R.id.txtVatValue);
		submitOrderButton= (Button) v.findViewById(R.id.btnSubmitOrderForSupplier);
		productLogoImage = (ImageView)v.findViewById(R.id.imgProductLogo);
		deliveryAddressLayout= (RelativeLayout) v.findViewById(R.id.relDeliveryAddress);
		deliveryInstructionsLayout= (RelativeLayout) v.findViewById(R.id.relDeliveryInstructions);
		deliveryDateLayout= (RelativeLayout) v.findViewById(R.id.relDeliveryDateMessage);
		collectionDateLayout= (RelativeLayout)v.findViewById(R.id.relCollectionDateMessage);
		scrollView=(ScrollView) v.findViewById(R.id.scrollview);
		collectFromStoreToggle = (ToggleButton)v.findViewById(R.id.tglCollectFromStore);
		collectFromStoreText = (TextView)v.findViewById(R.id.txtCollectFromStore);
		collectFromStoreLayout = (RelativeLayout)v.findViewById(R.id.relCollectFromStore);
		cashPaymentText =  (TextView) v.findViewById(R.id.txtCashPayment);
		pdqTitleText =  (TextView) v.findViewById(R.id.txtpdqTitle);
		pdqNumberText =  (TextView) v.findViewById(R.id.txtpdqNumber);
		cashPaymentToggle = (ToggleButton)v.findViewById(R.id.tglCashPayment);
		cashPaymentLayout = (RelativeLayout)v.findViewById(R.id.relCashPayment);
		orderSummaryLayout= (RelativeLayout)v.findViewById(R.id.relOrderSummary);
		orderSummaryTitleLayout= (LinearLayout)v.findViewById(R.id.llOrderSummarytitle);
		priceContainer = (RelativeLayout)v.findViewById(R.id.rl_priceContainer);

		pdqRefLayout = (RelativeLayout)v.findViewById(R.id.relPDQRef);

		radioGroup = (RadioGroup)v.findViewById(R.id.rgRadioButtonContainer);
		deliveryRadio = (RadioButton)v.findViewById(R.id.rbRadioDelivery);
		collectionRadio = (RadioButton)v.findViewById(R.id.rbRadioCollection);
		collectionLocationList = (ListView)v.findViewById(R.id.lvCollectionLocation);

		collectionLocationLayout = (RelativeLayout)v.findViewById(R.id.relCollectionLocation);
		collectionDetailsLayout =  (RelativeLayout)v.findViewById(R.id.relCollectionDetailsValue);

		collectionDetailsContactText =(TextView)v.findViewById(R.id.txtContactNametxtCollectionDetails);
		collectionDetailsTitle =(TextView)v.findViewById(R.id.txtCollectionDetailsTitle);
		separatorView = v.findViewById(R.id.view);

		deliveryMessageText =(TextView)v.findViewById(R.id.txtDeliveryMessageText);
		collectionLocationContactText=(TextView)v.findViewById(R.id.txtContactNametxtCollectionLocationDetails);
		collectionLocationDetailsLayout =  (RelativeLayout)v.findViewById(R.id.relCollectionLocationDetailsValue);
		productLayout = (RelativeLayout)v.findViewById(R.id.relProduct);

		paySupplierButton= (Button) v.findViewById(R.id.btnPaySupplier);
		orText= (TextView) v.findViewById(R.id.txtOR);

		poAuthButton = (Button) v.findViewById(R.id.btnPoAuth);
		saveQuoteButton = (Button) v.findViewById(R.id.btnSaveQuote);
		promoCodeLayout = (LinearLayout)v.findViewById(R.id.llPromoCode);
		promoCodeEditLayout = (RelativeLayout)v.findViewById(R.id.relEdtPromoCode);
		promoCodeButton = (ImageButton) v.findViewById(R.id.ibtnPromoCode);
		promoCodeEditText = (EditText)v.findViewById(R.id.edtPromoCode);
		btnApply = (Button)v.findViewById(R.id.btnApply);

		offloadRequiredLayout = (RelativeLayout)v.findViewById(R.id.relOffloadRequired);
		liftingChainLayout = (RelativeLayout)v.findViewById(R.id.relLiftingChainRequired);
		offloadRequiredToggle = (ImageView)v.findViewById(R.id.tglOffloadRequired);
		liftingChainToggle = (ImageView)v.findViewById(R.id.tglLiftingChainRequired);
		offloadRequiredText = (TextView)v.findViewById(R.id.txtOffloadRequired);
		liftingChainText = (TextView)v.findViewById(R.id.txtLiftingChainRequired);
		arrowCollectionText = (TextView)v.findViewById(R.id.txtArrowCollection);
		collectionTitleText = (TextView)v.findViewById(R.id.txtCollectionTitle);
		collectionDateMessageText = (TextView)v.findViewById(R.id.txtCollectionDateMessage);

		// Applies FontManager's one typeface to the texts and buttons, using its bold style for
		// headings, totals and toggle labels.
		productNameText.setTypeface(FontManager.getInstance().getTypeface());
		supplierAddressLine3Text.setTypeface(FontManager.getInstance().getTypeface());
		supplierTotalText.setTypeface(FontManager.getInstance().getTypeface());
		orderSummaryText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		estimatedDeliveryText.setTypeface(FontManager.getInstance().getTypeface());
		itemsValueText.setTypeface(FontManager.getInstance().getTypeface());
		deliveryText.setTypeface(FontManager.getInstance().getTypeface());
		deliveryValueText.setTypeface(FontManager.getInstance().getTypeface());
		orderTotalText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		orderTotalValueText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		deliveryAddressText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		contactNameText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		addressText.setTypeface(FontManager.getInstance().getTypeface());
		deliveryInstructionsText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		customerOrderRefText.setTypeface(FontManager.getInstance().getTypeface());
		instructionsText.setTypeface(FontManager.getInstance().getTypeface());
		dateMessageText.setTypeface(FontManager.getInstance().getTypeface());
		submitOrderButton.setTypeface(FontManager.getInstance().getTypeface());
		paySupplierButton.setTypeface(FontManager.getInstance().getTypeface());
		vatText.setTypeface(FontManager.getInstance().getTypeface());
		vatValueText.setTypeface(FontManager.getInstance().getTypeface());

		collectFromStoreText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		cashPaymentText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		pdqTitleText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		pdqNumberText.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		collectFromStoreToggle.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		cashPaymentToggle.setTypeface(FontManager.getInstance().getTypeface(),Typeface.BOLD);
		collectionDetailsContactText.setTypeface(FontManager.getInstance().getTypeface());
		collectionLocationContactText.setTypeface(FontManager.getInstance().getTypeface());
		promoCodeEditText.setTypeface(FontManager.getInstance().getTypeface());
		btnApply.setTypeface(FontManager.getInstance().getTypeface());

		offloadRequiredText.setTypeface(FontManager.getInstance().getTypeface());
		liftingChainText.setTypeface(FontManager.getInstance().getTypeface());
		collectionTitleText.setTypeface(FontManager.getInstance().getTypeface());
		collectionDateMessageText.setTypeface(FontManager.getInstance().getTypeface());

		// Only these two actions are listened for. onPositiveClick sends the menu action, so
		// saving a quote closes checkout through this receiver.
		menuIntentFilter.addAction("com.swiftcloud.menu");
		menuIntentFilter.addAction("com.swiftcloud.search");
		getActivity().registerReceiver(finishReceiver, menuIntentFilter);

		// These views all go to this fragment's onClick, which switches on view id. The apply
		// button and the collection date row get their own listeners below.
		submitOrderButton.setOnClickListener(this);
		deliveryAddressLayout.setOnClickListener(this);
		deliveryInstructionsLayout.setOnClickListener(this);
		deliveryDateLayout.setOnClickListener(this);
		collectionDetailsLayout.setOnClickListener(this);
		collectionLocationContactText.setOnClickListener(this);
		collectionLocationDetailsLayout.setOnClickListener(this);
		paySupplierButton.setOnClickListener(this);
		poAuthButton.setOnClickListener(this);
		saveQuoteButton.setOnClickListener(this);
		v.findViewById(R.id.btnNextSupplier).setOnClickListener(this);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyPromoCode();
			}
		});
		offloadRequiredToggle.setOnClickListener(this);
		liftingChainToggle.setOnClickListener(this);

		collectionDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCollectionDates();
			}
		});

		// Fills the single slots that the promo watcher pairs by index.
		promoCodeEditTexts[0] = promoCodeEditText;
		promoCodeButtons[0] = promoCodeButton;


		// The list starts hidden; its touch handling is set only once collection locations load.
		collectionLocationList.setVisibility(View.GONE);

		// Reads the default display's size in pixels into the screen fields.
		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		promoCodeEditText.addTextChangedListener(promoCodeTextWatcher);
		// Reads the current supplier's bean through the activity. Everything after this in
		// bindViews, and bindCheckoutBean, works from this field.
		checkoutBean =  checkout.getCheckoutBean(checkout.getSupplierIndex());

		// One key maps to the activity's headerView rather than a view in this layout, so labels
		// can style that view too.
		viewsById.put("270", checkout.headerView);
		viewsById.put("273", orderSummaryText);
		viewsById.put("274", estimatedDeliveryText);
		viewsById.put("275", itemsText);
		viewsById.put("276", deliveryText);
		viewsById.put("278", orderTotalText);
		viewsById.put("279", deliveryAddressText);
		viewsById.put("280", deliveryInstructionsText);
		viewsById.put("281", customerOrderRefText);
		viewsById.put("282", instructionsText);
		viewsById.put("283", submitOrderButton);

		// Runs only when the custom-labels setting is Y and a label list exists. Three label ids
		// style views outside viewsById: the VAT label and the two radio buttons. Each takes the
		// custom text when non-empty and the default text otherwise. A non-empty colour goes
		// through Color.parseColor, which throws IllegalArgumentException on a string it cannot
		// read.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabels()) && SwiftCloudApplication.getInstance().settings.getCustomLabels().equalsIgnoreCase("Y") && SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null){
			for(int i=0;i<SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size();i++){
				if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getId().equalsIgnoreCase("277")){
					if(TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCustomText()))
						vatText.setText(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText());
					else
						vatText.setText(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCustomText());
					if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getTextColor()))
						vatText.setTextColor(Color.parseColor(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getTextColor()));

				}

				if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getId().equalsIgnoreCase("271")){
					if(TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCustomText()))
						collectionRadio.setText(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText());
					else
						collectionRadio.setText(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCustomText());

					if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getTextColor()))
						collectionRadio.setTextColor(Color.parseColor(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getTextColor()));

				}
				
				if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getId().equalsIgnoreCase("272")){
					if(TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCustomText()))
						deliveryRadio.setText(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText());
					else
						deliveryRadio.setText(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCustomText());

					if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getTextColor()))
						deliveryRadio.setTextColor(Color.parseColor(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getTextColor()));
				}

			}


		}

		// This first bind happens before the cash and collect-from-store listeners are attached
		// below. Its setChecked calls therefore send no requests.
		if(checkoutBean != null){
			supplierReference = checkoutBean.getDeliveryMessage();
			bindCheckoutBean(checkoutBean, true);
		}
		// Uses the bean's button text when non-empty, otherwise the string resource.
		if(checkoutBean != null && checkoutBean.getSubmitButtonText() != null && !TextUtils.isEmpty(checkoutBean.getSubmitButtonText()))
			submitOrderButton.setText(checkoutBean.getSubmitButtonText());
		else
			submitOrderButton.setText(getString(R.string.submit_order_for_supplier));
		// The promo section appears only when the bean supplies a hint, which becomes the field's
		// hint.
		if(checkoutBean.getPromoCodeHint() != null && !TextUtils.isEmpty(checkoutBean.getPromoCodeHint())){
			promoCodeLayout.setVisibility(View.VISIBLE);
			promoCodeEditText.setHint(checkoutBean.getPromoCodeHint());
		}
		else
			promoCodeLayout.setVisibility(View.GONE);

		// Read here so the toggle padding below has a value.
		standardPadding = getResources().getDimension(R.dimen.standard_padding);


		// The offload row appears only when the bean has a label. Its on or off look follows the
		// activity's flag, and the flag is rewritten as Y or N, so an empty flag becomes N and
		// later requests carry a definite value.
		if(TextUtils.isEmpty(checkoutBean.getOffloadLabel())){
			offloadRequiredLayout.setVisibility(View.GONE);
		}
		else{
			offloadRequiredLayout.setVisibility(View.VISIBLE);
			offloadRequiredText.setText(checkoutBean.getOffloadLabel());
			if(!TextUtils.isEmpty(checkout.getOffloadRequired()) && checkout.getOffloadRequired().equalsIgnoreCase("Y")){
				offloadRequiredToggle.setImageResource(R.drawable.on_grey);
				offloadRequiredToggle.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
				checkout.setOffloadRequired("Y");

			}
			else{
				offloadRequiredToggle.setImageResource(R.drawable.off_grey);
				offloadRequiredToggle.setBackgroundColor(Color.parseColor("#c9c9c9"));
				checkout.setOffloadRequired("N");
			}
		}

		// Follows the same rule as the offload row: the label decides visibility, and the
		// activity's flag is normalised to Y or N.
		if(TextUtils.isEmpty(checkoutBean.getLiftingChainLabel())){
			liftingChainLayout.setVisibility(View.GONE);
		}
		else{
			liftingChainLayout.setVisibility(View.VISIBLE);
			liftingChainText.setText(checkoutBean.getLiftingChainLabel());
			if(!TextUtils.isEmpty(checkout.getLiftingChainRequired()) && checkout.getLiftingChainRequired().equalsIgnoreCase("Y")){
				liftingChainToggle.setImageResource(R.drawable.on_grey);
				liftingChainToggle.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
				checkout.setLiftingChainRequired("Y");
			}
			else{
				liftingChainToggle.setImageResource(R.drawable.off_grey);
				liftingChainToggle.setBackgroundColor(Color.parseColor("#c9c9c9"));
				checkout.setLiftingChainRequired("N");
			}
		}

		// Checked means left-aligned white text with left padding and a hidden PDQ row; unchecked
		// is the mirror image with the PDQ row shown. INVISIBLE keeps the row's space in the
		// layout.
		if(cashPaymentToggle.isChecked()){
			cashPaymentToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			cashPaymentToggle.setPadding((int) standardPadding, 0, 0, 0);
			cashPaymentToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
			cashPaymentToggle.setTextColor(getResources().getColor(R.color.white));
			pdqRefLayout.setVisibility(View.INVISIBLE);
		}
		else{
			cashPaymentToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			cashPaymentToggle.setPadding(0, 0, (int) standardPadding, 0);
			cashPaymentToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
			cashPaymentToggle.setTextColor(getResources().getColor(R.color.dark_grey));
			pdqRefLayout.setVisibility(View.VISIBLE);
		}
		// Repeats the initial styling on every change. Unchecking also fills the PDQ number: from
		// pdqNumber when cached, otherwise through loadPdqNumber.
		cashPaymentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()){
					cashPaymentToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					cashPaymentToggle.setPadding((int) standardPadding, 0, 0, 0);
					cashPaymentToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
					cashPaymentToggle.setTextColor(getResources().getColor(R.color.white));
					pdqRefLayout.setVisibility(View.INVISIBLE);


				}
				else{
					cashPaymentToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					cashPaymentToggle.setPadding(0, 0, (int) standardPadding, 0);
					cashPaymentToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
					cashPaymentToggle.setTextColor(getResources().getColor(R.color.dark_grey));

					if(pdqNumber != null && !TextUtils.isEmpty(pdqNumber))
						pdqNumberText.setText(pdqNumber);
					else{
						loadPdqNumber();
					}

					// The PDQ title is reset from the bean each time the toggle is turned off.
					pdqTitleText.setText(checkoutBean.getPdqTitle());
					pdqRefLayout.setVisibility(View.VISIBLE);

				}
			}
		});

		// Same checked and unchecked styling as the cash toggle. Here the checked state hides the
		// delivery address heading and row.
		if(collectFromStoreToggle.isChecked()){
			collectFromStoreToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			collectFromStoreToggle.setPadding((int) standardPadding, 0, 0, 0);
			collectFromStoreToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
			collectFromStoreToggle.setTextColor(getResources().getColor(R.color.white));
			deliveryAddressText.setVisibility(View.INVISIBLE);
			deliveryAddressLayout.setVisibility(View.INVISIBLE);
		}
		else{
			collectFromStoreToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			collectFromStoreToggle.setPadding(0, 0, (int) standardPadding, 0);
			collectFromStoreToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
			collectFromStoreToggle.setTextColor(getResources().getColor(R.color.dark_grey));
			deliveryAddressText.setVisibility(View.VISIBLE);
			deliveryAddressLayout.setVisibility(View.VISIBLE);
		}
		// Checking sends UpdateSupplierCollection with the collection string resource, and
		// unchecking sends null. Either way the response reloads the summary.
		collectFromStoreToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()){
					collectFromStoreToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					collectFromStoreToggle.setPadding((int) standardPadding, 0, 0, 0);
					collectFromStoreToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
					collectFromStoreToggle.setTextColor(getResources().getColor(R.color.white));
					updateSupplierCollectionRequest(checkoutBean.getSupplierReference(),getString(R.string.collection_from_supplier));



					deliveryAddressText.setVisibility(View.INVISIBLE);
					deliveryAddressLayout.setVisibility(View.INVISIBLE);

				}
				else{
					collectFromStoreToggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					collectFromStoreToggle.setPadding(0, 0, (int) standardPadding, 0);
					collectFromStoreToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.togglebutton_text_size));
					collectFromStoreToggle.setTextColor(getResources().getColor(R.color.dark_grey));
					updateSupplierCollectionRequest(checkoutBean.getSupplierReference(),null);


					deliveryAddressText.setVisibility(View.VISIBLE);
					deliveryAddressLayout.setVisibility(View.VISIBLE);
					
				}
			}
		});

		// Tablets get extra top and bottom padding around the radio buttons from
		// R.dimen.textbox_margin_top.
		if(getResources().getBoolean(R.bool.isTablet)){

			int padding = (int) getResources().getDimension(R.dimen.textbox_margin_top);

			radioGroup.setPadding(0, padding, 0, padding);
		}

		// Non-empty radio texts from the bean override any label text set above, because they are
		// applied later.
		if(!TextUtils.isEmpty(checkoutBean.getCollectionRadioText()))
			collectionRadio.setText(checkoutBean.getCollectionRadioText());
		if(!TextUtils.isEmpty(checkoutBean.getDeliveryRadioText()))
			deliveryRadio.setText(checkoutBean.getDeliveryRadioText());

		// Uses the same condition as the label loop above; viewsById must already be complete
		// here.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabels()) && SwiftCloudApplication.getInstance().settings.getCustomLabels().equalsIgnoreCase("Y") 
				&& SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null)
			CheckoutUtils.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());

		// Set after the first bindCheckoutBean call, so the or-divider check in that bind sees the
		// button's earlier visibility. A later bind sees this value.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getSaveQuoteEnabled()) && SwiftCloudApplication.getInstance().settings.getSaveQuoteEnabled().equalsIgnoreCase("Y"))
			saveQuoteButton.setVisibility(View.VISIBLE);
		else
			saveQuoteButton.setVisibility(View.GONE);


	}


	/**
	 * Sends the typed code as ApplyDiscountCode. On success the code is stored on the activity and
	 * the basket is updated, which in turn reloads the summary. Any throwable is caught and
	 * printed.
	 */
	public void applyPromoCode(){
		try{
			// An empty field sends nothing and shows an error on the field; the text watcher
			// clears it on the next edit.
			if(!TextUtils.isEmpty(promoCodeEditText.getText().toString())){
				
				String promocode = promoCodeEditText.getText().toString();
				CheckoutUtils.hideKeyboard(checkout);
				checkout.showProgressDialog();

				List<NameValuePair> entity = new ArrayList<NameValuePair>();
				entity.add(new BasicNameValuePair("p_module", "ApplyDiscountCode"));
				entity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
				entity.add(new BasicNameValuePair("p_msg", RequestMessages.applyDiscountCode(promocode)));

				new ApiRequest(checkout, entity, "ApplyDiscountCode", new ApiCallback() {
					@Override
					public void onSuccess(String tag, Object result, ArrayList<?> lstData)
					{

						checkout.hideProgressDialog();
						if(result != null)
						{
							ApiResponse response = (ApiResponse) result;

							// The status is compared ignoring case; any other value shows the
							// response's title and message.
							if(response.getStatus().equalsIgnoreCase("ok"))
							{
								// Re-reads the field, because the user may have cleared it while
								// the request ran; an empty field stores nothing and skips the
								// basket update.
								if (!TextUtils.isEmpty(promoCodeEditText.getText().toString())) {
									checkout.setPromoCode(promoCodeEditText.getText().toString());
									updateSupplierBasket();
								}
							}else{
								new InfoDialog(checkout, response.getTitle(), response.getMessage(), "Ok", null, null);
							}
						}
						else
						{
							checkout.hideProgressDialog();
						}
					}

					@Override
					public void onError(String tag, Exception result)
					{
						checkout.hideProgressDialog();
					}
				}).execute();

			}else{
				promoCodeEditText.setError(getString(R.string.enter_promocode));

			}
		}catch(Throwable e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns the position of the first address whose four lines and postcode match the bean's,
	 * ignoring case. Returns -1 when no address matches. Every compared field of the list
	 * entries must be non-null.
	 */
	public final int getSelectedAddressIndex() {
		// pos is incremented before each comparison, so the first entry is 0. A match on the third
		// entry returns 2, and reaching the end returns -1.
		int pos = -1;
		if(addressList != null) {
			String line1 = checkoutBean.getAddressLine1();
			String line2 = checkoutBean.getAddressLine2();
			String line3 = checkoutBean.getAddressLine3();
			String line4 = checkoutBean.getAddressLine4();
			String postCode = checkoutBean.getPostCode();

			if(addressList != null) {
				for(DeliveryAddress deliveryAddress : addressList) {
					pos++;
					if(deliveryAddress.getAddressLine1().equalsIgnoreCase(line1) && deliveryAddress.getAddressLine2().equalsIgnoreCase(line2) &&
							deliveryAddress.getAddressLine3().equalsIgnoreCase(line3) && deliveryAddress.getAddressLine4().equalsIgnoreCase(line4) &&
							deliveryAddress.getPostCode().equalsIgnoreCase(postCode)) {
						return pos;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * First step of the default card flow. It checks payment details on the server, then on Ok
	 * moves on to loadPaymentCardAddress, which opens the card screen.
	 */
	public void checkPaymentDetails(){
		// Hides any showing dialog before showing one, so one progress dialog is up for the
		// request.
		if(checkout.getProgressDialog() != null)
			if(checkout.getProgressDialog().isShowing())
				checkout.hideProgressDialog();
		checkout.showProgressDialog();

		List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
		arrModuleEntity.add(new BasicNameValuePair("p_module", "CheckPaymentDetails1"));
		arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.basicMessage()));

		new ApiRequest(checkout, arrModuleEntity, "CheckPaymentDetails1", new ApiCallback() {

			@Override
			public void onSuccess(String tag, Object result,
					ArrayList<?> lstData) {
				checkout.hideProgressDialog();
				if(result != null){
					ApiResponse checkResponse = (ApiResponse) result;
					// Ok moves on, Fail shows the server's message, and any other status only
					// hides the dialog.
					if(checkResponse.getStatus().equalsIgnoreCase("ok")){
						loadPaymentCardAddress();
					}else if(checkResponse.getStatus().equalsIgnoreCase("Fail")){
						checkout.hideProgressDialog();
						new InfoDialog(checkout, checkResponse.getTitle(),checkResponse.getMessage(), getString(R.string.button_ok), null, "");
					}
				}
			}

			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();
				new InfoDialog(checkout, "Error", "Something went wrong, Please try again", "Ok", "", "");
			}
		}).execute();
	}

	/**
	 * Tells the server to use default delivery for this supplier, sending the current offload and
	 * lifting-chain flags, then reloads the summary. setDeliveryVisibility calls it when the user
	 * switches to delivery.
	 */
	public void setDefaultDelivery(){
		if(checkout.getProgressDialog() != null)
			if(checkout.getProgressDialog().isShowing())
				checkout.hideProgressDialog();
		checkout.showProgressDialog();

		List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
		arrModuleEntity.add(new BasicNameValuePair("p_module", "SetCheckoutDefaultDelivery"));
		arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.setDefaultDelivery(checkout.getOffloadRequired(), checkout.getLiftingChainRequired())));

		new ApiRequest(checkout, arrModuleEntity, "SetCheckoutDefaultDelivery", new ApiCallback() {

			@Override
			public void onSuccess(String tag, Object result,
					ArrayList<?> lstData) {

				// On Ok the progress dialog stays up. loadCheckoutSummary will not show a second
				// one and hides it when its response arrives.
				if(result != null){
					ApiResponse checkResponse = (ApiResponse) result;
					if(checkResponse.getStatus().equalsIgnoreCase("ok")){
						loadCheckoutSummary();
					}else if(checkResponse.getStatus().equalsIgnoreCase("Fail")){
						checkout.hideProgressDialog();
						new InfoDialog(checkout, checkResponse.getTitle(),checkResponse.getMessage(), checkResponse.getPositiveButtonText(), checkResponse.getNegativeButtonText(), "");
					}
				}
			}

			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();
				new InfoDialog(checkout, "Error", "Something went wrong, Please try again", "Ok", "", "");
			}
		}).execute();
	}


	/**
	 * Fetches CheckoutSummary for all suppliers, stores the beans on the activity and rebinds this
	 * page from the bean at the current supplier index. Many success paths end here.
	 */
	public final void loadCheckoutSummary(){
		// Shows a dialog only when there is none yet or the existing one is hidden, so callers
		// that leave one showing do not get a second.
		if(checkout.getProgressDialog() == null || checkout.getProgressDialog() != null && !checkout.getProgressDialog().isShowing()){
			checkout.showProgressDialog();
		}
		List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
		arrModuleEntity.add(new BasicNameValuePair("p_module", "CheckoutSummary"));
		arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.checkoutSummaryMessage()));
		new ApiRequest(checkout, arrModuleEntity, "CheckoutSummary", new ApiCallback() {

			@Override
			public void onSuccess(String tag, Object result,
					ArrayList<?> lstData) {
				checkout.hideProgressDialog();
				if(result != null){
					CheckoutResponse checkoutResponse = (CheckoutResponse) result;
					if(checkoutResponse.getStatus().equalsIgnoreCase("Ok")){
						ArrayList<CheckoutBean> arrCheckoutBean = checkoutResponse.getCheckoutBeans();
						checkout.setCheckoutBeans(arrCheckoutBean);
						// Rebinds with isDefaultSetting false, so the fulfilment radios keep the
						// user's choice and collection locations are not reloaded.
						checkoutBean = checkout.getCheckoutBean(checkout.getSupplierIndex());
						bindCheckoutBean(checkoutBean, false);
					}
					else{

						// A non-Ok status shows the server's title, message and button text; both
						// dialog callbacks do nothing.
						new InfoDialog(checkout, checkoutResponse.getTitle(),checkoutResponse.getMessage(), checkoutResponse.getButtonText(), "", "", new DialogListener() {
							
							@Override
							public void onPositiveClick(String tag, String message) {
							}

							@Override
							public void onNegativeClick(String tag, String message) {
							}
						});
					}
				}
			}

			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();

			}
		}).execute();


	}

	/**
	 * Shows the clear button only while the field has text, and removes the error applyPromoCode
	 * sets for an empty code. A null field or button leaves both untouched.
	 */
	public final void updatePromoClearButtonState(EditText editText, final ImageButton imageButton, CharSequence s) {
		if(editText!=null && imageButton!=null){
			if (s.length()>0) 
				imageButton.setVisibility(View.VISIBLE);
			else 
				imageButton.setVisibility(View.GONE);	

			editText.setError(null);
		}
	}

	/**
	 * Sends CreateQuote with the application's user id and shows the server's message in a dialog
	 * tagged CreateQuote. The positive button of that dialog leads to onPositiveClick.
	 */
	public void createQuote(){

		try{
			checkout.showProgressDialog();

			List<NameValuePair> entity = new ArrayList<NameValuePair>();

			entity.add(new BasicNameValuePair("p_module", "CreateQuote"));
			entity.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
			entity.add(new BasicNameValuePair("p_msg", RequestMessages.basicMessage()));

			new ApiRequest(checkout, entity, "CreateQuote", new ApiCallback() {

				@Override
				public void onSuccess(String tag, Object result, ArrayList<?> data) {
					checkout.hideProgressDialog();
					if (result != null) {
						ApiResponse apiresponse = (ApiResponse) result;
						String msg = apiresponse.getMessage();
						// Passing this fragment as the listener routes the OK press to
						// onPositiveClick with the tag CreateQuote.
						new InfoDialog(checkout, getString(R.string.app_name), msg, getString(R.string.button_ok), "", "CreateQuote", CheckoutFragment.this);

					}

				}

				@Override
				public void onError(String tag, Exception error) {
					checkout.hideProgressDialog();
				}
			}).execute();

		}catch(Throwable e){
			e.printStackTrace();

		}

	}



	/**
	 * Only the quote dialog uses this tag. The menu broadcast reaches finishReceiver, which opens
	 * the main menu and finishes checkout; onBackPressed also pops this page.
	 */
	@Override
	public void onPositiveClick(String tag, String message) {
		if(tag.equalsIgnoreCase("CreateQuote")){
			sendBroadcastAction("com.swiftcloud.menu");
			getActivity().onBackPressed();
		}

	}

	@Override
	public void onNegativeClick(String tag, String message) {

	}



	/**
	 * Sends an implicit broadcast that carries only the action, as finishReceiver expects.
	 */
	public final void sendBroadcastAction(String action) {
		Intent i = new Intent();
		i.setAction(action);
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onPaymentResult(PaymentSheetResult paymentSheetResult) {
		

	}

	/**
	 * Adyen path for the pay button. It fetches the available payment methods and starts the
	 * drop-in with a card configuration, the amount from the total text, and a PaymentSuccess
	 * intent that carries the order fields. Any throwable while building the request is caught and
	 * printed.
	 */
	public final void startAdyenPayment(){

		try{
			checkout.showProgressDialog();

			List<NameValuePair> entity = new ArrayList<NameValuePair>();
			entity.add(new BasicNameValuePair("p_module", "GetAdyenPayMethods"));
			entity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
			entity.add(new BasicNameValuePair("p_msg", RequestMessages.basicMessage()));
			new ApiRequest(checkout, entity, "GetAdyenPayMethods", new ApiCallback() {

				@Override
				public void onError(String tag, Exception error) {
					checkout.hideProgressDialog();

				}

				@Override
				public void onSuccess(String tag, Object object,
						ArrayList<?> lstData) {
					checkout.hideProgressDialog();
					checkout.hideProgressDialog();
					if(object != null){

						// Gson parses the result's toString as JSON into the Adyen payment-methods
						// model the drop-in needs.
						PaymentMethodsApiResponse paymentMethodsResponse = new Gson().fromJson(object.toString(), PaymentMethodsApiResponse.class);

						int size = paymentMethodsResponse.getPaymentMethods().size();

						// The holder name is required. The environment is LIVE only when the
						// bean's value equals LIVE ignoring case; anything else, including other
						// spellings, gives TEST.
						CardConfiguration cardConfiguration = new CardConfiguration.Builder(getActivity(), checkoutBean.getAdyenClientKey())
								.setHolderNameRequired(true)
								.setEnvironment(checkoutBean.getPaymentEnvironment().equalsIgnoreCase("LIVE") ? Environment.LIVE : Environment.TEST)
								.setShopperLocale(Locale.ENGLISH)
								.build();


						// Holds the same order fields the submit path sends, with the billing id
						// left null, and travels in the PaymentSuccess intent under
						// insertIntoCloudbean.
						CloudOrderBean cloudOrderBean = new CloudOrderBean();
						cloudOrderBean.setSupplierReference(checkoutBean.getSupplierReference());
						
						cloudOrderBean.setCloudUserIdForSupplier(checkoutBean.getCloudUserIdForSupplier());
						cloudOrderBean.setCashCollection(cashPaymentToggle.isChecked() ? "Y" : "N");
						
						cloudOrderBean.setPdqNumber(pdqNumber);
						cloudOrderBean.setCheckoutAddressId(selectedAddressId);
						cloudOrderBean.setCheckoutAddressLine(selectedAddressLine);
						cloudOrderBean.setCheckoutAddressRef(checkoutAddressRef);
						cloudOrderBean.setBillingTid(null);

						Intent intent = new Intent(getActivity(), PaymentSuccess.class);
						intent.putExtra("insertIntoCloudbean", cloudOrderBean);

						// The currency is fixed at GBP whatever the total text shows.
						Amount amount = new Amount();
						amount.setCurrency("GBP");
						try{
							// Strips the pound sign and thousands separators and converts pounds to
							// minor units: "£1,012.50" gives 1012.50 * 100 = 101250, rounded to the
							// nearest penny. If parsing throws, the error is printed and the drop-in
							// still starts.
							amount.setValue(Math.round(100*Float.valueOf(orderTotalValueText.getText().toString().replace("\u00A3", "").replace(",", ""))));
						}catch(Throwable e1){
							e1.printStackTrace();
						}

						// The drop-in uses the same client key, environment and locale as the card
						// configuration, and SwiftcloudDropInService as its service class.
						DropInConfiguration dropInConfiguration =  new DropInConfiguration.Builder(getActivity(), SwiftcloudDropInService.class, checkoutBean.getAdyenClientKey())
								.setAmount(amount)
								.setEnvironment(checkoutBean.getPaymentEnvironment().equalsIgnoreCase("LIVE") ? Environment.LIVE : Environment.TEST)
								.setShopperLocale(Locale.ENGLISH)
								.addCardConfiguration(cardConfiguration)
								.build();


						// The intent is passed as the drop-in's result intent, which Adyen starts
						// when the payment flow ends.
						DropIn.startPayment(getActivity(), paymentMethodsResponse, dropInConfiguration, intent);


					}else{
						checkout.hideProgressDialog();
					}


				}
			}).execute();

		}
		catch(Throwable e){
			e.printStackTrace();
		}

	}



	/**
	 * Loads the collection dates for selectedAddressId and opens the picker limited to them, with
	 * the days in between that are not offered disabled. An empty list shows an error dialog
	 * instead.
	 */
	public final void loadCollectionDates(){
		try{
			List<NameValuePair> entity = new ArrayList<NameValuePair>();

			entity.add(new BasicNameValuePair("p_module", "ListCollectionDates"));
			entity.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
			entity.add(new BasicNameValuePair("p_msg", RequestMessages.listCollectionDates(selectedAddressId)));


			new ApiRequest(getActivity(), entity, "ListCollectionDates", new ApiCallback() {

				@Override
				public void onSuccess(String tag, Object result,
						ArrayList<?> lstData) {
					checkout.hideProgressDialog();
					if(result != null){
						ArrayList<CollectionDate> collectionDates = (ArrayList<CollectionDate>)result;
						// The server's list is taken to be in date order: its first and last
						// entries become the picker's bounds.
						if(collectionDates.size()>0){

							ArrayList<String> dates = new ArrayList<String>();
							firstCollectionDate=collectionDates.get(0).getDate();
							lastCollectionDate=collectionDates.get(collectionDates.size()-1).getDate();
							// The bean's collection date uses dashes; replacing them with spaces
							// puts it in sdf form for the picker's default.
							selectedDate = checkoutBean.getCollectionDate();
							try {

								if(!TextUtils.isEmpty(selectedDate)){
									selectedDate = selectedDate.replace("-", " ");
								}

								for(int i=0;i<collectionDates.size();i++){
									dates.add(collectionDates.get(i).getDate());
								}
								missingDates.clear();
								// Parses and reformats the first date so the walk below compares
								// strings in sdf form. Parsing the last date only checks it: an
								// unreadable value throws into the catch and the picker is not
								// shown.
								Date d = sdf.parse(firstCollectionDate);
								sdf.parse(lastCollectionDate);
								// collect the days between the first and last date that are not available
								String date = sdf.format(d);
								// Steps 1000*60*60*24 = 86,400,000 ms, one day, per pass until the
								// formatted day equals the last date. Example: if the first, third
								// and fourth days of a run are offered, only the second day is
								// added.
								while(!(date.equalsIgnoreCase(lastCollectionDate))){
									d = new Date(d.getTime() + (1000 * 60 * 60 * 24));
									date = sdf.format(d);
									if(!dates.contains(date)){
										missingDates.add(date);
									}
								}
								// Opens on the bean's date when there is one, otherwise on the
								// first offered date.
								if(!TextUtils.isEmpty(selectedDate)){					
									showDatePicker(firstCollectionDate, lastCollectionDate, selectedDate);
								}else{
									showDatePicker(firstCollectionDate, lastCollectionDate, firstCollectionDate);
								}

							}catch(Throwable e){
								e.printStackTrace();
							}


						}

						else{
							// An empty list shows a generic error dialog whose callbacks do
							// nothing.
							new InfoDialog(getActivity(), getString(R.string.error_title), getString(R.string.error_message), getString(R.string.button_ok), "", "", new DialogListener() {
								
								@Override
								public void onPositiveClick(String tag, String message) {
								}
								
								@Override
								public void onNegativeClick(String tag, String message) {								
								}
							});
						}
					}
				}

				@Override
				public void onError(String tag, Exception error) {
					checkout.hideProgressDialog();
				}
			}).execute();

		}catch (Throwable t){
			t.printStackTrace();
		}




	}

	public final String buildAddressString(){
		String addressLine1,addressLine2;
		String addressString="";
		addressLine1 = checkoutBean.getAddressLine1();
		addressLine2 = checkoutBean.getAddressLine2();
		String addressLine3 = checkoutBean.getAddressLine3();
		String addressLine4 = checkoutBean.getAddressLine4();

		addressString = addressLine1;

		if(!addressLine2.equalsIgnoreCase("")){
			addressString+=","+addressLine2;
		}
		if(!addressLine3.equalsIgnoreCase("")){
			addressString+=","+addressLine3;
		}
		if(!addressLine4.equalsIgnoreCase("")){
			addressString+=","+addressLine4;
		}

		return addressString;
	}

	/**
	 * Replaces addressList with the server's delivery addresses for this supplier. No UI changes
	 * here; the getSelected helpers read the list later.
	 */
	public final void loadDeliveryAddresses() {

		checkout.showProgressDialog();
		List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
		arrModuleEntity.add(new BasicNameValuePair("p_module", "ListDeliveryAddresses"));
		arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.listDeliveryAddressesMessage( checkoutBean.getCloudUserIdForSupplier(), checkoutBean.getSupplierReference())));

		new ApiRequest(checkout, arrModuleEntity, "ListDeliveryAddresses", new ApiCallback() {
			@Override
			public void onSuccess(String tag, Object result, ArrayList<?> lstData) {
				checkout.hideProgressDialog();
				// Takes the list argument rather than the result object, and replaces any earlier
				// list.
				addressList = (ArrayList<DeliveryAddress>)lstData;					


			}
			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();
			}
		}).execute();
	}

	/**
	 * Asks the server for this supplier's delivery step. Delivery Options opens
	 * DeliveryOptionsFragment to update the date. Delivery Dates opens the picker from either a
	 * list of available dates or a plain range. After any Ok response, delivery addresses are
	 * loaded too.
	 */
	public final void loadDeliveryDates() {

		checkout.showProgressDialog();
		List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
		arrModuleEntity.add(new BasicNameValuePair("p_module", "DeliveryDates"));
		arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.deliveryDatesMessage(checkoutBean.getCloudUserIdForSupplier(), checkoutBean.getSupplierReference())));

		new ApiRequest(checkout, arrModuleEntity, "DeliveryDates", new ApiCallback() {
			@Override
			public void onSuccess(String tag, Object result, ArrayList<?> lstData) {
				// loadDeliveryAddresses shows it again after an "Ok" response.
				checkout.hideProgressDialog();
				if(result != null){
					try{
						DeliveryDatesResponse deliveryDatesResponse = (DeliveryDatesResponse)result;
						if(deliveryDatesResponse.getStatus().equalsIgnoreCase("Ok")){											

							// Stored before branching, so updateSupplierBasket knows whether
							// selectedDate is a delivery date or whether an option code must be
							// sent.
							deliveryStep = deliveryDatesResponse.getDeliveryStep();

							// The options page gets the bean and its current option and date, with
							// purpose dateUpdate, and goes on the back stack so Back returns here.
							if(deliveryDatesResponse.getDeliveryStep().equalsIgnoreCase("Delivery Options")){								
								FragmentTransaction ft= checkout.getSupportFragmentManager()
										.beginTransaction();
								ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
										R.anim.exit_to_right);

								Fragment containerContent = new DeliveryOptionsFragment();
								Bundle args = new Bundle();
								args.putString("optionCode", checkoutBean.getDeliveryOptionCode());
								args.putString("deliveryDate", checkoutBean.getDeliveryDate());
								args.putString("purpose", "dateUpdate");
								args.putSerializable("obj", checkoutBean);
								containerContent.setArguments(args);
								ft.replace(R.id.frame, containerContent);
								ft.addToBackStack(null);																
								ft.commit();

							}

							else if(deliveryDatesResponse.getDeliveryStep().equalsIgnoreCase("Delivery Dates")){
								// N means only some dates are offered; the gaps between the first
								// and last are found as in loadCollectionDates.
								if(deliveryDatesResponse.getAllDatesAvailable().equalsIgnoreCase("N")){

									ArrayList<String> dates =deliveryDatesResponse.getAvailableDates();
									if(dates!=null &&  dates.size()>0){
										firstCollectionDate=dates.get(0);
										lastCollectionDate=dates.get(dates.size()-1);

										// Preselects the bean's delivery date in sdf form.
										selectedDate = checkoutBean.getDeliveryDate();

										try {

											if(!TextUtils.isEmpty(selectedDate)){
												selectedDate = selectedDate.replace("-", " ");
											}

										}catch(Throwable e){
											e.printStackTrace();
										}

										missingDates.clear();
										Date d = sdf.parse(firstCollectionDate);
										sdf.parse(lastCollectionDate);
										// collect the days between the first and last date that are not available
										String date = sdf.format(d);
										// Same one-day walk as in loadCollectionDates, over the
										// available-dates list.
										while(!(date.equalsIgnoreCase(lastCollectionDate))){
											d = new Date(d.getTime() + (1000 * 60 * 60 * 24));
											date = sdf.format(d);
											if(!dates.contains(date)){
												missingDates.add(date);
											}
										}
										if(!TextUtils.isEmpty(selectedDate)){					
											showDatePicker(firstCollectionDate, lastCollectionDate, selectedDate);
										}else{
											showDatePicker(firstCollectionDate, lastCollectionDate, firstCollectionDate);
										}


									}
								}


								else{

									ArrayList<String> dates =deliveryDatesResponse.getDateRange();

									// Only the first and last entries of the range are used, and no
									// day between them is missing.
									missingDates.clear();
									if(dates!=null && dates.size()>0){
										firstCollectionDate=dates.get(0);
										lastCollectionDate=dates.get(dates.size()-1);

										// selectedDate is not refreshed from the bean in this
										// branch, so the picker opens on the last chosen date if
										// there is one.
										if(!TextUtils.isEmpty(selectedDate)){					
											showDatePicker(firstCollectionDate, lastCollectionDate, selectedDate);
										}else{
											showDatePicker(firstCollectionDate, lastCollectionDate, firstCollectionDate);
										}
									}
								}
							}
							// Runs for every Ok response whatever the step, and shows the progress
							// dialog again while addresses load.
							loadDeliveryAddresses();

						}

					}catch(Throwable e){
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();
			}
		}).execute();
	}

	/**
	 * Returns the instructions of the address that matches the bean, or an empty string. When no
	 * address matches, the index is -1, get throws, and the catch keeps the empty result.
	 */
	public final String getSelectedInstructions() {
		String selectedInstructions = "";

		try {


			if(addressList != null) {
				DeliveryAddress deliveryAddress = addressList.get(getSelectedAddressIndex());
				if(deliveryAddress != null && deliveryAddress.getInstructions() != null)
					selectedInstructions = deliveryAddress.getInstructions();
			}



		}
		catch(Exception e) {
		}

		return selectedInstructions;
	}

	/**
	 * Returns the last collection location whose date equals selectedDate ignoring case. With no
	 * match, or an empty selectedDate, it returns a new empty CollectionLocation; if the search
	 * throws, it returns null.
	 */
	public final CollectionLocation getSelectedAddress() {
		CollectionLocation location=new CollectionLocation();
		try{
			if(collectionLocations!=null && !org.apache.http.util.TextUtils.isEmpty(selectedDate)){


				for(int i=0; i< collectionLocations.size();i++){

					// Later matches overwrite earlier ones, so with duplicate dates the last entry
					// wins.
					if(collectionLocations.get(i).getDate().equalsIgnoreCase(selectedDate)){

						location=collectionLocations.get(i);
					}

				}

			}
		}
		catch(Throwable e){
			return null;
		}
		return location;
	}

	/**
	 * Fetches the user's PDQ number, caches it in pdqNumber and shows it in the PDQ row. The cash
	 * toggle calls it only when no number is cached.
	 */
	public final void loadPdqNumber() {
		try{
			// Shows progress only when the activity already has a dialog object and it is hidden;
			// with no dialog object, none is shown.
			if(checkout.getProgressDialog() != null)
				if(!checkout.getProgressDialog().isShowing())
					checkout.showProgressDialog();

			final List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
			arrModuleEntity.add(new BasicNameValuePair("p_module", "getPdqno"));
			arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
			arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.userMessage(checkout.getUserId())));			

			new ApiRequest(checkout, arrModuleEntity, "getPdqno", new ApiCallback() {
				@Override
				public void onSuccess(String tag, final Object result, ArrayList<?> lstData) {
					checkout.hideProgressDialog();			
					// Casts the result without a null check and updates both the cache and the
					// visible text.
					pdqNumber = ((PdqResponse)result).getPdqNumber();
					pdqNumberText.setText(pdqNumber);

				}
				@Override
				public void onError(String tag, Exception error) {
					checkout.hideProgressDialog();

				}
			}).execute();

		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Stripe path for the pay button. It fetches a customer, an ephemeral key and a payment intent
	 * from the server, then presents the PaymentSheet. The result arrives at
	 * paymentResultListener, which places the order on completion.
	 */
	public final void startStripePayment(){

		try{
			checkout.showProgressDialog();

			List<NameValuePair> entity = new ArrayList<NameValuePair>();
			entity.add(new BasicNameValuePair("p_module", "StripePayment"));
			entity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
			entity.add(new BasicNameValuePair("p_msg", RequestMessages.basicMessage()));
			new ApiRequest(checkout, entity, "StripePayment", new ApiCallback() {

				@Override
				public void onError(String tag, Exception error) {
					checkout.hideProgressDialog();

				}

				@Override
				public void onSuccess(String tag, Object object,
						ArrayList<?> lstData) {
					checkout.hideProgressDialog();
					checkout.hideProgressDialog();
					if(object != null){

						StripePaymentResponse paymentResponse = (StripePaymentResponse)object;


						// The customer id and ephemeral key let the sheet show that customer's
						// saved payment methods.
						customerConfiguration = new PaymentSheet.CustomerConfiguration(
								paymentResponse.getCustomerId(),
								paymentResponse.getEphemeralKey()
								);

						// Only the country, GB, is prefilled in the billing address; the other
						// parts stay null.
						PaymentSheet.Address address = new PaymentSheet.Address(
								null,
								"GB",
								null,
								null,
								null,
								null
								);

						PaymentSheet.BillingDetails billingDetails = new PaymentSheet.BillingDetails.Builder()
								.address(address)
								.build();	
						// Stored before presenting the sheet so placeOrderRequest can send the
						// intent id once the payment completes.
						stripePaymentIntent = paymentResponse.getPaymentIntentId();


						// The merchant name shown in the sheet is the app name; delayed payment
						// methods are allowed.
						PaymentSheet.Configuration configuration = new PaymentSheet.Configuration.Builder(getString(R.string.app_name))
								.customer(customerConfiguration)
								.allowsDelayedPaymentMethods(true)
								.defaultBillingDetails(billingDetails)
								.build();


						paymentSheet.presentWithPaymentIntent(paymentResponse.getClientSecret(), configuration);

	

					}else{
						checkout.hideProgressDialog();
					}


				}
			}).execute();

		}
		catch(Throwable e){
			e.printStackTrace();
		}

	}

	/**
	 * Same lookup and fallback as getSelectedInstructions, returning the matched address's company
	 * name or an empty string.
	 */
	public final String getSelectedCompanyName() {
		String companyName = "";

		try {


			if(addressList != null) {
				DeliveryAddress deliveryAddress = addressList.get(getSelectedAddressIndex());
				if(deliveryAddress != null && deliveryAddress.getCompanyName() != null)
					companyName = deliveryAddress.getCompanyName();
			}



		}
		catch(Exception e) {
		}

		return companyName;
	}

	/**
	 * Loads the collection locations and switches the page to collection. It hides the delivery
	 * rows, shows the collection rows and dates, tells the server about the collection and selects
	 * a default location. The progress dialog is hidden by the summary reload that
	 * UpdateSupplierCollection triggers, or directly on error or a null response.
	 */
	public void loadCollectionLocation() {

		try{


			checkout.showProgressDialog();
			final List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
			arrModuleEntity.add(new BasicNameValuePair("p_module", "ListLocationAddress"));
			arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
			arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.userMessage(checkout.getUserId())));
			new ApiRequest(checkout, arrModuleEntity, "ListLocationAddress", new ApiCallback() {

				@Override
				public void onError(String tag, Exception error) {

					checkout.hideProgressDialog();
				}

				@Override
				public void onSuccess(String tag, Object response, ArrayList<?> lstData) {
					if(response != null){
						// Hides the delivery heading, address row, date row and separator that
						// setDeliveryVisibility shows.
						separatorView.setVisibility(View.GONE);
						deliveryAddressText.setVisibility(View.GONE);
						deliveryAddressLayout.setVisibility(View.GONE);
						deliveryDateLayout.setVisibility(View.GONE);




						// The collection date row appears only when the bean enables collection
						// dates.
						if(!TextUtils.isEmpty(checkoutBean.getCollectionDatesEnabled()) && checkoutBean.getCollectionDatesEnabled().equalsIgnoreCase("Y")){
							collectionDateLayout.setVisibility(View.VISIBLE);

							collectionTitleText.setText("Collection Dates");
							// Moves the items row below the collection date view so the shown date
							// row does not overlap it.
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemsText.getLayoutParams();
							params.addRule(RelativeLayout.BELOW, R.id.view_collection_date);
							itemsText.setLayoutParams(params);

							// Replaces the plain title set above with HTML showing the bean's
							// collection date in a fixed colour.
							collectionTitleText.setText(Html.fromHtml("Collection Dates &nbsp;&nbsp;<font color=\"#35B44B\">"+ checkoutBean.getCollectionDate()+"</font>"));


						}



						// The success callback of this request reloads the summary and hides the
						// progress dialog.
						updateSupplierCollectionRequest(checkoutBean.getSupplierReference(),getString(R.string.collection_from_supplier));

						collectionDetailsTitle.setVisibility(View.VISIBLE);
						collectionLocationLayout.setVisibility(View.VISIBLE);
						collectionDetailsLayout.setVisibility(View.VISIBLE);



						// The contact line is the bean's contact name and number joined by one
						// space.
						collectionDetailsTitle.setText(checkoutBean.getCollectionDetailsTitle());
						collectionDetailsContactText.setText(checkoutBean.getContactName()+" "+checkoutBean.getContactNumber());


						// The cast assumes the callback's result is the location list itself.
						deliveryAddresses = (ArrayList<DeliveryAddress2>)response;

						// presetDefault becomes true when any entry has a non-empty isDefault.
						// position ends at the last entry marked "Y". If none is marked "Y", both
						// branches pick entry 0. An empty list selects nothing.
						boolean presetDefault = false;

						int position = 0;
						for(int i = 0; i < deliveryAddresses.size(); i++){
							if(!TextUtils.isEmpty(deliveryAddresses.get(i).getIsDefault())){
								if(deliveryAddresses.get(i).getIsDefault().equalsIgnoreCase("Y")){
									position = i;
								}
								presetDefault = true;
							} 
						}

						if(presetDefault){
							selectedAddressLine = deliveryAddresses.get(position).getAddressLine();
							String locationText = "<b>" + deliveryAddresses.get(position).getName() + "</b><br><font color=\"#c1c1c1\">"+ deliveryAddresses.get(position).getAddressLine()+ "</font>";
							collectionLocationContactText.setText(Html.fromHtml(locationText));
							deliveryAddresses.get(position).setSelected(true);
						}else if(!deliveryAddresses.isEmpty()){
							selectedAddressLine = deliveryAddresses.get(0).getAddressLine();
							String locationText = "<b>" + deliveryAddresses.get(0).getName() + "</b><br><font color=\"#c1c1c1\">"+ deliveryAddresses.get(0).getAddressLine()+ "</font>";
							collectionLocationContactText.setText(Html.fromHtml(locationText));
							deliveryAddresses.get(0).setSelected(true);
						}


						// A touch on the scroll view lets it intercept again. A touch on the list
						// stops its parent from intercepting, so the nested list can scroll inside
						// the scroll view.
						scrollView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								collectionLocationList.getParent().requestDisallowInterceptTouchEvent(false);
								return false;
							}
						});
						collectionLocationList.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								v.getParent().requestDisallowInterceptTouchEvent(true);
								return false;
							}
						});	


					}else{
						checkout.hideProgressDialog();
					}



				}
			}).execute();

		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Default card path after CheckPaymentDetails1. It fetches the payment card address and opens
	 * CardAddressActivity with it and the order fields. The result returns to onActivityResult
	 * under request code 101.
	 */
	public void loadPaymentCardAddress(){

		// Hides any showing dialog before showing, so one progress dialog is up for the request.
		if(checkout.getProgressDialog() != null)
			if(checkout.getProgressDialog().isShowing())
				checkout.hideProgressDialog();
		checkout.showProgressDialog();

		List<NameValuePair> arrModuleEntity = new ArrayList<NameValuePair>();
		arrModuleEntity.add(new BasicNameValuePair("p_module", "PaymentCardAddress"));
		arrModuleEntity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		arrModuleEntity.add(new BasicNameValuePair("p_msg", RequestMessages.basicMessage()));

		new ApiRequest(checkout, arrModuleEntity, "PaymentCardAddress", new ApiCallback() {

			@Override
			public void onSuccess(String tag, Object result,
					ArrayList<?> lstData) {
				checkout.hideProgressDialog();
				if(result != null){
					PaymentAddress paymentAddress = (PaymentAddress) result;
					// Same order fields as the Adyen path, with the billing id null, sent under
					// insertintocloud.
					CloudOrderBean cloudOrderBean = new CloudOrderBean();
					cloudOrderBean.setSupplierReference(checkoutBean.getSupplierReference());
					cloudOrderBean.setCloudUserIdForSupplier(checkoutBean.getCloudUserIdForSupplier());
					cloudOrderBean.setCashCollection(cashPaymentToggle.isChecked() ? "Y" : "N");
					cloudOrderBean.setPdqNumber(pdqNumber);
					cloudOrderBean.setCheckoutAddressId(selectedAddressId);
					cloudOrderBean.setCheckoutAddressLine(selectedAddressLine);
					cloudOrderBean.setCheckoutAddressRef(checkoutAddressRef);
					cloudOrderBean.setBillingTid(null);
					Intent cardActivity = new Intent(getActivity(), CardAddressActivity.class);
					cardActivity.putExtra("paymentaddress", paymentAddress);
					cardActivity.putExtra("insertintocloud", cloudOrderBean);
					// Request code 101 is the one onActivityResult checks to finish the activity
					// after payment.
					startActivityForResult(cardActivity, 101);
				}
			}

			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();
				new InfoDialog(checkout, "Error", "Something went wrong, Please try again", "Ok", "", "");

			}
		}).execute();


	}


	/**
	 * Clears the promo field when given the clear button. The watcher then hides the button,
	 * because the text is now empty.
	 */
	public void click(View v) {
		if(v.getId() == R.id.ibtnPromoCode){
			promoCodeEditText.setText("");
		}
	}


	/**
	 * Handles every view registered with this listener in bindViews, switching on view id; ids not
	 * listed do nothing.
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		Fragment containerContent;
		Bundle args;
		switch(v.getId()){
		// Advances the activity's supplier index first, so the new page's bindViews reads the next
		// supplier's bean. The pop-exit animation is 0.
		case R.id.btnNextSupplier:		
			checkout.showNextSupplier();
			ft = checkout.getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
					0);
			ft.replace(R.id.frame, new CheckoutFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.btnSubmitOrderForSupplier:

			// Disabled before the request, so repeated taps do not send the order twice.
			submitOrderButton.setEnabled(false);

			placeOrderRequest(checkoutBean.getSupplierReference(), checkoutBean.getCloudUserIdForSupplier(), cashPaymentToggle.isChecked() ? "Y" : "N", pdqNumber, selectedAddressId, selectedAddressLine, checkoutAddressRef, null);
			break;
		// Opens the options page to edit instructions. fromCollection is added only while the
		// collection radio is both shown and checked.
		case R.id.relDeliveryInstructions:
			ft = checkout.getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
					R.anim.exit_to_right);
			containerContent = new DeliveryOptionsFragment();
			args = new Bundle();
			args.putString("optionCode", checkoutBean.getDeliveryOptionCode());
			args.putString("deliveryDate", checkoutBean.getDeliveryDate());
			args.putString("purpose", "instructionsUpdate");
			args.putSerializable("obj", checkoutBean);
			if(collectionRadio.getVisibility()==View.VISIBLE && collectionRadio.isChecked()){
				args.putString("fromCollection", "Y");
			}
			containerContent.setArguments(args);
			ft.replace(R.id.frame, containerContent, "updateFragment");
			ft.addToBackStack(null);
			ft.commit();


			break;

		// Opens the options page to edit the delivery address.
		case R.id.relDeliveryAddress:
			ft = checkout.getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
					R.anim.exit_to_right);
			containerContent = new DeliveryOptionsFragment();
			args = new Bundle();
			args.putString("optionCode", checkoutBean.getDeliveryOptionCode());
			args.putString("deliveryDate", checkoutBean.getDeliveryDate());
			args.putString("purpose", "addressUpdate");
			args.putSerializable("obj", checkoutBean);
			containerContent.setArguments(args);
			ft.replace(R.id.frame, containerContent);
			ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
			ft.addToBackStack(null);																
			ft.commit();
			break;
		// Date row tap: the server's delivery step decides between the options page and the
		// picker.
		case R.id.relDeliveryDateMessage:
			loadDeliveryDates();
			break;

		// Same page as the address row, but always marked fromCollection.
		case R.id.relCollectionDetailsValue:
			ft = checkout.getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
					R.anim.exit_to_right);
			containerContent = new DeliveryOptionsFragment();
			args = new Bundle();
			args.putString("optionCode", checkoutBean.getDeliveryOptionCode());
			args.putString("deliveryDate", checkoutBean.getDeliveryDate());
			args.putString("purpose", "addressUpdate");
			args.putString("fromCollection", "Y");
			args.putSerializable("obj", checkoutBean);
			containerContent.setArguments(args);
			ft.replace(R.id.frame, containerContent);
			ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
			ft.addToBackStack(null);																
			ft.commit();
			break;	 
		// Both the location row and its text open the locations list. The result returns under
		// request code 100 and updates the selection in onActivityResult.
		case R.id.relCollectionLocationDetailsValue:
		case R.id.txtContactNametxtCollectionLocationDetails:
			Intent i = new Intent(getActivity(), CollectionLocationsActivity.class);
			i.putExtra("SupplierDetail", checkoutBean);
			i.putExtra("DeliveryAddress", deliveryAddresses);
			startActivityForResult(i, 100);
			break;

		// Flips the offload flag on both the bean and the activity, showing the theme colour when
		// on and grey when off. An empty lifting-chain flag is set to N so the basket update
		// carries both flags, and the basket is then sent.
		case R.id.tglOffloadRequired:
			if(!TextUtils.isEmpty(checkout.getOffloadRequired()) && checkout.getOffloadRequired().equalsIgnoreCase("Y")){
				offloadRequiredToggle.setImageResource(R.drawable.off_grey);
				offloadRequiredToggle.setBackgroundColor(Color.parseColor("#c9c9c9"));
				checkoutBean.setOffloadRequired("N");
				checkout.setOffloadRequired("N");
			}
			else{
				offloadRequiredToggle.setImageResource(R.drawable.on_grey);
				offloadRequiredToggle.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
				checkoutBean.setOffloadRequired("Y");
				checkout.setOffloadRequired("Y");
			}
			if(TextUtils.isEmpty(checkout.getLiftingChainRequired())){
				liftingChainToggle.setImageResource(R.drawable.off_grey);
				liftingChainToggle.setBackgroundColor(Color.parseColor("#c9c9c9"));
				checkoutBean.setLiftingChainRequired("N");
				checkout.setLiftingChainRequired("N");
			}
			updateSupplierBasket();
			break;
		// Mirror of the offload case for the lifting chain, filling an empty offload flag with N.
		case R.id.tglLiftingChainRequired:
			if(!TextUtils.isEmpty(checkout.getLiftingChainRequired()) && checkout.getLiftingChainRequired().equalsIgnoreCase("Y")){
				liftingChainToggle.setImageResource(R.drawable.off_grey);
				liftingChainToggle.setBackgroundColor(Color.parseColor("#c9c9c9"));
				checkoutBean.setLiftingChainRequired("N");
				checkout.setLiftingChainRequired("N");
			}
			else{
				liftingChainToggle.setImageResource(R.drawable.on_grey);
				liftingChainToggle.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
				checkoutBean.setLiftingChainRequired("Y");
				checkout.setLiftingChainRequired("Y");
			}
			if(TextUtils.isEmpty(checkout.getOffloadRequired())){
				offloadRequiredToggle.setImageResource(R.drawable.off_grey);
				offloadRequiredToggle.setBackgroundColor(Color.parseColor("#c9c9c9"));
				checkoutBean.setOffloadRequired("N");
				checkout.setOffloadRequired("N");
			}
			updateSupplierBasket();
			break;
		// The provider is compared ignoring case. ADYEN starts the drop-in and STRIPE the payment
		// sheet; any other value, including empty, goes through CheckPaymentDetails1 to the card
		// screen.
		case R.id.btnPaySupplier:

			if(!TextUtils.isEmpty(checkoutBean.getPaymentProvider()) && checkoutBean.getPaymentProvider().equalsIgnoreCase("ADYEN"))
				startAdyenPayment();
			else if(!TextUtils.isEmpty(checkoutBean.getPaymentProvider()) && checkoutBean.getPaymentProvider().equalsIgnoreCase("STRIPE"))
				startStripePayment();
			else
				checkPaymentDetails();


			break;
		// OrderApproval gets the bean and supplier index. A RESULT_OK under request code 105
		// finishes this activity with RESULT_OK as well.
		case R.id.btnPoAuth:
			Intent intent = new Intent(getActivity(), OrderApproval.class);
			intent.putExtra("checkoutbean", checkoutBean);
			intent.putExtra("supplierindex", checkout.getSupplierIndex());
			startActivityForResult(intent, 105);
			break;
		case R.id.btnSaveQuote:
			createQuote();
			break;
		default:
			break;
		}


	}

	/**
	 * The PaymentSheet constructor registers for an activity result. A fragment may do that only
	 * before it is started, so the sheet is built here rather than when paying.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentSheet = new PaymentSheet(this, paymentResultListener);
	}



	public void setSelectedAddressId(String selectedId){
		selectedAddressId = selectedId;
	}

	/**
	 * Shows the delivery rows and hides the collection rows. A false isForward also posts the
	 * default delivery and reloads the summary, and the delivery radio listener passes false when
	 * the user checks delivery. The initial binds pass true, so they send nothing.
	 */
	public void setDeliveryVisibility(boolean isForward){
		try{
			deliveryAddressText.setVisibility(View.VISIBLE);
			deliveryAddressLayout.setVisibility(View.VISIBLE);
			deliveryDateLayout.setVisibility(View.VISIBLE);

			// With prices hidden the separator stays INVISIBLE and keeps its space; otherwise it
			// is GONE.
			if(SwiftCloudApplication.getInstance().getUserSettings().getShowPrices().equalsIgnoreCase("N"))
				separatorView.setVisibility(View.INVISIBLE);
			else
				separatorView.setVisibility(View.GONE);

			collectionLocationLayout.setVisibility(View.GONE);
			collectionDetailsLayout.setVisibility(View.GONE);
			collectionDetailsTitle.setVisibility(View.GONE);
			if(!isForward){
				setDefaultDelivery(); 
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies a bean into the page: text fields, price block, messages, cash and PO options, button
	 * visibility and, when isDefaultSetting is true, the fulfilment radios. It also attaches the
	 * radio listeners. A null bean leaves the page unchanged. Reloads pass false so the user's
	 * delivery or collection choice survives.
	 */
	public final void bindCheckoutBean(CheckoutBean bean, boolean isDefaultSetting){

		if(bean != null){
			productNameText.setText(bean.getProductName());
			supplierAddressLine3Text.setText(bean.getSupplierAddressLine3());
			contactNameText.setText(bean.getContactName());
			addressText.setText(bean.getAddress());
			customerOrderRefText.setText("Customer Order Ref "+bean.getCustomerOrderRef());
			deliveryAddressText.setText(bean.getDeliveryAddress());
			deliveryInstructionsText.setText(bean.getDeliveryInstructionsTitle());
			deliveryOptionCode = bean.getDeliveryOptionCode();


			// The product row is hidden only when showProduct is N ignoring case; empty or other
			// values show it.
			if(!TextUtils.isEmpty(bean.getShowProduct()) && bean.getShowProduct().equalsIgnoreCase("N")){
				productLayout.setVisibility(View.GONE);
			}
			else{
				productLayout.setVisibility(View.VISIBLE);
			}

			// The showPrices setting has three cases. Y shows the bean's values, with the order
			// total showing the supplier total, which the Adyen path parses as the amount. N hides
			// the price container. Any other value puts the setting's own text into every price
			// field.
			if(SwiftCloudApplication.getInstance().getUserSettings().getShowPrices().equalsIgnoreCase("Y")) {
				orderSummaryText.setVisibility(View.VISIBLE);
				pdqRefLayout.setVisibility(View.VISIBLE);
				orderSummaryLayout.setVisibility(View.VISIBLE);
				orderSummaryTitleLayout.setVisibility(View.VISIBLE);
				priceContainer.setVisibility(View.VISIBLE);

				orderSummaryText.setText(bean.getOrderSummary());
				supplierTotalText.setText(bean.getSupplierTotal());
				itemsValueText.setText(bean.getItemsValue());
				deliveryValueText.setText(bean.getDeliveryValue());
				orderTotalValueText.setText(bean.getSupplierTotal());
				separatorView.setVisibility(View.GONE);
				if (bean.getVatValue() != null && !bean.getVatValue().equalsIgnoreCase("")) {
					vatText.setVisibility(View.VISIBLE);
					vatText.setText(bean.getVatLabel());
					vatValueText.setText(bean.getVatValue());
				}
				if (bean.getDeliveryValue() != null && !bean.getDeliveryValue().equalsIgnoreCase("")) {
					deliveryText.setVisibility(View.VISIBLE);
					deliveryText.setText(bean.getDeliveryTitle());
					deliveryValueText.setText(bean.getDeliveryValue());
				}


			} else if(SwiftCloudApplication.getInstance().getUserSettings().getShowPrices().equalsIgnoreCase("N")) {

				// Prices hidden: the price container goes and the separator is shown in its place.
				orderSummaryText.setVisibility(View.VISIBLE);
				pdqRefLayout.setVisibility(View.VISIBLE);
				orderSummaryLayout.setVisibility(View.VISIBLE);
				priceContainer.setVisibility(View.GONE);
				separatorView.setVisibility(View.VISIBLE);

			}
			else {
				// The setting's text replaces every price, including VAT and delivery when those
				// rows apply.
				orderSummaryText.setVisibility(View.VISIBLE);
				pdqRefLayout.setVisibility(View.VISIBLE);
				orderSummaryLayout.setVisibility(View.VISIBLE);
				orderSummaryTitleLayout.setVisibility(View.VISIBLE);

				separatorView.setVisibility(View.INVISIBLE);
				orderSummaryText.setText(bean.getOrderSummary());
				String priceText = SwiftCloudApplication.getInstance().getUserSettings().getShowPrices();
				supplierTotalText.setText(priceText);
				itemsValueText.setText(priceText);
				deliveryValueText.setText(priceText);
				orderTotalValueText.setText(priceText);
				if (bean.getVatValue() != null && !bean.getVatValue().equalsIgnoreCase("")) {
					vatText.setVisibility(View.VISIBLE);
					vatText.setText(bean.getVatLabel());
					vatValueText.setText(priceText);
				}
				if (bean.getDeliveryValue() != null && !bean.getDeliveryValue().equalsIgnoreCase("")) {
					deliveryText.setVisibility(View.VISIBLE);
					deliveryText.setText(bean.getDeliveryTitle());
					deliveryValueText.setText(priceText);
				}

			}

			// An empty or null date message hides the row.
			if(bean.getDateMessage() != null && !bean.getDateMessage().equalsIgnoreCase("")){
				dateMessageText.setVisibility(View.VISIBLE);
				dateMessageText.setText(bean.getDateMessage());
			}
			else{
				dateMessageText.setVisibility(View.GONE);
			}

			// Instructions are hidden only when the flag is N ignoring case; a null flag shows
			// them.
			if(bean.getShowInstructions() != null){
				if(bean.getShowInstructions().equalsIgnoreCase("N"))
					instructionsText.setVisibility(View.GONE);
				else{
					instructionsText.setVisibility(View.VISIBLE);
					instructionsText.setText("Instructions  "+bean.getInstructions());
				}
			}

			else{
				instructionsText.setVisibility(View.VISIBLE);
				instructionsText.setText("Instructions  "+bean.getInstructions());
			}

			// Defaults to "Delivery" unless the bean gives a heading.
			String text="Delivery";

			if(!TextUtils.isEmpty(bean.getDeliveryHeading())){
				text=bean.getDeliveryHeading();
			}



			// Any type but O shows the delivery date in a fixed colour. O shows an option code
			// instead, taken from the bean or, when that is empty, from the activity's current
			// bean.
			if(!bean.getDeliveryType().equalsIgnoreCase("O")){

				estimatedDeliveryText.setText(Html.fromHtml(text +"&nbsp;&nbsp;<font color=\"#35B44B\">"+ bean.getDeliveryDate()+"</font><font color=\"#c1c1c1\">  </font>"));

			}

			else{

				if(TextUtils.isEmpty(bean.getDeliveryOptionCode())){
					if(checkout.getCheckoutBean(checkout.getSupplierIndex()) != null && !TextUtils.isEmpty(checkout.getCheckoutBean(checkout.getSupplierIndex()).getDeliveryOptionCode()))
						estimatedDeliveryText.setText(Html.fromHtml(text +"&nbsp;&nbsp;<font color=\"#35B44B\">"+ checkout.getCheckoutBean(checkout.getSupplierIndex()).getDeliveryOptionCode()+"</font><font color=\"#c1c1c1\">  </font>"));
				}
				else
					estimatedDeliveryText.setText(Html.fromHtml(text +"&nbsp;&nbsp;<font color=\"#35B44B\">"+ bean.getDeliveryOptionCode()+"</font><font color=\"#c1c1c1\">  </font>"));

			}


			// Highlights the address row with the bean's colour, or a fixed fallback colour when
			// none is given. If highlighting with the bean's colour throws, it is tried again with
			// the fallback.
			if(bean.getHighlightAddress().equalsIgnoreCase("Y")){

				try{
					if(bean.getHighlightColor() != null && !TextUtils.isEmpty(bean.getHighlightColor()))
						CheckoutUtils.highlightView(deliveryAddressLayout, bean.getHighlightColor(), "#000000");
					else
						CheckoutUtils.highlightView(deliveryAddressLayout, "#FFFF00", "#000000");
				}catch(Throwable e){
					e.printStackTrace();
					CheckoutUtils.highlightView(deliveryAddressLayout, "#FFFF00", "#000000");
				}

			}

			if(bean.getHideDeliveryInstructions().equalsIgnoreCase("Y")){
				deliveryInstructionsText.setVisibility(View.GONE);
				deliveryInstructionsLayout.setVisibility(View.GONE);
			}
			else{
				deliveryInstructionsText.setVisibility(View.VISIBLE);
				deliveryInstructionsLayout.setVisibility(View.VISIBLE);
			}



			// Loads the product logo with the application's shared display options and loading
			// listener.
			ImageLoader.getInstance().displayImage(bean.getProductLogoUrl(), productLogoImage, 
					SwiftCloudApplication.getInstance().getImageDisplayOptions(), SwiftCloudApplication.getInstance().getImageLoadingListener());

			if(!bean.getCollectFromStore().equalsIgnoreCase("Y")){
				bean.getCollectFromSupplier().equalsIgnoreCase("Y");
			}
			// The collect-from-store row is hidden on every bind, whatever the bean's flags.
			collectFromStoreLayout.setVisibility(View.GONE);

			// The cash row shows when cash payment is Y and the bean allows collection from store
			// or supplier. With non-empty cash text, the toggle is switched on when the bean gives
			// no default. A cached PDQ number is shown.
			if(checkoutBean.getCashPaymentEnabled() != null && checkoutBean.getCashPaymentEnabled().equalsIgnoreCase("Y") && (bean.getCollectFromStore().equalsIgnoreCase("Y") || bean.getCollectFromSupplier().equalsIgnoreCase("Y"))){
				cashPaymentLayout.setVisibility(View.VISIBLE);
				if(checkoutBean.getCashPaymentEnabled() != null && checkoutBean.getCashPaymentEnabled().equalsIgnoreCase("Y") && checkoutBean.getCashPaymentText() != null && !TextUtils.isEmpty(checkoutBean.getCashPaymentText())){
					cashPaymentText.setText(checkoutBean.getCashPaymentText());
					if(checkoutBean.getCashPaymentDefault() == null || checkoutBean.getCashPaymentDefault() != null && TextUtils.isEmpty(checkoutBean.getCashPaymentDefault()))
						cashPaymentToggle.setChecked(true);

					if(pdqNumber != null && !TextUtils.isEmpty(pdqNumber)){
						pdqNumberText.setText(pdqNumber);
					}

				}

			}
			else if (checkoutBean.getCashPaymentEnabled() != null && checkoutBean.getCashPaymentEnabled().equalsIgnoreCase("Y") &&(bean.getCollectFromStore().equalsIgnoreCase("N") || bean.getCollectFromSupplier().equalsIgnoreCase("N"))){
				// Cash enabled with either collect flag N still shows the row, but leaves its text
				// and toggle as they are.
				cashPaymentLayout.setVisibility(View.VISIBLE);				


			}
			else{

				if (checkoutBean.getCashPaymentEnabled() != null && checkoutBean.getCashPaymentEnabled().equalsIgnoreCase("N") && !bean.getCollectFromStore().equalsIgnoreCase("Y"))			
					bean.getCollectFromSupplier().equalsIgnoreCase("Y");

				cashPaymentLayout.setVisibility(View.GONE);
			}
			// A default of N with a PDQ title switches cash off. On binds after the first, the
			// listener from bindViews then styles the toggle and fetches the PDQ number if none is
			// cached.
			if(checkoutBean.getCashPaymentDefault() != null && checkoutBean.getCashPaymentDefault().equalsIgnoreCase("N") && checkoutBean.getPdqTitle() != null && !TextUtils.isEmpty(checkoutBean.getPdqTitle())){				
				pdqTitleText.setText(checkoutBean.getPdqTitle());
				cashPaymentToggle.setChecked(false);


			}


			// PO authorisation replaces the submit, pay and or controls with the PO button, using
			// the bean's text when given.
			if(checkoutBean.getPoAuthRequired() != null && checkoutBean.getPoAuthRequired().equalsIgnoreCase("Y")){
				submitOrderButton.setVisibility(View.GONE);
				paySupplierButton.setVisibility(View.GONE);
				orText.setVisibility(View.GONE);
				poAuthButton.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(checkoutBean.getPoAuthButtonText()))
					poAuthButton.setText(checkoutBean.getPoAuthButtonText());

			}
			else{
				poAuthButton.setVisibility(View.GONE);


				// Submit is hidden only when showSubmitOrder equals N ignoring case; null and any
				// other value show it.
				if((checkoutBean.getShowSubmitOrder()!= null && checkoutBean.getShowSubmitOrder().equalsIgnoreCase("Y")) ||
						checkoutBean.getShowSubmitOrder() == null || !checkoutBean.getShowSubmitOrder().equalsIgnoreCase("N")){
					submitOrderButton.setVisibility(View.VISIBLE);

				}
				else{

					submitOrderButton.setVisibility(View.GONE);

				}



				// Pay is shown only when showPaySupplier is Y ignoring case.
				if(checkoutBean.getShowPaySupplier() != null && checkoutBean.getShowPaySupplier().equalsIgnoreCase("Y"))
				{
					paySupplierButton.setVisibility(View.VISIBLE);

				}
				else{
					paySupplierButton.setVisibility(View.GONE);
				}


				// The or divider appears only between the pay button and at least one other
				// visible action.
				if(paySupplierButton.getVisibility() == View.VISIBLE && (submitOrderButton.getVisibility() == View.VISIBLE || saveQuoteButton.getVisibility() == View.VISIBLE))
					orText.setVisibility(View.VISIBLE);
				else
					orText.setVisibility(View.GONE);

			}

			// Only the initial binds set up the radios from the fulfilment type: D for delivery
			// only, C for collection only, B for both with delivery checked. An empty type hides
			// the radio group.
			if(isDefaultSetting){
				if(checkoutBean.getFulfilmentType() != null && !TextUtils.isEmpty(checkoutBean.getFulfilmentType())){
					// The collection radio is INVISIBLE rather than GONE, so it keeps its space.
					if(checkoutBean.getFulfilmentType().equalsIgnoreCase("D")){
						deliveryRadio.setVisibility(View.VISIBLE);
						deliveryRadio.setChecked(true);
						collectionRadio.setChecked(false);
						collectionRadio.setVisibility(View.INVISIBLE);
						setDeliveryVisibility(true);

					}
					
					else if(checkoutBean.getFulfilmentType().equalsIgnoreCase("C")){						
						// Collection only: a 10 px left margin, in the radio's LinearLayout
						// params, replaces the space of the hidden delivery radio. Locations load
						// at once.
						collectionRadio.setChecked(true);
						collectionRadio.setVisibility(View.VISIBLE);
						deliveryRadio.setVisibility(View.GONE);
						deliveryRadio.setChecked(false);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) collectionRadio.getLayoutParams();
						params.setMargins(10, 0, 0, 0);
						collectionRadio.setLayoutParams(params);
						if(isDefaultSetting)
							loadCollectionLocation();
					}
					else if(checkoutBean.getFulfilmentType().equalsIgnoreCase("B")){
						// Both options are shown and delivery is checked by default.
						collectionRadio.setChecked(false);
						collectionRadio.setVisibility(View.VISIBLE);
						deliveryRadio.setVisibility(View.VISIBLE);

						if(isDefaultSetting){
							deliveryRadio.setChecked(true);
							setDeliveryVisibility(true);
						}

					}

				} else{

					radioGroup.setVisibility(View.INVISIBLE);
				}

			}
			// Set after the fulfilment block, so the first bind's setChecked calls do not run
			// these listeners. Each bind replaces the previous listener. Checking delivery posts
			// the default delivery through setDeliveryVisibility(false).
			deliveryRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(deliveryRadio.isChecked()){
						setDeliveryVisibility(false);}

				}
			});

			// Checking collection switches the page to collection from the loaded locations, or
			// loads them first when the list is empty.
			collectionRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(collectionRadio.isChecked()){

						if(deliveryAddresses!=null && deliveryAddresses.size()>0)	{
							separatorView.setVisibility(View.GONE);
							deliveryAddressText.setVisibility(View.GONE);
							deliveryAddressLayout.setVisibility(View.GONE);
							deliveryDateLayout.setVisibility(View.GONE);




							// Shows the collection date row in the same way as
							// loadCollectionLocation.
							if(!TextUtils.isEmpty(checkoutBean.getCollectionDatesEnabled()) && checkoutBean.getCollectionDatesEnabled().equalsIgnoreCase("Y")){
								collectionDateLayout.setVisibility(View.VISIBLE);

								collectionTitleText.setText("Collection Dates");
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemsText.getLayoutParams();
								params.addRule(RelativeLayout.BELOW, R.id.view_collection_date);
								itemsText.setLayoutParams(params);

								collectionTitleText.setText(Html.fromHtml("Collection Dates &nbsp;&nbsp;<font color=\"#35B44B\">"+ checkoutBean.getCollectionDate()+"</font>"));


							}

							// Tells the server the supplier is now collection; the response
							// reloads the summary.
							updateSupplierCollectionRequest(checkoutBean.getSupplierReference(),getString(R.string.collection_from_supplier));

							collectionDetailsTitle.setVisibility(View.VISIBLE);
							collectionLocationLayout.setVisibility(View.VISIBLE);
							collectionDetailsLayout.setVisibility(View.VISIBLE);



							collectionDetailsTitle.setText(checkoutBean.getCollectionDetailsTitle());
							collectionDetailsContactText.setText(checkoutBean.getContactName()+" "+checkoutBean.getContactNumber());


							// Renders the entry marked selected. onActivityResult keeps at most
							// one entry marked, and loadCollectionLocation's default selection
							// marks one.
							for(int i = 0; i < deliveryAddresses.size(); i++){
								if(deliveryAddresses.get(i).isSelected()){
									// The ref is taken from the entry only when none is set, so a
									// ref chosen in the locations screen is kept.
									if(TextUtils.isEmpty(checkoutAddressRef)){
										checkoutAddressRef = deliveryAddresses.get(i).getAddressRef();
									}
									String locationText;
									// When a checkout name and postcode exist, they replace the
									// address line in the text; otherwise selectedAddressLine is
									// updated to the entry's line.
									if(checkoutAddressName !=null && !TextUtils.isEmpty(checkoutAddressName)
											&& checkoutAddressPostcode != null && !TextUtils.isEmpty(checkoutAddressPostcode))

										locationText = "<b>" + deliveryAddresses.get(i).getName() + "</b><br><font color=\"#c1c1c1\">"+ checkoutAddressName+" "+checkoutAddressPostcode + "</font>";
									else{
										selectedAddressLine = deliveryAddresses.get(i).getAddressLine();
										locationText = "<b>" + deliveryAddresses.get(i).getName() + "</b><br><font color=\"#c1c1c1\">"+ deliveryAddresses.get(i).getAddressLine() + "</font>";
									}


									collectionLocationContactText.setText(Html.fromHtml(locationText));
								}
							}
						}

						else{

							
							loadCollectionLocation();



						}
					}			

				}
			});
			
			// Shows the bean's delivery message, or hides the row when it is empty.
			if(checkoutBean.getDeliveryMessage() != null && !TextUtils.isEmpty(checkoutBean.getDeliveryMessage())){
				deliveryMessageText.setVisibility(View.VISIBLE);
				deliveryMessageText.setText(checkoutBean.getDeliveryMessage());
			}else{
				deliveryMessageText.setVisibility(View.GONE);
			}
			
			// hideVat Y hides both VAT views, even if the price block showed them above.
			if(!TextUtils.isEmpty(bean.getHideVat()) && bean.getHideVat().equalsIgnoreCase("Y")){

				vatText.setVisibility(View.GONE);
				vatValueText.setVisibility(View.GONE);

			}

			// The collection date row shows only when collection dates are enabled and delivery is
			// not checked; otherwise it is hidden.
			if(!TextUtils.isEmpty(checkoutBean.getCollectionDatesEnabled()) && checkoutBean.getCollectionDatesEnabled().equalsIgnoreCase("Y") && !deliveryRadio.isChecked()){



				collectionDateLayout.setVisibility(View.VISIBLE);

				collectionTitleText.setText("Collection Dates");
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemsText.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.view_collection_date);
				itemsText.setLayoutParams(params);

				collectionTitleText.setText(Html.fromHtml("Collection Dates &nbsp;&nbsp;<font color=\"#35B44B\">"+ checkoutBean.getCollectionDate()+"</font>"));


			}
			else{				
				collectionDateLayout.setVisibility(View.GONE);

			}		
			
		}



	}


	/**
	 * Opens the picker between two dates in sdf form, preselecting defaultSelectedDate or the
	 * first date, and disables each day in missingDates. Nothing happens when either bound is
	 * empty, and any parse failure is caught and printed.
	 */
	public void showDatePicker(String selectedFromDate,String selectedToDate, String defaultSelectedDate){
		try{
			if(!org.apache.http.util.TextUtils.isEmpty(selectedFromDate) && !org.apache.http.util.TextUtils.isEmpty(selectedToDate)  ){

				Date fromDate=sdf.parse(selectedFromDate);

				Date toDate=sdf.parse(selectedToDate);

				int day,month,year;
				// A default that contains the word Date is treated as absent, so the picker opens
				// on the first allowed date.
				if(!TextUtils.isEmpty(defaultSelectedDate) && !defaultSelectedDate.contains("Date")){
					Date defaultDate=sdf.parse(defaultSelectedDate);
					Calendar defaultCal = Calendar.getInstance();
					defaultCal.setTime(defaultDate);

					day = defaultCal.get(Calendar.DAY_OF_MONTH);
					month= defaultCal.get(Calendar.MONTH);
					year= defaultCal.get(Calendar.YEAR);

				}
				else{
					Calendar minDate = Calendar.getInstance();
					minDate.setTime(fromDate);

					day = minDate.get(Calendar.DAY_OF_MONTH);
					month= minDate.get(Calendar.MONTH);
					year= minDate.get(Calendar.YEAR);	
				}

				// Calendar months are zero-based and go to the picker unchanged. The time zone
				// comes from the settings name; TimeZone.getTimeZone gives GMT for an id it does
				// not know.
				String timeZoneName=SwiftCloudApplication.getInstance().settings.getTimeZoneName();


				// The dialog is created on first use and re-initialised afterwards, always with
				// this fragment as the listener. The picker only adds to its disabled days, so a
				// dialog that holds some is created anew.
				if(dpd == null || dpd.getDisabledDays() != null){

					dpd = DatePickerDialog.newInstance(this, year, month, day);


				}else
					dpd.initialize(this, year, month, day);


				// The maximum is set before the minimum.
				dpd.setThemeDark(false);
				Calendar maxDate = Calendar.getInstance();
				maxDate.setTime(toDate);
				dpd.setMaxDate(maxDate);


				Calendar minDate = Calendar.getInstance();
				minDate.setTime(fromDate);
				dpd.setMinDate(minDate);	

				dpd.setTimeZone(TimeZone.getTimeZone(timeZoneName));	

				// Each missing day is parsed with sdf into a Calendar at midnight local time, in
				// the same order as missingDates.
				Calendar[] disabledDays = new Calendar[missingDates.size()];
				for(int i=0;i<missingDates.size();i++){
					Date missingDate = sdf.parse(missingDates.get(i));
					Calendar missingDay = Calendar.getInstance();
					missingDay.setTime(missingDate);
					disabledDays[i] = missingDay;
				}
				dpd.setDisabledDays(disabledDays);
				// Shown through the activity's framework fragment manager, the kind this dialog's
				// show method takes.
				dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");

			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}


	/**
	 * Turns the picked year, month and day into sdf form in selectedDate, then updates the basket.
	 * The date goes out as the delivery date or as the preferred collection date, depending on
	 * deliveryStep and the collection-dates flag.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		try{
			// Calendar.getInstance carries the current time of day, which sdf's pattern drops when
			// formatting.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date date = calendar.getTime();

			selectedDate = sdf.format(date);
			updateSupplierBasket();

		}catch(Throwable e){
			e.printStackTrace();
		}

	}




	/**
	 * Sends InsertIntoCloudOrder with the given order fields and stripePaymentIntent, with the two
	 * trailing message fields null. InsertOrderCallback receives this fragment and the address
	 * values for the response.
	 */
	public final void placeOrderRequest(String supplierReference, String cloudUserIdForSupplier, String cashCollection, String pdqno, String checkoutAddressId, String checkoutAddressLine, String checkoutAddressRef, String billingTID){
		checkout.showProgressDialog();
		List<NameValuePair> entity = new ArrayList<NameValuePair>();
		String strJsonRequest = RequestMessages.insertIntoCloudOrder(supplierReference, cloudUserIdForSupplier, cashCollection, pdqno, checkoutAddressId, checkoutAddressLine, checkoutAddressRef, billingTID, stripePaymentIntent, null, null);

		entity.add(new BasicNameValuePair("p_module", "InsertIntoCloudOrder"));
		entity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		entity.add(new BasicNameValuePair("p_msg", strJsonRequest));
		new ApiRequest(checkout, entity, "InsertIntoCloudOrder", new InsertOrderCallback(this, checkoutAddressId, checkoutAddressLine, checkoutAddressRef)).execute();

	}



	/**
	 * Sends the bean's address, contact and reference fields together with the chosen date or
	 * option, the extras flags and the collection flag as UpdateSupplierBasket. On Ok it copies
	 * the returned values into the activity and reloads the summary. Promo, picker and extras
	 * changes all end here.
	 */
	public final void updateSupplierBasket() {

		String addressLine1,addressLine2,addressLine3,addressLine4, companyName, selectedInstructions, contactName, contactNumber, contactEmail, companyReference;
		addressLine1 = checkoutBean.getAddressLine1();
		addressLine2 = checkoutBean.getAddressLine2();
		addressLine3 = checkoutBean.getAddressLine3();
		addressLine4 = checkoutBean.getAddressLine4();
		String postCode = checkoutBean.getPostCode();
		String instructions = checkoutBean.getInstructions();
		String orderRef = checkoutBean.getCustomerOrderRef();
		contactName = checkoutBean.getContactName();
		contactNumber = checkoutBean.getContactNumber();
		contactEmail = checkoutBean.getContactEmail();
		companyReference = checkoutBean.getCompanyReference();
		// getSelectedAddressIndex returns -1 when no address matches, and that is the one case that
		// skips the company-name lookup.
		companyName = (getSelectedAddressIndex() != -1) ? getSelectedCompanyName() : "";
		selectedInstructions = getSelectedInstructions();
		String deliveryDate="";
		String option="";
		String optionName="";
		String preferredCollectionDate="";

		// With collection dates enabled, a chosen date goes out as the preferred collection date.
		if(!TextUtils.isEmpty(checkoutBean.getCollectionDatesEnabled()) && checkoutBean.getCollectionDatesEnabled().equalsIgnoreCase("Y") &&  !TextUtils.isEmpty(selectedDate))
			preferredCollectionDate = selectedDate;

		// Delivery Options sends the option code and name of the location matching selectedDate,
		// and also sends the date as preferred collection date. Delivery Dates with a chosen date
		// sends it as the delivery date instead.
		if(deliveryStep.equalsIgnoreCase("Delivery Options")){
			if(deliveryAddresses != null) {	
				option = getSelectedAddress().getOptionCode();
				optionName = getSelectedAddress().getOptionName();
				if(!TextUtils.isEmpty(selectedDate))
					preferredCollectionDate = selectedDate;
			}	
		}
		else if(deliveryStep.equalsIgnoreCase("Delivery Dates") && !TextUtils.isEmpty(selectedDate)){
			deliveryDate = selectedDate;
			
		}
		// An extra that has a label but no flag is sent as N.
		if(!TextUtils.isEmpty(checkoutBean.getOffloadLabel()) && TextUtils.isEmpty(checkout.getOffloadRequired())){
			checkout.setOffloadRequired("N");
		}
		if(!TextUtils.isEmpty(checkoutBean.getLiftingChainLabel()) && TextUtils.isEmpty(checkout.getLiftingChainRequired())){
			checkout.setLiftingChainRequired("N");
		}

		checkout.showProgressDialog();

		List<NameValuePair> entity = new ArrayList<NameValuePair>();
		entity.add(new BasicNameValuePair("p_module", "UpdateSupplierBasket"));
		entity.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
		entity.add(new BasicNameValuePair("p_msg", 
				RequestMessages.updateSupplierBasket(checkoutBean.getSupplierReference(), addressLine1, addressLine2, addressLine3, addressLine4, postCode, 
						instructions, orderRef, option, deliveryDate, contactName, contactNumber, 
						contactEmail, companyName, companyReference, selectedInstructions, optionName, null, null, null, checkout.getOffloadRequired(), checkout.getLiftingChainRequired(), checkout.getSupplierCollection(),preferredCollectionDate)));

		new ApiRequest(checkout, entity, "UpdateSupplierBasket", new ApiCallback() {

			@Override
			public void onSuccess(String tag, Object object, ArrayList<?> lstData) {

				checkout.hideProgressDialog();
				if(object != null){
					CheckoutBean checkBean = (CheckoutBean) object;
					// On Ok the activity's delivery address is built from the current bean's
					// lines, not the response's. The other fields come from the response.
					if(checkBean.getStatus().equalsIgnoreCase("Ok")){
						checkout.setDeliveryAddress(buildAddressString());
						checkout.setCustomerOrderRef(checkBean.getCustomerOrderRef());
						checkout.setInstructions(checkBean.getInstructions());
						checkout.setContactName(checkBean.getContactName());
						checkout.setContactNumber(checkBean.getContactNumber());
						checkout.setContactEmail(checkBean.getContactEmail());
						
						checkout.setAddressLine1(checkBean.getAddressLine1());
						checkout.setAddressLine2(checkBean.getAddressLine2());
						checkout.setAddressLine3(checkBean.getAddressLine3());
						checkout.setAddressLine4(checkBean.getAddressLine4());						
						checkout.setPostCode(checkBean.getPostCode());
						checkout.setCompanyReference(checkBean.getCompanyReference());
						checkout.setHighlightAddress(checkBean.getHighlightAddress());




						// Records the date or option code on the activity according to the step,
						// then reloads the summary to rebind.
						if(deliveryStep.equalsIgnoreCase("Delivery Dates"))
							checkout.setDeliveryDate(selectedDate);
						else if(deliveryStep.equalsIgnoreCase("Delivery Options"))
							checkout.setDeliveryOption(getSelectedAddress().getOptionCode());

						loadCheckoutSummary();

					}else if(checkBean.getStatus().equalsIgnoreCase("Fail")){
						new InfoDialog(checkout, checkBean.getTitle(),checkBean.getMessage(), checkBean.getPositiveButtonText(), checkBean.getNegativeButtonText(), "", new DialogListener() {
							
							@Override
							public void onPositiveClick(String tag, String message) {
							}

							@Override
							public void onNegativeClick(String tag, String message) {
							}
						});
					}
				}

			}

			@Override
			public void onError(String tag, Exception error) {
				checkout.hideProgressDialog();
			}
		}).execute();


	}



	/**
	 * Tells the server whether this supplier is collected, passing the collection string when
	 * collected and null when delivered, along with the extras flags. The response's delivery
	 * message is shown and stored on the current bean, and the summary is reloaded.
	 */
	public final void updateSupplierCollectionRequest(String supplierReference, String isSupplierCollection){
		try{
			List<NameValuePair> entityNew = new ArrayList<NameValuePair>();
			entityNew.add(new BasicNameValuePair("p_module", "UpdateSupplierCollection"));
			entityNew.add(new BasicNameValuePair("p_usr_id", checkout.getUserId()));
			entityNew.add(new BasicNameValuePair("p_msg", RequestMessages.updateSupplierCollection(supplierReference, checkout.getUserId(), isSupplierCollection, checkout.getOffloadRequired(), checkout.getLiftingChainRequired())));
			new ApiRequest(checkout, entityNew, "UpdateSupplierCollection", new ApiCallback() {

				@Override
				public void onSuccess(String tag, Object object, ArrayList<?> lstData) {
					// The cast assumes a non-null ApiResponse. The summary reload starts before
					// the message is applied.
					ApiResponse response = (ApiResponse) object;			
					loadCheckoutSummary();
					if(response.getDeliveryMessage() != null && !TextUtils.isEmpty(response.getDeliveryMessage())){
						checkoutBean.setDeliveryMessage(response.getDeliveryMessage());
						deliveryMessageText.setVisibility(View.VISIBLE);
						deliveryMessageText.setText(response.getDeliveryMessage());
					}
					else
						deliveryMessageText.setVisibility(View.GONE);

				}

				@Override
				public void onError(String tag, Exception error) {
					checkout.hideProgressDialog();

				}
			}).execute();

		}catch(Throwable e){
			e.printStackTrace();
		}
	}





	/**
	 * Handles the three screens this page starts. Code 100 returns a collection location, 101 a
	 * card payment and 105 an order approval.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100){
			if(resultCode == Activity.RESULT_OK){

				// On RESULT_OK the intent must carry the chosen location under CheckOutAddress.
				DeliveryAddress2 object = (DeliveryAddress2)data.getSerializableExtra("CheckOutAddress");
				// A name and postcode pair from the screen is stored with its ref. Without the
				// pair only the address line is taken.
				if (object.getCheckoutName() != null && !TextUtils.isEmpty(object.getCheckoutName())
						&& object.getCheckoutPostcode() != null && !TextUtils.isEmpty(object.getCheckoutPostcode())) {
					checkoutAddressName = object.getCheckoutName();
					checkoutAddressPostcode = object.getCheckoutPostcode();
					checkoutAddressRef = object.getAddressRef();
				}else{
					selectedAddressLine = object.getAddressLine();
				}
				// The displayed text always uses the location's address line, even when a name and
				// postcode were stored.
				String locationText = "<b>" + object.getName() + "</b><br><font color=\"#c1c1c1\">"+ object.getAddressLine()+ "</font>";
				collectionLocationContactText.setText(Html.fromHtml(locationText));

				selectedAddressId = object.getId();
				setSelectedAddressId(object.getId());

				// Marks only the entry whose id matches ignoring case, unmarking the rest. The
				// name and postcode are copied onto it when present.
				for(int i=0;i<deliveryAddresses.size();i++){
					if(deliveryAddresses.get(i).getId().equalsIgnoreCase(object.getId())){
						deliveryAddresses.get(i).setSelected(true);
						if (checkoutAddressName != null && !TextUtils.isEmpty(checkoutAddressName)) {
							deliveryAddresses.get(i).setCheckoutName(checkoutAddressName);
						}
						if (checkoutAddressPostcode != null && !TextUtils.isEmpty(checkoutAddressPostcode)) {
							deliveryAddresses.get(i).setCheckoutPostcode(checkoutAddressPostcode);
						}
					}
					else{
						deliveryAddresses.get(i).setSelected(false);
					}
				}
			}
		}
		else if(requestCode == 101){ //request code from payment
			// RESULT_OK or result code 3 finishes the host activity.
			if(resultCode == Activity.RESULT_OK || resultCode == 3){
				getActivity().finish();
			}
		}

		else if(requestCode == 105){ //request code from OrderApproval
			// Passes RESULT_OK on to whoever started checkout before finishing.
			if(resultCode == Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}



	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the bean again and rebinds with isDefaultSetting true, but only when the activity
		// has a progress dialog that is not showing.
		checkoutBean =  checkout.getCheckoutBean(checkout.getSupplierIndex());
		if(checkout.getProgressDialog() != null && !checkout.getProgressDialog().isShowing())
			bindCheckoutBean(checkoutBean, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registered by bindViews; a page on the back stack keeps it, so the menu and search
		// broadcasts still close the checkout from there.
		getActivity().unregisterReceiver(finishReceiver);
		checkout.clearCheckoutFragment();

	}

}
