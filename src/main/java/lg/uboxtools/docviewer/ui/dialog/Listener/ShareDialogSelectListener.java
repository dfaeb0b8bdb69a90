package lg.uboxtools.docviewer.ui.dialog.Listener;

/**
 * Class Name       : ShareDialogSelectListener<br>
 * Description      : ShareDialogSelectListener<br>
 */

public interface ShareDialogSelectListener
{
	/**
	 * 아이템 리스트를 선택 한다.<br>
	 * 
	 * @param  position : 선택 position
	 */
	public void onSelectListItem( int position );
}
