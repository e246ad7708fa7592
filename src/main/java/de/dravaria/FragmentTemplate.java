/*
 * Serves as the base for full-screen content fragments. onCreateView inflates layoutId() and, only
 * while attached, runs uiInit, then toolBarInit (which finds R.id.toolbar and passes it to
 * toolBarInited), then registerReceiver. onDestroy calls unregisterReceiver after super.
 * Subclasses nest fragments through addChildFragment and removeChildFragment, which go through the
 * child fragment manager. toggleMenu hides the keyboard and then forwards to the Navigation
 * activity.
 */
package de.dravaria;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravaria.activitys.Navigation;
import de.dravaria.utils.KeyBoardHelper;

public abstract class FragmentTemplate extends Fragment implements View.OnClickListener {
    public String TAG = getClass().getName();
    public View mRootView;

    public abstract void onBackPressed();

    public abstract void uiInit(View rootView);

    public abstract int layoutId();

    @SuppressLint("ShowToast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root view's XML layout params are not
        // resolved against the container.
        mRootView = inflater.inflate(layoutId(), null, false);
        if (isAdded()) {
            uiInit(mRootView);
            toolBarInit(mRootView);
            registerReceiver();
        }
        return mRootView;
    }

    public void toolBarInited(View toolbar) {
    }

    public void toolBarInit(View roote) {
        View v = roote.findViewById(R.id.toolbar);
        toolBarInited(v);
    }

    public void registerReceiver() {
    }

    public void unregisterReceiver() {
    }

    protected FragmentManager getSFM() {
        // This is the activity's manager, not the child manager, so transactions made with it
        // affect the activity's own fragments.
        return getActivity().getSupportFragmentManager();
    }

    public void toggleMenu() {
        KeyBoardHelper.hide(getActivity());
        ((Navigation) getActivity()).toggleMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public void addChildFragment(Fragment fragment, int id) {
        // The fragment replaces whatever occupies container id and is tagged with its class name.
        // commitAllowingStateLoss avoids the exception thrown after state is saved, but the change
        // can be lost if the activity is restored.
        if (isAdded())
            getChildFragmentManager().beginTransaction()
                    .replace(id, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    public void removeChildFragment(int id) {
        if (isAdded()) {
            // This finds whatever child currently sits in container id; when none is there,
            // nothing is committed.
            Fragment fragment = getChildFragmentManager().findFragmentById(id);
            if (fragment != null)
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
