/*
 * Lets the user write a short message of up to 20 characters and returns it to the caller under
 * the key "KAKAOMSG". The hint shows a default text, or the title passed in, and that same text is
 * sent when the field is left empty. A TextWatcher keeps a snapshot of the last text within the
 * limit and puts it back when an edit goes over. A counter shows the current length. Cancel shows
 * a toast and closes without setting a result.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lg.uboxtools.R;

public class KakaoTalkMsgActivity extends Activity {
	
	private EditText mKakaoMsgEdit;
	private TextView mKakaoMsgCountTextView;
	private Button mKakaoOkBtn;
	private Button mKakaoCancelBtn;
	private Bundle mExtraBundle;
	private Toast mToast;
	private String mPreString;
	/**
	 * Serves both as the hint and as the fallback message on OK.
	 */
	private String DEFAULTMSG = "★U+Box Document";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docviewer_kakao_talk_msg);
		
		String title = this.getIntent().getStringExtra("EXTRA_SCRAP_TITLE");
		// keep the built-in default message when no title is passed
		if(title != null){
			DEFAULTMSG = title;
		}
		mExtraBundle = new Bundle();
		mKakaoMsgCountTextView = (TextView)findViewById(R.id.kakao_msg_count);
		mKakaoMsgEdit = (EditText)findViewById(R.id.kakao_msg_edit);
		mKakaoMsgEdit.setEllipsize(TextUtils.TruncateAt.END);
		// The hint is parsed as HTML, but the counter counts raw characters, so a title
		// "<b>ab</b>" shows as bold "ab" yet counts 9/20.
		mKakaoMsgEdit.setHint(Html.fromHtml(DEFAULTMSG));
		// With the built-in default, this shows "15/20", the length of the text an empty field
		// would send.
		mKakaoMsgCountTextView.setText(""+DEFAULTMSG.length()+"/20");
		mKakaoMsgEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
				// The 20-character limit is enforced after the edit by restoring mPreString. The
				// restored text is at most 20 long, so the watcher pass that setText triggers does not
				// revert again.
				if(mKakaoMsgEdit.length() > 20){
					showToast("20자 이상 입력 불가능 합니다.");
					mKakaoMsgEdit.setText(mPreString);
					mKakaoMsgEdit.setSelection(mKakaoMsgEdit.length());
				}
				// After a revert the length is at most 20, so the counter never shows more than
				// 20.
				if(mKakaoMsgEdit.length() <= 0){
					mKakaoMsgCountTextView.setText(""+DEFAULTMSG.length()+"/20");
				}else{
					mKakaoMsgCountTextView.setText(""+mKakaoMsgEdit.length()+"/20");
				}
				// Keeps the cursor at the end after the field's text changes.
				if(mKakaoMsgEdit.length() > 1){
					mKakaoMsgEdit.setSelection(mKakaoMsgEdit.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				// Keep the last text within the limit before each edit.
				if(s.length() <= 20){
					mPreString = s.toString();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				// The snapshot is also taken at exactly 20 characters, the last state within the
				// limit.
				if(mKakaoMsgEdit.length() == 20){
					mPreString = s.toString();
				}
				
			}
			
		});
		
		mKakaoOkBtn = (Button)findViewById(R.id.btn_kakao_ok);
		mKakaoOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String msg = mKakaoMsgEdit.getText().toString();
				
				// An empty field sends DEFAULTMSG.
				if(msg == null || msg.length() <= 0){
					msg = DEFAULTMSG;
				}
				// Typed text is held to 20 by the watcher, so this cut mainly catches a long
				// title; a 25-character title is sent as its first 20.
				if(msg.length() > 20){
					msg = msg.substring(0, 20);
				}
				
				mExtraBundle.putString("KAKAOMSG", msg);
				intent.putExtras(mExtraBundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mKakaoCancelBtn = (Button)findViewById(R.id.btn_kakao_cancel);
		mKakaoCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No setResult call is made here, so the caller gets the Activity default,
				// RESULT_CANCELED, with no data.
				showToast("보내기가 취소 되었습니다.");
				finish();
			}
		});
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing a second toast.
	 */
	public void showToast(String msg){
		if(mToast == null){
			mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(msg);
		}
		mToast.show();
	}

}
