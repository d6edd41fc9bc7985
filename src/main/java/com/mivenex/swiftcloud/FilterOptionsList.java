/*
 * Lets the user tick any number of one filter's options and returns the filter with its new
 * selection. onCreate checks the options chosen before, and Done rebuilds the selection from the
 * checked rows and finishes.
 */
package com.mivenex.swiftcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.util.ArrayList;

import unnamed.Filter;

/**
 * Shows the options of the Filter passed as "title" for multiple choice. Done returns RESULT_OK
 * with that Filter as "selected_filter", its selection set to the chosen values.
 */
public class FilterOptionsList extends BaseActivity {

	public Filter filter;
	public ListView optionsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_options_list);
		// The "title" extra holds the Filter object itself, and getName() supplies the title text.
		filter = (Filter) getIntent().getSerializableExtra("title");
		((TextView) findViewById(R.id.txtFilterTitle)).setText(filter.getName());
		optionsList = (ListView) findViewById(R.id.listOptions);
		optionsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		optionsList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, filter.getOptions()));
		// The values chosen before start checked.
		for (int i = 0; i < filter.getOptions().size(); i++) {
			// A null selection leaves every row unchecked; an option is matched against the
			// selection with contains.
			optionsList.setItemChecked(i, filter.getSelected() != null
					&& filter.getSelected().contains(filter.getOptions().get(i)));
		}
	}

	public void click(View v) {
		if (v.getId() == R.id.btnDone) {
			ArrayList<String> chosen = new ArrayList<String>();
			// The result follows option order, not tap order: with options [A, B, C], ticking C
			// then A gives [A, C]. With nothing ticked it is an empty list, not null.
			for (int i = 0; i < filter.getOptions().size(); i++) {
				if (optionsList.isItemChecked(i)) {
					chosen.add(filter.getOptions().get(i));
				}
			}
			filter.setSelected(chosen);
			setResult(RESULT_OK, new Intent().putExtra("selected_filter", filter));
			finish();
		}
	}
}
