/*
 * Expandable adapter base with two callbacks: one fires when a group is expanded or collapsed, the
 * other when a child view scrolls into view.
 */
package lg.uboxtools.backup.common;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

public abstract class CustomBaseExpandableListAdapter extends BaseExpandableListAdapter {

	public abstract void changeExpandedState(int position, View view, boolean isExpanded);
	public abstract void changeChildShowState(int groupPosition, int childPosition, View view, boolean isShow);

}
