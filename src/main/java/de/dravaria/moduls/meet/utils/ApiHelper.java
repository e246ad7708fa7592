/*
 * Sends the meet module's user actions to the REST API: photo likes, user likes, unlikes and
 * hides, MegaMeet accept, reject and block, and MegaMeet messages. Each method builds an
 * AsyncClient with an anonymous callback and fires one POST or DELETE. The signed-in user's id in
 * the path is read from SettingsHelper on every call, while photo routes take the album owner's id
 * as an argument. On error, all methods except sendMegaMeetMessage hand the error body to
 * RefreshToken.refresh and call themselves again with the same arguments on refreshDone. Which
 * listener, if any, hears the outcome differs per overload.
 */
package de.dravaria.moduls.meet.utils;

import android.content.Context;
import android.util.Log;

import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;

import org.json.JSONObject;

public class ApiHelper {
    /**
     * Log tag for the photo and MegaMeet calls; the like and unlike calls log under their own
     * literal tags instead.
     */
    private String TAG = "ApiHelper";
    /**
     * Context passed to every AsyncClient, RefreshToken and SettingsHelper this helper creates,
     * kept for the helper's lifetime.
     */
    private Context mContext;

    /**
     * Callback for callers that want the raw response body; onError gets the error body, after a
     * failed token refresh or, for sendMegaMeetMessage, straight from the request.
     */
    public interface OnCompletedListener {
        void onCompleted(String result);

        void onError(String message);
    }

    /**
     * Called by addUserLike only when the response marks the liked user as a friend, with that
     * user's id.
     */
    public interface OnMatchListener {
        void onMatch(String userId);
    }

    /**
     * Used only by the three-argument addUserLike, fired when the like went through but the friend
     * flag is false.
     */
    public interface LikeDoneListener {
        void done();
    }

    /**
     * Like OnCompletedListener without the body: the accept and block overloads report only that
     * the call finished.
     */
    public interface OnListener {
        void onCompleted();

        void onError(String message);
    }

    public ApiHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Builds the message body with the recipient under "receiver" and the text under "data", e.g.
     * message "hi" and userId "42" give {"receiver":"42","data":"hi"}. Any exception yields null
     * instead of a partly filled object, and that null is passed on as the request body.
     */
    private static JSONObject getJsonEntity(String message, String userId){
        JSONObject jsonParams = null;
        try{
            jsonParams = new JSONObject();
            jsonParams.put("receiver", userId);
            jsonParams.put("data", message);
        }catch (Exception e){
            jsonParams = null;
        }
        return jsonParams;
    }

    /**
     * POSTs a like for photo photoId in the album of user id, which is passed in rather than read
     * from SettingsHelper, then hands the raw body to the listener before logging it.
     */
    public void addPhotoLike(String id, String photoId, OnCompletedListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                listener.onCompleted(responseData);
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                // A failure sends the error body to RefreshToken; only on refreshDone is the
                // request repeated, otherwise the listener gets the original error body.
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        // Retries through a fresh AsyncClient with the same arguments; a failed
                        // retry comes back through this same error path.
                        addPhotoLike(id, photoId, listener);
                    }

