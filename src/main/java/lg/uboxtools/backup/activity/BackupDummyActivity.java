/*
 * Forwards straight to BackupMainActivity, passing the last backup type stored by
 * BackupSettingManager as the "backup_type" extra, then finishes so it never stays on screen.
 * onNewIntent runs the same forwarding, so a launch that reaches an existing instance is also
 * passed on.
 */
package lg.uboxtools.backup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupDummyActivity extends Activity
{
	Context mContext;
	private int mType;
	
	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_dummy);
		
		mContext = this;
		
		mType = BackupSettingManager.getInstance(mContext).getLastBackupType();
		
		startBackupMainActivity();
	}
	
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// mContext was set in onCreate, which runs before any onNewIntent call.
		mType = BackupSettingManager.getInstance(mContext).getLastBackupType();
		
		startBackupMainActivity();
    }
	
	private void startBackupMainActivity()
	{
		Intent intent = new Intent(mContext,BackupMainActivity.class);
		intent.putExtra("backup_type", mType);
		LogUtil.d("################ type : " + mType);
		// NEW_TASK with CLEAR_TOP removes any activities above an existing BackupMainActivity in
		// its task rather than stacking them under a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
