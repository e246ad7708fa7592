/*
 * Shows the user's friends one per page in a swipeable pager and keeps a thumbnail gallery, an
 * alphabet bar with a position counter and arrow buttons in step with it. uiInit builds the views
 * and, when online, starts getUserFriends. That request loads the user record and turns its
 * friends into a list through ContactsLoader. setUserFriends then installs a pager adapter and the
 * listeners that keep the pager and gallery in sync. Choosing a letter swaps the adapter for a
 * filtered list without replacing mContacts, and onFilterClick restores the full list. Request
 * failures, token refresh errors and empty results replace the pager with a placeholder image
 * through hideMainScreen.
 */
package de.dravaria.moduls.contacts;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.interfaces.ChatOnItemClickListener;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.chats.FragmentChat;
import de.dravaria.moduls.chats.FragmentMassages;
import de.dravaria.moduls.contacts.adapter.CustomPagerAdapter;
import de.dravaria.moduls.contacts.model.Friend;
import de.dravaria.moduls.contacts.utils.AlphabetFilter;
import de.dravaria.moduls.contacts.utils.ApiHelper;
import de.dravaria.moduls.contacts.utils.ContactsLoader;
import de.dravaria.moduls.contacts.view.ContactsGallery;
import de.dravaria.moduls.contacts.view.ViewPagerArrowIndicator;
import de.dravaria.moduls.contacts.view.alphabet.AlphabetView;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.photoviewer.PhotoLocalFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class FragmentContacts extends FragmentTemplate implements ChatOnItemClickListener,
		AlphabetView.OnCharClickListener,
		CustomPagerAdapter.OnUserProfile,
		ContactsGallery.OnPageListener, CustomPagerAdapter.OnClick {

	private AlphabetView mAlphabetView;
	private CustomPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ViewPagerArrowIndicator mViewPagerArrowIndicator;
	private ImageView mBlockAndSupport;
	private ContactsGallery mContactsGallery;
	/**
	 * Set when the main pager selects a page and cleared at scroll idle, so the gallery's
	 * isSliderScroll flag is only reset after a real page change.
	 */
	private boolean isPageChanged = false;
	private List<Friend> mContacts = new ArrayList<>();
	private ProgressView mProgressView;
	private SettingsHelper mSettingsHelper;
	private final static String TAG_FRIEND_ID = "tag_friend_id";
	/**
	 * Id of the friend to show first; when it matches no loaded friend the pager opens at index 0.
	 */
	private String mCurrentId = "";
	ConnectionHelper mConnectionHelper = new ConnectionHelper();
	/**
	 * Caches the loaded friend list under the key "MeetFriendFragment" after each successful load.
	 */
	UserSharedPreferences<Friend> mUserSharedPreferences = new UserSharedPreferences<>();

	View mIconRight;

	public static FragmentContacts newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt(TAG_FRIEND_ID, position);
		FragmentContacts fragment = new FragmentContacts();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The id goes into an instance field rather than an arguments bundle, so it is read only once
	 * the friends have loaded.
	 */
	public static FragmentContacts newInstance(String id) {
		FragmentContacts fragment = new FragmentContacts();
		fragment.setCurrentId(id);
		return fragment;
	}

	public static FragmentContacts newInstance() {
		return new FragmentContacts();
	}

	private void setCurrentId(String id) {
		mCurrentId = id;
	}

	@Override
	public int layoutId() {
		return R.layout.screen_contacts;
	}

	/**
	 * Becomes true once the placeholder has replaced the pager, which changes what the toolbar's
	 * right icon opens.
	 */
	boolean isHideMainScreen = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			toggleMenu();
			break;
		case R.id.IconRight:
			// With the placeholder shown there is no current friend, so the chat list opens
			// instead of one friend's messages.
			if (isHideMainScreen) {
				((Navigation) getActivity()).replaceFragment(FragmentChat.newInstance());
			} else {
				if (new ConnectionHelper().isInternetConnected(getContext())) {
					goToMessages();
				}
			}
			break;
		case R.id.blockAndSuport:
			// These checks make sure the adapter has at least one friend, so get(currentItem)
			// below finds someone to delete.
			if (mAdapter != null && mAdapter.getItems() != null && mConnectionHelper.isInternetConnected()
					&& !mAdapter.getItems().isEmpty()) {
				Dialogs.deleteFriendDialog(getActivity(), new Dialogs.DialogCallback() {
					@Override
					public void onPositiveButton() {
						// The id is taken from the adapter's list, which may be filtered, at the
						// page currently shown.
						new ApiHelper(getActivity()).deleteFriend(mAdapter.getItems().get(mViewPager.getCurrentItem()).getId(),
								new ApiHelper.OnCompletedListener() {
									@Override
									public void onCompleted() {
										// The friend at the same pager index is then removed
										// locally, so the list stays matched to the server.
										updateContacts(mViewPager.getCurrentItem());
									}

									@Override
									public void onError() {

									}
								});
					}

					@Override
					public void onNegativeButton() {

					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the chat model of the friend on the current page and opens their message screen. After
	 * a token error it refreshes the token and calls itself again, but only after refreshDone.
	 */
	private void goToMessages() {
		try {
			new AsyncClient<>(getContext(), new ResponseCallback<de.dravaria.moduls.chats.model.Friend>() {
				@Override
				public Class<de.dravaria.moduls.chats.model.Friend> getNameClass() {
					return de.dravaria.moduls.chats.model.Friend.class;
				}

				@Override
				public de.dravaria.moduls.chats.model.Friend success(de.dravaria.moduls.chats.model.Friend response) {
					// The response can arrive after the fragment is detached, when getActivity
					// would no longer give the Navigation host.
					if (isAdded()) {
						((Navigation) getActivity()).replaceFragment(FragmentMassages.newInstance(response));
					}
					return super.success(response);
				}

				@Override
				public String error(String responseString, Throwable throwable, int statusCode) {
					// Returning super.error still runs after a refresh has started; the retry
					// happens separately in refreshDone.
					RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
						@Override
						public void refreshDone() {
							goToMessages();
						}

						@Override
						public void refreshError() {
						}
					});
					return super.error(responseString, throwable, statusCode);
				}
			}).getWithUserToken("/api/users/" + new SettingsHelper(getActivity()).getId() + "/friend/" + mAdapter.getItems()
					.get(mViewPager.getCurrentItem()).getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void toolBarInited(View toolbar) {
		super.toolBarInited(toolbar);
		// Both toolbar views send their clicks to onClick(View), which tells them apart by view
		// id.
		toolbar.findViewById(R.id.back_id).setOnClickListener(this);
		mIconRight = toolbar.findViewById(R.id.IconRight);
		mIconRight.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		if (isAdded()) {
			((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
		}
	}

	@Override
	public void uiInit(View root) {
		mProgressView = new ProgressView(getActivity());
		mSettingsHelper = new SettingsHelper(getActivity());
		// Opening the contacts screen resets the stored meets count to 0.
		mSettingsHelper.setMeetsCount(0);
		mContactsGallery = root.findViewById(R.id.view6);
		mAlphabetView = root.findViewById(R.id.view2);
		// The cast picks the letter-click overload, since this fragment also serves as a plain
		// view click listener.
		mAlphabetView.setOnClickListener((AlphabetView.OnCharClickListener) this);
		mViewPager = root.findViewById(R.id.viewPager);
		mViewPager.setOffscreenPageLimit(1);
		mViewPagerArrowIndicator = root.findViewById(R.id.indicator);
		mViewPagerArrowIndicator.setArrowIndicatorRes(R.mipmap.custom_left_arrow, R.mipmap.custom_right_arrow);
		mBlockAndSupport = root.findViewById(R.id.blockAndSuport);
		mBlockAndSupport.setOnClickListener(this);
		mBlockAndSupport.setColorFilter(ContextCompat.getColor(getContext(), R.color.shopRed));

		// Offline, a message fragment is shown and no friends request is made.
		if (new ConnectionHelper().isInternetConnected(getContext())) {
			getUserFriends();
		} else {
			addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet)), R.id.contacts_container);
		}
	}

	private List<Friend> getContacts() {
		return mContacts;
	}

	private void setContacts(List<Friend> result) {
		mContacts = result;
	}

	@Override
	public void onClick(int index, String character) {
		try {
			if (getContacts() != null) {
				List<Friend> result = AlphabetFilter.nameFilter(getContacts(), character);
				if (result != null && isAdded()) {
					mAdapter = new CustomPagerAdapter(this, result, new CustomPagerAdapter.OnUserProfile() {
						@Override
						public void onUserProfile(String userId) {

						}
					}, this);
					mAdapter = new CustomPagerAdapter(this, result, this, this);
					mViewPager.setAdapter(mAdapter);
					mContactsGallery.setItems(result);
					mViewPagerArrowIndicator.hide();
					// A letter with no matching friends hides the delete and chat buttons, so
					// neither can index an empty list.
					if (result.isEmpty()) {
						mAlphabetView.setEmptyCounter();
						mBlockAndSupport.setVisibility(View.INVISIBLE);
						mIconRight.setVisibility(View.INVISIBLE);
					} else {
						mAlphabetView.setCounter(0, mAdapter.getCount());
						mBlockAndSupport.setVisibility(View.VISIBLE);
						mIconRight.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			new ConnectionHelper().isInternetConnected(getContext());
		}
	}

	@Override
	public void onFilterClick() {
		if (getContacts() != null && !getContacts().isEmpty()) {
			mAdapter = new CustomPagerAdapter(this, getContacts(), this, this);
			mViewPager.setAdapter(mAdapter);
			mContactsGallery.setItems(getContacts());
			mAlphabetView.setCounter(0, mAdapter.getCount());
			mViewPagerArrowIndicator.hide();
			mBlockAndSupport.setVisibility(View.VISIBLE);
			mIconRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts a full-size placeholder image into the contacts container and hides the chat icon; the
	 * flag makes that icon open the chat list later.
	 */
	private void hideMainScreen() {
		if (isAdded()) {
			mProgressView.hide();
			isHideMainScreen = true;
			mIconRight.setVisibility(View.INVISIBLE);
			ImageConfig config = new ImageConfig();
			config.isShowBg = false;
			config.imageRes = R.drawable.meets;
			config.scaleType = ImageView.ScaleType.FIT_XY;
			config.isShowSpaceTop = true;
			addChildFragment(PhotoLocalFragment.newInstance(config), R.id.contacts_container);
		}
	}

	/**
	 * Shows progress and requests the user's record. The friends in it go through ContactsLoader,
	 * and the result either fills the pager or shows the placeholder. After a token error it
	 * refreshes the token and retries itself; a failed refresh shows the placeholder.
	 */
	private void getUserFriends() {
		try {
			mProgressView.show();
			new AsyncClient<>(getContext(), new ResponseCallbackUseString() {

				@Override
				public void error(String responseString, Throwable throwable, int statusCode) {
					RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
						@Override
						public void refreshDone() {
							getUserFriends();
						}

						@Override
						public void refreshError() {
							if (isAdded()) {
								hideMainScreen();
							}
						}
					});
				}

				@Override
				public void success(String response) {
					if (isAdded()) {
						try {
							Gson gson = new Gson();
							ResponseUserInfo userInfo = gson.fromJson(response, ResponseUserInfo.class);
							new ContactsLoader().loadFriendsResponse(getContext(),
									mSettingsHelper.getId(),
									userInfo.getFriends(), new ContactsLoader.OnLoadingComplected() {
										@Override
										public void onComplected(List<Friend> result) {
											// No friends at all shows the placeholder instead of
											// an empty pager.
											if (result == null || result.isEmpty()) {
												hideMainScreen();
											} else {
												// The list is cached and stored before the pager is
												// built, so filters and deletes work on this same
												// list.
												mUserSharedPreferences.setList("MeetFriendFragment", result);
												setContacts(result);
												hideProgress();
												// For example, if mCurrentId matches the third
												// friend, getCurrentIndex returns 2 and both the
												// pager and the gallery open on that friend.
												setUserFriends(result, getCurrentIndex(result, mCurrentId));
											}
										}
									});
						} catch (Exception e) {
							hideMainScreen();
							e.printStackTrace();
						}
					}
				}
			}).getWithUserToken("/api/users/" + mSettingsHelper.getId());
		} catch (Exception e) {
			hideMainScreen();
			e.printStackTrace();
		}
	}

	/**
	 * Linear search by id that returns the first match. Without a match, or when a friend's id is
	 * null and equals throws, it returns 0.
	 */
	private int getCurrentIndex(List<Friend> result, String currentId) {
		try {
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i).getId().equals(currentId)) {
					return i;
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	private void hideProgress() {
		mProgressView.hide();
	}

	/**
	 * Installs a new adapter positioned at index. The finally block attaches the sync listeners
	 * and arrows even if that setup failed and the placeholder was shown.
	 */
	private void setUserFriends(List<Friend> friends, int index) {
		try {
			mAdapter = null;
			mAdapter = new CustomPagerAdapter(this, friends, this, this);
			mViewPager.setAdapter(mAdapter);
			mAlphabetView.setCounter(index, mAdapter.getCount());
			// The page listener is added only in the finally block, so this first jump skips
			// onPageSelected; the counter and gallery are set directly instead.
			mViewPager.setCurrentItem(index, false);
			mContactsGallery.setItems(friends, index);
		} catch (Exception e) {
			hideMainScreen();
		} finally {
			mViewPager.addOnPageChangeListener(mSliderListener);

			mContactsGallery.addListener(this);

			// The arrows move the gallery's own pager one step left or right from its current
			// item.
			mViewPagerArrowIndicator.bind(mViewPager, new ViewPagerArrowIndicator.OnClick() {
				@Override
				public void onLeftArrowClick() {
					mContactsGallery.setCurrent(mContactsGallery.getViewPager().getCurrentItem() - 1, false);
				}

				@Override
				public void onRightArrowClick() {
					mContactsGallery.setCurrent(mContactsGallery.getViewPager().getCurrentItem() + 1, false);
				}
			});
		}
	}

	/**
	 * Mirrors the main pager's selected page into the gallery and the alphabet counter.
	 */
	private ViewPager.OnPageChangeListener mSliderListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			mContactsGallery.setCurrent(position, false);
			mAlphabetView.setCounter(position, mAdapter.getCount());
			isPageChanged = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				if (isPageChanged) {
					mContactsGallery.isSliderScroll = false;
					isPageChanged = false;
				}
				break;

			case ViewPager.SCROLL_STATE_DRAGGING:
				// The gallery is flagged while the user drags the main pager. After a drag that
				// snaps back with no page change, the flag stays set until a later page change
				// reaches idle.
				mContactsGallery.isSliderScroll = true;
				break;

			case ViewPager.SCROLL_STATE_SETTLING:

				break;
			}
		}
	};

	@Override
	public void onItemClick(de.dravaria.moduls.chats.model.Friend friend) {

	}

	@Override
	public void onItemAvatar(String userID) {

	}

	@Override
	public void onUserProfile(String userId) {
		// The profile opens with the source tag "contacts".
		if (isAdded()) {
			((Navigation) getActivity()).replaceFragment(UserProfileFragment.newInstance(userId, "contacts"));
		}
	}

	/**
	 * Drops the friend at the pager's removeIndex from the shown list (filtered by a letter or
	 * not) and from all contacts, and rebuilds pager and gallery from the shorter shown list.
	 * Removing the last friend swaps in the placeholder. An out-of-range index is only logged.
	 */
	private void updateContacts(int removeIndex) {
		try {
			// remove(int) returns the removed friend, which is then removed from the full contact
			// list by object equality.
			getContacts().remove(mAdapter.getItems().remove(removeIndex));
			mAdapter = new CustomPagerAdapter(this, mAdapter.getItems(), this, this);
			mViewPager.setAdapter(mAdapter);
			mContactsGallery.setItems(mAdapter.getItems());
			// Only an empty full list shows the placeholder; emptying a filtered list while other
			// friends remain leaves the pager empty.
			if (getContacts().size() == 0) {
				hideMainScreen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageSelected(int position, boolean animation) {
		// The gallery reports its page here, and the main pager follows it.
		mViewPager.setCurrentItem(position, animation);
	}

	@Override
	public void onLongClick(int position) {

	}


}
