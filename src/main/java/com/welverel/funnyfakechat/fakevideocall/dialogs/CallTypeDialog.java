/*
 * Shows a non-cancelable picker of three images, marks the tapped one by showing its border, and
 * on create passes the picked option (1, 2 or 3) with memberCount to the IntPairCallback. onCreate
 * sets the layout, hides all borders and only then binds click handlers. selectedOption is the
 * only state that changes after construction: image clicks write it and the create click reads it.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.IntPairCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Picker for one of three call options; create reports the chosen option and memberCount to the
 * callback.
 */
public final class CallTypeDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final IntPairCallback listener;
    private int memberCount;
    /**
     * Holds -1 until an image is tapped, so pressing create first reports -1 as the option.
     */
    private Integer selectedOption;

    public CallTypeDialog(Context activity, int themeResId, IntPairCallback listener, int memberCount) {
        super(activity, themeResId);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(listener, "iVideoCallMess");
        this.context = activity;
        this.listener = listener;
        this.memberCount = memberCount;
        this.selectedOption = -1;
    }


    /**
     * Must run after setContentView, since findViewById only finds views in the inflated layout;
     * one handler serves all five views.
     */
    private void bindListeners() {
        findViewById(R.id.mTxtCreate).setOnClickListener(this);
        findViewById(R.id.mTxtCancel).setOnClickListener(this);
        findViewById(R.id.mImgCall2).setOnClickListener(this);
        findViewById(R.id.mImgCall3).setOnClickListener(this);
        findViewById(R.id.mImgCall4).setOnClickListener(this);

    }

    /**
     * Each image click calls this before showing its own border, so at most one border is visible
     * at a time.
     */
    private void hideBorders() {
        ImageView border2 = findViewById(R.id.mImgBorder2);
        Intrinsics.checkExpressionValueIsNotNull(border2, "mImgBorder2");
        border2.setVisibility(View.GONE);
        ImageView border3 = findViewById(R.id.mImgBorder3);
        Intrinsics.checkExpressionValueIsNotNull(border3, "mImgBorder3");
        border3.setVisibility(View.GONE);
        ImageView border4 = findViewById(R.id.mImgBorder4);
        Intrinsics.checkExpressionValueIsNotNull(border4, "mImgBorder4");
        border4.setVisibility(View.GONE);
    }

    // Image clicks only record the selected option; create and cancel close the dialog
    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");

        // selectedOption is only ever assigned -1 or a chosen option here, so the null branch is
        // not reached; after reporting, control falls through to dismiss below.
        if(v.getId()== R.id.mTxtCreate){
            Integer chosenOption = selectedOption;
            if (chosenOption == null) {
                Intrinsics.throwNpe();
            }
            listener.onCallTypeChosen(chosenOption.intValue(), memberCount);
        }else if(v.getId() != R.id.mTxtCancel){
            int option;
            if (v.getId() == R.id.mImgCall2){
                hideBorders();
                ImageView border2 = findViewById(R.id.mImgBorder2);
                Intrinsics.checkExpressionValueIsNotNull(border2, "mImgBorder2");
                border2.setVisibility(View.VISIBLE);
                option = 1;
            }else if(v.getId() == R.id.mImgCall3) {
                hideBorders();
                ImageView border3 = findViewById(R.id.mImgBorder3);
                Intrinsics.checkExpressionValueIsNotNull(border3, "mImgBorder3");
                border3.setVisibility(View.VISIBLE);
                option = 2;
            }else {
                // A click from any other view leaves both the selection and the dialog unchanged.
                if(v.getId() != R.id.mImgCall4){
                    return;
                }
                hideBorders();
                ImageView border4 = findViewById(R.id.mImgBorder4);
                Intrinsics.checkExpressionValueIsNotNull(border4, "mImgBorder4");
                border4.setVisibility(View.VISIBLE);
                option = 3;
            }
            // Each tap overwrites the field, so only the last image counts: tapping mImgCall2 then
            // mImgCall3 stores 2.
            selectedOption = option;
            return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null state is replaced by an empty Bundle, so super.onCreate always receives a
        // non-null bundle.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_call);
        // Back presses and outside taps do not close it; only create or cancel do.
        setCancelable(false);
        hideBorders();
        bindListeners();
    }
}
