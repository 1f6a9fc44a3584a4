/*
 * Settings screen that links to the agreement, privacy and ICP pages, opens password change and
 * handles account deletion. Login state is judged on each click from the tokenid and userPhone
 * preferences, and both must be non-empty. Deletion shows a confirmation dialog, stores the phone
 * number in a field, shows a progress dialog and calls request(73). The same code 73 is matched in
 * doInBackground, which calls action.removeAccount, and in onSuccess, which clears the stored
 * profile on a "200" reply and restarts at the login screen.
 */
package com.zalvitro.audioedit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView agreementView;
    public SharedPreferencesSettings sharedSettings;
    /**
     * Phone number used by the deletion request; set from preferences just before request(73).
     */
    public String phone;
    public TextView changePasswordView;
    public TextView deleteAccountView;
    public TextView privateSettingView;
    public TextView icpView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        StatusBarCompat.setLightStatusBar(this);
        sharedSettings = new SharedPreferencesSettings(this);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        agreementView = findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);
        privateSettingView = findViewById(R.id.tv_private_setting);
        privateSettingView.setOnClickListener(this);
        changePasswordView = findViewById(R.id.tv_change_password);
        changePasswordView.setOnClickListener(this);
        deleteAccountView = findViewById(R.id.tv_delete_account);
        deleteAccountView.setOnClickListener(this);
        icpView = findViewById(R.id.tv_icp);
        icpView.setOnClickListener(this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 73:
                // 注销账号
                return action.removeAccount(phone);
            default:
                return null;
        }
    }

    @Override
    public void onClick(View view) {
        // Read on every click so a login or logout made elsewhere is seen without reopening the
        // screen.
        String tokenid = sharedSettings.getString("tokenid", "");
        String userPhone = sharedSettings.getString("userPhone", "");
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_agreement:
                ProgressWebActivity.launch(this, getString(R.string.auth_intro), ZZApplication.userAgreementUrl);
                break;
            case R.id.tv_private_setting:
                ProgressWebActivity.launch(this, getString(R.string.private_intro), ZZApplication.privacyPolicyUrl);
                break;
            case R.id.tv_change_password:
                // Without both a token and a phone number, the user is sent to login instead of
                // password change.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    startActivity(new Intent(SettingActivity.this, PasswordChangeActivity.class));
                }
                break;
            case R.id.tv_delete_account:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                    Toast.makeText(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("提示");
                builder.setMessage("注销账号的行为是不可逆的行为，一旦您注销账号，我们将停止为您提供相关服务，并依照您的要求删除有关您账号的一切信息或对相关信息进行匿名化处理，但法律法规另有规定的除外。是否在线注销账号？");
                // The positive button carries the cancel label and does nothing, so the dialog
                // just closes; the negative button carries the delete label and starts the
                // deletion.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setNegativeButton("立即注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Re-reads the phone number at confirmation time and stores it in the
                        // field that doInBackground passes to removeAccount.
                        phone = sharedSettings.getString("userPhone", "");
                        // The progress dialog shown here is dismissed in onSuccess or onFailure.
                        DialogMaker.showCancelableProgress(SettingActivity.this, getString(R.string.text_load), false);
                        request(73);
                    }
                });
                builder.show();
                break;
            case R.id.tv_icp:
                // Opens the public ICP filing lookup page in the in-app web view.
                ProgressWebActivity.launch(this, "ICP备案查询", "https://beian.miit.gov.cn");
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Dismisses the progress dialog first, whatever the outcome.
        DialogMaker.dismissDialog();
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 73:
                try {
                    // Expects the result to be a JSON string whose "code" field is the string
                    // "200" on success; a non-String result, bad JSON or a missing field falls
                    // into the catch and shows no message.
                    JSONObject object1 = new JSONObject((String) result);
                    String codeVip = object1.getString("code");
                    if (codeVip.equals("200")) {
                        // Blanks the nine profile keys, token included, so later login checks
                        // treat the user as logged out.
                        sharedSettings.putString("tokenid", "");
                        sharedSettings.putString("userCode", "");
                        sharedSettings.putString("userPhone", "");
                        sharedSettings.putString("userName", "");
                        sharedSettings.putString("userUrl", "");
                        sharedSettings.putString("vipState", "");
                        sharedSettings.putString("vipTime", "");
                        sharedSettings.putString("gender", "");
                        sharedSettings.putString("birthDay", "");
                        Toast.makeText(SettingActivity.this, "您的账号已注销成功", Toast.LENGTH_SHORT).show();
                        // Closes every tracked activity before opening login, so back navigation
                        // cannot return to screens of the deleted account.
                        ZZApplication.getInstance().finishAllActivities();
                        Intent intent4 = new Intent(SettingActivity.this, LoginMainActivity.class);
                        startActivity(intent4);
                        finish();
                    } else {
                        Toast.makeText(SettingActivity.this, "注销账号时碰到问题，您可以通过联系客服进行注销", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request only closes the progress dialog; the user gets no message.
        DialogMaker.dismissDialog();

    }
}
