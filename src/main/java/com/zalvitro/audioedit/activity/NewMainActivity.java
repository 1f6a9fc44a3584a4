/*
 * Hosts three tab fragments in one container and switches between them with radio buttons.
 * Fragments are hidden and shown rather than replaced, so each keeps its state once added. Only
 * the first fragment is added at start; the others are added on their first switch. currentTab,
 * the fragment map and the buttons' checked state change together in switchTab, and setTabChecked
 * mutes the check listener so programmatic checks do not re-enter switchTab. A second back press
 * within two seconds finishes every tracked activity.
 */
package com.zalvitro.audioedit.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.fragment.HomeNewFragment;
import com.zalvitro.audioedit.fragment.MeDouDianFragment;
import com.zalvitro.audioedit.fragment.RecentFragment;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

import java.util.HashMap;

public class NewMainActivity extends BaseFramentActivity implements CompoundButton.OnCheckedChangeListener {
    // 记录当前切换tab的id
    public int currentTab = 0;
    /**
     * Keys 0 to 2 must match the tab buttons' order, since switchTab and setTabChecked use the
     * same index for both.
     */
    public HashMap<Integer, Fragment> fragments = new HashMap<>();
    public int containerId = R.id.container;
    public RadioButton tab1Button, tab2Button,tab3Button;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows it.
     */
    public long lastBackTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null skips restoring saved fragments, so the fresh fragments added below are not
        // stacked on restored copies after a restart.
        super.onCreate(null);
        setContentView(R.layout.activity_audio_main_new);
        ZZApplication.getInstance().addActivity(this);
        new SharedPreferencesSettings(NewMainActivity.this);

        // 初始化需要加载的fragment，最主要的是fragment的顺序必须和tab标签所按顺序一致
        fragments.put(0, new HomeNewFragment());
        fragments.put(1, RecentFragment.newInstance("1"));
        fragments.put(2, new MeDouDianFragment());

        tab1Button = findViewById(R.id.rb_tab1);
        tab1Button.setOnCheckedChangeListener(this);
        tab2Button = findViewById(R.id.rb_tab2);
        tab2Button.setOnCheckedChangeListener(this);
        tab3Button = findViewById(R.id.rb_tab3);
        tab3Button.setOnCheckedChangeListener(this);


        tab1Button.setButtonDrawable(android.R.color.transparent);
        tab2Button.setButtonDrawable(android.R.color.transparent);
        tab3Button.setButtonDrawable(android.R.color.transparent);

        FragmentManager fm = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction ft = fm.beginTransaction();
        // 添加默认的fragment
        ft.add(containerId, fragments.get(currentTab));
        // With currentTab already 0, switchTab only marks the first tab checked and returns, so
        // this transaction alone adds the default fragment.
        switchTab(currentTab);
        ft.commit();


        // 设置每隔tab的图片大小
        RadioButton radioButtons[] = new RadioButton[]{tab1Button, tab2Button,
                tab3Button};
        for (RadioButton rb : radioButtons) {
            // Index 1 is the top compound drawable. Each tab icon is drawn at a third of its
            // minimum size, so a 96 by 96 icon becomes 32 by 32, and the other three sides are
            // cleared.
            Drawable drawable[] = rb.getCompoundDrawables();
            Rect r = new Rect(0, 0, (drawable[1].getMinimumWidth() * 1) / 3,
                    (drawable[1].getMinimumHeight() * 1) / 3);
            drawable[1].setBounds(r);
            rb.setCompoundDrawables(null, drawable[1], null, null);
        }

        // currentTab is still 0 here, so only the first branch runs.
        if (currentTab == 0) {
            RadioButton button = (RadioButton) findViewById(R.id.rb_tab1);
            button.setChecked(true);
        } else if (currentTab == 1) {
            RadioButton button = (RadioButton) findViewById(R.id.rb_tab2);
            button.setChecked(true);
        } else if (currentTab == 2) {
            RadioButton button = (RadioButton) findViewById(R.id.rb_tab3);
            button.setChecked(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 666 are passed on to the home fragment stored at key 0.
        if (requestCode == 666) {
            if (fragments.size() > 0) {
                HomeNewFragment homeMainFragment = (HomeNewFragment) fragments.get(0);
                homeMainFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.small_big_scale));
        switch (buttonView.getId()) {
            case R.id.rb_tab1:
                // 切换tab
                switchTab(0);
                break;
            case R.id.rb_tab2:
                // 切换tab
                if (isChecked) {
                    switchTab(1);
                }
                break;
            case R.id.rb_tab3:
                // 切换tab
                switchTab(2);
                break;

        }
    }

    public final void switchTab(int toTab) {
        // Selecting the current tab only re-syncs its button.
        if (currentTab == toTab) {
            setTabChecked(currentTab, false);
            currentTab = toTab;
            setTabChecked(currentTab, true);
            return;
        }
        Fragment toFragment = fragments.get(toTab);
        FragmentManager fm = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment is added on its first visit only; later visits just show it. For example, on
        // the first move from tab 0 to 2, MeDouDianFragment is added, the home fragment hidden and
        // the new one shown.
        if (!toFragment.isAdded())
            ft.add(containerId, toFragment);

        // 隐藏当前fragment
        ft.hide(fragments.get(currentTab));
        // 显示目标tab
        ft.show(fragments.get(toTab));
        // 切换计数及tab状态
        setTabChecked(currentTab, false);
        currentTab = toTab;
        setTabChecked(currentTab, true);

        // commitAllowingStateLoss lets the switch go through even after state has been saved; no
        // commit happens once the activity is finishing.
        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }

    public final void setTabChecked(int tab, boolean check) {
        // Any index other than 0 to 2 falls back to the first tab.
        RadioButton rb = tab1Button;
        switch (tab) {
            case 0:
                rb = tab1Button;
                break;
            case 1:
                rb = tab2Button;
                break;
            case 2:
                rb = tab3Button;
                break;
        }

        // The listener is removed while the state is set, so this change does not call
        // onCheckedChanged and start another switch.
        rb.setOnCheckedChangeListener(null);
        rb.setChecked(check);
        rb.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms after one at 0 shows the toast and records 10000; a
            // press at 11500 is within 2000 ms and finishes all activities. Returning true
            // consumes back, so the default handling never finishes the activity.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                Toast.makeText(this, getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
