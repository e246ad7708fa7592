/*
 * Shows the signed-in user's friends as a searchable chat list. When online, uiInit calls
 * getUserInfo, which loads the user record and keeps its friend ids minus blocked users;
 * getFriendsObservable then fetches each friend on an io thread and hands every response to an
 * observer on the main thread, and setContacts shows the result. mResultFriends is shared by the
 * loading path, the adapters and the search filter. Pull-to-refresh clears it and reloads. Local
 * broadcasts update a friend's status or rebuild the list, and a left swipe deletes a friend
 * through the server after a confirmation dialog.
 */
package de.dravaria.moduls.chats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.interfaces.ChatOnItemClickListener;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.chats.adapters.ChatAdapter;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.chats.model.ResponseMassagesModel;
import de.dravaria.moduls.contacts.utils.ApiHelper;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.photoviewer.PhotoLocalFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontEditView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FragmentChat extends FragmentTemplate implements ChatOnItemClickListener {
    /**
     * Receives the finished friend list under the key "ChatFriends" in setContacts.
     */
    UserSharedPreferences<Friend> mUserSharedPreferences = new UserSharedPreferences<>();
    private RecyclerView mLRecyclerView;
    private ChatAdapter mChatAdapter;
    ConnectionHelper mConnectionHelper = new ConnectionHelper();
    /**
     * Friend ids from the user record, with blocked users removed by setUserInfo; setContacts
     * compares its size with the number of friends loaded.
     */
    private List<String> mFriends = new ArrayList<>();
    /**
     * Created in uiInit and only cleared or added to after that, so every adapter built over it
     * shows its current contents.
     */
    private List<Friend> mResultFriends;
    /**
     * Keyed by friend id; the observer attaches the list stored for a friend as that friend's
     * unread messages.
     */
    private HashMap<String, LinkedList<ResponseMassagesModel>> mFriendsCount = new HashMap<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SettingsHelper mSettingsHelper;
    private ImageView mEmpty;
    private Tracker mTracker;
    /**
     * Status broadcasts go to the current adapter; any other registered action rebuilds the
     * adapter over the shared friend list.
     */
    private BroadcastReceiver mMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("friend_status_action")) {
                    mChatAdapter.updateStatus(intent);
                } else {
                    setAdapter();
                }
            }
        }
    };

    public static FragmentChat newInstance() {
        return new FragmentChat();
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();
        IntentFilter intentFilter = new IntentFilter("intent.action.messages");
        intentFilter.addAction("friend_status_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessagesReceiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessagesReceiver);
    }

    @Override
    public void toggleMenu() {
        super.toggleMenu();
    }

    @Override
    public int layoutId() {
        return R.layout.chats;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
                break;
        }

    }

    @Override
    public void uiInit(View root) {
        Global application = ((Global) getActivity().getApplication());
        mTracker = application.getDefaultTracker();
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mEmpty = root.findViewById(R.id.empty);
        mResultFriends = new ArrayList<>();
        mSettingsHelper = new SettingsHelper(getContext());
        mLRecyclerView = root.findViewById(R.id.list_items);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        root.findViewById(R.id.back_id).setOnClickListener(this);
        if (mConnectionHelper.isInternetConnected(getContext())) {
            mSwipeRefreshLayout.setRefreshing(true);
            // setAdapter runs right after the request is started, so an empty list shows while the
            // data loads.
            getUserInfo();
            setAdapter();
        } else {
            // Offline, a message child fragment is shown and nothing is requested; the swipe and
            // search listeners below are still attached.
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), R.string.fragment_chat_titile, true), R.id.chat_container);
        }
        swipeRemoveFriend();
        FrontEditView mSearch = root.findViewById(R.id.search);
        initListeners(mSearch);
    }

    private void setAdapter() {
        // Each call builds a new adapter over the same list object rather than copying it.
        mChatAdapter = new ChatAdapter(getContext(), this, mResultFriends);
        mLRecyclerView.setAdapter(mChatAdapter);
    }

    public void swipeRemoveFriend() {
        // Only left swipes are handled; onMove returns false, so rows cannot be dragged.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                Dialogs.deleteFriendDialog(getContext(), new Dialogs.DialogCallback() {
                    @Override
                    public void onPositiveButton() {
                        // The friend is looked up in the adapter attached at confirmation time,
                        // using the swiped row's current position.
                        final Friend friend = ((ChatAdapter) mLRecyclerView.getAdapter()).mFriends.get(viewHolder.getAdapterPosition()).getFriend();
                        new ApiHelper(getActivity()).deleteFriend(friend.getId(), new ApiHelper.OnCompletedListener() {
                            @Override
                            public void onCompleted() {
                                ((ChatAdapter) mLRecyclerView.getAdapter()).mFriends.remove(viewHolder.getAdapterPosition());
                                mLRecyclerView.getAdapter().notifyItemRangeRemoved(viewHolder.getAdapterPosition(), 1);
                            }

                            @Override
                            public void onError() {
                                // On failure, or when the user declines, a full refresh redraws
                                // the swiped row back in place.
                                mLRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onNegativeButton() {
                        mLRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mLRecyclerView);
    }

    private void initListeners(final FrontEditView mSearch) {

        // Add the TextWatcher to the search EditText to addTextChangedListener.
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setListFilter(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setListFilter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setListFilter(s);
            }
        });
        // Filter the list when an editor action is performed on the search field.
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                setListFilter(mSearch.getText().toString());
                return false;
            }
        });
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                setListFilter(v.getText().toString());
                // Returning false leaves the default handling of the editor action in place.
                return false;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both collections are cleared before reloading so that friends are not added on
                // top of the old list.
                mFriendsCount.clear();
                mResultFriends.clear();
                // Clearing the search text fires the text watcher with empty text, which rebuilds
                // the adapter over the now empty list.
                mSearch.setText("");
                getUserInfo();
            }
        });
    }

    /**
     * Set filter for RecyclerView.
     * Filters the chat list by the entered text; an empty text restores the full list.
     *
     * @param s CharSequence.
     */
    private void setListFilter(CharSequence s) {
        // Filtering needs an existing adapter; with no adapter, non-empty text changes nothing.
        if (mChatAdapter != null && !s.toString().isEmpty()) {
            mChatAdapter.getFilter().filter(s);
        }
        if (s.toString().isEmpty()) {
            mChatAdapter = new ChatAdapter(getContext(), this, mResultFriends);
            mLRecyclerView.setAdapter(mChatAdapter);
        }
    }

    @Override
    public void onItemClick(Friend friend) {
        // Offline clicks do nothing; online, the friend's message screen opens and an analytics
        // event is sent.
        if (mConnectionHelper.isInternetConnected(getContext())) {
            Fragment fragment = FragmentMassages.newInstance(friend);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Massages Screen")
                    .setAction("Opened").build());
            ((Navigation) getActivity()).replaceFragment(fragment);
        }
    }

    @Override
    public void onItemAvatar(String userID) {
        // Opens the tapped user's profile, passing "chat" as its source, only when online.
        if (mConnectionHelper.isInternetConnected(getContext())) {
            Fragment fragment = UserProfileFragment.newInstance(userID, "chat");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Friend profile open from chat")
                    .setAction("Opened").build());
            ((Navigation) getActivity()).replaceFragment(fragment);
        }
    }

    @Override
    public void toolBarInited(View toolbar) {
        // INVISIBLE hides the right icon but keeps its space in the toolbar layout.
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.fragment_chat_titile);
    }

    @Override
    public void onBackPressed() {
        // The check is needed because replacing the fragment goes through the activity, which is
        // absent once the fragment is detached.
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    /**
     * Get current user info.
     */
    private void getUserInfo() {
        // Requests the user record at /api/users/{own id}. On error the spinner stops and a token
        // refresh is tried; on success the whole request repeats, and on refresh failure nothing
        // more happens.
        new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getUserInfo();
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                try {
                    // The friend fetch starts only after the user record has been parsed, because
                    // it iterates the friend ids set here; a parse exception is printed and skips
                    // the fetch.
                    setUserInfo(response);
                    getFriendsObservable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).getWithUserToken("/api/users/" + mSettingsHelper.getId());
    }

    /**
     * Set current user info.
     *
     * @param response String.
     * @throws Exception response exception.
     */
    private void setUserInfo(String response) throws Exception {
        Gson gson = new Gson();
        // Reads the friend ids and the blocked user ids from the JSON response.
        ResponseUserInfo userInfo = gson.fromJson(response, ResponseUserInfo.class);
        mFriends = userInfo.getFriends();
        if (mFriends.isEmpty()) {
            // With no friends, a child fragment shows the chat background image and title instead
            // of the list.
            ImageConfig config = new ImageConfig();
            config.isShowBg = true;
            config.isShowSpaceTop = false;
            config.imageRes = R.drawable.ic_bg_chat;
            config.resTitle = R.string.fragment_chat_titile;
            config.isShowToolBar = true;
            addChildFragment(PhotoLocalFragment.newInstance(config), R.id.chat_container);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
        // Drop blocked users from the friend list.
        for (int i = 0; i < mFriends.size(); i++) {
            for (String mBlockUser : userInfo.getBlockedUsers()) {
                if (mBlockUser.equals(mFriends.get(i))) {
                    mFriends.remove(i);
                    // After a removal, the next element has moved into slot i, so i is stepped
                    // back and the loop's increment checks it next. Example: friends [a, b, c]
                    // with b blocked removes b at i = 1, then checks c at i = 1, leaving [a, c].
                    i--;
                    // The friend is already removed, so the remaining blocked ids need no check.
                    break;
                }
            }
        }
    }

    private void getFriendsObservable() {
        // Fetches the friends one after another with blocking calls on an io thread, emitting each
        // raw response; results reach a new observer on the main thread. Completion is signalled
        // after the loop, including when some requests failed without ending the stream.
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        for (String mFriend : mFriends) {
                            new SyncClient<>(getActivity(), new ResponseCallbackUseString() {
                                @Override
                                public void error(final String responseString, final Throwable throwable, int statusCode) {
                                    // This runs on the io thread. The spinner is a view, and the
                                    // token refresh answers on the looper of the thread that asks,
                                    // so both run on the main thread.
                                    mSwipeRefreshLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                                                @Override
                                                public void refreshDone() {
                                                    // A successful refresh restarts the whole fetch,
                                                    // with a new observer.
                                                    getFriendsObservable();
                                                }

                                                @Override
                                                public void refreshError() {
                                                    if (!emitter.isDisposed()) {
                                                        // Forwarding the error ends the stream; in RxJava 2
                                                        // the emitter then reports disposed, so later emits
                                                        // from the loop are skipped.
                                                        emitter.onError(throwable);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void success(String response) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(response);
                                    }
                                }
                            }).getWithUserTokenSync("/api/users/" + mSettingsHelper.getId() + "/friend/" + mFriend);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getFriendsObserver());
    }

    /**
     * Builds the list from the emitted responses; a response that fails to parse is printed and
     * skipped, and the stream goes on.
     */
    private DefaultObserver<String> getFriendsObserver() {
        return new DefaultObserver<String>() {

            @Override
            public void onNext(String value) {
                try {
                    Gson gson = new Gson();
                    Friend friend = gson.fromJson(value, Friend.class);
                    // A token refresh restarts the friend loop while the first one runs on, so a
                    // friend can arrive twice; he is listed once.
                    for (Friend listed : mResultFriends) {
                        if (listed.getId().equals(friend.getId())) {
                            return;
                        }
                    }
                    // HashMap.get returns null for a friend with no entry.
                    friend.setMessagesNoReaded(mFriendsCount.get(friend.getId()));
                    mResultFriends.add(friend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The guard is needed because the fragment may have been detached while the
                // requests ran.
                if (isAdded()) {
                    // An error only stops the spinner; the friends received so far are not shown.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onComplete() {
                if (isAdded()) {
                    // Builds the list only while the fragment is attached.
                    setContacts();
                }
            }
        };
    }

    private void setContacts() {
        // The spinner stops and the list is stored only when every friend id has been loaded. For
        // example, with five ids and four responses the four friends are shown, but the spinner
        // keeps running and nothing is stored.
        if (mResultFriends.size() == mFriends.size()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mUserSharedPreferences.setList("ChatFriends", mResultFriends);
        }
        // The adapter is rebuilt in every case, so partial results are still shown.
        mChatAdapter = new ChatAdapter(getContext(), this, mResultFriends);
        mLRecyclerView.setAdapter(mChatAdapter);
    }
}
