/*
 * Hidden settings screen with two single-choice lists: one sets BackupSettingManager's
 * all-supported flag and the other its static debug state. Each list starts checked at the row
 * matching the stored value, taps only record the chosen row, and the OK button writes both
 * values, shows a restart message and closes. Leaving the screen any other way discards the taps.
 */
package lg.uboxtools.backup.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;

public class BackupHiddenMenuActivity extends Activity {

	private Context mContext;
	private BackupSettingManager mSettingManager;

	/**
	 * Chosen rows of the two lists; for each setting, row 0 maps to false and row 1 to true.
	 */
	private int mPosition = 0;
	private int mDebugPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_hidden_menu);

		mContext = this;
		mSettingManager = BackupSettingManager.getInstance(this);

		ArrayAdapter<CharSequence> supportedAdapter = ArrayAdapter.createFromResource(
				this, R.array.backup_hidden_menu_supported, R.layout.backup_simple_list_item_single_choice);

		ArrayAdapter<CharSequence> debugAdapter = ArrayAdapter.createFromResource(
				this, R.array.backup_hidden_menu_debug, R.layout.backup_simple_list_item_single_choice);
		
		ListView supportedlist = (ListView) findViewById(R.id.supprted_list);
		ListView debuglist = (ListView) findViewById(R.id.debug_list);

		supportedlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		supportedlist.setItemsCanFocus(false);
		supportedlist.setAdapter(supportedAdapter);

		debuglist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		debuglist.setItemsCanFocus(false);
		debuglist.setAdapter(debugAdapter);

		TextView textView = (TextView)
			findViewById(R.id.current_supported);
		textView.setText("지원단말 정보 상용서버에서\n수신여부 설정");

		// The stored flag picks the initially checked row, so pressing OK without tapping writes
		// back the same values.
		if (mSettingManager.getAllSupported()){
			supportedlist.setItemChecked(1, true);
			mPosition = 1;
		}
		else{
			supportedlist.setItemChecked(0, true);
			mPosition = 0;
		}
		
		if (BackupSettingManager.getDebugState()){
			debuglist.setItemChecked(1, true);
			mDebugPosition = 1;
		}
		else{
			debuglist.setItemChecked(0, true);
			mDebugPosition = 0;
		}

		supportedlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){				
				mPosition = position;
			}
		});

		debuglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){				
				mDebugPosition = position;
			}
		});
		
		final Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A position other than 0 or 1 leaves that setting untouched, so extra rows in the
				// array resources would change nothing.
				if (mPosition == 0){
					mSettingManager.setAllSupported(false);
				}
				else if (mPosition == 1){
					mSettingManager.setAllSupported(true);
				}
				if (mDebugPosition == 0){
					BackupSettingManager.setDebugState(false);
				}
				else if (mDebugPosition == 1){
					BackupSettingManager.setDebugState(true);
				}		
				// The values are already saved at this point; this screen only shows the restart
				// message resource and does not reload anything itself.
				Toast.makeText(mContext, 
						mContext.getResources().getString(R.string.backup_message_restart_app), Toast.LENGTH_SHORT).show();			
				finish();
			}
		});
	}
	
}
