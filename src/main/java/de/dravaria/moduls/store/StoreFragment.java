/*
 * Runs the store screen, which shows the user's meet balances and a grid of purchasable products,
 * and handles in-app purchases. uiInit creates HelperBilling with this fragment as its listener
 * and requests the user info. When billing reports an inventory through onFinish, the product list
 * is fetched and its prices are taken from the matching Play SKUs. User info and products arrive
 * in either order, and the list is built by setAdapter only once both are known. A finished
 * purchase (onDone) is posted to the server and stops TimeService. The server's answer then
 * reloads the user info, so the shown balances refresh.
 */
package de.dravaria.moduls.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.moduls.store.adapter.StoreAdapter;
import de.dravaria.moduls.store.billingVersion3.BillingListener;
import de.dravaria.moduls.store.billingVersion3.HelperBilling;
import de.dravaria.moduls.store.billingVersion3.util.IabResult;
import de.dravaria.moduls.store.billingVersion3.util.Inventory;
import de.dravaria.moduls.store.billingVersion3.util.Purchase;
import de.dravaria.moduls.store.billingVersion3.util.SkuDetails;
import de.dravaria.moduls.store.model.StoreSendModel;
import de.dravaria.moduls.store.model.SubscriptionStatus;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.GlideImageView;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class StoreFragment extends FragmentTemplate implements StoreAdapter.CliclItemBuyListener, BillingListener {

    /**
     * Argument key for the flag passed to newInstance.
     */
    public static final String TAG_IS_OPEN_ABO = "tag_is_open_abo";

    private RecyclerView mLRecyclerView;
    private TextView mNameUser;
    private SettingsHelper mSettingsHelper;
    private TextView mMeets;
    private TextView mMegaMeets;
    private ProgressView mProgressView;
    private List<StoreSendModel> mStoreSendModels = new ArrayList<>();
    /**
     * Persists the fetched product list under the key "StoreListItem".
     */
    private UserSharedPreferences<StoreSendModel> mUserSharedPreferences;
    private ConnectionHelper mConnectionHelper = new ConnectionHelper();
    /**
     * Stays null until /api/oauth/user answers. setAdapter does nothing while it is null.
     */
    private ResponseUserInfo mResponseUserInfo;
    private HelperBilling mHelperBilling;

    /**
     * Android recreates fragments through the public no-argument constructor, so the flag travels
     * in the arguments Bundle rather than in a field.
     */
    public static StoreFragment newInstance(boolean isAboOpen) {
        Bundle args = new Bundle();
        StoreFragment fragment = new StoreFragment();
        args.putBoolean(TAG_IS_OPEN_ABO, isAboOpen);
        fragment.setArguments(args);
        return fragment;
    }

    public StoreFragment() {
        mUserSharedPreferences = new UserSharedPreferences<>();
    }

    @Override
    public int layoutId() {
        return R.layout.store_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar's back icon toggles the menu here. The system back key instead goes to
            // the profile screen (see onBackPressed).
            case R.id.back_id:
                toggleMenu();
                break;
        }
    }

    @Override
    public void uiInit(View root) {
        // Views are only looked up while attached, because getContext and getActivity are needed
        // for every step.
        if (this.isAdded()) {
            mSettingsHelper = new SettingsHelper(getContext());
            mLRecyclerView = root.findViewById(R.id.list_items);
            final GlideImageView userAvatar = root.findViewById(R.id.mUserAavatar);
            mMeets = root.findViewById(R.id.mMeets);
            mMegaMeets = root.findViewById(R.id.mMegaMeets);
            mNameUser = root.findViewById(R.id.mNameUser);
            mProgressView = new ProgressView(getActivity());
            getProfileImage(userAvatar);
            mLRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Billing setup reports back through onFinish, which in turn starts the product
            // request.
            mHelperBilling = new HelperBilling(getActivity(), this);
            if (mConnectionHelper.isInternetConnected()) {
                // The progress is hidden again only by the product request in getStoreProducts, on
                // success or on error.
                mProgressView.show();
                setUserInfo();
            } else {
                // Without a connection, a message child fragment is shown and neither user info
                // nor products are requested. Billing is still created just above.
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet)), R.id.store_container);
            }
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());

                }
            });
        }
    }

    @Override
    public void toolBarInited(View toolbar) {
        super.toolBarInited(toolbar);
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.meet_ballance);
    }

    @Override
    public void onBackPressed() {
        if (this.isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    /**
     * Returns ten identical StoreModel entries filled with fixed sample text.
     */
    public List<StoreModel> getList() {
        List<StoreModel> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            StoreModel storeModel = new StoreModel();
            storeModel.setIcon("");
            storeModel.setMeets("20 meets");
            storeModel.setMegaMeets("5 MegaMeets");
            storeModel.setPrices("Price: 3€");
            storeModel.setTitle("Basic Pack");
            storeModel.setDaysExprice("5 Days Expire");
            storeModel.setTextDescription("legum odioque civiuda");
            list.add(storeModel);
        }
        return list;
    }

    @Override
    public void itemBuy(StoreSendModel storeModel) {
        // The local meet counts are raised before the purchase flow starts or the subscription
        // check answers. The meet total also absorbs the free meets. For example, 10 meets, a
        // 20-meet pack and 3 free meets store 33.
        if (mConnectionHelper.isInternetConnected() && storeModel != null) {
            mSettingsHelper.setUserMegaMeetCount(mSettingsHelper.getUserMegaMeetCount() + storeModel.getMegaMeetCount());
            mSettingsHelper.setUserMeetsCount(mSettingsHelper.getUserMetsCount() + storeModel.getMeetCount() + mSettingsHelper.getUserFreeMeetCount());
            // Subscriptions first ask the server whether one is already active. Other products go
            // straight to the Play purchase flow.
            if (storeModel.getProductType().equals("SUBSCRIPTION")) {
                checkSubscriptionStatus(storeModel);
                // Runs after the request is queued, so the progress is shown while the check is
                // pending. The success callback or refreshError hides it.
                showProgress();
            } else {
                mHelperBilling.launchPurchaseFlow(getActivity(), storeModel.getPlayStoreId());
            }
        }
    }

    private void checkSubscriptionStatus(final StoreSendModel storeModel) {
        new AsyncClient<>(getContext(), new ResponseCallback<SubscriptionStatus>() {
            @Override
            public String error(String responseString, Throwable throwable, int statusCode) {
                // On error, the token is refreshed and the same check is retried from refreshDone.
                // Only a failed refresh hides the progress here.
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        checkSubscriptionStatus(storeModel);
                    }

                    @Override
                    public void refreshError() {
                        if (isAdded()) {
                            hideProgress();
                        }
                    }
                });
                return super.error(responseString, throwable, statusCode);
            }

            @Override
            public Class<SubscriptionStatus> getNameClass() {
                return SubscriptionStatus.class;
            }

            @Override
            public SubscriptionStatus success(SubscriptionStatus response) {
                try {
                    // The callback can arrive after the fragment is detached, and then neither the
                    // progress nor a purchase is touched.
                    if (isAdded()) {
                        hideProgress();
                        byeSubscription(response, storeModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.success(response);
            }
        }).getWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/check-subscription");

    }

    /**
     * An active subscription only shows a dialog. Otherwise the Play purchase for the product's
     * playStoreId is launched.
     */
    private void byeSubscription(SubscriptionStatus response, StoreSendModel storeModel) throws Exception {
        if (response.isHasSubscription()) {
            Dialogs.subscriptionStatusDialog(getActivity());
        } else {
            mHelperBilling.launchPurchaseFlow(getActivity(), storeModel.getPlayStoreId());
        }
    }

    @Override
    public void itemClick(StoreSendModel storeModel) {
        // Opens the detail page. The product has to be Serializable to travel as the TAG_MODEL
        // extra.
        Intent intent = new Intent(getContext(), InfoStoreActivity.class);
        intent.putExtra(InfoStoreActivity.TAG_MODEL, storeModel);
        startActivity(intent);
    }

    private void getProfileImage(GlideImageView image) {
        SettingsHelper mSettingsHelper = new SettingsHelper(getContext());
        // Loads the current user's profile thumbnail with the same token header that
        // InfoStoreActivity uses, and shows it rounded.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mSettingsHelper.getId() + "/profile-image-thumbnail", new LazyHeaders.Builder()
                .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                .build());
        image.setRoundImage(glideUrl);
    }

    private void hideProgress() {
        mProgressView.hide();
    }

    private void showProgress() {
        mProgressView.show();
    }

    private void setUserInfo() {
        if (this.isAdded()) {
            new AsyncClient<>(getContext(), new ResponseCallback<ResponseUserInfo>() {
                @Override
                public String error(String responseString, Throwable throwable, int statusCode) {
                    // Any error triggers a token refresh followed by a full retry. A failed
                    // refresh does nothing here.
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            setUserInfo();
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                    return super.error(responseString, throwable, statusCode);
                }

                @Override
                public Class<ResponseUserInfo> getNameClass() {
                    return ResponseUserInfo.class;
                }

                @Override
                public ResponseUserInfo success(ResponseUserInfo response) {
                    if (StoreFragment.this.isAdded()) {
                        mResponseUserInfo = response;
                        if (mResponseUserInfo != null) {
                            mNameUser.setText(mResponseUserInfo.getUserDetail().getFirstName() + " " + mResponseUserInfo.getUserDetail().getLastName());
                            // The server values overwrite the locally raised counts from itemBuy,
                            // so after a purchase the balances follow the server.
                            mSettingsHelper.setUserMegaMeetCount(mResponseUserInfo.getMegaMeet());
                            mSettingsHelper.setUserMeetsCount(mResponseUserInfo.getMeet());
                            mSettingsHelper.setUserFreeMeetCount(mResponseUserInfo.getFreeMeets().getFreeMeets());
                            if (mSettingsHelper.getUserMegaMeetCount() < 1000) {
                                mMegaMeets.setText(String.format(getString(R.string.store_screen_megameets), mSettingsHelper.getUserMegaMeetCount()));
                            } else {
                                mMegaMeets.setText(getString(R.string._megameets) + " " + getString(R.string.unlimited));
                            }
                            if (mSettingsHelper.getUserMetsCount() < 1000) {
                                // Free meets are added to the meets shown. For example, 5 meets
                                // plus 2 free meets show 7. The unlimited check uses only the paid
                                // meets.
                                mMeets.setText(String.format(getString(R.string.store_screen_meets), mSettingsHelper.getUserMetsCount() + mSettingsHelper.getUserFreeMeetCount()));
                            } else {
                                mMeets.setText(getString(R.string._meets) + " " + getString(R.string.unlimited));
                            }
                            // Products that came before the user are listed now.
                            setAdapter(mStoreSendModels);
                        }
                    }

                    return super.success(response);
                }
            }).getWithUserToken("/api/oauth/user");
        }
    }

    /**
     * Called only from onFinish once billing has an inventory, so setStoreProducts can read the
     * SKU prices.
     */
    private void getStoreProducts() {
        ResponseCallbackList<StoreSendModel> responseCallbackList = new ResponseCallbackList<StoreSendModel>() {

            @Override
            public Class<StoreSendModel> getNameClass() {
                return StoreSendModel.class;
            }

            @Override
            public String error(String responseString, Throwable throwable, int statusCode) {
                hideProgress();
                return super.error(responseString, throwable, statusCode);
            }

            @Override
            public List<StoreSendModel> success(List<StoreSendModel> responses) {
                try {
                    if (StoreFragment.this.isAdded()) {
                        hideProgress();
                        // The list is saved before the prices are applied. Both the field and the
                        // saved list hold the same objects that setStoreProducts then updates.
                        saveStoreModel(responses);
                        setStoreProducts(responses);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.success(responses);
            }
        };

        new AsyncClient<>(getContext(), responseCallbackList).getWithUserToken("/api/products");
    }

    private void saveStoreModel(List<StoreSendModel> responses) {
        mUserSharedPreferences.setList("StoreListItem", responses);
        mStoreSendModels = responses;
    }

    private void setStoreProducts(List<StoreSendModel> responses) throws Exception {
        for (StoreSendModel response : responses) {
            // Every product is compared with every SKU detail, and a match copies the Play price
            // into the product. A product without a matching SKU keeps the price it came with.
            for (SkuDetails details : mHelperBilling.getInventory().getmSkuMap()) {
                if (response.getPlayStoreId().equals(details.getSku())) {
                    response.setPlayStorePrice(details.getPrice());
                }
            }
        }
        setAdapter(responses);
    }

    /**
     * Builds a fresh adapter from a filtered copy, and leaves responses itself unchanged.
     */
    public void setAdapter(List<StoreSendModel> responses) {
        List<StoreSendModel> storeSendModels = new ArrayList<>();
        if (mResponseUserInfo != null) {
            // Any gender value other than "FEMALE" counts as man here.
            boolean isMan = !mResponseUserInfo.getUserDetail().getGender().equals("FEMALE");
            if (!isMan) {
                // For female users, only products with a meet count of 0 are listed, and the meets
                // balance view is hidden below.
                Observable.from(responses).filter(new Func1<StoreSendModel, Boolean>() {
                    @Override
                    public Boolean call(StoreSendModel storeSendModel) {
                        return storeSendModel.getMeetCount() == 0;
                    }
                }).subscribe(new Action1<StoreSendModel>() {
                    @Override
                    public void call(StoreSendModel storeSendModel) {
                        storeSendModels.add(storeSendModel);
                    }
                });
            } else {
                storeSendModels.addAll(responses);
            }
            mMeets.setVisibility(isMan ? View.VISIBLE : View.GONE);
            StoreAdapter mStoreAdapter = new StoreAdapter(getContext(), storeSendModels, this);
            mLRecyclerView.setAdapter(mStoreAdapter);
        }
    }


    /**
     * Posts the bought product as JSON to the buy-from-play-store endpoint for its playStoreId.
     * Success reloads the user info, and an error is ignored.
     */
    private void sendBayedProduct(StoreSendModel storeSendModel) {
        new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {

            }

            @Override
            public void success(String response) {
                setUserInfo();
            }
        }).postWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/buy-from-play-store/" + storeSendModel.getPlayStoreId(), new Gson().toJson(storeSendModel));
    }

    @Override
    public void onDone(Purchase sku) {
        // The first product whose playStoreId equals the purchased SKU is reported. With no match,
        // nothing is sent and TimeService keeps running.
        for (StoreSendModel mStoreSendModel : mStoreSendModels) {
            if (mStoreSendModel.getPlayStoreId().equals(sku.getSku())) {
                sendBayedProduct(mStoreSendModel);
                stopTimer();
                break;
            }
        }
    }

    private void stopTimer() {
        if (this.isAdded()) {
            // The service can only be stopped while the fragment has an activity.
            Intent serviceIntent = new Intent(getActivity(), TimeService.class);
            getActivity().stopService(serviceIntent);
        }
    }

    @Override
    public void onFinish(IabResult result, Inventory inventory) {
        // A null inventory means no product request is made, so the progress shown in uiInit stays
        // visible.
        if (inventory != null) {
            getStoreProducts();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to HelperBilling, which started the purchase flow
        // from this fragment's activity.
        mHelperBilling.onActivityResult(requestCode, resultCode, data);
    }
}
