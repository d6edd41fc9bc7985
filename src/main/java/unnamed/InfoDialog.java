package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A message dialog, shown by its constructor. The buttons call the listener with the tag and the
 * message; without a listener the context is told when it is a DialogListener. There is no
 * negative button when its text is empty.
 */
public class InfoDialog {

	public AlertDialog dialog;

	public InfoDialog(Context context, String title, String message, String positive, String negative, String tag) {
		this(context, title, message, positive, negative, tag,
				context instanceof DialogListener ? (DialogListener) context : null);
	}

	public InfoDialog(Context context, String title, final String message, String positive, String negative,
			final String tag, final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positive == null ? "OK" : positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					listener.onPositiveClick(tag, message);
				}
			}
		});
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (listener != null) {
						listener.onNegativeClick(tag, message);
					}
				}
			});
		}
		dialog = builder.show();
	}
}
