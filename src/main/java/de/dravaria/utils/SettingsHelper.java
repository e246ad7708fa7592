/*
 * Stores the app's login, account, counter, location and profile settings in one private
 * SharedPreferences file, with a typed getter and setter for each value. The constructor opens the
 * file once and keeps a single editor that all setters reuse. Each setter puts one value and
 * commits at once, so every call is written before it returns. Getters read the preferences
 * directly with a fixed default, so a missing key yields 0, false, an empty string or a location
 * default from Constants. Many accessors catch any exception and return their default instead.
 * getUserInstagramm turns stored JSON back into an object with Gson, and clearAll empties the
 * file.
 */
package de.dravaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import de.dravaria.constants.Constants;
import de.dravaria.moduls.instagram.UserInstagramm;

public class SettingsHelper {
    /**
     * Keys inside the preferences file. A getter and setter for the same setting must use the same
     * key, or the getter only ever sees its default.
     */
    private static final String USER_MEETS_COUNT = "user_meets_count";
    private static final String USER_MEGA_MEET_COUNT = "user_mega_meet_count";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    /**
     * Name of the preferences file itself, not a key. Changing it opens a different file, so every
     * value stored under the old name becomes unreachable.
     */
    private static final String DATA = "data11";
    private static final String MEETS_COUNT = "meets_count";
    private static final String USER_HEIGHT = "height";
    private static final String USER_HEIGHT_MIN = "height_min";
    private static final String USER_HEIGHT_MAX = "height_max";
    private static final String USER_FREE_MEET_COUNT = "user_free_meet_count";
    private static final String IS_ShOW_DIALOG_USER_FREE_MEET_COUNT = "is_show_dialog_user_free_meet_count";
    private static final String USER_CITY = "city";
    private static final String USER_GENDER = "gender";
    private static final String CHECK_FAKE_LOCATIONS = "fake_locations";
    private static final String PASSWORD_LOGIN = "password_login";
    private static final String EMAIL_LOGIN = "email_login";
    private static final String USER_TOKEN = "user_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String ID = "id";
    private static final String USER_ID = "user_id";
    private static final String IS_FACEBOOK_AUTH = "is_facebook_auth";
    private static final String USER_INSTAGRAMM = "user_instagramm";
    /**
     * Opened once by the constructor and shared by every method. Both this and the editor stay
     * null if opening fails.
     */
    private SharedPreferences pref;
    /**
     * A single editor reused by all setters. Each setter commits right after its put, so changes
     * are written one call at a time.
     */
    private SharedPreferences.Editor editor;
    /**
     * These keys are instance fields rather than static constants, but they are used exactly like
     * the keys above.
     */
    private String FACE_BOOK_TOKEN = "face_book_token";
    private String USER_INFO_FROM_SERVER_FB = "user_info_from_server_fb";
    private String DEFAULT_LAT = "latitude";
    private String DEFAULT_LONG = "long";
    private String DEFAULT_SEARCH_LOCATION_RADIUS = "default_search_location";
    private String DEFAULT_SEARCH_LOCATION_NAME = "default_name_location";



