/*
 * Dialog for editing the text of one stored message. newInstance puts the message into the
 * arguments; onCreateView reads it back and prefills the field, and Save calls editeMessages. That
 * method sends the message id and the new text to the server. On success it updates and saves the
 * local record, broadcasts UPDATE_MESSAGE_ACTION and closes. A failed request triggers a token
 * refresh and, if that succeeds, the whole edit is sent again.
 */
package de.dravaria.moduls.chats;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.loopj.android.http.RequestParams;

import de.dravaria.R;
import de.dravaria.moduls.aout.fragments.FragmentDialogWebView;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;

public class FragmentDialogEdit extends DialogFragment {

    /**
     * Tag for the log output written when a token refresh fails.
     */
    public String TAG = getClass().getName();
    private EditText mMessagesText;
    private ResponseMassagesModelSugar mResponseMassagesModelSugar;
    /**
     * Local broadcast action sent after a successful edit.
     */
    public static String UPDATE_MESSAGE_ACTION = "intent.action.update.message";

    public static FragmentDialogEdit newInstance(ResponseMassagesModelSugar responseMassagesModelSugar) {
        Bundle args = new Bundle();
        FragmentDialogEdit fragment = new FragmentDialogEdit();
        // The message is serializable, so it can travel in the arguments bundle, which the
        // framework keeps when it recreates the fragment.
        args.putSerializable(FragmentDialogWebView.TAG_MESSAGES, responseMassagesModelSugar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edite_messages_dialog, container, false);
        mMessagesText = v.findViewById(R.id.edite_messages);
        View mSave = v.findViewById(R.id.saveMessages);
        Bundle bundle = getArguments();
        mResponseMassagesModelSugar = (ResponseMassagesModelSugar) bundle.getSerializable(FragmentDialogWebView.TAG_MESSAGES);
        // A null message leaves the field empty.
        mMessagesText.setText(mResponseMassagesModelSugar != null ? mResponseMassagesModelSugar.getData() : null);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editeMessages();
            }
        });
        return v;
    }

    private void editeMessages() {
        final ResponseMassagesModelSugar messages = mResponseMassagesModelSugar;
        // Read again on every call, so a retry after a token refresh sends the text currently in
        // the field.
        final String messagesText = mMessagesText.getText().toString();
        // Empty text sends nothing, and the dialog stays open.
        if (!messagesText.isEmpty()) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("messageId", messages.getIdMessages());
            requestParams.put("message", messagesText);
            new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {

                @Override
                public void error(final String responseString, Throwable throwable, int statusCode) {
                    // Any error goes through a token refresh; on success the whole edit is
                    // repeated, on failure the server response is logged and a toast is shown.
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            editeMessages();
                        }

                        @Override
                        public void refreshError() {
                            Log.d(TAG, String.format("responseString %s", responseString));
                            // The toast uses the application context, so it can be shown even
                            // after the dialog has gone.
                            Toast.makeText(FacebookSdk.getApplicationContext(), String.valueOf("responseString"), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void success(String response) {
                    // The local copy changes only after the server has accepted the edit, and
                    // also when the dialog has closed meanwhile.
                    messages.setData(messagesText);
                    messages.save();
                    // The broadcast and dismiss run only while attached, since both need the
                    // activity.
                    if (isAdded()) {
                        sendUpdateUi();
                        dismiss();
                    }
                }
            }).putWithUserToken("/api/messages/edit-message", requestParams);
        }
    }

    private void sendUpdateUi() {
        // Needs the activity, so it is called only while the dialog is attached.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(UPDATE_MESSAGE_ACTION));
    }
}
