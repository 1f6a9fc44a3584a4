/*
 * Shows a searchable one-column list of languages and returns the one the user picks.
 * loadLanguages rebuilds the list from parallel arrays in CommonUtil, narrows it when the isAudio
 * extra is not "0", and marks the entry whose alias equals the stored locale. The type extra
 * decides which ZZApplication static pair is read and written: "0" uses localeZhCn and langZh, any
 * other value uses localeEnUs and langEn. A row tap or the back control writes the chosen entry to
 * that pair and finishes with result code 100 plus code, name and englishName extras. Typing in
 * the search box or pressing the search button filters the rebuilt list by substring.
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
import java.util.List;

/**
 * 选择语言
 */
public class SelectLanguageActivity extends BaseActivity implements View.OnClickListener {

    public View backView;
    public EditText searchEditText;
    public Button searchButton;
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public LanguageViewBinder viewBinder;
    /**
     * Backing list for the adapter and the span lookup; loadLanguages clears and refills it, and a
     * search then narrows it in place.
     */
    @VisibleForTesting
    public List<LanguageEntity> languageList = new ArrayList<>();
    /**
     * Compared with "0".equals, so a missing extra (null) takes the same branch as any other
     * non-"0" value.
     */
    public String languageType = "0";
    /**
     * When "0" every language is listed; any other string keeps only languages whose reserved
     * label is "1".
     */
    public String audioFlag = "0";
    /**
     * Set by loadLanguages to the marked entry and returned by the back control; it is only
     * reassigned on a match, so it keeps its earlier value when no alias matches.
     */
    public LanguageEntity selectedEntity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_language);
        new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        languageType = getIntent().getStringExtra("type");
        String typeMessage = "onCreate.type=" + languageType;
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
                // Empty text restores the full list. Otherwise the list is rebuilt before
                // filtering so each query runs against the complete set, not the previous result:
                // shortening "Eng" to "En" can bring entries back.
                if(TextUtils.isEmpty(result)){
                    languageList.clear();
                    loadLanguages();
                }else{
                    languageList.clear();
                    loadLanguages();
                    List<LanguageEntity> searchLanguages = new ArrayList<>();
                    for (LanguageEntity languageEntity : languageList) {
                        // Case-sensitive substring match on alias or name: the query "Eng" matches
                        // an alias "English", while "eng" does not.
                        if(languageEntity.getAlias().contains(result) || languageEntity.getName().contains(result)){
                            searchLanguages.add(languageEntity);
                        }
                    }
                    // The matches replace the contents of the same list object that loadLanguages
                    // passed to adapter.setItems, then the adapter redraws.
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
                // Stores the pick in the pair chosen by languageType so other screens can read it
                // from ZZApplication: alias into the locale field, code into the lang field.
                if("0".equals(languageType)){
                    ZZApplication.localeZhCn = languageEntity.getAlias();
                    ZZApplication.langZh = languageEntity.getCode();
                    String typeMessage = "setItemClickListener.ZZApplication.localeZhCn=" + ZZApplication.localeZhCn;
                    String codeMessage = "setItemClickListener.ZZApplication.langZh=" + ZZApplication.langZh;
                }else{
                    ZZApplication.localeEnUs = languageEntity.getAlias();
                    ZZApplication.langEn = languageEntity.getCode();
                    String typeMessage = "setItemClickListener.ZZApplication.localeEnUs=" + ZZApplication.localeEnUs;
                    String codeMessage = "setItemClickListener.ZZApplication.langEn=" + ZZApplication.langEn;
                }
                String selectMessage = "current select LanguageType===>" + languageEntity.getAlias();
                // Result code 100 hands code, name and alias (under the key englishName) back to
                // the caller, and finish closes the picker right away.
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
        // A span count of 1, with every position given one span below, lays the items out as a
        // single full-width column.
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads languageList by position, so this list must stay in step with the items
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
        // Rebuilding on every resume drops any search narrowing and re-marks the entry that
        // matches the stored locale.
        loadLanguages();
    }

    /**
     * Builds one entity per index of libraLanguageNames, reading the alias, code and
     * reserved-label arrays at the same index, so those arrays must be at least as long. It calls
     * adapter, so it can only run after onCreate has created the adapter.
     */
    public void loadLanguages() {
        languageList.clear();
        for (int i = 0; i < CommonUtil.libraLanguageNames.length; i++) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.libraLanguageNames[i]);
            languageEntity.setAlias(CommonUtil.libraLanguageAliases[i]);
            languageEntity.setCode(CommonUtil.libraLanguageCodes[i]);
            languageEntity.setReservedText(CommonUtil.libraLanguageReservedLabels[i]);
            languageEntity.setSelected(false);
            // "0" keeps every language, whatever its reserved label.
            if(audioFlag.equals("0")){
                languageList.add(languageEntity);
            }else {
                // 否则只保留标记为 "1" 的语言
                if("1".equals(CommonUtil.libraLanguageReservedLabels[i])){
                    languageList.add(languageEntity);
                }
            }
        }
        // Marks the entry whose alias equals the stored locale for this type; if several match,
        // the last one becomes selectedEntity.
        for (LanguageEntity languageEntity : languageList) {
            if("0".equals(languageType)){
                if (languageEntity.getAlias().equals(ZZApplication.localeZhCn)) {
                    languageEntity.setSelected(true);
                    selectedEntity = languageEntity;
                } else {
                    languageEntity.setSelected(false);
                }
            }else{
                if (languageEntity.getAlias().equals(ZZApplication.localeEnUs)) {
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
                // ZZApplication pair and finishing with code 100.
                if("0".equals(languageType)){
                    ZZApplication.localeZhCn = selectedEntity.getAlias();
                    ZZApplication.langZh = selectedEntity.getCode();
                }else{
                    ZZApplication.localeEnUs = selectedEntity.getAlias();
                    ZZApplication.langEn = selectedEntity.getCode();
                }
                Intent intent = new Intent();
                intent.putExtra("code", selectedEntity.getCode());
                intent.putExtra("name", selectedEntity.getName());
                intent.putExtra("englishName", selectedEntity.getAlias());
                setResult(100,intent);
                finish();
                break;

            case R.id.btn_search:
                // Runs the same search as the text watcher, on demand, with the current contents
                // of the box.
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
