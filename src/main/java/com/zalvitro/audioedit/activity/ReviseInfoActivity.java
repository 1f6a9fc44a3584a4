/*
 * Edits the stored user's profile. initView fills the header image, nickname and gender from saved
 * preferences. The gender row opens a two-choice dialog that only changes the label, and the
 * header row asks for storage access and opens a one-image picker. A picked file that exists is
 * previewed and uploaded through uploadHandler, and the returned fileUrl is kept in headerUrl.
 * Saving maps the gender label back to a code and sends it with the nickname and headerUrl through
 * request(55). A new header is included only if its upload completed before save was pressed.
 */
package com.zalvitro.audioedit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.UriUtils;
import com.zalvitro.audioedit.widgets.CircleImageView;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviseInfoActivity extends BaseActivity implements View.OnClickListener {
    public CircleImageView headerImage;
    public RelativeLayout headerLayout;
    public EditText nicknameInput;
    public TextView genderText;
    public RelativeLayout nicknameLayout;
    public TextView titleText;
    public TextView rightText;
    public ImageView backImage;
    public RelativeLayout genderLayout;
    public Button saveButton;

    public SharedPreferencesSettings prefs;
    /**
     * Local path of the last picked image. It is reset to "" when the picked file does not exist.
     */
    public String headerPath = "";

    public String nickname = "";
    /**
     * Not loaded from preferences. It keeps "0" until save recomputes it from the gender label.
     */
    public String gender = "0";// 0未知,1男,2女

    /**
     * 选择性别
     *
     * @param context
     */
    public final void showGenderDialog(final Context context) {
        // Item positions follow this array, so which 0 writes the male label and 1 the female one.
        // Only the label changes here; the code is derived from it on save.
        final String[] genderArr = new String[]{getString(R.string.text_nan), getString(R.string.text_niv)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别：");
        builder.setItems(genderArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        genderText.setText(getString(R.string.text_nan));
                        break;
                    case 1:
                        genderText.setText(getString(R.string.text_niv));
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Starts empty and keeps its last value when a later upload fails. It is sent as-is on save.
     */
    public String headerUrl = "";

    /**
     * Built without a looper argument, so it is bound to the thread constructing the activity. A
     * message with what 1 shows the progress dialog and starts the upload; other values are
     * ignored.
     */
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                DialogMaker.showCancelableProgress(ReviseInfoActivity.this, getString(R.string.text_loading), false);
                uploadHeader();
            }
        }
    };

    public void uploadHeader() {
        RequestParams params = new RequestParams();//添加参数,
        // The picked file goes out as the multipart field "file". onActivityResult checks that
        // headerPath exists before posting the message that leads here.
        params.addBodyParameter("file", new File(headerPath));
        // 30000 is the timeout handed to the xUtils HttpUtils constructor.
        HttpUtils httpUtils = new HttpUtils(30000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://upload.example:8099/file/uploadFile?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogMaker.dismissDialog();

                String s2 = "responseInfo.result-->" + responseInfo.result;
                JSONObject object = null;
                // Expects a JSON object whose "data" array holds the file record first. A missing
                // array makes optJSONArray return null, and both that and an empty array throw
                // into the catch, which shows the failure toast and leaves headerUrl unchanged.
                try {
                    object = new JSONObject(responseInfo.result);
                    JSONArray array = object.optJSONArray("data");
                    JSONObject o = array.getJSONObject(0);
                    headerUrl = o.getString("fileUrl");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ReviseInfoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogMaker.dismissDialog();
                // Shows the failure text supplied by the library.
                Toast.makeText(ReviseInfoActivity.this, s, Toast.LENGTH_SHORT).show();
                String s2 = "ReviseInfoActivity.startUploadImageFile.onFailure s" + s;
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_info);
        ZZApplication.getInstance().addActivity(this);

        // Must exist before initView, which reads the stored profile from it.
        prefs = new SharedPreferencesSettings(this);
        titleText = (TextView) findViewById(R.id.tv_base_title);
        titleText.setText(R.string.edit_info);

        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.GONE);

        backImage = (ImageView) findViewById(R.id.iv_left);
        backImage.setOnClickListener(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        initView();
    }

    /**
     * Opens an image-only picker limited to one selection. forResult(1) sends the choice back to
     * onActivityResult with request code 1.
     */
    public void openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .capture(false)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener((uriList, pathList) -> {
                    String s1 = "onSelected: pathList=" + pathList;
                })
                .showSingleMediaType(true)
                .originalEnable(true)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> {
                    String s = "onCheck: isChecked=" + isChecked;
                })
                .forResult(1);
    }

    /**
     * From API 23, storage read access is requested at run time with code 1001, and the picker
     * opens only from the granted callback; a denial does nothing further here. Older versions
     * grant the permission at install, so the picker opens directly.
     */
    public void checkPermissionAndPickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission easyPermission = EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)//设置请求码
                    .mPerms("android.permission.READ_EXTERNAL_STORAGE")
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册图片设为头像时,需要使用存储权限;"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            //获取权限成功后会回调此方法
                            openImagePicker();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    });
            easyPermission.requestPermission();
        } else {
            openImagePicker();
        }
    }

    public final void initView() {
        headerImage = (CircleImageView) findViewById(R.id.sriv_edit_header);
        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        nicknameLayout = (RelativeLayout) findViewById(R.id.nicknameLayout);
        genderText = (TextView) findViewById(R.id.tv_edit_gender);
        saveButton = (Button) findViewById(R.id.btn_edit_save);
        genderLayout = (RelativeLayout) findViewById(R.id.genderlayout);

        genderLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        // userUrl feeds the header image, userName the nickname, gender is expected as "0", "1" or
        // "2", and userCode feeds the fallback nickname. Each key defaults to "".
        String userUrl = prefs.getString("userUrl", "");
        String userNickName = prefs.getString("userName", "");
        String gender = prefs.getString("gender", "");
        String code = prefs.getString("userCode", "");

        try {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.mine_image_defaul_n)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Any exception while starting the load is printed, and the rest of the form setup
            // continues.
            Glide.with(this)
                    .load(userUrl)
                    .apply(options)
                    .into(headerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nickname = userNickName;
        // Without a stored name, the nickname becomes the app name followed by the user code. For
        // example, code "1024" gives the app name plus "1024", and an empty code gives the app
        // name alone.
        if (TextUtils.isEmpty(userNickName)) {
            nickname = getString(R.string.app_name) + code;
        }
        nicknameInput.setText(nickname);

        // This local gender hides the field. Codes other than "0", "1" and "2", including the
        // empty default, leave the label as the layout sets it.
        if ("0".equals(gender)) {
            genderText.setText("未知");
        } else if ("1".equals(gender)) {
            genderText.setText(getResources().getString(R.string.text_nan));
        } else if ("2".equals(gender)) {
            genderText.setText(getResources().getString(R.string.text_niv));
        }
    }

    /**
     * Request 55 sends nickname and gender as set in onClick, an empty literal as the third value,
     * and headerUrl. Other codes give null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws com.zalvitro.audioedit.util.network.http.HttpException {
        switch (requestCode) {
            case 55:
                return action.updateUserData(nickname, gender, "", headerUrl);
        }
        return null;
    }

    @Override
    public void onFailure(int requestCode, int state, Object error) {
        // Runs the base handling first, then closes the progress dialog opened on save.
        super.onFailure(requestCode, state, error);
        DialogMaker.dismissDialog();
    }

    /**
     * optString returns "" for a missing key, so a reply without "code" takes the message branch
     * and may show an empty toast. Non-JSON text throws into the catch and shows the save-failed
     * toast. Only "200" closes the screen.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissDialog();

        // A null result only closes the progress dialog.
        if (result != null) {
            String str = (String) result;
            switch (requestCode) {
                case 55:
                    try {
                        JSONObject obj = new JSONObject(str);
                        if (obj.optString("code").equals("200")) {
                            finish();
                        } else {
                            Toast.makeText(this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for 1001, the request code used in checkPermissionAndPickImage, are handed to
        // EasyPermissionHelper.
        if (requestCode == 1001) {
            //EasyPermission中 权限结果(重要):
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // With no data, nothing below runs, including the super call.
        if (data == null) return;

        //获取和处理
        if (requestCode == 1 && data != null) {
            List<Uri> pathUri = Matisse.obtainResult(data);
            // Only the first Uri is used, which matches maxSelectable(1).
            headerPath = UriUtils.getPath(ReviseInfoActivity.this, pathUri.get(0));

            // The upload is posted only when UriUtils yields a path to an existing file. The
            // preview then loads from the local path, whatever the upload's outcome.
            if (new File(headerPath).exists()) {
                uploadHandler.sendEmptyMessage(1);
                try {
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(this)
                            .load(headerPath)
                            .apply(options)
                            .into(headerImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reset so that no stale path remains for a later upload.
                headerPath = "";
                Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets EasyPermission route the grant or denial to the callbacks set through
        // mResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //EasyPermission中 权限结果(重要):
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.headerLayout://修改头像
                checkPermissionAndPickImage();
                break;
            case R.id.genderlayout://修改性别
                showGenderDialog(ReviseInfoActivity.this);
                break;
            case R.id.btn_edit_save:
                nickname = nicknameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(this, getString(R.string.must_nickname), Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showCancelableProgress(this, getString(R.string.text_upload), false);

                    // The code is derived from the label: "0" by default, "2" for the female label
                    // and "1" for the male label. For example, the 未知 label set by initView stays
                    // "0".
                    String genderStr = genderText.getText().toString().trim();
                    gender = "0";
                    if (getResources().getString(R.string.text_niv).equals(genderStr)) {
                        gender = "2";
                    }
                    if (getResources().getString(R.string.text_nan).equals(genderStr)) {
                        gender = "1";
                    }

                    request(55);
                }
                break;
        }
    }
}
