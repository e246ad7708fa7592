/*
 * Settings screen listing the users the current user has blocked, with search, pull-to-refresh and
 * unblocking. uiInit wires the views and starts getUserFriends, which fetches the user's own
 * record for its blocked ids. loadFriend then fetches each id's record into mResultFriends, and
 * setContacts rebinds the adapter and caches the list once every record has arrived. Offline, the
 * cached list is shown instead, or a no-internet message if nothing is cached. Tapping an item
 * asks for confirmation, sends a delete request and removes that user from the lists. Request
 * errors go through RefreshToken, which repeats the same request once the token refresh is done.
 */
package de.dravaria.moduls.settings;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.settings.adapter.BlockUsersAdapter;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontEditView;

import java.util.ArrayList;
import java.util.List;

public class BlockListFragment extends FragmentTemplate implements BlockUsersAdapter.BlackOnItemClickListener {
    private RecyclerView mLRecyclerView;
    /**
     * Loaded records of blocked users. Every adapter is built over this list, and it is cached
     * under BlockFriendsList once complete.
     */
    private List<ResponseUserInfo> mResultFriends;
    private BlockUsersAdapter mBlockUsersAdapter;
    private SettingsHelper mSettingsHelper;
    /**
     * Blocked user ids taken from the user's own record. setContacts compares its size with
     * mResultFriends to tell when every record has arrived.
     */
    private List<String> mFriends = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ConnectionHelper mConnectionHelper = new ConnectionHelper();
    private UserSharedPreferences<ResponseUserInfo> mUserSharedPreferences = new UserSharedPreferences<>();
    private Tracker mTracker;

    FrontEditView mSearch;

    public static BlockListFragment newInstance() {
        return new BlockListFragment();
    }

    @Override
    public void toggleMenu() {
        super.toggleMenu();
    }

    @Override
    public int layoutId() {
        return R.layout.block_users;
    }

    /**
     * Both back controls lead to the same place, the settings screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
            case R.id.bt_back:
                backToUp();
                break;
        }
    }

    /**
     * isAdded keeps this from running after the fragment has left its activity, where getActivity
     * would return null.
     */
    private void backToUp() {
        if (isAdded())
            ((Navigation) getActivity()).replaceFragment(SettingsFragment.newInstance());
    }

