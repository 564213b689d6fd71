/*
 * Keeps the PIN state in private shared preferences named after the app: a sign-up flag, the
 * four-character password and an on/off switch. The preferences and editor are static and assigned
 * only in the constructor, so the static ispinon and reset rely on a PinMain having been built
 * first. Every write commits at once.
 */
package com.dorvatec.pinlogin;

import android.content.Context;
import android.content.SharedPreferences;

public class PinMain {
 
    static SharedPreferences pref;

    static SharedPreferences.Editor editor;

    public PinMain(Context cn) {
        pref = cn.getSharedPreferences(cn.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public Boolean isSignup() {
        return pref.getBoolean("issignup", false);
    }
    public void signupComplete() {
        editor.putBoolean("issignup", true);
        editor.commit();
    }
    public void setpass(String s) throws Exception {


        if (s.length()!=4){
            throw new Exception("Enter 4 length Password");
        }

        editor.putString("password", s);
        editor.commit();
    }

    public String getpass() {
        return pref.getString("password", "");
    }

    public static Boolean ispinon() {
        // Reads as on when the switch was never written.
        return pref.getBoolean("on", true);
    }

    public void setonoff(Boolean b) {
        editor.putBoolean("on", b);
        editor.commit();
    }
    public static void reset() {
        editor.putBoolean("issignup", false);
        editor.putString("password", "");
        editor.putBoolean("on", false);
        editor.commit();
    }

}
