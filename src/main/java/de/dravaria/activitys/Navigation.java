package de.dravaria.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.moduls.api.aouth.utils.AuthManager;
import de.dravaria.moduls.chats.socet.SocketListener;

/**
 * The app after sign-in: one screen at a time in R.id.container, and the side menu that opens the
 * main screens. There is no back stack; each screen says where back goes.
 */
public class Navigation extends AppCompatActivity {

    private SlidingMenu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation);
        getSupportActionBar().hide();

        mMenu = new SlidingMenu(this);
        mMenu.setMode(SlidingMenu.LEFT);
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.menu_offset));
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(R.layout.menu_navigation);

        Global.getGlobal().mSocketListener = new SocketListener(this);
        Global.getGlobal().mSocketListener.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        reportOnline(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportOnline(false);
    }

    private void reportOnline(boolean online) {
        try {
            AuthManager.updateOnlineStatus(this, online);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SlidingMenu getMenu() {
        return mMenu;
    }

    public void toggleMenu() {
        mMenu.toggle();
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragmentAnim(fragment, 0, 0);
    }

    /**
     * Every screen change unlocks the menu again; the screens that lock it do so when they start.
     */
    public void replaceFragmentAnim(Fragment fragment, int enterAnim, int exitAnim) {
        mMenu.setSlidingEnabled(true);
        mMenu.showContent();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (mMenu.isMenuShowing()) {
            mMenu.showContent();
        } else if (current instanceof FragmentTemplate) {
            ((FragmentTemplate) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current != null) current.onActivityResult(requestCode, resultCode, data);
    }
}
