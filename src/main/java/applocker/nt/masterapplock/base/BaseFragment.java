/*
 * Base fragment whose onCreateView inflates the subclass layout, then calls initViews, initData
 * and initAction in that order before returning the view.
 */
package applocker.nt.masterapplock.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False for attachToRoot, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState, view);
        initData();
        initAction();
        return view;
    }

    abstract protected int getLayoutId();

    abstract protected void initViews(Bundle savedInstanceState, View view);

    abstract protected void initAction();

    abstract protected void initData();

}
