/*
 * One page that shows a user's album image with a like button and a like count. newInstance stores
 * an ImagePhotoItem and the owner's user id. uiInit reads them back, tints the heart red or white
 * by the liked state, shows the count, loads the image with the stored token and blocks liking of
 * the user's own photos. A click calls ApiHelper to add or remove the like. Its callbacks change
 * the shared mImagePhotoItem and redraw only while the view still exists.
 */
package de.dravaria.moduls.photoviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.meet.utils.ApiHelper;
import de.dravaria.moduls.photoviewer.models.ImagePhotoItem;
import de.dravaria.utils.SettingsHelper;

public class PhotoItemFragment extends FragmentTemplate {
    static final String PHOTO_MODEL = "photo_id";
    static final String PHOTO_USER_ID = "photo_user_id";
    private Unbinder unbinder;
    private ImagePhotoItem mImagePhotoItem;

    @BindView(R.id.loadimage)
    ImageView imageView;
    @BindView(R.id.like)
    ImageView like;
    @BindView(R.id.likeCount)
    TextView likeCount;
    SettingsHelper mSettingsHelper;
    private String mUserId;

    @OnClick(R.id.like)
    void clickLIke(ImageView view) {
        // Clears the red or white tint at once while the request runs; each callback sets the
        // final color.
        view.setColorFilter(Color.TRANSPARENT);
        // The current state decides the request, e.g. liked with 5 likes leads to removePhotoLike,
        // and on success the item becomes not liked with 4.
        if (mImagePhotoItem.isLiked()) {
            new ApiHelper(getContext()).removePhotoLike(mUserId, mImagePhotoItem.getId(), new ApiHelper.OnCompletedListener(){
                @Override
                public void onCompleted(String response) { // success
                    mImagePhotoItem.setLiked(false);
                    mImagePhotoItem.setLikes(mImagePhotoItem.getLikes()-1);
                    // A page left before the answer has no view any more; it shows the photo's
                    // state when it is built again.
                    if (getView() != null) {
                        like.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorWhite));
                        setLikeCount();
                    }
                }
                @Override
                public void onError(String errorResponse) {
                    // On failure the flag goes back to liked and the count is untouched, so the
                    // heart turns red again.
                    mImagePhotoItem.setLiked(true);
                    if (getView() != null) {
                        like.setColorFilter(ContextCompat.getColor(getContext(),R.color.shopRed));
                    }
                }
            });
        } else {
            new ApiHelper(getContext()).addPhotoLike(mUserId, mImagePhotoItem.getId(), new ApiHelper.OnCompletedListener(){
                @Override
                public void onCompleted(String response) { // success
                    mImagePhotoItem.setLiked(true);
                    mImagePhotoItem.setLikes(mImagePhotoItem.getLikes()+1);
                    if (getView() != null) {
                        like.setColorFilter(ContextCompat.getColor(getContext(),R.color.shopRed));
                        setLikeCount();
                    }
                }
                @Override
                public void onError(String errorResponse) {
                    // On failure the item stays not liked and the heart turns white again; the
                    // count was never raised.
                    mImagePhotoItem.setLiked(false);
                    if (getView() != null) {
                        like.setColorFilter(ContextCompat.getColor(getContext(),R.color.colorWhite));
                    }
                }
            });
        }

    }

    /**
     * Zero likes shows an empty label instead of "0"; e.g. 3 likes shows "3".
     */
    public void setLikeCount() {
        if (mImagePhotoItem.getLikes() != 0) {
            likeCount.setText(String.valueOf(mImagePhotoItem.getLikes()));
        } else {
            likeCount.setText("");
        }
    }

    /**
     * The item goes in as a Parcelable and the user id as the owner used in the like calls and in
     * the image URL.
     */
    public static PhotoItemFragment newInstance(ImagePhotoItem imagePhotoItem,String userId) {
        Bundle args = new Bundle();
        PhotoItemFragment fragment = new PhotoItemFragment();
        args.putParcelable(PHOTO_MODEL, imagePhotoItem);
        args.putString(PHOTO_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.photo_item;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void uiInit(View root) {
        unbinder = ButterKnife.bind(this, root);
        Bundle args = getArguments();
        mImagePhotoItem = args.getParcelable(PHOTO_MODEL);
        mUserId = args.getString(PHOTO_USER_ID);
        mSettingsHelper = new SettingsHelper(getContext());
        like.setImageResource(R.mipmap.icon_like);
        // The initial tint follows the item's liked flag: red when liked, white otherwise.
        like.setColorFilter(ContextCompat.getColor(getContext(),mImagePhotoItem.isLiked() ? R.color.shopRed : R.color.colorWhite));
        setLikeCount();
        showGalleryImage();
        // Liking is turned off when mUserId is the id stored in settings. Otherwise the icon
        // takes clicks.
        like.setClickable(!mUserId.equals(mSettingsHelper.getId()));
    }

    @Override
    public void onBackPressed() {

    }

    private void showGalleryImage() {
        // The album image URL is built from the owner id and the item id, e.g. SERVER +
        // "/api/users/7/album-image/42", and sends the same token header as the like calls.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mUserId + "/album-image/" + mImagePhotoItem.getId(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                        .build()
        );
        Glide.with(getContext())
                .load(glideUrl)
                .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
