/*
 * Runs the forgot-password form: the user types a phone number and asks for an SMS code, then
 * enters that code plus a new password twice and submits. onClick validates the inputs, copies
 * them into fields and calls request with code 65 (send SMS) or 66 (reset password).
 * doInBackground switches on the same code to call the matching action method, and onSuccess
 * parses the JSON reply for that code. The token from a successful 65 reply is kept in smsToken
 * and sent with request 66, so the SMS step must come first for the reset to carry a token. A
 * broadcast carrying the close action registered in onCreate finishes the screen from elsewhere.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.CountDownTimerUtils;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

public class PasswordForgotFirstActivity extends BaseActivity implements View.OnClickListener {
    public TextView rightTextView;
    public TextView titleView;
    public ImageView backIcon;
    public TextView smsButton;
    public Button nextButton;
    public EditText phoneEdit;
    public EditText smsEdit;
    public EditText confirmEdit;
    public EditText passwordEdit;
    /**
     * phone, smsCode, password and confirmPassword are copied from the inputs on each click,
     * because doInBackground reads these fields rather than the views.
     */
    public String phone;
    public String smsCode;
    /**
     * Null until a code-65 reply with code "200" stores its data field here; request 66 sends
     * whatever value it holds at that moment.
     */
    public String smsToken;
    public String password;
    public String confirmPassword;
    //定义广播接收器
    public BroadcastReceiver closeReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as PasswordSetActivity, so both screens rely on the same view ids.
        setContentView(R.layout.activity_password_change_first);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        // The two password fields are looked up here, before initView, which does not look them
        // up; onClick reads both.
        passwordEdit = findViewById(R.id.et_password);
        confirmEdit = findViewById(R.id.et_password_comfirm);
        initView();
        initListener();

        closeReceiver = new MyBroadcastReceiver();
        //创建IntentFilter对象
        IntentFilter filter = new IntentFilter();
        //注册广播接收器以什么样的action接收信息
        filter.addAction("com.zalvitro.main.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST");
        // Paired with unregisterReceiver in onDestroy. PasswordSetActivity listens for the same
        // action, so one broadcast closes both screens if both are open.
        registerReceiver(closeReceiver,filter);

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so the receiver from onCreate does not outlive the
        // activity.
        unregisterReceiver(closeReceiver);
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
        // Clearing the translucent flag and asking the window to draw system bar backgrounds are
        // both needed for the color set below to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = getResources().getColor(R.color.de_title_bg);
        window.setStatusBarColor(statusBarColor);
    }

    public final void initView() {

        backIcon = findViewById(R.id.iv_left);
        rightTextView = findViewById(R.id.tv_right);
        // Hidden, yet still given the click listener in initListener; onClick has no case for it,
        // so it would do nothing if shown.
        rightTextView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_base_title);
        titleView.setText(R.string.my_forgot_password);
        smsButton = findViewById(R.id.btn_getsms);
        phoneEdit = findViewById(R.id.et_phone);
        smsEdit = findViewById(R.id.et_sms);
        nextButton = findViewById(R.id.btn_next);
    }

    public final void initListener() {
        backIcon.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_getsms:
                phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else {
                    // An entry that fails CommonUtil.isPhoneNumber gets no message and no request;
                    // only a blank entry gets a toast.
                    if (CommonUtil.isPhoneNumber(phone)) {
                        // The progress dialog shown here is closed by DialogMaker.dismissDialog at
                        // the start of onSuccess or in onFailure.
                        DialogMaker.showCancelableProgress(PasswordForgotFirstActivity.this, getString(R.string.text_load), false);
                        request(65);
                    }
                }
                break;
            case R.id.btn_next:
                phone = phoneEdit.getText().toString().trim();
                smsCode = smsEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                confirmPassword = confirmEdit.getText().toString().trim();

                // Checks run in order and only the first failure is shown. For example, a blank
                // code plus a blank password shows only the code message.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.nickname_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(PasswordForgotFirstActivity.this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showCancelableProgress(PasswordForgotFirstActivity.this, getString(R.string.text_load), false);
                    request(66);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // 65: request the SMS code, 66: submit the new password
        switch (requestCode) {
            case 65:
                try {
                    // An HttpException here is logged and the switch falls through to return null
                    // instead of throwing; onSuccess does nothing with a null result. The 4 is
                    // passed to sendSms as given.
                    return action.sendSms(phone, 4);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            case 66:
                // Unlike case 65, an HttpException from this call is not caught and leaves the
                // method through its throws clause.
                return action.forgotPasswordWithoutLogin(phone, password, smsCode, smsToken);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismissed before any parsing so the dialog closes even for a null result or a reply that
        // fails to parse.
        DialogMaker.dismissDialog();
        if (result != null) {
            switch (requestCode) {
                case 65:
                    try {
                        // The reply is expected to be a JSON string with code, data and message. A
                        // non-string result or a missing key throws and is only logged, with no
                        // toast.
                        String data = (String) result;
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        // org.json's getString turns a numeric 200 into "200", so a number or a
                        // string code both match.
                        if (code.equals("200")) {
                            smsToken = jsonObject.getString("data");
                            // The countdown on smsButton starts only after a 200 reply, so a
                            // rejected request leaves the button as it was.
                            new CountDownTimerUtils(smsButton, 120000, 1000).start();
                            Toast.makeText(PasswordForgotFirstActivity.this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other code shows the server's message text as is.
                            Toast.makeText(PasswordForgotFirstActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 66:
                    try {
                        String data = (String) result;
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        if (code.equals("200")) {
                            Toast.makeText(PasswordForgotFirstActivity.this, getString(R.string.user_change_password_success), Toast.LENGTH_SHORT).show();
                           // Closes the screen only on success; on error the form stays filled so
                           // the user can retry.
                           finish();
                        } else {
                            Toast.makeText(PasswordForgotFirstActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only closes the dialog; the user gets no message for a failed request.
        DialogMaker.dismissDialog();
    }

    //定义一个BroadcastReceiver的子类
    public class MyBroadcastReceiver  extends BroadcastReceiver
    {
        //该方法用来处理接收到的广播
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the close action registered in onCreate finishes the activity.
            if(action.equals("com.zalvitro.main.BROADCAST_ACTION_CLOSE_CHANGE_PASSWORD_FIRSST")){
                finish();
            }
        }
    }
}
