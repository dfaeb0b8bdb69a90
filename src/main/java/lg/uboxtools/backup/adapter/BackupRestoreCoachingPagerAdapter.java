/*
 * Supplies a two-page pager whose pages are coaching fragments built from the stored context and
 * type. setContext and setType must run before the pager first asks for a page, because getItem
 * reads both fields whenever it builds a fragment. getItem also records each fragment it makes, so
 * getFragment can return the latest page built for each step.
 */
package lg.uboxtools.backup.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lg.uboxtools.backup.fragment.BackupRestoreCoachingFragment;
import lg.uboxtools.backup.fragment.CommonFragment;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupRestoreCoachingPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	
	private final int PAGE_COUNT    = 2;

    private final int STEP_FIRST    = 0;
    private final int STEP_SECNOD   = 1;
    
    private CommonFragment mFragment1;
    private CommonFragment mFragment2;
 
    private int type;           
            
    public BackupRestoreCoachingPagerAdapter(FragmentManager fm) {
        super(fm);
    }
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setType(int type) {
		this.type = type;
		
		LogUtil.d("Type : " + this.type);
	}
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	public CommonFragment getFragment(int tab) {
        switch (tab) {
        case STEP_FIRST:
            return mFragment1;
        case STEP_SECNOD:
            return mFragment2;
        default:
            return null;
        }
    }
	 
	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case STEP_FIRST: 
			// A new fragment is created on every call and replaces the stored reference, so
			// getFragment returns null for a step until the pager has requested that position.
			mFragment1 = new BackupRestoreCoachingFragment(context, STEP_FIRST, type);
			return mFragment1; 
		case STEP_SECNOD: 
			mFragment2 = new BackupRestoreCoachingFragment(context, STEP_SECNOD, type);
			return mFragment2;
		}
		return null;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged, so
        // pages are rebuilt through getItem and a type set afterwards reaches the rebuilt pages.
        return POSITION_NONE;
    }	
}
