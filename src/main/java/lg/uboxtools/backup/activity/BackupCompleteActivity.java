/*
 * Builds the restore summary screen shown after a restore finishes. onCreate writes a storage
 * usage line from Utils. It then reads the shared RestoreComplete object from BackupActivity's
 * process manager and fills three areas: data and media results go into existing child text views
 * of two layouts, and app results go into rows inflated into a third. Data and media entries are
 * first put into a fixed category order, and each entry's complete type code picks its status
 * message. Both the OK button and onDestroy empty the shared result lists.
 */
package lg.uboxtools.backup.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupProcessManager;
import lg.uboxtools.backup.data.BackupProcessManager.RestoreComplete;
import lg.uboxtools.backup.data.BackupProcessManager.RestoreCompleteAppInfo;
import lg.uboxtools.backup.data.BackupProcessManager.RestoreCompleteInfo;

public class BackupCompleteActivity extends BackupActivity {
    
    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        
        setContentView(R.layout.backup_complete);
        ImageView title = (ImageView )findViewById(R.id.backup_title_image);
        if(title != null) title.setImageResource(R.drawable.title_restore_complete);

        // Used space is derived as total minus available, so a 16 GB device with 4 GB free reports
        // 12 GB used.
        long maxSize = Utils.getTotalInternalMemorySize();
        long space = Utils.getAvailableMemorySize();
        setSpaceText(space, maxSize, maxSize  - space);
        
        
        setCompleteInfo();
        
