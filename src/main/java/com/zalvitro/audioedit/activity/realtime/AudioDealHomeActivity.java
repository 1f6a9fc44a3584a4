/*
 * Hosts a three-tab pager of audio-processing fragments, each created with the "type" string taken
 * from the launching intent. That type also picks the title and whether the underlined help link
 * is shown. Activity results with request code 1002 go to the fragment in the third tab, while
 * code 1001 and every permission result go to the permission helper.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.adapter.MyFragmentAdapter;
import com.zalvitro.audioedit.fragment.AudioDeal1Fragment;
import com.zalvitro.audioedit.fragment.AudioDeal2Fragment;
import com.zalvitro.audioedit.fragment.AudioDeal3Fragment;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zyq.easypermission.EasyPermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioDealHomeActivity extends FragmentActivity implements View.OnClickListener {

    public RelativeLayout leftBackLayout;
    public ImageView backImage;
    public TextView titleView,actionView;

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    public List<String> tabTitles = new ArrayList<>();
    /**
     * The length of this array drives both loops in onCreate, so tab titles and fragments line up
     * index by index.
     */
    public static int tabTitleResIds[] = {R.string.head_tab1, R.string.head_tab2, R.string.head_tab3};
    public List<Fragment> fragments = new ArrayList<Fragment>();

    public String conversionType;  //0：音频格式转换，1：音频裁剪，2：音频转文字

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_format_conversion_home);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        new SharedPreferencesSettings(this);
        leftBackLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
        leftBackLayout.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        actionView = (TextView) findViewById(R.id.tv_action);
        actionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        actionView.setOnClickListener(this);
        // When the extra is missing or is anything other than "0", "1" or "2", no branch runs and
        // the title and action link keep their layout defaults.
        conversionType = getIntent().getStringExtra("type");
        if("0".equals(conversionType)){
            titleView.setText("音频格式转换");
            actionView.setVisibility(View.GONE);
        } else if("1".equals(conversionType)){
            titleView.setText("音频裁剪");
            actionView.setVisibility(View.GONE);
        } else if("2".equals(conversionType)){
            titleView.setText("音频转文字");
            actionView.setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < tabTitleResIds.length; i++) {
            tabTitles.add(getString(tabTitleResIds[i]));
        }
        // The list is emptied before filling so it holds exactly one fragment per tab title.
        fragments.clear();
        // Index 0 maps to AudioDeal1Fragment, 1 to AudioDeal2Fragment, and any higher index to
        // AudioDeal3Fragment. With three ids this gives one of each, and AudioDeal3Fragment ends
        // up at index 2, where onActivityResult casts it.
        for (int i = 0; i < tabTitleResIds.length; i++) {
            if(i == 0){
                fragments.add(AudioDeal1Fragment.newInstance(conversionType));
            } else if(i == 1){
                fragments.add(AudioDeal2Fragment.newInstance(conversionType));
            } else{
                fragments.add(AudioDeal3Fragment.newInstance(conversionType));
            }
        }
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(myFragmentAdapter);
        // A limit equal to the page count (3) keeps every page created while the user swipes, so
        // the fragment instances held in the list stay attached.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The tab strip is bound only after the pager has its adapter, because it builds its tabs
        // from the adapter's pages and titles.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // The back icon and its surrounding layout both close the screen. The action link, shown
        // only for type "2", opens a help dialog.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.tv_action: //失败解决方案
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                // The advice covers failed recognition: convert the file's format first and retry,
                // and split a large file into segments that are recognized separately.
                builder.setMessage("1.使用音频转文字功能时，如有提示失败的情况下：建议先用音频转格式功能，将目标音频文件转下格式，再重试即可；\n" +
                        "2.如果音频文件比较大，建议先使用音频剪辑功能，剪成多段，分段识别。");
                builder.setPositiveButton("好的，知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is sent to the third tab by position and cast, so this depends on
        // AudioDeal3Fragment staying at index 2 of the list.
        if (requestCode == 1002) {
            AudioDeal3Fragment formatConversionFragment = (AudioDeal3Fragment)fragments.get(2);
            formatConversionFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1001){  //授权回调
            EasyPermissionHelper.getInstance().onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed to the helper along with this activity, whatever its
        // request code.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }
}
