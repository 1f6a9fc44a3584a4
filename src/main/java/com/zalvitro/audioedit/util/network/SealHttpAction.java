/*
 * Wraps each backend endpoint in one method that builds the request, sends it through the
 * inherited httpClient, logs it and returns the reply string unchanged. Most POST methods put
 * their arguments into a JSONObject, turn it into a UTF-8 StringEntity marked application/json and
 * post it. GET methods append their parameters to the URL instead. Some requests first pass a
 * value or the whole JSON through AES.encrypt with a fixed key string and send the ciphertext.
 * Values shared across calls come from the static fields ZZApplication.recordTextFileName and
 * ZZApplication.channel, and from the "userCode" entry in the settings built by the constructor.
 * JSON and entity errors are only printed, and HttpException reaches the caller except in
 * queryOrder and startPay, which return null.
 */
package com.zalvitro.audioedit.util.network;

import android.content.Context;

import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.log.Logger;
import com.zalvitro.audioedit.util.network.http.HttpException;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 各接口的http请求
 */
public class SealHttpAction extends BaseAction {

    /**
     * Context handed to every httpClient.post and getWithContext call, and used to build the
     * settings store.
     */
    public Context context;
    /**
     * Settings store; parseVideo and videoOnlineFlashRecognizerAsync read the "userCode" entry
     * from it on each call.
     */
    public SharedPreferencesSettings settings;

    /**
     * Java requires super(context) to run first; the settings store is then built from the same
     * context given to the base class.
     */
    public SealHttpAction(Context context) {
        super(context);
        this.context = context;
        this.settings = new SharedPreferencesSettings(this.context);
    }

