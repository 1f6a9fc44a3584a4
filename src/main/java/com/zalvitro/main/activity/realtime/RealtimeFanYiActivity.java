/*
 * Runs the speech-to-text translation screen: it records speech, shows live transcription from the
 * AAI speech SDK, and sends the text to a translation action whose first result is shown. Starting
 * a recording is a fixed chain: a login check, the RECORD_AUDIO permission, a local usage quota, a
 * temporary-token request (code 98), a pre-start check (99), and then the SDK recognition task.
 * SDK callbacks on worker threads store each recognised piece in resMap, which buildMessage joins
 * for the live text box. The finish button stops recording, appends that text to the source view,
 * translates it (80) and later submits the recording duration (100). Language choices live in
 * static ZZApplication fields shared with the language picker.
 */
package com.zalvitro.main.activity.realtime;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.utils.EncodeUtils;
import com.tencent.aai.AAIClient;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.view.Chronometer;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.util.AES;
import com.zalvitro.main.util.CommonUtil;
import com.zalvitro.main.util.FileUtils;
import com.zalvitro.main.util.PreventDoubleClickUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.TTSUtil;
import com.zalvitro.main.util.entity.LanguageEntity;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.VoicePlayerDialog;
import com.zalvitro.main.widgets.WaveView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All clicks go through onClick, except the finish button, which has its own listener; network
 * work is dispatched by integer request code through doInBackground and onSuccess.
 */
public class RealtimeFanYiActivity extends BaseActivity implements View.OnClickListener {
	private final int mRequestCode = 9;
	// 分类
	private String categoryStr = "";
	private LinearLayout ll_select_src, ll_select_dst;
	private TextView tv_show_result;
	private TextView tv_src, tv_dst;
	private ImageView iv_back, ic_yellow_clean;
	private SharedPreferencesSettings sps;

	private ImageView ic_fanyi_result_delete;
	private ImageView ic_copy;
	private ImageView ic_share;
	private RelativeLayout rl_left_back;
	private DBCountHelper dbCountHelper;
	private TextView et_src;
	private ImageView tv_speek_dst;
	private EditText et_recog_result;

	private String strSrc = "";
	private String strFrom = "";
	private String strTo = "";
	private TextView text_exchange_lang_text_view;
	private TextView tv_current_language;
	private ImageView ic_collect;
	private String mp3Url = "";
	private TTSUtil ttsUtil;

	// 实时翻译。语音识别相关的全局变量
	private View ll_recording;
	private View ll_not_recording;
	private ImageView iv_start_audio;
	private TextView tv_cancel_record;
	private ImageView dialog_bottomsheet_manger;
	private WaveView wave_view;
	private Chronometer chronometer_record_time;
	public static final String apppId = "0000000000";
	public static final int projectId = 0; // 非必填

	/**
	 * Both timestamps use SystemClock.elapsedRealtime() in milliseconds. The start button sets the
	 * start time, and stopping sets the end time. Their difference is submitted as the usage
	 * duration under request code 100.
	 */
	long asrRealtimeStartTime = 0;
	long asrRealtimeEndTime = 0;

