/*
 * Stores objects and lists as Gson JSON strings in its own private SharedPreferences file,
 * separate from SettingsHelper's. Keys are either plain strings or string resource ids resolved
 * through the application context taken from Global when the object is constructed. Every write
 * goes through set, which puts and commits at once. Getters parse the stored JSON back with Gson,
 * so a key must be read as the same type it was written with.
 */
package de.dravaria.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.dravaria.Global;

import java.lang.reflect.Type;
import java.util.List;

public class UserSharedPreferences<T> {
    private static final String DATA = "dataUserSharedPreferences";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private com.google.gson.Gson gson = new Gson();
    private Context mContext;

    @SuppressLint("CommitPrefEdits")
    public UserSharedPreferences() {
        mContext=Global.getGlobal().getApplicationContext();
        pref = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public < G>void setList(String key, List< G> list) {
        set(key, gson.toJson(list));
    }

    public void setModel(String key, T model) {
        set(key, gson.toJson(model));
    }

    public void setModel(int key, T model) {
        String json = gson.toJson(model);
        set(mContext.getString(key), json);
    }

    private void set(String key, String s) {
        editor.putString(key, s);
        editor.commit();
    }

    /**
     * A missing key reads as "", which Gson turns into null rather than into an empty list.
     */
    public List< T> getList(String key, Class< T> tClass) {
        String jsonPreferences = pref.getString(key, "");
        Type type =new ParameterizedTypeImpl<>(tClass);
        return gson.fromJson(jsonPreferences,type);
    }

    public T getModel(int key, Class< T> tClass) {
        String jsonPreferences = pref.getString(mContext.getString(key), "");
        return new Gson().fromJson(jsonPreferences, tClass);
    }

    /**
     * Clearing stores an empty string instead of removing the key, so later reads return null,
     * exactly as if nothing had been stored.
     */
    @SuppressLint("CommitPrefEdits")
    public void clearByKey(String... keys){
        for (String key : keys) {
            set(key,"") ;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void clearByKey(int... keys){
        for (int key : keys) {
            set(mContext.getString(key),"") ;
        }
    }

}
