/*
 * Lets the user pick a language for the left or right side, chosen by the "type" extra, and
 * returns it to the caller. initData builds the list from parallel arrays in CommonUtil,
 * optionally keeping only entries with a non-empty asrLanguages value. It also marks as selected
 * and current the entry whose English name matches the side's stored name. Typing or tapping
 * search rebuilds the full list and then filters it. Choosing an entry, or pressing back, writes
 * the English name and code into ZZApplication's static fields for that side and returns them with
 * result code 100.
 */
package com.zalvitro.main.activity.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.main.util.CommonUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.entity.LanguageEntity;
import com.zalvitro.main.util.entity.LanguageViewBinder;
import com.zalvitro.main.widgets.MyPaddingDecoration;
import com.zalvitro.main.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioLanguageActivity extends BaseActivity implements View.OnClickListener {

    private View rl_left_back;
    private EditText et_search;
    private Button btn_search;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * One column, so every row spans the full width.
     */
    private static final int SPAN_COUNT = 1;
    private LanguageViewBinder languageViewBinder;
    /**
     * This list is handed to the adapter, and initData and both search filters edit it in place.
     */
    List<LanguageEntity> items = new ArrayList();
    //0:左侧语言，1:右侧语言
    private String type = "0";
    /**
     * "0" shows every language; any other value keeps only the languages with a non-empty
     * asrLanguages entry.
     */
    private String isAudio = "0";
    private SharedPreferencesSettings sps;
    /**
     * Holds the entry that matched this side at the last initData, and back returns it. It is
     * overwritten only when a match is found, so an earlier match survives a later rebuild without
     * one.
     */
    private LanguageEntity currLanguageEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_language);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        // A type other than "0", including a missing extra, selects the right side everywhere
        // below.
        type = getIntent().getStringExtra("type");
        // initData calls isAudio.equals, so this extra has to be present.
        isAudio = getIntent().getStringExtra("isAudio");

        rl_left_back = (View) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    items.clear();
                    initData();
                } else {
                    items.clear();
                    // The full list is rebuilt first so that each keystroke filters all languages,
                    // not the previous result. For example, deleting "Fr" back to "F" widens the
                    // list again.
                    initData();
                    List<LanguageEntity> newItems = new ArrayList<>();

                    for (LanguageEntity item : items) {
                        // Matching is a case-sensitive substring test on either the English name
                        // or the localized name.
                        if (item.getEnglishName().contains(str) || item.getName().contains(str)) {
                            newItems.add(item);
                        }
                    }
                    // The matches replace the contents of items in place, then the adapter is told
                    // to redraw.
                    items.clear();
                    items.addAll(newItems);

                    adapter.notifyDataSetChanged();
                }
            }
        });

        languageViewBinder = new LanguageViewBinder();
        languageViewBinder.setItemClickListener(new LanguageViewBinder.onItemClickListener() {
            @Override
            public void onCheck(LanguageEntity item) {
                // Only "0" writes the left-side fields; every other type writes the right-side
                // ones.
                if("0".equals(type)){
                    ZZApplication.leftLanguageTypeAudio = item.getEnglishName();
                    ZZApplication.leftBDLanguageTypeAudio = item.getCode();
                }else{
                    ZZApplication.rightLanguageTypeAudio = item.getEnglishName();
                    ZZApplication.rightBDLanguageTypeAudio = item.getCode();
                }
                // The caller receives result code 100 with the code, name, English name and asr
                // value of the tapped entry.
                Intent data = new Intent();
                data.putExtra("code", item.getCode());
                data.putExtra("name", item.getName());
                data.putExtra("englishName", item.getEnglishName());
                data.putExtra("asr", item.getAudioTencentASR());
                setResult(100, data);
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        adapter.register(LanguageEntity.class, languageViewBinder);
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every branch returns SPAN_COUNT, so each row fills the single column whatever
                // the item type.
                Object item = items.get(position);
                if (item instanceof LanguageEntity) {
                    return SPAN_COUNT;
                }
                return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        // The list is not filled here; the first initData runs in onResume, after the adapter
        // exists.
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, which also replaces a filtered list with the full one
        // while the search text stays.
        initData();
    }

    public void initData() {
        items.clear();
        // Walks the arrays from the last index down to 0, so languages appear in reverse array
        // order. All the CommonUtil arrays are read with the same index and need at least
        // transferZHLanguages.length entries.
        for (int i = CommonUtil.transferZHLanguages.length - 1; i >= 0; i--) {
            LanguageEntity item = new LanguageEntity();
            item.setName(CommonUtil.transferZHLanguages[i]);
            item.setEnglishName(CommonUtil.transferLanguages[i]);
            item.setCode(CommonUtil.transferBDLanguages[i]);
            item.setSupportAudio(CommonUtil.supportVoiceBaiduLanguages[i]);
            item.setSelected(false);
            item.setAudioTencentASR(CommonUtil.asrLanguages[i]);
            if (isAudio.equals("0")) {
                items.add(item);
            } else {
                // With isAudio not "0", languages whose asrLanguages entry equals "" are left out.
                if (!"".equals(CommonUtil.asrLanguages[i])) {
                    items.add(item);
                }
            }
        }
        // Marks only the entries whose English name equals the stored name for this side. If
        // several match, the last one becomes current.
        for (LanguageEntity item : items) {
            if ("0".equals(type)) {
                if (item.getEnglishName().equals(ZZApplication.leftLanguageTypeAudio)) {
                    item.setSelected(true);
                    currLanguageEntity = item;
                } else {
                    item.setSelected(false);
                }
            } else {
                if (item.getEnglishName().equals(ZZApplication.rightLanguageTypeAudio)) {
                    item.setSelected(true);
                    currLanguageEntity = item;
                } else {
                    item.setSelected(false);
                }
            }
        }
        // Gives the adapter this same items list before asking it to redraw.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Runs the same rebuild-then-filter as the text watcher, on demand.
                String str = et_search.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    items.clear();
                    initData();
                } else {

                    items.clear();
                    initData();
                    List<LanguageEntity> newItems = new ArrayList<>();

                    for (LanguageEntity item : items) {
                        if (item.getEnglishName().contains(str) || item.getName().contains(str)) {
                            newItems.add(item);
                        }
                    }
                    items.clear();
                    items.addAll(newItems);

                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.rl_left_back:
                // Back returns the current entry as if it were chosen again. If initData found no
                // current entry, the screen just closes without a result.
                if (currLanguageEntity == null) {
                    finish();
                    break;
                }
                if("0".equals(type)){
                    ZZApplication.leftLanguageTypeAudio = currLanguageEntity.getEnglishName();
                    ZZApplication.leftBDLanguageTypeAudio = currLanguageEntity.getCode();
                }else {
                    ZZApplication.rightLanguageTypeAudio = currLanguageEntity.getEnglishName();
                    ZZApplication.rightBDLanguageTypeAudio = currLanguageEntity.getCode();
                }
                Intent data = new Intent();
                data.putExtra("code", currLanguageEntity.getCode());
                data.putExtra("name", currLanguageEntity.getName());
                data.putExtra("englishName", currLanguageEntity.getEnglishName());
                data.putExtra("asr", currLanguageEntity.getAudioTencentASR());
                setResult(100, data);
                finish();
                break;

        }
    }
}
