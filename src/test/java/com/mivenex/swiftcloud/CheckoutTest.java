/*
 * Robolectric tests that drive the Checkout activity and the CheckoutFragment it shows in
 * R.id.frame against a seeded stub server, checking bound texts, totals, date pickers, delivery
 * and collection switches, payment paths and how the screen closes. Each test opens a fresh
 * Checkout through open(), then clicks views and waits with idle() until a fragment is shown and
 * no request's progress dialog remains, because server replies are bound after the click returns.
 * Helpers read message dialogs, date pickers and DeliveryOptionsFragment arguments, and some tests
 * reseed the server or change app settings to steer what the screen loads.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.mivenex.countryfare.R;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestServer;
import unnamed.CheckoutBean;
import unnamed.CheckoutFragment;
import unnamed.DeliveryOptionsFragment;
import unnamed.LabelItem;
import unnamed.LoadingDialog;

/** Checkout and its CheckoutFragment against the stub server (seed user 1001: suppliers HT, BB, NT). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	private SwiftCloudApplication app;
	private Checkout checkout;

	@Before
	public void setUp() {
		// Starts the stub server before each test so every test begins from the seed state;
		// poAuthorisationClosesCheckoutWhenApproved restarts it for user 1002.
		TestServer.start();
		app = SwiftCloudApplication.getInstance();
	}

	private CheckoutFragment open() {
		// setup() runs the activity through create, start and resume; each call builds a new
		// Checkout and replaces the field, so later helpers act on the newest screen.
		checkout = Robolectric.buildActivity(Checkout.class).setup().get();
		idle();
		return fragment();
	}

	private Fragment shownFragment() {
		return checkout.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	private CheckoutFragment fragment() {
		return (CheckoutFragment) shownFragment();
	}

	/** Waits until the frame shows a fragment and no request shows the progress dialog. */
	private void idle() {
		// Tests call this after each click that talks to the server, so that assertions read the
		// screen only once the reply has been bound.
		TestServer.waitFor(() -> shownFragment() != null && !checkout.getProgressDialog().isShowing());
	}

	private CheckoutFragment next() {
		// Next supplier replaces the frame's fragment, so the returned fragment is fetched after
		// the wait, not before.
		fragment().getView().findViewById(R.id.btnNextSupplier).performClick();
		idle();
		return fragment();
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The latest message dialog, once it is shown (the progress dialog is an AlertDialog too). */
	static AlertDialog dialog() {
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's positive button (its click is posted to the main looper). */
	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** The date picker the screen shows, once it is shown. */
	static DatePickerDialog picker(Activity a) {
		// The picker is a platform (non-support) fragment tagged Datepickerdialog, so it is looked
		// up through getFragmentManager, not through the support manager used for the frame.
		TestServer.waitFor(() -> a.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
		return (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
	}

	static String day(Calendar c) {
		// Formats with the dd MMMM yyyy pattern in English so the text compares equal to the
		// bean's delivery date and to the estimated-delivery text.
		return new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(c.getTime());
	}

	/** Picks the day on the picker, as its OK button does. */
	static void pick(DatePickerDialog dpd, Calendar c) {
		// Selecting the day alone does not reach the screen; notifyOnDateListener then hands it to
		// the listener the screen set.
		dpd.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dpd.notifyOnDateListener();
	}

	/** From its first to its last day the picker offers exactly the days that are not on the closed weekdays. */
	static void assertDisabledDays(DatePickerDialog dpd, Integer... closedWeekdays) {
		// Walks a clone of the min date up to and including the max date, so the picker's own min
		// date is not moved; with no weekdays given, every day in range must be selectable.
		for (Calendar c = (Calendar) dpd.getMinDate().clone(); !c.after(dpd.getMaxDate()); c.add(Calendar.DAY_OF_MONTH, 1))
			assertEquals(day(c), Arrays.asList(closedWeekdays).contains(c.get(Calendar.DAY_OF_WEEK)),
					dpd.isOutOfRange(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
	}

	/** Taps a shown row; returns the purpose (+ fromCollection) DeliveryOptionsFragment got; goes back. */
	private String purposeOf(int row) {
		View v = fragment().getView().findViewById(row);
		assertTrue(shown(v));
		v.performClick();
		idle();
		Fragment options = shownFragment();
		// The back stack is popped before the type check, so the CheckoutFragment is back in the
		// frame for the next call even if the row opened something else.
		checkout.getSupportFragmentManager().popBackStackImmediate();
		assertTrue(options instanceof DeliveryOptionsFragment);
		// fromCollection defaults to empty, so a plain purpose comes back alone and a collection
		// row gives, for example, addressUpdateY.
		return options.getArguments().getString("purpose") + options.getArguments().getString("fromCollection", "");
	}

	private void assertClosedToMainMenu() {
		// Waits for finish(), then checks that the next started activity is MainMenu.
		TestServer.waitFor(checkout::isFinishing);
		assertEquals(MainMenu.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindsFirstSupplierBean() {
		CheckoutFragment f = open();
		assertEquals("Hillside Timber", text(f.productNameText));
		assertEquals("Ashby-de-la-Zouch", text(f.supplierAddressLine3Text));
		// 10 x 5.40 + 4 x 4.60 = 72.40, delivery 25.00, VAT 20%
		assertEquals("Order summary: 14 items", text(f.orderSummaryText));
		// 72.40 + 25.00 = 97.40 before VAT; 20% of that is 19.48, and 97.40 + 19.48 = 116.88.
		assertEquals("£116.88", text(f.orderTotalValueText));
		assertEquals("VAT (20%) £19.48", text(f.vatText) + " " + text(f.vatValueText));
		assertEquals("Delivery £25.00", text(f.deliveryText) + " " + text(f.deliveryValueText));
		assertTrue(text(f.estimatedDeliveryText).contains(f.checkoutBean.getDeliveryDate()));
		assertEquals("Submit order", text(f.submitOrderButton));
		assertTrue(shown(f.submitOrderButton) && shown(f.paySupplierButton) && shown(f.orText));
		// With the default user and settings, submit and pay are both offered, joined by the or
		// text, while PO authorisation and save quote stay hidden.
		assertFalse(shown(f.poAuthButton) || shown(f.saveQuoteButton));
	}

	@Test
	public void priceSettingAndCustomLabels() throws Exception {
		// UserSettings has no setter, so the private showPrices field of the app's own instance is
		// set by reflection.
		Field showPrices = app.getUserSettings().getClass().getDeclaredField("showPrices");
		showPrices.setAccessible(true);
		showPrices.set(app.getUserSettings(), "N");
		// N hides the whole price block.
		assertFalse(shown(open().priceContainer));
		// Any text other than Y or N replaces every price value with that text.
		showPrices.set(app.getUserSettings(), "Call us");
		app.settings.customLabels = "Y";
		// Single quotes are swapped for double quotes to make valid JSON; label 275 then renames
		// the items line because customLabels is Y.
		app.getLabelConfig().getLabels().add(new Gson().fromJson("{'id':'275','customText':'Goods'}".replace('\'', '"'), LabelItem.class));
		CheckoutFragment f = open();
		for (TextView v : new TextView[] {f.supplierTotalText, f.itemsValueText, f.deliveryValueText, f.vatValueText, f.orderTotalValueText})
			assertEquals("Call us", text(v));
		assertEquals("Goods", text(f.itemsText));
	}

	@Test
	public void promoCode() {
		CheckoutFragment f = open();
		// Applying with an empty field shows the field error instead of a dialog.
		f.btnApply.performClick();
		assertEquals(checkout.getString(R.string.enter_promocode), f.promoCodeEditText.getError().toString());
		f.promoCodeEditText.setText("NOPE");
		f.btnApply.performClick();
		assertEquals("The code NOPE is not valid.", message(dialog()));
		// Lower-case save10 is accepted and shown as SAVE10 in the summary.
		f.promoCodeEditText.setText("save10");
		f.btnApply.performClick();
		idle();
		// items 72.40 - 7.24 + delivery 25.00, VAT 20%
		assertEquals("£108.19", text(f.orderTotalValueText));
		// The total above: 7.24 is 10% of 72.40, 72.40 - 7.24 + 25.00 = 90.16, VAT 18.03, and
		// 90.16 x 1.2 = 108.192 rounds to 108.19.
		assertTrue(text(f.orderSummaryText).endsWith("code SAVE10 saves £7.24"));
	}

	@Test
	public void pickedDeliveryDateIsSaved() {
		CheckoutFragment f = open();
		f.deliveryDateLayout.performClick();
		DatePickerDialog dpd = picker(checkout);
		idle();
		Calendar last = dpd.getMaxDate();
		// The first selectable day is the bean's own delivery date.
		assertEquals(f.checkoutBean.getDeliveryDate(), day(dpd.getMinDate()));
		assertDisabledDays(dpd, Calendar.SATURDAY, Calendar.SUNDAY);
		// Tapping the date row also loaded the user's two seeded addresses.
		assertEquals(2, f.addressList.size());
		// Picking the last allowed day writes it back to the bean and to the estimated-delivery
		// text.
		pick(dpd, last);
		idle();
		assertEquals(day(last), f.checkoutBean.getDeliveryDate());
		assertTrue(text(f.estimatedDeliveryText).contains(day(last)));
	}

	/** The bean's address is no longer among the user's addresses: no other address's instructions go with it. */
	@Test
	public void unmatchedAddressGivesNoInstructions() throws Exception {
		CheckoutFragment f = open();
		// The address is removed after opening, so the bean still points at it while the reloaded
		// list no longer holds it.
		TestServer.reseed(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("addresses").remove(0));
		f.deliveryDateLayout.performClick();
		picker(checkout);
		idle();
		// The reload sees only the one remaining address.
		assertEquals(1, f.addressList.size());
		assertEquals("", f.getSelectedInstructions());
	}

	@Test
	public void datesReloadedWithoutGapsDisableNoDay() throws Exception {
		CheckoutFragment f = open();
		f.deliveryDateLayout.performClick();
		DatePickerDialog gaps = picker(checkout);
		assertDisabledDays(gaps, Calendar.SATURDAY, Calendar.SUNDAY);
		idle();
		// The first picker is dismissed so that the next tap shows a new one.
		gaps.dismiss();
		// allDatesAvailable Y gives the reloaded supplier dates no gaps.
		TestServer.reseed(seed -> seed.getAsJsonArray("suppliers").get(0).getAsJsonObject().addProperty("allDatesAvailable", "Y"));
		f.deliveryDateLayout.performClick();
		// Waits for a different picker instance, so the checks below cannot run on the dismissed
		// one.
		TestServer.waitFor(() -> picker(checkout) != gaps);
		idle();
		assertDisabledDays(picker(checkout));
	}

	@Test
	public void collectionWithoutLocations() throws Exception {
		CheckoutFragment f = open();
		// An empty locations array leaves collection with no location to show.
		TestServer.reseed(seed -> seed.add("locations", new JsonArray()));
		f.collectionRadio.performClick();
		idle();
		assertTrue(shown(f.collectionLocationLayout));
		// The location layout still shows, with empty contact text.
		assertEquals("", text(f.collectionLocationContactText));
	}

	@Test
	public void rangeAndOptionDeliverySteps() {
		open();
		// Supplier 2's picker has no disabled days.
		next().deliveryDateLayout.performClick();
		DatePickerDialog dpd = picker(checkout);
		assertDisabledDays(dpd);
		Calendar first = (Calendar) dpd.getMinDate().clone();
		first.add(Calendar.DAY_OF_MONTH, 8);
		// The range spans nine days: the max date is exactly the min date plus 8.
		assertEquals(day(first), day(dpd.getMaxDate()));
		idle();
		next();
		// Supplier 3 shows a date-message row that opens DeliveryOptionsFragment with purpose
		// dateUpdate.
		assertEquals("dateUpdate", purposeOf(R.id.relDeliveryDateMessage));
	}

	@Test
	public void collectionAndBackToDelivery() {
		CheckoutFragment f = open();
		f.collectionRadio.performClick();
		idle();
		assertTrue(text(f.collectionLocationContactText).startsWith("Hillside Timber Yard"));
		assertEquals("Collect from the Hillside Timber yard, Ashby: ready in 2 hours.", text(f.deliveryMessageText));
		// Collection carries no delivery charge.
		assertEquals("£0.00", text(f.deliveryValueText));
		f.collectionLocationDetailsLayout.performClick();
		// The locations screen is built from the intent Checkout started, row 1 is tapped, and its
		// result is fed back to Checkout as the platform would.
		Intent started = shadowOf(checkout).getNextStartedActivityForResult().intent;
		Activity locations = Robolectric.buildActivity(CollectionLocationsActivity.class, started).setup().get();
		shadowOf((ListView) locations.findViewById(R.id.listLocations)).performItemClick(1);
		shadowOf(checkout).receiveResult(started, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
		assertTrue(text(f.collectionLocationContactText).startsWith("Brookfield Trade Counter"));
		assertTrue(shown(f.collectionDateLayout));
		f.collectionDateLayout.performClick();
		// The second location's collection days exclude Tuesday, Thursday and the weekend.
		assertDisabledDays(picker(checkout), Calendar.TUESDAY, Calendar.THURSDAY, Calendar.SATURDAY, Calendar.SUNDAY);
		idle();
		f.deliveryRadio.performClick();
		idle();
		// Switching back restores the 25.00 charge, hides the collection message and shows the
		// address again.
		assertEquals("£25.00", text(f.deliveryValueText));
		assertFalse(shown(f.deliveryMessageText));
		assertTrue(shown(f.deliveryAddressLayout));
	}

	@Test
	public void offloadAndLiftingChainToggles() {
		CheckoutFragment f = open();
		f.offloadRequiredToggle.performClick();
		// The flags are kept on the Checkout activity as Y/N text.
		assertEquals("Y", checkout.getOffloadRequired());
		assertEquals("N", checkout.getLiftingChainRequired());
		// The toggle switches to the on_grey drawable on the theme colour.
		assertEquals(R.drawable.on_grey, shadowOf(f.offloadRequiredToggle.getDrawable()).getCreatedFromResId());
		assertEquals(Color.parseColor(app.getThemeColor()), ((ColorDrawable) f.offloadRequiredToggle.getBackground()).getColor());
		idle();
		// Offload adds 15.00 to 25.00 = 40.00; the lifting chain adds 10.00 = 50.00; dropping
		// offload leaves 25.00 + 10.00 = 35.00.
		assertEquals("£40.00", text(f.deliveryValueText));
		f.liftingChainToggle.performClick();
		idle();
		assertEquals("£50.00", text(f.deliveryValueText));
		f.offloadRequiredToggle.performClick();
		idle();
		assertEquals("£35.00", text(f.deliveryValueText));
	}

	@Test
	public void cashToggleLoadsPdqNumberOnce() {
		CheckoutFragment f = open();
		// Cash starts checked.
		assertTrue(f.cashPaymentToggle.isChecked());
		f.cashPaymentToggle.performClick();
		idle();
		assertEquals("PDQ700001", text(f.pdqNumberText));
		assertTrue(shown(f.pdqRefLayout));
		// Two more taps with no wait: no progress dialog shows and the number stays, so the PDQ
		// number is fetched only the first time.
		f.cashPaymentToggle.performClick();
		f.cashPaymentToggle.performClick();
		assertFalse(checkout.getProgressDialog().isShowing());
		assertEquals("PDQ700001", text(f.pdqNumberText));
	}

	@Test
	public void submitOrderPlacesItAndReturnsToMenu() {
		CheckoutFragment f = open();
		f.submitOrderButton.performClick();
		// The button is disabled as soon as it is tapped, before the server replies.
		assertFalse(f.submitOrderButton.isEnabled());
		AlertDialog d = dialog();
		assertEquals("Thank you. Order SC100001 has been sent to Hillside Timber.", message(d));
		ok(d);
		// Confirming the thank-you dialog finishes Checkout and starts MainMenu.
		assertClosedToMainMenu();
	}

	@Test
	public void refusedOrderEnablesSubmitAgain() {
		CheckoutFragment f = open();
		f.submitOrderButton.performClick();
		// The first order goes through, and its dialog is dismissed without OK, so nothing closes.
		dialog().dismiss();
		f.submitOrderButton.performClick();
		// The second submit for the same supplier is refused, and the button is enabled again.
		TestServer.waitFor(f.submitOrderButton::isEnabled);
		assertEquals("There is nothing in your basket from this supplier.", message(dialog()));
		assertFalse(checkout.isFinishing());
		// its delivery dates are refused too, and the progress dialog goes
		f.deliveryDateLayout.performClick();
		idle();
	}

	@Test
	public void stripePaymentPlacesOrderWhenCompleted() {
		CheckoutFragment f = open();
		f.paySupplierButton.performClick();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog); // Canceled: no order, no message
		// Completed makes the next sheet result a finished payment, which places the order and
		// shows the same thank-you message as Submit.
		PaymentSheet.nextResult = new PaymentSheetResult.Completed();
		f.paySupplierButton.performClick();
		assertEquals("Thank you. Order SC100001 has been sent to Hillside Timber.", message(dialog()));
	}

	@Test
	public void adyenStartsNothingAndCardPaymentClosesOnResult() {
		open();
		next().paySupplierButton.performClick();
		idle();
		// Supplier 2's pay button starts no activity.
		assertNull(shadowOf(checkout).getNextStartedActivity());
		// Supplier 3's pay button starts CardAddressActivity for a result, carrying the payment
		// address; RESULT_OK then closes Checkout.
		next().paySupplierButton.performClick();
		TestServer.waitFor(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
		Intent card = shadowOf(checkout).getNextStartedActivityForResult().intent;
		assertEquals(CardAddressActivity.class.getName(), card.getComponent().getClassName());
		assertTrue(card.hasExtra("paymentaddress"));
		shadowOf(checkout).receiveResult(card, Activity.RESULT_OK, null);
		assertTrue(checkout.isFinishing());
	}

	@Test
	public void poAuthorisationClosesCheckoutWhenApproved() {
		// User 1002 must get PO authorisation, so submit, pay and the or text are hidden.
		TestServer.start("1002");
		CheckoutFragment f = open();
		assertTrue(shown(f.poAuthButton));
		assertFalse(shown(f.submitOrderButton) || shown(f.paySupplierButton) || shown(f.orText));
		f.poAuthButton.performClick();
		Intent started = shadowOf(checkout).getNextStartedActivityForResult().intent;
		assertEquals(OrderApproval.class.getName(), started.getComponent().getClassName());
		// OrderApproval gets the current bean and its supplier index, 0 for the first supplier.
		assertEquals("HT", ((CheckoutBean) started.getSerializableExtra("checkoutbean")).getSupplierReference());
		assertEquals(0, started.getIntExtra("supplierindex", -1));
		shadowOf(checkout).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(checkout.isFinishing());
		// Approval passes RESULT_OK on to Checkout's own caller.
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
	}

	@Test
	public void saveQuoteThenBackToMenu() {
		// Set before open() so that the fragment shows the save button when it binds.
		app.settings.saveQuoteEnabled = "Y";
		CheckoutFragment f = open();
		assertTrue(shown(f.saveQuoteButton));
		f.saveQuoteButton.performClick();
		AlertDialog d = dialog();
		// Quote numbers rise with each save: Q5001 here, Q5002 below.
		assertEquals("Quote Q5001 saved with 22 items.", message(d));
		ok(d);
		assertClosedToMainMenu();
		// the same from the page that Next supplier added: OK pops it, and supplier 1's page takes the broadcast
		open();
		f = next();
		f.saveQuoteButton.performClick();
		d = dialog();
		assertEquals("Quote Q5002 saved with 22 items.", message(d));
		ok(d);
		assertClosedToMainMenu();
	}

	@Test
	public void nextSupplierBackAndSearchBroadcast() {
		open();
		assertEquals("Brookfield Building Supplies", text(next().productNameText));
		// the system back brings supplier 1's page back, bound to its own supplier
		checkout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A down and an up event make one full back press.
		checkout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		CheckoutFragment f = fragment();
		assertEquals("Hillside Timber", text(f.productNameText));
		// The reshown page shows the undiscounted total 116.88 again.
		assertEquals("£116.88", text(f.orderTotalValueText));
		f.promoCodeEditText.setText("SAVE10");
		f.promoCodeButton.performClick();
		// Tapping promoCodeButton leaves the code field empty.
		assertEquals("", text(f.promoCodeEditText));
		next();
		// Two more Next taps move from supplier 1 to 2, then to 3.
		f = next();
		assertEquals("Northgate Tools", text(f.productNameText));
		// The third supplier's estimate shows its delivery option code STD.
		assertTrue(text(f.estimatedDeliveryText).contains("STD"));
		// A com.swiftcloud.search broadcast closes Checkout and returns to MainMenu.
		checkout.sendBroadcast(new Intent("com.swiftcloud.search"));
		assertClosedToMainMenu();
	}

	@Test
	public void rowsOpenDeliveryOptions() {
		open();
		assertEquals("instructionsUpdate", purposeOf(R.id.relDeliveryInstructions));
		assertEquals("addressUpdate", purposeOf(R.id.relDeliveryAddress));
		// After switching to collection, the details row opens the options with fromCollection Y.
		fragment().collectionRadio.performClick();
		idle();
		assertEquals("addressUpdateY", purposeOf(R.id.relCollectionDetailsValue));
	}
}
