/*
 * Adapts a replaceable list of notifications for a ListView. Each row uses one layout filled from
 * the message at that position, and a tap is passed to the shared listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.util.ArrayList;

/**
 * Rows of NotifyUserList: title, text and date of each NotifyMessage. A tap on a row hands its
 * message to the listener's onMessageUpdate.
 */
public class NotifyListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Not final because setItems swaps it. getItems returns this same list, so direct edits to it
	 * show only after notifyDataSetChanged.
	 */
	private ArrayList<NotifyMessage> items;
	private final MessageListener listener;

	public NotifyListAdapter(Context context, ArrayList<NotifyMessage> items,
			MessageListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	public ArrayList<NotifyMessage> getItems() {
		return items;
	}

	/**
	 * Replaces the list and redraws the rows.
	 */
	public void setItems(ArrayList<NotifyMessage> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check here, so items must be non-null before the ListView asks for its
		// count.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.notify_list_row, parent, false);
		}
		final NotifyMessage message = items.get(position);
		((TextView) row.findViewById(R.id.txtNotifyTitle)).setText(message.getTitle());
		((TextView) row.findViewById(R.id.txtNotifyText)).setText(message.getText());
		((TextView) row.findViewById(R.id.txtNotifyDate)).setText(message.getDate());
		// Set on each bind so a recycled row reports the message it now shows, not an earlier one.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onMessageUpdate(message);
			}
		});
		return row;
	}
}
