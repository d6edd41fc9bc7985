/*
 * Feeds one list that mixes date headers and messages to a ListView, with a separate row layout
 * for each kind. getItemViewType picks the kind from the item's id, and getView inflates or reuses
 * the matching layout and fills it. Message rows also get a click listener that reports only
 * unread items.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.util.ArrayList;

/**
 * Rows of MessagesActivity. An item without an id is a date header (message_header_row); any
 * other item is a message (message_row), bold while unread (read "N"). A tap on an unread
 * message hands it to the listener's onItemUpdate.
 */
public class MessageAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_MESSAGE = 1;

	private final Context context;
	private final ArrayList<MessageItem> items;
	private final MessageListener listener;

	public MessageAdapter(Context context, ArrayList<MessageItem> items,
			MessageListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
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
	public int getViewTypeCount() {
		// Must equal the number of TYPE constants, because the ListView keeps one recycling pool
		// per type; a header view is then never passed back as convertView for a message row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return TextUtils.isEmpty(items.get(position).getId()) ? TYPE_HEADER : TYPE_MESSAGE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageItem item = items.get(position);
		View row = convertView;
		if (getItemViewType(position) == TYPE_HEADER) {
			if (row == null) {
				row = LayoutInflater.from(context).inflate(R.layout.message_header_row, parent,
						false);
			}
			((TextView) row.findViewById(R.id.txtHeaderDate)).setText(item.getDate());
			return row;
		}
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);
		}
		// Only "N", in any case, counts as unread. Null, "Y" or any other value gives normal
		// weight and a tap that does nothing.
		final boolean unread = "N".equalsIgnoreCase(item.getRead());
		TextView text = (TextView) row.findViewById(R.id.txtMessageText);
		text.setText(item.getText());
		// The style is set on every bind, not only when bold, so a recycled row that was bold
		// turns normal again for a read message.
		text.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(R.id.txtMessageTime)).setText(item.getTime());
		// A new listener is set on every bind and replaces the old one, so a reused row never
		// reports the item it showed before.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (unread) {
					listener.onItemUpdate(item);
				}
			}
		});
		return row;
	}
}
