/*
 * Robolectric tests cover MyProfileFragment and the edit dialogs opened from its rows. A row is
 * found by title with TestApp.row and tapped through edit, which returns the view of the dialog
 * tagged "DialogFragment". A change is saved through save, which taps IconRight and waits for that
 * dialog to go. Saved values are read back from /api/oauth/user, and again from the row subtitles
 * after open builds a fresh activity. Further tests cover the header, token renewal, failing
 * saves, the back button and the gender row.
 */
package de.dravaria.moduls.profil;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.dravaria.R;
import de.dravaria.TestApp;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.view.CustomRangeSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that the profile shows all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyProfileTest {

    @Test
    public void navigationOpensOnMyNameAgeAndSignUpPhoto() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        // A profile image is uploaded before the activity starts, so the avatar pager must end
        // with exactly one page.
        TestApp.call("POST", "/api/users/" + me[0] + "/change-profile-image", me[1], "multipart/form-data; boundary=b",
                "--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\"\r\n\r\nsign-up photo\r\n--b--\r\n");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        TestApp.waitUntil(() -> TestApp.findText(navigation.getWindow().getDecorView(), "Age") != null);

        assertEquals("Nina Test", ((TextView) navigation.findViewById(R.id.tvName)).getText().toString());
        // Only the form "<digits> years" is checked.
        assertTrue(subTitle(navigation.getWindow().getDecorView(), "Age").matches("\\d+ years"));
        ViewPager avatars = navigation.findViewById(R.id.viewPager);
        TestApp.waitUntil(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() == 1);
    }

    @Test
    public void myHeaderShowsMyAgeAndEventWhenIHaveNoFreeMeets() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        // Nina is checked in to the event twice: on the server, and in the app's EventHelper with
        // the same event id.
        TestApp.call("POST", "/api/events/5c0e0e000000000000000b11/check-in/" + me[0], me[1], null, null);
        new EventHelper(RuntimeEnvironment.getApplication()).setCheckInEvent("5c0e0e000000000000000b11");
        // The freeMeets property is removed from her stored record before the activity is built.
        TestApp.server().store().user(me[0]).remove("freeMeets");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // The header must show the event name "Friday Beats", with the check-in layout and the age
        // line visible.
        TestApp.waitUntil(() -> "Friday Beats".equals(((TextView) navigation.findViewById(R.id.textView9)).getText().toString()));
        assertTrue(navigation.findViewById(R.id.checkinLayout).isShown());
        assertTrue(navigation.findViewById(R.id.tvYearOld).isShown());
        assertTrue(((TextView) navigation.findViewById(R.id.tvYearOld)).getText().toString().matches("\\d+ years"));
    }

    @Test
    public void myProfileLoadsOnceAnExpiredTokenIsRenewed() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        // The stored token is the Authorization value without its "bearer " prefix. It is expired
        // before the activity starts, and the name must still load.
        TestApp.server().store().expireAccessToken(me[1].substring("bearer ".length()));
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        TestApp.waitUntil(() -> "Nina Test".equals(((TextView) navigation.findViewById(R.id.tvName)).getText().toString()));
    }

    @Test
    public void aSaveThatFailsLeavesNoSpinner() throws Exception {
        TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = open();
        // The session ends only after open has loaded the profile, so that only the saves meet the
        // dead tokens.
        MyGalleryTest.endSession();
        for (String row : new String[]{"Age I am looking for", "Music"}) {
            edit(navigation, row).findViewById(R.id.IconRight).performClick();
            TestApp.waitUntil(MyGalleryTest::spinnerGone);
            // A failed save leaves its dialog open, so it is dismissed before the next row is
            // tried.
            dialog(navigation).dismiss();
        }
    }

    @Test
    public void backFromMyProfileLeavesTheApp() throws Exception {
        TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        TestApp.waitUntil(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyProfileFragment);
        // MyProfileFragment is the first screen, so pressing back must finish the activity.
        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void eachKindOfAnswerIsSavedAndShownAfterReload() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = open();

        // Four kinds of editor are used: a list answer (Smoking and Music), a range seek bar, a
        // wheel picker and a place autocomplete.
        pick(navigation, "Smoking", "Sometimes");
        pick(navigation, "Music", "Techno");
        View range = edit(navigation, "Age I am looking for");
        ((CustomRangeSeekBar) range.findViewById(R.id.range_seekbar)).setSelectedMinValue(25);
        ((CustomRangeSeekBar) range.findViewById(R.id.range_seekbar)).setSelectedMaxValue(40);
        save(navigation, range);
        WheelPicker wheel = edit(navigation, "My height").findViewById(R.id.height_piker);
        // A tap near the wheel's bottom edge moves its selection. The height is then 140 plus the
        // item position, so position 3 gives 143 and the subtitle "143 cm".
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getHeight() - 1);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getHeight() - 1);
        int height = 140 + wheel.getCurrentItemPosition();
        save(navigation, wheel.getRootView());
        View city = edit(navigation, "My city");
        AutoCompleteTextView input = city.findViewById(R.id.place_autocomplete_search_input);
        // The autocomplete's first suggestion is chosen by calling its item listener directly. Its
        // city and country are asserted below.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        save(navigation, city);

        JsonObject detail = TestApp.call("GET", "/api/oauth/user", me[1], null, null).getAsJsonObject("userDetail");
        assertEquals("40", detail.get("maximumAgeFind").getAsString());
        assertEquals(height, detail.get("userHeight").getAsInt());
        assertEquals("Berlin, Deutschland", detail.get("city").getAsString());
        assertEquals("Deutschland", detail.get("country").getAsString());
        // Smoking and Music are stored as the two custom properties.
        assertEquals(2, detail.getAsJsonArray("customProperties").size());

        // open() builds a new activity, so the subtitles come from the server's data.
        View reloaded = open().getWindow().getDecorView();
        assertEquals("Sometimes", subTitle(reloaded, "Smoking").trim());
        assertEquals("Techno", subTitle(reloaded, "Music").trim());
        assertEquals("25 - 40 Age", subTitle(reloaded, "Age I am looking for"));
        assertEquals(height + " cm", subTitle(reloaded, "My height"));
        assertEquals("Berlin, Deutschland", subTitle(reloaded, "My city"));
    }

    @Test
    public void myGenderIsOnlyChangedByTheSupport() throws Exception {
        String[] me = TestApp.signIn("Nina", "FEMALE", "MALE");
        Navigation navigation = open();
        View gender = edit(navigation, "I am");
        TestApp.waitUntil(() -> TestApp.findText(gender, "Man") != null);
        // Tapping "Man" must not change the gender. Instead it shows an info dialog with the
        // dialog_property_info text.
        TestApp.row(gender, "Man").performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(navigation.getString(R.string.dialog_property_info),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The done icon on the gender dialog opens a support dialog. The message sent from it is
        // stored, and the gender stays FEMALE.
        gender.findViewById(R.id.IconRight).performClick();
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) support.findViewById(R.id.support_message)).setText("I am a man");
        support.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(() -> dialog(navigation) == null);
        JsonObject user = TestApp.call("GET", "/api/oauth/user", me[1], null, null);
        assertEquals("FEMALE", user.getAsJsonObject("userDetail").get("gender").getAsString());
        assertEquals("I am a man", user.getAsJsonArray("supportMessages").get(0).getAsJsonObject().get("message").getAsString());
    }

    private static Navigation open() throws Exception {
        Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        // The "Music" row appears once the profile rows have loaded.
        TestApp.waitUntil(() -> TestApp.findText(navigation.getWindow().getDecorView(), "Music") != null);
        return navigation;
    }

    /** Taps the profile row with this title; returns the view of the dialog it opens. */
    private static View edit(Navigation navigation, String row) throws Exception {
        TestApp.row(navigation.getWindow().getDecorView(), row).performClick();
        TestApp.waitUntil(() -> dialog(navigation) != null && dialog(navigation).getView() != null);
        return dialog(navigation).getView();
    }

    private static void pick(Navigation navigation, String row, String answer) throws Exception {
        View check = edit(navigation, row);
        // Waits for the answer row to exist, taps it, and waits until the list has no layout
        // pending before saving.
        TestApp.waitUntil(() -> TestApp.findText(check, answer) != null);
        TestApp.row(check, answer).performClick();
        TestApp.waitUntil(() -> !check.findViewById(R.id.list_items).isLayoutRequested());
        save(navigation, check);
    }

    /** Taps the dialog's done icon and waits until the saved dialog closes. */
    private static void save(Navigation navigation, View dialog) throws Exception {
        dialog.findViewById(R.id.IconRight).performClick();
        TestApp.waitUntil(() -> dialog(navigation) == null);
    }

    private static DialogFragment dialog(Navigation navigation) {
        // Returns null when no fragment has this tag. The cast fails if a fragment of another
        // class uses the tag.
        return (DialogFragment) navigation.getSupportFragmentManager().findFragmentByTag("DialogFragment");
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is the view's horizontal centre, and the meta
        // state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    private static String subTitle(View root, String row) {
        // Reads the sub_title text of the row with this title.
        return ((TextView) TestApp.row(root, row).findViewById(R.id.sub_title)).getText().toString();
    }
}
