/*
 * Loads another user's album images from the server and shows them in a vertical list, or shows an
 * empty-state message instead. uiInit reads the user id from the arguments and sets up the
 * RecyclerView. Only when a connection is present does it call getGalleryFromServer, whose success
 * callback passes the raw JSON to setItems, which builds ProfileGallery items and installs a
 * UserGalleryAdapter. On any request error the token refresh helper runs, and when it finishes the
 * same request is repeated. mUserId must be read by getBundle before the request path is built.
 */
package de.dravaria.moduls.profil;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.profil.adapter.UserGalleryAdapter;
import de.dravaria.moduls.profil.model.ProfileGallery;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserGalleryFragment extends FragmentTemplate implements UserGalleryAdapter.GalleryOnItemClickListener {

    /**
     * Stores the id under BUNDLE_USER_ID in the arguments so that getBundle can read it back when
     * uiInit runs.
     */
    public static UserGalleryFragment newInstance(String user_id) {
        UserGalleryFragment fragment = new UserGalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_USER_ID, user_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String BUNDLE_USER_ID = "user_id";
    private ProgressView mProgressView;
    private RecyclerView mRecyclerView;
    private String mUserId;
    private ImageView mEmptyGallery;

    @Override
    public int layoutId() { return R.layout.screen_gallery;  }

    @Override
    public void onClick(View v) {

    }

    /**
     * mUserId stays null when there are no arguments or no stored id; string concatenation then
     * puts the text null into the request path.
     */
    public void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString(BUNDLE_USER_ID, null);
        }
    }

    @Override
    public void uiInit(View root) {
        getBundle();
        // Created here because getGalleryFromServer calls show on it at once.
        mProgressView = new ProgressView(getContext());
        mEmptyGallery = root.findViewById(R.id.empty);
        // INVISIBLE hides the photo button but keeps its space in the layout, unlike GONE.
        root.findViewById(R.id.app_photo).setVisibility(View.INVISIBLE);
        mRecyclerView = root.findViewById(R.id.list_items);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Without a connection no request is made, so the list stays empty and the empty-state
        // message is not shown either.
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            getGalleryFromServer();
        }

    }

    /**
     * Places the empty-screen message as a child fragment in gallery_container and swaps the list
     * for the empty image.
     */
    private void showEmptyGallery(){
        addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.text_empty_screens),true), R.id.gallery_container);
        mEmptyGallery.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onItemClick() {

    }

    private void getGalleryFromServer(){
        mProgressView.show();
        try {
            new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(String responseString, Throwable throwable, int statusCode) {
                    // Every error, whatever its status code, goes to the token refresh.
                    // refreshDone repeats the whole request, including show, and the progress view
                    // is hidden only on success or refreshError.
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
                    // isAdded keeps the callback from touching views or resources after the
                    // fragment was detached while the request ran.
                    if(isAdded()) {
                        mProgressView.hide();
                        setItems(response);
                    }
                }
            }).getWithUserToken("/api/users/" + mUserId + "/album-images");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setItems(String response){
        List<ProfileGallery> galleryList;
        UserGalleryAdapter mUserGalleryAdapter;
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array shows the empty state, and the loop below then runs zero times, so an
            // empty adapter is still set on the hidden list.
            if(jsonArray.length() == 0){
                showEmptyGallery();
            }
            galleryList = new ArrayList<>();

            // Each element must carry id, sourceLink, updatedOn, description, isLiked and likes. A
            // missing key throws JSONException, so one bad element sends the whole gallery to the
            // catch.
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                String path = jsonArray.getJSONObject(i).getString("sourceLink");
                String updatedOn = jsonArray.getJSONObject(i).getString("updatedOn");
                String description = jsonArray.getJSONObject(i).getString("description");
                boolean isLiked = jsonArray.getJSONObject(i).getBoolean("isLiked");
                int likeCount = jsonArray.getJSONObject(i).getInt("likes");
                galleryList.add(new ProfileGallery(id, path, updatedOn, description, likeCount, isLiked));
            }
            mUserGalleryAdapter = new UserGalleryAdapter(getActivity(), mUserId, galleryList, this);
            mRecyclerView.setAdapter(mUserGalleryAdapter);
        } catch (Exception exeption){
            // Any parse failure, including a response that is not a JSON array, replaces the list
            // with the empty state.
            showEmptyGallery();
        }
    }
}
