/*
 * Builds the dialog from dialog_audio in onCreate, prefills the seconds field with the given text
 * and sends clicks on both buttons to onClick. Save checks the text, hands it to the listener and
 * closes the dialog; Cancel closes it without calling the listener.
 */
package com.welverel.funnyfakechat.fakevideocall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callback.MessageCallback;
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper;

/**
 * Dialog for the length of a fake voice note in seconds, at most 60, passed to the callback as the
 * entered string.
 */
public class AudioDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText secondsInput;
    private TextView cancelView, saveView;
    private String initialSeconds;
    private ToastHelper toast;
    private MessageCallback listener;

    public AudioDialog(Context context, int themeResId, MessageCallback listener, String initialSeconds) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.initialSeconds = initialSeconds;
    }

    @Override
    public void onClick(View view) {
        // Cancel falls through to dismiss; a click on any other view returns and keeps the dialog
        // open.
        switch (view.getId()) {
            case R.id.mTvCancelAudio:
                break;
            case R.id.mTvSaveAudio:
                // Empty text or a value above 60 shows a toast and returns before dismiss, so the
                // user can correct it; for example "75" keeps the dialog open, while "45" reaches
                // the listener as "45".
                if (secondsInput.getText().toString().equals("")) {
                    toast.showToast(context.getString(R.string.insert_audio_time));
                    return;
                } else if (Integer.parseInt(secondsInput.getText().toString()) > 60) {
                    toast.showToast(context.getString(R.string.noti_audio_time));
                    return;
                } else {
                    listener.onMessage(secondsInput.getText().toString());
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
        setContentView(R.layout.dialog_audio);
        // Created before the listeners are attached, since onClick needs it for its warnings.
        toast = ToastHelper.getInstance(context);
        cancelView = findViewById(R.id.mTvCancelAudio);
        saveView = findViewById(R.id.mTvSaveAudio);
        secondsInput = findViewById(R.id.mEditAudioTime);
        secondsInput.setText(initialSeconds);
        // Puts the cursor after the prefilled seconds.
        secondsInput.setSelection(secondsInput.length());

        saveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
