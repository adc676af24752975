/*
 * Non-cancelable yes/no dialog on the dialog_delete_mess layout: OK calls the VoidCallback's
 * onDone and then dismisses, while cancel only dismisses.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.VoidCallback;

public class ConfirmDeleteDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelView, okView;
    private VoidCallback listener;

    public ConfirmDeleteDialog(Context context, int themeResId, VoidCallback listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    private void bindViews() {
        cancelView = findViewById(R.id.mTxtCancel);
        okView = findViewById(R.id.mTxtOK);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Both known buttons reach dismiss after the switch; the default branch returns early, so a
     * click from any other view leaves the dialog open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTxtCancel:
                break;
            case R.id.mTxtOK:
                listener.onDone();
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
        // bindViews has to follow setContentView because its findViewById calls need the inflated
        // layout.
        bindViews();
        setCancelable(false);

    }
}
