/*
 * Lets the user write a text message to one other user and send it as a mega meet. The recipient's
 * id, name and event id, plus the pager's size and current page, arrive as fragment arguments.
 * uiInit reads the stored meet counters and the arguments, wires the send, smiley and back
 * buttons, and loads the recipient's photo with the stored access token. Sending goes through
 * ApiHelper. On success a MeetUser record is saved, the field is cleared, a dialog is shown, the
 * saved pager index is adjusted and a new MatchenFragment replaces this one. On failure the
 * server's message is shown when it has one.
 */
package de.dravaria.moduls.meet;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.chats.utils.SmilesHelper;
import de.dravaria.moduls.meet.model.MeetUser;
import de.dravaria.moduls.meet.utils.ApiHelper;
import de.dravaria.moduls.meet.utils.CustomPopup;
import de.dravaria.moduls.store.StoreFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.KeyBoardHelper;
import de.dravaria.utils.MessageUtil;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;
import de.dravaria.view.GlideImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetFragment extends FragmentTemplate implements TextWatcher {


    private String mUserId;
    private String mUserName;
    private EditText mEditMessage;

    private SettingsHelper mSettingsHelper;
    private String mCheckInEventId;
    private GlideImageView mPhoto;
    private GlideImageView mAva;
    private TextView mNick;
    /**
     * Smiley button position relative to its parent, refreshed on every layout pass and zero until
     * the first one; the popup is anchored from these values.
     */
    private int mViewX = 0;
    private int mViewY = 0;
    /**
     * Page count and current page from the arguments, used after a successful send to choose the
     * pager index.
     */
    private int mSizeItems;
    private int mCurrent;



    @Override
    public int layoutId() {
        return R.layout.send_meet_screen;
    }

    /**
     * Only the toolbar back button is registered here (see toolBarInited), and it toggles the
     * menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
                break;
        }
    }

    /**
     * Missing strings default to "" and missing ints to 0; with no arguments at all the fields
     * keep null and 0.
     */
    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCheckInEventId = bundle.getString(MatchenFragment.EVENT_ID_TAG, "");
            mUserId = bundle.getString(MatchenFragment.ID_TAG, "");
            mUserName = bundle.getString(MatchenFragment.NAME_TAG, "");
            mSizeItems = bundle.getInt(MatchenFragment.TAG_SIZE);
            mCurrent = bundle.getInt(MatchenFragment.TAG_CURRENT_PAGE);
        }
    }


    private void startStoreFragment() {
        // getActivity is null while detached, so the cast and replacement only run when the
        // fragment is added.
        if (isAdded()) {
            ((Navigation)getActivity()).replaceFragment(StoreFragment.newInstance(false));
        }
    }

    @Override
    public void uiInit(View root) {

        mSettingsHelper =  new SettingsHelper(getActivity());

        // The store opens only when regular plus free meets sum to zero and there are no mega
        // meets: counts 0, 0, 0 open the store, but one free meet keeps this screen. Setup below
        // still runs either way.
        if(mSettingsHelper.getUserMetsCount() + mSettingsHelper.getUserFreeMeetCount() == 0
                && mSettingsHelper.getUserMegaMeetCount() == 0){

            startStoreFragment();
        }

        getBundle();
        mEditMessage = root.findViewById(R.id.editText2);
        ImageView mSendMeet = root.findViewById(R.id.send_meet);
        ImageView mSendMeetBar = root.findViewById(R.id.IconRight);
        // The toolbar send icon is hidden but still gets the same send listener.
        mSendMeetBar.setVisibility(View.INVISIBLE);
        mSendMeet.setOnClickListener(mSendListener);
        mSendMeetBar.setOnClickListener(mSendListener);
        ImageView mSmileButton = root.findViewById(R.id.imageView20);
        mSmileButton.setOnClickListener(mListener);
        mPhoto = root.findViewById(R.id.photo);
        mAva = root.findViewById(R.id.ava);
        mNick = root.findViewById(R.id.tv_nick);
        mEditMessage.addTextChangedListener(this);
        mEditMessage.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setUserImage();
        setUserName();
        // The layout listener must be attached before the first layout pass so the smiley position
        // is captured.
        getViewPosition(mSmileButton);
    }

    private void setUserImage() {
        // One authorized URL of the form SERVER/api/users/<id>/profile-image, with the header
        // "<tokenType> <accessToken>", feeds both the blurred background and the round avatar.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mUserId + "/profile-image",
                new LazyHeaders.Builder()
                        .addHeader("Authorization", new SettingsHelper(getContext()).getTokenType() + " " + new SettingsHelper(getContext()).getAccessToken())
                        .build());
        mPhoto.setBlurImageFromUrl(glideUrl);
        mAva.setRoundImage(glideUrl);
    }

    private void setUserName() {
        if (mUserName != null) {
            mNick.setText(String.valueOf(mUserName));
        }
    }

    private View.OnClickListener mSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // When there is no connection the click does nothing and shows no message. The
            // emptiness check is on the raw text, so whitespace alone passes.
            if (new ConnectionHelper().isInternetConnected(getContext())) {
                if (!mEditMessage.getEditableText().toString().isEmpty()) {

                    sendMegaMeetMessage(mEditMessage.getEditableText().toString(), mUserId);
                } else {
                    MessageUtil.showMessage(getContext(), getResources().getString(R.string.empty_message));
                }
            }

        }
    };


    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The popup's y is measured from the bottom of the screen. For example, a 1920 px
                // screen and a button y of 1700 give 220. Any failure is only printed.
                CustomPopup.showPopup(getActivity(), new Point(mViewX, getScreenMetrics().heightPixels - mViewY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void getViewPosition(final View v) {
        ViewTreeObserver vto = v.getViewTreeObserver();
        // The listener is never removed, so the stored position follows later relayouts too.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewX = (int) v.getX();
                mViewY = (int) v.getY();
            }
        });
    }

    private DisplayMetrics getScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Override
    public void toolBarInited(View toolbar) {
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.sending_megameet);
    }

    @Override
    public void onBackPressed() {
        ((Navigation)getActivity()).replaceFragment(MatchenFragment.newInstance());
    }

    private void startMathenFragment() throws Exception {
        ((Navigation)getActivity()).replaceFragment(MatchenFragment.newInstance());

    }

    /**
     * The steps run in order inside one try block. An exception at any step, including the Global
     * cast, is printed and skips the steps after it, including the navigation.
     */
    private void onSendMegaMeet() {
        try {
            Global application = (Global) getActivity().getApplication();
            Tracker tracker = application.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("MegaMeet").setAction("Sanded").build());
            KeyBoardHelper.hide(getActivity());
            clearEdit();
            // The dialog's button callback does nothing.
            new Dialogs(getContext()).showDialogWithText(R.string.message_text_after_send_mega_meet, new Dialogs.SingleDialogCallback() {
                @Override
                public void onButtonClick() {

                }
            });
            // The index defaults to 0. With items present, page 0 stays 0 and any other page steps
            // back one: 5 items with current page 3 gives 2.
            Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(0);
            if(mSizeItems > 0){
                if (mCurrent == 0) {
                    Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(mCurrent);
                } else {
                    Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(mCurrent - 1);

                }
            }




            startMathenFragment();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onErrorSending(String s) {
        try {
            KeyBoardHelper.hide(getActivity());
            // The server's "message" field is preferred; an empty result falls back to the generic
            // send-error text.
            if (getErrorMessage(s).isEmpty()) {
                MessageUtil.showMessage(getContext(), getResources().getString(R.string.error_send_message));
            } else {
                MessageUtil.showMessage(getContext(), getErrorMessage(s));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMegaMeetUser(String id) {
        // The record holds the recipient id, the type "MEGA_MEET", the event id and the signed-in
        // user's id.
        MeetUser meetUser = new MeetUser(id, "MEGA_MEET", mCheckInEventId, mSettingsHelper.getId());
        meetUser.save();
    }

    private void sendMegaMeetMessage(String message, final String id) {
        new ApiHelper(getContext()).sendMegaMeetMessage(message, id, new ApiHelper.OnCompletedListener() {
            @Override
            public void onCompleted(String s) {
                // The record is saved before any UI work, so it exists even if onSendMegaMeet
                // fails part-way.
                hideMegaMeetUser(id);
                onSendMegaMeet();

            }

            @Override
            public void onError(String s) {
                onErrorSending(s);
            }
        });
    }

    private String getErrorMessage(String response) {
        String str;
        // Unparsable JSON or a missing "message" key both throw JSONException, and either yields
        // an empty string.
        try {
            JSONObject json = new JSONObject(response);
            str = json.getString("message");
        } catch (JSONException e) {
            str = String.valueOf("");
        }
        return str;
    }

    private void clearEdit() {
        mEditMessage.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is removed while the text is rewritten, so setText and append do not call
        // this method again. The smiley spans keep the text's length, so the cursor is put back
        // where the user was typing. Empty text is skipped, which is why clearing the field never
        // triggers a rewrite.
        if (s.length() != 0) {
            mEditMessage.removeTextChangedListener(this);
            int cursor = mEditMessage.getSelectionStart();
            Spannable spannable = SmilesHelper.getSmiledText(getContext(), s.toString(), mEditMessage.getLineHeight());
            mEditMessage.setText("");
            mEditMessage.append(spannable);
            mEditMessage.setSelection(cursor);
            mEditMessage.addTextChangedListener(this);
        }
    }
}
