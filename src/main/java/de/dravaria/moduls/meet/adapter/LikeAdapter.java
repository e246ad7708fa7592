/*
 * Shows one like counter and like icon per album image of one user in a pager. A click on the like
 * button calls ApiHelper to remove the like when the image is liked, or to add one when it is not.
 * On success the ImagesBean is changed in place (count ±1, liked flag flipped), and the text and
 * tint are refreshed. On error the flag is reset to its state before the click and the text is
 * redrawn with the unchanged count. Because the beans are changed in place, the list passed in
 * reflects every successful toggle.
 */
package de.dravaria.moduls.meet.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.meet.utils.ApiHelper;

import java.util.List;

public class LikeAdapter extends PagerAdapter {

    private Context mContext;
    private List<ResponseUserInfo.ImagesBean> mItems;
    private LayoutInflater mLayoutInflater;

    /**
     * Owner of the photos, sent with every like request together with the image id.
     */
    private String mUserId;

    public LikeAdapter(Context context, List<ResponseUserInfo.ImagesBean> items, String userId) {
        this.mContext = context;
        this.mItems = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mUserId = userId;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.likes_layout, container, false);

        final TextView like = itemView.findViewById(R.id.tv_like);
        LinearLayout likeButton = itemView.findViewById(R.id.photo_like);
        final ResponseUserInfo.ImagesBean item = mItems.get(position);
        // If getLikes yields null, String.valueOf gives "null" and the counter shows 0 instead.
        if(!String.valueOf(item.getLikes()).equals("null")) {
            like.setText(String.valueOf(item.getLikes()));
        }else{
            like.setText(String.valueOf(0));
        }
        final ImageView imageView = itemView.findViewById(R.id.image);

        setColorLike(item, imageView);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current liked flag decides the request. For example, a liked image with 5
                // likes becomes unliked with 4 on success.
                if (item.isLiked()) {
                    new ApiHelper(mContext).removePhotoLike(mUserId, item.getId(), new ApiHelper.OnCompletedListener() {
                        @Override
                        public void onCompleted(String s) {
                            item.setLikes(item.getLikes() - 1);
                            item.setLiked(false);
                            like.setText(String.valueOf(item.getLikes()));
                            setColorLike(item, imageView);
                        }

                        @Override
                        public void onError(String s) {
                            // On failure the count is left as it was. The flag is set back to
                            // true, its value before the click, so the tint stays correct without
                            // being redrawn.
                            item.setLiked(true);
                            like.setText(String.valueOf(item.getLikes()));
                        }
                    });
                } else {
                     new ApiHelper(mContext).addPhotoLike(mUserId, item.getId(), new ApiHelper.OnCompletedListener() {
                         @Override
                         public void onCompleted(String s) {
                             item.setLikes(item.getLikes() + 1);
                             item.setLiked(true);
                             like.setText(String.valueOf(item.getLikes()));
                             setColorLike(item, imageView);
                         }

                         @Override
                         public void onError(String s) {
                             item.setLiked(false);
                             like.setText(String.valueOf(item.getLikes()));
                         }
                     });

                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    private void setColorLike(ResponseUserInfo.ImagesBean item, ImageView imageView) {
        // Liked images are tinted shopRed, others bg_like_brown.
        imageView.setColorFilter(item.isLiked() ?
                ContextCompat.getColor(mContext, R.color.shopRed) :
                ContextCompat.getColor(mContext, R.color.bg_like_brown));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of likes_layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
