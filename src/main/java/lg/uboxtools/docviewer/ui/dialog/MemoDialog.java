/*
 * Collects a memo of up to 500 characters in a dimmed dialog and reports it through
 * OnDialogClickListener. A TextWatcher keeps the "n/500" counter current, rolls back or truncates
 * input that passes the limit, and enables OK only while the trimmed text is non-empty. OK passes
 * true with the trimmed memo, and Cancel passes false with an empty string. Both then dismiss the
 * dialog, so setDialogOnClickListener must be called before either button is pressed.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.util.Tools;

public class MemoDialog extends Dialog {
	private Context mContext;
	private TextView mMemoCount;
	private EditText mMemoEdit;
	private OnDialogClickListener mListener;
	private Toast mToast;
	private Button mMemoOkBtn;
	private final int MEMOMAXCOUNT = 500;
	/**
	 * Snapshot of the text taken in beforeTextChanged, used to roll back a single-character insert
	 * that would pass the limit.
	 */
	private String mPrevString;

	public interface OnDialogClickListener {
		public abstract void onClick(boolean getYes, String memoTxt);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch (id) {
			case R.id.docviewer_memo_dialog_ok:
				String memo = mMemoEdit.getText().toString().trim();
				// An all-blank memo only shows a toast: the return skips both the listener and
				// dismiss(), so the dialog stays open.
				if(memo == null || memo.length() <= 0){
					Toast.makeText(mContext, "텍스트를 입력 해 주세요", Toast.LENGTH_SHORT).show();
					return;
				}
				mListener.onClick(true, memo);
				break;
			case R.id.docviewer_memo_dialog_cancel:
				mListener.onClick(false, "");
				break;
			}
			dismiss();
		}

	};

	public MemoDialog(Context context) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
		init();
	}

	private void init() {
		
		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND with dimAmount 0.5 darkens the screen behind the dialog by half; the
		// soft keyboard opens with the dialog and the window pans rather than resizes.
		winLayoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		winLayoutParam.dimAmount = 0.5f;//dim 상태 변경	
		this.getWindow().setAttributes(winLayoutParam);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	

		// Only a 1280x960 screen at 320 dpi gets its own layout; every other display uses the
		// default one.
		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320)
			setContentView(R.layout.docviewer_memo_dialog_1280x960);
		else
			setContentView(R.layout.docviewer_memo_dialog);

		// View 객체 얻어오기
		mMemoCount = (TextView) findViewById(R.id.memo_count);
		mMemoEdit = (EditText) findViewById(R.id.docviewer_memo_dialog_edittext);
		
		// The watcher reads mMemoOkBtn, which is assigned further down, so no text may be set on
		// the field before init finishes.
		mMemoEdit.addTextChangedListener(new TextWatcher() {
			String strCur;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: with 500 characters, typing one more gives 501 with count 1, so the
				// 500-character snapshot is restored. Pasting 10 characters into 495 gives 505
				// with count 10, so the first 500 characters of the new text are kept. The setText
				// call re-enters this watcher, which then only updates the counter.
				if(s.length() > MEMOMAXCOUNT){
					if(count == 1)
						strCur = mPrevString;
					else
						strCur = s.toString().substring(0, MEMOMAXCOUNT);
					
					mMemoEdit.setText(strCur);
					mMemoEdit.setSelection(strCur.length());
					mMemoCount.setText(strCur.length() + "/" + MEMOMAXCOUNT);
					
					showToast("500자 이상 입력 불가");
				} else
					mMemoCount.setText(s.length() + "/" + MEMOMAXCOUNT);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mPrevString = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String memo = null;

				if(s != null)
					memo = s.toString().trim();

				if(memo != null && memo.length() > 0) {
					mMemoOkBtn.setEnabled(true);
					mMemoOkBtn.setTextColor(0xFF595959);
				} else {
					mMemoOkBtn.setEnabled(false);
					mMemoOkBtn.setTextColor(0xFFC9C9C9);
				}
			}
		});
		
		mMemoOkBtn = (Button) findViewById(R.id.docviewer_memo_dialog_ok);
		Button memoCancelBtn = (Button) findViewById(R.id.docviewer_memo_dialog_cancel);
		mMemoOkBtn.setOnClickListener(onClick);
		memoCancelBtn.setOnClickListener(onClick);
	}
	
	public void setMemo(String memo){
		mMemoCount = (TextView) findViewById(R.id.memo_count);
		mMemoEdit = (EditText) findViewById(R.id.docviewer_memo_dialog_edittext);
		mMemoEdit.setText(memo);
		// The full memo goes into the field and the watcher cuts anything past 500; the local copy
		// is cut the same way so the cursor and counter stay within the shortened text.
		if(memo.length() > MEMOMAXCOUNT)
			memo = memo.substring(0, MEMOMAXCOUNT);
		mMemoEdit.setSelection(memo.length());
		mMemoCount.setText(memo.length() + "/" + MEMOMAXCOUNT);
	}
	public void setDialogOnClickListener(OnDialogClickListener listener) {
		mListener = listener;
	}

	public void showToast(String msg) {
		// A single Toast instance is reused, so repeated over-limit input updates one message
		// rather than creating a new toast each time.
		if (mToast == null)
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		else
			mToast.setText(msg);
		mToast.show();
	}
}