        RelativeLayout bottomButton = (RelativeLayout)findViewById(R.id.common_bottom_button);
        bottomButton.setVisibility(View.VISIBLE);
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.common_button_type_one);
        buttonLayout.setVisibility(View.VISIBLE);
        
        Button button=(Button)findViewById(R.id.common_button_one);
        button.setText(R.string.backup_button_name_ok);
        button.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Releases the wake lock held through Utils before clearing the results and
                // closing, so leaving via OK does not keep it held.
                Utils.releaseWakeLock();
                BackupActivity.mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
                finish();
            }
        });
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared results again here, because onDestroy also runs when the screen is
        // left without pressing OK.
        mBackupProcessManager.getRestoreCompleteInfo().removeAllListData();
    }



    private void setSpaceText(long space, long spaceAll, long scpaceUse) {

        TextView spaceView = (TextView) findViewById(R.id.backup_space);

        if (spaceView != null) {

            // Arguments are passed as available, used, total, matching the order of the
            // placeholders in the resource string.
            String msg = getString(R.string.backup_default_phone_space,
                    Utils.getSizeString(space),Utils.getSizeString(scpaceUse),Utils.getSizeString(spaceAll));

            spaceView.setText(msg);
        }

    }
    
    private void setCompleteInfo() {
        // This is the same RestoreComplete instance that the OK handler and onDestroy empty, so it
        // must be read before either of them runs.
        RestoreComplete completeInfo = mBackupProcessManager.getRestoreCompleteInfo();
        
        // 1. 연락처, 통화, 메시지, 캘린더, 북마크 완료 Info 처리
        LinearLayout dataLayout = (LinearLayout)findViewById(R.id.group_data_text);
        // The type strings "data" and "media" select which fixed category order getResultListSort
        // applies.
        setCompleteInfoView(dataLayout, completeInfo.getDataList(), "data");
        
        // 2. 사진, 동영상, 음악 완료 Info 처리
        LinearLayout mediaLayout = (LinearLayout)findViewById(R.id.group_media_text);
        setCompleteInfoView(mediaLayout, completeInfo.getMediaList(), "media");

        // 3. 어플라이케이션 완료 Info 처리
        LinearLayout appLayout = (LinearLayout)findViewById(R.id.group_app_text);
        List<RestoreCompleteAppInfo> list = completeInfo.getAppList();

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Collects the names of successfully installed apps, each followed by a comma.
        String completeAppinstall = "";
        View convertView = null;

        TextView title = null;
        TextView description = null;

        int position = 0;
        // Successfully installed apps are joined into a single row
        for(int i=0; i<list.size(); i++) {
            RestoreCompleteAppInfo info = list.get(i);
            // A fresh row is inflated on every pass, but only the row and text views from the last
            // pass remain after the loop; the joined success row uses those.
            convertView = inflater.inflate(R.layout.list_backup_default, null);

            title = (TextView)convertView.findViewById(R.id.listItem_title);
            description = (TextView)convertView.findViewById(R.id.listItem_description);

            if (info.getCompleteType() == 0) {
                completeAppinstall = completeAppinstall + info.getTitle() + ",";
            }
        }

        // True once at least one app has type 0; the trailing comma is cut off, so "A,B," becomes
        // "A,B".
        if( !completeAppinstall.equals("") ||  completeAppinstall.length() > 0) {
            title.setText(completeAppinstall.substring(0,completeAppinstall.length() - 1));
            description.setText("설치완료");
            // Position 0 keeps the joined success row on top, with failure rows added below it in
            // list order.
            appLayout.addView(convertView, position);
            position++;
        }

        // Each failed app gets its own row with the failure reason
        for(int i=0; i<list.size(); i++) {
            RestoreCompleteAppInfo info = list.get(i);
            convertView = inflater.inflate(R.layout.list_backup_default, null);

            TextView title1 = (TextView)convertView.findViewById(R.id.listItem_title);
            TextView description1 = (TextView)convertView.findViewById(R.id.listItem_description);

            String msg = "";

            // Type 0 apps were already joined above. Codes 4, 5, 7 and 6 get specific reasons, and
            // any other non-zero code gets the generic failure text.
            if(info.getCompleteType() != 0) {
                if (info.getCompleteType() == 4) {
                    msg = "네트워크 오류로 설치 중단";
                } else if (info.getCompleteType() == 5) {
                    msg = "Google ID 불일치로 설치 불가";
                } else if (info.getCompleteType() == 7) {
                    msg = getString(R.string.backup_message_uplusinstall_fail);
                } else if (info.getCompleteType() == 6) {
                    msg = "설치 오류로 설치 중단";
                } else {
                    msg = "기타 오류로 인한 실패";
                }

                title1.setText(info.getTitle());
                description1.setText(msg);
                appLayout.addView(convertView, position);
                position++;
            }
        }
        }

    
    /**
     * For each category in the fixed order, takes the first entry whose type matches. For example,
     * [message, contact, contact] yields [contact, message]. Entries of other types and later
     * duplicates are dropped, and any type argument other than "data" or "media" gives an empty
     * result.
     */
    private ArrayList<RestoreCompleteInfo> getResultListSort(List<RestoreCompleteInfo> list, String type) {
        ArrayList<String> sort = new ArrayList<String>();
        
        if (type.equals("data")) {
            sort.add("contact");
            sort.add("call");
            sort.add("message");
            sort.add("calendar");
            sort.add("bookmark");
        } else if (type.equals("media")) {
            sort.add(mBackupProcessManager.MEDIA_TYPE_PHOTO);
            sort.add(mBackupProcessManager.MEDIA_TYPE_VIDEO);
            sort.add(mBackupProcessManager.MEDIA_TYPE_MUSIC);
        }
        
        ArrayList<RestoreCompleteInfo> result = new ArrayList<RestoreCompleteInfo>();
        
        for (int i=0;i < sort.size(); i++) {
            for (int j=0; j < list.size(); j++) {
                RestoreCompleteInfo info = list.get(j);
                
                if (sort.get(i).equals(info.getType())) {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }
    
    
    private void setCompleteInfoView(LinearLayout layout, List<RestoreCompleteInfo> dataList, String type) {
        // A null list or a missing layout leaves the section untouched.
        if(dataList == null || layout == null) return;
        
        int position = 0;
        ArrayList<RestoreCompleteInfo> list = getResultListSort(dataList, type);
        
        for(int i=0; i<list.size(); i++) {
            RestoreCompleteInfo info = list.get(i);
            
            // Entries titled "button" are skipped without advancing position, so they do not use
            // up a child text view.
            if(info.getTitle().equals("button")) continue;

            // Messages go into the layout's existing children by index. If the layout has fewer
            // children than entries, getChildAt returns null and that message is not shown.
            TextView view = (TextView)layout.getChildAt(position);

            String msg = "";

            // Code 0 shows the restored counts. Codes 1 to 4 and 8 show fixed status texts, and
            // every other code shows the generic failure text.
            if (info.getCompleteType() == 0) {
                // Formats the maximum count first and the restored count second, for example 120
                // then 118 for 118 of 120 items restored.
                msg = info.getTitle() + String.format(" : %d개 중 %d개 복원 완료", info.getMaxCount(), info.getCount());
            } else if (info.getCompleteType() == 1) {
                msg = info.getTitle() + String.format(" : %s", "복원 취소");
            } else if (info.getCompleteType() == 2) {
                msg = info.getTitle() + String.format(" : %s", "복원 할 데이터 없음");
            } else if (info.getCompleteType() == 3) {
                msg = info.getTitle() + String.format(" : %s", "미 지원 단말로 복원 불가");
            } else if (info.getCompleteType() == 4) {
                msg = info.getTitle() + String.format(" : %s", "네트워크 오류로 인한 실패");
            } else if (info.getCompleteType() == 8) {
                msg = info.getTitle() + String.format(" : %s", "백업된 데이터가 없어 복원 불가");
            } else {
                msg = info.getTitle() + String.format(" : %s", "기타 오류로 인한 실패");
            }

            if(view != null) view.setText(msg);
            position++;
        }
    }

}
