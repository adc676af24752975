/*
 * Shows a settings screen where the user picks an old or a new UI version with two check boxes.
 * The choice is stored under AppPreferences.KEY_VERSION and mirrored into a version label.
 * onCreate hides both version sections, wires the boxes, the toggle row, the back button and the
 * share and rate rows, then draws the stored choice. Views are looked up through a per-activity id
 * cache, so a non-null findViewById result is reused after its first lookup.
 */
package com.welverel.funnyfakechat.fakevideocall.info;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.utils.ImageClickAnimView;

import java.util.HashMap;

public final class InforActivity extends AppCompatActivity {

    /**
     * Map from view id to the view found for it, created on first use and filled by
     * _$_findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Reads the stored version and sets the label and both check boxes to match it. The box
     * listeners are attached in onCreate before this first runs, so any setChecked here that
     * changes a box fires that box's listener.
     */
    private final void updateVersionDisplay() {
        int mNumberUI = AppPreferences.loadInt(AppPreferences.KEY_VERSION, this);
        // A stored -1 leaves the label and boxes as they are.
        if (mNumberUI == -1) {
            return;
        }
        // 1 means the new UI; any other value, such as 0, falls through to the old-UI branch
        // below.
        if (mNumberUI == 1) {
            AppCompatTextView mTxtVersion = (AppCompatTextView) _$_findCachedViewById(R.id.mTxtVersion);
            mTxtVersion.setText(getString(R.string.string_newui));
            CheckBox checkBoxNew = (CheckBox) _$_findCachedViewById(R.id.checkBoxNew);
            checkBoxNew.setChecked(true);
            CheckBox checkBoxOld = (CheckBox) _$_findCachedViewById(R.id.checkBoxOld);
            checkBoxOld.setChecked(false);
            return;
        }
        AppCompatTextView mTxtVersion = (AppCompatTextView) _$_findCachedViewById(R.id.mTxtVersion);
        mTxtVersion.setText(getString(R.string.string_oldui));
        CheckBox checkBoxNew = (CheckBox) _$_findCachedViewById(R.id.checkBoxNew);
        checkBoxNew.setChecked(false);
        CheckBox checkBoxOld = (CheckBox) _$_findCachedViewById(R.id.checkBoxOld);
        checkBoxOld.setChecked(true);
    }

    // Keeps the two boxes mutually exclusive and stores the chosen UI version (0 = old, 1 = new).
    private final void setupExclusiveCheckBoxes(CheckBox checkBox, CheckBox otherBox) {

        // The same listener shape is installed on both boxes with the roles swapped, so a change
        // to either box drives the other.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box clears the other, and that setChecked fires the other box's
                // listener before the save below runs.
                if (isChecked) {
                    otherBox.setChecked(false);
                    // The version is chosen by identity with the cached old box: the old box saves
                    // 0, anything else saves 1.
                    if (checkBox.equals(InforActivity.this._$_findCachedViewById(R.id.checkBoxOld))) {
                        AppPreferences.saveInt(AppPreferences.KEY_VERSION, 0, InforActivity.this);
                    } else {
                        AppPreferences.saveInt(AppPreferences.KEY_VERSION, 1, InforActivity.this);
                    }
                } else {
                    // Unchecking this box re-checks the other, so clearing one box leaves the
                    // other checked.
                    otherBox.setChecked(true);
                }
                // Runs on every change, checked or not, so the label follows the stored value.
                InforActivity.this.updateVersionDisplay();
            }
        });
    }

    private final void setupBackButton() {
        ((ImageClickAnimView) _$_findCachedViewById(R.id.mImgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InforActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Clicking the version row shows or hides both version sections together.
     */
    private final void setupVersionToggle() {
        ((LinearLayout) _$_findCachedViewById(R.id.layoutVersion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LinearLayout mLayoutNewUI;
                int visibility;
                LinearLayout mLayoutOldUI = (LinearLayout) _$_findCachedViewById(R.id.layoutOldUI);
                // The old-UI section decides, and the new-UI section is set to match it.
                if (mLayoutOldUI.getVisibility() == View.GONE) {
                    visibility = View.VISIBLE;
                    mLayoutOldUI.setVisibility(View.VISIBLE);
                    mLayoutNewUI = (LinearLayout) _$_findCachedViewById(R.id.layoutNewUI);
                } else {
                    visibility = View.GONE;
                    mLayoutOldUI.setVisibility(View.GONE);
                    mLayoutNewUI = (LinearLayout) _$_findCachedViewById(R.id.layoutNewUI);
                }
                // onCreate hides both sections, so they start equal and stay in step after each
                // toggle.
                mLayoutNewUI.setVisibility(visibility);
            }
        });
    }

    /**
     * The share and rate rows use shared singleton listeners defined in this package.
     */
    private final void setupShareClick() {
        ((LinearLayout) _$_findCachedViewById(R.id.layoutShare)).setOnClickListener(ShareClickListener.INSTANCE);
    }

    private final void setupRateClick() {
        ((LinearLayout) _$_findCachedViewById(R.id.layoutRate)).setOnClickListener(RateClickListener.INSTANCE);
    }

    /**
     * Returns the view for an id and calls findViewById only on a cache miss. Example: the first
     * call for R.id.mTxtVersion finds and stores the view, and later calls return the stored one.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null result is stored too, but it also reads back as null, so that id is searched
        // again on the next call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which search it by id.
        setContentView(R.layout.activity_infor);

        // Both version sections start hidden, which the toggle relies on to keep them matching.
        LinearLayout layoutOldUI = (LinearLayout) _$_findCachedViewById(R.id.layoutOldUI);
        layoutOldUI.setVisibility(View.GONE);
        LinearLayout layoutNewUI = (LinearLayout) _$_findCachedViewById(R.id.layoutNewUI);
        layoutNewUI.setVisibility(View.GONE);
        CheckBox checkBoxNew = (CheckBox) _$_findCachedViewById(R.id.checkBoxNew);
        CheckBox checkBoxOld = (CheckBox) _$_findCachedViewById(R.id.checkBoxOld);
        // Wiring the pair twice with the roles swapped gives each box its own listener pointing at
        // the other.
        setupExclusiveCheckBoxes(checkBoxNew, checkBoxOld);
        setupExclusiveCheckBoxes(checkBoxOld, checkBoxNew);
        setupVersionToggle();
        setupBackButton();
        setupShareClick();
        setupRateClick();
        // Runs after the listeners exist, so its setChecked calls pass through them and may save
        // the version again.
        updateVersionDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
