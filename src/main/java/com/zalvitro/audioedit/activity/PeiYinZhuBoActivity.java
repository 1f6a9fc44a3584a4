/*
 * Lets the user pick a voice-over host. onCreate wires a MultiTypeAdapter over the items list and
 * requests the host list; onSuccess fills items and keeps each host's raw JSON by id. The binder's
 * callbacks preview a host's sample through one shared Mp3Player, and choosing a host writes its
 * details to shared preferences and closes the screen. Play state lives in each ZhuBoEntity's
 * playing flag, which the adapter redraws from after each change. The player is prepared in
 * onCreate and released in onDestroy.
 */
package com.zalvitro.audioedit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.adapter.multitype.MultiTypeAdapter;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.entity.ZhuBoEntity;
import com.zalvitro.audioedit.util.entity.ZhuBoViewBinder;
import com.zalvitro.audioedit.util.mp3.Mp3Player;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择配音主播：列出主播，试听，选用后写入 PeiyinActivity 读取的设置
 */
public class PeiYinZhuBoActivity extends BaseActivity implements ZhuBoViewBinder.onItemClickListener {

    public SharedPreferencesSettings settings;
    public MultiTypeAdapter adapter;
    public List<ZhuBoEntity> items = new ArrayList<>();
    /**
     * Raw server object per host id, for the fields the entity does not hold (from, voice,
     * musicUrl, demoText); a repeated id keeps only the last object, while both rows stay in
     * items.
     */
    public Map<Integer, JSONObject> zhuboJson = new HashMap<>();
    public Mp3Player player;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peiyin_zhubo);
        ZZApplication.getInstance().addActivity(this);
        settings = new SharedPreferencesSettings(this);
        ((TextView) findViewById(R.id.tv_base_title)).setText(R.string.select_zhubo);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ZhuBoViewBinder binder = new ZhuBoViewBinder();
        binder.setItemClickListener(this);
        adapter = new MultiTypeAdapter();
        adapter.register(ZhuBoEntity.class, binder);
        // The adapter holds this same list, so rows added to items in onSuccess appear after
        // notifyDataSetChanged without another setItems.
        adapter.setItems(items);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        player = new Mp3Player();
        player.prepareMediaPlayer();
        // When the player calls back, every row is marked not playing and the list is redrawn.
        player.setCallBackListener(() -> {
            for (ZhuBoEntity entity : items) entity.setPlaying(false);
            adapter.notifyDataSetChanged();
        });
        DialogMaker.showProgress(this, getString(R.string.text_load));
        // The dialog stays up until onSuccess or BaseActivity.onFailure dismisses it.
        request(1);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Every request code fetches the same list with the arguments "1" and "100"; no other call
        // is made from this screen.
        return action.getAliPeiyinZhuboList("1", "100");
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissDialog();
        if (result == null) return;
        try {
            // A body without a data array throws here and leaves the list empty.
            JSONArray data = new JSONObject((String) result).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                ZhuBoEntity entity = new ZhuBoEntity();
                // id is read with getInt, so a host without a numeric id stops the loop; hosts
                // added before it stay in items but are not redrawn until the next notify call.
                entity.setId(obj.getInt("id"));
                entity.setName(obj.optString("name"));
                entity.setIntro(obj.optString("intro"));
                entity.setImageUrl(obj.optString("imageUrl"));
                entity.setAudioUrl(obj.optString("audioUrl"));
                zhuboJson.put(entity.getId(), obj);
                items.add(entity);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartPlay(ZhuBoEntity entity) {
        // Only one sample plays at a time: every other row is marked not playing before the new
        // URL starts, and the tapped row's flag is not changed here.
        for (ZhuBoEntity other : items) {
            if (other != entity) other.setPlaying(false);
        }
        player.playUrl(entity.getAudioUrl());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopPlay(ZhuBoEntity entity) {
        // Pausing leaves every row's flag as it is; the adapter only redraws.
        player.pause();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChangeZhubo(ZhuBoEntity entity) {
        // The map was filled in onSuccess under the same ids as items, so a listed host finds an
        // object here.
        JSONObject obj = zhuboJson.get(entity.getId());
        // Every key is written before finish, so the values are in place once this screen closes.
        settings.putInt("selectedZhuBoId", entity.getId());
        settings.putString("selectedZhuBoName", entity.getName());
        settings.putString("selectedZhuBoIntro", entity.getIntro());
        settings.putString("selectedZhuBoImageUrl", entity.getImageUrl());
        settings.putString("selectedZhuBoFrom", obj.optString("from"));
        settings.putString("selectedZhuBoVoice", obj.optString("voice"));
        settings.putString("selectedMusicUrl", obj.optString("musicUrl"));
        settings.putString("selectedDemoText", obj.optString("demoText"));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player that onCreate prepared.
        player.release();
    }
}
