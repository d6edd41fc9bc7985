/*
 * Tests the two screens that show pushed messages, NotifyUserList and NotificationDialogActivity,
 * against the stub server started before each test. Helpers build a NotifyMessage from JSON, put
 * it in the "messagelist" or "message" extra and take the activity through setup. Each tap or
 * close sends a mark-read request, and the tests then poll for the adapter count, the finishing
 * state or the progress dialog. The badge counter and the server's read flags show how each reply
 * was handled, and pointing serviceUrl at an unreachable URL produces a transport error.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import testsupport.TestServer;
import unnamed.NotifyMessage;

/** NotifyUserList and NotificationDialogActivity against the stub server (user 1001: messages 503 and 504 unread). */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {

	/**
	 * Text used for message 503 in both the list tests and the dialog tests.
	 */
	private static final String TIMBER = "Hillside Timber has new stock of treated timber.";

	private SwiftCloudApplication app;

	@Before
	public void setUp() {
		TestServer.start();
		app = SwiftCloudApplication.getInstance();
	}

	private static NotifyMessage message(String id, String text) {
		// The text is spliced into the JSON without escaping, so it must not contain a single
		// quote.
		return new Gson().fromJson("{'id':'" + id + "','title':'Stock " + id + "','text':'" + text + "','date':'10/03/2025'}",
				NotifyMessage.class);
	}

	private static NotifyUserList userList(NotifyMessage... messages) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyUserList.class)
				.putExtra("messagelist", new ArrayList<NotifyMessage>(Arrays.asList(messages)));
		return Robolectric.buildActivity(NotifyUserList.class, intent).setup().get();
	}

	private static NotificationDialogActivity dialog(NotifyMessage message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationDialogActivity.class);
		// A null message leaves the extra out, and in that case the dialog finishes at once.
		if (message != null) {
			intent.putExtra("message", message);
		}
		return Robolectric.buildActivity(NotificationDialogActivity.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void userListMarksTappedMessagesReadUntilNoneRemain() throws Exception {
		NotifyUserList activity = userList(message("503", TIMBER), message("504", "Saturday deliveries"));
		View row = activity.listView.getChildAt(0);
		assertEquals("Stock 503", text(row, R.id.txtNotifyTitle));
		assertEquals(TIMBER, text(row, R.id.txtNotifyText));
		assertEquals("10/03/2025", text(row, R.id.txtNotifyDate));

		row.performClick();
		// The row is removed only after the server replies, so the test polls the adapter count;
		// each accepted reply takes one off the badge.
		TestServer.waitFor(() -> activity.adapter.getCount() == 1);
		assertEquals(1, app.getBadgeCounter().getCount());
		assertEquals("Y", TestServer.readFlag("503"));
		assertFalse(activity.isFinishing());
		// Idling lets the list lay out its remaining row before getChildAt(0) is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Saturday deliveries", text(activity.listView.getChildAt(0), R.id.txtNotifyText));

		activity.listView.getChildAt(0).performClick();
		// Reading the last message empties the list, and an empty list closes the screen; the
		// badge reaches 0.
		TestServer.waitFor(activity::isFinishing);
		assertEquals(0, app.getBadgeCounter().getCount());
	}

	@Test
	public void userListEmptyUntilLoadedAndCloseButton() {
		NotifyUserList empty = userList();
		// With an empty extra list no adapter is set and the screen stays open until onListLoaded
		// installs one.
		assertNull(empty.listView.getAdapter());
		assertFalse(empty.isFinishing());
		empty.onListLoaded(new ArrayList<NotifyMessage>(Arrays.asList(message("503", TIMBER))));
		assertEquals(1, empty.listView.getAdapter().getCount());
		empty.closeButton.performClick();
		assertTrue(empty.isFinishing());
	}

	/** A Fail reply (no count) removes the row and leaves the badge; an error keeps the row. */
	@Test
	public void userListFailAndErrorReplies() throws Exception {
		// A starting badge of 7 shows that the Fail reply for unknown id 999 leaves the count
		// alone, even though that row is still removed.
		app.getBadgeCounter().setCount(7);
		NotifyUserList activity = userList(message("999", "Gone"), message("503", TIMBER));
		activity.listView.getChildAt(0).performClick();
		TestServer.waitFor(() -> activity.adapter.getCount() == 1);
		assertEquals(7, app.getBadgeCounter().getCount());
		assertEquals("503", activity.adapter.getItems().get(0).getId());

		// From here every request fails at the transport level; once the progress dialog goes, the
		// row must still be there and the screen still open.
		app.serviceUrl = "http://127.0.0.1:1/swiftcloud";
		ShadowLooper.idleMainLooper();
		activity.listView.getChildAt(0).performClick();
		assertTrue(activity.progressDialog.isShowing());
		TestServer.waitFor(() -> !activity.progressDialog.isShowing());
		assertEquals(1, activity.adapter.getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void dialogCloseMarksReadAndCancelsTheNotification() throws Exception {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Two notifications are posted so the test can show that closing cancels only the one
		// whose id equals the message id.
		manager.notify(503, new Notification());
		manager.notify(77, new Notification());
		NotificationDialogActivity activity = dialog(message("503", TIMBER));
		assertEquals("Stock 503", activity.titleView.getText().toString());
		assertEquals(TIMBER, activity.messageView.getText().toString());
		assertEquals("10/03/2025", activity.dateTimeView.getText().toString());
		// A short text gives the dialog layout a height of 300.
		assertEquals(300, activity.dialogLayout.getLayoutParams().height);

		activity.closeButton.performClick();
		TestServer.waitFor(activity::isFinishing);
		assertEquals(1, app.getBadgeCounter().getCount());
		assertEquals("Y", TestServer.readFlag("503"));
		ShadowNotificationManager notifications = shadowOf(manager);
		assertNull(notifications.getNotification(503));
		assertNotNull(notifications.getNotification(77));
	}

	@Test
	public void dialogHeightFollowsTextLengthAndNeedsAMessage() {
		// 500 characters still give height 300 and 501 give 500, so the taller layout is chosen
		// only when the text is longer than 500 characters.
		String text500 = new String(new char[500]).replace('\0', 'x');
		assertEquals(300, dialog(message("1", text500)).dialogLayout.getLayoutParams().height);
		assertEquals(500, dialog(message("1", text500 + "x")).dialogLayout.getLayoutParams().height);
		// Without a message extra the dialog finishes during setup.
		assertTrue(dialog(null).isFinishing());
	}

	/** A Fail reply still cancels and closes; an error leaves the dialog open to be closed again. */
	@Test
	public void dialogFailAndErrorReplies() throws Exception {
		app.getBadgeCounter().setCount(7);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		manager.notify(999, new Notification());
		NotificationDialogActivity unknown = dialog(message("999", "Gone"));
		unknown.closeButton.performClick();
		TestServer.waitFor(unknown::isFinishing);
		// On a Fail reply the badge stays at 7, but the notification is still cancelled and the
		// dialog still closes.
		assertEquals(7, app.getBadgeCounter().getCount());
		assertNull(shadowOf(manager).getNotification(999));

		String url = app.serviceUrl;
		app.serviceUrl = "http://127.0.0.1:1/swiftcloud";
		NotificationDialogActivity offline = dialog(message("503", TIMBER));
		offline.closeButton.performClick();
		// settle waits out the failed request, after which the dialog is still open; once the URL
		// is restored the same button succeeds, so closing can be tried again.
		TestServer.settle();
		assertFalse(offline.isFinishing());
		app.serviceUrl = url;
		offline.closeButton.performClick();
		TestServer.waitFor(offline::isFinishing);
	}
}
