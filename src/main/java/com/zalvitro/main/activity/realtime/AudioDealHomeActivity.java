/*
 * Hosts a three-tab pager whose fragments all receive the same "type" string from the launching
 * intent, and that type also sets the header title and whether the underlined action link is
 * shown. The back views finish the activity, and the action link opens an advice dialog. Results
 * from permission requests and started activities come to this activity first. It forwards request
 * codes 1102, 1103 and 1002 to the AudioDeal3Fragment found by deal3Fragment, and hands 1001 and
 * other permission codes to EasyPermissionHelper. The fragments list is filled in onCreate, and
 * the deal3Fragment fallback depends on it.
 */
package com.zalvitro.main.activity.realtime;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.adapter.MyFragmentAdapter;
import com.zalvitro.main.fragment.AudioDeal1Fragment;
import com.zalvitro.main.fragment.AudioDeal2Fragment;
import com.zalvitro.main.fragment.AudioDeal3Fragment;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zyq.easypermission.EasyPermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioDealHomeActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout rl_left_back;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_action;
    private String type;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    public List<String> titleLists = new ArrayList<>();//获取标题列表
    List<Fragment> fragments = new ArrayList<>(); //创建用于装填Fragment的集合
    /**
     * The length of this array sets both the number of tab titles and the number of fragments
     * built in onCreate, so adding an entry adds a tab. Any index from 2 upward gets an
     * AudioDeal3Fragment.
     */
    public static int[] sTitle = {R.string.head_tab1, R.string.head_tab2,R.string.head_tab3};//页面的标题
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_format_conversion_home);
        ZZApplication.getInstance().addActivity(this);

        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        sps = new SharedPreferencesSettings(this);

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_action = findViewById(R.id.tv_action);
        tv_action.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_action.setOnClickListener(this);

        // If the extra is missing or matches none of "0", "1" or "2", no branch runs. The title
        // and action link then keep whatever the layout sets, and the fragments receive that same
        // value, possibly null.
        type = getIntent().getStringExtra("type");

        if ("0".equals(type)) {
            tv_title.setText("音频格式转换");
            tv_action.setVisibility(View.GONE);
        } else if ("1".equals(type)) {
            tv_title.setText("音频裁剪");
            tv_action.setVisibility(View.GONE);
        }else if ("2".equals(type)) {
            tv_title.setText("音频转文字");
            tv_action.setVisibility(View.VISIBLE);
        }

        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabLayout);

        //添加标题
        for (int i = 0; i < sTitle.length; i++) {
            titleLists.add(getString(sTitle[i]));
        }
        // Clearing keeps the list at exactly three entries even if it already held fragments. That
        // matters because deal3Fragment falls back to index 2.
        fragments.clear();
        //放入数据
        for (int i = 0; i < sTitle.length; i++) {
            // The tab position picks the fragment class: 0 gets AudioDeal1Fragment, 1 gets
            // AudioDeal2Fragment, and anything else gets AudioDeal3Fragment.
            if (i == 0) {
                fragments.add(AudioDeal1Fragment.newInstance(type));
            } else if (i == 1) {
                fragments.add(AudioDeal2Fragment.newInstance(type));
            } else {
                fragments.add(AudioDeal3Fragment.newInstance(type));
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        MyFragmentAdapter adapter = new MyFragmentAdapter(fm, fragments,titleLists);
        //为ViewPager设置适配器
        mViewPager.setAdapter(adapter);
        //设置缓存页为Fragments的长度
        mViewPager.setOffscreenPageLimit(fragments.size());
        //绑定ViewPager和TableLayout
        mTabLayout.setViewPager(mViewPager);
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The back icon and the layout around it both close the screen, so tapping anywhere in
        // that area works.
        if (vid == R.id.iv_back || vid == R.id.rl_left_back) {
            finish();
        } else if (vid == R.id.tv_action) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("1.使用音频转文字功能时，如有提示失败的情况下：建议先用音频转格式功能，将目标音频文件转下格式，再重试即可；" +
                            "\n2.如果音频文件比较大，建议先使用音频剪辑功能，剪成多段，分段识别。")
                    .setPositiveButton("好的，知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //Permissions requested by the fragment are handled by the fragment
        if (requestCode == 1102) {
            AudioDeal3Fragment baseTab = deal3Fragment();
            baseTab.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else {
            EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs only when the picker returned an Intent. Without data there is no uri
        // to persist, and the fragment is not told about the result.
        if (requestCode == 1103 && data != null) {
            //持久授权
            Uri uri = data.getData();
            // Whatever read and write grant the picked document came with is made persistable here,
            // before the fragment sees the result, so the fragment can still open the uri later.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // A SecurityException here is swallowed, so the fragment still receives the result
                // even when the grant cannot be made persistable.
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (SecurityException ignored) {
            }

            AudioDeal3Fragment baseTab = deal3Fragment();
            baseTab.onActivityResult(requestCode, resultCode, data);
        }
        // Codes 1102 and 1002 are forwarded even when data is null, so the fragment has to handle
        // a null Intent for these codes.
        if (requestCode == 1102) {
            AudioDeal3Fragment baseTab = deal3Fragment();
            baseTab.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1002) {
            AudioDeal3Fragment baseTab = deal3Fragment();
            baseTab.onActivityResult(requestCode, resultCode, data);
        }

        // Only code 1001 reaches EasyPermissionHelper's activity-result handling. Any other
        // unmatched code is ignored after the super call.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Searches the FragmentManager's current fragments first, because the instance built into the
     * list in onCreate may not be the one the manager holds. If none is found, it falls back to
     * list index 2, the third tab.
     */
    private AudioDeal3Fragment deal3Fragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioDeal3Fragment) {
                return (AudioDeal3Fragment) f;
            }
        }
        return (AudioDeal3Fragment) fragments.get(2);
    }
}