	/**
	 * Binds the views and click handlers, then calls initLang so the language labels and the asr
	 * engine value are set before the user can start recording.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_audio_text_new);
		ZZApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(RealtimeFanYiActivity.this, getResources().getColor(R.color.de_title_bg));
		sps = new SharedPreferencesSettings(RealtimeFanYiActivity.this);
		dbCountHelper = new DBCountHelper(RealtimeFanYiActivity.this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
		ic_yellow_clean = (ImageView) findViewById(R.id.ic_yellow_clean);
		iv_back.setOnClickListener(this);
		rl_left_back.setOnClickListener(this);
		ic_yellow_clean.setOnClickListener(this);
		ttsUtil = new TTSUtil(RealtimeFanYiActivity.this);
		tv_current_language = (TextView) findViewById(R.id.tv_current_language);
		text_exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
		text_exchange_lang_text_view.setOnClickListener(this);
		ic_copy = (ImageView) findViewById(R.id.ic_copy);
		ic_copy.setOnClickListener(this);
		ic_share = (ImageView) findViewById(R.id.ic_share);
		ic_share.setOnClickListener(this);
		ic_fanyi_result_delete = (ImageView) findViewById(R.id.ic_fanyi_result_delete);
		ic_fanyi_result_delete.setOnClickListener(this);
		ll_select_src = (LinearLayout) findViewById(R.id.ll_select_src);
		ll_select_dst = (LinearLayout) findViewById(R.id.ll_select_dst);
		ll_select_src.setOnClickListener(RealtimeFanYiActivity.this);
		ll_select_dst.setOnClickListener(RealtimeFanYiActivity.this);
		tv_src = (TextView) findViewById(R.id.tv_src);
		tv_dst = (TextView) findViewById(R.id.tv_dst);
		tv_show_result = (TextView) findViewById(R.id.tv_show_result);
		tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_src = (TextView) findViewById(R.id.et_src);
		et_src.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_speek_dst = (ImageView) findViewById(R.id.tv_speek_dst);
		tv_speek_dst.setOnClickListener(this);
		ic_collect = (ImageView) findViewById(R.id.ic_collect);
		ic_collect.setOnClickListener(this);
		// 语言初始化
		initLang();


		// 实时翻译。语音识别相关的控件控初始化，以及事件处理
		ll_recording = findViewById(R.id.ll_recording);
		ll_not_recording = findViewById(R.id.ll_not_recording);
		iv_start_audio = (ImageView) findViewById(R.id.iv_start_audio);
		iv_start_audio.setOnClickListener(this);
		tv_cancel_record = (TextView) findViewById(R.id.tv_cancel_record);
		tv_cancel_record.setOnClickListener(this);
		dialog_bottomsheet_manger = (ImageView) findViewById(R.id.dialog_bottomsheet_manger);
		dialog_bottomsheet_manger.setOnClickListener(this);
		wave_view = (WaveView) findViewById(R.id.wave_view);

		chronometer_record_time = (Chronometer) findViewById(R.id.chronometer_record_time);
		et_recog_result = (EditText) findViewById(R.id.et_recog_result);
		RelativeLayout rl_finish_button = (RelativeLayout)findViewById(R.id.rl_finish_button);
		// Finish button: stops recording, copies the live transcript into the source text, and
		// translates it.
		rl_finish_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击完成按钮之后，先关闭录音
				isRecording = true;
				// isRecording is forced to true first, so this call always takes its stop branch,
				// whatever the SDK state listener last reported. It is then reset to false so the
				// next start takes the start branch.
				doStartOrStopRecordAndRecognize();
				isRecording = false;
				changeUIShowByRecordStatus(false);
				String tmpData = et_recog_result.getText().toString().trim();
		        // The recording has already stopped when an empty transcript returns here, so the
		        // duration is not submitted for that session.
		        if(TextUtils.isEmpty(tmpData)){
					Toast.makeText(RealtimeFanYiActivity.this, "文本不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// The new text is appended to any earlier source text with no separator: "Hello."
				// plus "world" becomes "Hello.world". The whole combined text is what gets
				// translated.
				String final_res = et_src.getText().toString().trim()+ tmpData;
				et_src.setText(final_res);
				strSrc = et_src.getText().toString().trim();
				// 需要翻译的文本为空,则Toast提示
				if (TextUtils.isEmpty(strSrc)) {
					Toast.makeText(RealtimeFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// 语言类型左
				strFrom = ZZApplication.leftBDLanguageTypeAudio;
				// 语言类型右
				strTo = ZZApplication.rightBDLanguageTypeAudio;
				DialogMaker.showProgressDialog(RealtimeFanYiActivity.this, getResources().getString(R.string.fanyi_loading),false);
				// 翻译
				request(80);
				// The duration is submitted about one second after the translation request, using
				// asrRealtimeEndTime. The stop call above set that value synchronously, because
				// runOnUiThread runs its action at once when it is called from the UI thread.
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 提交使用时长
						request(100);
					}
				}, 1000);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The TTS release and the recognition client release each sit in their own try, so a
		// failure in one does not skip the other.
		try {
			//关闭TTS播放语音及退出释放TTS资源,如果有新的需求,在使用播放语音则需要重新调用初始化方法
			ttsUtil.onRelaseSpeek();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 释放实时语音识别客户端
			if (aaiClient != null) {
				aaiClient.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Stores the URL in mp3Url, which downloadFile reads, so the field must be set before the
	 * download starts.
	 */
	private void playMusic(String currentUrl) {
		mp3Url = currentUrl;
		downloadFile();
	}

	/**
	 * Finds the entities for the current left and right languages in the CommonUtil tables and
	 * shows their Chinese or English names, depending on ZZApplication.languageType ("0" selects
	 * Chinese). It also sets asr from the left language when that language has a non-empty ASR
	 * value; otherwise asr keeps its previous value.
	 */
	private void initLang() {
		List<LanguageEntity> languageEntities = new ArrayList<LanguageEntity>();
		boolean flag = "0".equals(ZZApplication.languageType);
		LanguageEntity srcLanguageEntity = null;
		LanguageEntity dstLanguageEntity = null;
		// The four CommonUtil arrays are read in parallel by index, so they must have the same
		// length. The loop runs from the last index down, so if two entries share an English name,
		// the one with the lowest index is assigned last and wins.
		for (int i = CommonUtil.transferZHLanguages.length - 1; i >= 0; i--) {
			LanguageEntity languageEntity = new LanguageEntity();
			languageEntity.setName(CommonUtil.transferZHLanguages[i]);
			languageEntity.setEnglishName(CommonUtil.transferLanguages[i]);
			languageEntity.setCode(CommonUtil.transferBDLanguages[i]);
			languageEntity.setSelected(false);
			languageEntity.setAudioTencentASR(CommonUtil.asrLanguages[i]);	//实时翻译用的
			languageEntities.add(languageEntity);
			if(languageEntity.getEnglishName().equals(ZZApplication.rightLanguageTypeAudio)) {
				dstLanguageEntity = languageEntity;
			}

			if(languageEntity.getEnglishName().equals(ZZApplication.leftLanguageTypeAudio)) {
				srcLanguageEntity = languageEntity;
				String retAsr = languageEntity.getAudioTencentASR();
				if(!TextUtils.isEmpty(retAsr)){
					asr = retAsr;
				}
			}

		}
		// Both entities must have been found by English name; if the left or right value matches
		// no table entry, the matching variable stays null and setText on it throws.
		if (flag) {
			tv_src.setText(srcLanguageEntity.getName());
			tv_dst.setText(dstLanguageEntity.getName());
		} else {
			tv_src.setText(srcLanguageEntity.getEnglishName());
			tv_dst.setText(dstLanguageEntity.getEnglishName());
		}
		doSpeekButtonShowHide();
	}

	/**
	 * Shows the speak button only when the TTS helper reports voice support for the current
	 * right-hand language, so it must be called again whenever that language changes.
	 */
	public void doSpeekButtonShowHide(){
		boolean isShowSpeekButton = ttsUtil.isSupportVoiceBaiduByLanguage(ZZApplication.rightLanguageTypeAudio);
		if(isShowSpeekButton){
			tv_speek_dst.setVisibility(View.VISIBLE);
		}else{
			tv_speek_dst.setVisibility(View.GONE);
		}
	}


	/**
	 * 点击清空输入内容和翻译结果内容
	 */
	public void clearInputAndResult() {
		// 转写结果
		et_src.setText("");
		// 翻译结果
		tv_show_result.setText("");
	}

