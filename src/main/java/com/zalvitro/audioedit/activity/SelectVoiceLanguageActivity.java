/*
 * Shows a searchable one-column list of voice languages and returns the one the user picks.
 * loadLanguages builds entries from parallel CommonUtil arrays, adds a numeric value from
 * VoicelanguageValues, narrows the list when isAudio is not "0", sorts it by that value from high
 * to low, and marks the entry matching the stored choice. The type extra picks the side: "0" reads
 * and writes leftVoiceLanguageType and leftVoiceLanguageCode, any other value the right-hand pair.
 * A row tap or the back control stores the entry on that side and finishes with result code 100
 * and code, name and englishName extras. The search box and button filter the rebuilt, sorted list
 * by substring.
 */
package com.zalvitro.audioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.entity.LanguageEntity;
import com.zalvitro.audioedit.util.entity.LanguageViewBinder;
import com.zalvitro.audioedit.widgets.MyPaddingDecoration;
import com.zalvitro.audioedit.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择语音语言
 */
public class SelectVoiceLanguageActivity extends BaseActivity implements View.OnClickListener {

    public View backView;
    public EditText searchEditText;
    public Button searchButton;
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public LanguageViewBinder viewBinder;
    @VisibleForTesting
    public List<LanguageEntity> languageList = new ArrayList<>();
    /**
     * "0" means the left-hand voice language; because "0".equals is used, a missing extra (null)
     * selects the right-hand side.
     */
    public String languageType = "0";
    /**
     * When "0" every language is listed; any other string keeps only those whose reserved label is
     * "1".
     */
    public String audioFlag = "0";
    /**
     * Set to the marked entry by loadLanguages and returned by the back control; with no alias
     * match it keeps its earlier value.
     */
    public LanguageEntity selectedEntity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_language);
        new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        languageType = getIntent().getStringExtra("type");
        audioFlag = getIntent().getStringExtra("isAudio");
        backView = findViewById(R.id.rl_left_back);
        backView.setOnClickListener(this);

        searchEditText = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                // Empty text restores the full list. Otherwise the list is rebuilt first so each
                // query filters the complete sorted set; the matches keep the sorted order.
                if(TextUtils.isEmpty(result)){
                    languageList.clear();
                    loadLanguages();
                }else{
                    languageList.clear();
                    loadLanguages();
                    List<LanguageEntity> searchLanguages = new ArrayList<>();
                    for (LanguageEntity languageEntity : languageList) {
                        // Case-sensitive substring test on alias or name: "Fre" matches an alias
                        // "French", "fre" does not.
                        if(languageEntity.getAlias().contains(result) || languageEntity.getName().contains(result)){
                            searchLanguages.add(languageEntity);
                        }
                    }
                    // Matches replace the contents of the same list object handed to
                    // adapter.setItems, then the adapter redraws.
                    languageList.clear();
                    languageList.addAll(searchLanguages);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        viewBinder = new LanguageViewBinder();
        viewBinder.setItemClickListener(new LanguageViewBinder.onItemClickListener() {
            @Override
            public void onItemClick(LanguageEntity languageEntity) {
                // Alias goes into the ...Type field and code into the ...Code field for the side
                // chosen by languageType.
                if("0".equals(languageType)){
                    ZZApplication.leftVoiceLanguageType = languageEntity.getAlias();
                    ZZApplication.leftVoiceLanguageCode = languageEntity.getCode();
                }else{
                    ZZApplication.rightVoiceLanguageType = languageEntity.getAlias();
                    ZZApplication.rightVoiceLanguageCode = languageEntity.getCode();
                }
                String selectMessage = "current select LanguageType===>" + languageEntity.getAlias();
                // Result code 100 returns code, name and alias (as englishName) to the caller
                // before the picker closes.
                Intent intent = new Intent();
                intent.putExtra("code", languageEntity.getCode());
                intent.putExtra("name", languageEntity.getName());
                intent.putExtra("englishName", languageEntity.getAlias());
                setResult(100, intent);
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter();
        adapter.register(LanguageEntity.class, viewBinder);
        // Span count 1 with every position taking one span gives a single full-width column.
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes languageList by adapter position, so the list must hold the same items
                // the adapter shows.
                if (!(languageList.get(position) instanceof LanguageEntity)) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume resets any search narrowing and re-marks the stored choice.
        loadLanguages();
    }

    /**
     * Reads the name, alias, code, reserved-label and value arrays at each index of
     * libraLanguageNames, so all of them must be at least that long. It calls adapter, so it can
     * only run once onCreate has created it.
     */
    public void loadLanguages() {
        languageList.clear();
        for (int i = 0; i < CommonUtil.libraLanguageNames.length; i++) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.libraLanguageNames[i]);
            languageEntity.setAlias(CommonUtil.libraLanguageAliases[i]);
            languageEntity.setCode(CommonUtil.libraLanguageCodes[i]);
            languageEntity.setReservedText(CommonUtil.libraLanguageReservedLabels[i]);
            // The value is parsed as an int by the sort below, so each entry must hold an integer
            // string.
            languageEntity.setValue(CommonUtil.VoicelanguageValues[i]);
            languageEntity.setSelected(false);
            // "0" keeps every language regardless of its reserved label.
            if(audioFlag.equals("0")){
                languageList.add(languageEntity);
            }else {
                // 否则只保留标记为 "1" 的语言
                if("1".equals(CommonUtil.libraLanguageReservedLabels[i])){
                    languageList.add(languageEntity);
                }
            }
        }
        // 按 value 从大到小排序
        Comparator<LanguageEntity> sort1 = new Comparator<LanguageEntity>() {
            @Override
            public int compare(LanguageEntity o1, LanguageEntity o2) {
                // Returns o2 minus o1: with values "12" and "5", compare("5", "12") gives 7, so
                // "12" sorts first. Collections.sort is stable, so equal values keep their array
                // order.
                return Integer.parseInt(o2.getValue()) - Integer.parseInt(o1.getValue());
            }
        };
        Collections.sort(languageList,sort1);
        // Marks the entry whose alias equals the stored choice for this side; if several match,
        // the last one in sorted order becomes selectedEntity.
        for (LanguageEntity languageEntity : languageList) {
            if("0".equals(languageType)){
                if (languageEntity.getAlias().equals(ZZApplication.leftVoiceLanguageType)) {
                    languageEntity.setSelected(true);
                    selectedEntity = languageEntity;
                } else {
                    languageEntity.setSelected(false);
                }
            }else{
                if (languageEntity.getAlias().equals(ZZApplication.rightVoiceLanguageType)) {
                    languageEntity.setSelected(true);
                    selectedEntity = languageEntity;
                } else {
                    languageEntity.setSelected(false);
                }
            }

        }
        adapter.setItems(languageList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                // Back returns the marked entry exactly as a row tap would, rewriting the same
                // side's fields and finishing with code 100.
                if("0".equals(languageType)){
                    ZZApplication.leftVoiceLanguageType = selectedEntity.getAlias();
                    ZZApplication.leftVoiceLanguageCode = selectedEntity.getCode();
                }else{
                    ZZApplication.rightVoiceLanguageType = selectedEntity.getAlias();
                    ZZApplication.rightVoiceLanguageCode = selectedEntity.getCode();
                }
                Intent intent = new Intent();
                intent.putExtra("code", selectedEntity.getCode());
                intent.putExtra("name", selectedEntity.getName());
                intent.putExtra("englishName", selectedEntity.getAlias());
                setResult(100,intent);
                finish();
                break;

            case R.id.btn_search:
                // Same search as the text watcher, run on demand against the current contents of
                // the box.
                String result = searchEditText.getText().toString();
                if(TextUtils.isEmpty(result)){
                    languageList.clear();
                    loadLanguages();
                }else{
                    languageList.clear();
                    loadLanguages();
                    List<LanguageEntity> searchLanguages = new ArrayList<>();
                    for (LanguageEntity languageEntity : languageList) {
                        if(languageEntity.getAlias().contains(result) || languageEntity.getName().contains(result)){
                            searchLanguages.add(languageEntity);
                        }
                    }
                    languageList.clear();
                    languageList.addAll(searchLanguages);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
