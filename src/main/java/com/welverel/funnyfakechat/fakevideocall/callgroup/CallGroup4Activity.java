/*
 * Shows a four-slot group call screen filled from image paths kept in AppPreferences. onCreate
 * inflates activity_call_group_4 and gets the shared toast helper. It then wires the slot taps to
 * GalleryActivity with TYPE 13 through 16, and wires the reject button to finish. Each onResume
 * reads the four friend keys, loads each non-null value into its slot with Glide and hides the
 * matching placeholder. clearSavedImages passes null for the self key and the four friend keys,
 * and runs on back press, onStop and onDestroy.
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

public final class CallGroup4Activity extends AppCompatActivity {
    /**
     * Raw map from view id to the View found for it; getCachedView creates it lazily and nothing
     * clears it.
     */
    private HashMap viewCache;
    private ToastHelper toaster;

    /**
     * Slot one sends TYPE 13; the next three setup methods follow the same pattern for slots two
     * to four with TYPE 14, 15 and 16.
     */
    private final void setupImg1Click() {
        this.getCachedView(R.id.mRlImg1).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 13);
                CallGroup4Activity.this.startActivity(intent);
            }
        });
    }

    private final void setupImg2Click() {
        this.getCachedView(R.id.mRlImg2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 14);
                CallGroup4Activity.this.startActivity(intent);
            }
        });
    }

    private final void setupImg3Click() {
        this.getCachedView(R.id.mRlImg3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 15);
                CallGroup4Activity.this.startActivity(intent);
            }
        });
    }

    /**
     * The fourth slot, which the three-slot screen lacks, sends TYPE 16.
     */
    private final void setupImg4Click() {
        this.getCachedView(R.id.mRlImg4).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(CallGroup4Activity.this, GalleryActivity.class);
                intent.putExtra("TYPE", 16);
                CallGroup4Activity.this.startActivity(intent);
            }
        });
    }

    /**
     * Reject only finishes; the saved keys are reset by the lifecycle methods below.
     */
    private final void setupRejectClick() {
        this.getCachedView(R.id.mLnRejectCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CallGroup4Activity.this.finish();
            }
        });
    }

    // Looks a view up once and keeps it for later calls.
    public View getCachedView(int id) {
        // The map is built on first use, so the lookup works before any other setup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null from findViewById is cached too, but get returns null again, so that id is looked
        // up anew on each call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Shows the no_function text only once onCreate has set the toast helper; before that it does
     * nothing.
     */
    public final void clickNoFunction(View v) {
        if (this.toaster != null) {
            this.toaster.show(this.getString(R.string.no_function));
        }

    }

    /**
     * Passes null to AppPreferences for the self key and all four friend keys, including
     * KEY_CALL_FRIEND4.
     */
    public final void clearSavedImages() {
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_ME, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND2, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND1, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND3, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND4, null);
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
        this.setContentView(R.layout.activity_call_group_4);
        // The helper is fetched before the clicks are wired, so clickNoFunction has a toaster from
        // the first tap.
        this.toaster = ToastHelper.getInstance(this);
        this.setupImg1Click();
        this.setupImg2Click();
        this.setupImg3Click();
        this.setupImg4Click();
        this.setupRejectClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each key is read twice, once for the null check and once for Glide; a null value leaves
        // the slot and its placeholder as they were.
        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND1, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND1, this))
                    .into((ImageView) this.getCachedView(R.id.mImgCall1));
            // Placeholders here use the ids mImg1 to mImg4 and must be AppCompatImageView
            // instances, or the cast throws ClassCastException.
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.mImg1);
            placeholder.setVisibility(View.GONE);
        }

        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND2, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND2, this))
                    .into((ImageView) this.getCachedView(R.id.mImgCall2));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.mImg2);
            placeholder.setVisibility(View.GONE);
        }

        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND3, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND3, this))
                    .into((ImageView) this.getCachedView(R.id.mImgCall3));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.mImg3);
            placeholder.setVisibility(View.GONE);
        }

        // The fourth slot reads KEY_CALL_FRIEND4, which the three-slot screen never reads or
        // resets.
        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND4, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND4, this))
                    .into((ImageView) this.getCachedView(R.id.mImgCall4));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.mImg4);
            placeholder.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because onDestroy follows onStop, one exit can call clearSavedImages twice; the repeat
        // passes the same nulls.
        this.clearSavedImages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop, not only a final exit, passes null for all saved keys.
        this.clearSavedImages();
    }
}
