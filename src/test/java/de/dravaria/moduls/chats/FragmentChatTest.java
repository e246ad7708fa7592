/*
 * Checks the chat list opened from Navigation's side menu against the test server. Rows show each
 * friend's name, last message, unread count and online dot; the list filters by search, reloads on
 * a pull and drops a friend after a confirmed swipe, and online changes arrive by push.
 * Friendships are made through ChatScene.befriend and messages through ChatScene.send, and rows
 * are read back with the text and dot helpers. Two cases pin down counting: friends fetched across
 * a token refresh appear once, and a message loaded at login counts once in the unread badge.
 */
package de.dravaria.moduls.chats;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.utils.SettingsHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentChatTest {

    @Test
    public void myChatsShowFriendsWithLastMessageUnreadCountAndOnlineStateAndCanBeSearchedAndRefreshed() throws Exception {
        // The first element of each signIn result goes into user URLs and the second is passed as
        // the authorization. Olga stays outside my friends until the pull below.
        String[] lena = TestApp.signIn("Lena", "FEMALE", "MALE");
        String[] max = TestApp.signIn("Max", "MALE", "FEMALE");
        String[] olga = TestApp.signIn("Olga", "FEMALE", "MALE");
        String[] me = TestApp.signIn("Paul", "MALE", "FEMALE");
        ChatScene.befriend(me, lena);
        ChatScene.befriend(me, max);
        TestApp.call("PUT", "/api/users/" + lena[0] + "/online-status", lena[1], "application/json", "{\"online\":true}");
        Navigation navigation = ChatScene.openChats();
        RecyclerView list = navigation.findViewById(R.id.list_items);
        TestApp.waitUntil(() -> list.getChildCount() == 2);

        ChatScene.send(lena, me[0], "Hi (smile-2)");
        TestApp.waitUntil(() -> "Hi (smile-2)".equals(text(list, 0, R.id.title)));
        // Lena's row is first, with her message, an unread count of 1 and the green dot set by her
        // online status. Max has no messages, so his count is hidden and his dot is red.
        assertEquals("Lena", text(list, 0, R.id.name));
        assertEquals("1", text(list, 0, R.id.messagesNoReaded));
        assertEquals(R.drawable.circle_green, dot(list, 0));
        assertEquals("Max", text(list, 1, R.id.name));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.messagesNoReaded).getVisibility());
        assertEquals(R.drawable.circle_red, dot(list, 1));
        ChatScene.send(me, lena[0], "Hallo Lena");
        TestApp.waitUntil(() -> "Hallo Lena".equals(text(list, 0, R.id.title)));
        // My reply becomes Lena's last message, while Max's row still has none and shows an empty
        // title.
        assertEquals("", text(list, 1, R.id.title));

        EditText search = navigation.findViewById(R.id.search);
        search.setText("ma");
        // Lowercase "ma" still leaves Max as the only row, so the filter ignores case.
        TestApp.waitUntil(() -> list.getChildCount() == 1 && "Max".equals(text(list, 0, R.id.name)));

        ChatScene.befriend(me, olga);
        ChatScene.pull(navigation.findViewById(R.id.swipe_refresh_layout));
        // After Olga is befriended, the pull reloads all three friends and clears the search box.
        TestApp.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void friendsLoadedAcrossATokenRefreshAreListedOnce() throws Exception {
        String[] max = TestApp.signIn("Max", "MALE", "FEMALE");
        RecyclerView list = chatsWithLena();
        ChatScene.befriend(mMe, max);
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // Replaces the io scheduler with one whose executor only stores each task in held, so the
        // pull's background work stops after my user is loaded. The finally block resets the
        // handler so later io work runs normally.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(held::add));
        try {
            ChatScene.pull(list.getRootView().findViewById(R.id.swipe_refresh_layout));
            TestApp.waitUntil(() -> !held.isEmpty()); // my user has come; my friends wait to be asked for
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The token expires while the friends request is held. Each held task then runs on its own
        // thread, so that request meets a stale token and has to refresh it.
        TestApp.server().store().expireAccessToken(new SettingsHelper(list.getContext()).getAccessToken());
        for (Runnable task : held) {
            new Thread(task).start();
        }
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // Once at least two rows arrive, another second of waiting gives any doubled load time to
        // land before the exact count of Lena plus Max is asserted.
        long end = System.currentTimeMillis() + 1000;
        TestApp.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private String[] mLena;
    private String[] mMe;

    /** Lena is my one friend, in my chats opened from the menu. */
    private RecyclerView chatsWithLena() throws Exception {
        mLena = TestApp.signIn("Lena", "FEMALE", "MALE");
        mMe = TestApp.signIn("Paul", "MALE", "FEMALE");
        ChatScene.befriend(mMe, mLena);
        RecyclerView list = ChatScene.openChats().findViewById(R.id.list_items);
        TestApp.waitUntil(() -> list.getChildCount() == 1);
        return list;
    }

    @Test
    public void aFriendComingOnlineTurnsTheirDotGreenWithoutAReload() throws Exception {
        RecyclerView list = chatsWithLena();
        assertEquals(R.drawable.circle_red, dot(list, 0));

        TestApp.call("PUT", "/api/users/" + mLena[0] + "/online-status", mLena[1], "application/json", "{\"online\":true}");
        TestApp.waitUntil(() -> {
            // Pushes are delivered on every poll, and the row must turn green without the list
            // being reloaded.
            TestApp.deliverPushes();
            return dot(list, 0) == R.drawable.circle_green;
        });
    }

    @Test
    public void aFriendSwipedAwayAndConfirmedIsNoLongerAFriend() throws Exception {
        RecyclerView list = chatsWithLena();

        // The ItemTouchHelper is the list's first item decoration. Reading its private callback
        // lets the swipe be triggered directly, and the confirmation dialog's positive button then
        // removes the friend.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // The server's friends array for my user must be empty as well, not only the list.
        assertEquals(0, TestApp.call("GET", "/api/users/" + mMe[0], mMe[1], null, null).getAsJsonArray("friends").size());
    }

    @Test
    public void anUnreadMessageLoadedAtLoginCountsOnceInTheBadge() throws Exception {
        String[] lena = TestApp.signIn("Lena", "FEMALE", "MALE");
        String[] me = TestApp.signIn("Paul", "MALE", "FEMALE");
        ChatScene.befriend(me, lena);
        ChatScene.send(lena, me[0], "Hi");
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        // The stored id is overwritten and MainActivity logs in again through its form with the
        // stored email, so the unread message is loaded during login before the chat list opens.
        settings.setId("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.skip).performClick();
        TestApp.waitUntil(() -> main.findViewById(R.id.et_login) != null);
        ((EditText) main.findViewById(R.id.et_login)).setText(settings.getEmail());
        ((EditText) main.findViewById(R.id.et_key)).setText("secret1");
        main.findViewById(R.id.login).performClick();
        TestApp.waitUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && new ComponentName(main, Navigation.class).equals(next.getComponent());
        });

        RecyclerView list = ChatScene.openChats().findViewById(R.id.list_items);
        TestApp.waitUntil(() -> list.getChildCount() == 1);
        // One message was sent before login, so the badge must read exactly 1; counting it twice
        // would show 2.
        assertEquals("1", text(list, 0, R.id.messagesNoReaded));
    }

    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row);
        // Returns null for a row that is not laid out yet, so the waits can compare without
        // throwing.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int dot(RecyclerView list, int row) {
        // Reads the resource id the status drawable was created from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }
}
