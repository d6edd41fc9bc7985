/*
 * Tests OrderApproval by first running Checkout against the stub server for a given user, then
 * starting OrderApproval with one supplier's checkout bean and index taken from that Checkout, so
 * the bean has the shape the screen receives in use. The approval field lets idle() poll for the
 * progress dialog to close after each server call. Dialog, date-picker and day-format helpers are
 * shared with CheckoutTest.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.mivenex.countryfare.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;
import unnamed.DeliveryOptionsFragment;

/** OrderApproval, started with a supplier's bean from the server's checkout summary. */
@RunWith(RobolectricTestRunner.class)
public class OrderApprovalTest {

	private OrderApproval approval;

	private OrderApproval open(String userId, int supplierIndex) {
		TestServer.start(userId);
		Checkout checkout = Robolectric.buildActivity(Checkout.class).setup().get();
		// Checkout loads its summary asynchronously; the wait is on bean 0 only, and the requested
		// index is read straight after it.
		TestServer.waitFor(() -> checkout.getCheckoutBean(0) != null);
		approval = Robolectric.buildActivity(OrderApproval.class, new Intent(checkout, OrderApproval.class)
				.putExtra("checkoutbean", checkout.getCheckoutBean(supplierIndex)).putExtra("supplierindex", supplierIndex)).setup().get();
		return approval;
	}

	private void idle() {
		// Called after a step that shows the progress dialog; a dialog that is not showing yet
		// would also satisfy the condition, so the click must show it before this runs.
		TestServer.waitFor(() -> !approval.progressDialog.isShowing());
	}

	@Test
	public void submitsPurchaseOrder() {
		OrderApproval a = open("1002", 0);
		a.poNumberEdit.setText("x");
		// Each of these buttons empties the field beside it, and the next assertion checks both
		// fields together.
		a.findViewById(R.id.ibtnRelPONumber).performClick();
		a.notesEdit.setText("x");
		a.findViewById(R.id.ibtnNotes).performClick();
		assertEquals("", a.poNumberEdit.getText().toString() + a.notesEdit.getText());
		// Checks run in order: a missing PO number is reported and focused first, then missing
		// notes, and the request goes out only once both are filled.
		a.submitButton.performClick();
		assertEquals(a.getString(R.string.enter_po_number), a.poNumberEdit.getError().toString());
		assertTrue(a.poNumberEdit.hasFocus());
		a.poNumberEdit.setText("PO-77");
		a.submitButton.performClick();
		assertEquals(a.getString(R.string.enter_notes), a.notesEdit.getError().toString());
		assertTrue(a.notesEdit.hasFocus());
		a.notesEdit.setText("Deliver before 8am");
		a.submitButton.performClick();
		AlertDialog d = CheckoutTest.dialog();
		// The success dialog must be confirmed before the screen finishes and hands RESULT_OK back
		// to its caller.
		assertEquals("Purchase order PO-77 has been sent for approval with your notes.", CheckoutTest.message(d));
		CheckoutTest.ok(d);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void refusedOrFailedSubmissionIsShown() {
		OrderApproval a = open("1002", 0);
		// Blank PO text is refused through a message dialog, not a field error.
		a.poNumberEdit.setText("  ");
		a.notesEdit.setText("x");
		a.submitButton.performClick();
		assertEquals("Please enter a purchase order number.", CheckoutTest.message(CheckoutTest.dialog()));
		// An unreachable service URL turns the next submission into a transport error, shown as
		// the generic error message, and the screen stays open.
		SwiftCloudApplication.getInstance().serviceUrl = "http://127.0.0.1:1/swiftcloud";
		a.submitButton.performClick();
		TestServer.waitFor(() -> a.getString(R.string.error_message).equals(CheckoutTest.message(CheckoutTest.dialog())));
		assertFalse(a.isFinishing());
	}

	/** The basket no longer holds the supplier's goods: the dates are refused and the progress dialog goes. */
	@Test
	public void refusedDeliveryDates() throws Exception {
		OrderApproval a = open("1002", 0);
		// reseed empties the basket of seeded user index 1 after the screen is open, so the
		// delivery-date request is refused; the test requires only that the progress dialog
		// closes.
		TestServer.reseed(seed -> seed.getAsJsonArray("users").get(1).getAsJsonObject().add("basket", new JsonArray()));
		a.findViewById(R.id.relDeliveryDateMessage).performClick();
		idle();
	}

	@Test
	public void pickedDeliveryDateShowsInDeliveryLine() {
		OrderApproval a = open("1002", 0);
		a.findViewById(R.id.relDeliveryDateMessage).performClick();
		// The date picker is shown before the dates arrive; idle() waits for the request that
		// fills in the allowed range and the disabled days.
		DatePickerDialog dpd = CheckoutTest.picker(a);
		idle();
		// Weekends are disabled for this supplier.
		CheckoutTest.assertDisabledDays(dpd, Calendar.SATURDAY, Calendar.SUNDAY);
		Calendar last = dpd.getMaxDate();
		// Picking the last allowed day sends it to the server; after the reply both the bean and
		// the delivery line carry that day in the CheckoutTest.day format.
		CheckoutTest.pick(dpd, last);
		idle();
		assertEquals(CheckoutTest.day(last), a.checkoutBean.getDeliveryDate());
		assertTrue(a.estimatedDeliveryText.getText().toString().contains(CheckoutTest.day(last)));
	}

	@Test
	public void deliveryOptionsBasketBadgeAndHome() {
		SwiftCloudApplication.getInstance().setBasketCount("3");
		// For this user and supplier index 2 the delivery link opens DeliveryOptionsFragment with
		// purpose dateUpdate instead of a date picker.
		OrderApproval a = open("1001", 2);
		assertEquals(View.VISIBLE, a.basketCountText.getVisibility());
		assertEquals("3", a.basketCountText.getText().toString());
		a.findViewById(R.id.relDeliveryDateMessage).performClick();
		TestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DeliveryOptionsFragment);
		assertEquals("dateUpdate", a.getSupportFragmentManager().findFragmentById(R.id.frame).getArguments().getString("purpose"));
		idle();
		a.findViewById(R.id.relBasketCount).performClick();
		assertEquals(Basket.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The fragment is popped before home is tapped, and home then finishes the screen.
		a.getSupportFragmentManager().popBackStackImmediate();
		a.findViewById(R.id.relHomeButton).performClick();
		assertTrue(a.isFinishing());
	}
}
