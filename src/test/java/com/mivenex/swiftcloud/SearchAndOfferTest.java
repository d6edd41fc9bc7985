/*
 * Drives SearchAndOffer against the stub server. The before-method starts the server and keeps it,
 * so tests can hold its monitor to keep answers back until the main thread has handled an older
 * result. Searches go through the keyboard's search action, results arrive in pages, and
 * waitForRows polls until the list shows the expected count with no loading footer and no loading
 * dialog. Other helpers read row texts through getView, report the latest alert dialog that is not
 * the loading dialog, find the scanner intent, answer the camera permission request, and walk the
 * filter flow from the sliding menu through FilterOptionsList and back as an activity result.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import swiftcloud.stub.StubServer;
import testsupport.TestServer;
import unnamed.LoadingDialog;

/** SearchAndOffer against the stub server: text and barcode search, count-on-search, filters, offers, home. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndOfferTest {

	private SearchAndOffer screen;
	/**
	 * Kept so that tests can synchronize on it and keep its answers back.
	 */
	private StubServer server;

	@Before
	public void start() {
		server = TestServer.start();
		screen = Robolectric.buildActivity(SearchAndOffer.class).setup().get();
	}

	/** Types the text and presses the keyboard's search action. */
	private void search(String text) {
		screen.searchEdit.setText(text);
		// onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key, so the
		// text must be set before the action fires.
		screen.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Waits until the result list shows n rows, no request is loading and no loading footer is left (for more than five rows
	 * the last, empty page removes it).
	 */
	private ListView waitForRows(int n) {
		ListView list = screen.findViewById(R.id.listProducts);
		// While a footer is attached, getAdapter returns a wrapping adapter whose count includes
		// the footer, so the footer check stops a loading row from being counted as a result; the
		// loading check rules out a count that matches while another page is still on its way.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getFooterViewsCount() == 0
				&& !screen.loadingProgress.isShowing());
		return list;
	}

	/** The texts of the given view ids in row i of the list. */
	private static String row(AbsListView list, int i, int... ids) {
		View row = list.getAdapter().getView(i, null, list);
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			// Texts are joined with " | ", the same layout as the expected strings in the tests.
			text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
		}
		return text.toString();
	}

	private static String supplier(ListView list, int i) {
		return row(list, i, R.id.txtProductSupplier);
	}

	/** "title: message" of the last message dialog, null when none (the loading dialog is not one). */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// LoadingDialog is itself an AlertDialog, so it is excluded; otherwise the loading dialog
		// would be reported as a message.
		return d == null || d instanceof LoadingDialog ? null : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's action posts work to the main looper, so the looper is idled for
		// that work to run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The scanner intent the screen started (request 0), null when it started none; other started screens are passed over. */
	private Intent scannerIntent() {
		// getNextStartedActivityForResult removes each intent as it returns it, so intents skipped
		// here, such as a permission request, are gone for later reads.
		for (IntentForResult i; (i = shadowOf(screen).getNextStartedActivityForResult()) != null;) {
			if ("com.google.zxing.client.android.SCAN".equals(i.intent.getAction())) {
				assertEquals(0, i.requestCode);
				return i.intent;
			}
		}
		return null;
	}

	private TextView text(int id) {
		return screen.findViewById(id);
	}

	@Test
	public void textSearchShowsAllPagesSortedBySupplier() {
		search("timber");
		// 23 rows come from several pages; checking each adjacent pair shows the whole list is in
		// supplier order.
		ListView list = waitForRows(23);
		for (int i = 1; i < 23; i++) {
			assertTrue(supplier(list, i - 1).compareTo(supplier(list, i)) <= 0);
		}
		assertEquals("Brookfield Building Supplies | CLS studwork timber 38x63mm 2.4m",
				row(list, 0, R.id.txtProductSupplier, R.id.txtProductDescription));
		assertEquals("Northgate Tools", supplier(list, 22));
		assertNull(dialog());

		list.setSelection(5);
		// 100 ms of main-looper time lets the scroll handling update the company header above the
		// list to the supplier of the row at position 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, text(R.id.txtHeaderCompany).getVisibility());
		assertEquals("Hillside Timber", text(R.id.txtHeaderCompany).getText().toString());

		// ibtnSearch acts as a clear button while the field holds text and hides once the field is
		// emptied.
		View clear = screen.findViewById(R.id.ibtnSearch);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", screen.searchEdit.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void serverMessageOnFirstPageShowsAsDialog() {
		search("zzz");
		// When the server answers the first page with a message, that message is shown as a dialog
		// titled Product search and the list stays empty.
		TestServer.waitFor(() -> dialog() != null);
		assertEquals("Product search: No products found for \"zzz\".", dialog());
		assertEquals(0, ((ListView) screen.findViewById(R.id.listProducts)).getCount());
	}

	@Test
	public void secondSearchActionWithin500msStartsNothing() {
		search("planed");
		ListView list = waitForRows(7);
		// A second search action within 500 ms of the first is ignored: the rows stay and nothing
		// loads.
		screen.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(7, list.getAdapter().getCount());
		assertFalse(screen.loadingProgress.isShowing());

		// After 500 ms the same action is accepted, clears the list at once and loads the seven
		// rows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		screen.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(0, list.getAdapter().getCount());
		waitForRows(7);
	}

	@Test
	public void resultOfAnOlderQueryIsDropped() throws InterruptedException {
		search("timber");
		// the timber page is stored and its broadcast queued, but not yet handled on the main thread
		while (SwiftCloudApplication.getInstance().getSearchResult() == null) {
			// The application's stored result is polled instead of the list, because the list
			// changes only when the broadcast is handled on the main thread.
			Thread.sleep(10);
		}
		// The pause leaves time for the queued broadcast to be waiting when the main looper is
		// idled below.
		Thread.sleep(200);
		ListView list = screen.findViewById(R.id.listProducts);
		// the user searches "planed" before it is handled; the server answers only after the old result is handled
		synchronized (server) {
			search("planed");
			// Idling here handles the stale timber result while the new request is still held
			// back; the list staying empty shows that the page was dropped because its query no
			// longer matches.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, list.getCount());
		}
		waitForRows(7);
		for (int i = 0; i < 7; i++) {
			// Every row must belong to the planed results; the startsWith branch admits rows from
			// one supplier whose descriptions lack the word.
			assertTrue(row(list, i, R.id.txtProductDescription).contains("Planed") || row(list, i, R.id.txtProductSupplier).startsWith("Brookfield"));
		}
	}

	@Test
	public void pagesOfAnEarlierSearchForTheSameQueryAreDropped() throws InterruptedException {
		synchronized (server) {
			search("timber");
			Thread.sleep(200);
			// 500 ms of looper time puts the repeated search past the repeat guard, so it really
			// starts while the first request is still held back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// the user searches again while the first page is still loading
			search("timber");
		}
		ListView list = waitForRows(23);
		// settle lets any late page of the first search arrive; the count staying at 23 shows that
		// its pages were not added on top of the second search.
		TestServer.settle();
		assertEquals(23, list.getAdapter().getCount());
	}

	/** countOnSearch on, "timber" (more than the list limit): CountFilters says Y, the filters menu is built, then the search runs. */
	private ListView searchWithFilterMenu() {
		SwiftCloudApplication.getInstance().settings.countOnSearch = "Y";
		search("timber");
		ListView list = waitForRows(23);
		// The filters bar appears once the menu is built, and with nothing chosen it reads plain
		// Filters, without a count.
		assertEquals(View.VISIBLE, text(R.id.txtFilters).getVisibility());
		assertEquals("Filters", text(R.id.txtFilters).getText().toString());
		return list;
	}

	private ListView filterList() {
		// slidingMenu exists only after a count-on-search has built the menu; otherwise it is
		// null, as countOnSearchWithOtherFlagSearchesAtOnce checks.
		return (ListView) screen.slidingMenu.findViewById(R.id.list_filterNames);
	}

	@Test
	public void countOnSearchBuildsFilterMenuThenSearches() {
		searchWithFilterMenu();
		assertFalse(screen.slidingMenu.isMenuShowing());
		ListView filters = filterList();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < filters.getAdapter().getCount(); i++) {
			names.append(row(filters, i, R.id.txtFilterRowName)).append(' ');
		}
		// The five filter names in list order, each followed by a space.
		assertEquals("Size Length Finish Brand Colour ", names.toString());
	}

	@Test
	public void countOnSearchWithOtherFlagSearchesAtOnce() {
		SwiftCloudApplication.getInstance().settings.countOnSearch = "Y";
		search("drill");
		waitForRows(2);
		// With the other flag the search runs straight away and no menu is created.
		assertNull(screen.slidingMenu);
	}

	/** Opens the menu by the filters bar, taps the filter row, checks the options and presses Done; the result comes back. */
	private void chooseOptions(int filterRow, String... options) {
		// The filters bar is tapped only while the menu is closed, so a second call reuses the
		// menu that is already open.
		if (!screen.slidingMenu.isMenuShowing()) {
			screen.findViewById(R.id.rl_filtercontainer).performClick();
		}
		ListView filters = filterList();
		filters.performItemClick(filters.getAdapter().getView(filterRow, null, filters), filterRow, filterRow);
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// Tapping a filter row starts FilterOptionsList for a result under request code 222, with
		// the filter in the intent.
		assertEquals(222, started.requestCode);
		// The options screen is built from the started intent itself, so it receives exactly the
		// filter the search screen put in.
		FilterOptionsList picker = Robolectric.buildActivity(FilterOptionsList.class, started.intent).setup().get();
		ListView optionList = picker.findViewById(R.id.listOptions);
		for (String option : options) {
			for (int i = 0; i < optionList.getCount(); i++) {
				// Options are matched by list value; a name that is not in the list is skipped
				// without a click.
				if (option.equals(optionList.getItemAtPosition(i))) {
					optionList.performItemClick(optionList.getAdapter().getView(i, null, optionList), i, i);
				}
			}
		}
		picker.findViewById(R.id.btnDone).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are fed back by hand, because Robolectric does not
		// pass results between activities on its own.
		shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void chosenFilterValuesNarrowTheSearch() {
		searchWithFilterMenu();
		chooseOptions(2, "Planed", "Treated");
		// Two finish values narrow 23 rows to 20 and count as one active filter, shown as Filters
		// (1) with a comma-joined selection.
		ListView list = waitForRows(20);
		assertEquals("Filters (1)", text(R.id.txtFilters).getText().toString());
		assertEquals("Finish | Planed,Treated", row(filterList(), 2, R.id.txtFilterRowName, R.id.txtFilterRowSelected));
		for (int i = 0; i < 20; i++) {
			String product = row(list, i, R.id.txtProductSupplier, R.id.txtProductDescription);
			assertFalse(product, product.contains("Untreated") || product.contains("Northgate"));
		}
	}

	/** The options screen hands the filter back as it got it: nothing chosen, its selection null. */
	@Test
	public void filterReturnedWithoutSelection() {
		searchWithFilterMenu();
		screen.findViewById(R.id.rl_filtercontainer).performClick();
		ListView filters = filterList();
		filters.performItemClick(filters.getAdapter().getView(2, null, filters), 2, 2);
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The "title" extra comes back unchanged as "selected_filter", with nothing selected, so
		// all 23 rows reload and no filter counts as active.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("selected_filter", started.getSerializableExtra("title")));
		waitForRows(23);
		assertEquals("Finish | ", row(filterList(), 2, R.id.txtFilterRowName, R.id.txtFilterRowSelected));
		assertEquals("Filters", text(R.id.txtFilters).getText().toString());
	}

	@Test
	public void allValueAloneDoneAndReset() {
		searchWithFilterMenu();
		// Choosing All together with 2.4m keeps only All, which counts as one filter and leaves
		// the full 23 rows.
		chooseOptions(1, "All", "2.4m");
		waitForRows(23);
		assertEquals("Length | All", row(filterList(), 1, R.id.txtFilterRowName, R.id.txtFilterRowSelected));
		assertEquals("Filters (1)", text(R.id.txtFilters).getText().toString());

		// Tapping All again deselects it, leaving 2.4m as the selection and narrowing the list to
		// 8 rows.
		chooseOptions(1, "All");
		ListView list = waitForRows(8);
		assertEquals("Length | 2.4m", row(filterList(), 1, R.id.txtFilterRowName, R.id.txtFilterRowSelected));

		// Done closes the menu and runs the search again with the current filters: the list
		// empties at once, then reloads 8 rows.
		screen.slidingMenu.findViewById(R.id.btn_filterDone).performClick();
		assertFalse(screen.slidingMenu.isMenuShowing());
		assertEquals(0, list.getAdapter().getCount());
		waitForRows(8);

		screen.findViewById(R.id.rl_filtercontainer).performClick();
		// Reset clears every selection and reloads the unfiltered 23 rows.
		screen.slidingMenu.findViewById(R.id.btn_filterReset).performClick();
		waitForRows(23);
		assertEquals("Filters", text(R.id.txtFilters).getText().toString());
		assertEquals("Length | ", row(filterList(), 1, R.id.txtFilterRowName, R.id.txtFilterRowSelected));
	}

	@Test
	public void barcodeScanSearchesForTheCode() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		screen.findViewById(R.id.imgBarcode).performClick();
		// The SCAN_RESULT extra becomes the search text and is searched at once.
		shadowOf(screen).receiveResult(scannerIntent(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NT-DRL-18"));
		ListView list = waitForRows(1);
		assertEquals("NT-DRL-18", screen.searchEdit.getText().toString());
		assertEquals("Northgate Tools | 18V combi drill with two batteries | NT-DRL-18",
				row(list, 0, R.id.txtProductSupplier, R.id.txtProductDescription, R.id.txtProductSku));
	}

	@Test
	public void cameraPermissionIsAskedAndAnswered() {
		View barcode = screen.findViewById(R.id.imgBarcode);
		// With a rationale due, the click shows an explanation dialog and requests nothing until
		// that dialog is confirmed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		barcode.performClick();
		assertEquals("Permission: The camera is needed to scan barcodes.", dialog());
		assertNull(shadowOf(screen).getLastRequestedPermission());
		ok();
		// A denied answer shows a refusal dialog, and no scanner is started.
		answerCameraRequest(PackageManager.PERMISSION_DENIED);
		assertEquals("Permission: Camera permission refused. Barcodes cannot be scanned.", dialog());
		assertNull(scannerIntent());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		// Forgetting the earlier dialogs, so dialog() stays null unless a new one is shown.
		ShadowAlertDialog.reset();
		barcode.performClick();
		assertNull(dialog());
		// The grant is recorded in the shadow as well, so any later permission check by the screen
		// agrees with the answer given below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		answerCameraRequest(PackageManager.PERMISSION_GRANTED);
		assertEquals("Permission: Camera permission granted. You can now scan barcodes.", dialog());
		ok();
		// After the grant is confirmed with OK, the scanner intent is started.
		assertNotNull(scannerIntent());
	}

	/** The platform's permission screen answers the pending camera request (request code 1). */
	private void answerCameraRequest(int result) {
		// Robolectric turns requestPermissions into an activity started for a result with the
		// platform's permission action; answering it with the names and results extras delivers
		// the permission callback.
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
		assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.CAMERA })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result }));
	}

	@Test
	public void scanWithoutCodeFailsAndScanExtraSearchesAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		screen.findViewById(R.id.imgBarcode).performClick();
		// A result without SCAN_RESULT shows a Scan failed dialog and starts no search, so the
		// list never gets an adapter.
		shadowOf(screen).receiveResult(scannerIntent(), Activity.RESULT_OK, new Intent());
		assertTrue(dialog(), dialog().startsWith("Scan failed: "));
		assertNull(((ListView) screen.findViewById(R.id.listProducts)).getAdapter());

		// A scan extra on the starting intent runs the search during startup and also fills the
		// search field.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAndOffer.class).putExtra("scan", "BB-CEM-25");
		screen = Robolectric.buildActivity(SearchAndOffer.class, intent).setup().get();
		ListView list = waitForRows(1);
		assertEquals("BB-CEM-25", screen.searchEdit.getText().toString());
		assertEquals("General purpose cement 25kg", row(list, 0, R.id.txtProductDescription));
	}

	@Test
	public void offerGroupOpensWithItsOffers() {
		ExpandableListView groups = screen.findViewById(R.id.listSuppliers);
		// The offer groups load at startup without any search, three of them.
		TestServer.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
		assertEquals("Power tools: 15% off", row(groups, 1, R.id.txtGroupName));

		groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
		TestServer.waitFor(() -> groups.isGroupExpanded(0));
		// Expanding the first group adds its four offers as rows, so the flat count becomes 3 + 4,
		// and row 1 is the first of those offers.
		assertEquals(3 + 4, groups.getAdapter().getCount());
		assertEquals("Hillside Timber Treated sawn timber 47x100mm 2.4m | \u00A34.86", row(groups, 1, R.id.txtOfferName, R.id.txtOfferPrice));
	}

	@Test
	public void homeSendsMenuAndCloses() {
		// Home sends the menu broadcast as the last broadcast and finishes the screen.
		screen.findViewById(R.id.relHome).performClick();
		assertTrue(screen.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.swiftcloud.menu", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void menuBroadcastClosesTheScreenOnceASearchHasRun() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.swiftcloud.menu"));
		shadowOf(Looper.getMainLooper()).idle();
		// Before any search has run, the menu broadcast leaves the screen open; once a search has
		// shown results, the same broadcast finishes it.
		assertFalse(screen.isFinishing());

		search("drill");
		waitForRows(2);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.swiftcloud.menu"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
