/*
 * Full-screen dialog with a text field for a conversation entry. The field can be prefilled from
 * the constructor's initialText, and create reports the entered text to the TextCallback once it
 * is non-blank. onCreate must run before setConversationText, because onCreate is where
 * conversationInput and the other views are looked up.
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
import com.welverel.funnyfakechat.fakevideocall.callback.TextCallback;
import com.welverel.funnyfakechat.fakevideocall.utils.ToastHelper;

public class CreateConversationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView cancelView, createView;
    private EditText conversationInput;
    private ToastHelper toast;
    private String initialText;
    private TextCallback listener;

    public CreateConversationDialog(Context context, int themeResId, TextCallback listener, String initialText) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        this.initialText = initialText;
    }

    private void setClickListeners() {
        createView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * A null text leaves the field as it is; called before onCreate, conversationInput would still
     * be unset.
     */
    public void setConversationText(String text) {
        if (text !=null) {
            conversationInput.setText(text);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTvCancelConver:
                break;
            case R.id.mTvCreateConver:
                // Trimming only affects the check: whitespace-only input shows a toast and keeps
                // the dialog open, while accepted text is passed untrimmed, so "  hi " is reported
                // as "  hi ".
                if (conversationInput.getText().toString().trim().equals("")) {
                    toast.showToast(context.getString(R.string.insert_conversation));
                    return;
                }
                String conversationText = conversationInput.getText().toString();

                listener.onText(conversationText);
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_conversation);
        toast = ToastHelper.getInstance(context);
        // Stretches the window to fill the screen in both directions; it follows setContentView.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        cancelView = findViewById(R.id.mTvCancelConver);
        createView = findViewById(R.id.mTvCreateConver);
        conversationInput = findViewById(R.id.mEditConversationTime);
        setClickListeners();
        setConversationText(initialText);
    }
}
