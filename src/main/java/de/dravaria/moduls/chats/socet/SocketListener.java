/*
 * Keeps a STOMP-over-WebSocket connection to the chat server and turns pushes into local
 * broadcasts. connect builds the client with the saved access token, subscribes to the message and
 * status queues and then opens the connection; disconnect closes it. Each pushed message is stored
 * or updated in the local database before its raw JSON is broadcast, so receivers can read the
 * saved record.
 */
package de.dravaria.moduls.chats.socet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.orm.query.Condition;
import com.orm.query.Select;

import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.chats.model.ResponseMassagesModel;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.utils.SettingsHelper;

import org.java_websocket.WebSocket;

import rx.functions.Action1;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.client.StompClient;
import ua.naiksoftware.stomp.client.StompMessage;

public class SocketListener {
    /**
     * Both actions carry the raw JSON payload under the TAG_LISTENER_ACTION extra key.
     */
    public static final String LISTENER_ACTION = "intent.action.messages";
    public static final String LISTENER_USER_ACTION = "intent.action.user.messages";
    public static final String TAG_LISTENER_ACTION = "action.messages";
    private Activity mContext;
    private SettingsHelper mSettingsHelper;
    private StompClient mStompClient;

    public SocketListener(Activity context) {
        mContext = context;
        mSettingsHelper = new SettingsHelper(mContext);
    }

    public void connect() {
        mStompClient = Stomp.over(WebSocket.class, ConstantURL.CHAT + "?access_token=" + mSettingsHelper.getAccessToken());
        mStompClient.topic("/user/queue/message").subscribe(new Action1<StompMessage>() {
            @Override
            public void call(StompMessage stompMessage) {
                ResponseMassagesModel responseMassagesModel = new Gson().fromJson(stompMessage.getPayload(), ResponseMassagesModel.class);
                // Looks up an existing record by server id, so a repeated or edited push updates
                // that row instead of adding a duplicate.
                ResponseMassagesModelSugar message = Select.from(ResponseMassagesModelSugar.class)
                        .where(Condition.prop("ID_MESSAGES").eq(responseMassagesModel.getId())).first();
                if (message == null) {
                    ResponseMassagesModelSugar responseMassagesModelSugar = new ResponseMassagesModelSugar(responseMassagesModel);
                    responseMassagesModelSugar.save();
                    // Only a message not yet stored vibrates the device, for 500 milliseconds;
                    // updates stay silent.
                    Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                } else {
                    message.setModel(responseMassagesModel).save();
                }
                Intent intent = new Intent(LISTENER_ACTION);
                intent.putExtra(TAG_LISTENER_ACTION, stompMessage.getPayload());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
        mStompClient.topic("/user/queue/status").subscribe(new Action1<StompMessage>() {
            @Override
            public void call(StompMessage stompMessage) {
                // Status pushes are forwarded as received, without being parsed or stored.
                Intent intent = new Intent(LISTENER_USER_ACTION);
                intent.putExtra(TAG_LISTENER_ACTION, stompMessage.getPayload());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            }
        });

        // The connection is opened only after both subscriptions are registered.
        mStompClient.connect();

    }

    public void disconnect() {
        // mStompClient is null until connect runs, so calling disconnect first does nothing.
        if (mStompClient != null && mStompClient.isConnected()) {
            mStompClient.disconnect();
        }
    }

}
