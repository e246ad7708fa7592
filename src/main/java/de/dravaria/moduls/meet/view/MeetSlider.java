/*
 * A paged slider of User entries that tracks the current index and reports selections. A page
 * selection stores the index, writes the user's first and last name into a caller-supplied
 * TextView and raises a flag. The next scroll-state change consumes that flag, so the outer
 * listener is told once per selection. setItems replaces the adapter; getItem reads the stored
 * index, while getCurrentUser reads the pager's own position.
 */
package de.dravaria.moduls.meet.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.moduls.meet.adapter.SliderAdapter;
import de.dravaria.moduls.meet.model.User;

import java.util.List;

public class MeetSlider extends LinearLayout {
    private ViewPager mSliderPager;
    private SliderAdapter mSliderAdapter;
    /**
     * Public and also changed by slidePage and setPreviousIndex, so it can differ from the pager's
     * current item.
     */
    public int mCurrentPage = 0;
    private OnPageChangeListener mPageListener;
    /**
     * Set on selection and cleared on the next scroll-state change, so the outer listener fires
     * once per selection, after the selection callback.
     */
    private boolean isPageChanged = false;
    private TextView mUserName;

    public MeetSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public SliderAdapter getAdapter() {
        return mSliderAdapter;
    }


    public User getCurrentUser() {
        // Requires setItems first; with no adapter this throws.
        return mSliderAdapter.getItem(mSliderPager.getCurrentItem());
    }

    public void setUserName(TextView name) {
        // The slider only writes into this view. Until it is set, setUserInfo throws inside its
        // try and the name is not shown.
        mUserName = name;
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.meet_slider, this);

        mSliderPager = findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one alive.
        mSliderPager.setOffscreenPageLimit(1);
        mSliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                isPageChanged = true;
                setUserInfo(mCurrentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (isPageChanged) {
                    if (mPageListener != null ) {
                        mPageListener.onPageSelected(mCurrentPage);
                    }

                    isPageChanged = false;
                }
            }
        });
    }

    private void setUserInfo(int position) {
        try {
            // The text is first name, a space, then last name; first "X" and last "Y" give "X Y".
            // A null name part becomes the text "null" through string concatenation.
            mUserName.setText(String.valueOf(mSliderAdapter.getItem(position).getUserResponse().getUserDetail().getFirstName() + " " + mSliderAdapter.getItem(position).getUserResponse().getUserDetail().getLastName()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void slidePage(int number) {
        mSliderPager.setCurrentItem(number);
        // Stored directly as well, so the index holds the requested number even when the pager
        // fires no selection callback.
        mCurrentPage = number;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setPreviousIndex() {
        // Only the stored index changes; the pager stays where it is. From 0 this gives -1, and
        // getItem would then throw.
        mCurrentPage = mCurrentPage  - 1;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mPageListener = listener;
    }

    /**
     * Unlike the blur variant, this does not fill in the name for the first page.
     */
    public void setItems(List<User> users) {
        mSliderAdapter = new SliderAdapter(getContext(), users);
        mSliderPager.setAdapter(mSliderAdapter);
    }

    public void setItems(List<User> users, boolean isBlur) {
        mSliderAdapter = new SliderAdapter(getContext(), users, isBlur);
        mSliderPager.setAdapter(mSliderAdapter);
        setUserInfo(0);
    }

    public List<User> getItems() {
        return mSliderAdapter.getItems();
    }

    public User getItem() {
        // Uses the stored index, not the pager's position.
        return mSliderAdapter.getItems().get(mCurrentPage);
    }


    public interface  OnPageChangeListener {
        void  onPageSelected(int index);
    }
}
