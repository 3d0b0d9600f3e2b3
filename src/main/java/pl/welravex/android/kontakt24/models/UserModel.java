/*
 * Holds the logged-in user's id, token, nick and avatar URL and stores them in the app's private
 * SharedPreferences file under four fixed keys. saveUser writes all four, getSavedUser rebuilds a
 * model from them, and clearSavedUser removes them. All three use App.getContext. A stored id of 0
 * means no user is saved.
 */
package pl.welravex.android.kontakt24.models;

import android.content.Context;
import android.content.SharedPreferences;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.proxydata.UserLogin;

/**
 * Model użytkownika.
 */
public class UserModel {
    private int id;
    private String token;
    private String nick;
    private String avatarUrl;


    /**
     * Copies the login response fields, so user must be non-null.
     */
    public UserModel(UserLogin user) {
        id = user.userId;
        token = user.token;
        nick = user.nick;
        avatarUrl = user.avatarUrl;
    }

    /**
     * Used by getSavedUser to rebuild a model from stored values.
     */
    private UserModel(int id, String token, String nick, String avatarUrl) {
        this.id = id;
        this.token = token;
        this.nick = nick;
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Changes only this object. saveUser must be called again to store the new URL.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getToken() {
        return token;
    }

    /**
     * Pobiera zapisanego użytkownika jeśli się zalogował.
     *
     * @return zapisany model użytkownika.
     */
    public static UserModel getSavedUser() {
        Context applicationContext = App.getContext();
        SharedPreferences prefs = applicationContext.getSharedPreferences(App.PREFERENCES_FILE, Context.MODE_PRIVATE);
        int id = prefs.getInt("user_id", 0);
        // Because 0 means "no user", a user whose id is 0 is never restored.
        if (id == 0)
            return null;
        // Missing strings come back as "" rather than null.
        String token = prefs.getString("user_token", "");
        String nick = prefs.getString("user_nick", "");
        String avatarUrl = prefs.getString("user_avatar_url", "");
        return new UserModel(id, token, nick, avatarUrl);
    }

    /**
     * Zapisuje użytkownika.
     *
     * @param user użytkownik do zapisania.
     */
    public static void saveUser(UserModel user) {
        Context applicationContext = App.getContext();
        SharedPreferences.Editor edit = applicationContext.getSharedPreferences(App.PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        // user must be non-null. These keys must match the ones getSavedUser reads and
        // clearSavedUser removes.
        edit.putInt("user_id", user.getId());
        edit.putString("user_token", user.getToken());
        edit.putString("user_nick", user.getNick());
        edit.putString("user_avatar_url", user.getAvatarUrl());
        // commit writes synchronously and blocks the calling thread until the values are stored.
        edit.commit();
    }

    public static void clearSavedUser() {
        Context applicationContext = App.getContext();
        SharedPreferences.Editor edit = applicationContext.getSharedPreferences(App.PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        edit.remove("user_id");
        edit.remove("user_token");
        edit.remove("user_nick");
        edit.remove("user_avatar_url");
        // Uses commit, so the removal is finished before the method returns.
        edit.commit();
    }
}