	/**
	 * Reads the login token and phone once per click. Recording and translating require both to be
	 * non-empty; if either is missing, the login screen opens instead.
	 */
	@Override
	public void onClick(View v) {
		String tokenid = sps.getPreferenceValue("tokenid", "");
		String userPhone = sps.getPreferenceValue("userPhone", "");
		switch (v.getId()) {
			// 开始录音
			case R.id.iv_start_audio:
				if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					startActivity(new Intent(RealtimeFanYiActivity.this, LoginMainActivity.class));
				} else {
					// On API 23 and later the runtime permission flow runs first, and
					// doPassPermission only follows once access is granted. Older versions go
					// straight to doPassPermission.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// 动态申请录音权限
						doRequestPermission();
					} else {
						doPassPermission();
					}
				}
				break;
			//删除录音
			case R.id.tv_cancel_record:
			case R.id.dialog_bottomsheet_manger:
				//取消录音，需要同时取消录音识别
				cancelRecognize();
				// Cancelling drops the session completely: the elapsed offset, the stored
				// fragments and the live text are all cleared, and the idle layout comes back.
				// Nothing is copied into the source text.
				escapeTime = 0;
				synchronized (resMap) {
					resMap.clear();
				}
				et_recog_result.setText("");
				changeUIShowByRecordStatus(false);
				break;
			case R.id.iv_back:
			case R.id.rl_left_back:
				finish();
				break;
			case R.id.ic_yellow_clean:
				// 清空输入框和回显框
				onClearClick();
				break;
			case R.id.ic_copy:
				// The copy text is the source, a dashed separator line, and the result. A toast is
				// shown instead only when both parts are empty; if just one is empty, the
				// separator is still copied.
				String fanyiResult = et_src.getText().toString().trim()+"\n----------------------------------\n"+ tv_show_result.getText().toString().trim()+"\n";
				if (TextUtils.isEmpty(et_src.getText().toString().trim()) && TextUtils.isEmpty(tv_show_result.getText().toString().trim())) {
					Toast.makeText(RealtimeFanYiActivity.this, "没有可复制的内容", Toast.LENGTH_SHORT).show();
				} else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Label", fanyiResult);
					clipboard.setPrimaryClip(clip);
					Toast.makeText(RealtimeFanYiActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ic_fanyi_result_delete:
				tv_show_result.setText("");
				break;
			case R.id.ic_share:
				String shareContent = et_src.getText().toString().trim()+"\n----------------------------------\n"+ tv_show_result.getText().toString().trim()+"\n";
				doShare(shareContent);
				break;
			case R.id.text_exchange_lang_text_view:
				// 点击交换按钮,语言类型左
				String temp_lang_1 = ZZApplication.leftLanguageTypeAudio;
				// Swaps the display and translation codes of the left and right languages in the
				// shared static fields. initLang then re-derives the labels, the asr engine value
				// (from the new left language) and the speak button, and strFrom and strTo take
				// the swapped codes.
				String temp_lang_2 = ZZApplication.leftBDLanguageTypeAudio;
				ZZApplication.leftLanguageTypeAudio = ZZApplication.rightLanguageTypeAudio;
				ZZApplication.leftBDLanguageTypeAudio = ZZApplication.rightBDLanguageTypeAudio;
				ZZApplication.rightLanguageTypeAudio = temp_lang_1;
				ZZApplication.rightBDLanguageTypeAudio = temp_lang_2;
				initLang();
				strFrom = ZZApplication.leftBDLanguageTypeAudio;
				// 语言类型右
				strTo = ZZApplication.rightBDLanguageTypeAudio;
				break;
			case R.id.ll_clear:
				clearInputAndResult();
				break;
			case R.id.ll_select_src:
				Intent srcIntent = new Intent(RealtimeFanYiActivity.this, SelectAudioLanguageActivity.class);
				srcIntent.putExtra("type", "0");
				srcIntent.putExtra("isAudio", "1");
				startActivityForResult(srcIntent, 0);
				break;
			case R.id.ll_select_dst:
				Intent dstIntent = new Intent(RealtimeFanYiActivity.this, SelectAudioLanguageActivity.class);
                dstIntent.putExtra("type", "1");
                dstIntent.putExtra("isAudio", "1");
                startActivityForResult(dstIntent, 1);
				break;
			case R.id.tv_speek_dst:
				String txt2 = tv_show_result.getText().toString();
				if (TextUtils.isEmpty(txt2)) {
					Toast.makeText(RealtimeFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
				} else {
					if (PreventDoubleClickUtil.noDoubleClick()) {
						// Builds the speech request URL from the voice code for the right language
						// and the URL-encoded result text. noDoubleClick stops quick repeat taps
						// from starting several downloads.
						String actionUrl2 = "https://fanyi.baidu.com/gettts?lan=" + CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageTypeAudio) + "&spd=3&source=web&text=" + EncodeUtils.urlEncode(txt2, "utf-8");
						Log.e("xxx", "txt2===>" + actionUrl2);
						playMusic(actionUrl2);
					}
				}
				break;
			case R.id.tv_speek_src:
				String txt1 = et_src.getText().toString();
				if (TextUtils.isEmpty(txt1)) {
					Toast.makeText(RealtimeFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
				} else {
					if (PreventDoubleClickUtil.noDoubleClick()) {
						String actionUrl1 = "https://fanyi.baidu.com/gettts?spd=3&source=web&lan=" + CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageTypeAudio) + "&text=" + EncodeUtils.urlEncode(txt1, "utf-8");
						Log.e("xxx", "txt1===>" + actionUrl1);
						playMusic(actionUrl1);
					}
				}
				break;
			case R.id.tv_translate:
				strSrc = et_src.getText().toString().trim();
				// 需要翻译的文本为空,则Toast提示
				if (TextUtils.isEmpty(strSrc)) {
					Toast.makeText(RealtimeFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
					startActivity(new Intent(RealtimeFanYiActivity.this, LoginMainActivity.class));
				} else {
					if (ZZApplication.isShowAd) {
						if (!dbCountHelper.isExists(userPhone)) {
							dbCountHelper.insert(userPhone);
						}
						// Each attempt adds one to the per-phone counter stored in the local
						// database. The stored value must be a decimal string, because
						// Integer.parseInt throws on anything else. Example: a stored "2" becomes
						// "3", and 3 > 2, so the third and later attempts need vipState "1".
						String countRet = dbCountHelper.getAudioFanYiCount(userPhone);
						countRet = String.valueOf(Integer.parseInt(countRet) + 1);
						dbCountHelper.updateAudioFanYiCount(userPhone, countRet);
						if (Integer.parseInt(countRet) > 2) {
							if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
								// 语言类型左
								strFrom = ZZApplication.leftBDLanguageTypeAudio;
								// 语言类型右
								strTo = ZZApplication.rightBDLanguageTypeAudio;
								request(80);
							} else {
								showNormalDialog2("开通VIP会员，解锁功能");
							}
						} else {
							// 语言类型左
							strFrom = ZZApplication.leftBDLanguageTypeAudio;
							// 语言类型右
							strTo = ZZApplication.rightBDLanguageTypeAudio;
							request(80);
						}
					} else {
						// 语言类型左
						strFrom = ZZApplication.leftBDLanguageTypeAudio;
						// 语言类型右
						strTo = ZZApplication.rightBDLanguageTypeAudio;
						request(80);
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Switches between the recording layout and the idle layout; true shows the recording layout.
	 */
	public void changeUIShowByRecordStatus(boolean isVisible) {
		if (isVisible) {
			ll_recording.setVisibility(View.VISIBLE);
			ll_not_recording.setVisibility(View.GONE);
		} else {
			ll_recording.setVisibility(View.GONE);
			ll_not_recording.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Writes the text to a new .txt file named by the current millisecond timestamp, in a folder
	 * named by ZZApplication.platSign under the app's external files directory, and then shares
	 * that file. Example: at time 1700000000000 the file is 1700000000000.txt.
	 */
	public void doShare(String str) {
		String intialString = str;
		FileUtils fu = new FileUtils();
		// 以当前时间戳作为文件名
		String fileName = System.currentTimeMillis() + "";
		String tmpFileName = fileName + ".txt";
		String fileWritePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + ZZApplication.platSign;
		fu.mkdir(fileWritePath);
		fu.createFile(fileWritePath, tmpFileName);
		fu.writeFile(fileWritePath, tmpFileName, intialString, false);
		shareFile(fileWritePath + File.separator + tmpFileName);

	}

	private void shareFile(String filePath) {
		File file = new File(filePath);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this,
					this.getPackageName() + ".provider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("text/plain");
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, "分享到"));
	}

	/**
	 * Shows a dialog that cannot be dismissed by tapping outside it; the positive button opens the
	 * VIP payment screen, and the negative button only closes the dialog.
	 */
	private void showNormalDialog2(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RealtimeFanYiActivity.this);
		builder.setTitle("提示");
		builder.setMessage(message);
		// 不可取消
		builder.setCancelable(false);
		builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(RealtimeFanYiActivity.this, VipPayActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// 显示
		builder.show();
	}

	/**
	 * Handles two kinds of results: the permission library's return from the settings page (1001),
	 * and picker results where request code 0 is the source language and 1 is the target language.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code given to EasyPermission in doRequestPermission; it is forwarded
		// so the library can re-check the permission after the user comes back from the app
		// settings page.
		if(requestCode == 1001){
			EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		// A null Intent (for example, a picker closed without a choice) leaves the labels, asr and
		// speak button unchanged.
		if(data==null){
			return;
		}
		try{
			String retCode = data.getStringExtra("code");
			String retChineseName = data.getStringExtra("name");
			String retEnglishName = data.getStringExtra("englishName");
			String retAsr = data.getStringExtra("asr");
			Log.e("xxx", "onActivityResult.retAsr=" + retAsr);
			Log.e("xxx", "onActivityResult.englishName=" + retEnglishName);
			switch (requestCode) {
				// 请求码为0,处理输入框左侧的语言选择结果
				case 0: {
					// Only the source selection changes asr, the engine model used for the next
					// recording. The current session is not affected.
					if(!TextUtils.isEmpty(retAsr)){
						asr = retAsr;
					}
					if ("0".equals(ZZApplication.languageType)) {
						tv_src.setText(retChineseName);
					} else {
						tv_src.setText(retEnglishName);
					}
				}
				break;
				// 请求码为1,处理输入框右侧的语言选择结果
				case 1: {
					if ("0".equals(ZZApplication.languageType)) {
						tv_dst.setText(retChineseName);
					} else {
						tv_dst.setText(retEnglishName);
					}
					// Choosing a new target language re-translates the existing source text right
					// away, but only when the user is logged in and the text is not empty. Each
					// such re-translation uses the same counter and VIP rule as the translate
					// button.
					String tokenid = sps.getPreferenceValue("tokenid", "");
					String userPhone = sps.getPreferenceValue("userPhone", "");
					if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
						strSrc = et_src.getText().toString().trim();
						// 需要翻译的文本为空则不翻译
						if (TextUtils.isEmpty(strSrc)) {
							break;
						} else {
							if (ZZApplication.isShowAd) {
								if (!dbCountHelper.isExists(userPhone)) {
									dbCountHelper.insert(userPhone);
								}
								String countRet = dbCountHelper.getAudioFanYiCount(userPhone);
								countRet = String.valueOf(Integer.parseInt(countRet) + 1);
								dbCountHelper.updateAudioFanYiCount(userPhone, countRet);
								if (Integer.parseInt(countRet) > 2) {
									if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
										// 语言类型左
										strFrom = ZZApplication.leftBDLanguageTypeAudio;
										// 语言类型右
										strTo = ZZApplication.rightBDLanguageTypeAudio;
										request(80);
									} else {
										showNormalDialog2("开通VIP会员，解锁功能");
									}
								} else {
									// 语言类型左
									strFrom = ZZApplication.leftBDLanguageTypeAudio;
									// 语言类型右
									strTo = ZZApplication.rightBDLanguageTypeAudio;
									request(80);
								}
							} else {
								// 语言类型左
								strFrom = ZZApplication.leftBDLanguageTypeAudio;
								// 语言类型右
								strTo = ZZApplication.rightBDLanguageTypeAudio;
								request(80);
							}
						}
					}
				}
				break;
			}
			// Runs after either picker result, because the target language, and with it the speak
			// button's visibility, may have changed.
			doSpeekButtonShowHide();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * An empty vipState counts as "0". Any other value, not only "1", returns true.
	 */
	public boolean isVip() {
		String vipState = sps.getPreferenceValue("vipState", "");
		if (TextUtils.isEmpty(vipState)) {
			vipState = "0";
		}
		return !"0".equals(vipState);
	}

	/**
	 * Maps each request code to one action call and returns that call's result. Codes without a
	 * case return null, which onSuccess ignores.
	 */
	@Override
	public Object doInBackground(int requestCode, String action) throws HttpException {
		Object ret = null;
		switch (requestCode) {
			//获取临时的token和密钥
			case 98:
				ret = this.action.getTencentFederationToken();
				break;
			// 开始实时识别前的校验
			case 99:
				ret = this.action.checkBeforeAsrRealtime();
				break;
			// 翻译
			case 80:
				ret = this.action.translateText(strSrc, strFrom, strTo);
				break;
			case 100:
				// 提交使用时长
				String  asrRealtimeTime = String.valueOf(asrRealtimeEndTime - asrRealtimeStartTime);
				// The duration is sent as a decimal string of milliseconds: a start of 10000 and
				// an end of 42500 gives "32500".
				ret = this.action.asrRealtimeResultSubmit(asrRealtimeTime);
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Closes the progress dialog first, then parses the result as a JSON string. It expects an
	 * integer "code", with 200 meaning success, and a "message" to show on other codes.
	 */
	@Override
	public void onSuccess(int requestCode, Object result) {
		DialogMaker.dismissProgressDialog();
		if (result != null) {
			String jsonString = (String) result;
			switch (requestCode) {
				case 80: {
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							String str = jsonObject.getString("data");
							String respTmp = str;
							// On success, "data" is itself a JSON string that is parsed a second
							// time, to get either "error_code" with "error_msg", or
							// "trans_result".
							JSONObject jsonObjectRep = new JSONObject(respTmp);
							if (jsonObjectRep.has("error_code")) {
								// 翻译接口返回错误
								String err_msg = jsonObjectRep.getString("error_msg");
								Toast.makeText(this, err_msg + "", Toast.LENGTH_SHORT).show();
							}
							if (jsonObjectRep.has("trans_result")) {
								JSONArray jsonArray = jsonObjectRep.getJSONArray("trans_result");
								// Only the first element of trans_result is used, and only its
								// "dst" text is shown. Example: data
								// {"trans_result":[{"src":"你好","dst":"Hello"}]} shows "Hello".
								String from = jsonArray.getJSONObject(0).getString("src");
								String to = jsonArray.getJSONObject(0).getString("dst");
								tv_show_result.setText(to + "");
								tv_show_result.setMovementMethod(ScrollingMovementMethod.getInstance());
							}
						} else {
							String msg = jsonObject.getString("message");
							Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				case 98:
					try {
						String retJsonStr = (String) result;
						JSONObject jsonObject = new JSONObject(retJsonStr);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							String  retData = jsonObject.getString("data");
							try{
								// The credentials come back AES-encrypted and Base64-encoded. If
								// decryption fails, retData keeps the raw string, and parsing it
								// as JSON then throws into the outer catch.
								retData = AES.decryptFromBase64(retData,"YOUR_16_BYTE_KEY");
							}catch(Exception e){
								e.printStackTrace();
							}
							JSONObject retJSONObject = new JSONObject(retData);
							if(retJSONObject.has("Credentials")){
								JSONObject  credentialsData = retJSONObject.getJSONObject("Credentials");
								String Token = credentialsData.getString("Token");
								String tmpSecretId = credentialsData.getString("TmpSecretId");
								String tmpSecretKey = credentialsData.getString("TmpSecretKey");
								// A fresh client is built from the temporary Token, TmpSecretId
								// and TmpSecretKey before the pre-start check (99) is requested.
								// This is the only place aaiClient is created, so the start branch
								// of doStartOrStopRecordAndRecognize relies on this step.
								initRealtimeTecentSDK(Token, tmpSecretId,tmpSecretKey);
								request(99);
							}
						} else {
							String msg = jsonObject.getString("message");
							Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
							DialogMaker.dismissProgressDialog();
						}

					} catch (Exception e) {
						DialogMaker.dismissProgressDialog();
						e.printStackTrace();
					}
					break;
				case 99:
					DialogMaker.dismissProgressDialog();
					try {
						//开始语音识别请求并且开始录音
						String retJsonStr = (String) result;
						JSONObject jsonObject = new JSONObject(retJsonStr);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							//开始录音
							doStartOrStopRecordAndRecognize();
							changeUIShowByRecordStatus(true);
						} else {
							String msg = jsonObject.getString("message");
							Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 100:
					try {
						// 提交使用时长的返回结果
						String retJsonStr = (String) result;
						JSONObject jsonObject = new JSONObject(retJsonStr);
						jsonObject.getInt("code");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}

	}

	/**
	 * Any failed request only closes the progress dialog, leaving the UI in its previous state; no
	 * message is shown.
	 */
	@Override
	public void onFailure(int requestCode, int state, Object result) {
		DialogMaker.dismissProgressDialog();
	}

	private String TAG = "AudioFragment";
	/**
	 * This Handler belongs to the thread that builds the activity, which is the main thread, so
	 * the player dialog is created there even though the download finishes on an OkHttp worker
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String filePath = (String) msg.obj;
			if (msg.what == 1) {
				new VoicePlayerDialog(RealtimeFanYiActivity.this, filePath).showDialog();
			}
		}

	};
	/**
	 * Downloads mp3Url with an asynchronous OkHttp call. On success it writes the body to a file
	 * and sends its path to the handler with what == 1; on failure it only logs.
	 */
	private void downloadFile() {
		final String networkUrl = mp3Url;
		final Request request;
		final long startTime = System.currentTimeMillis();
		Log.i("DOWNLOAD", "startTime=" + startTime);
		request = new Request.Builder().url(networkUrl).build();
		// A new OkHttpClient is made for each download; the call runs on OkHttp's own threads, so
		// onResponse must not touch views directly.
		final Call call = new OkHttpClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				Log.i("DOWNLOAD", "download failed");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				BufferedSink sink = null;
				try {
					String filePath = getExternalFilesDir(null).getAbsolutePath() + "/";
					// Every download writes to the same fixed file name, so each new playback
					// replaces the previous audio file.
					File dest = new File(filePath, "baidu_fanyi_tmp_file" + ".mp3");
					sink = Okio.buffer(Okio.sink(dest));
					sink.writeAll(response.body().source());
					sink.close();
					Log.i("DOWNLOAD", "download success");
					long currentTime = System.currentTimeMillis();
					long totalTime = currentTime - startTime;
					Log.i("DOWNLOAD", "totalTime=" + totalTime);
					Message message = Message.obtain();
					message.obj = dest.getAbsolutePath();
					message.what = 1;
					// Sent only after the sink is closed, so the dialog gets a fully written file;
					// the finally block closes the sink again if the write failed part way.
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("DOWNLOAD", "download failed");
				} finally {
					if (sink != null) {
						sink.close();
					}
				}
			}
		});
	}

	public void doRequestPermission(){
		if(Build.VERSION.SDK_INT >= 23){
			// Asks for RECORD_AUDIO with request code 1001, which onActivityResult forwards; if
			// the permission was denied earlier, the library can open the app settings page. Only
			// a grant goes on to doPassPermission, and a refusal does nothing further.
			EasyPermission.build()
					.setContext(RealtimeFanYiActivity.this)
					.mRequestCode(1001)
					.mPerms(Manifest.permission.RECORD_AUDIO)
					.setAutoOpenAppDetails(true)
					.mAlertInfo(new PermissionAlertInfo(
							"权限使用说明",
							"1.语音翻译功能进行实时语音识别,需要使用录音权限;\n"
									+"2.拒绝或关闭权限,可能会影响功能的正常使用"
					))
					.mResult(new EasyPermissionResult() {
						@Override
						public void onPermissionsAccess(int requestCode) {
							super.onPermissionsAccess(requestCode);
							doPassPermission();
						}

						@Override
						public void onPermissionsDismiss(int requestCode,List<String> permissions) {
							super.onPermissionsDismiss(requestCode, permissions);
						}
					})
					.requestPermission();
		}else{
			doPassPermission();
		}
	}


	/**
	 * Applies the same quota rule as translation. When ZZApplication.isShowAd is false there is no
	 * limit. Otherwise the per-phone counter is increased, and a value above 2 requires vipState
	 * "1" before the token request (98) is sent with a loading dialog.
	 */
	public void doPassPermission() {
		if (ZZApplication.isShowAd) {
			String userPhone = sps.getPreferenceValue("userPhone", "");
			if (!dbCountHelper.isExists(userPhone)) {
				dbCountHelper.insert(userPhone);
			}
			String countRet = dbCountHelper.getAudioFanYiCount(userPhone);
			countRet = String.valueOf(Integer.parseInt(countRet) + 1);
			dbCountHelper.updateAudioFanYiCount(userPhone, countRet);
			// The counter is increased even when the VIP dialog is shown instead, so each blocked
			// attempt is counted too.
			if (Integer.parseInt(countRet) > 2) {
				if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
					DialogMaker.showProgressDialog(RealtimeFanYiActivity.this, getResources().getString(R.string.text_loading),false);
					request(98);
				} else {
					showNormalDialog2("开通VIP会员，解锁功能");
				}
			} else {
				DialogMaker.showProgressDialog(RealtimeFanYiActivity.this, getResources().getString(R.string.text_loading),false);
				request(98);
			}
		} else {
			DialogMaker.showProgressDialog(RealtimeFanYiActivity.this, getResources().getString(R.string.text_loading),false);
			request(98);
		}
	}



	//==============================实时语音识别的相关实现
	AAIClient aaiClient;
	/**
	 * Set by the SDK state listener when recording starts and stops, and read by
	 * doStartOrStopRecordAndRecognize to pick between starting and stopping.
	 */
	private boolean isRecording = false;
	private boolean isCompress = false;
	/**
	 * The engine model type passed to the recognition request. It keeps this default until
	 * initLang or the source-language picker supplies a non-empty value.
	 */
	private String asr = "16k_zh";
	final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;


	/**
	 * 取消正在进行的语音识别，仅适用于有aai client接口的识别
	 */
	private void cancelRecognize() {

		// The SDK cancel call runs on a separate thread, so the click handler returns without
		// waiting for it.
		new Thread(() -> {
			if (aaiClient != null) {
				aaiClient.cancelAudioRecognize();
			}
		}).start();
	}

	//写语音数据文件相关的字段
	boolean isSaveAudioRecordFiles = false;
	public long escapeTime = 0;
	private FileOutputStream outputStream;
	private ArrayList<byte[]> write_data = new ArrayList<byte[]>();
	public ArrayList<String> pcmFilePathList = new ArrayList<String>();
	// 识别结果，按 voiceId_seq 保存
	public LinkedHashMap<String, String> resMap = new LinkedHashMap<String, String>();
	private String filePathTmp = "";
	private String fileNameTmp = "";

	/**
	 * Splits a short into two bytes, low byte first (little-endian): 0x1234 gives {0x34, 0x12}.
	 */
	public byte[] getBytes(short s)
	{
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++)
		{
			buf[i] = (byte) (s & 0x00ff);
			s >>= 8;
		}
		return buf;
	}

	/**
	 * Stops the current session when isRecording is true. Otherwise it resets the session state,
	 * builds a new recognition request, and starts it on a worker thread. aaiClient must already
	 * exist for the start branch.
	 */
	public void doStartOrStopRecordAndRecognize(){

		if (isRecording) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// escapeTime becomes minus the elapsed time: a base of 10000 ms stopped at
					// 25000 ms gives -15000.
					escapeTime = chronometer_record_time.getBase() - SystemClock.elapsedRealtime();
					chronometer_record_time.stop();
					asrRealtimeEndTime = SystemClock.elapsedRealtime();
				}
			});

			// The SDK stop call runs off the calling thread; isRecording becomes false later, when
			// the state listener's onStopRecord fires.
			new Thread(() -> {
				if (aaiClient != null) {
					aaiClient.stopAudioRecognize();
				}
			}).start();
		} else {
			// With escapeTime at 0, the chronometer below is given a base of "now", so each new
			// session counts from zero.
			escapeTime = 0;
			asrRealtimeStartTime = SystemClock.elapsedRealtime();
			synchronized (resMap) {
				resMap.clear();
			}

			// Cancels any task still held by the client before starting a new one. This call runs
			// on the calling thread, unlike the threaded calls in the stop branch.
			if (aaiClient != null) {
				boolean taskExist = aaiClient.cancelAudioRecognize();
				AAILogger.info(TAG, "taskExist=" + taskExist);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					et_recog_result.setText("");
				}
			});

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chronometer_record_time.setBase(SystemClock.elapsedRealtime()+escapeTime);
					chronometer_record_time.start();
				}
			});

			//音频流识别 request 请求对象
			AudioRecognizeRequest.Builder  audioRecognizeRequest = new AudioRecognizeRequest.Builder();


			//设置自定义的音频数据源
			DemoAudioRecordDataSource audioRecordDataSource = new DemoAudioRecordDataSource(isSaveAudioRecordFiles);
			// The data source reports each block of recorded samples, and the second onRecordData
			// overload feeds the waveform on the UI thread.
			audioRecordDataSource.setOnAudioStatusUpdateListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
				@Override
				public void onRecordData(short[] data, int length) {
				}

				@Override
				public void onRecordData(int readSize, short[] sData,int size) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 每隔60个采样点取一个用于绘制波形
							for(int i=0;i<size;i=i+60) {
								// Every 60th sample is drawn: a block of 1600 samples adds the
								// samples at indices 0, 60, …, 1560, which is 27 points.
								wave_view.addData( sData[i] );
							}
						}
					});

				}

				@Override
				public void onStartRecording() {

				}

				@Override
				public void onStopRecording() {
				}
			});
			Log.e("xxx","asr====>"+asr);
			//构造 request 请求实例
			AudioRecognizeRequest audioRecognizeRequest1 = audioRecognizeRequest.pcmAudioDataSource( audioRecordDataSource )
					.setEngineModelType(asr)
					.setFilterDirty(0)               //{0：不过滤脏话 1：过滤脏话}，非必填
					.setFilterModal(0)               //{0：不过滤语气词 1：部分过滤 2：严格过滤，仅 16k 引擎支持该参数}，默认不过滤。
					.setFilterPunc(0)                //{0：不过滤句末的句号 1：过滤句末的句号, 2: 过滤所有标点词}，默认不过滤，仅 16k 引擎支持该参数。
					.setConvert_num_mode(1)          //{0：不进行数字转换；1：根据场景智能转换为阿拉伯数字；3：所有可能的数字都转为阿拉伯数字}，默认为1智能转换，仅支持中文普通话引擎。
					.setNeedvad(1)                   // {0：关闭 vad，1：开启 vad }，非必填，开启 vad 之后可以使用分句功能。默认不开启 vad。
					.setWordInfo(1)                  //词级别细节，默认为0(无词级别内容)，如果需要获取每个分词详细的时间信息和置信度，请设置为1。如果需要获取调整后的静音阈值信息，请设置为2。
					.build();

			// 请求配置
			AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
					.setSilentDetectTimeOut(false)    // 是否检测静音超时，非必填，默认不检测
					.setSilentDetectTimeOutAutoStop(true) // 检测静音超时后是否自动停止, 非必填， 默认不自动停止
					.audioFlowSilenceTimeOut(5000)  //静音检测超时时长
					.minVolumeCallbackTime(80)        // 音量回调间隔，默认 80ms 回调一次
					.isCompress(isCompress)           //语音流是否压缩
					.build();
			// The request uses the asr engine with VAD and word info on, and silence-timeout
			// detection off. The result and state listeners below receive every callback for this
			// task.
			new Thread(() -> aaiClient.startAudioRecognize(audioRecognizeRequest1, audioRecognizeResultlistener, audioRecognizeStateListener, audioRecognizeConfiguration)).start();

		}
	}

	/**
	 * 构造录音回调监听器
	 */
	final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {

		ExecutorService mExecutorService;
		DataOutputStream dataOutputStream;
		String fileName = null;
		String filePath = null;

		// Marks recording as active as soon as the SDK reports that it has started.
		@Override
		public void onStartRecord(AudioRecognizeRequest audioRecognizeRequest) {
			isRecording = true;
			AAILogger.info(TAG, "onStartRecord..");
			//录音启动
		}

		@Override
		public void onStopRecord(AudioRecognizeRequest audioRecognizeRequest) {
			AAILogger.info(TAG, "onStopRecord..");
			// Clearing the flag here lets the next start tap take the start branch once the SDK
			// confirms the stop.
			isRecording = false;
		}

		@Override
		public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
			AAILogger.info(TAG, "onVoiceVolume..");
		}

		@Override
		public void onSilentDetectTimeOut() {

			Log.d(TAG, "onSilentDetectTimeOut: ");

		}


		@Override
		public void onNextAudioData(short[] data, int readLen) {
		}
	};


	/*
	 * 请求结果的回调
	 *
	 * */
	final AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {

		// Each partial (slice) result is stored under voiceId + "_" + seq in the insertion-ordered
		// resMap. A later slice with the same key replaces the text in place, so the sentence
		// keeps its position in the output.
		@Override
		public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
			AAILogger.info(TAG, "分片on slice success..");
			AAILogger.info(TAG, "分片slice seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
			AAILogger.info(TAG, "分片on slice success..   ResultJson =" + result.getResultJson());
			// resMap is locked here and in buildMessage, because these callbacks run on SDK
			// threads while the text is rebuilt on the UI thread.
			synchronized (resMap) {
				resMap.put(result.getVoiceId() + "_" + seq, result.getText());
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The whole transcript is rebuilt from every stored fragment on each callback,
					// rather than by appending only the newest text.
					String msg = buildMessage(resMap);
					AAILogger.info(TAG, "分片slice msg=" + msg);
					ShowMsg(msg);
				}
			});
		}

		// A segment result uses the same key scheme as a slice, so the final text for a sentence
		// overwrites its partial text.
		@Override
		public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
			AAILogger.info(TAG, "语音流on segment success");
			AAILogger.info(TAG, "语音流segment seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
			AAILogger.info(TAG, "语音流segment success..   ResultJson =" + result.getResultJson());
			synchronized (resMap) {
				resMap.put(result.getVoiceId() + "_" + seq, result.getText());
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = buildMessage(resMap);
					AAILogger.info(TAG, "语音流segment msg=" + msg);
					ShowMsg(msg);
				}
			});
		}

		// Completion is only logged; the transcript has already been built from the slice and
		// segment callbacks.
		@Override
		public void onSuccess(AudioRecognizeRequest request, String result) {
			AAILogger.info(TAG, "识别结束, onSuccess..");
			AAILogger.info(TAG, "识别结束, result = " + result);
		}

		// Failures are only logged; the recording layout and the live text are left as they are.
		@Override
		public void onFailure(AudioRecognizeRequest request, final ClientException clientException, final ServerException serverException, final String response) {
			//音频识别失败，处理失败的逻辑编写
			if (response != null) {
				AAILogger.info(TAG,"onFailure response.. :"+response);
			}
			if (clientException != null) {
				AAILogger.info(TAG, "onFailure..:" + clientException);
			}

			if (serverException != null) {
				AAILogger.info(TAG, "onFailure..:" + serverException);
			}

			// Logs the client-side error on the UI thread; this is the only work posted there on
			// failure.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (clientException != null) {
						AAILogger.info(TAG, "识别状态：失败,  " + clientException.toString());
					}
				}
			});
		}
	};


