package de.dravaria.moduls.chats;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;

import ua.naiksoftware.stomp.client.StompClient;

/**
 * What the chat tests share: friends made as the app makes them (a like from each side), the chat
 * list opened from the side menu, messages sent by the friend, a pull on a list.
 */
final class ChatScene {

    private ChatScene() {
    }

    static void befriend(String[] one, String[] other) throws Exception {
        TestApp.call("POST", "/api/users/" + one[0] + "/like/" + other[0], one[1], null, null);
        TestApp.call("POST", "/api/users/" + other[0] + "/like/" + one[0], other[1], null, null);
    }

    /** Navigation with the chat list opened from the menu, once the chat socket is connected. */
    static Navigation openChats() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        Field client = Global.getGlobal().mSocketListener.getClass().getDeclaredField("mStompClient");
        client.setAccessible(true);
        TestApp.waitUntil(() -> ((StompClient) client.get(Global.getGlobal().mSocketListener)).isConnected());
        Thread.sleep(200); // the subscriptions follow CONNECTED
        navigation.findViewById(R.id.menu_chats).performClick();
        TestApp.waitUntil(() -> shown(navigation) instanceof FragmentChat);
        return navigation;
    }

    static Fragment shown(Navigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static JsonObject send(String[] from, String to, String text) throws Exception {
        return TestApp.call("POST", "/api/messages/send-message", from[1], "application/json",
                "{\"receiver\":\"" + to + "\",\"messageType\":\"MESSAGE\",\"data\":\"" + text + "\"}");
    }

    /** A pull on the list, as the user refreshes it. */
    static void pull(View swipeRefreshLayout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
    }
}
