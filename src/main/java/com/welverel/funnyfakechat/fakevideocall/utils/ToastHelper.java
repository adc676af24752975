/*
 * Wraps Toast for short messages; show and showToast display the same LENGTH_SHORT toast, and
 * getInstance and create both return a helper bound to the application context.
 */
package com.welverel.funnyfakechat.fakevideocall.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts with the application context, so a finished activity is not held.
 */
public class ToastHelper {
    private final Context context;

    private ToastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Nothing is cached: each call builds a new helper.
     */
    public static ToastHelper getInstance(Context context) {
        return new ToastHelper(context);
    }

    public static ToastHelper create(Context context) {
        return getInstance(context);
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        show(message);
    }
}
