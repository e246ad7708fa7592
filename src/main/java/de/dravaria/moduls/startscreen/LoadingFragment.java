/*
 * Start screen that loads the signed-in user and then that user's messages and friends before
 * opening Navigation. onCreateView sets up the views and helpers, then fetches the user on the io
 * thread. On success it stores the user's id and counters in SettingsHelper, which the later
 * requests read, and zips an incoming-messages fetch with a per-friend fetch that also saves each
 * friend's last message. When that finishes, a Facebook-authenticated user is offered an event
 * import with a live count; every path then ends in onCompleted, which replaces the task with
 * Navigation. Each step that touches the UI first checks isAdded(), because results arrive
 * asynchronously.
 */
package de.dravaria.moduls.startscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.query.Condition;
import com.orm.query.Select;

import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.chats.model.ResponseMassagesModel;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.moduls.eventloader.EventLoader;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.tools.OnBackPressedListener;
import de.dravaria.utils.AlertUtils;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Progress;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class LoadingFragment extends Fragment implements  OnBackPressedListener {

    private TextView mEventsCounter;

    private ProgressBar mLoadingProgress;

    private Progress mProgress;

    private SettingsHelper mSettingsHelper;
    private EventHelper mEventHelper;

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_activity_main, container, false);

        if (isAdded()) {
            // initUi creates mSettingsHelper, mEventHelper and mProgress, which the loading chain
            // uses, so it has to run before initLoading.
            initUi(rootView);

            initLoading();
        }

        return rootView;
    }

    private void initUi(View rootView) {
        mSettingsHelper = new SettingsHelper(getActivity());
        mEventHelper = new EventHelper(getActivity());

        mProgress = new Progress(getActivity());

        mEventsCounter = rootView.findViewById(R.id.events_counter);
        mLoadingProgress = rootView.findViewById(R.id.loading_progress);

        LinearLayout mRoot = rootView.findViewById(R.id.root);
        // The percentage view is created in code and appended to the layout's root container.
        mRoot.addView(mProgress);
    }

    private void updateProgress(int percentage) {
        mProgress.setPercentage(percentage);
    }

    private void initLoading() {
        updateProgress(0);

        getAuthUserObservable();
    }

    private void getAuthUserObservable() {
        // subscribeOn(io) makes the request below run on a background thread, and observeOn
        // delivers the result to getUserObserver on the main thread. Each callback checks
        // isDisposed, so nothing is emitted once the subscription has been dropped.
        Observable.create(new ObservableOnSubscribe<ResponseUserInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<ResponseUserInfo> emitter) throws Exception {
                final ResponseCallbackUseString responseCallback =  new ResponseCallbackUseString() {

                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {

                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    }

                    @Override
                    public void success(String response) {

                        ResponseUserInfo mUserInfo = new Gson().fromJson(response, ResponseUserInfo.class);

                        if (!emitter.isDisposed()) {
                            emitter.onNext(mUserInfo);
                            emitter.onComplete();
                        }
                    }
                };

                new SyncClient<>(getContext(), responseCallback).getWithUserTokenSync("/api/oauth/user");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(getUserObserver());
    }

    private DefaultObserver<ResponseUserInfo> getUserObserver() {
        return new DefaultObserver<ResponseUserInfo>() {
            @Override
            public void onNext(ResponseUserInfo response) {
                // The user arrives after an asynchronous request; if the fragment is no longer
                // attached, the whole chain stops here.
                if (isAdded()) {
                    updateProgress(50);

                    // This must come before getLoadingObservable, because the message and friend
                    // URLs are built from mSettingsHelper.getId(), which is set here.
                    setUserInfo(response);

                    getLoadingObservable(response).subscribe(getLoadingCompleteObserver());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    // Only an error dialog is shown; the rest of the loading is not started and
                    // Navigation is not opened.
                    AlertUtils.createMessageDialog(getActivity(),
                            getString(R.string.storage_error_title),
                            getString(R.string.connect_error));
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private Observable<Boolean> getUserIncomingObservable(){
        // Request errors are ignored and the callable returns true in every case, so this source
        // never makes the zip fail.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ResponseCallbackUseString responseCallback =  new ResponseCallbackUseString() {

                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {

                    }

                    @Override
                    public void success(String response) {
                        List<ResponseMassagesModel> responses = new Gson().fromJson(response, new TypeToken<List<ResponseMassagesModel>>() {
                        }.getType());
                        for (ResponseMassagesModel messageModel : responses) {

                            // Looks up the local table by the ID_MESSAGES column, so a message
                            // already stored is not saved twice.
                            ResponseMassagesModelSugar message =
                                    Select.from(ResponseMassagesModelSugar.class)
                                            .where(Condition.prop("ID_MESSAGES").eq(messageModel.getId())).first();

                            if (message == null){

                                ResponseMassagesModelSugar responseMassagesModelSugar = new ResponseMassagesModelSugar(messageModel);
                                responseMassagesModelSugar.save();
                            }
                        }
                    }
                };
                new SyncClient<>(getContext(), responseCallback)
                        .getWithUserTokenSync("/api/messages/incoming?userId=" + mSettingsHelper.getId());

                return true;
            }
        });
    }

    private Observable getLoadingObservable(ResponseUserInfo response) {

        // The paired value is discarded. Only the completion or error of the zipped stream drives
        // the next step. The friends are zipped as one list, so zip waits for every friend before
        // it completes. subscribeOn puts the subscription to both sources on the io thread.
        return Observable.zip(getUserIncomingObservable(),  getFriendsObservable(response).toList().toObservable(), new BiFunction() {
            @Override
            public Object apply(Object o, Object o2) throws Exception {
                return new Object();
            }
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io());
    }

    private Observable<Friend> getFriendsObservable(final ResponseUserInfo response) {
        // All friend requests run one after another inside a single subscribe call, each success
        // emitting one Friend. An error ends the stream with onError; the loop still makes the
        // remaining requests, but because the emitter is then disposed nothing more is emitted. An
        // empty friends list completes at once, which gives the zip an empty list.
        return Observable.create(new ObservableOnSubscribe<Friend>() {

            @Override
            public void subscribe(final ObservableEmitter<Friend> emitter) throws Exception {

                for (String friendId : response.getFriends()) {
                    final ResponseCallbackUseString responseCallback =  new ResponseCallbackUseString() {

                        @Override
                        public void error(String responseString, Throwable throwable, int statusCode) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(throwable);
                            }
                        }

                        @Override
                        public void success(String response) {
                            Friend friend = new Gson().fromJson(response, Friend.class);

                            if (!emitter.isDisposed()) {
                                emitter.onNext(friend);
                            }
                        }
                    };

                    new SyncClient<>(getActivity(), responseCallback)
                            .getWithUserTokenSync("/api/users/" + mSettingsHelper.getId() + "/friend/" + friendId);
                }

                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        }).map(getLastMessagesFunction());
    }

    private Function<Friend, Friend> getLastMessagesFunction() {
        // Errors are ignored and the friend is returned unchanged, so a failed last-message fetch
        // never stops the loading.
        return new Function<Friend, Friend>() {
            @Override
            public Friend apply(Friend friend) throws Exception {

                ResponseCallbackUseString responseCallback =  new ResponseCallbackUseString() {

                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {

                    }

                    @Override
                    public void success(String response) {

                        ResponseMassagesModel responseMassagesModel = new Gson().fromJson(response, ResponseMassagesModel.class);
                        // the incoming messages stored just before may hold it already
                        if (Select.from(ResponseMassagesModelSugar.class).where(Condition.prop("ID_MESSAGES").eq(responseMassagesModel.getId())).first() == null) {
                            ResponseMassagesModelSugar responseMassagesModelSugar = new ResponseMassagesModelSugar(responseMassagesModel);
                            responseMassagesModelSugar.save();
                        }
                    }
                };
                new SyncClient<>(getContext(), responseCallback)
                        .getWithUserTokenSync("/api/messages/last?friendId=" + friend.getId());

                return friend;
            }
        };
    }

    private DefaultObserver getLoadingCompleteObserver() {
        // Both outcomes of the zipped loading lead here. onNext carries only the discarded
        // placeholder value.
        return new DefaultObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {
                // A loading error skips the progress update and the Facebook step and goes
                // straight to Navigation.
                onCompleted();
            }

            @Override
            public void onComplete() {
                if (isAdded()) {
                    hideProgress();

                    updateProgress(100);

                    // Only Facebook-authenticated users are offered the event import; everyone
                    // else goes on to Navigation.
                    if (mSettingsHelper.isFacebookAuth()) {
                        showUploadDialog();
                    } else {
                        onCompleted();
                    }
                }
            }
        };
    }

    private void showUploadDialog() {
        // onStart shows the spinner, sets the counter to 0 and starts the import; onSkip goes
        // straight to Navigation.
        AlertUtils.createEventsDialog(getActivity(), new AlertUtils.OnDialogListener() {
            @Override
            public void onStart() {
                showProgress();

                updateEventStatus(0);

                getEventsObservable();
            }

            @Override
            public void onSkip() {
                onCompleted();
            }
        });
    }

    private void getEventsObservable() {
        // The import reports a running total after each page, which is forwarded as onNext and
        // shown by updateEventStatus on the main thread; done completes the stream.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                new EventLoader().importEventsFromFaceBook(new EventLoader.EventLoaderListener() {
                    @Override
                    public void done() {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onPageLoading(int eventsCount) {

                        if (!emitter.isDisposed()) {
                            emitter.onNext(eventsCount);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(getEventsUploadObserver());
    }

    private DefaultObserver<Integer> getEventsUploadObserver() {
        return new DefaultObserver<Integer>() {
            @Override
            public void onNext(Integer eventsCount) {
                updateEventStatus(eventsCount);
            }

            @Override
            public void onError(Throwable e) {
                // An import error ends the screen just like a finished import; no message is
                // shown.
                onCompleted();
            }

            @Override
            public void onComplete() {
                onCompleted();
            }
        };
    }

    private void updateEventStatus(Integer eventsCount) {
        if (isAdded()) {
            mEventsCounter.setVisibility(View.VISIBLE);
            // Shows the label followed by the count, e.g. the events_uploaded text then " 12".
            mEventsCounter.setText(String.valueOf(getString(R.string.events_uploaded) + " " + eventsCount));
        }
    }

    private void hideProgress() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgress() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    private void setUserInfo(ResponseUserInfo response) {
        mSettingsHelper.setId(response.getId());
        mSettingsHelper.setUserMeetsCount(response.getMeet());
        mSettingsHelper.setUserMegaMeetCount(response.getMegaMeet());
        // The free-meet count is read from a nested object of the response.
        mSettingsHelper.setUserFreeMeetCount(response.getFreeMeets().getFreeMeets());
        mSettingsHelper.setGender(response.getUserDetail().getGender());
        // The checked-in event is kept through EventHelper, separate from the other values stored
        // in SettingsHelper.
        mEventHelper.setCheckInEvent(response.getUserDetail().getCheckInEvent());
    }

    private void onCompleted() {
        // It is reached from asynchronous callbacks, so it checks isAdded() before using the
        // activity.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), Navigation.class);
            // NEW_TASK together with CLEAR_TASK makes Navigation the only activity in a fresh
            // task, so going back from it cannot return to this loading screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * The empty body means a back press passed here does nothing while loading runs.
     */
    @Override
    public void onBackPressed() {

    }
}
