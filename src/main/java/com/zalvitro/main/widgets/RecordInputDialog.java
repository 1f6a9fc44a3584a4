/*
 * Collects a name for a new recording using the rename dialog's layout. The trimmed text goes
 * straight to the listener with no checks, and no file is read or changed.
 */
package com.zalvitro.main.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zalvitro.audioedit.R;

public class RecordInputDialog extends Dialog implements View.OnClickListener {


    private OnButtonClickListener onButtonClickListener;
    private ImageView iv_clean;
    public EditText et_input_file_name;
    public Button tv_ok;
    public Button tv_cancel;
    private Context mContext;

    /**
     * The field starts empty, and the dialog stays anchored at the bottom with full width. Set the
     * listener before OK or Cancel is tapped, since both call it without a null check.
     */
    public RecordInputDialog(@NonNull Context context) {
        super(context, R.style.InputDialog);
        setContentView(R.layout.layout_input_dialog);
        this.mContext = context;


        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        iv_clean = findViewById(R.id.iv_clean);
        et_input_file_name = findViewById(R.id.et_input_file_name);


        iv_clean.setOnClickListener(this);

        tv_ok = findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);


        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {

        String fileName = et_input_file_name.getText().toString().trim();
        int id = v.getId();
        switch (id) {
            case R.id.iv_clean:
                // Only empties the field; no callback is sent.
                et_input_file_name.setText("");
                break;
            case R.id.tv_ok:
                // The name may be empty or hold any characters, so validating it and dismissing
                // the dialog are left to the listener.
                onButtonClickListener.onSuccess(fileName);
                break;
            case R.id.tv_cancel:
                onButtonClickListener.onCancel();
                break;
        }
    }


    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }


    public interface OnButtonClickListener {

        void onCancel();

        void onSuccess(String name);

    }

}
