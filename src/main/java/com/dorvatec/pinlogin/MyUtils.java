/*
 * Keeps the app's preferences in static fields and scales sizes from a 1080 x 1920 design to the
 * current screen for LinearLayout parameters. Constructing an instance binds pref and editor, so
 * it must run before any static use of them. The sizing methods read DisplayMetrics on every call
 * and need no instance.
 */
package com.dorvatec.pinlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * Shared preferences and sizing. Sizes are given for a 1080 x 1920 design and scaled to the screen.
 */
public class MyUtils {

    /**
     * Static and shared by every caller; each constructor call replaces it with the preferences
     * file named after the app_name string of the given context.
     */
    public static SharedPreferences pref;

    public static SharedPreferences.Editor editor;

    public MyUtils(Context cn) {
        pref = cn.getSharedPreferences(cn.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public static void Toast(Context cn, String s) {
        android.widget.Toast.makeText(cn, s, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static LinearLayout.LayoutParams getParamsL(Context cn, int w, int h) {
        DisplayMetrics dm = cn.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision; e.g. w = 65 on a 720-pixel-wide
        // screen gives 720 * 65 / 1080 = 43.
        return new LinearLayout.LayoutParams(dm.widthPixels * w / 1080, dm.heightPixels * h / 1920);
    }

    public static LinearLayout.LayoutParams getParamsLSquare(Context cn, int side) {
        // Both sides scale by screen width only, so the result stays square on any aspect ratio.
        int size = cn.getResources().getDisplayMetrics().widthPixels * side / 1080;
        return new LinearLayout.LayoutParams(size, size);
    }
}
