/*
 * Shows a message in a toast with a custom layout, stretched across the bottom and raised 56
 * pixels. One toast is built on the first show and reused, with only its text replaced afterwards.
 * The context must be an Activity.
 */
package lg.uboxtools.docviewer.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import lg.uboxtools.R;

public class CustomToast {

	/**
	 * Static, so one toast is shared by all instances. Later calls only replace its text and keep
	 * the view built on the first call.
	 */
	private static Toast mCustomToast;
	private Context mContext;

	public CustomToast(Context context) {
		super();
		this.mContext = context;
	}

	public void show(final String message) {

		if (mCustomToast == null) {
			
		    LayoutInflater inflater = LayoutInflater.from(mContext.getApplicationContext());
		    // mContext is cast to Activity here, so constructing this with any other Context
		    // throws ClassCastException on the first show.
		    View layout = inflater.inflate(R.layout.docviewer_toast_main, (ViewGroup)((Activity)mContext).findViewById(R.id.custom_linear_toast));

		    TextView text = (TextView) layout.findViewById(R.id.toast_message);

		    text.setText(message);

		    mCustomToast = new Toast(mContext.getApplicationContext());
		    mCustomToast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 56);
		    mCustomToast.setDuration(Toast.LENGTH_SHORT);
		    mCustomToast.setView(layout);
		}
		else {
			 // Later calls only swap the text in the kept view, so gravity, duration and layout
			 // stay as set on the first call.
			 TextView textView = (TextView)mCustomToast.getView().findViewById(R.id.toast_message);
			 textView.setText(message);
		}
		 
		
		mCustomToast.show();
	}
}
