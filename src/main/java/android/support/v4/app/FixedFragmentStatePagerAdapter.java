package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * A FragmentStatePagerAdapter whose restored page states unparcel with the app's class loader,
 * so a page's saved state may hold the app's own Parcelables. It lives in this package to reach
 * the saved state's bundle.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        ClassLoader appLoader = getClass().getClassLoader();
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(appLoader);
            Parcelable[] states = bundle.getParcelableArray("states");
            if (states != null) {
                for (Parcelable fragmentState : states) {
                    if (fragmentState != null && ((Fragment.SavedState) fragmentState).mState != null) {
                        ((Fragment.SavedState) fragmentState).mState.setClassLoader(appLoader);
                    }
                }
            }
        }
        super.restoreState(state, appLoader);
    }
}
