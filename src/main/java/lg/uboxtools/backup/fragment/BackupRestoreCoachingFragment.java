/*
 * Shows one page of a two-page coaching guide for backup or restore. onAttach reads page and type
 * back from the arguments, onCreateView picks a layout by screen size and page, and onViewCreated
 * hands the view to init. init sets the page images; on the second page it also slides a sub-image
 * in and wires a check box and close button. Pressing close while checked stores false for the
 * guide setting that matches the type, then finishes the host activity.
 */
package lg.uboxtools.backup.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lg.uboxtools.R;
import lg.uboxtools.backup.common.Utils;
import lg.uboxtools.backup.data.BackupSettingManager;

/**
 * Arguments come through the constructor and are kept in the arguments Bundle, so that a fragment
 * re-created by the framework gets them back. position 0 is the first page and any other value is
 * the second. type 0 means backup and 1 means restore.
 */
public class BackupRestoreCoachingFragment extends CommonFragment implements Animation.AnimationListener{
    /**
     * Replaced by the host activity in onAttach; the close button casts it to Activity to finish
     * it.
     */
    private Context context;
    private int position = 0;
    private int type;
    Animation animFadein ;
    LinearLayout mCheck;
    Button mClosebBtn;
    /**
     * Flipped by taps on mCheck and read only when close is pressed; it starts false whenever the
     * fragment is created.
     */
    private boolean isCheck = false;
    
    /**
     * Both values must match the Utils display height and width exactly to pick the 1280x960
     * layouts.
     */
    private final int OPIMUSVU3_SERISE_HEIGHT = 1280;
    private final int OPIMUSVU3_SERISE_WIDTH = 960;

    public BackupRestoreCoachingFragment() {
    }

    public BackupRestoreCoachingFragment(Context context, int position,
            int type) {
        this.context = context;
        this.position = position;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Needs the arguments set by the three-argument constructor; a fragment built with the
     * no-argument constructor and given no arguments has none to read.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attached activity replaces the constructor's context, so later Utils and settings
        // calls use the live host.
        context = activity;
        position = getArguments().getInt("position");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only height 1280 with width 960 matches; a screen reported as 960 high and 1280 wide
        // gets the default layouts.
        if (Utils.getDisplayHeight(context) == OPIMUSVU3_SERISE_HEIGHT && Utils.getDisplayWidth(context) == OPIMUSVU3_SERISE_WIDTH) {

            // Any position other than 0 inflates the second-page layout.
            if (position == 0)
                return inflater.inflate(R.layout.backup_restore_coaching_fragment1_1280x960,
                        container, false);
            else
                return inflater.inflate(R.layout.backup_restore_coaching_fragment2_1280x960,
                        container, false);
        } else {

            if (position == 0)
                return inflater.inflate(R.layout.backup_restore_coaching_fragment1, container,
                        false);
            else
                return inflater.inflate(R.layout.backup_restore_coaching_fragment2, container,
                        false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View v) {
        // Position 0 sets only the main image; position 1 sets both second-page images and the
        // controls. A type other than 0 or 1 leaves the image backgrounds unset.
        if (position == 0) {
            ImageView mainImage = (ImageView) v.findViewById(R.id.main_image);

            if (type == 0) {
                mainImage.setBackgroundResource(R.drawable.app_backup_info_01);
            } else if (type == 1) {
                mainImage.setBackgroundResource(R.drawable.app_restore_info_01);
            }
        } else if (position == 1) {
            ImageView sec_mainImage = (ImageView) v.findViewById(R.id.second_main_image);
            ImageView sec_subImage = (ImageView) v.findViewById(R.id.second_sub_image);

            if (type == 0) {
                sec_mainImage.setBackgroundResource(R.drawable.app_backup_info_03);
                sec_subImage.setBackgroundResource(R.drawable.app_backup_info_03_slide);
            } else if (type == 1) {
                sec_mainImage.setBackgroundResource(R.drawable.app_restore_info_03);
                sec_subImage.setBackgroundResource(R.drawable.app_restore_info_03_slide);
            }

            // A 480 by 320 screen in either orientation gets fixed image sizes in dp, converted to
            // pixels by Utils.getdpToPx.
            if ((Utils.getDisplayHeight(context) == 480 && Utils.getDisplayWidth(context) == 320)
                    || (Utils.getDisplayHeight(context) == 320 && Utils.getDisplayWidth(context) == 480)) {

                ViewGroup.LayoutParams params = sec_mainImage.getLayoutParams();

                params.height = Utils.getdpToPx(context, (float) 168.96);
                params.width = Utils.getdpToPx(context, (float) 218.24);
                sec_mainImage.setLayoutParams(params);

                // params now holds the sub-image's own layout params, so the width and height
                // above are not shared with the main image.
                params = sec_subImage.getLayoutParams();
                params.height = Utils.getdpToPx(context, (float) 172.00);
                params.width = Utils.getdpToPx(context, (float) 218.24);

                sec_subImage.setLayoutParams(params);
            }

            // The sub-image is made visible before the bottom-to-up animation starts; the listener
            // callbacks below do nothing.
            animFadein = AnimationUtils.loadAnimation(context, R.anim.docviewer_bottomtoup);
            animFadein.setAnimationListener(this);
            sec_subImage.setVisibility(View.VISIBLE);
            sec_subImage.startAnimation(animFadein);
            mCheck = (LinearLayout) v.findViewById(R.id.backup_home_common_check);
            
            // Each new view starts unchecked; the drawable and isCheck change together in the
            // click handler so they stay in step.
            mCheck.setBackgroundResource(R.drawable.common_check_nor);
            mCheck.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                   if(isCheck) {
                       mCheck.setBackgroundResource(R.drawable.common_check_nor);
                       isCheck = false;
                   } else {
                       mCheck.setBackgroundResource(R.drawable.common_check_foc);
                       isCheck = true;
                   }
                }
            
            });
            mClosebBtn = (Button) v.findViewById(R.id.backup_bt_close);
            mClosebBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Only a checked box writes the setting, storing false under the key for the
                    // current type; unchecked leaves the stored value as it was.
                    if(isCheck) {
                        if(type == 0) {
                            BackupSettingManager.getInstance(context).setCoachGuide("AGAIN_BACKUP_GUIDE", false);
                        } else if (type == 1) {
                            BackupSettingManager.getInstance(context).setCoachGuide("AGAIN_RESTORE_GUIDE", false);
                        }
                    }
                    
                    ((Activity)context).finish();
                }
            });
        }

    }

    /**
     * Required by AnimationListener; animation end, repeat and start cause no action.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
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
