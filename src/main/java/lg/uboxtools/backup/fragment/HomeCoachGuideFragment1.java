package lg.uboxtools.backup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lg.uboxtools.R;

/**
 * First home coach guide page. It only shows the guide; closing and "don't show again" are on the
 * last page (HomeCoachGuideFragment2).
 */
public class HomeCoachGuideFragment1 extends CommonFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coach_guide_home_fragment1, container, false);
    }
}
