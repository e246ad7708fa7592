/*
 * Robolectric tests for the chat conversation screen, run against the test server behind TestApp.
 * Each test first calls chats(), which signs in Lena and me, makes us friends, has Lena send any
 * early messages and opens the chat list. The test then opens the conversation and acts on it
 * through the views. Results are checked in two places: on screen, by finding the list row that
 * shows a given text, and on the server, through last(), which reads back the newest message
 * between the two users. The fields are set by chats() and shared by every helper, so chats() must
 * run before anything else in a test.
 */
package de.dravaria.moduls.chats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.utils.SettingsHelper;

import org.java_websocket.WebSocket;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.client.StompClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMassagesTest {
    /**
     * Holds what TestApp.signIn returns. Element 0 is used as the user's id in API paths and
     * friendId queries, and element 1 is passed to TestApp.call as that user's credential.
     */
    private String[] mLena;
    private String[] mMe;
    /**
     * The activity that chats() opens. Every helper finds its views here, so none of them work
     * until chats() has run.
     */
    private Navigation mNavigation;

    /** Lena and me are friends; she sent these before I opened the app; the chat list is open. */
    private void chats(String... sentBefore) throws Exception {
        mLena = TestApp.signIn("Lena", "FEMALE", "MALE");
        mMe = TestApp.signIn("Paul", "MALE", "FEMALE");
        // Lena's messages are sent after the friendship exists and before the activity opens, so
        // they are already on the server when the chat list first loads.
        ChatScene.befriend(mMe, mLena);
        for (String text : sentBefore) {
            ChatScene.send(mLena, mMe[0], text);
        }
        // Because the activity starts only after these server calls, the chat list can load the
        // finished state.
        mNavigation = ChatScene.openChats();
    }

    /**
     * Taps the conversation and waits until the messages fragment is shown. It waits because the
     * list fills in after the activity has started.
     */
    private void openConversation() throws Exception {
        RecyclerView chats = mNavigation.findViewById(R.id.list_items);
        // Exactly one row is expected, because chats() makes only Lena a friend.
        TestApp.waitUntil(() -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        TestApp.waitUntil(() -> ChatScene.shown(mNavigation) instanceof FragmentMassages);
    }

    /** The row of the conversation that shows this text, or null. */
    private View row(String text) {
        // Only rows that are laid out as children of the RecyclerView are searched. A message that
        // is scrolled out of view counts as absent and gives null.
        RecyclerView messages = mNavigation.findViewById(R.id.list_items);
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (hasText(messages.getChildAt(i), text)) return messages.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches the view tree depth first and needs the whole text to match, not part of it. So
     * row("Hallo") does not find a row that shows "Hallo!".
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The newest message between Lena and me, as the server has it. */
    private JsonObject last() throws Exception {
        // Asks as Lena, with my id as friendId. Calling the other way round, as me with Lena's id,
        // is how the clearing test checks that nothing is left.
        return TestApp.call("GET", "/api/messages/last?friendId=" + mMe[0], mLena[1], null, null);
    }

    /** Types and sends the text; it shows as my message. */
    private void type(String text) throws Exception {
        ((EditText) mNavigation.findViewById(R.id.textMessages)).setText(text);
        // The click sends whatever is in the text field at that moment, so the text has to be set
        // before the click.
        mNavigation.findViewById(R.id.send).performClick();
        // Waits for the row of my message to appear, so callers can read the server or the row
        // straight away.
        TestApp.waitUntil(() -> row(text) != null);
    }

    @Test
    public void aConversationShowsTheStoredMessagesThenOnAPullOneMoreDayFromTheServerAndTheFriendsEvent() throws Exception {
        // "one" is on the server before the activity opens, and "two" is sent while the chat list
        // is already showing.
        chats("one");
        ChatScene.send(mLena, mMe[0], "two");
        openConversation();
        TestApp.waitUntil(() -> row("two") != null);
        // When the conversation first opens, "one" is not among the rows; it appears only after
        // the pull to refresh.
        assertNull(row("one"));

        // Lena checks in to the event with this id (InfoClubTest calls it FRIDAY_BEATS). After the
        // pull, the conversation header is expected to show that event's name.
        TestApp.call("POST", "/api/events/5c0e0e000000000000000b11/check-in/" + mLena[0], mLena[1], null, null);
        ChatScene.pull(mNavigation.findViewById(R.id.swipe_refresh_layout));
        TestApp.waitUntil(() -> row("one") != null);
        TextView title = mNavigation.findViewById(R.id.nameEvent);
        TestApp.waitUntil(() -> "Friday Beats".equals(title.getText().toString()));
        // Checks Lena out again, so the check-in does not carry over to other tests that use the
        // same server.
        TestApp.call("POST", "/api/events/5c0e0e000000000000000b11/check-out/" + mLena[0], mLena[1], null, null);
    }

    @Test
    public void theToolbarsBackArrowReturnsToTheChatList() throws Exception {
        chats();
        openConversation();
        // The back arrow sits in the shown fragment's own view, not in the activity's toolbar.
        ChatScene.shown(mNavigation).getView().findViewById(R.id.back_id).performClick();
        TestApp.waitUntil(() -> ChatScene.shown(mNavigation) instanceof FragmentChat);
    }

    /** Picks a photo from the gallery and sends it; returns my image message as the server has it. */
    private JsonObject sendPhoto() throws Exception {
        // The camera button opens a popup. Item 0 starts the gallery pick, which is answered
        // below.
        mNavigation.findViewById(R.id.camera).performClick();
        TestApp.tapPopupItem(0);
        // The PNG has to be written before the result is delivered, because the app reads the
        // picked file when the result arrives.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Takes the pick request the app started and returns RESULT_OK with the file's Uri, the
        // way a gallery would answer.
        ShadowActivity.IntentForResult request = shadowOf(mNavigation).getNextStartedActivityForResult();
        shadowOf(mNavigation).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The image view appearing is the sign that the image message has been added to the
        // conversation.
        TestApp.waitUntil(() -> mNavigation.findViewById(R.id.image) != null);
        return last();
    }

    @Test
    public void iSendTextWithSmileysAndAPhotoThatOpensFullScreen() throws Exception {
        chats();
        openConversation();
        // "(smile-1)" stays in the sent text, and the row is expected to draw it as a picture.
        type("Hallo (smile-1)");
        Spanned shown = (Spanned) ((TextView) row("Hallo (smile-1)").findViewById(R.id.contentText)).getText();
        // Exactly one ImageSpan covers the smiley, while the server keeps the raw text, as the
        // next assertion checks.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertEquals("Hallo (smile-1)", last().get("data").getAsString());

        JsonObject image = sendPhoto();
        assertEquals("IMAGE", image.get("messageType").getAsString());
        // Downloading the image with Lena's credential shows that the upload reached the server
        // under that message id.
        TestApp.call("GET", "/api/messages/download-message-image?messageId=" + image.get("id").getAsString(), mLena[1], null, null);

        mNavigation.findViewById(R.id.image).performClick();
        // Tapping the image is expected to add the full-screen photo fragment under the tag
        // "PhotoChatFragment".
        TestApp.waitUntil(() -> mNavigation.getSupportFragmentManager().findFragmentByTag("PhotoChatFragment") != null);
    }

    @Test
    public void myFriendsMessageIsMarkedReadWhenShownAndGetsMySmiley() throws Exception {
        chats("Hi");
        openConversation();
        TestApp.waitUntil(() -> row("Hi") != null);
        // When my friend's message is shown to me, its server status becomes READED. The condition
        // re-reads the server on each poll.
        TestApp.waitUntil(() -> "READED".equals(last().get("status").getAsString()));

        row("Hi").performClick();
        // Tapping the row opens a popup window of smileys. Its list is found in the latest popup's
        // content view.
        RecyclerView smiles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_items);
        TestApp.waitUntil(() -> smiles.getChildCount() > 0);
        smiles.getChildAt(0).performClick();
        TestApp.waitUntil(() -> last().has("responseData"));
        // The server stores the chosen smiley as responseData, and that value must be one of the
        // keys of SMILE_IMAGES.
        assertTrue(ConstantsSmiles.SMILE_IMAGES.containsKey(last().get("responseData").getAsString()));
        TestApp.waitUntil(() -> row("Hi").findViewById(R.id.smileContener).getVisibility() == View.VISIBLE);
    }

    @Test
    public void iEditAndDeleteMyUnreadMessageAndClearTheConversation() throws Exception {
        chats();
        openConversation();
        type("Hallo");

        // A long click opens a popup. Item 0 is expected to open the edit dialog, which is added
        // under the tag "dialog".
        row("Hallo").performLongClick();
        TestApp.tapPopupItem(0);
        TestApp.waitUntil(() -> mNavigation.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = mNavigation.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        ((EditText) dialog.findViewById(R.id.edite_messages)).setText("Hallo!");
        dialog.findViewById(R.id.saveMessages).performClick();
        TestApp.waitUntil(() -> row("Hallo!") != null);
        assertEquals("Hallo!", last().get("data").getAsString());

        row("Hallo!").performLongClick();
        // Item 1 of the same popup deletes the message. A deleted message is then shown with the
        // text "Remove".
        TestApp.tapPopupItem(1);
        TestApp.waitUntil(() -> row("Remove") != null);
        assertEquals("DELETED", last().get("status").getAsString());

        // IconRight opens a menu whose item 0 clears the whole conversation, so the adapter has to
        // drop to zero items.
        mNavigation.findViewById(R.id.IconRight).performClick();
        TestApp.tapPopupItem(0);
        RecyclerView messages = mNavigation.findViewById(R.id.list_items);
        TestApp.waitUntil(() -> messages.getAdapter().getItemCount() == 0);
        // With nothing left, reading the last message as me fails. The test relies on TestApp.call
        // throwing AssertionError on a failed call.
        assertThrows(AssertionError.class, () -> TestApp.call("GET", "/api/messages/last?friendId=" + mLena[0], mMe[1], null, null));
    }

    @Test
    public void aMessageSentWithAnExpiredTokenGoesOutAfterTheRefresh() throws Exception {
        chats();
        openConversation();
        // Expires my current access token on the server. The send then has to get a new token and
        // go out again, and last() shows that it arrived.
        TestApp.server().store().expireAccessToken(new SettingsHelper(mNavigation).getAccessToken());
        type("Hallo");
        assertEquals("Hallo", last().get("data").getAsString());
    }

    @Test
    public void aPhotoSentWithAnExpiredTokenGoesOutAfterTheRefresh() throws Exception {
        chats();
        openConversation();
        // The same expiry, this time before an image upload. The download afterwards shows that
        // the image still arrived.
        TestApp.server().store().expireAccessToken(new SettingsHelper(mNavigation).getAccessToken());
        JsonObject image = sendPhoto();
        TestApp.call("GET", "/api/messages/download-message-image?messageId=" + image.get("id").getAsString(), mLena[1], null, null);
    }

    @Test
    public void myTypingGoesToMyFriendAndTheirsIsShown() throws Exception {
        chats();
        List<String> lenaHears = new CopyOnWriteArrayList<>();
        // Lena's phone is a plain STOMP client. The socket URL carries her credential with its
        // first seven characters cut off.
        StompClient lenasPhone = Stomp.over(WebSocket.class, ConstantURL.CHAT + "?access_token=" + mLena[1].substring(7));
        // Lena's status messages are collected in a list, because they arrive on the client's own
        // thread while the test keeps polling.
        lenasPhone.topic("/user/queue/status").subscribe(message -> lenaHears.add(message.getPayload()));
        lenasPhone.connect();
        openConversation();
        View typing = mNavigation.findViewById(R.id.ivTyping);
        assertEquals(View.GONE, typing.getVisibility());
        // Lena tells the server that she is typing to me, and my typing indicator should switch
        // from GONE to VISIBLE.
        TestApp.call("POST", "/api/chat", mLena[1], "application/json", "{\"receiver\":\"" + mMe[0] + "\",\"isTyping\":true}");
        TestApp.waitUntil(() -> typing.getVisibility() == View.VISIBLE);

        // the keyboard opens: the window keeps its size, its visible part shrinks
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(100);
        // Laying the window out again makes the app see the smaller display. It is then expected
        // to send my typing state to Lena.
        mNavigation.getWindow().getDecorView().requestLayout();
        TestApp.waitUntil(() -> !lenaHears.isEmpty());
        // Checks only the first status message Lena received.
        assertTrue(lenaHears.get(0).contains("\"isTyping\":true"));
        lenasPhone.disconnect();
    }

    @Test
    public void liveMessagesOfMyFriendArriveChangeAndGoAndTheyVibrate() throws Exception {
        chats();
        openConversation();
        // ChatScene.send returns the stored message, and its id is used below to edit and delete
        // it.
        String id = ChatScene.send(mLena, mMe[0], "Hallo").get("id").getAsString();
        TestApp.waitUntil(() -> row("Hallo") != null);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A live message from a friend makes the phone vibrate for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // Lena's edit is sent as a form, with "Hallo!" encoded as "Hallo%21", and my open
        // conversation should show the new text.
        TestApp.call("PUT", "/api/messages/edit-message", mLena[1], "application/x-www-form-urlencoded", "messageId=" + id + "&message=Hallo%21");
        TestApp.waitUntil(() -> row("Hallo!") != null);
        TestApp.call("DELETE", "/api/messages/delete-message?messageId=" + id, mLena[1], null, null);
        TestApp.waitUntil(() -> row("Remove") != null);
    }
}
