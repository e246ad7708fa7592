/*
 * Lists the user's server album images in a vertical list and caches the parsed list under the key
 * "MyGallery", which is used in place of a request when there is no internet. A long press offers
 * to delete an image, and the avatar action offers to make it the profile image. Both run after a
 * confirmation dialog and, on success, reload the gallery and send a local
 * INTENT_FILTER_UPDATE_PROFILE broadcast. A failed request repeats after a successful token
 * refresh and hides the progress view if the refresh fails.
 */
package de.dravaria.moduls.profil;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.profil.adapter.MyGalleryAdapter;
import de.dravaria.moduls.profil.model.ProfileGallery;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyGalleryFragment extends FragmentTemplate implements MyGalleryAdapter.GalleryOnItemClickListener {
    private RecyclerView mRecyclerView;
    private MyGalleryAdapter mMyGalleryAdapter;
    private ProgressView mProgressView;
    private ImageView mEmptyGallery;
    /**
     * Action of the local broadcast sent after a delete or an avatar change.
     */
    public static final String INTENT_FILTER_UPDATE_PROFILE = "intent.action.updateprofile";
    /**
     * Created in the constructor, so the cache is available before uiInit runs.
     */
    UserSharedPreferences<ProfileGallery> userSharedPreferences;

    public MyGalleryFragment() {
        userSharedPreferences = new UserSharedPreferences<>();
    }

    public static MyGalleryFragment newInstance() {
        return new MyGalleryFragment();
    }


    @Override
    public int layoutId() {
        return R.layout.screen_gallery;
    }

    @Override
    public void onClick(View v) {
        ((Navigation)getActivity()).replaceFragment(AddPhotoFragment.newInstance());
    }

    @Override
    public void uiInit(View root) {
        mProgressView = new ProgressView(getContext());
        mEmptyGallery=root.findViewById(R.id.empty);
        ImageView imageAppPhoto= root.findViewById(R.id.app_photo);
        // The fragment is the click listener, and its onClick opens AddPhotoFragment whatever view
        // was clicked.
        imageAppPhoto.setOnClickListener(this);
        mRecyclerView = root.findViewById(R.id.list_items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Offline with no cached list, a message fragment is added into gallery_container instead
        // of a list.
        if (new ConnectionHelper().isInternetConnected(getContext()))
            getGalleryFromServer();
        else {
            // Offline: fall back to the cached gallery
            List<ProfileGallery> response = userSharedPreferences.getList("MyGallery", ProfileGallery.class);
            if (response != null)
                setAdapter(response);
            else
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet)), R.id.gallery_container);
        }
    }

    /**
     * The recycler is also set visible, so an adapter set earlier stays on screen.
     */
    private void showEmptyGallery(){
        mEmptyGallery.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onItemClick() {

    }

    @Override
    public void onItemLongClick(final int position) {
        Dialogs.deleteImageDialog(getContext(), new Dialogs.DialogCallback() {
            @Override
            public void onPositiveButton() {
                mProgressView.show();
                // The id is read from the adapter when the user confirms, using the position
                // captured at long-press time.
                deleteImageFromServer(mMyGalleryAdapter.getItem(position).getId());
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    @Override
    public void onSetDefaultAvatar(final int position) {
        Dialogs.setAvatarDialog(getContext(), new Dialogs.DialogCallback() {
            @Override
            public void onPositiveButton() {
                mProgressView.show();
                setAvatarOfProfile(mMyGalleryAdapter.getItem(position).getId());
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    /**
     * The broadcast has no extras; the image id goes only into the static
     * MyProfileFragment.cacheKey.
     */
    private void sendBroadcastToUpdateData(String imageId) {
        Intent updateProfile = new Intent(INTENT_FILTER_UPDATE_PROFILE);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateProfile);
        MyProfileFragment.cacheKey = imageId;
    }

    /**
     * The progress view is hidden on success and when the refresh fails.
     */
    private void getGalleryFromServer() {
        mProgressView.show();
        new AsyncClient(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getGalleryFromServer();
                    }

                    @Override
                    public void refreshError() {
                        mProgressView.hide();
                    }
                });
            }

            @Override
            public void success(String response) {
                // Results that arrive after the fragment is detached are dropped, so no views are
                // touched.
                if (isAdded()) {
                    if (mProgressView != null)
                        mProgressView.hide();
                    setItems(response);
                }
            }
        }).getWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/album-images");
    }

    /**
     * The caller shows the progress view; on success the reload hides it.
     */
    private void deleteImageFromServer(final String imageId) {
        new AsyncClient(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        deleteImageFromServer(imageId);
                    }

                    @Override
                    public void refreshError() {
                        mProgressView.hide();
                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    getGalleryFromServer();
                    sendBroadcastToUpdateData(imageId);
                }
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/delete-album-image/" + imageId);
    }

    /**
     * Sent as a PATCH; on success it reloads the gallery and broadcasts, the same as a delete.
     */
    private void setAvatarOfProfile(final String imageId) {
        new AsyncClient(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        setAvatarOfProfile(imageId);
                    }

                    @Override
                    public void refreshError() {
                        mProgressView.hide();
                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    getGalleryFromServer();
                    sendBroadcastToUpdateData(imageId);
                }
            }
        }).patchWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/change-profile-image-from-album-image/" + imageId);
    }

    /**
     * Every element must have id, sourceLink, updatedOn, description, boolean isLiked and int
     * likes, so any missing field or a non-array body lands in the catch. The catch shows the
     * empty view and leaves the cache and the adapter as they were. For example,
     * {"id":"7","sourceLink":"a.jpg","updatedOn":"1","description":"x","likes":3,"isLiked":false}
     * becomes one ProfileGallery with likeCount 3.
     */
    private void setItems(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array still falls through, so an empty list is cached and set as the
            // adapter.
            if (jsonArray.length() == 0)
                showEmptyGallery();
            List<ProfileGallery> galleryList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                String path = jsonArray.getJSONObject(i).getString("sourceLink");
                String updatedOn = jsonArray.getJSONObject(i).getString("updatedOn");
                String description = jsonArray.getJSONObject(i).getString("description");
                boolean isLiked = jsonArray.getJSONObject(i).getBoolean("isLiked");
                int likeCount = jsonArray.getJSONObject(i).getInt("likes");
                galleryList.add(new ProfileGallery(id, path, updatedOn, description, likeCount, isLiked));
            }
            // Each successful parse overwrites the offline cache.
            userSharedPreferences.setList("MyGallery", galleryList);
            setAdapter(galleryList);
        }catch (Exception e){
            showEmptyGallery();
        }
    }

    /**
     * A new adapter is built on each load instead of updating the old one.
     */
    private void setAdapter(List<ProfileGallery> galleryList) {
        mMyGalleryAdapter = new MyGalleryAdapter(getActivity(), galleryList, this);
        mRecyclerView.setAdapter(mMyGalleryAdapter);
    }
}
