package lg.uboxtools.backup.fragment;

import android.support.v4.app.Fragment;

/**
 * Base Fragment for Backup application.
 */
public class CommonFragment extends Fragment
{
}