                    @Override
                    public void refreshError() {
                        listener.onError(errorResponse);
                    }
                });
            }
        })
                .postWithUserToken("/api/users/" + id + "/album-image/" + photoId + "/like");
    }

    /**
     * Counterpart of addPhotoLike: a DELETE on the unlike route with the same refresh, retry and
     * listener handling.
     */
    public void removePhotoLike(String id, String photoId, OnCompletedListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                listener.onCompleted(responseData);
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        removePhotoLike(id, photoId, listener);
                    }

                    @Override
                    public void refreshError() {
                        listener.onError(errorResponse);
                    }
                });
            }
        })
                .deleteWithUserToken("/api/users/" + id + "/album-image/" + photoId + "/unlike");
    }

    /**
     * POSTs a like from the signed-in user to likeUserId, e.g. own id "7" and likeUserId "42" give
     * /api/users/7/like/42. listener.onMatch runs only when the JSON response has "friend" set to
     * true.
     */
    public void addUserLike(final String likeUserId, final OnMatchListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                try {
                    Log.d("UserLike", responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getBoolean throws when the body is not JSON or "friend" is missing or not
                    // boolean-like; the catch only prints the trace, so the caller hears nothing.
                    boolean friend = jsonObject.getBoolean("friend");
                    if (friend)
                        listener.onMatch(likeUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        addUserLike(likeUserId, listener);
                    }

                    // A failed refresh ends here with no callback, since OnMatchListener has no
                    // error method.
                    @Override
                    public void refreshError() {

                    }
                });
            }
        })
                .postWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/like/" + likeUserId);
    }

    /**
     * Same request as the two-argument overload, but a like whose friend flag is false also calls
     * likeDoneListener.done; an unreadable "friend" still calls neither.
     */
    public void addUserLike(final String likeUserId, final OnMatchListener listener,
                            final LikeDoneListener likeDoneListener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                try {
                    Log.d("UserLike", responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    boolean friend = jsonObject.getBoolean("friend");
                    if (friend)
                        listener.onMatch(likeUserId);
                    else
                        likeDoneListener.done();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        addUserLike(likeUserId, listener, likeDoneListener);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }
        })
                .postWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/like/" + likeUserId);
    }

    /**
     * DELETEs the signed-in user's like of likeUserId, the same request both addUserUnlike
     * overloads send; this variant passes the body to listener and reports refresh failures
     * through onError.
     */
    public void hideMathenUser(final String likeUserId, final OnCompletedListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                listener.onCompleted(responseData);
                Log.d("AsyncClient UNLIKE", responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        hideMathenUser(likeUserId, listener);
                    }

                    @Override
                    public void refreshError() {
                        listener.onError(errorResponse);
                    }
                });
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/unlike/" + likeUserId);

    }

    /**
     * Success triggers the dialog callback's onPositiveButton, and the null check lets callers
     * pass none; a failed refresh gives no callback.
     */
    public void addUserUnlike(final String likeUserId, final Dialogs.DialogCallback dialogCallback) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                if (dialogCallback != null)
                    dialogCallback.onPositiveButton();
                Log.d("AsyncClient UNLIKE", responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        addUserUnlike(likeUserId, dialogCallback);
                    }

                    @Override
                    public void refreshError() {
                    }
                });
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/unlike/" + likeUserId);

    }

    /**
     * Success is only logged and a failed refresh is ignored; a retry happens only after
     * refreshDone.
     */
    public void addUserUnlike(final String likeUserId) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                Log.d("AsyncClient UNLIKE", responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        addUserUnlike(likeUserId);
                    }

                    @Override
                    public void refreshError() {
                    }
                });
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/unlike/" + likeUserId);

    }

    /**
     * POSTs acceptance of acceptUserId's MegaMeet; nothing is reported back, not even a failed
     * refresh.
     */
    public void acceptMegaMeet(final String acceptUserId) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        acceptMegaMeet(acceptUserId);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }
        }).postWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/accept-mega-meet/" + acceptUserId);
    }

    /**
     * Same request as the one-argument accept, calling onCompleted on success and onError with the
     * error body when the refresh fails; the retry keeps the listener.
     */
    public void acceptMegaMeet(final String acceptUserId, final OnListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                listener.onCompleted();
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        acceptMegaMeet(acceptUserId, listener);
                    }

                    @Override
                    public void refreshError() {
                        listener.onError(errorResponse);
                    }
                });
            }
        }).postWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/accept-mega-meet/" + acceptUserId);
    }

    /**
     * DELETE on the reject route; success is only logged and a failed refresh ends silently.
     */
    public void rejectMegaMeet(final String rejectUserId) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        rejectMegaMeet(rejectUserId);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/reject-mega-meet/" + rejectUserId);
    }

    /**
     * DELETE on the block route with no feedback; the overload below sends the same request and
     * reports the outcome.
     */
    public void blockMegaMeet(final String blockUserId) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        blockMegaMeet(blockUserId);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/block-mega-meet/" + blockUserId);
    }

    /**
     * Tells onListener the outcome: onCompleted on success, onError with the error body if the
     * refresh fails.
     */
    public void blockMegaMeet(final String blockUserId, final OnListener onListener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                onListener.onCompleted();
                Log.d(TAG, responseData);
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                RefreshToken.refresh(mContext, errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        blockMegaMeet(blockUserId, onListener);
                    }

                    @Override
                    public void refreshError() {
                        onListener.onError(errorResponse);
                    }
                });
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/block-mega-meet/" + blockUserId);
    }

    /**
     * Posts the getJsonEntity body as UTF-8 to the signed-in user's mega-meet route. Errors skip
     * RefreshToken and go straight to listener.onError, so there is no retry.
     */
    public void sendMegaMeetMessage(String message, String id, final OnCompletedListener listener) {
        // Anything thrown while building the client or sending, e.g. by SettingsHelper, is only
        // printed and the listener is not called.
        try {
            new AsyncClient<>(mContext, new ResponseCallbackUseString() {
                @Override
                public void success(String responseData) {
                    listener.onCompleted(responseData);
                }

                @Override
                public void error(String errorResponse, Throwable e, int statusCode) {
                    listener.onError(errorResponse);
                }
            }).postWithUserTokenUtf8("/api/users/" + new SettingsHelper(mContext).getId() + "/mega-meet", getJsonEntity(message, id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
