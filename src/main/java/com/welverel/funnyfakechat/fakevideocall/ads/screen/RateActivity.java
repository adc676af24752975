/*
 * Shows a five-star rating dialog and handles taps on the stars and on the "maybe" text. onCreate
 * routes every listened view to the shared onClick, which looks views up through findCachedView.
 * Tapping star one to three highlights that star and closes the screen. Star four or five also
 * logs a "click_rate" event, opens the app's store page and records RateSuccess as true through
 * RecoverPrefs before closing. Any other click leaves the screen open.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingUtils;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;

import java.util.HashMap;

public final class RateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Maps view ids to views found by findCachedView; the map is created on the first lookup.
     */
    private HashMap viewCache;

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onClick(View view) {
        Context context;
        Intent intent;
        // Each star branch resets all stars first, so only the tapped star shows its selected
        // drawable.
        if(view != null && view.getId() == R.id.imgStar1) {
            resetStars();
            ((AppCompatImageView)this.findCachedView(R.id.imgStar1)).setImageResource(R.drawable.ic_star2_1);
        } else if(view != null && view.getId() == R.id.imgStar2) {
            resetStars();
            ((AppCompatImageView)this.findCachedView(R.id.imgStar2)).setImageResource(R.drawable.ic_star2_2);
        } else if(view != null && view.getId() == R.id.imgStar3) {
            resetStars();
            ((AppCompatImageView)this.findCachedView(R.id.imgStar3)).setImageResource(R.drawable.ic_star2_3);
        } else if(view != null && view.getId() == R.id.imgStar4) {
            this.resetStars();
            ((AppCompatImageView)this.findCachedView(R.id.imgStar4)).setImageResource(R.drawable.ic_star2_4);
            // Logged before the store is opened, so the event is recorded even when the store
            // launch fails.
            BillingUtils.instance.logPaymentEvent("click_rate",this);
            context = this;
            // The market scheme targets an installed store app; the catch below switches to an
            // http link for the same package id when no activity handles it.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY | NEW_DOCUMENT | MULTIPLE_TASK
            intent.addFlags(1208483840);

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Play Store app missing: fall back to the web page
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }

            // Set right after the store launch attempt; putBoolean commits synchronously, so the
            // flag is stored before finish runs.
            RecoverPrefs.putBoolean(RecoverPrefs.rateSuccessKey,true,context);
        } else if(view != null && view.getId() == R.id.imgStar5) {
            this.resetStars();
            ((AppCompatImageView)this.findCachedView(R.id.imgStar5)).setImageResource(R.drawable.ic_star2_5);
            // Same flow as star four: log the event, open the store page, record the rating flag.
            BillingUtils.instance.logPaymentEvent("click_rate",this);
            context = this;
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY | NEW_DOCUMENT | MULTIPLE_TASK
            intent.addFlags(1208483840);

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Play Store app missing: fall back to the web page
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }

            RecoverPrefs.putBoolean(RecoverPrefs.rateSuccessKey,true,context);
        } else if(view != null && view.getId() == R.id.txtMaybe) {
            this.finish();
            return;
        } else {
            // A null or unknown view does nothing and keeps the dialog open.
            return;
        }

        // Reached from all five star branches, so even a one-star tap closes the dialog right
        // after the star is highlighted.
        this.finish();
    }

    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_rate);

            // Portrait is requested only below Android O; on O and later the orientation is not
            // set here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


        ((AppCompatImageView)this.findCachedView(R.id.imgStar5)).setOnClickListener(this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar4)).setOnClickListener(this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar3)).setOnClickListener(this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar2)).setOnClickListener(this);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar1)).setOnClickListener(this);
        ((TextView)this.findCachedView(R.id.txtMaybe)).setOnClickListener(this);
    }


    // Looks a view up once and caches it by id
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        // A missing view is cached as null, and get then returns null again, so findViewById is
        // retried on each later call.
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Restores the unselected drawable on all five stars; each star branch calls it before
     * highlighting one star.
     */
    public final void resetStars(){
        ((AppCompatImageView)this.findCachedView(R.id.imgStar1)).setImageResource(R.drawable.ic_star_1);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar2)).setImageResource(R.drawable.ic_star_2);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar3)).setImageResource(R.drawable.ic_star_3);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar4)).setImageResource(R.drawable.ic_star_4);
        ((AppCompatImageView)this.findCachedView(R.id.imgStar5)).setImageResource(R.drawable.ic_star_5);
    }
}
