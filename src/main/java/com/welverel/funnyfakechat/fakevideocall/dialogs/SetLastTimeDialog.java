/*
 * Full-screen dialog that edits the part of a time string after its colon: it prefills that part,
 * checks the typed value on save, and passes the raw text to the MessageCallback. onCreate creates
 * the toast helper and looks up the views, so onClick relies on it having run.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper;

public class SetLastTimeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ChatDataManager chatDataManager;
    private EditText timeInput;
    private TextView cancelView, saveView;
    private String initialTime;
    private ToastHelper toast;
    private MessageCallback listener;

    /**
     * initialTime must be non-null, because onCreate calls contains on it.
     */
    public SetLastTimeDialog(Context context, String initialTime, int themeResId, MessageCallback listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.initialTime = initialTime;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTvCancelTime:
                break;
            case R.id.mTvSaveTime:
                // Checks run in order: empty text shows insert_time, a value above 60 shows
                // noti_last_time, and both keep the dialog open; "45" and "60" pass, "61" is
                // rejected. The accepted text is reported as typed, not as the parsed number.
                if (timeInput.getText().toString().equals("")) {
                    toast.showToast(context.getString(R.string.insert_time));
                    return;
                } else if (Integer.parseInt(timeInput.getText().toString()) > 60) {
                    toast.showToast(context.getString(R.string.noti_last_time));
                    return;
                } else {

                    listener.onMessage(timeInput.getText().toString());
                }
                break;
            default:
                return;
        }
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_last_time);
        toast = ToastHelper.getInstance(context);
        // Applied after setContentView; stretches the window to full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        chatDataManager = new ChatDataManager(context);
        cancelView = findViewById(R.id.mTvCancelTime);
        saveView = findViewById(R.id.mTvSaveTime);
        timeInput = findViewById(R.id.mEditLastTime);
        // Prefill with the part after the colon
        if (initialTime.contains(":")) {
            // split gives the piece between the first and second colon, so "10:25" yields "25" and
            // "1:2:3" yields "2".
            String time = initialTime.split(":")[1];
            timeInput.setText(time);
        }
        // Selection is set after setText, so the cursor ends up after the prefilled value.
        timeInput.setSelection(timeInput.length());

        saveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
