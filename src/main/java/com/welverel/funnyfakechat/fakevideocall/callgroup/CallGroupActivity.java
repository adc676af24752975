/*
 * Shows a two-person call screen: slot one holds the KEY_CALL_ME image and slot two the
 * KEY_CALL_FRIEND image, both read from AppPreferences. The activity is its own click listener, so
 * onCreate registers five views against one onClick that picks a target by view id. Picking an
 * image opens GalleryActivity with TYPE 9 or 10. onResume then shows any non-null saved paths with
 * Glide and hides the matching placeholder. Both keys are set to null on back press, onStop and
 * onDestroy.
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

public final class CallGroupActivity extends AppCompatActivity implements View.OnClickListener {
    private HashMap viewCache;
    private ToastHelper toaster;

    /**
     * All five views share this activity's onClick; each must exist in activity_call_group, or
     * setOnClickListener is called on null.
     */
    private final void setupClickListeners() {
        getCachedView(R.id.mLnAddCall1).setOnClickListener(this);
        getCachedView(R.id.mLnAddCall2).setOnClickListener(this);
        getCachedView(R.id.mLnRejectCall).setOnClickListener(this);
        getCachedView(R.id.mImgAvatarCall).setOnClickListener(this);
        getCachedView(R.id.img_callImage).setOnClickListener(this);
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
     * Shows the no_function text only once onCreate has set the toast helper.
     */
    public final void clickNoFunction(View v) {
        if (this.toaster != null) {
            this.toaster.show(this.getString(R.string.no_function));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the two keys this screen reads are reset, after the default back handling.
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_ME, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND, null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A null v fails every id test and falls through to the toast. For example, a tap on
        // img_callImage sends TYPE 10, which matches the slot that shows KEY_CALL_FRIEND.
        if ((v != null && v.getId() == R.id.mLnAddCall2) || (v != null && v.getId() == R.id.img_callImage)) {
            intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("TYPE", 10);
            this.startActivity(intent);
            return;
        }
        // The self slot row and its avatar placeholder both send TYPE 9.
        if ((v != null && v.getId() == R.id.mLnAddCall1) || (v != null && v.getId() == R.id.mImgAvatarCall)) {
            intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("TYPE", 9);
            this.startActivity(intent);
            return;
        }
        if (v != null && v.getId() == R.id.mLnRejectCall) {
            this.finish();
            return;
        }
        // Reached only for a null view or a view id not tested above.
        if (this.toaster != null) {
            this.toaster.show(this.getString(R.string.no_function));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_call_group);
        this.toaster = ToastHelper.getInstance(this);
        this.setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_ME, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // KEY_CALL_FRIEND fills mImgCall2 and hides img_callImage; once that placeholder is GONE
        // it takes no taps, leaving mLnAddCall2 as the way back to the gallery for this slot.
        if (AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND, this))
                    .into((ImageView) this.getCachedView(R.id.mImgCall2));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.img_callImage);
            placeholder.setVisibility(View.GONE);
        }

        // KEY_CALL_ME fills mImgCall1 and hides mImgAvatarCall; the mImgAvatarCall cast throws
        // ClassCastException if that view is not an AppCompatImageView.
        if (AppPreferences.loadString(AppPreferences.KEY_CALL_ME, this) != null) {
            Glide.with(this).load(AppPreferences.loadString(AppPreferences.KEY_CALL_ME, this))
                    .into((ImageView) this.getCachedView(R.id.mImgCall1));
            AppCompatImageView placeholder = (AppCompatImageView) this.getCachedView(R.id.mImgAvatarCall);
            placeholder.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop, not only a final exit, passes null for both keys.
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_ME, null);
        AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND, null);
    }
}
