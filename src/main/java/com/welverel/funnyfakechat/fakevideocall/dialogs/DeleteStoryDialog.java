/*
 * Confirm dialog whose texts depend on mode: when mode differs from the int stored under
 * KEY_ID_USER_STORY, the title and body become the delete_story and delete_friend strings;
 * otherwise the layout's own texts stay. OK and cancel forward to onPrimary and onSecondary of an
 * optional ActionListener and then dismiss. setListener returns this so it can be chained after
 * the constructor, and it works before or after show because the handlers read the field at click
 * time.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.listener.ActionListener;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteStoryDialog extends Dialog {
    /**
     * May stay null; both buttons check it and still dismiss without a listener.
     */
    private ActionListener listener;
    private final int mode;

    /**
     * Rejects null through the Intrinsics check, so once set, the listener cannot be cleared
     * through this method.
     */
    public final DeleteStoryDialog setListener(ActionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_delete_story);
        // Swap in the story texts unless the mode matches the stored story id
        if (mode != AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, getContext())) {
            AppCompatTextView titleView = findViewById(R.id.mTvTitle);
            Intrinsics.checkExpressionValueIsNotNull(titleView, "mTvTitle");
            titleView.setText(getContext().getString(R.string.delete_story));
            AppCompatTextView contentView = findViewById(R.id.mTvContent);
            Intrinsics.checkExpressionValueIsNotNull(contentView, "mTvContent");
            contentView.setText(getContext().getString(R.string.delete_friend));

        }
        // Handlers are attached after setContentView so findViewById finds the buttons.
        findViewById(R.id.mTxtOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActionListener currentListener = DeleteStoryDialog.this.listener;
                if (currentListener != null) {
                    currentListener.onPrimary();
                }
                DeleteStoryDialog.this.dismiss();
            }
        });
        findViewById(R.id.mTxtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActionListener currentListener = DeleteStoryDialog.this.listener;
                if (currentListener != null) {
                    currentListener.onSecondary();
                }
                DeleteStoryDialog.this.dismiss();
            }
        });
    }

    /**
     * Uses the default dialog theme, and since setCancelable is never called it stays cancelable:
     * a back press closes it without calling either listener method.
     */
    public DeleteStoryDialog(Context context, int mode) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.mode = mode;
    }

}
