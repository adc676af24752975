/*
 * Shows a three-slot group call screen whose slots are filled from image paths kept in
 * AppPreferences. onCreate inflates the layout and gets the shared toast helper. It then wires
 * each slot tap to open GalleryActivity with a TYPE extra of 13, 14 or 15, and wires the reject
 * button to finish. Each onResume reads the three friend keys, loads every non-null value into its
 * slot with Glide and hides that slot's placeholder. onStop and back presses pass null for the
 * saved keys through clearSavedImages.
 */
package com.welverel.funnyfakechat.fakevideocall.callgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper;

import java.util.HashMap;

public final class CallGroup3Activity extends AppCompatActivity {
    /**
     * Raw map from view id to the View found for it; getCachedView creates it lazily and nothing
     * clears it.
     */
    private HashMap viewCache;
    private ToastHelper toaster;

    /**
     * Tapping the first slot opens GalleryActivity with TYPE 13; the next two setup methods differ
     * only in view id and in TYPE 14 or 15.
     */
    private final void setupImg1Click() {
        this.getCachedView(R.id.mRlImg1).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup3Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 13);
                CallGroup3Activity.this.startActivity(intent);
            }
        });
    }

    private final void setupImg2Click() {
        this.getCachedView(R.id.mRlImg2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup3Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 14);
                CallGroup3Activity.this.startActivity(intent);
            }
        });
    }

    private final void setupImg3Click() {
        this.getCachedView(R.id.mRlImg3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup3Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 15);
                CallGroup3Activity.this.startActivity(intent);
            }
        });
    }

    private final void setupRejectClick() {
        this.getCachedView(R.id.mLnRejectCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CallGroup3Activity.this.finish();
            }
        });
    }

    // Looks a view up once and keeps it for later calls.
    public View getCachedView(int id) {
        // The map is built on first use, so getCachedView works even before any other setup has
        // run.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null from findViewById is stored too, but get then returns null again, so the lookup
        // repeats on every call for that id.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Shows the no_function text only when the toast helper exists; before onCreate sets it, the
     * call does nothing.
     */
    public final void clickNoFunction(View v) {
        if (this.toaster != null) {
            this.toaster.show(this.getString(R.string.no_function));
        }

    }

    /**
     * Passes null to AppPreferences for the self key and all three friend keys.
     */
    public final void clearSavedImages() {
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_ME, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND2, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND1, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND3, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the keys are reset as the screen closes.
        this.clearSavedImages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_call_group_3);
        // The helper is fetched before the clicks are wired, so clickNoFunction has a toaster from
        // the first tap.
        this.toaster = ToastHelper.getInstance(this);
        this.setupImg1Click();
        this.setupImg2Click();
        this.setupImg3Click();
        this.setupRejectClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value is read twice, once for the null check and once for Glide; a null key leaves
        // the slot untouched and its placeholder visible.
        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND1, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND1, this)).into((ImageView) this.getCachedView(R.id.mImgCall1));
            // The cast requires img1 to be an AppCompatImageView in activity_call_group_3, or it
            // throws ClassCastException; GONE also removes the view from layout.
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.img1);
            placeholder.setVisibility(View.GONE);
        }

        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND2, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND2, this)).into((ImageView) this.getCachedView(R.id.mImgCall2));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.img2);
            placeholder.setVisibility(View.GONE);
        }

        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND3, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND3, this)).into((ImageView) this.getCachedView(R.id.mImgCall3));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.img3);
            placeholder.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        // onStop runs whenever the activity leaves the screen, so every stop passes null for the
        // saved keys.
        super.onStop();
        this.clearSavedImages();
    }
}
