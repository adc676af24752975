/*
 * Stores and reads app flags and values in a private SharedPreferences file named "image_recover",
 * through static helpers that need only a key and a Context. The public string fields supply
 * preference keys and state values; RateActivity, for example, writes rateSuccessKey as a boolean.
 * Each getter returns a fixed default when the key is absent: false, null or -1.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class RecoverPrefs {

    public static String noPaymentState = "NO_PAYMENT";
    public static String oldUserState = "old";
    public static String zeroValue = "0";
    public static String triedState = "tried";
    public static String notifyFirstKey = "notifiFirst";
    public static String clickPayKey = "clickpayy";
    public static String checkRateKey = "checkRate";
    public static String goSuccessKey = "go_success";
    public static String checkReminderKey = "checkReminder";
    public static String useTrialKey = "use_trial";
    public static String rateShowKey = "rate_show";
    public static String notifySubKey = "notifiSub";
    public static String notifyAdsKey = "notifiAds";
    public static String mainSubKey = "mainSub";
    public static String oneDayMillis = "86400000";
    public static String rateSuccessKey = "RateSuccess";
    public static String clickMusicKey = "ClickMusic";

    /**
     * Forwards to putInt with the same argument order, so the write is applied asynchronously.
     */
    public static void saveInt(String key, int value, Context context){
        putInt(key, value,context);
    }

    /**
     * Takes the Context first, unlike putString, then forwards to it with the arguments reordered.
     */
    public static void saveString(Context context, String key, String value){
        putString(key, value,context);
    }

    /**
     * Returns -1 when the key is missing, so a stored -1 cannot be told apart from no value.
     */
    public static int readInt(String key, Context context){
        return getInt2(key,context);
    }
    public static String readString(String key, Context context){
        return getString2(key, context);
    }

    public static void putBoolean(String key, Boolean value, Context context) {
        // Uses commit, so the write reaches disk before the method returns, unlike the string and
        // int setters, which use apply.
        SharedPreferences.Editor editor = context.getSharedPreferences("image_recover", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean2(String key, Context context){
        // Returns false for a key that has never been written.
        return context.getSharedPreferences("image_recover", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putString(String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("image_recover", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply queues the disk write and returns at once, while later reads through this file
        // already see the new value.
        editor.apply();
    }
    public static void putInt(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("image_recover", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getString2(String key, Context context){
        // Yields null when the key is absent, so readString callers must handle null.
        return context.getSharedPreferences("image_recover", Context.MODE_PRIVATE).getString(key, null);
    }

    public static int getInt2(String key, Context context){
        return context.getSharedPreferences("image_recover", Context.MODE_PRIVATE).getInt(key, -1);
    }
}
