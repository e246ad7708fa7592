/*
 * Lists the current user's album images in a three-column grid and lets the user add an image from
 * the camera or the device gallery, or switch to FaceBookPhotoFragment. An added image passes a
 * confirm dialog and then two requests. The first posts metadata to create an album entry. The
 * second uploads the file to that entry's id, and success reloads the album. Every request's error
 * path goes through RefreshToken.refresh: refreshDone repeats the same call, and refreshError
 * hides mProgressView.
 */
package de.dravaria.moduls.profil;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.request.MessageHelper;
import de.dravaria.moduls.profil.adapter.AlbumAdapter;
import de.dravaria.moduls.profil.model.ProfileGallery;
import de.dravaria.utils.CameraUtil;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.MessageUtil;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPhotoFragment extends FragmentTemplate implements AlbumAdapter.AlbumOnItemClickListener{

    /**
     * Grid taps reach this method through AlbumAdapter but do nothing.
     */
    @Override
    public void onItemClick(int index) {

    }

    /**
     * Request codes that let onActivityResult tell camera and gallery results apart.
     */
    private static int CAMERA_REQUEST = 10;
    private static int GALLERY_REQUEST = 11;
    /**
     * Source labels set in uiInit in the order camera, album, Facebook; indexes 0 and 1 become the
     * metadata text of an upload. Being static, the array is shared by all instances and rewritten
     * on each uiInit.
     */
    private static String[] SOURCE;

    private ProgressView mProgressView;
    private CameraUtil mCameraUtil;
    private RecyclerView mRecyclerView;
    private  SettingsHelper mSettingsHelper;


    public static AddPhotoFragment newInstance() {
        return new AddPhotoFragment();
    }


    @Override
    public int layoutId() {
        return R.layout.screen_albums;
    }

    @Override
    public void onClick(View v) {
            // Every option checks connectivity first; when offline, the click does nothing here.
            switch (v.getId()){
                case R.id.facebook :
                    if (new ConnectionHelper().isInternetConnected(getContext())) {
                        ((Navigation) getActivity()).replaceFragment(FaceBookPhotoFragment.newInstance());
                    }
                    break;
                case R.id.select_photo:
                    if (new ConnectionHelper().isInternetConnected(getContext())) {
                        mCameraUtil.getPhotoFromGallery(GALLERY_REQUEST);
                    }
                    break;
                case R.id.take_photo:
                    if (new ConnectionHelper().isInternetConnected(getContext())) {
                        mCameraUtil.getPhotoFromCamera(CAMERA_REQUEST);
                    }
                    break;
            }
        }

    /**
     * The toolbar back button goes to the same profile screen as the system back button.
     */
    private void initToolbar(View root) {
        ((TextView)root.findViewById(R.id.title)).setText(R.string.photoes);
        root.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView)root.findViewById(R.id.title_back)).setText(R.string.gallery);
        root.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Navigation)getActivity()).replaceFragment(MyProfileFragment.newInstance(1));
            }
        });
    }

        @Override
        public void uiInit(View root) {
            // This array must be filled before any activity result arrives, because
            // onActivityResult indexes it.
            SOURCE = new String[]{getContext().getString(R.string.camera), getContext().getString(R.string.album), getContext().getString(R.string.faceb)};
            mCameraUtil = new CameraUtil(getActivity());
            mSettingsHelper = new SettingsHelper(getActivity());

            initToolbar(root);

            mProgressView = new ProgressView(getContext());

            LinearLayout mGetPhotoFaceBook = root.findViewById(R.id.facebook);
            LinearLayout takePhoto = root.findViewById(R.id.take_photo);
            LinearLayout selectPhoto = root.findViewById(R.id.select_photo);

            takePhoto.setOnClickListener(this);
            selectPhoto.setOnClickListener(this);
            mGetPhotoFaceBook.setOnClickListener(this);

            mRecyclerView = root.findViewById(R.id.list_items);
            mRecyclerView.setHasFixedSize(true);
            // Three columns per row.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

            // Loading starts right away; getGalleryFromServer shows the progress view.
            getGalleryFromServer();
    }

    @Override
    public void onBackPressed() {
        ((Navigation)getActivity()).replaceFragment(MyProfileFragment.newInstance(1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera result is read from mCameraUtil's stored photo path, not from the
                // intent. The path of a resized copy reaches the dialog through an asynchronous
                // callback.
                if (mCameraUtil.getPhotoPath() != null) {
                    mCameraUtil.getResizedImage(getActivity(), new CameraUtil.ImageTarget() {
                        @Override
                        public void onResourceReady(String path) {
                            showUploadDialog(SOURCE[0], path);
                        }
                    });
                }
            } else if (requestCode == GALLERY_REQUEST) {
                if (data.getData() != null) {
                    // The gallery URI is resolved to a file path. A null path reaches
                    // sendImageToServer, which then only hides the progress view.
                    showUploadDialog(SOURCE[1], CameraUtil.getPath(getActivity(), data.getData()));
                }
            }
        }
    }

    /**
     * Nothing is sent until the user confirms; the negative button just closes the dialog.
     */
    private void showUploadDialog(final String source, final String path) {
        Dialogs.uploadImageDialog(getContext(), new Dialogs.DialogCallback() {
            @Override
            public void onPositiveButton() {
                // Shown here and hidden at the end of the chain, on any failure branch or in
                // setItems after the reload.
                mProgressView.show(getResources().getString(R.string.load_text));
                sendImageToServer(source, path);
            }

            @Override
            public void onNegativeButton() {}
        });
    }

    private void sendImageToServer(final String source, final String path) {
        // A null or empty path ends the chain without a request.
        if (path != null && !path.isEmpty()) {
            try {
                // Step one: posting the JSON metadata creates an album entry, and the success
                // response, which must contain "id", is passed to addFileFromStorage.
                new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
                    @Override
                    public void error(String response, Throwable e, int statusCode) {

                        // The refresh is started and the response message is checked at once;
                        // refreshDone sends the whole first step again.
                        RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                            @Override
                            public void refreshDone() {
                                sendImageToServer(source, path);
                            }

                            @Override
                            public void refreshError() {
                                mProgressView.hide();
                            }
                        });

                        // The message is compared exactly with "Too much images has been
                        // uploaded"; only that text triggers the long toast. A body that is not
                        // JSON only prints a stack trace.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.has("message")) {
                                if(jsonObject.getString("message").equals("Too much images has been uploaded")){
                                    Toast.makeText(getActivity(), R.string.more_than_seven_pictures, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void success(String response) {
                        addFileFromStorage(path, response);
                    }
                }).postWithUserToken(getContext(), "/api/users/" + mSettingsHelper.getId() + "/add-album-image", getImageEntity(source));
            } catch (Exception e) {
                mProgressView.hide();
            }
        } else {
            mProgressView.hide();
        }
    }

    private void getGalleryFromServer() {
        mProgressView.show();
        // The progress view shown above is hidden in setItems, or when loading fails.
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable e, int statusCode) {

                RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                       // After a successful token refresh, the complete load is requested again.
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
                setItems(response);
            }
        }).getWithUserToken("/api/users/"+ new SettingsHelper(getContext()).getId() + "/album-images");
    }

    /**
     * Parses the album array into ProfileGallery items and installs a new AlbumAdapter.
     */
    private void setItems(String response) {
        try {
            // The progress view is hidden first, so it disappears even when parsing fails.
            mProgressView.hide();
            JSONArray jsonArray = new JSONArray(response);
            // An empty array sets no adapter, so the grid keeps what it showed before.
            if(jsonArray.length() != 0) {
                List<ProfileGallery> galleryList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element needs "id", "sourceLink", "updatedOn", "description" and
                    // "likes". One missing key throws, and the exception is caught, so no adapter
                    // is set for the whole response.
                    String id = jsonArray.getJSONObject(i).getString("id");
                    String path = jsonArray.getJSONObject(i).getString("sourceLink");
                    String updatedOn = jsonArray.getJSONObject(i).getString("updatedOn");
                    String description = jsonArray.getJSONObject(i).getString("description");
                    int likeCount = jsonArray.getJSONObject(i).getInt("likes");

                    // Constructor order: id, path, updatedOn, description, like count.
                    galleryList.add(new ProfileGallery(id, path, updatedOn, description, likeCount));
                }

                // This fragment becomes the click listener, so taps go to the empty onItemClick.
                mRecyclerView.setAdapter(new AlbumAdapter(getActivity(), galleryList, this));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step two: a multipart upload of the local file under the field "image" to the entry created
     * in step one. For a first response {"id":"42"} the path ends in
     * "/add-album-image/42/upload-file". An unreadable file or a response without "id" throws
     * before sending, and the progress view is hidden.
     */
    private void addFileFromStorage(final String path, final String response){
        try {
            RequestParams params = new RequestParams();
            params.put("image", new File(path));
            new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable e, int statusCode) {

                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                           // The retry reuses the first step's response, so the same entry id is
                           // targeted and no new entry is created.
                           addFileFromStorage(path, response);
                        }

                        @Override
                        public void refreshError() {
                            mProgressView.hide();
                            try {
                                // When the refresh fails, the server's message from the error body
                                // is shown.
                                MessageUtil.showMessage(getContext(), MessageHelper.getServerMessage(responseString));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void success(String response) {
                    // The reload shows the progress view again, and setItems hides it.
                    getGalleryFromServer();
                    MessageUtil.showMessage(getContext(), getResources().getString(R.string.load_message));
                }
            }).postWithUserToken("/api/users/" + mSettingsHelper.getId() + "/add-album-image/" + new JSONObject(response).getString("id") + "/upload-file", params);

        }catch (Exception e){
            mProgressView.hide();
        }
    }

    /**
     * Builds the step-one body. The source label fills both "description" and "sourceLink",
     * "title" is empty and "updatedOn" is the current time. For the camera the label is SOURCE[0].
     * Any failure returns null.
     */
    private StringEntity getImageEntity(String source) {
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            object.put("description", source);
            object.put("sourceLink", source);
            object.put("title", "");
            // Milliseconds since the epoch, from the device clock.
            object.put("updatedOn", new Date().getTime());

            entity = new StringEntity(object.toString());
        } catch (Exception ignored) {}

        return entity;
    }
}
