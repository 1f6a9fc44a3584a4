/*
 * Registers an account by phone number. The user fills in a nickname, a phone number, a password
 * twice and an SMS code, picks a sex and must tick the agreement box. The SMS button, or the
 * agreement dialog's confirm button when the box was unticked, checks the phone and calls
 * request(65); the register button validates the fields and calls request(67). doInBackground maps
 * those codes to action.sendSms and action.register, and onSuccess parses each JSON reply. It
 * keeps the SMS token for the later register call and closes the screen when registration returns
 * code "200".
 */
package com.zalvitro.audioedit.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.CountDownTimerUtils;
import com.zalvitro.audioedit.util.ScreenUtil;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backImage;
    public TextView titleText;
    public TextView rightText;

    public RadioGroup sexGroup;
    /**
     * Sent on registration as its decimal string, for example "1". It starts at 1 and is changed
     * only by the radio group listener set in initListener.
     */
    public int sex = 1;// 性别:1男 2女
    public EditText nicknameInput;
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText passwordConfirmInput;
    public EditText smsInput;
    public Button registerButton;

    public TextView getSmsButton;

    /**
     * Read once in onCreate. It stays null if CommonUtil.getDeviceId throws, and it is still
     * passed to action.register.
     */
    public String deviceId;
    public String nickname;
    public String phone;
    public String password;
    public String passwordConfirm;
    public String smsCode;
    /**
     * Taken from the "data" field of a successful SMS reply. It stays null until such a reply
     * arrives, and register sends whatever it holds at that moment.
     */
    public String smsToken;

    public CheckBox agreeCheckBox;
    /**
     * Mirrors agreeCheckBox through its change listener and gates both the SMS request and
     * registration.
     */
    public boolean agreed = false;
    public Dialog protocolDialog;

    public TextView protocolText;
    public TextView privacyText;

    /**
     * Shows the agreement dialog. Returns at once while an earlier dialog is still showing, so
     * repeated taps do not stack dialogs. Any exception while building it is printed and
     * swallowed, and no dialog appears.
     */
    public void showProtocolDialog() {
        try {
            if (protocolDialog != null && protocolDialog.isShowing()) {
                return;
            }
            protocolDialog = new Dialog(this, R.style.dialog_default_style);
            View view = LayoutInflater.from(this).inflate(R.layout.customview_sms_privacy_protocol, null);
            protocolDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            protocolDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Must precede setContentView, because Android throws when a window feature is
            // requested after content has been added.
            protocolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            protocolDialog.setContentView(view);
            protocolDialog.getWindow().getAttributes();
            protocolDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // With both flags off, back and outside touches do nothing, so the dialog closes only
            // through its two buttons.
            protocolDialog.setCancelable(false);
            protocolDialog.setCanceledOnTouchOutside(false);
            LinearLayout layout = (LinearLayout) protocolDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams linearParams = layout.getLayoutParams();
            // Screen metrics are set up just before computeScaledSize, whose result becomes the
            // width of the dialog body.
            ScreenUtil.initScreenMetrics(RegisterActivity.this);
            linearParams.width = ScreenUtil.computeScaledSize();
            layout.setLayoutParams(linearParams);
            protocolDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking the box fires its listener, which sets agreed to true, so later SMS
                    // taps skip this dialog. The phone is then re-read and checked exactly as the
                    // SMS button does before request(65).
                    agreeCheckBox.setChecked(true);
                    phone = phoneInput.getText().toString().trim();

                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(RegisterActivity.this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                    } else if (CommonUtil.isPhoneNumber(phone)) {
                        DialogMaker.showCancelableProgress(RegisterActivity.this, getString(R.string.text_load), false);
                        request(65);
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                    }

                    // Runs whether or not the phone passed and a request was sent.
                    protocolDialog.dismiss();
                }
            });
            protocolDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDialog.dismiss();
                }
            });
            protocolDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * initView must run before initListener, because initListener attaches handlers to views that
     * initView looks up; in the other order those fields would still be null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ZZApplication.getInstance().addActivity(this);

        handleMaterialStatusBar();

        try {
            deviceId = CommonUtil.getDeviceId(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backImage = (ImageView) findViewById(R.id.iv_left);
        backImage.setOnClickListener(this);

        initView();

        initListener();
    }

    /**
     * Colours the status bar on API 21 and up; older versions return at once because
     * setStatusBarColor exists only from Lollipop. Translucent status is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set so that the colour is actually drawn.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.de_title_bg));
    }

    public final void initListener() {
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the group's checked id rather than the checkedId argument. An id other than
                // the two buttons leaves sex unchanged.
                int sexRadioButtonId = group.getCheckedRadioButtonId();
                switch (sexRadioButtonId) {
                    case R.id.rb_nan:
                        sex = 1;
                        break;
                    case R.id.rb_nv:
                        sex = 2;
                        break;
                }
            }
        });
        registerButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        getSmsButton.setOnClickListener(this);
    }

    /**
     * Looks up the form views and wires the checkbox listener and both policy links. The two sex
     * buttons are only found here; their ids are matched in initListener.
     */
    public final void initView() {
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_check);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String message = "isChecked->" + isChecked;
                agreed = isChecked;
            }
        });

        getSmsButton = (TextView) findViewById(R.id.btn_getsms);

        titleText = (TextView) findViewById(R.id.tv_base_title);
        titleText.setText(R.string.user_regiter);

        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.GONE);

        protocolText = (TextView) findViewById(R.id.tv_protocol);
        protocolText.setOnClickListener(this);

        privacyText = (TextView) findViewById(R.id.tv_protocol2);
        privacyText.setOnClickListener(this);

        sexGroup = (RadioGroup) findViewById(R.id.rg_sexy);
        RadioButton sexRadioButtonBoy = (RadioButton) findViewById(R.id.rb_nan);
        RadioButton sexRadioButtonGirl = (RadioButton) findViewById(R.id.rb_nv);

        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordConfirmInput = (EditText) findViewById(R.id.et_password_comfirm);
        smsInput = (EditText) findViewById(R.id.et_sms);
        registerButton = (Button) findViewById(R.id.btn_register);
    }

    /**
     * Code 65 sends an SMS to phone with the literal 2. Code 67 registers with the values captured
     * by onClick, sex as a string and deviceId. Any other code yields null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 65:
                return action.sendSms(phone, 2);

            case 67://注册
                return action.register(phone, password, nickname, smsCode, smsToken
                        , String.valueOf(sex), ZZApplication.recordTextFileName, deviceId);
        }
        return null;
    }

    /**
     * Every failure, whatever its request code, closes the progress dialog and shows the same
     * generic network-error toast.
     */
    @Override
    public void onFailure(int requestCode, int state, Object error) {
        DialogMaker.dismissDialog();
        Toast.makeText(this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Both replies are JSON strings whose "code" is compared with "200". getString throws when a
     * key is missing, and the catch only prints the error, so such a reply shows no toast. A null
     * result only closes the progress dialog.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissDialog();

        if (result != null) {
            switch (requestCode) {
                case 67:
                    try {
                        String str = (String) result;
                        JSONObject obj = new JSONObject(str);
                        if (obj.getString("code").equals("200")) {
                            Toast.makeText(this, getString(R.string.register_ok), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 65:
                    try {
                        String str = (String) result;
                        JSONObject obj = new JSONObject(str);
                        if (obj.getString("code").equals("200")) {
                            // Kept for the register request with code 67.
                            smsToken = obj.getString("data");
                            // The countdown, given 120000 and 1000, starts on the SMS button only
                            // after a successful send.
                            CountDownTimerUtils timeCountUtil = new CountDownTimerUtils(getSmsButton, 120000, 1000);
                            timeCountUtil.start();

                            Toast.makeText(this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_protocol:
                ProgressWebActivity.launch(this, getString(R.string.auth_intro), ZZApplication.userAgreementUrl);
                break;
            case R.id.tv_protocol2:
                ProgressWebActivity.launch(this, getString(R.string.private_intro), ZZApplication.privacyPolicyUrl);
                break;
            case R.id.btn_getsms:
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else if (CommonUtil.isPhoneNumber(phone)) {
                    // A valid phone without agreement opens the dialog instead. Its confirm button
                    // ticks the box and sends the SMS itself.
                    if (!agreed) {
                        showProtocolDialog();
                        return;
                    }

                    DialogMaker.showCancelableProgress(this, getString(R.string.text_load), false);
                    request(65);
                } else {
                    Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_register:
                // Agreement is checked before any field is read.
                if (!agreed) {
                    Toast.makeText(this, "请勾选并阅读理解平台用户协议和隐私协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // nickname is set twice here. The emptiness check below sees the app name, and the
                // value register sends is the one set from CommonUtil.buildNickname(phone) just
                // before request(67).
                nickname = nicknameInput.getText().toString().trim();
                nickname = getResources().getString(R.string.app_name);
                phone = phoneInput.getText().toString().trim();
                // Both passwords are trimmed before they are compared and sent, so leading and
                // trailing spaces are dropped.
                password = passwordInput.getText().toString().trim();
                passwordConfirm = passwordConfirmInput.getText().toString().trim();
                smsCode = smsInput.getText().toString().trim();

                String message = "TextUtils.isEmpty(phone)==>" + TextUtils.isEmpty(phone);
                // Checks run in this order, and only the first failing one shows a toast. For
                // example, matching passwords with an empty SMS code reach the sms_limit toast,
                // and nothing is sent.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(RegisterActivity.this
                            , R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, R.string.nickname_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordConfirm)) {
                    Toast.makeText(this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
                } else if (!(password.equals(passwordConfirm))) {
                    Toast.makeText(this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
                } else {
                    nickname = CommonUtil.buildNickname(phone);
                    DialogMaker.showCancelableProgress(this, getString(R.string.text_load), false);
                    request(67);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
