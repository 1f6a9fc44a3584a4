/*
 * Lets the user pick one speech recognition model from a fixed table of model codes and display
 * labels, shown as a single-column list. onCreate fills langNameMap and wires the click handlers,
 * the view binder, the adapter and the layout manager. onResume rebuilds langModels from that
 * table each time, marks the entry whose code equals ZZApplication.recognitionModelZh16k and
 * remembers it in selectedModel. Tapping a row, or the back area, writes the chosen label and code
 * into the static ZZApplication fields. It then ends the screen with result code 100, putting the
 * code in the "type" extra and the label in "name".
 */
package com.zalvitro.audioedit.activity.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.entity.LangModelEntity;
import com.zalvitro.audioedit.util.entity.LangModelViewBinder;
import com.zalvitro.audioedit.util.entity.LanguageEntity;
import com.zalvitro.audioedit.widgets.MyPaddingDecoration;
import com.zalvitro.audioedit.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLangModelActivity extends BaseActivity implements View.OnClickListener {

    public View leftBackView;

    public LangModelViewBinder viewBinder;
    public RecyclerView recyclerView;

    public MultiTypeAdapter adapter;

    /**
     * The same list instance is handed to the adapter on every refresh; populateModels clears and
     * refills it rather than replacing it.
     */
    @VisibleForTesting
    public List<LangModelEntity> langModels = new ArrayList<>();

    /**
     * Holds the entry populateModels matched against the current global model code, or the row the
     * user tapped; stays null when no table key equals that code.
     */
    public LangModelEntity selectedModel = null;

    /**
     * Keys are model codes returned as "type", values are the labels shown and returned as "name";
     * being a HashMap, the list order follows its iteration order, not the order of the put calls.
     */
    public HashMap<String, String> langNameMap = new HashMap<>();

    @Override
    public void onClick(View v) {
        // The back area returns whatever selectedModel currently holds, so it relies on
        // populateModels having found a matching code or on a row having been tapped first.
        int i = v.getId();
        if (i == R.id.rl_left_back) {
            ZZApplication.chineseLabel      = selectedModel.getName();
            ZZApplication.recognitionModelZh16k = selectedModel.getCode();
            Intent retData = new Intent();
            retData.putExtra("type", selectedModel.getCode());
            retData.putExtra("name", selectedModel.getName());
            // Callers read result code 100 together with the "type" and "name" extras, exactly as
            // the item click below sends them.
            setResult(100, retData);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_lang_model);
        ZZApplication.getInstance().addActivity(SelectLangModelActivity.this);
        new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));

        langNameMap.put("16k_zh",      "中文通用");
        langNameMap.put("16k_zh-TW",   "中文繁体");
        langNameMap.put("16k_yue",     "粤语");
        langNameMap.put("16k_en",      "英文通用");
        langNameMap.put("16k_ko",      "韩语");
        langNameMap.put("16k_ja",      "日语");
        langNameMap.put("16k_th",      "泰语");
        langNameMap.put("16k_id",      "印度尼西亚语");
        langNameMap.put("16k_vi",      "越南语");
        langNameMap.put("16k_ms",      "马来语");
        langNameMap.put("16k_fil",     "菲律宾语");
        langNameMap.put("16k_pt",      "葡萄牙语");
        langNameMap.put("16k_tr",      "土耳其语");
        langNameMap.put("16k_ar",      "阿拉伯语");
        langNameMap.put("16k_es",      "西班牙语");

        leftBackView = findViewById(R.id.rl_left_back);
        leftBackView.setOnClickListener(this);
        viewBinder = new LangModelViewBinder();

        viewBinder.setItemClickListener(new LangModelViewBinder.onItemClickListener() {
            @Override
            public void onItemClick(LangModelEntity entity) {
                ZZApplication.chineseLabel      = entity.getName();
                ZZApplication.recognitionModelZh16k = entity.getCode();
                selectedModel = entity;
                ZZApplication.chineseLabel      = selectedModel.getName();
                ZZApplication.recognitionModelZh16k = selectedModel.getCode();
                Intent retData = new Intent();
                retData.putExtra("type", entity.getCode());
                retData.putExtra("name", entity.getName());
                setResult(100, retData);
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        adapter.register(LangModelEntity.class, viewBinder);

        // A grid with span count 1 gives one row per entry; the lookup assigns every position a
        // span of 1 either way.
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (langModels.get(position) instanceof LangModelEntity) {
                    return 1;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(SelectLangModelActivity.this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the checked row follow any change to
        // ZZApplication.recognitionModelZh16k made while this screen was hidden.
        populateModels();
    }

    public void populateModels() {
        langModels.clear();
        for (Map.Entry<String, String> ent : langNameMap.entrySet()) {
            String name = ent.getKey();
            String alias = ent.getValue();
            LangModelEntity languageEntity = new LangModelEntity();
            languageEntity.setName(alias);
            languageEntity.setCode(name);
            // Exact string match picks the checked row: with the global code "16k_en", only the
            // "16k_en" entry is selected and becomes selectedModel, and all others are cleared.
            if (name.equals(ZZApplication.recognitionModelZh16k)) {
                languageEntity.setSelected(true);
                selectedModel = languageEntity;
            } else {
                languageEntity.setSelected(false);
            }
            langModels.add(languageEntity);
        }

        // The adapter receives the refilled list, and a full notify redraws every row, since
        // selection flags may have changed anywhere.
        adapter.setItems(langModels);
        adapter.notifyDataSetChanged();
    }



}
