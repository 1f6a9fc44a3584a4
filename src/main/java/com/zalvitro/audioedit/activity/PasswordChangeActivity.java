/*
 * Lets the user set or change a password by entering it twice. The submit button validates both
 * fields locally, then shows a progress dialog and starts request 68. Its background step sends
 * the password stored in a field, and the result is parsed as JSON. A "200" code closes the
 * screen; other codes show the server's message.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 设置密码/修改密码
 */
public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public ImageView backButton;
    public TextView rightView;
    public EditText passwordInput;
    public EditText newPasswordInput;
    public Button forgetButton;

    /**
     * Filled from the trimmed inputs at submit and read by doInBackground, so they hold the last
     * submitted values.
     */
    public String password;
    public String confirmPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        ZZApplication.getInstance().addActivity(this);
        new SharedPreferencesSettings(PasswordChangeActivity.this);
        handleMaterialStatusBar();
        // initView assigns rightView and forgetButton, so it must run before initListener
        // dereferences them.
        initView();
        initListener();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.de_title_bg));
    }

    public final void initListener() {
        rightView.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
    }

    public final void initView() {
        backButton = findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        rightView = findViewById(R.id.tv_right);
        // The right header view is hidden on this screen.
        rightView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_base_title);
        titleView.setText("设置密码/修改密码");
        passwordInput = findViewById(R.id.et_password);
        newPasswordInput = findViewById(R.id.et_password_new);
        forgetButton = findViewById(R.id.btn_password_forget);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_password_forget:
                // Both inputs are trimmed, so leading and trailing spaces never become part of the
                // password: " abc " and "abc" count as equal.
                password = passwordInput.getText().toString().trim();
                confirmPassword = newPasswordInput.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty password, then empty
                // confirmation, then mismatch. Only input that passes all three reaches the
                // request.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showCancelableProgress(this, getString(R.string.text_load), false);
                    // Code 68 is the value doInBackground and onSuccess switch on.
                    request(68);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 68:
                return action.updatePwd(password);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog is closed before parsing so it goes away whatever the result; a null
        // result shows nothing.
        DialogMaker.dismissDialog();
        if (result != null) {
            switch (requestCode) {
                case 68:
                    try {
                        JSONObject jSONObject = new JSONObject((String) result);
                        // The code is compared as a string. A missing "code" or "message" throws,
                        // and the catch shows a generic failure message.
                        String code = jSONObject.getString("code");
                        if (code.equals("200")) {
                            Toast.makeText(PasswordChangeActivity.this, "设置密码/修改密码成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(PasswordChangeActivity.this, jSONObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PasswordChangeActivity.this, "设置密码/修改密码失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A network failure only closes the progress dialog; the user sees no message and can
        // submit again.
        DialogMaker.dismissDialog();
    }
}
