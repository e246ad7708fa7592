/*
 * Shows a subclass-supplied layout as a title-less dialog that fills the display. onCreateView
 * inflates layoutId() and, only while attached, calls uiInit, then toolBarInit, then
 * registerReceiver. toolBarInit looks up R.id.toolbar and hands it to the toolBarInited hook.
 * onDestroy calls unregisterReceiver after super. back and toggleMenu first hide the soft
 * keyboard, and toggleMenu then forwards to the hosting Navigation activity.
 */
package de.dravaria;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravaria.activitys.Navigation;
import de.dravaria.utils.KeyBoardHelper;

public abstract class FragmentDialogTemplate extends DialogFragment implements View.OnClickListener {
    public String TAG = getClass().getName();
    public View mRootView;

    public abstract void onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before DialogFragment builds the dialog, or the
        // title-less CustomDialog style would not take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        Resources res = this.getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The factor 1f keeps the full display size, so a 1080x1920 display yields a 1080x1920
            // dialog window.
            int dialogWidth = (int) (metrics.widthPixels * 1f);
            int dialogHeight = (int) (metrics.heightPixels * 1f);
            // The window is sized before super.onStart, which is where DialogFragment shows the
            // dialog.
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
        super.onStart();
    }

    public abstract void uiInit(View rootView);

    public abstract int layoutId();

    @SuppressLint("ShowToast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(layoutId(), null, false);
        // When the fragment is not attached, the hooks are skipped and the bare inflated view is
        // returned.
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
        // The lookup returns null when the layout has no toolbar, so toolBarInited overrides must
        // accept null.
        View v = roote.findViewById(R.id.toolbar);
        toolBarInited(v);
    }

    public void back() {
        KeyBoardHelper.hide(getActivity());
    }

    public void toggleMenu() {
        KeyBoardHelper.hide(getActivity());
        ((Navigation) getActivity()).toggleMenu();
    }

    public void registerReceiver() {
    }

    public void unregisterReceiver() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, even when onCreateView skipped registerReceiver, so
        // overrides must cope with unregistering without an earlier register.
        unregisterReceiver();
    }
}
