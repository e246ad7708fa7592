/*
 * Shows the user's Facebook photos in a three-column grid and uploads a picked photo, or a camera
 * or gallery result, to the user's server album. uiInit builds the helpers and starts the import.
 * If the import fails while FacebookAuth reports no login, a Facebook sign-in starts, and its
 * callback onSingIn runs the import again. An upload is two requests in order: sendImageToServer
 * posts a JSON record, then addFileFromStorage posts the file under the id returned for that
 * record. A failed request goes through RefreshToken.refresh and, once the refresh succeeds,
 * repeats itself with the same arguments.
 */
package de.dravaria.moduls.profil;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.aout.FaceBook;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.aouthFromFaceBook.FacebookAuth;
import de.dravaria.moduls.api.facebookApi.FacebookImageUtils;
import de.dravaria.moduls.api.facebookApi.model.GalleryResponse;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.request.MessageHelper;
import de.dravaria.moduls.profil.adapter.FaceBookAlbumAdapter;
import de.dravaria.utils.CameraUtil;
import de.dravaria.utils.FileLoader;
import de.dravaria.utils.MessageUtil;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import it.neokree.materialtabs.MaterialTabHost;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class FaceBookPhotoFragment extends FragmentTemplate implements FaceBookAlbumAdapter.AlbumOnItemClickListener, FaceBook.AuthorizeCallBack {
    private FaceBookAlbumAdapter mAlbumAdapter;
    private RecyclerView mRecyclerView;
    private MaterialTabHost mMaterialTabHost;
    private CameraUtil mCameraUtil;
    private FileLoader mFileLoader;
    // Image source labels: camera, album, Facebook
    private static String[] SOURCE;
    private ProgressView mProgressView;
    private FaceBook mFaceBook;
    private SettingsHelper mSettingsHelper;

    public static FaceBookPhotoFragment newInstance() {
        return new FaceBookPhotoFragment();
    }

    @Override
    public int layoutId() {
        return R.layout.screen__facebook_albums;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The back button goes to AddPhotoFragment, the same target as onBackPressed.
     */
    private void initToolbar(View root) {
        TextView titleToolbar = root.findViewById(R.id.title);
        titleToolbar.setText(R.string.facebook);
        root.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        TextView titleBack = root.findViewById(R.id.title_back);
        titleBack.setText(R.string.photoes);
        root.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Navigation) getActivity()).replaceFragment(AddPhotoFragment.newInstance());

            }
        });
    }

    @Override
    public void uiInit(View root) {
        // Must be filled before any upload dialog can open, because the dialog callbacks index
        // SOURCE.
        SOURCE = new String[]{getContext().getString(R.string.camera), getContext().getString(R.string.album), getContext().getString(R.string.faceb)};
        mFileLoader = new FileLoader();
        // Passing this as the AuthorizeCallBack is what routes a finished sign-in to onSingIn.
        mFaceBook = new FaceBook(getActivity(), this);
        mCameraUtil = new CameraUtil(getActivity());
        mSettingsHelper = new SettingsHelper(getActivity());
        initToolbar(root);
        mProgressView = new ProgressView(getContext());
        mMaterialTabHost = root.findViewById(R.id.materialTabHost);
        mRecyclerView = root.findViewById(R.id.list_items);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Runs last because its callbacks use mProgressView, mMaterialTabHost and mRecyclerView,
        // which are all set above.
        getImagesFromFaceBook();
    }

    /**
     * On success the tab host is shown and a new adapter replaces any earlier one; on error the
     * progress view is hidden.
     */
    private void getImagesFromFaceBook() {
        mProgressView.show();
        FacebookImageUtils.importPhotosFromFaceBook(new FacebookImageUtils.OnCompletedListener() {
            @Override
            public void onCompleted(GalleryResponse response) {
                mProgressView.hide();
                mMaterialTabHost.setVisibility(View.VISIBLE);
                mAlbumAdapter = new FaceBookAlbumAdapter(getActivity(), response.getData(), FaceBookPhotoFragment.this);
                mRecyclerView.setAdapter(mAlbumAdapter);
            }

            @Override
            public void onError() {
                mProgressView.hide();
                // When the user is already logged in, an error only hides the progress view and
                // the grid stays empty.
                if (!FacebookAuth.isLogIn()) {
                    // The callback is registered before signIn so the login result has somewhere
                    // to go.
                    mFaceBook.registerCallback();
                    mFaceBook.signIn();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (isAdded())
            ((Navigation) getActivity()).replaceFragment(AddPhotoFragment.newInstance());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the FaceBook helper first, since the login flow also returns
        // through onActivityResult.
        if (mFaceBook != null) {
            mFaceBook.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            // Only these two codes lead to an upload; any other code, or a result other than
            // RESULT_OK, is ignored here.
            final int CAMERA_REQUEST = 10;
            final int GALLERY_REQUEST = 11;
            // The camera path comes from mCameraUtil rather than from data; a gallery result
            // instead gives a content Uri that CameraUtil.getPath turns into a file path.
            if (requestCode == CAMERA_REQUEST && mCameraUtil.getPhotoPath() != null) {
                showUploadDialog(SOURCE[0], mCameraUtil.getPhotoPath());
            } else if (requestCode == GALLERY_REQUEST && data.getData() != null) {
                showUploadDialog(SOURCE[1], CameraUtil.getPath(getActivity(), data.getData()));
            }
        }
    }

    /**
     * Confirming shows the progress view with the loading text and starts the upload; cancelling
     * does nothing.
     */
    private void showUploadDialog(final String source, final String path) {
        Dialogs.uploadImageDialog(getContext(), new Dialogs.DialogCallback() {
            @Override
            public void onPositiveButton() {
                mProgressView.show(getResources().getString(R.string.load_text));
                sendImageToServer(source, path);
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    private void sendImageToServer(final String source, final String path) {
        // A null or empty path sends no request.
        if (path != null && !path.isEmpty()) {
            try {
                new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {
                        // Each successful refresh starts the whole post again with the same source
                        // and path.
                        RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                            @Override
                            public void refreshDone() {
                                sendImageToServer(source, path);
                            }

                            @Override
                            public void refreshError() {
                                mProgressView.hide();
                            }
                        });
                    }

                    @Override
                    public void success(String response) {
                        // The response is the JSON of the new record, whose "id"
                        // addFileFromStorage needs for the file upload URL.
                        addFileFromStorage(path, response);
                    }
                }).postWithUserToken(getContext(), "/api/users/" + mSettingsHelper.getId() + "/add-album-image", getImageEntity(source, path));
            } catch (Exception e) {
                mProgressView.hide();
            }
        }
    }

    /**
     * Sends the file as the multipart field "image" to the record's upload-file URL. If the
     * response has no "id" or the file cannot be added, the catch only hides the progress view.
     */
    private void addFileFromStorage(final String path, final String response) {
        try {
            RequestParams params = new RequestParams();
            File file = new File(path);
            params.put("image", file);
            new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable throwable, int statusCode) {
                    // The retry reuses the first response, so the record is not created a second
                    // time.
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            addFileFromStorage(path, response);
                        }

                        @Override
                        public void refreshError() {
                            mProgressView.hide();
                            // The message shown comes from the failed upload's response body.
                            MessageUtil.showMessage(getContext(), MessageHelper.getServerMessage(responseString));
                        }
                    });
                }

                @Override
                public void success(String response) {
                    mProgressView.hide();
                    MessageUtil.showMessage(getContext(), getResources().getString(R.string.load_message));
                }
            }).postWithUserToken("/api/users/" + mSettingsHelper.getId() + "/add-album-image/" + new JSONObject(response).getString("id") + "/upload-file", params);
        } catch (Exception e) {
            mProgressView.hide();
        }
    }

    /**
     * The body carries description set to the source label, sourceLink set to the local path, an
     * empty title and updatedOn in epoch milliseconds; the method returns null if building fails.
     */
    private StringEntity getImageEntity(String source, String path) {
        StringEntity stringEntity = null;
        try {
            JSONObject params = new JSONObject();
            params.put("description", source);
            params.put("sourceLink", path);
            params.put("title", "");
            params.put("updatedOn", new Date().getTime());
            stringEntity = new StringEntity(params.toString());
        } catch (Exception e) {
        }
        return stringEntity;
    }


    private void saveFaceBookUserId(long user_id) {
        mSettingsHelper.setUserId(user_id);
    }

    /**
     * Saves the Facebook user id, then runs the same import as getImagesFromFaceBook; a second
     * failure is only logged, with no further sign-in.
     */
    @Override
    public void onSingIn(long user_id) {
        saveFaceBookUserId(user_id);
        FacebookImageUtils.importPhotosFromFaceBook(new FacebookImageUtils.OnCompletedListener() {
            @Override
            public void onCompleted(GalleryResponse response) {
                mProgressView.hide();
                mMaterialTabHost.setVisibility(View.VISIBLE);
                mAlbumAdapter = new FaceBookAlbumAdapter(getActivity(), response.getData(), FaceBookPhotoFragment.this);
                mRecyclerView.setAdapter(mAlbumAdapter);
            }

            @Override
            public void onError() {
                Log.d("", "");
            }
        });
    }

    /**
     * Downloads the image at the item's URL through FileLoader, then offers to upload the local
     * copy labelled SOURCE[2]. An exception, for example when no album has loaded yet and
     * mAlbumAdapter is null, is only printed.
     */
    @Override
    public void onItemClick(int position) {
        try {
            mFileLoader.loadImage(new FileLoader.ImageLoadListener() {
                @Override
                public void onImageLoaded(String path) {
                    showUploadDialog(SOURCE[2], path);
                }
            }, mAlbumAdapter.getItem(position).getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
