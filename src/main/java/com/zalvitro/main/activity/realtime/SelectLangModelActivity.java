/*
 * Shows a list of speech-recognition model types and returns the one the user picks. A fixed map
 * from model key to display name is filled in onCreate, and initData turns it into list entries
 * each time the screen resumes, marking the entry whose key equals ZZApplication.modelTypeName.
 * Tapping an entry or the back button writes that entry's name and key into ZZApplication's static
 * fields. It then finishes with result code 100 and the extras "type" and "name".
 */
package com.zalvitro.main.activity.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.entity.LangModelEntity;
import com.zalvitro.main.util.entity.LangModelViewBinder;
import com.zalvitro.main.util.entity.LanguageEntity;
import com.zalvitro.main.widgets.MyPaddingDecoration;
import com.zalvitro.main.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectLangModelActivity extends BaseActivity implements View.OnClickListener {

    private static final int SPAN_COUNT = 1;
    List<LangModelEntity> items = new ArrayList<LangModelEntity>();
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    private LangModelViewBinder langModelViewBinder;
    private View rl_left_back;
    private SharedPreferencesSettings sps;
    /**
     * Holds the entry that is handed back on exit; initData sets it to the entry matching the
     * stored model key, and a tap replaces it.
     */
    private LangModelEntity currLangModelEntity = null;
    /**
     * 识别模型类型 -> 显示名称
     */
    private HashMap<String, String> modelMaps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_select_lang_model);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));
        modelMaps.put("16k_zh","中文通用");
        modelMaps.put("16k_zh-TW","中文繁体");
        modelMaps.put("16k_yue","粤语");
        modelMaps.put("16k_en","英文通用");
        modelMaps.put("16k_ko","韩语");
        modelMaps.put("16k_ja","日语");
        modelMaps.put("16k_th","泰语");
        modelMaps.put("16k_id","印度尼西亚语");
        modelMaps.put("16k_vi","越南语");
        modelMaps.put("16k_ms","马来语");
        modelMaps.put("16k_fil","菲律宾语");
        modelMaps.put("16k_pt","葡萄牙语");
        modelMaps.put("16k_tr","土耳其语");
        modelMaps.put("16k_ar","阿拉伯语");
        modelMaps.put("16k_es","西班牙语");

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        langModelViewBinder = new LangModelViewBinder();
        langModelViewBinder.setItemClickListener(new LangModelViewBinder.onItemClickListener() {
            @Override
            public void onCheck(LangModelEntity entity) {
                ZZApplication.modelName = entity.getName();
                ZZApplication.modelTypeName = entity.getTypeName();
                currLangModelEntity = entity;
                ZZApplication.modelName = currLangModelEntity.getName();
                ZZApplication.modelTypeName = currLangModelEntity.getTypeName();

                Intent intent =new Intent();
                intent.putExtra("type",entity.getTypeName());
                intent.putExtra("name",entity.getName());
                // Code 100 is the same one the back button uses, so the caller gets the extras on
                // either exit path.
                setResult(100,intent);
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Register the binder for model items
        adapter = new MultiTypeAdapter();
        adapter.register(LangModelEntity.class, langModelViewBinder);
        // With SPAN_COUNT at 1 the grid has a single column and behaves like a plain vertical
        // list; the lookup below returns 1 in both branches.
        final GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                final Object item = items.get(position);
                if (item instanceof LanguageEntity) {
                    return SPAN_COUNT;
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
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the checked mark in step with
        // ZZApplication.modelTypeName if it changed while this screen was hidden.
        initData();
    }


    public void initData() {
        // Clearing first keeps repeated resumes from appending a second copy of every model.
        items.clear();
        // HashMap iteration order is unspecified, so entries do not appear in the order they were
        // put into the map.
        Iterator<Map.Entry<String, String>> iterator = modelMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            LangModelEntity langModelEntity = new LangModelEntity();
            langModelEntity.setName(value);
            langModelEntity.setTypeName(key);
            // For example, if the stored key is "16k_ja", only that entry is checked and becomes
            // the current one. If no key matches, nothing is checked and the current entry keeps
            // its earlier value.
            if (key.equals(ZZApplication.modelTypeName)){
                langModelEntity.setSelected(true);
                currLangModelEntity = langModelEntity;
            }else {
                langModelEntity.setSelected(false);
            }
            items.add(langModelEntity);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Back returns the current entry as if it had been tapped, so the caller receives code 100
        // even when the choice is unchanged.
        if (v.getId() == R.id.rl_left_back) {
            ZZApplication.modelName = currLangModelEntity.getName();
            ZZApplication.modelTypeName = currLangModelEntity.getTypeName();
            Intent intent =new Intent();
            intent.putExtra("type",currLangModelEntity.getTypeName());
            intent.putExtra("name",currLangModelEntity.getName());
            setResult(100,intent);
            finish();
        }
    }


}
