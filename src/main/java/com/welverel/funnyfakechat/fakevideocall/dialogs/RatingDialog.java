/*
 * Non-cancelable prompt to rate the app. Tapping the rating button records a flag in
 * AppPreferences, opens the app's store listing and dismisses the dialog half a second later;
 * tapping the root layout just closes it. The store page is addressed with the host context's
 * package name, first through the market scheme and, if no activity handles that, through the web
 * address.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class RatingDialog extends Dialog {
    private Context context;

    /**
     * Lets the click handlers reach the constructor's context for preferences, the package name
     * and starting activities.
     */
    public final Context getHostContext() {
        return this.context;
    }

    public RatingDialog(Context context) {
        super(context, R.style.DialogCustomTheme12);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rating, null);
        setCancelable(false);
        setContentView(dialogView);
        ((ConstraintLayout) findViewById(R.id.constraintRating)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingDialog.this.dismiss();
                RatingDialog.this.cancel();
            }
        });
        ((Button) findViewById(R.id.btnRating)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The flag is written before any store intent is started, so it stays set even if
                // opening the store fails.
                AppPreferences.writeBoolean("RATE_COUNTRY", true, RatingDialog.this.getHostContext());
                String appPackageName = RatingDialog.this.getHostContext().getPackageName();

                // Fall back to the web store page when no market app is installed
                try {
                    RatingDialog.this.getHostContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    RatingDialog.this.getHostContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                }
                // A Handler created here binds to the clicking thread's looper, the UI thread, so
                // the dismiss runs there 500 ms after the store activity was started.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        RatingDialog.this.dismiss();
                    }
                }, 500);

            }
        });
    }
}
