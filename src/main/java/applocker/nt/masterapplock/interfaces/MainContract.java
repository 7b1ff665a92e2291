/*
 * Pairs a view with a presenter. The presenter loads app entries or locked-app entries for a
 * context, and the view receives the resulting AppLock list through loadAppInfoSuccess.
 */
package applocker.nt.masterapplock.interfaces;

import android.content.Context;

import applocker.nt.masterapplock.base.BasePresenter;
import applocker.nt.masterapplock.base.BaseView;
import applocker.nt.masterapplock.models.AppLock;

import java.util.List;

public interface MainContract {
    interface View extends BaseView<Presenter> {
        void loadAppInfoSuccess(List<AppLock> appLocks);
    }

    interface Presenter extends BasePresenter {
        void onDestroy();
        void loadAppInfo(Context context, boolean isHeaderOrFunction);
        void loadLockAppInfo(Context context);
    }
}
