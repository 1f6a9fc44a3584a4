/*
 * Shows a phone number passed in the intent's "phone" extra, along with a form for the new
 * password and its confirmation. Pressing the OK button checks that phone, password and
 * confirmation are non-empty and that the two passwords match, showing a toast for the first
 * failure. When all checks pass nothing further happens: onClick issues no request, and
 * doInBackground returns null for every code.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.widgets.DialogMaker;

public class PasswordForgotSecondActivity extends BaseActivity implements View.OnClickListener {
    public TextView rightTextView;
    public TextView titleView;
    public Button confirmButton;
    public EditText confirmEdit;
    public TextView phoneView;
    public EditText passwordEdit;

    public String phone;
    public String password;
    public String confirmPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change_second);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        new SharedPreferencesSettings(PasswordForgotSecondActivity.this);
        getIntent().getStringExtra("token");
        // May be null if the caller did not set the extra; onClick then reports a missing phone.
        phone = getIntent().getStringExtra("phone");
        initView();
        initListener();

    }

    /**
     * Only calls super: unlike the first step, this screen registers no receiver to remove.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleMaterialStatusBar() {
        // Not supported in that version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();
        // Translucent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = getResources().getColor(R.color.de_title_bg);
        window.setStatusBarColor(statusBarColor);
    }

    public final void initView() {

        rightTextView = findViewById(R.id.tv_right);
        // Hidden but still given a listener in initListener; onClick ignores its id.
        rightTextView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_base_title);
        titleView.setText(R.string.my_forgot_password);
        passwordEdit = findViewById(R.id.et_password);
        confirmEdit = findViewById(R.id.et_password_comfirm);
        // The phone is displayed in the view with the et_phone id and is never read back; onClick
        // uses the phone field taken from the intent.
        phoneView = findViewById(R.id.et_phone);
        phoneView.setText(phone);
        confirmButton = findViewById(R.id.btn_ok);
    }

    public final void initListener() {
        rightTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                password = passwordEdit.getText().toString().trim();
                confirmPassword = confirmEdit.getText().toString().trim();
                // phone comes from the intent, not from user input, so this check only fails when
                // the extra was absent or empty.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordForgotSecondActivity.this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(PasswordForgotSecondActivity.this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(PasswordForgotSecondActivity.this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(PasswordForgotSecondActivity.this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // dismissDialog runs for any result, though no code in this class opens a progress dialog.
        DialogMaker.dismissDialog();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissDialog();
    }

}
