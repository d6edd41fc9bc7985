/*
 * Shows a chat-style list of the user's server messages, with a field for sending replies, and
 * keeps the list current by polling. Every request goes through ApiRequest with this activity as
 * the callback, and onSuccess dispatches on the method name that was passed in. A NotifyList reply
 * is reversed, split into dated groups by processMessages, bound to a new adapter, and then
 * schedules refreshRunnable on handler. Sending a reply or marking an item read triggers a fresh
 * NotifyList load. Views, the receiver and all requests are set up only by initViews, which runs
 * only when the network is available in onCreate.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.CheckoutUtils;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.MessageAdapter;
import unnamed.MessageItem;
import unnamed.MessageListener;
import unnamed.NotifyListResponse;
import unnamed.NotifyMessage;
import unnamed.PrefetchTask;
import unnamed.RequestMessages;

/**
 * Serves both as the ApiCallback for its own requests and as the MessageListener handed to
 * MessageAdapter.
 */
public class MessagesActivity extends Activity implements ApiCallback, MessageListener {

	public Activity activity;
	public ListView listView;
	public EditText inputField;
	/**
	 * Replaced on each successful NotifyList reply by the reversed list with date header items
	 * inserted, so its indexes match the adapter rows.
	 */
	public ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
	public MessageAdapter adapter;
	/**
	 * When false, going back also opens MainMenu. When true, back only finishes this screen.
	 * Defaults to false if the extra is absent.
	 */
	public boolean fromMainMenu = false;
	public IntentFilter intentFilter = new IntentFilter();
	public SwiftCloudApplication app;
	public RelativeLayout backLayout, basketLayout, headerLayout;
	public TextView noDataText, basketCountText, titleText;
	public Button sendButton;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Polling delay in seconds, and -1 turns polling off. With 20 the runnable is posted with a
	 * 20000 ms delay.
	 */
	public int refreshInterval = 20;
	public boolean responseReceived;

	/**
	 * Captured by refreshRunnable just before it decides whether to reload.
	 */
	public int lastVisible = 0, topOffset = 0;
	public LoadingDialog progressDialog;
	
