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
 * Product rows of SearchAndOffer's search results: supplier name, description, SKU and price.
 * The mode and listener are the caller's ("Search", its ProductListener); the rows do not use
 * them.
 */
public class ProductAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Product> items;
	private final ProductController controller = new ProductController();

	public ProductAdapter(Context context, ArrayList<Product> items, String mode,
			ProductListener listener) {
		this.context = context;
		this.items = items;
	}

	public ArrayList<Product> getItems() {
		return items;
	}

	/**
	 * Empties the list and redraws.
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public ProductController getController() {
		return controller;
	}

	/**
	 * Makes a scanned SKU the controller's search code.
	 */
	public void scanSku(String sku) {
		controller.setSearchCode(sku);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.product_row, parent, false);
		}
		Product product = items.get(position);
		((TextView) row.findViewById(R.id.txtProductSupplier)).setText(product.getName());
		((TextView) row.findViewById(R.id.txtProductDescription)).setText(product.getDescription());
		((TextView) row.findViewById(R.id.txtProductSku)).setText(product.getSku());
		((TextView) row.findViewById(R.id.txtProductPrice)).setText(product.getPrice());
		return row;
	}
}
