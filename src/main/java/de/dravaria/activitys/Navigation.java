/*
 * Hosts the signed-in part of the app: one screen fragment at a time in R.id.container, swapped by
 * replaceFragment when a menu item is tapped, when a notification intent arrives, or when any
 * caller uses the public replace methods. onCreate builds the SlidingMenu, makes this activity the
 * click listener of each menu item, connects the shared socket listener and starts GetDataService,
 * which onDestroy stops again. The user is reported online in onStart and offline in onStop. Back
 * presses and activity results go to whatever fragment sits in the container, so each screen
 * decides its own back behaviour.
 */
package de.dravaria.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.moduls.api.aouth.utils.AuthManager;
import de.dravaria.moduls.chats.FragmentChat;
import de.dravaria.moduls.chats.FragmentMassages;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.chats.socet.SocketListener;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.TabClubsFragment;
import de.dravaria.moduls.contacts.FragmentContacts;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.favolocations.FavorFragment;
import de.dravaria.moduls.gcm.MyGcmListenerService;
import de.dravaria.moduls.meet.MatchenFragment;
import de.dravaria.moduls.meet.MegaMeetFragment;
import de.dravaria.moduls.meet.newScreens.MegaMeetAcceptListFragment;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.radar.RadarFragment;
import de.dravaria.moduls.services.GetDataService;
import de.dravaria.moduls.settings.SettingsFragment;
import de.dravaria.moduls.store.StoreFragment;
import de.dravaria.moduls.wanttogo.WantGoFragment;

/**
 * The app after sign-in: one screen at a time in R.id.container, and the side menu that opens the
 * main screens. There is no back stack; each screen says where back goes.
 */