	/**
	 * Maps translation keys to the views whose text CheckoutUtils.applyTranslations replaces.
	 */
	public HashMap<String, View> translatableViews = new HashMap<String, View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.messages_activity);
		// Offline, the layout is shown but no fields are set, no receiver is registered and no
		// request is sent.
		if(CheckoutUtils.isNetworkAvailable(this)){
		initViews();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If initViews never ran, unregisterReceiver throws and removeCallbacks is skipped.
		// Nothing was posted in that case, so the catch only stops destroy from failing.
		try{
		unregisterReceiver(broadcastReceiver);
		handler.removeCallbacks(refreshRunnable);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	 public void onResume() {
		super.onResume();
		// app is set by initViews, which an offline start skips.
		if (app != null) updateBasketBadge();
	}
	 
	 @Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// After an offline start there is no list to refresh.
		if (app != null) resetRefreshTimer();
	}

	public final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public final void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Order matters: activity and progressDialog must exist before loadMessages uses them, and app
	 * must be set before its header color and button size are read.
	 */
	public final void initViews() {
		activity = MessagesActivity.this;
		progressDialog = new LoadingDialog(activity);
		// Lets another screen close this one by broadcasting this action.
		intentFilter.addAction("com.swiftcloud.menu");
		registerReceiver(broadcastReceiver, intentFilter);
		app = SwiftCloudApplication.getInstance();
		listView = (ListView) findViewById(R.id.listMessages);
		noDataText = (TextView) findViewById(R.id.txtNoDataFound);
		basketCountText = (TextView) findViewById(R.id.txtBasket);
		titleText = (TextView) findViewById(R.id.txtMessagesTitle);
		backLayout = (RelativeLayout) findViewById(R.id.relBack);
		basketLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
		inputField = (EditText) findViewById(R.id.chat_input_msg);
		sendButton = (Button) findViewById(R.id.chat_send_msg);

		basketCountText.setTypeface(FontManager.getInstance().getTypeface());
		noDataText.setTypeface(FontManager.getInstance().getTypeface());
		titleText.setTypeface(FontManager.getInstance().getTypeface());

		// Unlike the basket color, this parse is not wrapped, so a malformed header color string
		// throws here.
		headerLayout.setBackgroundColor(Color.parseColor(app.headerColor));

		if (getIntent().hasExtra("fromMainMenu")) {
			fromMainMenu = getIntent().getBooleanExtra("fromMainMenu", false);
		}

		translatableViews.put("571", titleText);
		translatableViews.put("572", noDataText);
		translatableViews.put("573", inputField);
		
		loadMessages();
		
		// noDataText shows whenever the list has no rows, including before the first reply
		// arrives.
		listView.setEmptyView(noDataText);
		setLayoutSize(backLayout);
		setLayoutSize(basketLayout);

		new Thread(new PrefetchTask(activity)).start();

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is ignored. Whitespace-only text counts as non-empty and is
				// sent.
				if (!TextUtils.isEmpty(inputField.getText().toString())) {
					sendMessage(inputField.getText().toString());
					inputField.setText("");
				}
			}
		});
		// Translations are applied only when the translation flag equals "Y" in any case and the session
		// holds translations.
		if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getTranslationFlag())) {
			if (SwiftCloudApplication.getInstance().settings.getTranslationFlag().equalsIgnoreCase("Y")
					&& SwiftCloudApplication.getInstance().getSession().getTranslations() != null) {
				CheckoutUtils.applyTranslations(
						translatableViews, SwiftCloudApplication.getInstance().getSession().getTranslations());
		} 
		}
		// Two seconds after setup, a NotifyUpdateAll request is sent on the main thread, and its
		// reply is handled in onSuccess.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateAllNotifications();
			}
		}, 2000);
	}

	
	/**
	 * Called on every user touch, so polling fires only after refreshInterval seconds with no
	 * interaction. Removing first keeps at most this one pending post from here.
	 */
	public final void resetRefreshTimer(){
		handler.removeCallbacks(refreshRunnable);
		if (refreshInterval != -1) {
			handler.postDelayed(refreshRunnable, refreshInterval * 1000);
		}

	}
	/**
	 * Makes a header button square, with each side taken from app.getHeaderButtonSize(). The cast
	 * requires the view's parent to be a RelativeLayout.
	 */
	public final void setLayoutSize(RelativeLayout lay) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lay.getLayoutParams();
		lp.height = app.getHeaderButtonSize();
		lp.width = app.getHeaderButtonSize();
		lay.setLayoutParams(lp);
	}

	/**
	 * Hides the badge for a null count or "0". Any other string, such as "12", is shown as given.
	 */
	public final void updateBasketBadge() {
		String basketCount = app.getBasketCount();
		if (basketCount != null && (!basketCount.equalsIgnoreCase("0"))) {
			basketCountText.setVisibility(View.VISIBLE);
			basketCountText.setText(basketCount);
			// A badge background that is not a GradientDrawable, or an unparsable color, is caught
			// here. The badge stays visible with its previous color.
			try{
				if(SwiftCloudApplication.getInstance().basketCountColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().basketCountColor)){
				 ((GradientDrawable)basketCountText.getBackground()).setColor(Color.parseColor(SwiftCloudApplication.getInstance().basketCountColor));
				}
			}catch(Throwable th){
				th.printStackTrace();
			}
		} else {
			basketCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Only closes the progress dialog. After a failed list load, nothing here schedules the next
	 * poll.
	 */
	@Override
	public void onError(String method, Exception exception) {
		dismissProgress();
	}

	@Override
	public void onSuccess(String method, Object response,
			ArrayList<?> extraData) {
		// The whole dispatch is wrapped, so a failed cast or a null status is printed and ignored
		// after the dialog is dismissed.
		try {
			dismissProgress();
			if (method.equalsIgnoreCase("NotifyList")) {
				if (response != null) {
					NotifyListResponse res = (NotifyListResponse) response;
					if (res.getStatus().equalsIgnoreCase("OK")) {
						// The server's list is reversed in place before headers are added, and the
						// view then jumps to the last row, which was the server's first item.
						messages = res.getMessages();
						Collections.reverse(messages);
						messages = processMessages(messages);
						System.out.println("this.messageList.size()" + messages.size());
						adapter = new MessageAdapter(activity, messages, this);
						listView.setAdapter(adapter);
						listView.setSelection(messages.size() - 1);
						// Each successful list load schedules the next poll.
						if (refreshInterval != -1) {
							handler.postDelayed(refreshRunnable, refreshInterval * 1000);
						}
					}
				}

			} else if (method.equalsIgnoreCase("NotifyUpdate")) {
				// A single item was marked, so the list is reloaded to show its new state.
				if (response != null) {
					loadMessages();
				}
			} else if (method.equalsIgnoreCase("NotifyResponse")) {
				if (response != null) {
					responseReceived=true;
					loadMessages();
				}
			} else if (method.equalsIgnoreCase("NotifyUpdateAll")) {
				// The reply is cast to ApiResponse, and a wrong type is caught by the outer
				// handler.
				if (response != null) {
					((ApiResponse)response).markAllRead();
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new list with a date-only header item before each run of equal dates, compared
	 * ignoring case. For example, dates A, A, B give [header A, m1, m2, header B, m3]. Null or
	 * empty input returns an empty list, and an exception returns the items added so far.
	 */
	public ArrayList<MessageItem> processMessages(
			ArrayList<MessageItem> messageList) {
		ArrayList<MessageItem> msgs = new ArrayList<MessageItem>();
		try {
			if (messageList != null && (!messageList.isEmpty())) {
				for (int i = 0; i < messageList.size(); i++) {
					if (i == 0) {
						MessageItem mf = new MessageItem();
						mf.setDate(messageList.get(0).getDate());
						msgs.add(mf);
						msgs.add(messageList.get(0));
					} else {
						if (!messageList.get(i).getDate()
										.equalsIgnoreCase(messageList.get(i - 1).getDate())) {
							MessageItem mf = new MessageItem();
							mf.setDate(messageList.get(i).getDate());
							msgs.add(mf);
							msgs.add(messageList.get(i));
						} else {
							msgs.add(messageList.get(i));
						}
					}

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return msgs;
	}

	/**
	 * Dispatches on the clicked view's id, and unknown ids are ignored.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.relBack:
			onBackPressed();
			break;
		case R.id.relBasketCount:
			// The updated flag is cleared before Basket opens.
			app.setBasketUpdated(false);
			startActivity(new Intent(activity, Basket.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen first, and MainMenu is then started on top with flags that
		// clear the screens above it.
		super.onBackPressed();
		if (!fromMainMenu) {
			Intent mainMenu = new Intent(MessagesActivity.this, MainMenu.class);
			mainMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(mainMenu);
		}
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Reloads only when the user is looking at the bottom. For example, with 12 rows a last
	 * visible position of 11 reloads, while 9 skips. A skipped tick posts no further poll until
	 * the user interacts again.
	 */
	public Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			System.out.println("chat_input_msg-->"+inputField.getText().toString());
			if(refreshInterval != -1){
				lastVisible = listView.getLastVisiblePosition();
				View v = listView.getChildAt(0);
				// Pixel distance from the list's top padding to the first visible row, or 0 when
				// the list has no children.
				topOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
				if(lastVisible == (messages.size()-1)){
					loadMessages();
				}
			}
			
		}
	};

	// Sending the Message to Server
	public void sendMessage(String msg) {

		try {
			// The progress dialog shown here is dismissed in onSuccess or onError.
			showProgress();
			// p_module names the server action, and the same string passed to ApiRequest comes
			// back as the method in onSuccess.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "NotifyResponse"));
			pairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication
					.getInstance().getUserId()));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages
					.responseMessage(msg)));
			new ApiRequest(MessagesActivity.this, pairs, "NotifyResponse")
					.execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows no progress dialog, so background polls do not block the screen.
	 */
	public void loadMessages() {

		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "NotifyList"));
			pairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication
					.getInstance().getUserId()));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages
					.listMessages(SwiftCloudApplication.getInstance()
							.getUserId())));
			new ApiRequest(activity, pairs, "NotifyList").execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same user id and message body as a list request, but with the NotifyUpdateAll
	 * module.
	 */
	public void updateAllNotifications() {

		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "NotifyUpdateAll"));
			pairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication
					.getInstance().getUserId()));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages
					.listMessages(SwiftCloudApplication.getInstance()
							.getUserId())));
			new ApiRequest(activity, pairs, "NotifyUpdateAll").execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so refreshRunnable runs on the
	 * UI thread.
	 */
	public Handler handler = new Handler();

	/**
	 * Called by MessageAdapter when an item is acted on. It sends NotifyUpdate for that item's id,
	 * and a non-null reply reloads the list.
	 */
	@Override
	public void onItemUpdate(MessageItem msg) {
		try {
			showProgress();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "NotifyUpdate"));
			pairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication
					.getInstance().getUserId()));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages
					.updateMessage(msg.getId())));
			new ApiRequest(MessagesActivity.this, pairs, "NotifyUpdate").execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Left empty: this screen works with MessageItem rows through onItemUpdate.
	 */
	@Override
	public void onMessageUpdate(NotifyMessage msg) {

	}

	@Override
	public void onListLoaded(ArrayList<NotifyMessage> messages) {

	}

	/**
	 * Closes this screen on any broadcast of the registered action. activity is set only in
	 * initViews.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (MessagesActivity.this.activity != null)
					MessagesActivity.this.activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
