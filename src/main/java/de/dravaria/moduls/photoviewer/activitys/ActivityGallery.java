/*
 * Shows a swipeable list of photo items that the launching intent supplies, starting at a given
 * index, with a page counter next to the pager. onCreate reads the extras and hands the items and
 * the user id to AdapterPhotosView. It then keeps the counter in step with the selected page
 * through a page-change listener that calls setTrip. Opening and closing both use the same pair of
 * transition animations.
 */
package de.dravaria.moduls.photoviewer.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.dravaria.R;
import de.dravaria.moduls.photoviewer.adapters.AdapterPhotosView;
import de.dravaria.moduls.photoviewer.models.ImagePhotoItem;

import java.util.ArrayList;

public class ActivityGallery extends FragmentActivity {

    /**
     * Extra keys that HelperOpenActivityGallery writes when it starts this activity; the two sides
     * must use the same strings.
     */
    public static final String USER_ID = "user_id";
    public static final String IMAGE_PHOTO_ITEMS = "image_photo_items";
    public static final String IMAGE_PHOTO_POSITION = "image_photo_position";

    @BindView(R.id.viewPager) ViewPager mViewPager;
    @BindView(R.id.trip) TextView mTrip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_appear, R.anim.anim_appear_exit);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_gallery);

        // Binding must follow setContentView, so that mViewPager and mTrip find their views and
        // the close handler is attached.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is configured, and the pager stays empty.
        if(bundle!= null){

            // A missing position falls back to the first page.
            final int position = bundle.getInt(IMAGE_PHOTO_POSITION, 0);
            final ArrayList<ImagePhotoItem> imagePhotoItems = bundle.getParcelableArrayList(IMAGE_PHOTO_ITEMS);
            String mUserId = bundle.getString(USER_ID);

            // A 30 px right padding with clipping turned off lets the edge of the next page show
            // beside the current one.
            mViewPager.setPadding(0,0,30,0);
            mViewPager.setClipToPadding(false);
            mViewPager.setAdapter(new AdapterPhotosView(getSupportFragmentManager(), mUserId, imagePhotoItems));
            // The listener is added only after this call, so the counter for the starting page is
            // set directly on the next line.
            mViewPager.setCurrentItem(position);
            setTrip(position, mTrip, imagePhotoItems);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    setTrip(position, mTrip, imagePhotoItems);
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
        }
    }

    /**
     * The counter is 1-based: index 2 of 5 items shows "3/5". A single item shows no counter.
     */
    public void setTrip(int i, TextView mTrip, ArrayList<ImagePhotoItem> imagePhotoItems){
        mTrip.setText(imagePhotoItems.size() == 1 ? "" : String.format("%d/%d", i + 1, imagePhotoItems.size()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_appear, R.anim.anim_appear_exit);
    }

    @OnClick(R.id.close)
    void close(){
        onBackPressed();
    }
}
