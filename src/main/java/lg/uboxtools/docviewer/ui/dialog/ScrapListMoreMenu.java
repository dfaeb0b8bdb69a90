/*
 * Shows a pop-up action menu pinned to the top-right of the screen for a scrap entry and reports
 * the chosen action code to a CustomListener. Views are looked up and click handlers attached in
 * onCreate, so setBackgroundUp has no effect before the dialog is first shown. Any touch that none
 * of the menu's views handles cancels the menu.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.Tools;

public class ScrapListMoreMenu extends Dialog {

	public static final int EDIT_TITLE = 0;
	public static final int EDIT_TAG = 1;
	public static final int SET_FAVORITE = 2;
	public static final int SEND_SCRAP = 3;
	public static final int DELETE_SCRAP = 4;

	private Context mContext;
	private CustomListener mCustomDialogListener;

	private LinearLayout mEditTitleLayout;
	private LinearLayout mEditTagLayout;
	private LinearLayout mDeleteScrapLayout;
	private LinearLayout mSendScrapLayout;
	private LinearLayout mBgLayout;

	public ScrapListMoreMenu(Context context) {
		super(context, R.style.Theme_Dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
		// TOP | RIGHT anchors the window in the top-right corner instead of the centre.
		winLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
		getWindow().setAttributes(winLayoutParam);
		
		// The 1280x960, 320 dpi screen has its own menu layout.
		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320){
			setContentView(R.layout.docviewer_scrap_list_more_menu_1280x960);
		} else{
			setContentView(R.layout.docviewer_scrap_list_more_menu);
		}
		init(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent receives only touches that no view in the menu consumed, and each of
		// them closes the menu.
		cancel();
		return false;
	}
	
	public void setOnItemClickListener(CustomListener listener){
		mCustomDialogListener = listener;
	}
	
	private void init(Context context){
		mEditTitleLayout = (LinearLayout) findViewById(R.id.more_menu_edit_title_layout);
		mEditTagLayout = (LinearLayout) findViewById(R.id.more_menu_edit_tag_layout);
		mSendScrapLayout = (LinearLayout) findViewById(R.id.more_menu_send_scrap_layout);
		mDeleteScrapLayout = (LinearLayout) findViewById(R.id.more_menu_delete_scrap_layout);
		mBgLayout = (LinearLayout) findViewById(R.id.more_menu_bg_layout);
		
		mEditTitleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edit actions close the menu only when a listener is set; with none, the tap
				// is ignored and the menu stays open.
				if(mCustomDialogListener != null){
					mCustomDialogListener.onSelectListItem(EDIT_TITLE);
					cancel();
				}
			}
		});

		mEditTagLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCustomDialogListener != null){
					mCustomDialogListener.onSelectListItem(EDIT_TAG);
					cancel();
				}
			}
		});
		
		mSendScrapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Send and delete close the menu first and then notify, so they close it even when
				// no listener is set.
				cancel();
				if(mCustomDialogListener != null) {
					mCustomDialogListener.onSelectListItem(SEND_SCRAP);
				}
			}
		});
		

		mDeleteScrapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				if(mCustomDialogListener != null) {
					mCustomDialogListener.onSelectListItem(DELETE_SCRAP);
				}
			}
		});
		
		
	}
	
	public View getRootLayout(){
		return findViewById(R.id.more_menu_root_layout);
	}
	
	public void setBackgroundUp(boolean bValue){
		// mBgLayout stays null until onCreate has run, so calls made before the first show() are
		// ignored.
		if(mBgLayout == null){
			return;
		}
		
		if(bValue){
			mBgLayout.setBackgroundResource(R.drawable.common_menu_bg_scrap_up);
			// The up variant also adds 15 dp of bottom padding, converted to pixels for the
			// current screen.
			mBgLayout.setPadding(0, 0, 0, Tools.getPxFromDip(mContext, 15f));
		} else {
			mBgLayout.setBackgroundResource(R.drawable.common_menu_bg_scrap);
		}
	}
	
	@Override
	public void show() {
		super.show();
	}
}
