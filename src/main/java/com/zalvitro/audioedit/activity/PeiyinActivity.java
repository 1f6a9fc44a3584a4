/*
 * Turns typed text into a synthesized audio clip through a chain of three steps. Tapping make
 * checks the text, swaps the readable pause markers for server tokens and submits request 101. A
 * successful reply gives a task id that starts request 102, and that reply's audio URL is
 * downloaded and passed, with the markers put back, to ResultTextActivity. Voice parameters live
 * in SharedPreferencesSettings under speech_rate, pitch_rate, volume and bgm_volume. The bottom
 * sheet edits copies of them held in fields and writes them back only on save, and a login is
 * required, by stored tokenid and userPhone, before a clip is made or the speaker is changed.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.network.download.DownLoadCallback;
import com.zalvitro.audioedit.util.network.download.DownloadManager;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.ActionSheetDialog;
import com.zalvitro.audioedit.widgets.DialogMaker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 配音页面
 */
public class PeiyinActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The editor whose trimmed text becomes the dubbing text; setupTextInput installs its filters
	 * and the watcher that keeps the counter label in step.
	 */
	public EditText contentEdit;
	public Button makeButton;

	public RelativeLayout leftBackLayout,soundSetLayout;
	public LinearLayout clearLayout,pauseLayout;

	public BottomSheetDialog soundSetDialog;

	public Button changeSpeakerButton;

	/**
	 * Slider positions edited in the sound sheet; these defaults match the fallbacks used whenever
	 * the values are read from settings.
	 */
	public int speechRate = 50;//快慢
	public int pitchRate = 50;//语调
	public int volume = 95;//音量
	public int bgmVolume = 20;//背景音乐音量

	public BottomSheetBehavior sheetBehavior;

	public TextView contentCountText;
	/**
	 * Used both as the LengthFilter cap and as the denominator of the counter label, e.g.
	 * "12/3000".
	 */
	public int maxTextLength = 3000;

	public ImageView leftIcon,headImage;
	public TextView speakerNameText,speakerIntroText,majorText,peiyinAppText;

	/**
	 * Request inputs captured on the make click and read later by doInBackground; dubText keeps
	 * the server token form until the download succeeds, taskId comes from the submit reply and
	 * resultAudioUrl from the query reply.
	 */
	public String dubText,musicUrl,speechRateValue,pitchValue,volumeValue,bgmVolumeValue,speakerId,taskId,resultAudioUrl;
	public SharedPreferencesSettings settings;

	public LinearLayout rightContainer;
	@Override
	@SuppressLint("WrongViewCast")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peiyin);
		ZZApplication.getInstance().addActivity(this);
		settings = new SharedPreferencesSettings(this);
		
		StatusBarCompat.setStatusBarColor(PeiyinActivity.this, getResources().getColor(R.color.de_title_bg));

		settings = new SharedPreferencesSettings(this);

		leftBackLayout=findViewById(R.id.rl_left_back);
		TextView titleText=findViewById(R.id.tv_base_title);

		leftIcon=findViewById(R.id.iv_left);
		leftIcon.setOnClickListener(this);
		leftBackLayout.setOnClickListener(this);

		changeSpeakerButton=findViewById(R.id.btn_change_zhubo);
		changeSpeakerButton.setOnClickListener(this);
		headImage=findViewById(R.id.iv_head);
		speakerNameText=findViewById(R.id.tv_zhubo_name);
		speakerIntroText=findViewById(R.id.tv_zhubo_intro);
		headImage.setOnClickListener(this);
		speakerNameText.setOnClickListener(this);
		speakerIntroText.setOnClickListener(this);

		soundSetLayout=findViewById(R.id.rl_sound_set);
		soundSetLayout.setOnClickListener(this);

		contentCountText=findViewById(R.id.tv_content_count);
		contentEdit=findViewById(R.id.mEditText);
		// Must run after contentEdit and contentCountText are found, since it installs filters on
		// the first and a watcher that writes to the second.
		setupTextInput();

		makeButton=findViewById(R.id.btn_make);
		makeButton.setOnClickListener(this);
		clearLayout=findViewById(R.id.ll_clear);
		pauseLayout=findViewById(R.id.ll_pause);
		clearLayout.setOnClickListener(this);
		pauseLayout.setOnClickListener(this);

		rightContainer=findViewById(R.id.ll_right_container);
		majorText=findViewById(R.id.tv_major);
		// setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
		// to be switched back on in the next line.
		majorText.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); //下划线
		majorText.getPaint().setAntiAlias(true);//抗锯齿

		peiyinAppText=findViewById(R.id.tv_peiyin_app);
		peiyinAppText.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); //下划线
		peiyinAppText.getPaint().setAntiAlias(true);//抗锯齿

		rightContainer.setOnClickListener(this);
		majorText.setOnClickListener(this);
		peiyinAppText.setOnClickListener(this);
	}

	/**
	 * Installs two input filters and a text watcher: the first filter rejects characters matching
	 * the emoji pattern, the second caps the text at maxTextLength, and the watcher refreshes the
	 * counter after each change.
	 */
	public void setupTextInput()
	{
		String emojiRegex="[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
		Pattern emoji = Pattern.compile(emojiRegex,Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		InputFilter emojiFilter = new InputFilter()
		{

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{

				// Only the text being inserted is scanned, not the existing content; if any
				// character matches, returning "" drops the whole insertion, so pasting "hello"
				// plus one matching symbol inserts nothing, while returning null keeps the input
				// as typed.
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find())
				{

					return "";
				}
				return null;
			}

		};
		// The emoji filter runs first, so rejected input never reaches the length cap.
		contentEdit.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxTextLength)});
		contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// The length read here is after both filters have run, so it never exceeds
				// maxTextLength; clearing the editor shows "0/3000".
				contentCountText.setText(getContentEdit(PeiyinActivity.this).getText().length()+"/"+maxTextLength);
			}
		});
	}

	/**
	 * Builds a fresh bottom sheet on every call; the caller shows it. The four values are reloaded
	 * from settings first, so slider moves that were closed without saving are discarded on the
	 * next open.
	 */
	public final void showSoundSettings()
	{
		View contentView = View.inflate(this, R.layout.bottomsheet_dialog_peiyin, null);
		ImageView closeIcon=(ImageView) contentView.findViewById(R.id.dialog_bottomsheet_manger);
		SeekBar musicSeek=(SeekBar) contentView.findViewById(R.id.sb_music);
		TextView musicVolumeValueText=(TextView) contentView.findViewById(R.id.tv_music_volume_value);

		SeekBar pitchSeek=(SeekBar) contentView.findViewById(R.id.sb_pitch);
		TextView pitchText=(TextView) contentView.findViewById(R.id.tv_pitch);

		SeekBar volumeSeek=(SeekBar) contentView.findViewById(R.id.sb_volume);
		TextView volumeText=(TextView) contentView.findViewById(R.id.tv_volume);

		SeekBar speedSeek=(SeekBar) contentView.findViewById(R.id.sb_speed);
		TextView speedText=(TextView) contentView.findViewById(R.id.tv_speed);

		Button saveButton = (Button) contentView.findViewById(R.id.btn_save);

		speechRate=settings.getInt("speech_rate", 50);
		pitchRate=settings.getInt("pitch_rate", 50);
		volume=settings.getInt("volume", 95);
		bgmVolume=settings.getInt("bgm_volume", 20);

		musicSeek.setProgress(bgmVolume);
		musicVolumeValueText.setText(String.valueOf(bgmVolume));

		pitchSeek.setProgress(pitchRate);
		// The pitch label is centred on zero: progress 50 shows 0, 20 shows -300 and 80 shows 300.
		pitchText.setText(String.valueOf(pitchRate*10 -500));

		volumeSeek.setProgress(volume);
		volumeText.setText(String.valueOf(volume));

		speedSeek.setProgress(speechRate);
		// progress / 10 is integer division, so the speed changes in 0.1 steps per ten positions:
		// 50 gives 5, then 0.5 + 0.5 = "1.0", shown as the normal label; 73 gives 7, then 0.7 +
		// 0.5 = "x1.2"; 0 gives "x0.5".
		String speed = String.format("%.1f", (float) ((float) ((float) (speechRate / 10) / 10.0) + 0.5));
		if (Double.parseDouble(speed) == 1){
			speedText.setText(getResources().getString(R.string.normal));
		}else {
			speedText.setText("x"+speed);
		}

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Persists the field values, which the slider listeners keep in step with the
				// bars, under the same keys read when the sheet opens and when a clip is made.
				getSettings(PeiyinActivity.this).putInt("speech_rate",getSpeechRate(PeiyinActivity.this));
				getSettings(PeiyinActivity.this).putInt("pitch_rate",getPitchRate(PeiyinActivity.this));
				getSettings(PeiyinActivity.this).putInt("volume",getVolume(PeiyinActivity.this));
				getSettings(PeiyinActivity.this).putInt("bgm_volume",getBgmVolume(PeiyinActivity.this));

				if(getSoundSetDialog(PeiyinActivity.this) != null)
				{
					getSoundSetDialog(PeiyinActivity.this).dismiss();
				}
			}
		});

		closeIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Closing leaves the fields changed but settings untouched; the next open reloads
				// from settings.
				if(getSoundSetDialog(PeiyinActivity.this) != null)
				{
					getSoundSetDialog(PeiyinActivity.this).dismiss();
				}
			}
		});
		Button defaultButton=contentView.findViewById(R.id.btn_default);
		defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting progress fires each bar's listener, so labels and fields follow; the
				// defaults are not stored until save is tapped.
				musicSeek.setProgress(20);
				pitchSeek.setProgress(50);
				volumeSeek.setProgress(95);
				speedSeek.setProgress(50);
			}
		});
		musicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
			{
				musicVolumeValueText.setText(String.valueOf(progress));
				// Only the in-memory field changes here; settings are written by the save button.
				setBgmVolume(PeiyinActivity.this, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		pitchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
			{
				pitchText.setText(String.valueOf(progress*10 -500));
				setPitchRate(PeiyinActivity.this, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar SeekBar, int progress, boolean b)
			{
				volumeText.setText(String.valueOf(progress));
				setVolume(PeiyinActivity.this, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
		speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar SeekBar, int progress, boolean b)
			{
				setSpeechRate(PeiyinActivity.this, progress);
				// Same speed mapping as when the sheet opens, so the label stays consistent while
				// dragging.
				String speed = String.format("%.1f", (float) ((float) ((float) (progress / 10) / 10.0) + 0.5));
				if (Double.parseDouble(speed) == 1){
					speedText.setText(getResources().getString(R.string.normal));
				}else {
					speedText.setText("x"+speed);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		soundSetDialog = new BottomSheetDialog(this, R.style.dialog_default_style);
		soundSetDialog.setContentView(contentView);
		soundSetDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

		// The behaviour belongs to the dialog's container, which becomes the parent of contentView
		// only after setContentView above, so this line must follow it.
		sheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
		sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

			}

			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// When the sheet is swiped fully down, the dialog is dismissed and the behaviour
				// reset to collapsed so it is not left in the hidden state.
				if (newState  == BottomSheetBehavior.STATE_HIDDEN){
					getSoundSetDialog(PeiyinActivity.this).dismiss();
					getSheetBehavior(PeiyinActivity.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
			}
		});

	}

	/**
	 * Opens the store listing for appId through a market URI; an empty appId returns without doing
	 * anything.
	 */
	public void openAppStore(String appId,String pkgName){
		try
		{
			if (TextUtils.isEmpty(appId))
				return;
			Uri uri = Uri.parse("market://details?id=" + appId);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// An empty package leaves the market intent open to any handler; a named one restricts
			// it to that store app.
			if (!TextUtils.isEmpty(pkgName)){
				intent.setPackage(pkgName);
			}
			// The new-task flag lets the store open as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Exception e)
		{
			// If starting the market intent throws, for instance when no app handles it, the
			// listing is opened as a web page instead, and only when some activity can resolve
			// that intent.
			try {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName="+appId));
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Downloads resultAudioUrl into the app's external files directory under
	 * ZZApplication.wavFileName; both outcomes close the progress dialog opened by the make click.
	 */
	public void downloadResultAudio()
	{
		DownloadManager downloadManager =  DownloadManager.getInstance
				(this,getExternalFilesDir(ZZApplication.wavFileName).getAbsolutePath());
		downloadManager.setDownLoadCallback(new DownLoadCallback()
		{
			@Override
			public void onFailure(String downid, String message)
			{
				super.onFailure(downid, message);
				// The downloader's message is shown as is, and the screen stays ready for another
				// attempt.
				Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
				DialogMaker.dismissDialog();
			}

			@Override
			public void onProgress(String downid, int received, int total)
			{
				super.onProgress(downid, received, total);
				String rate = "bytesWritten/totalSize="+received+"/"+total;

			}

			@Override
			public void onSuccess(String downid, String filePath)
			{
				super.onSuccess(downid, filePath);
				String result = "onSuccess="+downid+"/"+filePath;
				DialogMaker.dismissDialog();

				// Reverses the token swap done on the make click, so ResultTextActivity receives
				// the markers the user typed, e.g. "hi#!500ms#there" becomes "hi[停顿0.5秒]there".
				dubText=dubText.replace("#!200ms#","[停顿0.2秒]");
				dubText=dubText.replace("#!500ms#","[停顿0.5秒]");
				dubText=dubText.replace("#!1000ms#","[停顿1.0秒]");
				dubText=dubText.replace("#!2000ms#","[停顿2.0秒]");
				dubText=dubText.replace("#!2500ms#","[停顿2.5秒]");

				Intent intent=new Intent(PeiyinActivity.this,ResultTextActivity.class);
				intent.putExtra("audioFilePath",filePath);
				intent.putExtra("audioText",dubText);
				startActivity(intent);
			}
		});
		downloadManager.download(resultAudioUrl);
	}

	public final void startDownload()
	{
		downloadResultAudio();
	}

	/**
	 * Shows an introduction to the companion dubbing app and, on confirm, opens its listing in the
	 * store app chosen by ZZApplication.channel; an unrecognised channel passes "", so any market
	 * handler may open it.
	 */
	public final void showAppStoreDialog(final String appId)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("配音，实现文字转语音，拥有上百种音色，满足视频解说、直播配音、广告促销、地摊叫卖多种使用场景，让文字更加生动，为短视频创作者提供帮助的应用，快来体验吧");
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String app=appId;
				if("yingyongbao".equals(ZZApplication.channel))
				{
					openAppStore(app,"com.tencent.android.qqdownloader");
				}else if("huawei".equals(ZZApplication.channel)){
					openAppStore(app,"com.huawei.appmarket");
				}else if("honor".equals(ZZApplication.channel)){
					openAppStore(app,"com.hihonor.appmarket");
				}else if("vivo".equals(ZZApplication.channel)){
					openAppStore(app,"com.bbk.appstore");
				}else if("xiaomi".equals(ZZApplication.channel)){
					openAppStore(app,"com.xiaomi.market");
				}else if("oppo".equals(ZZApplication.channel)){
					openAppStore(app,"com.heytap.market");
				}else if("app360".equals(ZZApplication.channel)){
					openAppStore(app,"com.qihoo.appstore");
				}else{
					openAppStore(app,"");
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dialog.show();
	}

	/**
	 * Shown when submit returns a membership-related code, with the server's message; the positive
	 * button opens VipPayActivity, the neutral one only closes.
	 */
	public final void showVipDialog(String message){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dialog.setPositiveButton("充值会员", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent= new Intent(PeiyinActivity.this, VipPayActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();
	}


	/**
	 * Runs on every resume, so returning from the speaker picker updates the header.
	 * selectedDemoText is used once: it fills the editor and is then cleared, so later resumes do
	 * not overwrite the user's edits.
	 */
	public void refreshSpeakerInfo(){
		String demoText=settings.getString("selectedDemoText","");
		if (!TextUtils.isEmpty(demoText)){
			contentEdit.setText(demoText);
			settings.putString("selectedDemoText","");
		}

		// Fallback values shown until a speaker has been picked.
		String zhuboName=settings.getString("selectedZhuBoName","艾达");
		String zhuboIntro=settings.getString("selectedZhuBoIntro","标准男声");
		String zhuboHeadImageUrl=settings.getString("selectedZhuBoImageUrl","https://cdn.example/images/default_speaker.png");

		speakerNameText.setText(zhuboName);
		speakerIntroText.setText(zhuboIntro);
		Glide.with(this).load(zhuboHeadImageUrl).into(headImage);

	}

	@Override
	public void onResume(){
		super.onResume();
		refreshSpeakerInfo();
	}

	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException
	{
		switch( requestCode)
		{
			case 101://提交
				return action.peiYinMake(speakerId, dubText,speechRateValue,volumeValue,pitchValue,bgmVolumeValue,musicUrl,"");
			case 102://获取结果
				return action.peiYinMakeQueryById(taskId);
		}

		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result)
	{

		// Only non-null results are parsed.
		if(null != result )
		{
			switch(requestCode)
			{
				case 101://提交
				{
					String infoString = (String) result;
					try {
						JSONObject jo = new JSONObject(infoString);
						// getString also returns a numeric code as text, so both 200 and "200"
						// match; 356, 358 and 359 open the membership dialog, and any other code
						// shows the server message.
						String code = jo.getString("code");
						if("200".equals(code))
						{
							taskId = jo.getString("data");
							// Chains the query; the progress dialog stays open across both
							// requests and the download.
							request(102);
						}else if("356".equals(code) || "359".equals(code) || "358".equals(code)){
							DialogMaker.dismissDialog();
							showVipDialog(jo.getString("message"));
						}else{
							DialogMaker.dismissDialog();
							Toast.makeText(PeiyinActivity.this, jo.getString("message"),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						DialogMaker.dismissDialog();
						e.printStackTrace();
					}
					break;
				}
				case 102://获取结果
					try {
						String infoString = (String) result;
						JSONObject jo = new JSONObject(infoString);
						// Unlike the submit reply, the code is read with getInt here, so it must
						// be a number or a numeric string.
						if(jo.getInt("code") == 200)
						{
							JSONObject data = jo.getJSONObject("data");
							resultAudioUrl = data.getString("resultAudioUrl");
							// The progress dialog stays up, relabelled for the download stage; the
							// download callbacks close it.
							DialogMaker.updateMessage("保存配音中...");
							startDownload();
						}else{
							DialogMaker.dismissDialog();
							Toast.makeText(PeiyinActivity.this, jo.getString("message"),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A parse error or missing key closes the dialog without a message.
						DialogMaker.dismissDialog();
						e.printStackTrace();
					}
					break;
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int error, Object msg)
	{
		// Any failed request closes the progress dialog without showing a message.
		DialogMaker.dismissDialog();
	}

	@Override
	public void onClick(View v)
	{
		// Read on each click, so a login done on another screen counts without recreating this
		// one.
		String tokenId= settings.getString("tokenid", "");
		String userPhone= settings.getString("userPhone", "");
		switch(v.getId())
		{
			case R.id.iv_head:
			case R.id.tv_zhubo_name:
			case R.id.tv_zhubo_intro:
				// Throttles rapid repeated taps; a refused tap ends the click without doing
				// anything.
				if(!PreventDoubleClickUtil.isClickAllowed()){
					return;
				}
				// When logged in, tapping the speaker header does nothing here.
				if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)){
					Intent intent=new Intent(PeiyinActivity.this, LoginMainActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_change_zhubo:
				if(!PreventDoubleClickUtil.isClickAllowed()){
					return;
				}
				if (TextUtils.isEmpty(tokenId)
						|| TextUtils.isEmpty(userPhone))
				{
					Intent intent=new Intent(PeiyinActivity.this, LoginMainActivity.class);
					startActivity(intent);
				}
				else
				{
					// Switching speaker resets the four voice parameters, so the new speaker
					// starts from 50, 50, 95 and 20.
					settings.putInt("speech_rate", 50);
					settings.putInt("pitch_rate", 50);
					settings.putInt("volume", 95);
					settings.putInt("bgm_volume", 20);
					Intent intent= new Intent(PeiyinActivity.this, PeiYinZhuBoActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_make:
				if(!PreventDoubleClickUtil.isClickAllowed()){
					return;
				}
				// All request inputs are read from settings at this moment, so later changes do
				// not affect a submission in progress.
				dubText=contentEdit.getText().toString().trim();
				String modelType=""+settings.getString("selectedZhuBoFrom","ali");
				speakerId=""+settings.getInt("selectedZhuBoId",24);
				String speaker = settings.getString("selectedZhuBoVoice","aida");
				musicUrl=settings.getString("selectedMusicUrl","");
				speechRateValue=""+settings.getInt("speech_rate",50);
				pitchValue=""+settings.getInt("pitch_rate",50);
				volumeValue=""+settings.getInt("volume",95);
				bgmVolumeValue=""+settings.getInt("bgm_volume",20);

				if(TextUtils.isEmpty(dubText))
				{
					dubText="";
				}
				// Counted after trimming and with markers included; four characters are rejected,
				// five pass.
				if(dubText.length() < 5)
				{
					Toast.makeText(this,"配音内容长度需多于5个字",Toast.LENGTH_SHORT).show();
					return;
				}
				// Rejects text made only of pause markers and spaces, e.g. "[停顿0.5秒] [停顿1.0秒]"
				// passes the length test but is empty once the markers are removed.
				if(TextUtils.isEmpty(dubText.replace("[停顿0.2秒]","")
						.replace("[停顿0.5秒]","")
						.replace("[停顿1.0秒]","")
						.replace("[停顿2.0秒]","")
						.replace("[停顿2.5秒]","")
						.trim()))
				{
					Toast.makeText(this,"配音内容不能只有停顿",Toast.LENGTH_SHORT).show();
					return;
				}
				// Replaces the readable markers with the tokens sent to the server; the download
				// success handler turns them back.
				dubText=dubText.replace("[停顿0.2秒]","#!200ms#");
				dubText=dubText.replace("[停顿0.5秒]","#!500ms#");
				dubText=dubText.replace("[停顿1.0秒]","#!1000ms#");
				dubText=dubText.replace("[停顿2.0秒]","#!2000ms#");
				dubText=dubText.replace("[停顿2.5秒]","#!2500ms#");

				// Validation and conversion run before the login check, so a logged-out user sees
				// text errors before being sent to the login screen.
				if (TextUtils.isEmpty(tokenId)|| TextUtils.isEmpty(userPhone))
				{
					Intent intent=new Intent(PeiyinActivity.this, LoginMainActivity.class);
					startActivity(intent);
				}
				else
				{
					DialogMaker.showCancelableProgress(this,getResources().getString(R.string.peiyin_load),false);
					request(101);
				}
				break;
			case R.id.rl_sound_set:
			{
				if(!PreventDoubleClickUtil.isClickAllowed()){
					return;
				}
				// A new dialog is built on each tap and replaces the previous reference.
				showSoundSettings();
				if (soundSetDialog != null){
					soundSetDialog.show();
				}
				break;
			}
			case R.id.rl_left_back:
			case R.id.iv_left:
				PeiyinActivity.this.finish();
				break;
			case R.id.ll_clear:
				if(!PreventDoubleClickUtil.isClickAllowed()){
					return;
				}
				// Clearing fires the watcher, so the counter drops to "0/3000".
				contentEdit.setText("");
				break;
			case R.id.tv_major:
			case R.id.tv_peiyin_app:
			case R.id.ll_right_container:
				showAppStoreDialog("com.zalvitro2022.androidpeiyin");
				break;
			case R.id.ll_pause:
				if(!PreventDoubleClickUtil.isClickAllowed()){
					return;
				}
				// Each item inserts a pause marker at the cursor; make turns these markers into
				// server tokens.
				ActionSheetDialog dialog=new ActionSheetDialog(PeiyinActivity.this);
				dialog.build();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.addSheetItem("停顿0.2s",
						ActionSheetDialog.SheetItemColor.customBlack,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								// With a range selected, the marker goes in at its start and the
								// selected text is kept.
								int cursorPosition = getContentEdit(PeiyinActivity.this).getSelectionStart();
								getContentEdit(PeiyinActivity.this).getText().insert(cursorPosition, "[停顿0.2秒]");
							}
						});
				dialog.addSheetItem("停顿0.5s",
						ActionSheetDialog.SheetItemColor.customBlack,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								int cursorPosition = getContentEdit(PeiyinActivity.this).getSelectionStart();
								getContentEdit(PeiyinActivity.this).getText().insert(cursorPosition, "[停顿0.5秒]");
							}
						});
				dialog.addSheetItem("停顿1.0s",
						ActionSheetDialog.SheetItemColor.customBlack,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								int cursorPosition = getContentEdit(PeiyinActivity.this).getSelectionStart();
								getContentEdit(PeiyinActivity.this).getText().insert(cursorPosition, "[停顿1.0秒]");
							}
						});
				dialog.addSheetItem("停顿2.0s",
						ActionSheetDialog.SheetItemColor.customBlack,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								int cursorPosition = getContentEdit(PeiyinActivity.this).getSelectionStart();
								getContentEdit(PeiyinActivity.this).getText().insert(cursorPosition, "[停顿2.0秒]");
							}
						});
				dialog.addSheetItem("停顿2.5s",
						ActionSheetDialog.SheetItemColor.customBlack,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								int cursorPosition = getContentEdit(PeiyinActivity.this).getSelectionStart();
								getContentEdit(PeiyinActivity.this).getText().insert(cursorPosition, "[停顿2.5秒]");
							}
						});
				dialog.show();
				break;
		}

	}

	/**
	 * Static accessors that the anonymous listeners use to reach the fields; each setter returns
	 * the value it stored.
	 */
	public static BottomSheetDialog getSoundSetDialog(PeiyinActivity peiyinActivity) {
		return peiyinActivity.soundSetDialog;
	}

	public static BottomSheetBehavior getSheetBehavior(PeiyinActivity peiyinActivity) {
		return peiyinActivity.sheetBehavior;
	}

	public static EditText getContentEdit(PeiyinActivity peiyinActivity) {
		return peiyinActivity.contentEdit;
	}

	public static TextView getContentCountText(PeiyinActivity peiyinActivity) {
		return peiyinActivity.contentCountText;
	}

	public static int getSpeechRate(PeiyinActivity peiyinActivity) {
		return peiyinActivity.speechRate;
	}

	public static int setSpeechRate(PeiyinActivity peiyinActivity, int speechRate) {
		peiyinActivity.speechRate = speechRate;
		return speechRate;
	}

	public static int getPitchRate(PeiyinActivity peiyinActivity) {
		return peiyinActivity.pitchRate;
	}

	public static int setPitchRate(PeiyinActivity peiyinActivity, int pitchRate) {
		peiyinActivity.pitchRate = pitchRate;
		return pitchRate;
	}

	public static int getVolume(PeiyinActivity peiyinActivity){
		return peiyinActivity.volume;
	}
	public static int setVolume(PeiyinActivity peiyinActivity, int volume) {
		peiyinActivity.volume = volume;
		return volume;
	}

	public static int getBgmVolume(PeiyinActivity peiyinActivity) {
		return peiyinActivity.bgmVolume;
	}

	public static int setBgmVolume(PeiyinActivity peiyinActivity, int bgmVolume) {
		peiyinActivity.bgmVolume = bgmVolume;
		return bgmVolume;
	}
	public static SharedPreferencesSettings getSettings(PeiyinActivity peiyinActivity) {
		return peiyinActivity.settings;
	}
	
	
}