    /**
     * Opens the private preferences file and its editor. If this throws, the stack trace is
     * printed and both fields stay null. The accessors with their own try/catch then return their
     * defaults, while those without one, such as getMeetsCount or getRefreshToken, throw
     * NullPointerException.
     */
    public SettingsHelper(Context applicationContext) {
        try {
            pref = applicationContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            editor = pref.edit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reads the counter under MEETS_COUNT, which is a separate key from USER_MEETS_COUNT used by
     * getUserMetsCount. Returns 0 when it was never set.
     */
    public int getMeetsCount()
    {
        return pref.getInt(MEETS_COUNT, 0);
    }

    public void setMeetsCount(int count)
    {
        editor.putInt(MEETS_COUNT, count);
        // commit writes synchronously before returning; its boolean result is not checked here or
        // in the other setters.
        editor.commit();
    }

    public int getUserHeight()
    {
        return pref.getInt(USER_HEIGHT, 0);
    }

    public void setUserHeight(int height)
    {
        editor.putInt(USER_HEIGHT, height);
        editor.commit();
    }

    /**
     * The radius is stored as a float. When none is stored, Constants.searchRadius narrowed to
     * float is returned.
     */
    public float getSearchLocationRadius()
    {
        return pref.getFloat(DEFAULT_SEARCH_LOCATION_RADIUS,(float) Constants.searchRadius);
    }

    /**
     * Accepts a double but narrows it to float before storing, so precision beyond float is lost
     * when it is read back.
     */
    public void setSearchLocationRadius(double radius)
    {
        editor.putFloat(DEFAULT_SEARCH_LOCATION_RADIUS, (float)radius);
        editor.commit();
    }

    public String getSearchLocationName()
    {
        return pref.getString(DEFAULT_SEARCH_LOCATION_NAME, "");
    }

    public void setSearchLocationName(String name)
    {
        editor.putString(DEFAULT_SEARCH_LOCATION_NAME, name);
        editor.commit();
    }

    /**
     * Stored as free text with an empty default; isMan is the only method here that interprets it.
     */
    public String getGender()
    {
        return pref.getString(USER_GENDER, "");
    }

    public void setGender(String gender)
    {
        editor.putString(USER_GENDER, gender);
        editor.commit();
    }

    /**
     * Examples: "MALE" and "X_MALE" give true, "FEMALE" gives false, and an unset gender ("")
     * gives false.
     */
    public boolean isMan()
    {
        // "FEMALE" also ends with "MALE"
        return (getGender().endsWith("MALE") && !getGender().endsWith("FEMALE"));
    }

    /**
     * Latitude and longitude are kept as floats. Until they are set, each falls back to its
     * Constants default, narrowed from double.
     */
    public float getLatitude()
    {
        return pref.getFloat(DEFAULT_LAT, (float)Constants.defaultLatitude);
    }

    public void setLatitude(float latitude)
    {
        editor.putFloat(DEFAULT_LAT, latitude);
        editor.commit();
    }

    public float getLongitude()
    {
        return pref.getFloat(DEFAULT_LONG, (float)Constants.defaultLongitude);
    }

    public void setLongitude(float longitude)
    {
        editor.putFloat(DEFAULT_LONG, longitude);
        editor.commit();
    }

    public boolean isCheckFakeLocations()
    {
        // Defaults to false when never set.
        return pref.getBoolean(CHECK_FAKE_LOCATIONS, false);
    }

    public void setCheckFakeLocations(boolean checkFakeLocations)
    {
        editor.putBoolean(CHECK_FAKE_LOCATIONS, checkFakeLocations);
        editor.commit();
    }

    /**
     * A failure in put or commit is logged rather than thrown, as in the other wrapped setters.
     */
    public void setIsFirstLogin(boolean isFirstLogin) {
        try {
            editor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
            editor.commit();
        } catch (Exception e) {
            Log.d("TAG", "Exception" + e.toString());
        }
    }


    /**
     * Returns 0 both when the key is missing and when reading fails, for example because pref is
     * null or the key holds a value that is not an int.
     */
    public int getUserMegaMeetCount() {
        int count = 0;
        try {
            count = pref.getInt(USER_MEGA_MEET_COUNT, 0);
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return count;
    }

    public void setUserMegaMeetCount(int count) {
        try {
            editor.putInt(USER_MEGA_MEET_COUNT, count);
            editor.commit();
        } catch (Exception e) {
            Log.d("TAG", "Exception" + e.toString());
        }
    }


    /**
     * Reads USER_MEETS_COUNT, the key written by setUserMeetsCount. Any exception is swallowed
     * without logging and gives 0.
     */
    public int getUserMetsCount() {
        int count = 0;
        try {
            count = pref.getInt(USER_MEETS_COUNT, 0);
        } catch (Exception e) {
        }
        return count;
    }

    public void setUserMeetsCount(int count) {
        try {
            editor.putInt(USER_MEETS_COUNT, count);
            editor.commit();
        } catch (Exception e) {
            Log.d("TAG", "Exception" + e.toString());
        }
    }


    public void setEmailLogin(String email) {
        try {
            editor.putString(EMAIL_LOGIN, email);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }


    public void setPasswordLogin(String password) {
        try {
            editor.putString(PASSWORD_LOGIN, password);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }

    }

    /**
     * Returns the stored access token, or "" if none is stored or reading fails.
     */
    public String getAccessToken() {
        String accessToken = "";
        try {
            accessToken = pref.getString(USER_TOKEN, "");
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return accessToken;
    }

    /**
     * Logged in means a non-empty string under USER_TOKEN. A missing key, an empty token or a read
     * failure all give false, and clearAll removes this key, so this returns false afterwards.
     */
    public boolean isLogin() {
        boolean login = false;
        try {
            login = !pref.getString(USER_TOKEN, "").isEmpty();
        } catch (Exception e) {
        }
        return login;
    }

    public void setAccessToken(String accessToken) {
        try {
            editor.putString(USER_TOKEN, accessToken);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }

    }

    public void setRefreshToken(String refreshToken) {
        try {
            editor.putString(REFRESH_TOKEN, refreshToken);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }

    }

    /**
     * There is no try/catch here, so a null pref throws instead of returning "".
     */
    public String getRefreshToken() {
        return pref.getString(REFRESH_TOKEN, "");
    }

    public String getTokenType() {
        String tokenType = "";
        try {
            tokenType = pref.getString(TOKEN_TYPE, "");
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return tokenType;

    }

    public void setTokenType(String tokenType) {
        try {
            editor.putString(TOKEN_TYPE, tokenType);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }

    }

    /**
     * Stored with putLong, so it must be read back as a long under FACEBOOK_ID.
     */
    public void setFacebookId(long facebookId) {
        try {
            editor.putLong(FACEBOOK_ID, facebookId);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Returns "" when no password is stored or when reading fails.
     */
    public String getPassword() {
        String password = "";
        try {
            password = pref.getString(PASSWORD, "");
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return password;
    }

    public void setPassword(String password) {
        try {
            editor.putString(PASSWORD, password);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    public String getEmail() {
        String email = "";
        try {
            email = pref.getString(EMAIL, "");
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return email;
    }

    public void setEmail(String email) {
        try {
            editor.putString(EMAIL, email);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Writes the long under key ID, which is not the USER_ID key that getId and setId use. The two
     * values are independent, and getId does not return this one.
     */
    public void setUserId(long Id) {
        try {
            editor.putLong(ID, Id);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Reads the string stored by setId under USER_ID, with "" as the default.
     */
    public String getId() {
        String Id = "";
        try {
            Id = pref.getString(USER_ID, "");
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return Id;
    }

    public void setId(String Id) {
        try {
            editor.putString(USER_ID, Id);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Returns false when the flag is missing or cannot be read.
     */
    public boolean isFacebookAuth() {
        boolean facebookAuth = false;
        try {
            facebookAuth = pref.getBoolean(IS_FACEBOOK_AUTH, false);
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return facebookAuth;
    }

    public void setFacebookAuth(boolean facebookAuth) {
        try {
            editor.putBoolean(IS_FACEBOOK_AUTH, facebookAuth);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    public void setFaceBookToken(String faceBookToken) {
        try {
            editor.putString(FACE_BOOK_TOKEN, faceBookToken);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }


    /**
     * Stores the given string unchanged under USER_INFO_FROM_SERVER_FB.
     */
    public void setUserInfoFromServerFB(String data) {
        try {
            editor.putString(USER_INFO_FROM_SERVER_FB, data);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Parses the string saved by setUserInstagramm, which stores whatever text it is given, so
     * callers must store JSON that matches UserInstagramm. With nothing stored, Gson gets "" and
     * yields null; unparsable text is caught and also yields null, so callers must handle a null
     * result.
     */
    public UserInstagramm getUserInstagramm() {
        UserInstagramm userInstagramm = null;
        try {
            String json = pref.getString(USER_INSTAGRAMM, "");
            Gson gson = new Gson();
            userInstagramm = gson.fromJson(json, UserInstagramm.class);
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return userInstagramm;
    }

    public void setUserInstagramm(String user) {
        try {
            editor.putString(USER_INSTAGRAMM, user);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Removes the key and commits in one chained call; afterwards getUserInstagramm returns null.
     */
    public void removeUserInstagramm() {
        try {
            editor.remove(USER_INSTAGRAMM).commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Returns 0 when the count is unset or cannot be read.
     */
    public int getUserFreeMeetCount() {
        int userFreeMeetCount = 0;
        try {
            userFreeMeetCount = pref.getInt(USER_FREE_MEET_COUNT, 0);
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return userFreeMeetCount;
    }

    public void setUserFreeMeetCount(int userFreeMeetCount) {
        try {
            editor.putInt(USER_FREE_MEET_COUNT, userFreeMeetCount);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Stores the upper height bound under USER_HEIGHT_MAX; setUserHMint stores the lower bound
     * under USER_HEIGHT_MIN.
     */
    public void setUserHMax(int height) {
        try {
            editor.putInt(USER_HEIGHT_MAX, height);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }


    public void setUserHMint(int height) {
        try {
            editor.putInt(USER_HEIGHT_MIN, height);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    public void setUserCity(String city) {
        try {
            editor.putString(USER_CITY, city);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * Returns "" when no city is stored or reading fails.
     */
    public String getUserCity() {
        String city = "";
        try {
            city = pref.getString(USER_CITY, "");
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return city;
    }

    /**
     * A missing key gives false through getBoolean's default. The initial true is returned only
     * when reading throws, for example when pref is null.
     */
    public boolean isShowUserFreeMeetCount() {
        boolean show = true;
        try {
            show = pref.getBoolean(IS_ShOW_DIALOG_USER_FREE_MEET_COUNT, false);
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
        return show;
    }

    public void setShowUserFreeMeetCount(boolean show) {
        try {
            editor.putBoolean(IS_ShOW_DIALOG_USER_FREE_MEET_COUNT, show);
            editor.commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

    /**
     * First removes the account and login keys and commits, then clears the whole file. As a
     * result the counters, gender, heights, city, location and search settings also go back to
     * their defaults.
     */
    public void clearAll() {
        try {
            editor.remove(USER_INSTAGRAMM).
                    remove(USER_INFO_FROM_SERVER_FB).
                    remove(FACE_BOOK_TOKEN).
                    remove(USER_ID).
                    remove(ID).
                    remove(EMAIL).
                    remove(PASSWORD).
                    remove(FACEBOOK_ID).
                    remove(TOKEN_TYPE).
                    remove(REFRESH_TOKEN).
                    remove(USER_TOKEN).
                    remove(PASSWORD_LOGIN).
                    remove(EMAIL_LOGIN).
                    remove(IS_FACEBOOK_AUTH).
                    remove(USER_FREE_MEET_COUNT).
                    commit();
            // clear() drops every key in the file, not only those removed above.
            editor.clear().commit();
        } catch (Exception e) {
            Log.d("Exception", "Exception");
        }
    }

}
