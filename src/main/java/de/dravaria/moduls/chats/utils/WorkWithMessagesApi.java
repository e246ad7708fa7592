/*
 * Sends chat actions to the server's message endpoints with the user's token: status changes,
 * replies, deletion, photo messages and typing state. Most calls share one recovery path: on an
 * error they call RefreshToken.refresh with the error text and, once it reports success, call the
 * same method again with the same arguments, so each retry is a whole new request. Successful
 * results are written back to the local ResponseMassagesModelSugar records and, where an adapter
 * is given, to the shown list. Sending a photo takes two requests in order on a worker thread: one
 * creates an image message, and the next uploads the file against the id it returns.
 */
package de.dravaria.moduls.chats.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import de.dravaria.R;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.chats.adapters.MessagesAdapter;
import de.dravaria.moduls.chats.model.ResponseMassagesModel;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.moduls.chats.model.SendModelMassages;
import de.dravaria.moduls.chats.model.UserTapingStatus;
import de.dravaria.utils.SettingsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

public class WorkWithMessagesApi {
    /**
     * Logger tag, the fully qualified class name.
     */
    String TAG = getClass().getName();
    private Activity mContext;
    private SettingsHelper mSettingsHelper;


    public interface ImageUploadListener {
         void done();
    }

    public WorkWithMessagesApi(Activity activity) {
        mContext = activity;
        mSettingsHelper = new SettingsHelper(mContext);
    }


    public void sendStatus(final ResponseMassagesModelSugar messages, final String status) {
        // Only messages from the other side get a status update; for the user's own messages
        // nothing is sent.
        if (!messages.getSender().equals(mSettingsHelper.getId())) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("messageId", messages.getIdMessages());
            requestParams.put("messageStatus", status);
            // changeTime is the current time in milliseconds since the epoch.
            requestParams.put("changeTime", new Date().getTime());
            Log.d("WorkWithMessagesApi", "requestParams.toString()\n" + requestParams.toString());
            Log.d("WorkWithMessagesApi", "/api/messages/change-status");
            Log.d("WorkWithMessagesApi", "Authorization " + mSettingsHelper.getTokenType());
            new AsyncClient<>(mContext, new ResponseCallbackUseString() {
                @Override
                public void error(String responseString, Throwable throwable, int statusCode) {
                    Log.d(TAG, String.format("error %s", responseString));
                    RefreshToken.refresh(mContext, responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            sendStatus(messages, status);

                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String response) {
                    Log.d(TAG, String.format("response %s", response));
                    // On success the local record is marked READED whatever status value was sent,
                    // and then saved.
                    messages.setStatus("READED");
                    messages.save();
                }
            }).putWithUserToken("/api/messages/change-status", requestParams);
        }
    }

