/*
 * Shows the home coaching page with a hand-drawn check box and a close button. Taps on the box
 * flip isCheck and its background; close stores false under AGAIN_HOME_GUIDE when checked and then
 * finishes the host activity.
 */
package lg.uboxtools.backup.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import lg.uboxtools.R;
import lg.uboxtools.backup.data.BackupSettingManager;

public class HomeCoachGuideFragment2 extends CommonFragment {
    /**
     * Its background is swapped by hand, and the close handler reads isCheck, not the CheckBox's
     * own checked state.
     */
    CheckBox backup_home_common_check;
    Button backup_bt_close;
    SharedPreferences sharedPrefer;
    SharedPreferences.Editor editor;
    
    private boolean isCheck = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coach_guide_home_fragment2, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        init(view);
    }
    
    private void init(View v) {
        
        backup_home_common_check = (CheckBox) v.findViewById(R.id.backup_home_common_check);
        // The unchecked drawable is set on every view creation, matching isCheck starting false.
        backup_home_common_check.setBackgroundResource(R.drawable.common_check_nor);
        backup_home_common_check.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               if(isCheck) {
                   backup_home_common_check.setBackgroundResource(R.drawable.common_check_nor);
                   isCheck = false;
               } else {
                   backup_home_common_check.setBackgroundResource(R.drawable.common_check_foc);
                   isCheck = true;
               }
            }
        
        });
        backup_bt_close = (Button) v.findViewById(R.id.backup_bt_close);
        backup_bt_close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                
                // An unchecked box leaves the stored AGAIN_HOME_GUIDE value as it was.
                if(isCheck) {
                    BackupSettingManager.getInstance(getActivity()).setCoachGuide("AGAIN_HOME_GUIDE", false);
                }
                
                // The activity finishes whether or not the box is checked.
                getActivity().finish();
            }
       });
        
    }
    
    
    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    public void onResume(){
        super.onResume();
    }
    
    public void onPause(){
        super.onPause();
    }
}
