/*
 * Shows a single icon button whose meaning depends on a mode: check-in, want-to-go or navigation.
 * mViewMode picks the behaviour, and isButtonClick records whether the button is in its active
 * state. The setters change these two fields and the icon, and onClick reads them to toggle. Each
 * click sends an analytics event, then either calls the CheckInListener directly or goes through
 * ApiHelper, whose success callback notifies the listener. Navigation mode only sets an icon, and
 * clicks in it do nothing.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.moduls.clubs.InfoClub.utils.ApiHelper;

public class NavigationView extends LinearLayout implements View.OnClickListener {

    /**
     * setViewStyle and onClick compare against the literals 1, 2 and 3, so changing these
     * constants alone does not change behaviour.
     */
    public static int CHECK_IN_MODE = 1;
    public static int TO_GO_MODE = 2;
    public static int NAV_MODE = 3;
    private ImageView mButtonImage;
    /**
     * True when the button shows its active state: checked in for mode 1, attending for mode 2.
     */
    private boolean isButtonClick = false;
    private CheckInListener mListener;
    /**
     * Stays at 0 unless the four-argument constructor, a setter or setDefaultMode assigns it. With
     * 0, neither setViewStyle nor onClick matches any case, so the icon stays as inflated and
     * clicks do nothing.
     */
    private int mViewMode;

    private String mEventId;

    private Tracker mTracker;

    public NavigationView(Context context) {
        super(context);
        initComponent();
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
        // Only this constructor picks TO_GO_MODE and its icon; the other constructors leave the
        // mode at 0 until a setter is called.
        setDefaultMode();
        setViewStyle();
    }

    public void setListener(CheckInListener listener) {
        mListener = listener;
    }

    public void setEventId(String event_id) {
        mEventId = event_id;
    }

    public int getMode() {
        return mViewMode;
    }

    /**
     * Sets the flag and icon without any network or listener call, for showing a known attendance.
     * It does not change the mode.
     */
    public void setWantToGo(boolean isWantToGo) {
        if (isWantToGo) {
            isButtonClick = true;
            mButtonImage.setImageResource(R.mipmap.cancel_icon);
        } else {
            isButtonClick = false;
            mButtonImage.setImageResource(R.mipmap.want_icon);
        }
    }

    /**
     * Resets the active flag, so after a mode change the button starts inactive, with the icon
     * that setViewStyle picks for known modes.
     */
    public void setMode(int mode) {
        isButtonClick = false;
        mViewMode = mode;
        setViewStyle();
    }

    public void setCheckInMode() {
        isButtonClick = true;
        mViewMode = CHECK_IN_MODE;
        mButtonImage.setImageResource(R.mipmap.check_out);
    }

    /**
     * Unlike the no-argument form, this can also show the checked-out state. For example, false
     * shows check_in, and the next click checks in.
     */
    public void setCheckInMode(boolean isCheckin) {
        isButtonClick = isCheckin;
        mViewMode = CHECK_IN_MODE;
        mButtonImage.setImageResource(isCheckin ? R.mipmap.check_out : R.mipmap.check_in);
    }

    /**
     * Changes only the mode; the flag and the icon are left as they were.
     */
    public void setDefaultMode() {
        mViewMode = TO_GO_MODE;
    }

    /**
     * The application object must be Global, or this cast throws ClassCastException. The tracker
     * is fetched once per view.
     */
    private void initComponent() {
        Global application = (Global) getContext().getApplicationContext();
        mTracker = application.getDefaultTracker();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.iwanttogo, this);
        mButtonImage = findViewById(R.id.icon1);
        mButtonImage.setOnClickListener(this);
    }

    private void setViewStyle() {
        switch (mViewMode) {
            case 1:
                mButtonImage.setImageResource(R.mipmap.check_in);
                break;
            case 3:
                mButtonImage.setImageResource(R.mipmap.nav_icon);
                break;
            case 2:
                mButtonImage.setImageResource(R.mipmap.want_icon);
                break;
            default:

                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (mViewMode) {
            case 1:
                // In check-in mode only the check-in click flips the state. The check-out branch
                // leaves isButtonClick true and the icon unchanged, so the listener or
                // setCheckInMode(false) has to reset them.
                if (!isButtonClick) {
                    mButtonImage.setImageResource(R.mipmap.check_out);
                    isButtonClick = true;
                    checkIn();
                } else {
                    checkOut();
                }
                break;
            case 2:
                // Want-to-go mode toggles the icon and flag at once, before the server call
                // returns. The empty error callbacks do not revert them.
                if (!isButtonClick) {
                    mButtonImage.setImageResource(R.mipmap.cancel_icon);
                    isButtonClick = true;
                    eventAttendee();
                } else {
                    mButtonImage.setImageResource(R.mipmap.want_icon);
                    isButtonClick = false;
                    eventDeleteAttendees();
                }
                break;
            case 3:
                break;
        }
    }

    private void eventAttendee() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Event Attendee").setAction("Click").build());
        // The attend request is sent only when both a listener and an event id are set; otherwise
        // the click still changes the icon and is tracked.
        if (mListener != null && mEventId != null)
            new ApiHelper(getContext()).attendeesUser(mEventId, new ApiHelper.ApiHelperListener() {
                @Override
                public void success() {
                    mListener.attendee();
                }

                @Override
                public void error() {

                }
            });
    }

    private void eventDeleteAttendees() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Event Delete Attendees").setAction("Click").build());
        // Unlike attending, deleting needs only the event id. The listener is checked when the
        // request succeeds.
        if (mEventId != null) {
            new ApiHelper(getContext()).deleteAttendeeUser(mEventId, new ApiHelper.ApiHelperListener() {
                @Override
                public void success() {

                    if (mListener != null)
                        mListener.eventDeleteAttendees();
                }

                @Override
                public void error() {

                }
            });
        }
    }

    private void checkIn() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Event checkIn").setAction("Click").build());
        if (mListener != null)
            mListener.checkIn();
    }

    private void checkOut() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Event checkOut").setAction("Click").build());
        if (mListener != null)
            mListener.checkOut();
    }

    /**
     * attendee and eventDeleteAttendees are called only after ApiHelper reports success; checkIn
     * and checkOut are called directly on click.
     */
    public interface CheckInListener {
        void attendee();

        void eventDeleteAttendees();

        void checkIn();

        void checkOut();

    }
}
