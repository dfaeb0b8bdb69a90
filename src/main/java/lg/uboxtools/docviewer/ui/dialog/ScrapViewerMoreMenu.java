/*
 * Top-right popup menu for the scrap viewer or a tag list; the constructor's mode value decides
 * which rows show and which codes they report. onCreate picks a layout by screen metrics and then
 * runs init, which binds views, sets icons from ScrapViewerData, shows the tag row only for newer
 * installed app versions, and wires each row to the listener. Each click passes one int code to
 * the CustomListener set through setOnItemClickListener. The listener is read at click time, so it
 * can be set before or after show.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lg.uboxtools.R;
import lg.uboxtools.common.CommonUtils;
import lg.uboxtools.docviewer.data.ScrapViewerData;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class ScrapViewerMoreMenu extends Dialog {

	// 스크랩뷰어 버튼 메뉴 종류
	public static final int TOGGLE_WEBVIEW		= 0;
	/**
	 * Codes passed to onSelectListItem; the tag and delete codes below continue at 2, so every row
	 * reports a distinct number.
	 */
	public static final int LOCK_ORIENTATION	= 1;

	private LinearLayout mToggleLayout;
	private LinearLayout mLockLayout;
	private LinearLayout mTagLayout;
	private LinearLayout mDeleteLayout;
	private ImageView mToggle;					// 이미지로보기 / 웹으로보기 버튼
	private ImageView mLock;					// 잠금 / 잠금해제 버튼
	private ImageView mTagEditImg;

	private Context mContext;
	private CustomListener mCustomDialogListener;

	// 스크랩뷰어 태그 재생목록 - 버튼 메뉴 종류
	public static final int SCRAP_VIEWER		= 0;
	public static final int TAG_LIST			= 1;
	/**
	 * Set only by the constructor. The tag and delete rows test equality with SCRAP_VIEWER, so any
	 * value other than 0 reports the tag-list codes.
	 */
	private int mType = 0;

	// 태그 / 삭제 버튼 선택 값 (SCRAP_VIEWER: MODIFY_TAG, DELETE_SCRAP / TAG_LIST: UPDATE_TAG_NAME, DELETE_TAG)
	public static final int MODIFY_TAG			= 2;
	public static final int DELETE_SCRAP		= 3;
	public static final int UPDATE_TAG_NAME		= 4;
	public static final int DELETE_TAG			= 5;

	private LinearLayout	mBgLayout;
	public ScrapViewerMoreMenu(Context context , int setValue) {
		super(context, R.style.Theme_Dialog);

		mContext	= context;
		mType 		= setValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams carries default values for everything but gravity, and
		// setAttributes applies the whole set to the window.
		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
		winLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;		// 오른쪽 상단
		getWindow().setAttributes(winLayoutParam);

		// The alternate layout is used only for an exact 960x1280 screen at 320 dpi; every other
		// combination gets the default layout.
		if (Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 &&
			Tools.getDpi(mContext) == 320) {
			setContentView(R.layout.docviewer_scrapviewer_more_menu_1280x960);
		} else {
			setContentView(R.layout.docviewer_scrapviewer_more_menu);
		}

		// Must follow setContentView, because findViewById searches the content just set.
		init(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Touches that no view inside the dialog consumes reach here and close the menu.
	    cancel();
	    return false;
	}

	public void setOnItemClickListener(CustomListener setListener){
		mCustomDialogListener = setListener;
	}

	private void init(final Context context){

		mToggleLayout		= (LinearLayout) findViewById(R.id.more_menu_toggle_layout);
		mLockLayout			= (LinearLayout) findViewById(R.id.more_menu_lock_layout);
		mTagLayout			= (LinearLayout) findViewById(R.id.more_menu_tag_layout);
		mDeleteLayout		= (LinearLayout) findViewById(R.id.more_menu_delete_scrap_layout);
		mBgLayout			= (LinearLayout) findViewById(R.id.more_menu_bg_layout);
		mToggle	= (ImageView)findViewById(R.id.more_menu_toggle);
		mLock	= (ImageView)findViewById(R.id.more_menu_lock);
		mTagEditImg	= (ImageView)findViewById(R.id.more_menu_tag);
		View tempLine1 = (View)findViewById(R.id.templine1);
		View tempLine2 = (View)findViewById(R.id.templine2);

		// 버튼 아이콘상태 셋팅(이미지로보기/웹으로보기, 화전잠금/잠금해제)
		setBtnText();

		//Tag Text
		String uBoxVersionName = CommonUtils.getUboxVersionName(mContext);
		int uBoxVersionCode = CommonUtils.getUboxVersionCode(mContext);
		LogUtil.d("######## Current Ubox VersionName : " + uBoxVersionName);
		LogUtil.d("######## Current Ubox VersionCode: " + uBoxVersionCode);
		// Each dot-separated part is compared numerically. The tag item shows only
		// when the name is newer than "3.4.2" and the code is above 540.
		if ((uBoxVersionName != null) && (compareVersionName(uBoxVersionName, "3.4.2") > 0)) {
			// Tag 노출 처리
			if (uBoxVersionCode > 540)
			{
				mTagLayout.setVisibility(View.VISIBLE);
			} else {
				mTagLayout.setVisibility(View.GONE);
			}
		} else {
			mTagLayout.setVisibility(View.GONE);
		}

		// 태그 재생목록에서 사용할 때는 보기 전환, 화면잠금 버튼을 숨긴다.
		if (mType == TAG_LIST) {
			// In tag-list mode only the tag and delete rows remain, so the separators go too and
			// the tag icon becomes the name-edit selector.
			tempLine1.setVisibility(View.GONE);
			tempLine2.setVisibility(View.GONE);
			mToggleLayout.setVisibility(View.GONE);
			mLockLayout.setVisibility(View.GONE);
			mTagEditImg.setBackgroundResource(R.drawable.docviewer_scrap_list_tag_name_edit_selector);
		}


		mToggleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This row closes the menu only when a listener is set; the other rows cancel
				// before checking the listener.
				if(mCustomDialogListener != null) {
					mCustomDialogListener.onSelectListItem(TOGGLE_WEBVIEW);
					cancel();
				}
			}
		});

		mLockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling first closes the menu even when no listener is registered.
				cancel();
				if(mCustomDialogListener != null)
					mCustomDialogListener.onSelectListItem(LOCK_ORIENTATION);
			}
		});
		
		mTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancel();
				if(mCustomDialogListener != null) {
					// The same row reports MODIFY_TAG in scrap-viewer mode and UPDATE_TAG_NAME
					// otherwise.
					if (mType == SCRAP_VIEWER) {
						mCustomDialogListener.onSelectListItem(MODIFY_TAG);
					} else {
						mCustomDialogListener.onSelectListItem(UPDATE_TAG_NAME);
					}
				}
			}
		});

		mDeleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancel();
				if(mCustomDialogListener != null) {
					if (mType == SCRAP_VIEWER) {
						mCustomDialogListener.onSelectListItem(DELETE_SCRAP);
					} else {
						mCustomDialogListener.onSelectListItem(DELETE_TAG);
					}
				}
			}
		});

	}

	// 버전명을 점 단위로 숫자 비교
	public static int compareVersionName(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Each part is cut at its first non-digit, and leading zeros are dropped, so "04b"
			// becomes "4". An all-zero part becomes empty, like a missing part, so "3.4" and
			// "3.4.0" compare equal.
			String da = i < pa.length ? pa[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
			String db = i < pb.length ? pb[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
			// Parts are compared as strings, so there is no integer parsing or overflow. A longer
			// digit string is the larger number, so "3.4.10" against "3.4.2" returns 2 - 1 = 1.
			// Only the sign of the result matters.
			if (da.length() != db.length()) return da.length() - db.length();
			int c = da.compareTo(db);
			if (c != 0) return c;
		}
		return 0;
	}

	// 보기 전환 / 잠금 버튼 아이콘 변경
	public void setBtnText() {
		// show calls this before onCreate has run for the first display, when the views are still
		// null. init calls it again once the views exist.
		if(mToggle != null){
			// Each icon is chosen from the current ScrapViewerData flag, for example the
			// image-view selector while web view is current.
			if(ScrapViewerData.getCurrentWebView()){
				mToggle.setBackgroundResource(R.drawable.docviewer_scrap_viewer_imgview_selector);
			} else {
				mToggle.setBackgroundResource(R.drawable.docviewer_scrap_viewer_webview_selector);
			}
		}
		if(mLock != null) {
			if(ScrapViewerData.getDisplayLock()){
				mLock.setBackgroundResource(R.drawable.docviewer_scrap_viewer_unlock_selector);
			} else {
				mLock.setBackgroundResource(R.drawable.docviewer_scrap_viewer_lock_selector);
			}
		}
	}

	public void setBackgroundUp(boolean bValue){
		// Does nothing until onCreate has bound mBgLayout. Passing true also adds 15dp of bottom
		// padding.
		if(mBgLayout != null){
			if(bValue){
				mBgLayout.setBackgroundResource(R.drawable.common_menu_bg_scrap_up);
				mBgLayout.setPadding(0, 0, 0, Tools.getPxFromDip(mContext, 15.0F));	// 하단 패딩 15 추가
			} else {
				mBgLayout.setBackgroundResource(R.drawable.common_menu_bg_scrap);
			}
		}
	}

	public View getRootLayout(){
		return findViewById(R.id.more_menu_root_layout);
	}
	
	@Override
	public void show()
	{
		// Refreshes both icons before each display, so they follow any change to ScrapViewerData
		// made while the menu was hidden.
		setBtnText();
		super.show();
	}
}
