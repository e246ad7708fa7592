/*
 * Entry activity: it reads ANDROID_ID, requests permissions, clears RefreshToken.isRefresh, builds
 * the FaceBook helper with the device id and hides the action bar. With no stored id it shows
 * StartLoginFragment in content_frame. Otherwise it starts Navigation as a fresh task. Back
 * presses and activity results go to the fragment in content_frame, and results also go to the
 * FaceBook helper. When the helper reports a busy device, the activity shows a dialog.
 */
package de.dravaria.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import de.dravaria.R;
import de.dravaria.moduls.aout.FaceBook;
import de.dravaria.moduls.aout.fragments.StartLoginFragment;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.tools.OnBackPressedListener;
import de.dravaria.utils.Permissions;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;

public class MainActivity extends AppCompatActivity implements FaceBook.DialogCallback {
    private static final String TAG = "MainActivity";

    private String deviceId = "";

    private FaceBook mFaceBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // This must run before FaceBook is constructed, because deviceId is passed at construction
        // and would otherwise still be the empty string.
        readDeviceId();

        Permissions.getPermissions(this);

        RefreshToken.isRefresh = false;

        mFaceBook = new FaceBook(this, deviceId, this);

        getSupportActionBar().hide();

        SettingsHelper settings = new SettingsHelper(this);

        String id = settings.getId();
        // An empty stored id leads to the login fragment; any non-empty id skips login.
        if(id.isEmpty()) {
            startMainFragment();
        }else{
            Intent intent  =  new Intent(this, Navigation.class);
            // CLEAR_TASK with NEW_TASK removes this activity from the task, so pressing back in
            // Navigation does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    @SuppressLint("HardwareIds")
    private void readDeviceId() {
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public void singInFaceBook() {
        mFaceBook.signIn();
    }

    private void startMainFragment(){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new StartLoginFragment(), "")
                .commit();
    }

    /**
     * commit throws IllegalStateException if called after onSaveInstanceState; use
     * startFragmentAllowingStateLoss in that case, which accepts that the replacement may be lost
     * on restore.
     */
    public void startFragment(Fragment newFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, newFragment, "")
                .commit();
    }

    public void startFragmentAllowingStateLoss(Fragment newFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, newFragment, "")
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment implementing OnBackPressedListener takes over back completely, since super is
        // not called, so it must navigate or pop by itself.
        if (f instanceof OnBackPressedListener) ((OnBackPressedListener) f).onBackPressed();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The result is forwarded by hand to the content fragment, and the FaceBook helper also
        // receives it whether or not a fragment exists.
        if (f != null) f.onActivityResult(requestCode, resultCode, data);

        mFaceBook.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDeviceBusy() {
        // The FaceBook helper invokes this through DialogCallback, and it shows
        // Dialogs.checkDeviceDialog on this activity.
        Dialogs.checkDeviceDialog(this);
    }
}
