/*
 * A card gallery for one user's images, inflated with whichever layout the caller passes to
 * initComponent. Two pagers, the image gallery and a like pager, are always moved to the same
 * index. On each move every page view is restyled: the selected card is enabled, raised and
 * unshadowed, and the others are fanned out by rotation, a growing downward offset and a lower
 * z-order. The meet_gallery layout also gets a slide-up panel that resizes the score area. The
 * mega_meet_gallery layout shows a round profile avatar instead.
 */
package de.dravaria.moduls.meet.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.contacts.view.LikePagerContainer;
import de.dravaria.moduls.contacts.view.PagerContainer;
import de.dravaria.moduls.meet.adapter.LikeAdapter;
import de.dravaria.moduls.meet.adapter.MeetGalleryAdapter;
import de.dravaria.moduls.meet.model.User;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;
import de.dravaria.view.NonShippableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MeetGallery extends LinearLayout {
    /**
     * Static, so it is shared by every instance and set again from a dimension resource by each
     * initComponent call. addTransformation uses it as the per-depth offset in pixels.
     */
    private static int dpiStep = 0;

    private ProgressBar mProgressBar;
    private RelativeLayout mSlidingLayout;
    private ViewPager mGalleryPager;
    private GlideImageView mMeetAva;
    private NonShippableViewPager mLikePager;
    private TextView mCounter;
    private TextView mUserNick;
    private TextView mUserMessage;
    private LinearLayout mGalleryOpenButton;
    private View mOpenDrawerIcon;
    private LinearLayout mDeleteMeet;
    private User mMeetUser;
    private MeetGalleryAdapter mGalleryAdapter;
    /**
     * Set only for the mega_meet_gallery layout; setItems then loads the round avatar.
     */
    private boolean isMegaMeet = false;

     private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // The offset from the previous callback, compared against so that only forward drags
        // trigger a jump.
        private float mLastOffset;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to below 1, so a drag past a quarter of the page width
            // jumps straight to the next page. Only a growing offset moves on: toward the page
            // before, the offset falls from near 1, and that move is left to the pager.
            if (positionOffset > 0.25 && positionOffset > mLastOffset) {
                setCurrentItem(position + 1);
            }
            mLastOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the first page calls disableListener and then restyles both pagers for
            // index 0.
            if (position == 0) {
                disableListener();
                   setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Nothing is inflated here. initComponent must run before any other method, or every view
     * field is still null.
     */
    public MeetGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initComponent(int layoutType) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutType, this);
        dpiStep = getResources().getDimensionPixelSize(R.dimen.gallery_step_size);
        final int dpiMargin = getResources().getDimensionPixelSize(R.dimen.gallery_row_margin);

        mSlidingLayout = findViewById(R.id.scoreContainer);
        mProgressBar = findViewById(R.id.progressBar);
        mMeetAva = findViewById(R.id.ava);
        mDeleteMeet = findViewById(R.id.delete);
        mCounter = findViewById(R.id.tv_counter);
        mUserNick = findViewById(R.id.tv_nick);
        mUserMessage = findViewById(R.id.user_description);
        mGalleryOpenButton = findViewById(R.id.open_panel);
        mOpenDrawerIcon = findViewById(R.id.open_drawer_icon);

        PagerContainer mGalleryContainer = findViewById(R.id.pager_container);
        LikePagerContainer mLikeContainer = findViewById(R.id.like_pager_container);

        mGalleryPager = mGalleryContainer.getViewPager();
        mLikePager = mLikeContainer.getViewPager();

        // The gap in pixels between neighbouring gallery pages, from the gallery_row_margin
        // dimension.
        mGalleryPager.setPageMargin(dpiMargin);

        setLayoutProperties(layoutType);

    }

    private void setLayoutProperties(int layoutType) {
        // Any other layout id adds no panel listener and leaves isMegaMeet false.
        switch (layoutType) {
            case R.layout.meet_gallery:
                setSlidingProperties();
                break;
            case R.layout.mega_meet_gallery:
                isMegaMeet = true;
                break;
        }

    }

    private void setSlidingProperties() {
        SlidingUpPanelLayout mUpPanelLayout = findViewById(R.id.sliding_layout);
        mUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                try {
                    Log.d("setSlidingProperties", "onPanelStateChanged " + newState);

                    // The drawer icon points up (0°) only when the panel is fully expanded; every
                    // other state turns it to -180°, animated over 300 ms.
                    if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                        mOpenDrawerIcon.animate().rotation(0).setDuration(300).start();
                    }
                    else {
                        mOpenDrawerIcon.animate().rotation(-180).setDuration(300).start();
                    }


                    // States are compared by name. Starting to drag from collapsed grows the score
                    // container to swiper_size, and settling back to collapsed shrinks it to
                    // swiper_close_size. Any other transition, such as dragging to expanded,
                    // leaves the height as it is.
                    if (previousState.name().equals("COLLAPSED") && newState.name().equals("DRAGGING")) {
                        setViewHeight(mSlidingLayout, getResources().getDimensionPixelSize(R.dimen.swiper_size));
                    }

                    if (previousState.name().equals("DRAGGING") && newState.name().equals("COLLAPSED")) {
                        setViewHeight(mSlidingLayout, getResources().getDimensionPixelSize(R.dimen.swiper_close_size));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setViewHeight(View view, int h) {
        try {
            // The cast requires the view's parent to be a RelativeLayout; otherwise the exception
            // is caught and the height stays unchanged.
            final RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lparams.height = h;

            view.setLayoutParams(lparams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getOpenPanelButton() {
        return mGalleryOpenButton;
    }

    public View getDeleteButton() {
        return mDeleteMeet;
    }

    public void setCounter(String counter) {
        mCounter.setText(counter);
    }

    public void setUserName(String name) {
        mUserNick.setText(name);
    }

    public void setUserMessage(String description) {
        mUserMessage.setText(description);
    }

    public void setItems(Context context, User user) {
        try {
            mMeetUser = user;
            // A null or empty image list hides both pagers, and no adapter is created.
            if (mMeetUser.getUserResponse().getImages() == null || mMeetUser.getUserResponse().getImages().isEmpty()) {
                mGalleryPager.setVisibility(INVISIBLE);
                mLikePager.setVisibility(INVISIBLE);
            }
            else {
                // Both adapters get the same list, capped at seven, so gallery and like pages line
                // up index by index.
                mGalleryAdapter = new MeetGalleryAdapter(context, mMeetUser.getId(), getItems(mMeetUser.getUserResponse().getImages()));
                mGalleryPager.setAdapter(mGalleryAdapter);

                mLikePager.setAdapter(new LikeAdapter(context, getItems(mMeetUser.getUserResponse().getImages()), mMeetUser.getUserResponse().getId()));

                // The limit is the full image count, so every page view stays attached. The
                // restyling loops, which walk the pager's children, can then reach all the cards.
                mGalleryPager.setOffscreenPageLimit(mMeetUser.getUserResponse().getImages().size());
                mLikePager.setOffscreenPageLimit(mMeetUser.getUserResponse().getImages().size());

                mGalleryPager.addOnPageChangeListener(mPageChangeListener);
                mGalleryPager.setVisibility(VISIBLE);
                mLikePager.setVisibility(VISIBLE);

                // Each new set of items starts on the first card.
                startViewAnimation(0);
            }

            // Runs whether or not images exist, so the mega layout always gets an avatar.
            if (isMegaMeet) {
                setUserImage();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // max 7 images
    private List<ResponseUserInfo.ImagesBean> getItems(List<ResponseUserInfo.ImagesBean> images) {
        // For example, 10 images produce a new list holding the first 7. Seven or fewer return the
        // same list object unchanged.
        if (images.size() > 7) {
            List<ResponseUserInfo.ImagesBean> newAray = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                newAray.add(images.get(i));
            }
            return newAray;
        }
        return images;
    }

    private void setUserImage() {
        // Same endpoint and header scheme as DeleteMeet.setAnimateImageById, built from the stored
        // user id.
        GlideUrl mUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mMeetUser.getId() + "/profile-image", new LazyHeaders.Builder()
                .addHeader("Authorization", new SettingsHelper(getContext()).getTokenType() + " " + new SettingsHelper(getContext()).getAccessToken()) // this is the header we want to add
                .build());

        mMeetAva.setRoundImage(mUrl);
    }


    /**
     * Hides the gallery behind the progress bar. After 100 ms it runs the same restyling steps as
     * setCurrentItem, then swaps the visibility back. The no-argument Handler binds to the calling
     * thread's looper, so this must be called from a thread that has one, such as the UI thread.
     */
    public void startViewAnimation(final int number) {
        mGalleryPager.setVisibility(INVISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
                                 public void run() {
                                     mLikePager.setCurrentItem(number);
                                     mGalleryPager.setCurrentItem(number);

                                     disableItems();
                                     enableCurrentItem(number);

                                     clearAnimation(mGalleryPager);
                                     bringToBack(mGalleryPager);
                                     bringToFront(mGalleryPager.getChildAt(number));
                                     addTransformation(mGalleryPager, number, 5, 3);
                                     clearAlpha(mLikePager);
                                     setAlpha(mLikePager, number);
                                     clearAnimation(mLikePager);
                                     addTransformation(mLikePager, number, 0, 2);
                                     mGalleryPager.setVisibility(VISIBLE);
                                     mProgressBar.setVisibility(GONE);
                                 }
                             },
                100);


    }

    private void disableItems() {
        // Together with enableCurrentItem, this leaves only the item at the selected index
        // enabled; the loop bound is the adapter count.
        for (int i = 0; i < mGalleryAdapter.getCount(); i++) {
            mGalleryAdapter.getItems().get(i).setEnabled(false);
        }
    }

    private void enableCurrentItem(int number) {
        mGalleryAdapter.getItems().get(number).setEnabled(true);
    }

    private void disableListener() {
        mGalleryPager.addOnPageChangeListener(null);
    }

    /**
     * The order matters. bringToBack gives every card z 1 and a shadow, and bringToFront then
     * overrides both for the selected card. addTransformation skips the selected index, so its z
     * of count+1 survives while the other cards get their fanned positions.
     */
    private void setCurrentItem(int position) {
        mLikePager.setCurrentItem(position);
        mGalleryPager.setCurrentItem(position);

        disableItems();
        enableCurrentItem(position);

        clearAnimation(mGalleryPager);
        bringToBack(mGalleryPager);
        bringToFront(mGalleryPager.getChildAt(position));
        addTransformation(mGalleryPager, position, 5, 3);
        clearAlpha(mLikePager);
        setAlpha(mLikePager, position);
        clearAnimation(mLikePager);
        addTransformation(mLikePager, position, 0, 2);

    }

    private void clearAlpha(ViewPager gallery) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            gallery.getChildAt(i).setAlpha(1);
        }
    }

    private void setAlpha(ViewPager gallery, int position) {
        // Only the two direct neighbours are dimmed. getChildAt returns null for an index outside
        // the children, so at the first or last page the missing side throws and is caught, and
        // only one neighbour is dimmed.
        float alpha = (float) 0.5;
        try {
            gallery.getChildAt(position + 1).setAlpha(alpha);
        } catch (Exception	e) {

        }
        try {
            gallery.getChildAt(position - 1).setAlpha(alpha);
        } catch (Exception e) {

        }

    }

    private void bringToFront(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            // count+1 puts the selected card above all others. With 7 images it gets z 8, while
            // addTransformation gives the other cards at most childCount-1, which is 6.
            view.setZ(mGalleryAdapter.getCount() + 1);
        }

        clearViewShadow(view);
        addRotate(view, 0);
    }

    private void clearAnimation(ViewPager gallery) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (gallery.getChildAt(i) != null) {
                gallery.getChildAt(i).setTranslationY(0);
            }
        }
    }

    private void bringToBack(ViewPager gallery) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (gallery.getChildAt(i) != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gallery.getChildAt(i).setZ(1);
                }

                addViewShadow(gallery.getChildAt(i));
            }
        }
    }

    private void addViewShadow(View view) {
        if (view != null) {
            // Each page view must contain shadow and main children; otherwise findViewById returns
            // null and this throws.
            view.findViewById(R.id.shadow).setVisibility(VISIBLE);
            view.findViewById(R.id.main).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMeetBack));
        }

    }

    private void addRotate(View view, float rotate) {
        if (view != null) {
            view.setRotation(rotate);
        }

    }

    /**
     * Cards after the selected one turn by +rotate and cards before it by -rotate. Each card moves
     * down by dpiStep*depth + depth^quadrat, where depth counts outward from the selected card
     * starting at 1. With dpiStep 20 and quadrat 3, depths 1, 2 and 3 move 21, 48 and 87 px. The
     * gallery uses rotate 5 and quadrat 3; the like pager uses 0 and 2.
     */
    private void addTransformation(ViewPager gallery, int selectedPage, float rotate, int quadrat) {
        int depth = 1;
        try {
            for (int i = selectedPage + 1; i < gallery.getChildCount(); i++) {
                gallery.getChildAt(i).setRotation(rotate);
                gallery.getChildAt(i).setTranslationY((float) (dpiStep * depth + Math.pow(depth, quadrat)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Nearer cards sit higher. With 7 children and selected page 3, children 4, 5
                    // and 6 get z 6, 5 and 4.
                    gallery.getChildAt(i).setZ(gallery.getChildCount() - depth);
                }
                depth++;
            }

            depth = 1;
            for (int i = selectedPage - 1; i >= 0; i--) {
                gallery.getChildAt(i).setRotation(-1 * rotate);
                gallery.getChildAt(i).setTranslationY((float) (dpiStep * depth + Math.pow(depth, quadrat)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Earlier cards take their own index as z, so with selected page 3, children
                    // 2, 1 and 0 get z 2, 1 and 0.
                    gallery.getChildAt(i).setZ(i);
                }
                depth++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearViewShadow(View view) {
        if (view != null) {
            // The selected card hides its shadow and takes the selected background colour;
            // addViewShadow is the reverse.
            view.findViewById(R.id.shadow).setVisibility(GONE);
            view.findViewById(R.id.main).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMeetBackSelect));
        }

    }
}
