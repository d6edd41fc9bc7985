/*
 * Checks that each screen starts: start fills in the component, takes the activity through setup,
 * and asserts that it is not finishing and that one view of its layout exists. Screens that need
 * input get the minimum extras, built from JSON in which single quotes are swapped for double
 * quotes. Before each test a user id is saved, so every screen starts as for a signed-in user. No
 * stub server is started in this class.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivenex.countryfare.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountProvider;
import unnamed.CheckoutBean;
import unnamed.DeliveryAddress2;
import unnamed.Filter;
import unnamed.NotifyMessage;

/** Each screen starts without a crash and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest {

	@Before
	public void signIn() {
		// Saved before each screen is built, so the stored user id is present from the first
		// lifecycle call.
		new AccountProvider(RuntimeEnvironment.getApplication()).saveValue("userId", "u1");
	}

	private static <T> T json(String json, Class<T> type) {
		// Every single quote becomes a double quote, so values here cannot contain an apostrophe.
		return new Gson().fromJson(json.replace('\'', '"'), type);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent, int viewId) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// A screen that finishes itself during setup fails here, which is why each test supplies
		// the extras its screen needs.
		assertFalse(activity.isFinishing());
		assertNotNull(activity.findViewById(viewId));
		return activity;
	}

	@Test
	public void mainMenu() {
		start(MainMenu.class, new Intent(), R.id.btnCheckout);
	}

	@Test
	public void messages() {
		start(MessagesActivity.class, new Intent(), R.id.listMessages);
	}

	@Test
	public void signUpStepOne() {
		start(SignUpStepOne.class, new Intent(), R.id.edtCompanyName);
	}

	@Test
	public void searchAndOffer() {
		start(SearchAndOffer.class, new Intent(), R.id.edtSearch);
	}

	@Test
	public void notifyUserList() {
		NotifyMessage message = json("{'id':'1','title':'Offer','text':'New prices','date':'16/12/2026'}", NotifyMessage.class);
		// The same message is listed twice so the list has more than one row.
		ArrayList<NotifyMessage> messages = new ArrayList<NotifyMessage>(Arrays.asList(message, message));
		start(NotifyUserList.class, new Intent().putExtra("messagelist", messages), R.id.notificationList);
	}

	@Test
	public void notificationDialog() {
		start(NotificationDialogActivity.class, new Intent().putExtra("message",
				json("{'id':'1','title':'Offer','text':'New prices','date':'16/12/2026'}", NotifyMessage.class)), R.id.tvMessageTitle);
	}

	@Test
	public void orderApproval() {
		start(OrderApproval.class, new Intent().putExtra("checkoutbean",
				json("{'deliveryType':'D','deliveryDate':'18 December 2026'}", CheckoutBean.class)), R.id.edtPONumber);
	}

	@Test
	public void filterOptionsList() {
		start(FilterOptionsList.class, new Intent().putExtra("title",
				json("{'name':'Colour','options':['Red','Blue']}", Filter.class)), R.id.listOptions);
	}

	@Test
	public void collectionLocations() {
		// An empty address list is still a valid start for the locations screen.
		start(CollectionLocationsActivity.class, new Intent().putExtra("DeliveryAddress", new ArrayList<DeliveryAddress2>()), R.id.listLocations);
	}
}
