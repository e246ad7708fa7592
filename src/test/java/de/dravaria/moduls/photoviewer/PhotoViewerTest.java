package de.dravaria.moduls.photoviewer;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void withoutChatsThePlaceholderImageShows() throws Exception {
        TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        navigation.findViewById(R.id.menu_chats).performClick();
        TestApp.waitUntil(() -> placeholder(navigation) != null && placeholder(navigation).getView() != null);
        assertEquals("Chats", ((TextView) placeholder(navigation).getView().findViewById(R.id.title)).getText().toString());
        assertTrue(placeholder(navigation).getView().findViewById(R.id.photo).isShown());
    }

    private static Fragment placeholder(Navigation navigation) {
        Fragment screen = navigation.getSupportFragmentManager().findFragmentById(R.id.container);
        return screen == null ? null : screen.getChildFragmentManager().findFragmentByTag(PhotoLocalFragment.class.getName());
    }
}
