/*
 * Static helpers that read and write single values in the app's private SharedPreferences file
 * "Fake_Mess", plus the key strings callers pass to them. Every write opens an editor, puts one
 * value and commits it synchronously, so the value is on disk when the call returns. The load and
 * save methods forward to the read and write methods. The exception is loadInt, which reads the
 * file itself and uses a different default than readInt for a missing key.
 */
package com.welverel.funnyfakechat.fakevideocall.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Key names for the methods below. Nothing ties a key to a value type, so a key must be read
     * with the same type it was written with. SharedPreferences throws ClassCastException when the
     * stored type differs.
     */
    public static String KEY_CHECK_COLOR = "CHECK_COLOR";
    public static String KEY_CHECK_EMOJI = "CHECK_EMOJI";
    public static String KEY_EDIT_AVATAR_STORY = "EDIT_AVATAR_STORY";
    public static String KEY_CHANGE_IMAGE_MESS = "CHANGE_IMAGE_MESS";
    public static String KEY_SETTING_AVATAR_GROUP = "SETTING_AVATAR_GROUP";
    public static String KEY_SAVE_AVATAR = "SAVE_AVATAR";
    public static String KEY_ID_ME = "ID_ME";
    public static String KEY_MY_ADD_AVATAR = "MY_ADD_AVATAR";
    public static String KEY_MY_ADD_STORY = "MY_ADD_STORY";
    public static String KEY_PATH_AVATAR = "PATH_AVATAR";
    public static String KEY_NAME_CON = "NAME_CON";
    public static String KEY_ID_USER = "ID_USER";
    public static String KEY_ID_CON = "ID_CON";
    public static String KEY_IMAGE_GROUP = "IMAGE_GROUP";
    public static String KEY_INTENT_ACTIVITY = "INTENT_ACTIVITY";
    public static String KEY_ID_USER_STORY = "ID_USER_STORY";
    public static String KEY_CALL_ME = "CALL_ME";
    public static String KEY_CALL_FRIEND = "CALL_FRIEND";
    public static String KEY_CALL_FRIEND1 = "CALL_FRIEND1";
    public static String KEY_CALL_FRIEND2 = "CALL_FRIEND2";
    public static String KEY_CALL_FRIEND3 = "CALL_FRIEND3";
    public static String KEY_CALL_FRIEND4 = "CALL_FRIEND4";
    public static String KEY_CHANGE_IMAGE = "CHANGE_IMAGE";
    public static String KEY_CHANGE_STORY = "CHANGE_STORY";
    public static String KEY_UPDATE_STORY = "UPDATE_STORY";
    public static String KEY_UPDATE_IMAGE_GROUP = "UPDATE_IMAGE_GROUP";
    public static String KEY_CHANGE_CONTACT = "CHANGE_CONTACT";
    public static String KEY_CHANGE_MY_STORY = "CHANGE_MY_STORY";
    public static String KEY_VERSION = "VERSION";
    public static String KEY_CHANGE_AVATAR_GROUP = "CHANGE_AVATAR_GROUP";
    public static String KEY_ADD_AVATAR_FRIEND = "ADD_AVATAR_FRIEND";
    public static String KEY_RESET_AVATAR = "RESET_AVATAR";

    /**
     * Returns -1 when the key is absent.
     */
    public static int loadInt(String key, Context context) {
        // Unlike readInt, which returns 0, this lets a stored 0 be told apart from a missing key.
        return context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).getInt(key, -1);
    }

    /**
     * Same as writeString, but with context as the first argument instead of the last.
     */
    public static void saveString(Context context, String key, String value) {
        writeString(key, value, context);
    }

    public static void writeBoolean(String key, Boolean value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // commit() blocks until the write finishes; its boolean result is not used here.
        editor.commit();
    }

    public static void writeString(String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveInt(String key, int value, Context context) {
        writeInt(key, value, context);
    }

    public static String loadString(String key, Context context) {
        return readString(key, context);
    }

    public static void writeInt(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean readBoolean(String key, Context context) {
        // A missing key reads as false.
        return context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static String readString(String key, Context context) {
        // A missing key reads as null, so callers must check the result before using the string.
        return context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).getString(key, null);
    }

    public static int readInt(String key, Context context) {
        // A missing key reads as 0, the same as a stored 0; use loadInt when the two must be told
        // apart.
        return context.getSharedPreferences("Fake_Mess", Context.MODE_PRIVATE).getInt(key, 0);
    }
}
