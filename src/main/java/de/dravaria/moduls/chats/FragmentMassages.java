/*
 * Shows one chat conversation with a friend, backed by a local Sugar ORM table of messages and a
 * REST API. uiInit wires the views and calls getMessages, which trims duplicate rows from the
 * cache and then either pages backwards through history (loadData, then loadChat) or asks for
 * messages newer than the cache (upDateLocalChat, then loadNewerChat). Messages received from the
 * server in this class go through addItemToBd, which upserts them by message id before they reach
 * MessagesAdapter. Local broadcasts deliver new, edited and deleted messages, typing state and
 * online status; they arrive only between registerReceiver and unregisterReceiver. mLastData is
 * the shared paging cursor that marks how far back history has been requested.
 */
package de.dravaria.moduls.chats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.orm.query.Condition;
import com.orm.query.Select;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.interfaces.MessagerOnItemLongClickListener;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.getPlasesAndEnvets.EventInfo;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.chats.adapters.MessagesAdapter;
import de.dravaria.moduls.chats.interfaces.HandlerChatClickToImage;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.chats.model.ResponseMassagesModel;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.moduls.chats.model.SendModelMassages;
import de.dravaria.moduls.chats.model.UserTapingStatus;
import de.dravaria.moduls.chats.utils.MessagesHelper;
import de.dravaria.moduls.chats.utils.WorkWithMessagesApi;
import de.dravaria.moduls.keyboard.KeyboardVisibilityEvent;
import de.dravaria.moduls.keyboard.KeyboardVisibilityEventListener;
import de.dravaria.moduls.photoviewer.PhotoChatFragment;
import de.dravaria.moduls.photoviewer.models.ImageChatConfig;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.AvatarHelper;
import de.dravaria.utils.CameraUtil;
import de.dravaria.utils.MeetDateHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FragmentMassages extends FragmentTemplate implements MessagerOnItemLongClickListener,
        HandlerChatClickToImage {
    /**
     * Argument key: newInstance stores the Friend under it and uiInit reads it back, so the two
     * must use the same key.
     */
    private static String TAG_FRIEND = "tag_friend_id";
    /**
     * Request code passed to CameraUtil for a camera capture and matched in onActivityResult to
     * tell camera results from gallery results.
     */
    private static int CAMERA_REQUEST = 1011;
    private static int GALLERY_REQUEST = 1111;
    private String TAG = getClass().getName();
    private EditText mTextMessages;
    private Friend mFriend;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SettingsHelper mSettingsHelper;
    private TextView mName;
    private ImageView mStatus;
    private Tracker mTracker;
    private TextView mTitle;
    /**
     * Paging cursor. getMessages sets it to the sent time of the last cached message after
     * sorting. Each loadData call uses it as endDate and then moves it one day back. The
     * clear-history menu resets it to now.
     */
    private Date mLastData;
    private View mIvTyping;
    private CameraUtil mCameraUtil;
    /**
     * Typing state of the conversation, with sender set to the friend and receiver set to this
     * user. The broadcast receiver replaces it with the friend's incoming status, and the keyboard
     * listener swaps its two ids to report this user's own typing.
     */
    private UserTapingStatus mUserTapingStatus;
    private WorkWithMessagesApi mWorkWithMessagesApi;

    /**
     * Handles the three actions registered in registerReceiver. The JSON payload is always read
     * from the "action.messages" extra and is parsed into a message or a typing status, depending
     * on the action.
     */
    private BroadcastReceiver mMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String json = intent.getExtras().getString("action.messages","");
                if (intent.getAction().equals("intent.action.messages")) {
                    Gson gson = new Gson();
                    ResponseMassagesModel responseMassagesModel = gson.fromJson(json,ResponseMassagesModel.class);
                    // Deleted and edited messages are acted on only when the friend sent them. In
                    // both cases addItemToBd first writes the new status into the local row, so
                    // the row stays in the table and is only removed from or updated in the
                    // adapter.
                    if (responseMassagesModel.getStatus() != null && responseMassagesModel.getStatus().endsWith("DELETED")){
                        if (responseMassagesModel.getSender().equals(mFriend.getId())){
                            messagesAdapter.removeItem(addItemToBd(responseMassagesModel));
                        }
                    }else
                    if (responseMassagesModel.getStatus() != null && responseMassagesModel.getStatus().endsWith("EDITED")){
                        if (responseMassagesModel.getSender().equals(mFriend.getId())){
                            messagesAdapter.updateItem(addItemToBd(responseMassagesModel));
                        }
                    }else{
                            // Any other status counts as a new message and is saved whatever its
                            // conversation; addItem then shows it only if it belongs to this chat.
                            addItem(addItemToBd(responseMassagesModel));
                    }
                }else if (intent.getAction().equals("intent.action.user.messages")){
                    Gson gson = new Gson();
                    UserTapingStatus userTapingStatus = gson.fromJson(json,UserTapingStatus.class);
                    // Typing updates from other conversations are ignored, so the indicator
                    // reflects only this friend.
                    if ( userTapingStatus != null && userTapingStatus.getSender().equals(mFriend.getId()) ) {
                        mUserTapingStatus = userTapingStatus;
                        setTuping();
                    }
                }else if (intent.getAction().equals("friend_status_action")){
                    updateStatus(intent);
                }

            }
        }
    };

    /**
     * Applies an online/offline broadcast for this friend. Boolean.valueOf yields true only for
     * the text "true" (in any case), so any other value, or a missing one, shows the friend as
     * offline.
     */
    public void updateStatus(Intent intent) {
        if (mFriend.getId().equals(intent.getStringExtra("user_id_friend_status"))){
            mFriend.getUserDetail().setStatus(Boolean.valueOf(intent.getStringExtra("status_friend_status")));
            setUserInfo();
        }
    }


    /**
     * Shows the typing indicator while the last known status says the friend is typing, and
     * removes it from the layout otherwise.
     */
    private void setTuping() {
        mIvTyping.setVisibility(mUserTapingStatus.isIsTyping() ? View.VISIBLE : View.GONE);
    }

    private MessagesAdapter messagesAdapter;
    /**
     * Any editor action, including the IME_ACTION_GO set in uiInit, sends the text. Returning true
     * marks the action as handled.
     */
    TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            send();
            return true;
        }
    };



    /**
     * Loads the cached conversation, removes duplicate rows, and then fills the list on a
     * background thread.
     */
    private void getMessages() {

        // The stored query gets four arguments in this order: friend id, own id, friend id, own
        // id.
        final List<ResponseMassagesModelSugar> list = ResponseMassagesModelSugar.findWithQuery(ResponseMassagesModelSugar.class,
                getString(R.string.sql_select_mesages),
                mFriend.getId(), mSettingsHelper.getId(),mFriend.getId(), mSettingsHelper.getId());

        // For each cached message, every row after the first with the same ID_MESSAGES is deleted
        // from the table. The in-memory list is not changed by this step.
        for (ResponseMassagesModelSugar responceMassagesModel : list){
            List<ResponseMassagesModelSugar> model= Select.from(ResponseMassagesModelSugar.class).where(Condition.prop("ID_MESSAGES").eq(responceMassagesModel.getIdMessages())).list();
            if (model.size() > 1){
                for (int x = 1 ;  x < model.size();x++){
                    model.get(x).delete();
                }
            }
        }

        // The HashSet drops only entries that the model's equals and hashCode treat as equal. It
        // also loses the order, which the later sort restores.
        Set<ResponseMassagesModelSugar> hs = new HashSet<>();
        hs.addAll(list);
        list.clear();
        list.addAll(hs);
        // Sorting and adding separators run on this thread; all adapter work is posted back to the
        // UI thread. If the fragment is detached, getActivity() returns null and the resulting
        // exception is caught and printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty cache, history is paged backwards from now. With a non-empty
                // cache, the cursor is set from the cache and only newer messages are requested.
                if (list.isEmpty()){
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    mLastData = new Date();
                    Collections.sort(list,new ComparatorMassages());
                    // The cursor takes the sent time of the last element under ComparatorMassages
                    // ordering, and upDateLocalChat later uses the same element.
                    mLastData.setTime(list.get(list.size()-1).getSentDate());
                    // Separators are added to the same list before it goes to the adapter;
                    // addItems then sorts the adapter so each separator lands next to its
                    // messages.
                    addTimeItem(list);
                    addItems(list);
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upDateLocalChat(list);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Inserts day separators: for each adjacent pair where getDateDiff reports a positive number
     * of days, a TIME item dated to the second message is appended to the end of the list. size()
     * is read again on every pass, so appended items are also visited. A pair is only examined
     * while i+1 is below size()-1.
     */
    private void addTimeItem(List<ResponseMassagesModelSugar> list) {
        for (int  i  = 0 ; i < list.size() - 1; i++){
            if ( (i+ 1 < list.size() - 1) && list.get(i + 1) != null ){
                ResponseMassagesModelSugar message = list.get(i);
                ResponseMassagesModelSugar nextMessage = list.get(i + 1);
                Date date1 = new Date();
                Date date2 = new Date();
                date1.setTime(message.getSentDate());
                date2.setTime(nextMessage.getSentDate());

                long rez = MeetDateHelper.getDateDiff(date2, date1, TimeUnit.DAYS);
                if (rez > 0){
                    ResponseMassagesModelSugar responceMassagesModel = new ResponseMassagesModelSugar();
                    responceMassagesModel.setMessageType("TIME");
                    responceMassagesModel.setSentDate(nextMessage.getSentDate());
                    // The separator's data and its id are both the formatted day, so two
                    // separators for the same day share an id.
                    SimpleDateFormat dayFormat = new SimpleDateFormat("MM:dd:yyyy");
                    Date date = new Date();
                    date.setTime(responceMassagesModel.getSentDate());
                    responceMassagesModel.setData(dayFormat.format(date));
                    responceMassagesModel.setIdMessages(dayFormat.format(date));
                    list.add(responceMassagesModel);
                }
            }
        }
    }

    /**
     * Fills the header with the friend's first name and a green (online) or red (offline) dot
     * taken from the user detail.
     */
    private void setUserInfo() {
            mName.setText(String.format("%s", mFriend.getUserDetail().getFirstName()));
        Drawable drawable;
        if (mFriend.getUserDetail().isStatus()) {
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_green, null);
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_red, null);
        }
        mStatus.setImageDrawable(drawable);
    }

    /**
     * Factory method. The Friend travels in the arguments Bundle, which is why uiInit reads it
     * from getArguments().
     */
    public static FragmentMassages newInstance(Friend friend) {
        Bundle args = new Bundle();
        args.putSerializable(TAG_FRIEND, friend);
        FragmentMassages fragment = new FragmentMassages();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters here. mFriend must be read from the arguments before the adapter and
     * getMessages use it, and mStatus must be found before setUserInfo draws the status dot.
     */
    @Override
    public void uiInit(View root) {
        Global application = (Global) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mCameraUtil = new CameraUtil(getActivity());
        mWorkWithMessagesApi = new WorkWithMessagesApi(getActivity());
        GlideImageView mUserIcon = root.findViewById(R.id.icon);
        mTitle = root.findViewById(R.id.nameEvent);

        Bundle bundle = getArguments();
        mFriend = (Friend) bundle.getSerializable(TAG_FRIEND);
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mSettingsHelper = new SettingsHelper(getContext());
        mName = root.findViewById(R.id.name);
        mIvTyping = root.findViewById(R.id.ivTyping);
        RecyclerView mLRecyclerView = root.findViewById(R.id.list_items);
        // reverseLayout true places adapter position 0 at the bottom of the list, in the usual
        // chat arrangement.
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
        messagesAdapter = new MessagesAdapter(getActivity(), mLRecyclerView, this, mFriend);
        messagesAdapter.setHandlerChatClickToImage(this);
        mLRecyclerView.setAdapter(messagesAdapter);
        root.findViewById(R.id.back_id).setOnClickListener(this);
        root.findViewById(R.id.send).setOnClickListener(this);
        root.findViewById(R.id.camera).setOnClickListener(this);
        mTextMessages = root.findViewById(R.id.textMessages);
        // The GO action on the keyboard is routed to mActionListener, which sends the message.
        mTextMessages.setImeOptions(EditorInfo.IME_ACTION_GO);
        mTextMessages.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        mTextMessages.setOnEditorActionListener(mActionListener);
        getMessages();
        AvatarHelper.setFriendImage(mFriend.getId(), mUserIcon);
        getInfoByEventId();
        mStatus = root.findViewById(R.id.status);
        // Starting typing state, with the friend as sender and this user as receiver. setTuping
        // then shows the indicator according to the model's default typing flag.
        mUserTapingStatus = new UserTapingStatus();
        mUserTapingStatus.setReceiver(mSettingsHelper.getId());
        mUserTapingStatus.setSender(mFriend.getId());
        setTuping();
        setUserInfo();
        setListener(mUserIcon);

    }

    /**
     * The profile icon opens the profile through onClick. Pull-to-refresh loads one more day of
     * history and reloads the friend. Keyboard visibility is reported as this user's typing state.
     */
    private void setListener(GlideImageView mUserIcon) {
        mUserIcon.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                loadFriend(mFriend);
            }
        });

        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Both branches build a new status with sender and receiver swapped, so this user
                // is the sender. An open keyboard counts as typing, and a closed one as not
                // typing.
                if (isOpen){
                    UserTapingStatus userTapingStatus = new UserTapingStatus();
                    userTapingStatus.setReceiver(mUserTapingStatus.getSender());
                    userTapingStatus.setSender(mUserTapingStatus.getReceiver());
                    userTapingStatus.setIsTyping(true);
                    mWorkWithMessagesApi.setTypingState(userTapingStatus);
                }else{
                    UserTapingStatus userTapingStatus = new UserTapingStatus();
                    userTapingStatus.setReceiver(mUserTapingStatus.getSender());
                    userTapingStatus.setSender(mUserTapingStatus.getReceiver());
                    userTapingStatus.setIsTyping(false);
                    mWorkWithMessagesApi.setTypingState(userTapingStatus);
                }
            }
        });
    }

    /**
     * Reloads the friend from the server. On success it replaces mFriend and redraws the header
     * and event title. On error it stops the spinner, and once the token has been refreshed it
     * retries with the same friend.
     */
    private void loadFriend(final Friend friend) {
        AsyncClient<String> asyncClient  = new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable,int StatusCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshError() {

                    }
                    @Override
                    public void refreshDone() {
                        loadFriend(friend);
                    }
                });
            }

            @Override
            public void success(String response) {
                try {
                    Gson gson = new Gson();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mFriend = gson.fromJson(response, Friend.class);
                    setUserInfo();
                    getInfoByEventId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The path combines this user's id and the friend's id.
        asyncClient.getWithUserToken("/api/users/" + new SettingsHelper(getActivity()).getId()+ "/friend/" + friend.getId());
    }

    /**
     * The toolbar's back button and right icon are routed to onClick, where the right icon opens
     * the clear-history menu.
     */
    @Override
    public void toolBarInited(View toolbar) {
        toolbar.findViewById(R.id.bt_back).setOnClickListener(this);
        toolbar.findViewById(R.id.IconRight).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.title_messages_screen);
    }

    /**
     * Returns to the chat list only while the fragment is attached, because getActivity() would be
     * null otherwise.
     */
    @Override
    public void onBackPressed() {
        if (isAdded())
            ((Navigation)getActivity()).replaceFragment(FragmentChat.newInstance());
    }

    @Override
    public int layoutId() {
        return R.layout.massages_loyaut;
    }

    /**
     * Central click handler for the header, toolbar and input controls registered in uiInit and
     * toolBarInited.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.IconRight:
                showPopapMenuClearList(v);
                break;
            case R.id.back_id:
            case R.id.bt_back:
                if (isAdded())
                    ((Navigation)getActivity()).replaceFragment(FragmentChat.newInstance());
                break;
            case R.id.camera:
                showPopapMenuSelectPhoto(v);
                break;
            case R.id.icon:
                openUserProfile();
                break;
            case R.id.send:
                send();
                break;
        }
    }

    /**
     * Records an analytics event before opening the friend's profile in place of this screen.
     */
    private void openUserProfile() {
        Fragment fragment = UserProfileFragment.newInstance(mFriend.getId(), "chat");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Friend profile open from massages").setAction("open").build());
        ((Navigation)getActivity()).replaceFragment(fragment);
    }

    /**
     * Sends only non-empty text for which MessagesHelper.checkWithRegExp returns false. The field
     * is cleared before the request, so a resend has to keep the model, as sendMessages does.
     */
    private void send() {
        if (!MessagesHelper.checkWithRegExp(mTextMessages.getText().toString()) && !mTextMessages.getText().toString().isEmpty()) {
            mTextMessages.setError(null);
            SendModelMassages sendModelMassages = new SendModelMassages();
            sendModelMassages.setData(mTextMessages.getText().toString());
            sendModelMassages.setSender(mSettingsHelper.getId());
            sendModelMassages.setReceiver(mFriend.getId());
            sendModelMassages.setMessageType("MESSAGE");
            mTextMessages.setText("");
            sendMessages(sendModelMassages);
        }
    }

    private void sendMessages(final SendModelMassages sendModelMassages) {
        Gson gson = new Gson();
        // The request body is this model serialized with Gson.
        AsyncClient<String> asyncClient  = new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable,int StatusCode) {
                // After a token refresh, the same message is sent again (the input field was
                // cleared when it was first sent).
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshError() {

                    }
                    @Override
                    public void refreshDone() {
                        sendMessages(sendModelMassages);
                    }
                });

            }

            @Override
            public void success(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseMassagesModel responseMassagesModel = gson.fromJson(response, ResponseMassagesModel.class);
                    // The server's reply, not the outgoing model, is stored and shown, so the row
                    // carries the server id; the socket may have stored it already.
                    ResponseMassagesModelSugar responseMassagesModelSugar = addItemToBd(responseMassagesModel);

                    Select.from(ResponseMassagesModelSugar.class).where(Condition.prop("SENDER").eq(mFriend.getId()), Condition.prop("RECEIVER").eq(mSettingsHelper.getId())).list();
                    Select.from(ResponseMassagesModelSugar.class).where(Condition.prop("SENDER").eq(mSettingsHelper.getId()), Condition.prop("RECEIVER").eq(mFriend.getId())).list();
                    // The upserted row is added to the adapter directly, without the sender filter
                    // that addItem applies.
                    messagesAdapter.addItem(responseMassagesModelSugar);
                }catch (Exception e){
                    Log.wtf("","");
                }

            }
        });
        asyncClient.postWithUserToken("/api/messages/send-message", gson.toJson(sendModelMassages));
    }

    /**
     * Fetches the event at which the friend is checked in and shows its name as the title. After a
     * token refresh it only redraws the user info; the event request is not repeated.
     */
    private void getInfoByEventId() {
        try {
            AsyncClient<String> asyncClient  = new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(String responseString, Throwable throwable,int StatusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshError() {

                        }
                        @Override
                        public void refreshDone() {
                            setUserInfo();
                        }
                    });
                }

                @Override
                public void success(String response) {

                    // Empty responses and responses that parse to null leave the title unchanged.
                    if (response != null && !response.isEmpty()) {
                        Gson gson = new Gson();
                        EventInfo eventInfo = gson.fromJson(response, EventInfo.class);
                        if (eventInfo != null) {
                            mTitle.setText(String.valueOf(eventInfo.getNameEvent()));
                        }
                    }
                }
            });
            // Any exception thrown while building this request, for example from a missing user
            // detail, is swallowed by the empty catch.
            asyncClient.getWithUserToken("/api/events/info-by-event-id/" + mFriend.getUserDetail().getCheckInEvent());
        }catch (Exception e){}

    }

    /**
     * Requests one day of older history ending at the cursor. Example: with the cursor at time T,
     * the request covers T minus one calendar day up to T, and the cursor moves to T minus one
     * day. Once getDateDiff between the new cursor and now exceeds 30 days, nothing is requested,
     * though the cursor still moves back on each call.
     */
    private void loadData() {
        RequestParams requestParams = new RequestParams();
        mLastData = mLastData != null ? mLastData : new Date();
        requestParams.put("receiver", mFriend.getId());
        requestParams.put("endDate", mLastData.getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(mLastData);
        cal.add(Calendar.DATE, -1);
        mLastData = cal.getTime();
        long rez = MeetDateHelper.getDateDiff(mLastData,new Date(), TimeUnit.DAYS);
        if (rez <= 30){
            requestParams.put("startDate", mLastData.getTime());
            loadChat(requestParams);
        }
        }

    /**
     * Requests messages from just before the last cached one up to now. Subtracting 100 ms brings
     * the boundary message back again; addItemToBd then deduplicates it by id. Example: a last
     * sent time of 1,000,000 gives a startDate of 999,900. An empty list gives -100.
     */
    void upDateLocalChat(List<ResponseMassagesModelSugar> list){
        RequestParams requestParams = new RequestParams();
        requestParams.put("receiver", mFriend.getId());
        Long startDate  =0l;
        if (list.isEmpty()){
            startDate = 0l;
        }else if (list.size() == 1){
            startDate = list.get(0).getSentDate();
        }else startDate = list.get(list.size()-1).getSentDate();
        startDate = startDate - 100;
        requestParams.put("startDate",startDate);
        requestParams.put("endDate", new Date().getTime());
        loadNewerChat(requestParams);
    }

    /**
     * Fetches one page of messages. Every result is upserted and added to the adapter, together
     * with a separator dated to the first returned message when getDateDiff to now is positive.
     * Any exception while building the request is caught and printed.
     */
    private void loadChat(RequestParams requestParams) {
        try {
            AsyncClient<ResponseMassagesModel> asyncClient  = new AsyncClient<>(getContext(), new ResponseCallbackList<ResponseMassagesModel>() {

                @Override
                public Class<ResponseMassagesModel> getNameClass() {
                    return ResponseMassagesModel.class;
                }

                @Override
                public List<ResponseMassagesModel> success(List<ResponseMassagesModel> responses) {
                    List<ResponseMassagesModelSugar> responseMassagesModelSugars = new ArrayList<>();
                    // An empty page immediately pages one more day back through loadData. This
                    // repeats until loadData's 30-day limit stops issuing requests.
                    if (responses.size() < 1){
                        loadData();
                    }
                    for (ResponseMassagesModel responce : responses){
                        responseMassagesModelSugars.add(addItemToBd(responce));
                    }
                    if (!responses.isEmpty()) {
                        ResponseMassagesModelSugar responceMassagesModel = new ResponseMassagesModelSugar();
                        responceMassagesModel.setMessageType("TIME");
                        Log.d(TAG, "getLast " + responseMassagesModelSugars.get(0).getSentDate());
                        long sendDate = responseMassagesModelSugars.get(0).getSentDate();
                        responceMassagesModel.setSentDate(sendDate);
                        SimpleDateFormat dayFormat = new SimpleDateFormat("MM:dd:yyyy");
                        Date date = new Date();
                        date.setTime(responceMassagesModel.getSentDate());
                        responceMassagesModel.setData(dayFormat.format(date));
                        responceMassagesModel.setIdMessages(dayFormat.format(date));
                        long rez = MeetDateHelper.getDateDiff(sendDate, new Date(), TimeUnit.DAYS);
                        if (rez > 0){
                            responseMassagesModelSugars.add(responceMassagesModel);
                            }
                        // addItems posts to the UI thread and sorts the adapter after the batch,
                        // so the separator and the messages end up in order.
                        addItems(responseMassagesModelSugars);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    return super.success(responses);
                }

                // For the plain-string response the callback only stops the refresh spinner.
                @Override
                public String success(String responses) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return super.success(responses);
                }
            });
            asyncClient.getWithUserToken("/api/messages",requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same handling as loadChat, for the newer-than-cache range built by upDateLocalChat. An empty
     * result here also starts paging older history through loadData.
     */
    private void loadNewerChat(RequestParams requestParams) {
        try {
            AsyncClient<ResponseMassagesModel> asyncClient  = new AsyncClient<>(getContext(), new ResponseCallbackList<ResponseMassagesModel>() {

                @Override
                public Class<ResponseMassagesModel> getNameClass() {
                    return ResponseMassagesModel.class;
                }

                @Override
                public List<ResponseMassagesModel> success(List<ResponseMassagesModel> responses) {
                    List<ResponseMassagesModelSugar> responseMassagesModelSugars = new ArrayList<>();
                    if (responses.size() < 1){
                        loadData();
                    }
                    for (ResponseMassagesModel responce : responses){
                        responseMassagesModelSugars.add(addItemToBd(responce));
                    }
                    if (!responses.isEmpty()) {
                        ResponseMassagesModelSugar responceMassagesModel = new ResponseMassagesModelSugar();
                        responceMassagesModel.setMessageType("TIME");
                        Log.d(TAG, "getLast " + responseMassagesModelSugars.get(0).getSentDate());
                        long sendDate = responseMassagesModelSugars.get(0).getSentDate();
                        responceMassagesModel.setSentDate(sendDate);
                        SimpleDateFormat dayFormat = new SimpleDateFormat("MM:dd:yyyy");
                        Date date = new Date();
                        date.setTime(responceMassagesModel.getSentDate());
                        responceMassagesModel.setData(dayFormat.format(date));
                        responceMassagesModel.setIdMessages(dayFormat.format(date));
                        long rez = MeetDateHelper.getDateDiff(sendDate, new Date(), TimeUnit.DAYS);
                        if (rez > 0){
                            responseMassagesModelSugars.add(responceMassagesModel);
                        }
                        addItems(responseMassagesModelSugars);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                    return super.success(responses);
                }

                @Override
                public String success(String responses) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return super.success(responses);
                }
            });
            asyncClient.getWithUserToken("/api/messages",requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message only if it was sent by the friend or by this user. Messages from other
     * conversations stay in the local table but are not displayed, and a null sender or friend id
     * is ignored.
     */
    private void addItem(ResponseMassagesModelSugar responceMassagesModel){
        if (responceMassagesModel.getSender() != null && mFriend.getId() != null){
                if (responceMassagesModel.getSender().equals(mFriend.getId()) ||
                        responceMassagesModel.getSender().equals(mSettingsHelper.getId()))
                {
                    messagesAdapter.addItem(responceMassagesModel);
                }

        }
    }
    /**
     * Skipped while detached, because getActivity() would be null. The adapter is sorted once
     * after the whole batch, not after each item.
     */
    private void addItems(final List<ResponseMassagesModelSugar> messages){
        if (!messages.isEmpty() && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ResponseMassagesModelSugar message: messages){
                        messagesAdapter.addItem(message);
                    }
                    messagesAdapter.sort();
                }
            });
        }
    }

    /**
     * One receiver handles new, edited and deleted messages, typing state and friend status. A
     * second receiver redraws the list after the edit dialog broadcasts its update.
     */
    public void registerReceiver() {
        super.registerReceiver();
        IntentFilter intentFilter = new IntentFilter("intent.action.messages");
        intentFilter.addAction("intent.action.user.messages");
        intentFilter.addAction("friend_status_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessagesReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateUiReceiver, new IntentFilter(FragmentDialogEdit.UPDATE_MESSAGE_ACTION));

    }

    /**
     * Unregisters both receivers that registerReceiver added.
     */
    public void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessagesReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateUiReceiver);
    }

    /**
     * Re-reads the stored row by message id to get its current status and falls back to the
     * adapter item if there is none. The edit/remove menu appears only for this user's own
     * messages whose status does not end in "READED", and the menu acts on the adapter item, not
     * the stored row.
     */
    @Override
    public void onItemLongClick(final ResponseMassagesModelSugar responceMassagesModel, View v) {
        ResponseMassagesModelSugar message = Select.from(ResponseMassagesModelSugar.class)
                .where(Condition.prop("ID_MESSAGES").eq(responceMassagesModel.getIdMessages()))
                .first();
        message = message == null ? responceMassagesModel:message;
        if (message.getSender().equals(mSettingsHelper.getId()) && (message.getStatus() == null || !message.getStatus().endsWith("READED"))){
            showPopapMenu(v, responceMassagesModel);
        }

    }

    /**
     * Kept in a field so onPause can dismiss an open menu.
     */
    PopupMenu messageEditeOrRemove;
    private void showPopapMenu( View v, final ResponseMassagesModelSugar responceMassagesModel ) {
        messageEditeOrRemove = new PopupMenu(getActivity(), v);
        messageEditeOrRemove.getMenuInflater().inflate(R.menu.menu_messages, messageEditeOrRemove.getMenu());
        messageEditeOrRemove.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item1:
                        showDialog(responceMassagesModel);
                        break;
                    case R.id.item2:
                        mWorkWithMessagesApi.removeMessages(responceMassagesModel, messagesAdapter);
                        break;
                }
                return true;
            }
        });
        messageEditeOrRemove.show();
    }

    /**
     * The clear option resets the paging cursor to now before asking the server to delete the
     * history.
     */
    private void showPopapMenuClearList(View v){
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.menu_messages_toolbar, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.clear:
                        mLastData = new Date();
                       clearAllList();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Asks the server to delete the whole history with this friend and clears the adapter only on
     * success. Errors are only logged, and the local table is not changed here.
     */
    private void clearAllList(){
        AsyncClient<String> asyncClient = new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                Log.d("clearAllList","responseString " + responseString);
            }

            @Override
            public void success(String response) {
                messagesAdapter.clearAllList();
            }
        });
        asyncClient.deleteWithUserToken("/api/messages/delete-history"+"?receiverId=" + mFriend.getId());
    }

    /**
     * The first item picks a photo from the gallery and the second takes one with the camera. Each
     * choice records an analytics event, and the results come back through onActivityResult.
     */
    private void showPopapMenuSelectPhoto(View v){
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.photo_select_messages, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item1:
                        mCameraUtil.getPhotoFromGallery(GALLERY_REQUEST);
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Select Photo from gallery").setAction("open").build());
                        break;
                    case R.id.item2:
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Take photo").setAction("open").build());
                        mCameraUtil.ivDispatchTakePictureIntent(CAMERA_REQUEST);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Removes any fragment already tagged "dialog" so at most one edit dialog is shown. The
     * transaction is added to the back stack so Back closes the dialog.
     */
    private void showDialog(ResponseMassagesModelSugar responceMassagesModel) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment = FragmentDialogEdit.newInstance(responceMassagesModel);
        newFragment.show(ft, "dialog");
    }

    /**
     * Ignores results that are not RESULT_OK. A camera result uses the path CameraUtil stored when
     * it started the capture, while a gallery result turns the returned content Uri into a file
     * path before sending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                if (mCameraUtil.getPhotoPath() != null) {
                    mWorkWithMessagesApi.sendPhoto(mCameraUtil.getPhotoPath(),mFriend.getId(), messagesAdapter);
                    Log.d(TAG, "mCameraUtil.getPhotoPath() " + mCameraUtil.getPhotoPath());
                }
            }else if (requestCode ==GALLERY_REQUEST && data.getData() != null){
                mWorkWithMessagesApi.sendPhoto(CameraUtil.getPath(getActivity(),data.getData()),mFriend.getId(), messagesAdapter);
            }
        }
    }

    /**
     * Upserts a server message keyed by its id in ID_MESSAGES. Example: if three rows share the
     * id, the second and third are deleted and the first is overwritten with the new data and
     * saved. If no row exists, a new one is created and saved. The returned row is the one the
     * caller should show.
     */
    private ResponseMassagesModelSugar addItemToBd(final ResponseMassagesModel responseMassagesModel) {
            List<ResponseMassagesModelSugar> list = Select.from(ResponseMassagesModelSugar.class)
                    .where(Condition.prop("ID_MESSAGES").eq(responseMassagesModel.getId())).list();
            ResponseMassagesModelSugar responseMassagesModelSugar;
            if (!list.isEmpty()) {
                if (list.size() > 1) {
                    for (int z = 1; z < list.size(); z++) {
                        list.get(z).delete();
                    }
                }
                list.get(0).setModel(responseMassagesModel).save();
                responseMassagesModelSugar = list.get(0);
            } else {
                responseMassagesModelSugar = new ResponseMassagesModelSugar(responseMassagesModel);
                responseMassagesModelSugar.save();
            }
            return responseMassagesModelSugar;

    }

    /**
     * Triggered by the edit dialog's broadcast. It only redraws the adapter, which relies on the
     * adapter's items already holding the edited data.
     */
    private BroadcastReceiver mUpdateUiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (messagesAdapter != null)
                messagesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Dismisses an open edit/remove menu when the fragment pauses, so the menu is not left showing
     * over a paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (messageEditeOrRemove != null){
            messageEditeOrRemove.dismiss();
        }
    }

    /**
     * Opens the photo viewer dialog for the tapped message's id.
     */
    @Override
    public void imageClick(String idMessages) {
        ImageChatConfig imageChatConfig = new ImageChatConfig();
        imageChatConfig.idMessage = idMessages;
        PhotoChatFragment.newInstance(imageChatConfig).show(getSFM(), "PhotoChatFragment");
    }
}
