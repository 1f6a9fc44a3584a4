/*
 * Full-screen dialog that shows a message in a themed layout. The message may be set before the
 * view exists. onCreate, which runs on the first show, inflates the layout and applies the
 * message, and later updateMessage calls write to the view directly.
 */
package com.zalvitro.audioedit.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvitro.audioedit.R;

public class EasyProgressDialog extends Dialog {

    public EasyProgressDialog(Context context, int theme, int layoutResId) {
        super(context, theme);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        this.layoutResId = layoutResId;
    }

    public int layoutResId;
    public TextView messageView;
    public String message;

    public EasyProgressDialog(Context context, String message) {
        this(context, R.style.easy_dialog_style, R.layout.easy_progress_dialog);
        setMessage(message);
    }

    /**
     * Only stores the text, which reaches the view at onCreate or the next refreshMessageView.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public final void refreshMessageView() {
        // Null or empty messages leave the view as the layout defines it.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    public void updateMessage(String info) {
        this.message = info;
        refreshMessageView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        messageView = findViewById(R.id.easy_progress_dialog_message);
        refreshMessageView();
    }
}
