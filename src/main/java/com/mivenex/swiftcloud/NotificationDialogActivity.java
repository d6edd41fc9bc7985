/*
 * Shows one server notification in a small centered window, taking the NotifyMessage from the
 * intent. Close sends a NotifyUpdate request for that message. On the reply, the app's badge
 * counter takes the returned count, the status-bar notification with the message's numeric id is
 * cancelled, and the window finishes. While open, the activity sits in the app's dialog listener
 * list, and onDestroy takes it out.
 */
package com.mivenex.swiftcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.CountListener;
import unnamed.NotifyMessage;
import unnamed.RequestMessages;
import unnamed.UpdateResponse;

@SuppressLint("Registered")
public class NotificationDialogActivity extends Activity implements ApiCallback, CountListener{
	
	public TextView  titleView, subtitleView, messageView, dateTimeView;
	public Button closeButton;
	public RelativeLayout dialogLayout;
	public NotifyMessage message;
	public int count;
	public Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Wrap-content size and center gravity make the activity appear as a dialog rather than a
		// full screen.
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.notification_dialog_layout);
		context = NotificationDialogActivity.this;
		titleView = (TextView) findViewById(R.id.tvMessageTitle);
		subtitleView = (TextView) findViewById(R.id.tvMessageTitletext);
		messageView = (TextView) findViewById(R.id.tvMessageText);
		dateTimeView = (TextView) findViewById(R.id.tvDateTime);
		dialogLayout = (RelativeLayout) findViewById(R.id.rlnotification_dialog);
		closeButton = (Button) findViewById(R.id.btnClose);
		// Without a message there is nothing to show. The return stops the code below from reading
		// a null message.
		if(getIntent().hasExtra("message")){
			message = (NotifyMessage) getIntent().getSerializableExtra("message");
		}else{
			finish();
			return;
		}
		if(getIntent().hasExtra("count")){
			count =  getIntent().getIntExtra("count", 0);
		}
		titleView.setText(message.getTitle());
		messageView.setText(message.getText());
		dateTimeView.setText(message.getDate());
		
		// Text longer than 500 characters gets a 500-pixel-high panel, and anything else gets 300;
		// for example, 501 characters gives 500. These params require a LinearLayout parent.
		boolean longMessage = (message.getText().length()>500);
		if(longMessage){
			dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 500)); 
		}else{
			dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 300)); 
		}
		
		SwiftCloudApplication.getInstance().getDialogListeners().add(this);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close does not finish directly. The window closes only when the NotifyUpdate
				// reply arrives, and onError leaves it open.
				markAsRead(message);
			}
		});
	}


	@Override
	public void onError(String method, Exception exception) {
		
	}

	@Override
	public void onSuccess(String method, Object response,
			ArrayList<?> extraData) {
		if(method.equalsIgnoreCase("NotifyUpdate")){
			
			try {
			if(response!=null){
			
				// The badge is updated only for status "Ok" in any case with a non-empty count. A
				// non-numeric count is caught, and the notification is still cancelled.
				if((((UpdateResponse)response).getStatus() != null && ((UpdateResponse)response).getStatus()
						.equalsIgnoreCase("Ok")) && !TextUtils.isEmpty(((UpdateResponse)response).getCount())){
						int count = Integer.parseInt(((UpdateResponse)response).getCount());
						if(SwiftCloudApplication.getInstance().getBadgeCounter() != null){
							SwiftCloudApplication.getInstance().getBadgeCounter().setCount(count);
						}
						
				}
			}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The message id must parse as an int, since it is used as the notification id to
			// cancel.
			notificationManager.cancel(Integer.parseInt(message.getId()));
			finish();
		}
	}

	/**
	 * Sends the user id and the message's id to the server under the NotifyUpdate module.
	 */
	public void markAsRead(NotifyMessage message) {
		try {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("p_module", "NotifyUpdate"));
		pairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance()
				.getUserId()));
		pairs.add(new BasicNameValuePair("p_msg", RequestMessages.updateMessage(message.getId())));
		new ApiRequest(NotificationDialogActivity.this, pairs, "NotifyUpdate").execute();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	
	}


	@Override
	public void onCountChanged(int count) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Added in onCreate; a closed dialog is no longer told of count changes.
		SwiftCloudApplication.getInstance().getDialogListeners().remove(this);
	}
	
}
