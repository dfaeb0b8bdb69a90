/*
 * Callback contract that receives an integer code for a selected list item.
 */
package lg.uboxtools.docviewer.ui.dialog;

public interface ShareDialogSelectListener {
	public void onSelectListItem(int position);
}
