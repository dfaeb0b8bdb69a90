/*
 * Creates a new scrap tag or renames an existing one, limiting the name to 20 bytes in KSC5601,
 * and returns the result through CustomListener.onAddNewTagListener. The constructor fixes the
 * mode and, for edits, the tag's colour code. setTagName must run before onCreate, because init
 * reads the name at that point. The TextWatcher enables Save and the clear button only for
 * non-blank text and rolls back input over the byte limit. On Save, a new tag gets a colour code
 * derived from how many user tags exist, while an edited tag keeps its own.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.data.UserTagListData;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class ScrapNewTagDialog extends Dialog implements View.OnClickListener{

	public static final int CANCEL = 0;
	public static final int SAVE = 1;
	/**
	 * The limit counts bytes, not characters: in KSC5601 a Hangul syllable takes 2 bytes and an
	 * ASCII character 1, so ten syllables or twenty letters fit.
	 */
	public static final int TAG_NAME_MAX_BYTE = 20;

	private Context mContext;
	private boolean mIsNewTagDialog;
	private String mTagColor;
	private ImageView mNewTagImage;
	private EditText mNewTagNameEditTxt;
	private Button mNewTagSaveBtn;
	private Button mNewTagCancelBtn;
	private Button mNewTagEditCancelBtn;
	private UserTagListData mUserTagListData;
	private CustomListener mCustomListener;
	private String mTagName;
	private String mFullTitle;
	private String mPreviousTitle;
	/**
	 * Number of shared tag entries that have a user_tag_id. It is computed in init for new tags
	 * and reused by onClick, so the saved colour matches the icon shown.
	 */
	private int mUserTagSize;


	public ScrapNewTagDialog(Context context, boolean bIsNewTag, String color) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
		mIsNewTagDialog = bIsNewTag;
		mTagColor = color;
	}

	public void setOnClickListener(CustomListener listener){
		mCustomListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320)
			setContentView(R.layout.docviewer_scrap_new_tag_dialog_1280x960);
		else
			setContentView(R.layout.docviewer_scrap_new_tag_dialog);
		
		init(getContext());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	private void init(Context context){
		mUserTagListData = UserTagListData.getInstance();
		
		TextView newTagTitle = (TextView)findViewById(R.id.newtag_title);
		mNewTagImage = (ImageView)findViewById(R.id.tagImage);
		mNewTagNameEditTxt = (EditText)findViewById(R.id.newTag_Name);
		mNewTagEditCancelBtn = (Button)findViewById(R.id.newtag_x);
		mNewTagSaveBtn = (Button)findViewById(R.id.newTag_save);
		mNewTagCancelBtn = (Button)findViewById(R.id.newTag_cancel);
		// Save starts disabled and the clear button hidden; setting a prefilled name below runs
		// the watcher, which turns both on.
		mNewTagSaveBtn.setEnabled(false);
		mNewTagEditCancelBtn.setVisibility(View.GONE);
		mNewTagNameEditTxt.addTextChangedListener(mTextWatcher);
		
		if(mIsNewTagDialog){
			newTagTitle.setText("새 태그");
		}else{
			newTagTitle.setText("태그 이름 편집");
		}
		
		if(mTagName != null && mTagName.length() > 0){
			mNewTagNameEditTxt.setText(mTagName);
			byte[] getbyte = null;
			try {
				getbyte = mTagName.getBytes("KSC5601");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The watcher cuts a prefilled name that is over the limit during setText, so the
			// cursor offset from Tools.strCut is clamped to the field's actual length to stay in
			// range.
			if(getbyte != null && getbyte.length > TAG_NAME_MAX_BYTE) {
				String tanName = Tools.strCut(mTagName, null , TAG_NAME_MAX_BYTE, 0, true, true);
				mNewTagNameEditTxt.setSelection(Math.min(tanName.length(), mNewTagNameEditTxt.length()));
			} else
				mNewTagNameEditTxt.setSelection(mTagName.length());
			mNewTagEditCancelBtn.setVisibility(View.VISIBLE);
		}else{
			mNewTagSaveBtn.setTextColor(0xFFC9C9C9);
		}
		mNewTagEditCancelBtn.setOnClickListener(this);
		mNewTagSaveBtn.setOnClickListener(this);
		mNewTagCancelBtn.setOnClickListener(this);
		
		if(mIsNewTagDialog){
			// The shared list always holds the 15 colour slots; the user's tags are the slots with an id.
			for(UserTagListResponse.UserTagList tag : mUserTagListData.getUserTagList()){
				if(tag.user_tag_id != null) {
					mUserTagSize++;
				}
			}
			// Example: with 3 user tags the icon is scrap_icon_big_04; from 9 tags on, every new
			// tag shows scrap_icon_big_10.
			if(mUserTagSize < 9){
				int tagImage = mContext.getResources().getIdentifier("scrap_icon_big_0"+Integer.toString(mUserTagSize+1), "drawable", mContext.getPackageName());
				mNewTagImage.setBackgroundResource(tagImage);
			}else{
				mNewTagImage.setBackgroundResource(R.drawable.scrap_icon_big_10);
			}
		}else{
			int tagImage = 0;
			// The first four characters of the colour code are dropped, so "FF0004" maps to
			// scrap_icon_big_04, the same code form onClick builds for new tags. A null or
			// too-short code, or one with no matching drawable, leaves tagImage at 0, which clears
			// the background.
			if(mTagColor != null && mTagColor.length() > 4){
				String tagColor = mTagColor.substring(4);
				tagImage = mContext.getResources().getIdentifier("scrap_icon_big_"+tagColor, "drawable", mContext.getPackageName());
			}
			mNewTagImage.setBackgroundResource(tagImage);
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Trimmed text from before the change, used as the rollback value when new text passes
			// the limit.
			mPreviousTitle = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Size is measured on the trimmed text, so leading and trailing spaces neither
				// enable Save nor count toward the limit.
				int size = s.toString().trim().getBytes("KSC5601").length;
				if(size >0 ){
					mNewTagSaveBtn.setEnabled(true);
					mNewTagSaveBtn.setTextColor(0xFF595959);
					mNewTagEditCancelBtn.setVisibility(View.VISIBLE);
				}else{
					mNewTagSaveBtn.setEnabled(false);
					mNewTagSaveBtn.setTextColor(0xFFC9C9C9);
					mNewTagEditCancelBtn.setVisibility(View.GONE);
				}
				LogUtil.d("size : " + size + "byte");
				// If the previous text was under the limit, it is replaced by the longest prefix
				// of the new text that fits in 20 bytes. Pasting the alphabet into an
				// empty field keeps "abcdefghijklmnopqrst". Otherwise the previous text is
				// restored. setText runs the watcher again, now within the limit.
				if(size > TAG_NAME_MAX_BYTE){
					Toast.makeText(mContext, "입력할 수 있는 최대 글자수(20byte)를 초과하셨습니다", Toast.LENGTH_SHORT).show();
					// Example: the previous text is ten Hangul syllables, exactly 20 bytes. Typing
					// one more gives 22 bytes, which fails this strict test, so the ten syllables
					// are restored.
					if(mPreviousTitle.getBytes("KSC5601").length < TAG_NAME_MAX_BYTE){
						// keep the longest prefix that still fits in the byte limit
						for(int i = 0; i <= s.toString().trim().length() && s.toString().trim().substring(0, i).getBytes("KSC5601").length <= TAG_NAME_MAX_BYTE; i ++){
							mPreviousTitle = s.toString().trim().substring(0, i);
						}
					}
					mNewTagNameEditTxt.setText(mPreviousTitle);
					mNewTagNameEditTxt.setSelection(mNewTagNameEditTxt.length());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	};
	
	public void setTagName(String tagName){
		this.mTagName = tagName;
	}

	@Override
	public void onClick(View v) {
		String tagName;
		String iconTagColor = "";
		String tmpColor ="";

		switch (v.getId()) {
		case R.id.newtag_x:
			// Clearing the text runs the watcher, which disables Save and hides this button again.
			mNewTagNameEditTxt.setText("");
			break;
		case R.id.newTag_save:

			tagName = mNewTagNameEditTxt.getText().toString().trim();

			if(tagName != null && tagName.length() > 0){
				if(mIsNewTagDialog){

					// Example: with 3 user tags the code is "FF0004"; with 9 or more it is
					// "FF0010".
					if(mUserTagSize < 9){
						tmpColor = "0" + Integer.toString(mUserTagSize + 1);
					} else {
						tmpColor = "10";
					}
					iconTagColor = "FF00" + tmpColor;

					// Neither branch dismisses the dialog. The listener receives SAVE with the
					// name and colour, and receives CANCEL with nulls when the user cancels, so
					// closing the dialog is left to it.
					mCustomListener.onAddNewTagListener(SAVE, null, tagName, iconTagColor);
				}else{
					iconTagColor = mTagColor;
					mCustomListener.onAddNewTagListener(SAVE, null, tagName, iconTagColor);
				}
			}else{
				Toast.makeText(mContext, "텍스트를 입력 해 주세요.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.newTag_cancel:
			mCustomListener.onAddNewTagListener(CANCEL, null, null, null);
			break;
		default:
			break;
		}
	}
}