    /**
     * Wraps the caller's data string unchanged under the "data" key, with no encryption here,
     * unlike videoOnlineFlashRecognizerAsync, which encrypts its JSON before wrapping it. The
     * caller must therefore pass data already in the form the endpoint expects. HttpException from
     * post reaches the caller.
     */
    public String videoOnlineFlashRecognizerAsyncQuery(String data) throws HttpException {
        JSONObject jsonObj = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null data argument produces
            // the body {} rather than {"data":null}.
            jsonObj.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "videoOnlineFlashRecognizerAsyncQuery input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            // The JSON text is encoded as UTF-8, so non-ASCII text such as Chinese keeps its
            // characters. If construction throws, the exception is only printed and se stays null
            // when it is handed to post.
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example:8099/video/videoOnlineFlashRecognizerAsyncQuery";
        // Post receives the context, URL, entity and content type. Its return value is passed back
        // as-is, and any HttpException from it ends the method before the output log.
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "videoOnlineFlashRecognizerAsyncQuery output:" + param);
        return param;
    }

    /**
     * All eight arguments become same-named string fields in one flat JSON object. Nothing is
     * checked or converted, so speed, volume and intonation travel as whatever strings the caller
     * gives. A null argument drops that key from the body.
     */
    public String peiYinMake(String zhubo_id, String make_content, String make_speed,
                             String make_volume, String make_intonation, String make_music_volume,
                             String make_music_url, String zhubo_morale_style) throws HttpException {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("zhubo_id",zhubo_id);
            jsonObj.put("make_content",make_content);
            jsonObj.put("make_speed",make_speed);
            jsonObj.put("make_volume",make_volume);
            jsonObj.put("make_intonation",make_intonation);
            jsonObj.put("make_music_volume",make_music_volume);
            jsonObj.put("make_music_url",make_music_url);
            jsonObj.put("zhubo_morale_style",zhubo_morale_style);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The full body is logged, including the make_content text.
        Logger.logMessage("xxx", "PeiYinMake input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }


        String url = "http://api.example:8099/peiyin/PeiYinMake";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "PeiYinMake output:" + param);
        return param;
    }

    /**
     * Paging values stay strings: pageNum "1" with pageSize "20" gives a body holding
     * pageSize:"20" and pageNum:"1", read by the server by key name.
     */
    public String getAliPeiyinZhuboList(String pageNum, String pageSize) throws HttpException {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pageSize",pageSize);
            jsonObj.put("pageNum",pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "getAliPeiyinZhuboList input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }


        String url = "http://api.example:8099/peiyin/getAliPeiyinZhuboList";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "getAliPeiyinZhuboList output:" + param);
        return param;
    }


    /**
     * The elapsed-time string is encrypted with AES.encrypt before it is placed in "totalTime", so
     * the body carries only ciphertext. The plain value appears only in the first log line.
     */
    public String asrRealtimeResultSubmit(String timeMills) throws HttpException {
        Logger.logMessage("xxx", "asrRealtimeResultSubmit timeMills:" + timeMills);
        String timeMillsAes = AES.encrypt(timeMills,"YOUR_AES_KEY_16B");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("totalTime", timeMillsAes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "asrRealtimeResultSubmit input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example:8099/asrRealtime/asrRealtimeResultSubmit";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "asrRealtimeResultSubmit output:" + param);
        return param;
    }


    /**
     * Takes no arguments: the platform number is read from the static
     * ZZApplication.recordTextFileName at call time. If that field is still null, put drops the
     * key and the body is {}.
     */
    public String checkBeforeAsrRealtime() throws HttpException {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("platNo", ZZApplication.recordTextFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "checkBeforeAsrRealtime input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example:8099/asrRealtime/checkBeforeAsrRealtime";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "checkBeforeAsrRealtime output:" + param);
        return param;
    }

    /**
     * Looks up one earlier PeiYinMake record by history_id, which is sent as a string in the JSON
     * body. HttpException reaches the caller.
     */
    public String peiYinMakeQueryById(String history_id) throws HttpException {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("history_id", history_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "PeiYinMakeQueryById input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example:8099/peiyin/PeiYinMakeQueryById";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "PeiYinMakeQueryById output:" + param);
        return param;
    }





    /**
     * 获取字典消息
     */
    public String getDictMsg() throws HttpException {
        // Plain GET with a fixed dictKey in the query string. No body and no context are passed.
        String url = "http://api.example:8099/config/getDictList?dictKey=luyin_msg";
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "getDictMsg output:" + param);
        return param;
    }


    /**
     * 获取腾讯FederationToken
     */
    public String getTencentFederationToken() throws HttpException {
        // platNo is sent twice, once appended to the query string and once in the JSON body. The
        // query copy is not URL-encoded, so recordTextFileName must hold only characters that are
        // valid in a URL.
        String url = "http://api.example:8099/task/getTencentFederationToken?platNo=" + ZZApplication.recordTextFileName;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("platNo", ZZApplication.recordTextFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "getTencentFederationToken input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL already carries its query parameter, and the entity built above is posted with
        // it.
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "getTencentFederationToken output:" + param);
        return param;
    }

    /**
     * 获取广告信息
     */
    public String getAppAd() throws HttpException {
        // The switch key joins the two static values with an underscore. For example,
        // recordTextFileName "ab" and channel "cd" give switchKey=ab_cd, and neither part is
        // encoded. This call goes through getWithContext with two null arguments instead of get.
        String url = "http://api.example:8099/task/appSwitch?switchKey=" + ZZApplication.recordTextFileName + "_" + ZZApplication.channel;
        String param = super.httpClient.getWithContext(this.context, url, null, null);
        Logger.logMessage("xxx", "getAppAd output:" + param);
        return param;
    }


    /**
     * banner列表
     */
    public String getBannerList() throws HttpException {
        // apkNo is filled from recordTextFileName, the same static value other methods send as
        // platNo, plat_no or appNo.
        String url = "http://api.example:8099/config/getBannerList?apkNo=" + ZZApplication.recordTextFileName;
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "getBannerList output:" + param);
        return param;
    }

    /**
     * 视频去水印接口
     */
    public String parseVideo(String url) throws HttpException {
        // The request is built in two layers. An inner JSON holding the source URL, the stored
        // userCode and the platform number is encrypted as one string. Only that ciphertext goes
        // out, inside an outer object with a single "data" key.
        JSONObject jsonObj = new JSONObject();

        // With no stored value, userCode is the empty string, so the "userid" key is still sent,
        // holding "".
        String userCode = this.settings.getString("userCode","");
        try {
            jsonObj.put("srcVideoUrl", url);
            jsonObj.put("userid", userCode);
            jsonObj.put("plat_no", ZZApplication.recordTextFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Encryption covers the whole inner JSON text, so the server must decrypt data before it
        // can read any of the three fields.
        String data = AES.encrypt(jsonObj.toString(),"YOUR_AES_KEY_16B");

        JSONObject jsonObj2 = new JSONObject();
        try {
            jsonObj2.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "register input:" + jsonObj2.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj2.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }


        String urlAction = "http://api.example:8099/qushuiyin/videoQuShuiYinNew";
        String param = super.httpClient.post(this.context, urlAction, se, "application/json");
        Logger.logMessage("xxx", "parseVideo output:" + param);
        return param;
    }

    /**
     * 查询订单
     *
     * @param outTradeNo 订单号
     * @return 请求失败时为null
     */
    public String queryOrder(String outTradeNo) {
        // An HttpException from post is caught and printed here, unlike most methods in this
        // class. The caller therefore gets a null return instead of an exception and has to test
        // for it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("outTradeNo", outTradeNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "queryOrder input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/pay/queryOrder";
        // param starts as null so that, when post throws, the method still reaches the log line
        // (which then prints "output:null") and returns null.
        String param = null;
        try {
            param = super.httpClient.post(this.context, url, se, "application/json");
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "queryOrder output:" + param);
        return param;
    }

    /**
     * 支付规格
     */
    public String getPaySpecs() throws HttpException {
        // GET with no parameters and no context; HttpException reaches the caller.
        String url = "http://api.example:8099/pay/getPaySpecs";
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "getPaySpecs output:" + param);
        return param;
    }


    /**
     * 支付类型
     */
    public String getPayTypeList() throws HttpException {
        // GET with no parameters and no context; HttpException reaches the caller.
        String url = "http://api.example:8099/pay/getPayTypeList";
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "getPayTypeList output:" + param);
        return param;
    }


    /**
     * 提交支付信息
     *
     * @return 请求失败时为null
     */
    public String startPay(String specsId, String configId, String body, String returnUrl) {
        // thirdNo is taken from the static ZZApplication.channel rather than from an argument, so
        // its value depends on how the application set that field.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("specsId", specsId);
            jsonObj.put("configId", configId);
            jsonObj.put("body", body);
            jsonObj.put("returnUrl", returnUrl);
            jsonObj.put("thirdNo", ZZApplication.channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "startPay input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/pay/unifiedOrder";
        // Same null-on-failure handling as queryOrder: a failed post leaves param null, and that
        // null is logged and returned.
        String param = null;
        try {
            param = super.httpClient.post(this.context, url, se, "application/json");
        } catch (HttpException e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "startPay output:" + param);
        return param;
    }


    /**
     * 查询转写记录接口
     */
    public String queryTask(String taskId) throws HttpException {
        // taskId is joined to the query string without encoding. For example, taskId "123" gives
        // ...?taskId=123, and a null taskId gives taskId=null.
        String url = "http://api.example:8099/video/queryBaiDuAudioTask?taskId" + "=" + taskId;
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "queryTask output:" + param);
        return param;
    }

    /**
     * 忘记密码接口
     *
     * @param userPhone 手机号
     * @param newPwd    新密码
     * @param code      验证码
     * @param smsLsh    验证码流水号
     */
    public String forgotPasswordWithoutLogin(String userPhone, String newPwd, String code, String smsLsh) throws HttpException {
        // newPwd goes out under the key "newPassword", and appNo is added from recordTextFileName
        // rather than from an argument. The code and its smsLsh serial number travel together in
        // the same body.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userPhone", userPhone);
            jsonObj.put("newPassword", newPwd);
            jsonObj.put("smsLsh", smsLsh);
            jsonObj.put("code", code);
            jsonObj.put("appNo", ZZApplication.recordTextFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the phone number is logged here, not the body, so the new password and the code
        // stay out of the log.
        Logger.logMessage("xxx", "forgotPasswordWithoutLogin input, userPhone:" + userPhone);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/user/resetPwd";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "forgotPasswordWithoutLogin output:" + param);
        return param;
    }

    /**
     * 获取用户数据
     */
    public String getUserData() throws HttpException {
        // GET with no parameters and no context; HttpException reaches the caller.
        String url = "http://api.example:8099/user/getUserData";
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "getUserData output:" + param);
        return param;
    }

    /**
     * 修改密码接口
     */
    public String updatePwd(String newPassword) throws HttpException {
        // The new password is sent under the key "passWord", the only field in the body.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("passWord",newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This log line carries no value, so the password stays out of the log.
        Logger.logMessage("xxx", "updatePwd input");

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/user/updatePwd";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "updatePwd output:" + param);
        return param;
    }

    /**
     * 登录接口
     *
     * @param userPhone 账号
     * @param passWord  密码
     */
    public String loginWithPhone(String userPhone, String passWord) throws HttpException {
        // appNo is added from recordTextFileName. The log lines below record only the phone number
        // and the reply.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userPhone", userPhone);
            jsonObj.put("passWord", passWord);
            jsonObj.put("appNo", ZZApplication.recordTextFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "login2 input, userPhone:" + userPhone);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/user/userPhoneLogin";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "login2 output:" + param);
        return param;
    }

    /**
     * 发送验证码
     *
     * @param userPhone 手机号码
     * @param msgNo     短信类型
     */
    public String sendSms(String userPhone, int msgNo) throws HttpException {
        // The JSON holding userPhone and msgNo is encrypted, URL-encoded and sent as the data
        // query parameter of a GET. This is the only method here that puts encrypted content in
        // the URL rather than in a body.
        String param1 = null;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userPhone", userPhone);
            // msgNo is turned into its decimal string, so 2 is sent as "2", not as a JSON number.
            jsonObj.put("msgNo", String.valueOf(msgNo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "sendSms input:" + jsonObj.toString());
        // Encryption runs on the full JSON text, so the server must decrypt data before it can
        // read either field.
        param1 = AES.encrypt(jsonObj.toString(),"YOUR_AES_KEY_16B");
        try {
            // URL-encoding keeps characters of the encrypted text from being read as query syntax.
            // If encoding throws, the exception is printed and param1 keeps the raw ciphertext. If
            // encrypt returned null, encode throws and param1 stays null, giving data=null.
            param1 = URLEncoder.encode(param1, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "sendSms2 input:" + param1);
        String url = "http://api.example:8099/user/sendSms?data=" + param1;
        String param = super.httpClient.get(url);
        Logger.logMessage("xxx", "sendSms output:" + param);
        return param;
    }

    /**
     * 注销账户
     *
     * @param userPhone 账号
     */
    public String removeAccount(String userPhone) throws HttpException {
        // Only the phone number is sent in the body; HttpException reaches the caller.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userPhone", userPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "removeAccount input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/user/removeAccount";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "removeAccount output:" + param);
        return param;
    }

    /**
     * 修改用户数据
     */
    public String updateUserData(String userName, String gender, String birthDay, String userUrl) throws HttpException {
        // The four profile fields pass through as strings. A null argument removes its key, so the
        // server receives only the fields that were given.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("gender", gender);
            jsonObj.put("birthDay", birthDay);
            jsonObj.put("userUrl", userUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "updateUserData input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/user/updateUserData";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "updateUserData output:" + param);
        return param;
    }

    /**
     * 视频转写接口
     */
    public String videoOnlineFlashRecognizerAsync(String url) throws HttpException {
        // Uses the same two-layer build as parseVideo: the inner JSON with srcVideoUrl, userid and
        // plat_no is encrypted as one string and sent inside an outer "data" object.
        JSONObject jsonObj = new JSONObject();

        String userCode = this.settings.getString("userCode","");
        try {
            jsonObj.put("srcVideoUrl", url);
            jsonObj.put("userid", userCode);
            jsonObj.put("plat_no", ZZApplication.recordTextFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = AES.encrypt(jsonObj.toString(),"YOUR_AES_KEY_16B");

        JSONObject jsonObj2 = new JSONObject();
        try {
            jsonObj2.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "videoOnlineFlashRecognizerAsync input:" + jsonObj2.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj2.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlAction = "http://api.example:8099/video/videoOnlineFlashRecognizerAsync";
        String param = super.httpClient.post(this.context, urlAction, se, "application/json");
        Logger.logMessage("xxx", "videoOnlineFlashRecognizerAsync output:" + param);
        return param;
    }

    /**
     * 快速登录
     */
    public String quickLogin(String appNo, String token, String ymAppKey, String versionId) throws HttpException {
        // The appNo argument is sent under the key "apkNo". The token is never logged, while the
        // other three arguments are each logged on their own line.
        Logger.logMessage("xxx", "quickLogin appNo:" + appNo);
        Logger.logMessage("xxx", "quickLogin ymAppKey:" + ymAppKey);
        Logger.logMessage("xxx", "quickLogin versionId:" + versionId);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("apkNo", appNo);
            jsonObj.put("token", token);
            jsonObj.put("ymAppKey", ymAppKey);
            jsonObj.put("versionId", versionId);
            jsonObj.put("birthday",ZZApplication.channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "quickLogin input, apkNo:" + appNo);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://api.example:8099/user/quickLogin";
        String param = super.httpClient.post(this.context, url, se, "application/json");
        Logger.logMessage("xxx", "quickLogin output:" + param);
        return param;
    }

    /**
     * 翻译接口，发送前去掉文本中的所有空白字符
     */
    public String translateText(String txt, String from, String to) throws HttpException {
        // txt must not be null. A null txt makes replaceAll throw inside the try, the exception is
        // only printed, and from and to are never added, so the body is {}.
        JSONObject jsonObj = new JSONObject();
        try {
            // The pattern removes every whitespace character. The \s* branch also matches empty
            // strings between characters, and those are replaced by nothing, so "a b\nc" becomes
            // "abc". Spaces between words go too: "hello world" is sent as "helloworld".
            jsonObj.put("txt",txt.replaceAll("\\s*|\r|\n|\t",""));
            jsonObj.put("from",from);
            jsonObj.put("to",to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("xxx", "translateText input:" + jsonObj.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlAction = "http://api.example:8099/fanyi/transText";
        String param = super.httpClient.post(this.context, urlAction, se, "application/json");
        Logger.logMessage("xxx", "translateText output:" + param);
        return param;
    }

    /**
     * 注册接口
     */
    public String register(String userPhone, String userPassword, String userName,
                           String code, String smsLsh, String gender, String apkNo, String versionId) throws HttpException {
        // apkNo and versionId come from arguments here, unlike the login and reset calls, which
        // read recordTextFileName. userPlat is always the constant "1".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("userPhone", userPhone);
            jsonObj.put("userPassword",userPassword);
            jsonObj.put("smsLsh", smsLsh);
            jsonObj.put("code", code);
            jsonObj.put("versionId", versionId);
            jsonObj.put("apkNo", apkNo);
            jsonObj.put("gender", gender);
            jsonObj.put("birthDay", ZZApplication.channel);
            jsonObj.put("userPlat", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the phone number is logged, so the password and code in the body stay out of the
        // log.
        Logger.logMessage("xxx", "register input, userPhone:" + userPhone);

        StringEntity se = null;
        try {
            se = new StringEntity(jsonObj.toString(), "utf-8");
            se.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlAction = "http://api.example:8099/user/register";
        String param = super.httpClient.post(this.context, urlAction, se, "application/json");
        Logger.logMessage("xxx", "register output:" + param);
        return param;
    }


}