    @Override
    public void uiInit(View root) {
        Global application = (Global) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mResultFriends = new ArrayList<>();
        mSettingsHelper = new SettingsHelper(getContext());
        mLRecyclerView = root.findViewById(R.id.list_items);

        mSearch = root.findViewById(R.id.search);

        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Starts the network load, then binds an adapter over the still-empty list so the view has
        // one while the requests run.
        getUserFriends();
        setAdapter();

        // Filters on every stage of an edit. In beforeTextChanged, s still holds the text from
        // before the change.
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

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setListFilter(mSearch.getText().toString());
                return false;
            }
        });


        // Returning false lets the editor's default action run as well.
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setListFilter(v.getText().toString());
                return false;
            }
        });

        // A refresh clears the loaded records first, so loadFriend refills from empty and the size
        // check in setContacts can match again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mResultFriends.clear();
                getUserFriends();
            }
        });

        // getUserFriends above runs either way. Offline, the cached list replaces mResultFriends
        // and is bound; a null from getList means nothing is cached, and an empty list is kept so
        // later clear and add calls work.
        if (!mConnectionHelper.isInternetConnected()) {
            mResultFriends = mUserSharedPreferences.getList("BlockFriendsList", ResponseUserInfo.class);
            if (mResultFriends != null) {
                setAdapter();
            } else {
                mResultFriends = new ArrayList<>();
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet)), R.id.block_container);
            }
        }
    }

    /**
     * A non-empty query filters the current adapter. An empty one rebuilds the adapter over
     * mResultFriends to show the full list. Example: typing "an" filters the rows, and deleting
     * back to "" shows every blocked user again.
     */
    private void setListFilter(CharSequence s) {
        if (mBlockUsersAdapter != null && !s.toString().isEmpty()) {
            mBlockUsersAdapter.getFilter().filter(s);
        }
        if (s.toString().isEmpty()) {
            setAdapter();
        }
    }

    /**
     * The unblock request is sent only on the positive button; the negative button does nothing.
     */
    @Override
    public void onItemClick(final ResponseUserInfo friend, final int position) {
        Dialogs.addUserFromBackList(getContext(), friend, new Dialogs.DialogCallback() {
            @Override
            public void onPositiveButton() {
                unBlock(friend, position);
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    /**
     * On error, RefreshToken repeats the whole unblock with the same user once the refresh is
     * done.
     */
    private void unBlock(final ResponseUserInfo friend, final int position) {
        new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                mSwipeRefreshLayout.setRefreshing(false);
                RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        unBlock(friend, position);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                try {
                    // Removes the unblocked user from the full list and from the shown one, which
                    // a search or a refresh may have changed since the click. Any exception here
                    // is only logged.
                    mResultFriends.remove(friend);
                    mBlockUsersAdapter.getItems().remove(friend);
                    mBlockUsersAdapter.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).deleteWithUserToken("/api/users/" + mSettingsHelper.getId() + "/unblock/" + friend.getId());
    }

    @Override
    public void onItemAvatar(String userID) {

    }

    /**
     * Hides the right icon and routes both back controls to onClick.
     */
    @Override
    public void toolBarInited(View toolbar) {
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.bt_back).setOnClickListener(this);
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.block_users);
    }

    @Override
    public void onBackPressed() {
        backToUp();
    }

    /**
     * Shows the spinner, then fetches the current user's record by the id from SettingsHelper. A
     * parse failure only stops the spinner. A request error refreshes the token and repeats the
     * whole fetch.
     */
    private void getUserFriends() {
        mSwipeRefreshLayout.setRefreshing(true);
        try {
            new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
                @Override
                public void error(String response, Throwable error, int statusCode) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getUserFriends();
                        }

                        @Override
                        public void refreshError() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void success(String response) {

                    try {
                        Gson gson = new Gson();
                        ResponseUserInfo userInfo = gson.fromJson(response, ResponseUserInfo.class);
                        // Replaces mFriends entirely, so setContacts compares against the count
                        // from the latest response.
                        mFriends = userInfo.getBlockedUsers();
                        loadFriend();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }).getWithUserToken("/api/users/" + mSettingsHelper.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one request per id in a single loop without waiting, so responses arrive in any order
     * and are appended as they come. Example: 3 ids give 3 requests, and the list is cached after
     * the third success.
     */
    private void loadFriend() {
        // With no blocked ids, no request runs, so the spinner must be stopped, and the empty list
        // shown and cached, here.
        if (mFriends.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            setContacts();
        }
        for (String userId : mFriends) {
            new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(String response, Throwable error, int statusCode) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            // A retry requests every id in mFriends again, while records already
                            // added stay in mResultFriends.
                            loadFriend();
                        }

                        @Override
                        public void refreshError() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Log.d(TAG, response);
                }

                @Override
                public void success(String response) {
                    try {
                        // The spinner stops on the first success, even if other requests are still
                        // running.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Gson gson = new Gson();
                        Log.d("loadFriend", String.valueOf(response));
                        ResponseUserInfo friend = gson.fromJson(response, ResponseUserInfo.class);
                        mResultFriends.add(friend);
                        setContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }

            }).getWithUserToken("/api/users/" + userId);
        }

    }


    /**
     * Caches only when the number of loaded records equals the number of blocked ids, including 0
     * equal to 0 for an empty list. The adapter is rebuilt on every call, so rows appear as
     * records arrive. Example: with 2 ids, the first success binds 1 row without caching, and the
     * second binds 2 rows and caches them.
     */
    private void setContacts() {

        if (mResultFriends.size() == mFriends.size()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mUserSharedPreferences.setList("BlockFriendsList", mResultFriends);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        setAdapter();
    }

    /**
     * A new adapter is built over the same mResultFriends list each time, which also drops any
     * filter the previous adapter had applied.
     */
    private void setAdapter() {
        mBlockUsersAdapter = new BlockUsersAdapter(getContext(), this, mResultFriends);
        mLRecyclerView.setAdapter(mBlockUsersAdapter);
    }
}
