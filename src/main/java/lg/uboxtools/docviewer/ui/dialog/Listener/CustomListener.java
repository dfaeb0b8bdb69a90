package lg.uboxtools.docviewer.ui.dialog.Listener;

import android.view.View;

import java.util.ArrayList;

import lg.uboxtools.docviewer.server.response.UserTagListResponse;

/**
 * Class Name       : CustomListener<br>
 * Description      : CustomListener<br>
 */

public interface CustomListener 
{
	/**
	 * 아이템 리스트를 선택 한다.<br>
	 * 
	 * @param  position : 선택 position
	 */
	public void onSelectListItem( int position );
	/**
	 * 아이템 리스트를 선택 한다.<br>
	 * 
	 * @param  position : 선택 position
	 * @param  ischeck :  선택 여부
	 * 
	 */
	public void onSelectListItem( int position, boolean ischeck );
	/**
	 * 아이템 리스트를 선택 한다.<br>
	 * 
	 * @param  position : 선택 position
	 * @param  ischeck :  선택 여부
	 * @param  binscrangeset : 선택 범위 설정
	 * 
	 */
	public void onSelectListItem( int position, boolean ischeck, ArrayList<int[]> binscrangeset );
	/**
	 * 아이템 리스트를 선택 한다.<br>
	 * 
	 * @param  position : 선택 position
	 * @param  drawable : 선택 View
	 * @param  insert_position : insert position 값
	 * 
	 */
	public void onSelectListItem( int position, View drawable, int[] insert_position );
	
	/**
	 * Gives the item position together with the list of user tags to show or attach for it.
	 */
	public void onAddUserTagListener( int position, ArrayList<UserTagListResponse.UserTagList> data );
	
	/**
	 * Gives the item position together with the color code, color name and tag name entered for a
	 * new tag.
	 */
	public void onAddNewTagListener( int position, String colorcode, String colorname, String tagname );
}
