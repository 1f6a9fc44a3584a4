/*
 * Logs in with phone and password. The login button checks both fields, shows a progress dialog
 * and starts request 1, whose background call sends them to the server. onSuccess then stores the
 * returned token and user profile in shared preferences and closes the screen. The fields are
 * filled on the UI thread before request(1), and doInBackground reads them later on a worker
 * thread. A failed request falls to BaseActivity.onFailure, which only dismisses the dialog.
 */
package com.zalvitro.audioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 手机号密码登录
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    public SharedPreferencesSettings settings;
    public EditText phoneInput;
    public EditText passwordInput;

    public String phone;
    public String password;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        ZZApplication.getInstance().addActivity(this);
        settings = new SharedPreferencesSettings(this);
        ((TextView) findViewById(R.id.tv_base_title)).setText(R.string.login);
        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_password);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, PasswordForgotFirstActivity.class));
                break;
            case R.id.btn_login:
                // Trimmed values are kept in fields because doInBackground runs later and reads
                // them from there; an input of only spaces counts as empty below.
                phone = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays up until onSuccess or BaseActivity.onFailure dismisses it.
                    DialogMaker.showCancelableProgress(this, getString(R.string.text_load), false);
                    request(1);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only request code 1 is sent from this screen; any other code gets null, which onSuccess
        // ignores.
        if (requestCode == 1) {
            return action.loginWithPhone(phone, password);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissDialog();
        // Dismissal comes first so the dialog closes even when there is no body to read.
        if (result == null) return;
        try {
            JSONObject obj = new JSONObject((String) result);
            // The code is compared as text, and optString turns a numeric 200 into "200" as well;
            // any other code shows the server message and keeps the screen open.
            if (!"200".equals(obj.optString("code"))) {
                Toast.makeText(this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The same session prefs that MeDouDianFragment stores from getUserData.
            JSONObject data = obj.getJSONObject("data");
            JSONObject userInfo = data.getJSONObject("userInfo");
            // The token is saved under "tokenid", the key that CommonUtil.startAudioToText reads
            // for its Authorization header.
            settings.putString("tokenid", data.getString("token"));
            // Each key is copied as text. A missing key gives an empty string, and a JSON null
            // comes back from optString as the word "null", which is stored as empty.
            for (String key : new String[]{"userCode", "userPhone", "userName", "userUrl", "vipState", "vipTime", "vipDay", "gender", "birthDay"}) {
                String value = userInfo.optString(key);
                settings.putString(key, "null".equals(value) ? "" : value);
            }
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
