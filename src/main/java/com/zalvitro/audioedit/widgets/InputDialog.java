/*
 * Bottom-anchored dialog that renames an audio file. It opens with the file's name minus its
 * extension. OK rejects an empty name, the unchanged name, or a name already used by a file in the
 * app's wav folder. It then renames the file with the same folder and extension, notifies the
 * listener and moves any database record to the new path. The dialog never dismisses itself, and
 * the listener must be set before OK or Cancel is pressed, since it is called without a null
 * check.
 */
package com.zalvitro.audioedit.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.local.DBAudio2TextHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InputDialog extends Dialog implements View.OnClickListener {

    public Context context;

    public Button okButton, cancelButton;
    public ImageView cleanButton;

    public EditText fileNameInput;

    public OnButtonClickListener listener;

    public DBAudio2TextHelper dbHelper;

    public String filePath;
    public String fileName;

    /**
     * setContentView must run before initViews so the findViewById calls find the views.
     */
    public InputDialog(Context context, String sourceFilePath) {
        super(context, R.style.InputDialog);
        setContentView(R.layout.layout_input_dialog);
        this.context = context;
        initWindow();
        initViews();
        dbHelper = new DBAudio2TextHelper(this.context);
        filePath = sourceFilePath;
        // Example: "/x/rec1.wav" gives "rec1", the name shown and compared on OK.
        fileName = getFileNameWithoutExtension(sourceFilePath);
        fileNameInput.setText(fileName);


    }

    private void initWindow() {
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);   //设置对话框置底
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Dismissing by touching outside does not call the listener's onCancel.
        setCanceledOnTouchOutside(true);
    }

    public static void renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // The result of renameTo is ignored; onClick checks whether the new path exists instead.
        oldFile.renameTo(newFile);
    }

    public List<String> listFileNames() {
        List<String> result = new ArrayList<>();
        // Names are listed without extension, so "rec2" clashes with rec2.wav and rec2.mp3 alike.
        String directoryPath = context.getExternalFilesDir(ZZApplication.wavFileName + "/").getAbsolutePath();
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        for (File fileTemp : files) {
            String path = fileTemp.getAbsolutePath();
            File fileHit = new File(path);
            if (!fileHit.isDirectory()) {
                String tempPath = getFileNameWithoutExtension(path);
                result.add(tempPath);
            }
        }
        return result;
    }

    private void initViews() {
        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        fileNameInput = (EditText) findViewById(R.id.et_input_file_name);
        cleanButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.tv_ok);
        cancelButton = (Button) findViewById(R.id.tv_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public String getFileNameWithoutExtension(String path) {
        String oldFilePath = "oldFilePath==";
        oldFilePath += "path=>";
        oldFilePath += path;
        File file = new File(path);
        String fileName = file.getName();
        String fileNameStr = "oldFilePath==";
        fileNameStr += "fileName=>";
        fileNameStr += fileName;

        // Cuts at the last dot, so "take.v2.wav" gives "take.v2". A name with no dot makes
        // substring throw StringIndexOutOfBoundsException.
        String name = fileName.substring(0, fileName.lastIndexOf("."));
        String nameStr = "oldFilePath==";
        nameStr += "name=>";
        nameStr += name;

        return name;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed on every click, including Cancel and clear.
        String newFileName = fileNameInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_ok: {
                List<String> existingNames = listFileNames();
                if (TextUtils.isEmpty(newFileName)) {
                    Toast.makeText(context, context.getString(R.string.file_name_not_empty), Toast.LENGTH_SHORT).show();
                } else if (fileName.equals(newFileName)){
                    Toast.makeText(context, context.getString(R.string.old_equal_new_file_name), Toast.LENGTH_SHORT).show();

                } else if (existingNames.contains(newFileName)) {
                    Toast.makeText(context, context.getString(R.string.file_name_existed), Toast.LENGTH_SHORT).show();
                } else {
                    // 只替换路径最后一段中的文件名，目录部分保持不变
                    int nameStart = filePath.lastIndexOf(File.separator) + 1;
                    String newFilePath = filePath.substring(0, nameStart) + newFileName
                            + filePath.substring(nameStart + fileName.length());
                    renameFile(filePath, newFilePath);
                    // If the rename failed, nothing is reported and the dialog stays as it is.
                    if (!new File(newFilePath).exists()) {
                        break;
                    }
                    Toast.makeText(context, context.getString(R.string.file_name_rename_success), Toast.LENGTH_SHORT).show();
                    // The listener runs before the database path is updated.
                    listener.onRenamed(newFilePath, newFileName);
                    if (dbHelper.queryByFilePath(filePath) != null) {
                        dbHelper.updateFilePath(filePath, newFilePath);
                    }
                }
                break;
            }
            case R.id.tv_cancel: {
                listener.onCancel();
                break;
            }
            case R.id.iv_clean: {
                fileNameInput.setText("");
                break;
            }
        }

    }

    /**
     * onRenamed gets the full new path and the name without extension; onCancel comes only from
     * the Cancel button.
     */
    public interface OnButtonClickListener {
        void onRenamed(String newFilePath, String newFileName);

        void onCancel();
    }

}