public class Navigation extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each id here gets this activity as its click listener in onCreate, and onClick maps it to a
     * screen. An id added here without a case in onClick does nothing when tapped. An id missing
     * from the inflated views makes findViewById return null, and setting the listener on it
     * throws.
     */
    private static final int[] MENU_ITEMS = {R.id.menu_profile, R.id.menu_chats, R.id.menu_contacts,
            R.id.menu_matchen, R.id.menu_mega_meets, R.id.menu_live_event, R.id.menu_clubs, R.id.menu_radar,
            R.id.menu_favorites, R.id.menu_want_to_go, R.id.menu_store, R.id.menu_settings};

    /**
     * Created in onCreate. getMenu, toggleMenu and the replace methods use it without a null
     * check, so none of them may run before onCreate.
     */
    private SlidingMenu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation);
        // The result is used without a null check, so the activity's theme must provide an action
        // bar.
        getSupportActionBar().hide();

        mMenu = new SlidingMenu(this);
        mMenu.setMode(SlidingMenu.LEFT);
        // The menu opens only by a swipe that starts at the screen's edge, so swipes inside a
        // screen stay with that screen.
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.menu_offset));
        // The menu has to be attached before setMenu and before the loop below, which looks up the
        // menu's item views.
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(R.layout.menu_navigation);
        for (int item : MENU_ITEMS) {
            findViewById(item).setOnClickListener(this);
        }

        // The connection is kept in the shared Global object. Each onCreate, including one after a
        // configuration change, creates and connects a new listener that replaces the stored one.
        Global.getGlobal().mSocketListener = new SocketListener(this);
        Global.getGlobal().mSocketListener.connect();
        // Calling startService on a running service does not start a second instance. The service
        // is stopped in onDestroy.
        startService(new Intent(this, GetDataService.class));

        // After a recreation, the fragment manager restores the screen that was showing, and
        // replacing it here would throw that restored state away.
        if (savedInstanceState == null) {
            replaceFragment(firstScreen(getIntent()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen is replaced even when the new intent has no type. In that case the default
        // branch opens my profile.
        replaceFragment(firstScreen(intent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, GetDataService.class));
    }

    /**
     * A tapped notification opens the screen of its type; otherwise my profile opens.
     */
    private Fragment firstScreen(Intent intent) {
        // String.valueOf turns a missing extra into the text "null", which no case matches.
        // Switching on a null String would throw instead.
        String type = String.valueOf(intent.getStringExtra(MyGcmListenerService.TYPE));
        String userId = intent.getStringExtra(MyGcmListenerService.USER_ID);
        switch (type) {
            case "newMessage":
                // The notification carries the sender as the JSON of a Friend.
                return FragmentMassages.newInstance(new Gson().fromJson(
                        intent.getStringExtra(MyGcmListenerService.USER_MESSAGE), Friend.class));
            case "megaMeet":
                return MegaMeetFragment.newInstance(userId, intent.getStringExtra(MyGcmListenerService.USER_DATA));
            case "match":
                return FragmentContacts.newInstance(userId);
            case "acceptedMegaMeet":
                return MegaMeetAcceptListFragment.newInstance();
            case "meet":
            // Both meet and checkInInterest notifications open the same screen.
            case "checkInInterest":
                return MatchenFragment.newInstance();
            case "likeImage":
                return MyProfileFragment.newInstance(1);
            case "activeEvent":
                return InfoClubFragment.newInstance(intent.getStringExtra(MyGcmListenerService.USER_DATA), "");
            default:
                return MyProfileFragment.newInstance();
        }
    }

    @Override
    public void onClick(View item) {
        // Ids that are not listed here are ignored. Each case goes through replaceFragment, which
        // also closes the menu.
        switch (item.getId()) {
            case R.id.menu_profile:
                replaceFragment(MyProfileFragment.newInstance());
                break;
            case R.id.menu_chats:
                replaceFragment(FragmentChat.newInstance());
                break;
            case R.id.menu_contacts:
                replaceFragment(FragmentContacts.newInstance());
                break;
            case R.id.menu_matchen:
                replaceFragment(MatchenFragment.newInstance());
                break;
            case R.id.menu_mega_meets:
                replaceFragment(MegaMeetAcceptListFragment.newInstance());
                break;
            case R.id.menu_live_event:
                replaceFragment(LiveEventFragment.newInstance());
                break;
            case R.id.menu_clubs:
                replaceFragment(TabClubsFragment.newInstance());
                break;
            case R.id.menu_radar:
                replaceFragment(RadarFragment.newInstance());
                break;
            case R.id.menu_favorites:
                replaceFragment(FavorFragment.newInstance(true));
                break;
            case R.id.menu_want_to_go:
                replaceFragment(WantGoFragment.newInstance(true));
                break;
            case R.id.menu_store:
                replaceFragment(StoreFragment.newInstance(false));
                break;
            case R.id.menu_settings:
                replaceFragment(SettingsFragment.newInstance());
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: the user counts as online only while this activity is visible, so
        // switching to another app reports offline.
        reportOnline(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportOnline(false);
    }

    private void reportOnline(boolean online) {
        // A failing status update is only printed, so the lifecycle callbacks go on regardless.
        try {
            AuthManager.updateOnlineStatus(this, online);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Screens get the menu here to change it. replaceFragmentAnim switches sliding back on at the
     * next screen change.
     */
    public SlidingMenu getMenu() {
        return mMenu;
    }

    public void toggleMenu() {
        mMenu.toggle();
    }

    public void replaceFragment(Fragment fragment) {
        // An animation id of 0 means no custom animation.
        replaceFragmentAnim(fragment, 0, 0);
    }

    /**
     * Every screen change unlocks the menu again; the screens that lock it do so when they start.
     */
    public void replaceFragmentAnim(Fragment fragment, int enterAnim, int exitAnim) {
        mMenu.setSlidingEnabled(true);
        // Closes the menu, so the new screen is visible straight away.
        mMenu.showContent();
        // commitAllowingStateLoss still commits after the state has been saved, for example when
        // called from a network callback after onStop, where commit would throw. The change can
        // then be lost if the activity is recreated. Nothing is added to a back stack.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Order matters: an open menu is closed first. After that the screen handles back itself.
        // Only a screen that is not a FragmentTemplate, or an empty container, reaches the default
        // behaviour, which finishes the activity because there is no back stack.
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
        // The screen in the container receives each result the activity gets, with the request
        // code as the activity sees it. With an empty container the result is dropped.
        if (current != null) current.onActivityResult(requestCode, resultCode, data);
    }
}
