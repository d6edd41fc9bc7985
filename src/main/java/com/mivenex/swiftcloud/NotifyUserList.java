/*
 * Lists notifications passed in through the "messagelist" extra and lets the user mark them one at
 * a time. A tap records the message and sends NotifyUpdate. On the reply, that message is removed
 * from the adapter, the badge counter is updated from the returned count, and the screen finishes
 * once no items remain. While open, the screen is the app's update listener, so onListLoaded can
 * replace the items. onDestroy clears that listener.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.LoadingDialog;
import unnamed.MessageItem;
import unnamed.MessageListener;
import unnamed.NotifyListAdapter;
import unnamed.NotifyMessage;
import unnamed.RequestMessages;
import unnamed.UpdateResponse;

/**
 * Acts as the MessageListener for both NotifyListAdapter and the app, and as the ApiCallback for
 * its own requests.
 */
public class NotifyUserList extends Activity implements MessageListener, ApiCallback{
	
	public ArrayList<NotifyMessage> messageList = new ArrayList<NotifyMessage>();
	public ListView listView;
	public ImageButton closeButton;
	public TextView noRecordText;
	public NotifyListAdapter adapter;
	public LoadingDialog progressDialog;
	/**
	 * The message whose NotifyUpdate reply is awaited, and the one removed when it arrives.
	 */
	public NotifyMessage selectedMessage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_userlist_layout);
		listView = (ListView) findViewById(R.id.notificationList);
		closeButton = (ImageButton) findViewById(R.id.btnClose);
		noRecordText = (TextView) findViewById(R.id.txtNoRecordFound);
		progressDialog = new LoadingDialog(NotifyUserList.this);
		// An empty extra list leaves adapter null until onListLoaded supplies items. noRecordText
		// is never set as the list's empty view.
		if(getIntent().hasExtra("messagelist")){			
			 messageList = (ArrayList<NotifyMessage>) getIntent().getExtras().get("messagelist");			 
			 if(messageList.size()>0){			
					adapter = new NotifyListAdapter(NotifyUserList.this, messageList, this);
						listView.setAdapter(adapter);
				}
			 
			System.out.println("notificationMessages size-->" +messageList.size()); 
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Lets the app push new lists through onListLoaded while this screen is open.
		SwiftCloudApplication.getInstance().setUpdateListener(this);
	}

	@Override
	public void onError(String method, Exception exception) {
		dismissProgress();
	}

	@Override
	public void onSuccess(String method, Object response,
			ArrayList<?> extraData) {
		dismissProgress();
		// The tapped item is removed before the reply is checked, so it leaves the list even when
		// the status is not "Ok".
		if(method.equalsIgnoreCase("NotifyUpdate")){
			
			adapter.getItems().remove(selectedMessage);
			if(response!=null){
			
			try {
				// The badge takes the server's count only for status "Ok" in any case with a
				// non-empty count. Parse errors are printed and ignored.
				if((((UpdateResponse)response).getStatus() != null && ((UpdateResponse)response).getStatus()
						.equalsIgnoreCase("Ok")) && !TextUtils.isEmpty(((UpdateResponse)response).getCount())){
						int count = Integer.parseInt(((UpdateResponse)response).getCount());
						if(SwiftCloudApplication.getInstance().getBadgeCounter() != null){
							SwiftCloudApplication.getInstance().getBadgeCounter().setCount(count);
						}
						
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			}
			
			// Once the last item is gone there is nothing to show, so the screen closes.
			if(adapter.getItems().size()>0){
			adapter.notifyDataSetChanged();
			}else{
				finish();
			}
		}
	}

	/**
	 * Left empty: this screen handles NotifyMessage rows through onMessageUpdate.
	 */
	@Override
	public void onItemUpdate(MessageItem msg) {
	}

	@Override
	public void onListLoaded(ArrayList<NotifyMessage> messages) {
		try {
			// Null or empty lists are ignored, and the current items stay. A screen opened without
			// messages gets its adapter here.
			if(messages!=null&&messages.size()>0){
				if(adapter==null){
					adapter = new NotifyListAdapter(NotifyUserList.this, messages, this);
					listView.setAdapter(adapter);
				}else{
					adapter.setItems(messages);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onMessageUpdate(NotifyMessage msg) {
		try {
			// Recorded before the request so that onSuccess knows which item to remove. A second
			// tap before the reply overwrites it.
			selectedMessage = msg;
			showProgress();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "NotifyUpdate"));
			pairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance()
					.getUserId()));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages.updateMessage(msg.getId())));
			new ApiRequest(NotifyUserList.this, pairs, "NotifyUpdate").execute();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Any exception from dismiss is printed and ignored, so a reply's handling continues.
	 */
	public final void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public final void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Clears the registration made in onCreate, so the app stops sending lists to a closed
		 // screen.
		 SwiftCloudApplication.getInstance().setUpdateListener(null);
	}


}
