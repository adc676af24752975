/*
 * Non-cancelable confirm dialog on the same dialog_delete_mess layout as ConfirmDeleteDialog,
 * except that OK hands the messageId given at construction to the IntCallback before dismissing.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.IntCallback;

public class DeleteMessageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Fixed at construction and passed back unchanged on OK, so the callback receives the value
     * the dialog was built with.
     */
    private int messageId;
    private IntCallback listener;
    private TextView cancelView, okView;

    public DeleteMessageDialog(Context context, int themeResId, IntCallback listener, int messageId) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.messageId = messageId;
    }

    private void bindViews() {
        cancelView = findViewById(R.id.mTxtCancel);
        okView = findViewById(R.id.mTxtOK);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel and OK both fall through to dismiss; other view ids return early and leave the
        // dialog shown.
        switch (view.getId()) {
            case R.id.mTxtCancel:
                break;
            case R.id.mTxtOK:
                listener.onValue(messageId);
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_mess);
        bindViews();
        setCancelable(false);

    }
}
