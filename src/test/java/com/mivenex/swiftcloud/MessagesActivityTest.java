/*
 * Drives MessagesActivity under Robolectric against the stub server that setUp starts, and reads
 * results straight from the activity's fields such as adapter, listView, inputField and
 * progressDialog. Loading runs off the main thread, so the helpers poll. open waits for the first
 * adapter. waitForReload keeps the adapter currently shown and waits until another instance
 * replaces it, which is how a reload is detected. rows renders every adapter position through
 * getView, so header rows and message rows can be compared as one flat list, while the badge
 * counter and the server's read flags show what each action changed.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivenex.countryfare.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestServer;
import unnamed.MessageAdapter;
import unnamed.MessageItem;

/** MessagesActivity against the stub server (user 1001: messages 501-504; 503 and 504 unread; 22 items in the basket). */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	/**
	 * The application singleton, fetched once the server is up; tests use it for the badge
	 * counter, basket count, settings, session translations and service URL.
	 */
	private SwiftCloudApplication app;

	@Before
	public void setUp() {
		// The stub server is started before each test, and the message texts, ids and read flags
		// the assertions expect come from its seeded data.
		TestServer.start();
		app = SwiftCloudApplication.getInstance();
	}

	private static ActivityController<MessagesActivity> build(Intent intent) {
		// setClass fills in the component, so callers can pass a bare Intent that carries only
		// extras; setup then takes the activity through create, start and resume.
		intent.setClass(RuntimeEnvironment.getApplication(), MessagesActivity.class);
		return Robolectric.buildActivity(MessagesActivity.class, intent).setup();
	}

	/** Starts the screen and waits for its first list. */
	private static MessagesActivity open() {
		MessagesActivity activity = build(new Intent()).get();
		// The first list arrives asynchronously, so the test polls until the adapter field is set
		// instead of asserting straight after setup.
		TestServer.waitFor(() -> activity.adapter != null);
		return activity;
	}

	private static void waitForReload(MessagesActivity activity) {
		// A reload is recognised by identity: the activity is expected to install a new
		// MessageAdapter, so the wait ends once the field no longer points at the adapter kept
		// here.
		MessageAdapter shown = activity.adapter;
		TestServer.waitFor(() -> activity.adapter != shown);
	}

	/** What each row of the list shows: the date of a header row, else the message text. */
	private static List<String> rows(MessagesActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = activity.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes getView inflate a fresh row for every position, including
			// rows scrolled off screen, so the result covers the whole list and not only the
			// visible children.
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.txtHeaderDate);
			// Only header rows contain txtHeaderDate, so whether that view exists decides which
			// text is read; one header followed by two messages yields three strings.
			rows.add((header != null ? header : (TextView) row.findViewById(R.id.txtMessageText)).getText().toString());
		}
		return rows;
	}

	private static View visibleRow(ListView list, int position) {
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; a position that is not on screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void listsMessagesMarksAllReadAndSendsReply() throws Exception {
		// The badge starts at 2, one for each unread message, so reaching 0 later shows that both
		// were marked read.
		app.getBadgeCounter().setCount(2);
		MessagesActivity activity = open();
		// Seven rows hold three date headers and four messages, each header placed before the
		// messages of its date; a last visible position of 6 shows the list opens scrolled to its
		// final row.
		assertEquals(Arrays.asList("02/03/2025", "Welcome to SwiftCloud ordering.", "Your account is now open for trade prices.",
				"10/03/2025", "Hillside Timber has new stock of treated timber.", "11/03/2025",
				"Brookfield delivers on Saturdays this month."), rows(activity));
		assertEquals(6, activity.listView.getLastVisiblePosition());

		// Two seconds of main-looper time lets delayed work run, and that includes marking all
		// messages read; the server call then finishes on another thread, hence the poll on the
		// badge.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		TestServer.waitFor(() -> app.getBadgeCounter().getCount() == 0);
		assertEquals("Y", TestServer.readFlag("504"));

		// With the field empty the click sends nothing, so no progress dialog appears.
		activity.sendButton.performClick();
		assertFalse(activity.progressDialog.isShowing());
		activity.inputField.setText("Please deliver before 8am");
		activity.sendButton.performClick();
		// The field is cleared when the send starts, before the reload arrives.
		assertEquals("", activity.inputField.getText().toString());
		waitForReload(activity);
		List<String> rows = rows(activity);
		// The sent text appears last, under a header for today formatted dd/MM/yyyy like the other
		// headers, and the server now holds one more message.
		assertEquals(Arrays.asList(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), "Please deliver before 8am"),
				rows.subList(rows.size() - 2, rows.size()));
		assertEquals(5, TestServer.messages().size());
	}

	@Test
	public void tappingAnUnreadMessageMarksItRead() throws Exception {
		MessagesActivity activity = open();
		// Row 2 is a message that is already read, so tapping it starts no request; row 4 is
		// unread 503, so tapping it shows the progress dialog and sends a request.
		visibleRow(activity.listView, 2).performClick();
		assertFalse(activity.progressDialog.isShowing());
		visibleRow(activity.listView, 4).performClick();
		assertTrue(activity.progressDialog.isShowing());
		waitForReload(activity);
		assertEquals("Y", TestServer.readFlag("503"));
		// The main looper is never advanced in this test, so the delayed mark-all step never runs
		// and 504 stays unread.
		assertEquals("N", TestServer.readFlag("504"));
	}

	@Test
	public void reloadsEvery20SecondsOnlyAtTheBottom() throws Exception {
		MessagesActivity activity = open();
		// Twenty seconds of main-looper time with the list at its bottom triggers one periodic
		// reload.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		waitForReload(activity);

		// Selecting row 0 takes the last row off screen; the idle lets layout run so that
		// getLastVisiblePosition reflects the selection.
		activity.listView.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.listView.getLastVisiblePosition() < 6);
		MessageAdapter shown = activity.adapter;
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		// settle lets any pending server work finish, so a reload would have landed by now;
		// finding the same adapter instance proves the timer skipped the reload while the list was
		// away from the bottom.
		TestServer.settle();
		assertSame(shown, activity.adapter);
	}

	@Test
	public void backBasketIconAndMenuBroadcast() {
		MessagesActivity activity = build(new Intent()).get();
		// Tapping the basket area starts Basket.
		activity.basketLayout.performClick();
		assertEquals(Basket.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Without the fromMainMenu extra, back starts MainMenu and finishes; with the extra it
		// only finishes and starts nothing.
		activity.onBackPressed();
		assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		MessagesActivity fromMenu = build(new Intent().putExtra("fromMainMenu", true)).get();
		fromMenu.onBackPressed();
		assertNull(shadowOf(fromMenu).getNextStartedActivity());
		assertTrue(fromMenu.isFinishing());

		MessagesActivity other = build(new Intent()).get();
		other.sendBroadcast(new Intent("com.swiftcloud.menu"));
		// The menu broadcast is handled on the main looper, so the looper must be idled before the
		// screen reports finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(other.isFinishing());
	}

	/** Started without a network the screen shows its layout only; it still resumes, takes a touch and goes back. */
	@Test
	public void offlineStartResumesAndGoesBack() {
		// With no active network info the device looks offline; the test asks only that a touch,
		// twenty seconds of timers and back run without throwing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MessagesActivity activity = build(new Intent()).get();
		activity.onUserInteraction();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		activity.onBackPressed();
		assertEquals(MainMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void basketBadgeShowsPrefetchedCount() {
		ActivityController<MessagesActivity> controller = build(new Intent());
		// The application fetches the basket count in the background, so the test waits for it
		// first; pause and resume then refresh the badge from the stored value.
		TestServer.waitFor(() -> app.getBasketCount() != null);
		TextView badge = controller.pause().resume().get().basketCountText;
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("22", badge.getText().toString());
		// Each resume reads the stored count again: "0" and null hide the badge, and any other
		// count shows it.
		app.setBasketCount("0");
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
		app.setBasketCount("3");
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		app.setBasketCount(null);
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void translationsReplaceTextsOnlyWithTheFlag() {
		// Translations are registered before any screen is built; they take effect only once
		// settings.translationFlag is "y", so the first screen keeps its resource string.
		app.getSession().getTranslations().put("571", "Nachrichten");
		app.getSession().getTranslations().put("572", "Keine Nachrichten");
		app.getSession().getTranslations().put("573", "Nachricht eingeben");
		MessagesActivity plain = build(new Intent()).get();
		assertEquals(plain.getString(R.string.messages_title), plain.titleText.getText().toString());

		app.settings.translationFlag = "y";
		MessagesActivity translated = build(new Intent()).get();
		assertEquals("Nachrichten", translated.titleText.getText().toString());
		assertEquals("Keine Nachrichten", translated.noDataText.getText().toString());
		assertEquals("Nachricht eingeben", translated.inputField.getHint().toString());
	}

	@Test
	public void processMessagesPutsAHeaderBeforeEachChangeOfDate() {
		// Gson parses leniently here, so the unquoted names and single-quoted values are accepted.
		ArrayList<MessageItem> items = new Gson().fromJson(
				"[{id:'1',date:'01/03/2025'},{id:'2',date:'01/03/2025'},{id:'3',date:'02/03/2025'},{id:'4',date:'01/03/2025'}]",
				new TypeToken<ArrayList<MessageItem>>() {}.getType());
		// get without setup returns an activity that has not been created, which is enough to call
		// processMessages directly.
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).get();
		StringBuilder shown = new StringBuilder();
		for (MessageItem item : activity.processMessages(items)) {
			// Header items carry a null id together with their date, so they print as [date] and
			// messages print as their id.
			shown.append(item.getId() == null ? "[" + item.getDate() + "]" : item.getId());
		}
		// A header goes in whenever the date differs from the item before it, not once per
		// distinct date, so a date that comes back after another date gets a second header.
		assertEquals("[01/03/2025]12[02/03/2025]3[01/03/2025]4", shown.toString());
		// A null list gives an empty result and does not throw.
		assertTrue(activity.processMessages(null).isEmpty());
	}
}
