/*
 * Shows device information and backup support: the model name and OS release, the items this model
 * cannot back up or restore, and an O/X table for up to four other models. Support data comes from
 * the settings manager. If the current model has no entry, one is added with the five data types
 * unsupported and apps supported. Item titles are resolved through the process manager's group
 * list, and table cells are found by resource names built at run time.
 */
package lg.uboxtools.backup.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupSettingManager;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupSupportActivity extends BackupActivity {
	private ArrayList<BackupSettingManager.SupportInfo> mOtherSupportedList = new ArrayList<BackupSettingManager.SupportInfo>();
	private String mModelName = Build.MODEL;
	
	/**
	 * Number of other models the layout has columns for; further entries in the support list are
	 * not shown.
	 */
	private final int SUPPORTLISTSIZE = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView title = (ImageView) findViewById(R.id.backup_title_image);
		if(title != null){
			title.setBackgroundResource(R.drawable.title_device_info);
		}
		setMyDeviceSupportInfo();
	}

	private void setMyDeviceSupportInfo(){
		BackupSettingManager.SupportInfo supportInfo = mSettingManager.getSupportedInfo(mModelName);
		String supportedBackupRestore = "";
		TextView myModel =(TextView) findViewById(R.id.mydevice_model); 
		myModel.setText("-모델이름 : "+mModelName);
		
		TextView myOSVersion = (TextView) findViewById(R.id.mydevice_os);
		myOSVersion.setText("-OS 버전 : "+Build.VERSION.RELEASE);
		
		TextView NotBackupText = (TextView) findViewById(R.id.mydevice_backup);
		TextView NotRestoreText = (TextView) findViewById(R.id.mydevice_restore);
		
		
		// Registers a default entry, so the rest of the method always has a support list to walk.
		if(supportInfo == null){
			supportInfo = mSettingManager.addSupportInfo(mModelName);
			supportInfo.addSupportDataInfo("data", "contact", false);
			supportInfo.addSupportDataInfo("data", "call", false);
			supportInfo.addSupportDataInfo("data", "message", false);
			supportInfo.addSupportDataInfo("data", "calendar", false);
			supportInfo.addSupportDataInfo("data", "bookmark", false);
			supportInfo.addSupportDataInfo("app", "app", true);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.group_data_text);
	    List<BackupSettingManager.SupportDataInfo> list = supportInfo.getSupportList();
	    
		for(int i = 0; i < list.size(); i++){
			BackupSettingManager.SupportDataInfo info = list.get(i);
			// Maps the item's group type to a group index, then finds the item by its type to get
			// its display title.
			int groupPosition = mBackupProcessManager.getListGroupIndex(list.get(i).getGroupType());
			BackupProcessManager.BackupListGroup group = (BackupProcessManager.BackupListGroup) mBackupProcessManager.getListData().get(groupPosition);
			if(group != null){
				BackupProcessManager.BackupListInfo backupInfo = group.getBackupInfo(list.get(i).getType());
				if(backupInfo != null){
				    StringBuffer text = new StringBuffer();
				    text.append(backupInfo.getTitle());
				    text.append(" : ");
				    // Collect the titles of unsupported items
				    if(!info.isSupported()){
				    	// Each unsupported title is appended with a trailing ", ", giving for
				    	// example "A, B, ".
				    	supportedBackupRestore = supportedBackupRestore + backupInfo.getTitle() + ", ";
				    }
				}
			}
	    }		
		// Cutting the last two characters turns "A, B, " into "A, B"; with nothing collected, the
		// text becomes "없음". The same list is shown for both backup and restore.
		if(supportedBackupRestore.length() > 2){
			NotBackupText.setText("- 백업 불가능한 항목 : "+ supportedBackupRestore.substring(0, supportedBackupRestore.length() -2));
			NotRestoreText.setText("- 복원 불가능한 항목 : "+ supportedBackupRestore.substring(0, supportedBackupRestore.length()-2));
		}else{
			supportedBackupRestore = "없음";
			NotBackupText.setText("- 백업 불가능한 항목 : "+ supportedBackupRestore);
			NotRestoreText.setText("- 복원 불가능한 항목 : "+ supportedBackupRestore);
		}
		
	    setOtherSupportList();
	}
	
	private void setOtherSupportList(){
		List<BackupSettingManager.SupportInfo> supportedList = mSettingManager.getSupportedList();
		int maxOfSupportList;
		
		// Takes the smaller of the list size and 4, so a list of 6 models fills four columns and a
		// list of 2 fills two.
		if(supportedList.size() > SUPPORTLISTSIZE){
			maxOfSupportList = SUPPORTLISTSIZE;
		}else{
			maxOfSupportList = supportedList.size();
		}
		
		for(int i = 0; i < maxOfSupportList; i++){
			mOtherSupportedList.add(supportedList.get(i));
			
			// Views are looked up by generated id names, e.g. model_name_01
			String name = "model_name_0"+ (i+1);
			
			// getIdentifier resolves the built name to an id at run time, so the layout must
			// define model_name_01 to model_name_04 for this lookup to find a view.
			int resID = getApplicationContext().getResources().getIdentifier(name, "id", getPackageName());
            
			LogUtil.e("resID : "+resID);
			LogUtil.e("name : "+name);
			
            TextView modelName = (TextView)findViewById(resID);
            
		    modelName.setText(supportedList.get(i).getModelName());
		}
		
		
		for(int i = 0; i < mOtherSupportedList.size(); i++){
			List<BackupSettingManager.SupportDataInfo> info = mOtherSupportedList.get(i).getSupportList();
			for(int j = 0; j < info.size(); j++){
				// For the second model and type "call", this builds "model_call_02". App entries
				// are skipped, so only data types need cells.
				String name = "model_"+info.get(j).getType()+"_0"+ (i+1);
				if(!info.get(j).getType().equals("app")){
					
					int resID = getApplicationContext().getResources().getIdentifier(name, "id", getPackageName());
		            
					LogUtil.e("name : model_"+info.get(j).getType()+"_0"+ (i+1));
					
		            TextView data = (TextView)findViewById(resID);
		            
		            LogUtil.e("resID : "+resID);
		            LogUtil.e("data : "+data);
		            
					// Supported items show O, and unsupported ones show X.
					if(info.get(j).isSupported()){
						data.setText("O");
					}else{
						data.setText("X");
					}
				}
			}
		}		
	}
}
