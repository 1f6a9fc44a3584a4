/*
 * Renames an existing file from a dialog at the bottom of the screen. The constructor fills the
 * field with the file's name minus its extension. OK validates the typed name and renames the file
 * within its own directory, keeping the extension. It then asks the media scanner to index the new
 * path and reports it to the listener. Cancel only notifies the listener. A listener must be set
 * before OK or Cancel is tapped, since both call it without a null check.
 */
package com.zalvitro.main.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InputDialog extends Dialog implements View.OnClickListener {


    private OnButtonClickListener onButtonClickListener;
    private ImageView iv_clean;
    public EditText et_input_file_name;
    public Button tv_ok;
    public Button tv_cancel;
    private Context mContext;
    private String oldFileName;
    private String oldFilePath;
    private boolean isBind = true;

    public InputDialog(@NonNull Context context, String oldFilePath) {
        super(context, R.style.InputDialog);
        setContentView(R.layout.layout_input_dialog);
        this.mContext = context;

        this.oldFilePath = oldFilePath;

        Log.e("xxx", "oldFilePath xxx==>" + this.oldFilePath);
        // For /x/rec/take.1.wav the field shows take.1.
        oldFileName = getNameByFile(oldFilePath);
        Log.e("xxx", "oldFileName xxx==>" + oldFileName);


        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        iv_clean = findViewById(R.id.iv_clean);
        et_input_file_name = findViewById(R.id.et_input_file_name);
        et_input_file_name.setText(oldFileName);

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
                et_input_file_name.setText("");
                break;
            case R.id.tv_ok:

                // Checks run in order: empty name, unchanged name, then a clash with an existing
                // name. Each failure shows a toast and leaves the dialog open.
                List<String> existedFileList = getExistedFileList();

                if (TextUtils.isEmpty(fileName)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_name_not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (oldFileName.equals(fileName)) {
                    Toast.makeText(mContext, mContext.getString(R.string.old_equal_new_file_name), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Names are compared without extensions, so song is rejected if song.mp3 or
                // song.wav already sits in the save directory.
                if (existedFileList.contains(fileName)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_name_existed), Toast.LENGTH_SHORT).show();
                    return;
                }


                // Only the file name is replaced; the directory part stays untouched
                String newFilePath = new File(new File(oldFilePath).getParent(), fileName + getSuffixByFile(oldFilePath)).getPath();
                // Rejects names that would leave the original directory. For example, renaming
                // /x/rec/take1.wav to final gives /x/rec/final.wav and passes, while a/final
                // contains a separator and fails.
                if (fileName.contains("/") || fileName.contains(File.separator)
                        || !TextUtils.equals(new File(newFilePath).getParent(), new File(oldFilePath).getParent())) {
                    Toast.makeText(mContext, "Invalid file name", Toast.LENGTH_SHORT).show();
                    return;
                }
                renameFile(oldFilePath, newFilePath);
                // renameTo's return value is not read; success is judged by the old path being
                // gone and the new one existing.
                if (new File(oldFilePath).exists() || !new File(newFilePath).exists()) {
                    Toast.makeText(mContext, "Rename failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mContext, mContext.getString(R.string.file_name_rename_success), Toast.LENGTH_SHORT).show();
                try {
                    // Broadcast so the media store sees the new path. A failure is only logged and
                    // does not stop the success callback.
                    Intent intetn = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(newFilePath));
                    intetn.setData(uri);
                    mContext.sendBroadcast(intetn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Gets the full new path and the bare typed name without extension; the dialog is
                // not dismissed here.
                onButtonClickListener.onSuccess(newFilePath, fileName);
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


    public static void renameFile(String oldFileName, String newFileName) {


        File oleFile = new File(oldFileName);
        File newFile = new File(newFileName);
        oleFile.renameTo(newFile);
    }


    public String getNameByFile(String filePath) {

        File file = new File(filePath);
        String name = file.getName();
        // The last path segment must contain a '.'. Without one, lastIndexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        name = name.substring(0, name.lastIndexOf("."));
        return name;

    }

    public String getSuffixByFile(String filePath) {

        File file = new File(filePath);
        String name = file.getName();
        // Returns from the last '.' inclusive, for example .wav for take.1.wav, with the same dot
        // requirement as getNameByFile.
        name = name.substring(name.lastIndexOf("."));
        return name;

    }

    /**
     * 获取存储目录下已存在的文件
     */
    public List<String> getExistedFileList() {

        // Collects extensionless names of every file in the app's external directory named by
        // ZZApplication.saveAudioWavFileDir. Clashes are checked against this directory, not
        // necessarily the parent of oldFilePath.
        List<String> existedFileList = new ArrayList<>();

        String saveAudioWavFile = mContext.getExternalFilesDir(ZZApplication.saveAudioWavFileDir + "/").getAbsolutePath();

        File file = new File(saveAudioWavFile);
        File[] files = file.listFiles();
        for (File file1 : files) {
            existedFileList.add(getNameByFile(file1.getAbsolutePath()));
        }
        return existedFileList;
    }


    public interface OnButtonClickListener {

        void onCancel();

        void onSuccess(String filePath, String fileName);

    }


}
