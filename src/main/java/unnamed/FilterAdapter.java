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
 * Filter rows of SearchAndOffer's sliding menu: each filter's name and its selected values. The
 * list may be null until the filters load (no rows).
 */
public class FilterAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<Filter> filters;

	public FilterAdapter(Context context, ArrayList<Filter> filters) {
		this.context = context;
		this.filters = filters;
	}

	/**
	 * Replaces the list and redraws the rows.
	 */
	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filters == null ? 0 : filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.filter_row, parent, false);
		}
		Filter filter = filters.get(position);
		((TextView) row.findViewById(R.id.txtFilterRowName)).setText(filter.getName());
		// TextView shows a null text as empty.
		((TextView) row.findViewById(R.id.txtFilterRowSelected)).setText(filter.getSelectedText());
		return row;
	}
}
