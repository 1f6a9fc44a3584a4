/*
 * Lists languages built from parallel CommonUtil arrays and returns the chosen one to the caller
 * with result code 100 and the extras code, name, englishName and asr. The type extra selects
 * which pair of ZZApplication static fields the choice is written to and compared against: "0"
 * uses localeZhCnSecond and langZhSecond, any other value uses localeEnUsSecond and langEnSecond.
 * An isAudio of "0" lists every language, while any other value keeps only entries with a
 * non-empty tag. refreshLanguageList rebuilds the shared list on each resume and before each
 * search, and a search then filters that rebuilt list in place.
 */
package com.zalvitro.audioedit.activity.realtime;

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
import com.zalvitro.audioedit.activity.BaseActivity;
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

public class SelectAudioLanguageActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public LanguageViewBinder languageBinder;
    @VisibleForTesting
    public List<LanguageEntity> languages = new ArrayList<>();

    public View rlLeftBack;
    public EditText searchEdit;
    public Button searchButton;

    /**
     * Both are replaced by the intent extras in onCreate; these defaults apply only before that.
     */
    public String type = "0";
    public String isAudio = "0";


    /**
     * Set in refreshLanguageList to the entry whose alias matches the stored static value; it
     * keeps its previous value when nothing matches and is null at first. The back button returns
     * it.
     */
    public LanguageEntity selectedLanguage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acitivity_select_language);
        new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        this.type = getIntent().getStringExtra("type");
        this.isAudio = getIntent().getStringExtra("isAudio");


        this.rlLeftBack = this.findViewById(R.id.rl_left_back);
        rlLeftBack.setOnClickListener(this);

        this.searchEdit = this.findViewById(R.id.et_search);
        this.searchButton = this.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-sensitive substring test on alias or name; an empty query
                // restores the full list.
                String searchWords = s.toString();
                if (TextUtils.isEmpty(searchWords)) {
                    languages.clear();
                    refreshLanguageList();
                } else {
                    languages.clear();
                    // The full list is rebuilt first so each query filters every language rather
                    // than the previous result, e.g. typing "Ja" and then "Jap" filters the whole
                    // set both times.
                    refreshLanguageList();
                    List<LanguageEntity> searchLanguages = new ArrayList<>();
                    for (LanguageEntity languageEntity : languages) {
                        if (languageEntity.getAlias().contains(searchWords) || languageEntity.getName().contains(searchWords)) {
                            searchLanguages.add(languageEntity);
                        }
                    }
                    // The matches replace the list contents, and each match keeps the selected
                    // flag set during the rebuild.
                    languages.clear();
                    languages.addAll(searchLanguages);
                    adapter.notifyDataSetChanged();

                }

            }
        });

        this.languageBinder = new LanguageViewBinder();
        languageBinder.setItemClickListener(new LanguageViewBinder.onItemClickListener() {
            @Override
            public void onItemClick(LanguageEntity languageEntity) {
                // The choice is written to the static fields for this type before returning, so
                // the next refresh of this screen marks it as selected.
                if ("0".equals(type)) {
                    ZZApplication.localeZhCnSecond = languageEntity.getAlias();
                    ZZApplication.langZhSecond = languageEntity.getCode();
                } else {
                    ZZApplication.localeEnUsSecond = languageEntity.getAlias();
                    ZZApplication.langEnSecond = languageEntity.getCode();
                }
                Intent intent = new Intent();
                intent.putExtra("code", languageEntity.getCode());
                intent.putExtra("name", languageEntity.getName());
                intent.putExtra("englishName", languageEntity.getAlias());
                intent.putExtra("asr", languageEntity.getTag());
                // The caller reads the result under code 100 through the four extras.
                SelectAudioLanguageActivity.this.setResult(100, intent);
                SelectAudioLanguageActivity.this.finish();
            }
        });
        this.recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        this.adapter = new MultiTypeAdapter();
        adapter.register(LanguageEntity.class, languageBinder);
        // A single span makes the grid behave as a vertical list; getSpanSize returns 1 for every
        // position.
        GridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(this, 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (languages.get(position) instanceof LanguageEntity) ? 1 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, which also drops any search filter that was still showing.
        this.refreshLanguageList();
    }

    public void refreshLanguageList() {

        languages.clear();
        // Walks from the last index down to 0, so entries appear in reverse array order; all five
        // arrays are read at the same index i.
        for (int i = CommonUtil.languageNames.length - 1; i >= 0; i--) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.languageNames[i]);
            languageEntity.setAlias(CommonUtil.languageAliases[i]);
            languageEntity.setCode(CommonUtil.languageCodes[i]);
            languageEntity.setReservedText(CommonUtil.languageLabels[i]);
            languageEntity.setSelected(false);
            languageEntity.setTag(CommonUtil.languageTags[i]);
            if (isAudio.equals("0")) {
                languages.add(languageEntity);
            } else {
                // With any isAudio other than "0", a language whose tag is empty at index i is
                // left out.
                if (!"".equals(CommonUtil.languageTags[i])) {
                    languages.add(languageEntity);
                }
            }

        }
        // Every entry whose alias equals the stored value is marked selected; if several match,
        // selectedLanguage ends as the last one.
        for (LanguageEntity languageEntity : languages) {
            if ("0".equals(type)) {
                if (languageEntity.getAlias().equals(ZZApplication.localeZhCnSecond)) {
                    languageEntity.setSelected(true);
                    selectedLanguage = languageEntity;
                } else {
                    languageEntity.setSelected(false);
                }
            } else {
                if (languageEntity.getAlias().equals(ZZApplication.localeEnUsSecond)) {
                    languageEntity.setSelected(true);
                    selectedLanguage = languageEntity;
                } else {
                    languageEntity.setSelected(false);
                }
            }

        }
        adapter.setItems(languages);
        adapter.notifyDataSetChanged();

    }


    public static String getType(SelectAudioLanguageActivity activity) {
        return activity.type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                // Back returns selectedLanguage the same way an item click does, writing its alias
                // and code into the static fields again.
                if ("0".equals(type)) {
                    ZZApplication.localeZhCnSecond = selectedLanguage.getAlias();
                    ZZApplication.langZhSecond = selectedLanguage.getCode();
                } else {
                    ZZApplication.localeEnUsSecond = selectedLanguage.getAlias();
                    ZZApplication.langEnSecond = selectedLanguage.getCode();
                }
                Intent intent = new Intent();
                intent.putExtra("code", selectedLanguage.getCode());
                intent.putExtra("name", selectedLanguage.getName());
                intent.putExtra("englishName", selectedLanguage.getAlias());
                intent.putExtra("asr", selectedLanguage.getTag());
                SelectAudioLanguageActivity.this.setResult(100, intent);
                finish();
                break;
            case R.id.btn_search:
                // Same filtering as the text watcher, run when the search button is pressed.
                String searchWords = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchWords)) {
                    languages.clear();
                    refreshLanguageList();
                } else {
                    languages.clear();
                    refreshLanguageList();
                    List<LanguageEntity> searchLanguages = new ArrayList<>();
                    for (LanguageEntity languageEntity : languages) {
                        if (languageEntity.getAlias().contains(searchWords) || languageEntity.getName().contains(searchWords)) {
                            searchLanguages.add(languageEntity);
                        }
                    }
                    languages.clear();
                    languages.addAll(searchLanguages);
                    adapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }

    }

}
