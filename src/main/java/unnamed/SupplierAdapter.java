/*
 * Backs an ExpandableListView with a list of OfferGroups, each group row showing the group's name
 * and each child row an offer's name, description and price. The constructor installs the
 * group-click listener on the list it is given, so the adapter both supplies rows and records
 * which group was tapped. Child counts are read live from each group's offer list, so once a
 * group's offers are filled and the view is refreshed, that group gains children.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivenex.countryfare.R;
import com.mivenex.swiftcloud.SearchAndOffer;

import java.util.List;

/**
 * Offer groups of SearchAndOffer, each with its offers (Products) as children. A click on a group
 * makes it the selected group; a group whose offers have not been loaded asks SearchAndOffer for
 * them (requestOfferDetails), which expands the group when they arrive.
 */
public class SupplierAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<OfferGroup> groups;
	/**
	 * Position of the last tapped group, 0 before any tap; it is set before the load check, so it
	 * already names the tapped group when requestOfferDetails is called.
	 */
	private int selectedGroup;

	public SupplierAdapter(Context context, List<OfferGroup> groups, ExpandableListView list) {
		this.context = context;
		this.groups = groups;
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				selectedGroup = groupPosition;
				// Both checks must hold: a group that has offers, or a context that is not a
				// SearchAndOffer, falls through to false.
				if (getChildrenCount(groupPosition) == 0
						&& SupplierAdapter.this.context instanceof SearchAndOffer) {
					((SearchAndOffer) SupplierAdapter.this.context).requestOfferDetails();
					// Returning true consumes the tap, so the list does not toggle the still-empty
					// group; false lets the list expand or collapse it as usual.
					return true;
				}
				return false;
			}
		});
	}

	public List<OfferGroup> getGroups() {
		return groups;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 0 while the group's offers are not loaded (null).
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Product> offers = groups.get(groupPosition).getOffers();
		return offers == null ? 0 : offers.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount this does not guard against unloaded (null) offers, so children
		// may only be asked for in groups whose offers are loaded.
		return groups.get(groupPosition).getOffers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when groups move, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.offer_group_row, parent, false);
		}
		((TextView) row.findViewById(R.id.txtGroupName)).setText(groups.get(groupPosition)
				.getName());
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.offer_row, parent, false);
		}
		// The offer row joins name and description with one space: name "Timber" and description
		// "Planed 2x4" show as "Timber Planed 2x4".
		Product offer = groups.get(groupPosition).getOffers().get(childPosition);
		((TextView) row.findViewById(R.id.txtOfferName)).setText(offer.getName() + " "
				+ offer.getDescription());
		((TextView) row.findViewById(R.id.txtOfferPrice)).setText(offer.getPrice());
		return row;
	}
}
