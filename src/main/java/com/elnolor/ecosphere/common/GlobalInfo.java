/*
 * A lazily created singleton whose constructor loads both login objects from JSON strings in a
 * private SharedPreferences file. Each setter updates the field in memory and writes it to disk in
 * the same call, so memory and storage agree. The getters for email, ids and token read from the
 * two objects and return null when the matching login is absent. reset clears both.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.google.gson.Gson;

/**
 * The signed-in state: the account API login (UserLogin) and the IoT account (AccountInfo). Both
 * are kept in SharedPreferences, so the auto-login after a restart finds them.
 */
public class GlobalInfo {
    private static final String PREFS = "global_info";
    private static final String KEY_ACCOUNT = "accountInfo";
    private static final String KEY_USER = "userLogin";
    /**
     * Created on the first getInstance call. That call needs GlobalApplication.instance() to be
     * set already, that is, after Application.onCreate has started.
     */
    private static GlobalInfo instance;

    private AccountInfo accountInfo;
    private UserLogin userInfo;

    public static synchronized GlobalInfo getInstance() {
        if (instance == null) {
            instance = new GlobalInfo();
        }
        return instance;
    }

    private GlobalInfo() {
        SharedPreferences sp = prefs();
        Gson gson = new Gson();
        // Gson returns null for a null JSON string, so a missing key leaves the field null,
        // meaning not signed in.
        accountInfo = gson.fromJson(sp.getString(KEY_ACCOUNT, null), AccountInfo.class);
        userInfo = gson.fromJson(sp.getString(KEY_USER, null), UserLogin.class);
    }

    private static SharedPreferences prefs() {
        return GlobalApplication.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // A null value removes the key instead of storing JSON "null", so the next load reads the
        // missing key as null.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        // commit() writes synchronously, so the value is on disk before the setter returns.
        editor.commit();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
        save(KEY_ACCOUNT, accountInfo);
    }

    public UserLogin getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserLogin userInfo) {
        this.userInfo = userInfo;
        save(KEY_USER, userInfo);
    }

    public String getEmail() {
        return userInfo == null ? null : userInfo.getEmail();
    }

    /** the IoT user id */
    public String getIOTUserId() {
        return accountInfo == null ? null : accountInfo.getUserId();
    }

    /** the account API uid */
    public String getLoginUserId() {
        return userInfo == null ? null : userInfo.getUid();
    }

    /** the account API access token */
    public String getToken() {
        return userInfo == null ? null : userInfo.getAccessToken();
    }

    /** signs out: forgets both logins */
    public void reset() {
        // Both setters also write to storage, so the sign-out still holds after a restart.
        setAccountInfo(null);
        setUserInfo(null);
    }
}
