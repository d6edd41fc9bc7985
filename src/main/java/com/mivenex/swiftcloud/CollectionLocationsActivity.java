/*
 * Lets the user pick one collection location from a list handed in by the caller, and returns it.
 * Each row shows a location's name and address line, and a tap sends the matching location back
 * and closes the screen.
 */
package com.mivenex.swiftcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivenex.countryfare.R;

import java.util.ArrayList;

import unnamed.DeliveryAddress2;

/**
 * Lists the collection locations passed as "DeliveryAddress"; a tap returns RESULT_OK with the
 * location as "CheckOutAddress".
 */
public class CollectionLocationsActivity extends BaseActivity {

	public ArrayList<DeliveryAddress2> locations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_locations);
		// The extra must be present and hold an ArrayList of DeliveryAddress2; the cast is
		// unchecked, and a missing extra leaves locations null.
		locations = (ArrayList<DeliveryAddress2>) getIntent().getSerializableExtra("DeliveryAddress");
		ArrayList<String> rows = new ArrayList<String>();
		for (DeliveryAddress2 location : locations) {
			rows.add(location.getName() + "\n" + location.getAddressLine());
		}
		ListView list = (ListView) findViewById(R.id.listLocations);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rows was built in the same order as locations, so the tapped position indexes
				// the matching location.
				setResult(RESULT_OK, new Intent().putExtra("CheckOutAddress", locations.get(position)));
				finish();
			}
		});
	}
}
