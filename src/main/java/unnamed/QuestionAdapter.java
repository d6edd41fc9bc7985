package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The security questions of SignUpStepOne's spinner, one per row in the TextView android:id/text1
 * of the given layout (custom_row_spinner).
 */
public class QuestionAdapter extends ArrayAdapter<String> {

	public QuestionAdapter(Context context, int resource, ArrayList<String> questions) {
		super(context, resource, android.R.id.text1, questions);
	}
}
