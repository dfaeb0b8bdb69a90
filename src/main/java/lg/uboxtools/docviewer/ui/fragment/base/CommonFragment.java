/*
 * Base fragment whose onCreateView inflates no layout and returns the parent container it receives
 * as its own view.
 */
package lg.uboxtools.docviewer.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container;
    }
}
