/*
 * Feeds a two-page pager with one guide fragment per step and keeps the fragment made for each
 * position so getFragment can return it; positions other than 0 and 1 yield null from both getItem
 * and getFragment.
 */
package lg.uboxtools.backup.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import lg.uboxtools.backup.fragment.CommonFragment;
import lg.uboxtools.backup.fragment.HomeCoachGuideFragment1;
import lg.uboxtools.backup.fragment.HomeCoachGuideFragment2;

public class HomeCoachGuidePagerAdapter extends FragmentStatePagerAdapter {
	private final int PAGE_COUNT = 2;
	
	private final int STEP_FIRST   = 0;
    private final int STEP_SECNOD  = 1;

    private CommonFragment mFragment1;
    private CommonFragment mFragment2;
                
    public HomeCoachGuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	public CommonFragment getFragment(int tab){
        switch(tab){
            case STEP_FIRST :
                return mFragment1;
            case STEP_SECNOD :
                return mFragment2;
            default : 
                return null;
        }
    }
	 
	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case STEP_FIRST : 
			// Each call replaces the stored fragment, so getFragment reflects the page most
			// recently built for that step and is null before the first build.
			mFragment1 = new HomeCoachGuideFragment1();
			return mFragment1; 
		case STEP_SECNOD : 
            mFragment2 = new HomeCoachGuideFragment2();
            return mFragment2;
		}
		return null;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE forces all pages to be recreated on every data-set change.
        return POSITION_NONE;
	}
	
}