//==============================实时语音识别的相关实现

	public  void initRealtimeTecentSDK(String token,String tmpSecretId,String tmpSecretKey){
		// The connect and write timeouts are set on the shared ClientConfiguration before the
		// client is built.
		ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
		ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
		try{
			// Any previous client is released and cleared first, so each token response replaces
			// the client instead of keeping two alive.
			if(aaiClient != null){
				aaiClient.release();
				aaiClient = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(aaiClient == null){
			// apppId is parsed with Integer.parseInt, so it must hold a decimal integer. The
			// temporary credentials from the token response replace any long-lived secret.
			aaiClient = new AAIClient(this,
					Integer.parseInt(apppId),
					projectId,
					tmpSecretId, //临时安全凭证 secret id
					tmpSecretKey, //临时安全凭证 secret key
					token); //临时凭证 token
		}
	}


	/**
	 * Replaces the live transcript box with the full rebuilt text; it must run on the UI thread.
	 */
	private void ShowMsg(final String msg) {
		et_recog_result.setText(msg);
	}

	/**
	 * Joins the map values in iteration order, each followed by "\r\n". Example:
	 * {"v1_0":"你好","v1_1":"世界"} gives "你好\r\n世界\r\n", and the finish button trims the trailing
	 * line break.
	 */
	private String buildMessage(Map<String, String> map) {
		StringBuffer stringBuffer = new StringBuffer();
		// Locking on the map itself uses the same monitor as the resMap updates in the result
		// callbacks.
		synchronized (map) {
			Iterator iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				stringBuffer.append(entry.getValue() + "\r\n");
			}
		}
		return stringBuffer.toString();
	}


	/**
	 * Passes the permission result on to EasyPermissionHelper so that the EasyPermissionResult
	 * callbacks given in doRequestPermission fire.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, RealtimeFanYiActivity.this);
	}

	/**
	 * Asks for confirmation, then clears the source text, the translation, and the live
	 * transcript; stored resMap fragments are not cleared here.
	 */
	public void onClearClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RealtimeFanYiActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("要清空内容吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				et_src.setText("");
				tv_show_result.setText("");
				et_recog_result.setText("");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// 显示
		builder.show();

	}
}
