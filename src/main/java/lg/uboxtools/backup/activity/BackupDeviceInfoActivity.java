/*
 * Shows the device model and which backup data types this device cannot handle. onCreate inflates
 * the layout and sets the fixed texts, then checkAllSupported walks the list data from
 * mBackupProcessManager and appends a display name for each unsupported entry to both the backup
 * and restore labels.
 */
package lg.uboxtools.backup.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupDeviceInfoActivity extends BackupActivity {
	TextView mBackupNotSupportText;
	TextView mRestoreNotSupportText;
	/**
	 * Starts as a single space that separates the label text from the list; items are appended as
	 * "name, ".
	 */
	private String mBackupNotSupport =  " ";
	private String mRestoreNotSupport = " ";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.backup_device_info);
		
        ImageView image = (ImageView) findViewById(R.id.backup_title_image);
        image.setImageResource(R.drawable.title_app_backup_manager);
		
		mBackupNotSupportText = (TextView) findViewById(R.id.backup_not_support);
		mBackupNotSupportText.setText(getString(R.string.backup_message_backup_not_support));
		mRestoreNotSupportText = (TextView) findViewById(R.id.restore_not_support);
		mRestoreNotSupportText.setText(getString(R.string.backup_message_restore_not_support));
		TextView deviceModelText = (TextView)findViewById(R.id.device_model);
		deviceModelText.setText("모델명 : " + Build.MODEL);
		checkAllSupported();
		
	}
	
	/**
	 * Only entries that are unsupported and whose title is not "button" are listed; known type
	 * keys are replaced by Korean display names and unknown keys appear raw. The final substring
	 * drops one trailing character: with one entry "x", the text goes from " " to " x, " and then
	 * to " x,", and with none, " " becomes empty.
	 */
	private void checkAllSupported(){
		ArrayList<BackupProcessManager.BackupListGroup> listgroup = mBackupProcessManager.getListData();
		for (int i=0 ; i<listgroup.size() ;i++){			
			LogUtil.e("Type : " + listgroup.get(i).getType());
			for (int j=0; j<listgroup.get(i).getListData().size(); j++){
				// The two ifs nest without braces, so both conditions must hold for an entry to be
				// added.
				if (!((BackupProcessManager.BackupListInfo) listgroup.get(i).getListData().get(j)).isSupported())
				if (!((BackupProcessManager.BackupListInfo) listgroup.get(i).getListData().get(j)).getTitle().equals("button")){					
					String type = ((BackupProcessManager.BackupListInfo) listgroup.get(i).getListData().get(j)).getType();
					if (type.equals("contact")){
						type = "주소록";
					}
					else if (type.equals("call")){
						type = "통화목록";
					}
					else if (type.equals("message")){
						type = "메세지";
					}
					else if (type.equals("calendar")){
						type = "캘린더";
					}
					else if (type.equals("bookmark")){
						type = "웹북마크";
					}
					else if (type.equals("app")){
						type = "앱";
					}
					mBackupNotSupport += type + ", ";
					
				}
			}
		}
		mBackupNotSupport = mBackupNotSupport.substring(0, mBackupNotSupport.length()-1);
		mBackupNotSupportText.setText(getString(R.string.backup_message_backup_not_support) + mBackupNotSupport);
		mRestoreNotSupportText.setText(getString(R.string.backup_message_restore_not_support) + mBackupNotSupport);
	}
}
