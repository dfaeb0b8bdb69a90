/*
 * Dialog on a transparent theme that dims the screen behind it and offers share targets. onCreate
 * sets the dim, picks a layout by screen metrics and calls init, which wires three rows. Each row
 * closes the dialog and then passes KAKAO_SHARE, EXPORT_SHARE or EMAIL_SHARE to the CustomListener
 * set through setOnItemClickListener.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.Tools;

public class ShareDialog extends Dialog {

	// 공유하기 버튼 종류
	public static final int KAKAO_SHARE 		= 0;
	public static final int JOYN_SHARE 			= 1;
	public static final int EXPORT_SHARE 		= 2;
	public static final int EMAIL_SHARE 		= 3;
	public static final boolean TARGET_DEVICE_USIM_CHECK = true;

	private Context mContext;
	private LinearLayout mKakaoShare;
	private LinearLayout mOtherShare;
	private LinearLayout mEMailShare;
	
	private CustomListener mCustomDialogSelectListener;

	public ShareDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams(); 
		// Assigning flags replaces the default flags with FLAG_DIM_BEHIND alone, and dimAmount 0.5
		// darkens what lies behind the dialog by half.
		winLayoutParam.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		winLayoutParam.dimAmount = 0.5f;
		getWindow().setAttributes(winLayoutParam);
		// Exact 960x1280 at 320 dpi gets its own layout; anything else uses the default.
		if (Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 &&
			Tools.getDpi(mContext) == 320) {
			setContentView(R.layout.docviewer_share_dialog_1280x960);
		} else {
			setContentView(R.layout.docviewer_share_dialog);
		}
		init(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // A touch not consumed by any row dismisses the dialog.
	    cancel();
	    return false;
	}
	public void setOnItemClickListener(CustomListener setListener){
		mCustomDialogSelectListener = setListener;
	}

	private void init(Context context){
		mKakaoShare = (LinearLayout) findViewById(R.id.kakao_share);
		// The export_share row is the only one whose field name differs from its id; it reports
		// EXPORT_SHARE.
		mOtherShare = (LinearLayout) findViewById(R.id.export_share);
		mEMailShare = (LinearLayout) findViewById(R.id.email_share);
		mKakaoShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling before the null check closes the dialog even when no listener is set.
				cancel();
				if (mCustomDialogSelectListener != null) {
					mCustomDialogSelectListener.onSelectListItem(KAKAO_SHARE);
				}
			}
		});
		mOtherShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				if (mCustomDialogSelectListener != null) {
					mCustomDialogSelectListener.onSelectListItem(EXPORT_SHARE);
				}
			}
		});
		mEMailShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				if (mCustomDialogSelectListener != null) {
					mCustomDialogSelectListener.onSelectListItem(EMAIL_SHARE);
				}
			}
		});


		

	}

}
