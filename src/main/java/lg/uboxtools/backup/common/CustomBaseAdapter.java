/*
 * Adapter base whose changeShowState lets a scrolling list tell it that a row has come into view.
 */
package lg.uboxtools.backup.common;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class CustomBaseAdapter extends BaseAdapter {

	public abstract void changeShowState(int position, View view, boolean isShow);

}
