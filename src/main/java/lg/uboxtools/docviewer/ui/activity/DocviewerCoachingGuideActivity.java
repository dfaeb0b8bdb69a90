/*
 * Shows a one-screen usage guide for the document viewer and records whether the user ticked its
 * checkbox. onCreate picks a layout from the display metrics, adds extra dp sizing for 800x480
 * screens, and wires a close button and a checkbox toggle. The toggle state lives in isCheck, and
 * onPause writes it to preferences under "DOCVIEWER_COACHING_GUIDE". The activity always hands
 * RESULT_OK back to its caller.
 */
package lg.uboxtools.docviewer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.docviewer.settings.PrefSetting;
import lg.uboxtools.docviewer.util.Tools;

public class DocviewerCoachingGuideActivity extends Activity {

	
	private ImageView mFirstImage;
	private ImageView mSecImage;
	private ImageView mThirdImage;
	private Button  mCloseBtn;
	private CheckBox mShowAgainCheckBox;
	/**
	 * The flag saved in onPause; the checkbox background drawable is switched by hand to mirror
	 * it.
	 */
	private boolean isCheck = false;
	private Bundle mExtraBundle;
	private final int HEIGHT_800 = 800; 
	private final int WIDTH_480 = 480;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The 1280x960 layout needs all three values to match, dpi included, so the same size at
		// another dpi gets the default layout.
		if(Tools.getDisplayHeight(this) == 1280 && Tools.getDisplayWidth(this) == 960 && Tools.getDpi(this) == 320){
			setContentView(R.layout.docviewer_coaching_guide_1280x960);
		}
		else{
			setContentView(R.layout.docviewer_coaching_guide);
		}
		
		mExtraBundle = new Bundle();
		// The result is RESULT_OK from creation onward, before the user does anything.
		setResult(RESULT_OK, new Intent());
		
		mFirstImage = (ImageView) findViewById(R.id.first_img);
		mSecImage = (ImageView) findViewById(R.id.sec_img);
		mThirdImage = (ImageView) findViewById(R.id.third_img);
		mCloseBtn = (Button) findViewById(R.id.coach_bt_close);
		mShowAgainCheckBox = (CheckBox)findViewById(R.id.coach_checkbox);
		
		/** 480 ?? 화면 대응 */
		if(Utils.getDisplayHeight(this) == HEIGHT_800 && Utils.getDisplayWidth(this) == WIDTH_480){
			
			// Only on an 800x480 display are these sizes overridden; each dp value is converted to
			// pixels for this device by Utils.getdpToPx before it is applied.
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) mFirstImage.getLayoutParams();
			params.height = Utils.getdpToPx(this, 343.2f);
			mFirstImage.setLayoutParams(params);
			
			params = (ViewGroup.LayoutParams) mSecImage.getLayoutParams();
			params.height = Utils.getdpToPx(this, 120f);
			mSecImage.setLayoutParams(params);

			params = (ViewGroup.LayoutParams) mShowAgainCheckBox.getLayoutParams();
			params.height = Utils.getdpToPx(this, 23.8f);
			params.width= Utils.getdpToPx(this, 23.8f);
			mShowAgainCheckBox.setLayoutParams(params);
			
			params = (ViewGroup.LayoutParams) mThirdImage.getLayoutParams();
			params.height = Utils.getdpToPx(this, 23.8f);
			params.width= Utils.getdpToPx(this, 81f);
			mThirdImage.setLayoutParams(params);
		
			params = (ViewGroup.LayoutParams) mCloseBtn.getLayoutParams();
			params.height = Utils.getdpToPx(this, 34.8f);
			params.width= Utils.getdpToPx(this, 114f);
			mCloseBtn.setLayoutParams(params);
			
		}
		
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The box always starts unticked because the saved preference is not read back here;
		// isCheck starts false to match.
		mShowAgainCheckBox.setBackgroundResource(R.drawable.common_check_nor);
		mShowAgainCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips isCheck and swaps the drawable between the normal and focused
				// check images.
				if(isCheck){
					mShowAgainCheckBox.setBackgroundResource(R.drawable.common_check_nor);
					isCheck = false;
				}else{
					mShowAgainCheckBox.setBackgroundResource(R.drawable.common_check_foc);
					isCheck = true;
				}
				
			}
		});

	}
	
	@Override
    public void onPause() {
        
        super.onPause();
        
        // This runs on every pause, so the choice is saved whether the guide is left by the close
        // button, by back, or by switching away.
        PrefSetting.setPrefValue(this, "DOCVIEWER_COACHING_GUIDE", isCheck);
        
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

}