    /**
     * Sends the user's reply stored in responseData for another user's message. The caller's
     * callback handles the result, so no token refresh or retry happens here, and String.valueOf
     * turns a null reply into the text null.
     */
    public void sendSmail(final ResponseMassagesModelSugar messages,ResponseCallbackUseString responseCallbackUseString ) {
        // Logs the local row id from SugarRecord, not the server message id.
        Log.d(TAG, String.format("Messages smail id %s", String.valueOf(messages.getId())));
        if (!messages.getSender().equals(mSettingsHelper.getId())) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("messageId", messages.getIdMessages());
            requestParams.put("response", String.valueOf(messages.getResponseData()));
            requestParams.put("timeResponse", new Date().getTime());
            new AsyncClient<>(mContext, responseCallbackUseString).putWithUserToken("/api/messages/response-message", requestParams);
        }
    }




    public void removeMessages(final ResponseMassagesModelSugar messages, final MessagesAdapter messagesAdapter) {
        Log.d(TAG, String.format("Messages smail id %s", String.valueOf(messages.getIdMessages())));
        RequestParams requestParams = new RequestParams();
        requestParams.put("messageId", messages.getIdMessages());
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(mContext, responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        removeMessages(messages, messagesAdapter);
                    }

                    @Override
                    public void refreshError() {
                        Log.d(TAG, String.format("responseString %s", responseString));
                        // If the token cannot be refreshed, a toast is shown through the
                        // application context.
                        Toast.makeText(FacebookSdk.getApplicationContext(), String.valueOf("responseString"), Toast.LENGTH_LONG).show();

                    }
                });
            }

            @Override
            public void success(String response) {
                // The record stays in the database with status DELETED and is removed only from
                // the adapter's list.
                messages.setStatus("DELETED");
                messages.save();
                messagesAdapter.removeItem(messages);
            }
        }).deleteWithUserToken("/api/messages/delete-message", requestParams);
    }





    public void sendPhoto(final String fileUrl, final String idFriend, final MessagesAdapter messagesAdapter) {

        // Runs on its own thread because both requests below use the synchronous SyncClient calls.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                SendModelMassages sendModelMassages = new SendModelMassages();
                sendModelMassages.setReceiver(idFriend);
                // The first request creates an IMAGE message for the friend; the picture itself
                // follows in sendPhotoToServer.
                sendModelMassages.setMessageType("IMAGE");
                sendModelMassages.setData("data");
                final Gson gson = new Gson();
                // A one-element array lets the anonymous callback hand the parsed reply back to
                // this thread, since captured locals must be final.
                final ResponseMassagesModel[] responseMassagesModel = new ResponseMassagesModel[1];

                new SyncClient<>(mContext, new ResponseCallbackUseString() {
                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {
                        RefreshToken.refresh(mContext, responseString, new RefreshToken.RefreshTokenCallback() {
                            @Override
                            public void refreshDone() {
                                // A retry after a refresh starts a new thread and a new create
                                // request, because the first request never created a message.
                                sendPhoto(fileUrl, idFriend, messagesAdapter);
                            }

                            @Override
                            public void refreshError() {

                            }
                        });

                    }

                    @Override
                    public void success(String response) {
                        Log.d(TAG, "success " + response);
                        // The reply is read as the created message, whose id the upload needs.
                        responseMassagesModel[0] = gson.fromJson(response, ResponseMassagesModel.class);
                    }
                }).postWithUserTokenSync("/api/messages/send-message", gson.toJson(sendModelMassages));
                // the message was not created; a retry is started after the token refresh
                if (responseMassagesModel[0] == null) {
                    return;
                }
                // Reached only after the message exists on the server; its id ties the uploaded
                // image to that message.
                sendPhotoToServer(fileUrl, responseMassagesModel[0].getId(), messagesAdapter);
            }
        });
        thread.start();
    }

    /**
     * Uploads the file at fileUrl as the image part of a multipart request for message idMessages.
     * If the file cannot be opened, RequestParams.put throws FileNotFoundException, the stack
     * trace is printed and nothing is sent.
     */
    private void sendPhotoToServer(final String fileUrl, final String idMessages, final MessagesAdapter messagesAdapter) {
        try {
            RequestParams requestParam = new RequestParams();
            requestParam.put("messageId", idMessages);
            requestParam.put("image", new File(fileUrl));
            new SyncClient<>(mContext, new ResponseCallbackUseString() {
                @Override
                public void error(String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(mContext, responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            sendPhotoToServer(fileUrl, idMessages, messagesAdapter);
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String response) {
                    try {
                        Gson gson = new Gson();
                        // The reply is the finished message, stored locally as a new record.
                        ResponseMassagesModelSugar responceMassagesModelSugar = new ResponseMassagesModelSugar(gson.fromJson(response, ResponseMassagesModel.class));
                        responceMassagesModelSugar.save();
                        // Detaching and reattaching the fragment in R.id.container rebuilds its
                        // view so it shows the stored image message; this requires mContext to be
                        // an AppCompatActivity.
                        Fragment fragment = ((AppCompatActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.container);
                        FragmentTransaction ft = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
                        ft.detach(fragment);
                        ft.attach(fragment);
                        ft.commit();
                    }catch (Exception e){
                    }
                    Log.d(TAG, "successSendPhotoToServer " + response);

                }
            }).postWithUserTokenSync("/api/messages/upload-message-image", requestParam);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the typing state as JSON to /api/chat; the reply is only logged, with no token refresh
     * or retry.
     */
    public void setTypingState(UserTapingStatus userTapingStatus) {
        Log.d("sendBayedProduct", String.valueOf(userTapingStatus));

        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                Log.d("setTypingState ", "responseString " + responseString);


            }

            @Override
            public void success(String response) {
                Log.d("setTypingState ", "response " + response);

            }
        }).postWithUserToken("/api/chat", new Gson().toJson(userTapingStatus));
    }
}
