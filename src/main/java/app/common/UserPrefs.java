/*
 * Stores login and app settings in the private shared preferences file named "userid", one key for
 * each setting. Each setter opens an editor, puts one value and commits it. Each getter reads with
 * a default, which is an empty string for text and false for flags, so callers cannot tell an
 * unset key from a stored empty or false value.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息的类
 */
public class UserPrefs {
    SharedPreferences prefs;
    private Context context;

    public UserPrefs(Context context) {
        this.context = context;
        // MODE_PRIVATE restricts the file to this app's user ID.
        this.prefs = this.context.getSharedPreferences("userid", Context.MODE_PRIVATE);
    }

    public String getLoginId() {
        return prefs.getString("loginid", "");

    }

    /**
     * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException.
     * setBanner and setAutoLogin behave the same way.
     */
    public void setGujia(Boolean rememberGujia) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GUJIA", rememberGujia);
        // commit writes to disk synchronously on the calling thread and returns whether the write
        // succeeded. That result is ignored here and in every other setter.
        editor.commit();
    }

    public void setLoginId(String loginId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginid", loginId);
        editor.commit();
    }

    /**
     * Uses the same "islogin" key that isLoggedIn reads.
     */
    public void setLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("islogin", loggedIn);
        editor.commit();
    }

    public String getPassword() {
        return prefs.getString("pwd", "");

    }

    public void setBanner(Boolean rememberBanner) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Banner", rememberBanner);
        editor.commit();
    }

    /**
     * The password goes into the preferences file as the plain string passed in, with no change.
     */
    public void setPassword(String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pwd", password);
        editor.commit();
    }

    public void setMsgEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isMSG", enabled);
        editor.commit();
    }

    public String getToken() {
        return prefs.getString("Token", "");
    }

    /**
     * Stored under "Token", read back by getToken, with an empty string when unset.
     */
    public void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Token", token);
        editor.commit();
    }

    public String getLoginTime() {
        String time = prefs.getString("LoginTime", "");
        return time;
    }

    /**
     * The time is stored as given, with no parsing or format check.
     */
    public void setLoginTime(String time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LoginTime", time);
        editor.commit();
    }

    public String getSimId() {
        return prefs.getString("SIMID", "");
    }

    public void setSimId(String simId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SIMID", simId);
        editor.commit();
    }



    public String getDeviceId() {
        return prefs.getString("DeviceId", "");
    }

    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DeviceId", deviceId);
        editor.commit();
    }

    public void setAutoLogin(Boolean rememberAutoLogin) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("AutoLogin", rememberAutoLogin);
        editor.commit();
    }

    /**
     * No getter for "LaunchFlag" is defined, so the value is only readable through prefs directly.
     */
    public void setLaunchFlag(boolean launchFlag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("LaunchFlag", launchFlag);
        editor.commit();
    }

    public void setJPushAlias(String JPushAlias) {
        SharedPreferences.Editor  editor = prefs.edit();
        editor.putString("JPushAlias", JPushAlias);
        editor.commit();
    }


    public boolean isLoggedIn() {
        return prefs.getBoolean("islogin", false);
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("AutoLogin", false);
    }

    public boolean isMsgEnabled() {
        return prefs.getBoolean("isMSG", false);
    }

    public String getJPushAlias(){
        return prefs.getString("JPushAlias","");
    }


    /**
     * Boxes the stored primitive, so the result is never null. getBanner does the same.
     */
    public Boolean getGujia(){
        return prefs.getBoolean("GUJIA", false);
    }


    public Boolean getBanner(){
        return prefs.getBoolean("Banner", false);
    }
}
