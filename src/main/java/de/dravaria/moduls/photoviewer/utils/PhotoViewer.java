/*
 * Shows PhotoFragment as a dialog inside the Navigation activity, either for a single gallery
 * image or for a user's profile image. Each method removes any fragment already tagged
 * "PhotoFragment" in the same transaction and adds the transaction to the back stack. It then
 * shows the new dialog under that tag, so only one stays attached. The context must be a
 * Navigation instance, or the cast throws.
 */
package de.dravaria.moduls.photoviewer.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.photoviewer.PhotoFragment;

public class PhotoViewer {

    public void showGalleryImage(Context context, String userId , String imageId){
        FragmentTransaction ft = ((Navigation)context).getSupportFragmentManager().beginTransaction();
        // Removing the old dialog in the same transaction that adds the new one leaves only one
        // copy under the tag.
        Fragment prev = ((Navigation) context).getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Pressing back pops this transaction, which dismisses the dialog.
        ft.addToBackStack(null);
        PhotoFragment.newInstance(PhotoFragment.IMAGE_TYPE[0], userId, imageId).show(ft, "PhotoFragment");
    }

    public void showProfileImage(Context context, String userId){
        FragmentTransaction ft = ((Navigation)context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((Navigation) context).getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // IMAGE_TYPE[1] selects the profile mode, which needs no image id.
        PhotoFragment.newInstance(PhotoFragment.IMAGE_TYPE[1], userId).show(ft, "PhotoFragment");
    }
}
