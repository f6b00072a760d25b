/*
 * Manages a stored OTP key for the lock feature: it binds the device to obtain an SN, lock key and
 * key material, verifies the key with the server, produces one-time passwords and keeps a clock
 * offset. Work is chained through a main-looper Handler. Message 4 binds, and on success stores
 * the key and queues message 5 to verify. Successful verification starts message 3, a one-second
 * tick that emits the current OTP. Many failures reset stored data or requeue binding after 21
 * seconds, and outcomes reach JavaScript as numeric codes in "LL_EVENTS" events. init must run
 * first, since the other methods use mContext.
 */
package com.fenredor.gamemgr.nativemodule.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.fenredor.gamemgr.util.Logger;
import com.fenredor.gamemgr.nativemodule.lock.network.HttpConfig;
import com.fenredor.gamemgr.nativemodule.lock.network.HttpSender;
import com.fenredor.gamemgr.nativemodule.lock.network.ResponseCallback;
import com.fenredor.gamemgr.nativemodule.lock.network.SecurityApi;
import com.fenredor.gamemgr.nativemodule.lock.network.SqlErrorLogger;
import com.fenredor.gamemgr.nativemodule.lock.util.DeviceUtil;
import com.fenredor.gamemgr.nativemodule.lock.util.EventReporter;
import com.fenredor.gamemgr.nativemodule.lock.util.StoreUtil;

import otp.crypto.key.spec.RawKey;
import otp.token.sdk.core.KeyDatabase;
import otp.token.sdk.core.OtpKey;
import otp.token.sdk.core.OtpUtils;
import otp.token.sdk.core.TimeOffset;

import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LingLongUtil {
    private static final String TAG = "LingLongUtil";
    private static volatile LingLongUtil instance;
    /**
     * In-memory copies of the values saved under "snfile" and "keyfile". The getters reload them
     * from StoreUtil when empty, and resetKeys clears them.
     */
    private String sn;
    private String key;
    /**
     * Counts verification requests since the last successful bind; retryVerify stops retrying once
     * it reaches three.
     */
    private int retryCount = 0;
    private Context mContext;
    /**
     * Static, so one generated key is shared by every instance and reused for the rest of the
     * process. It is only produced while useRandomKey is true.
     */
    private static byte[] randomKey;
    private static boolean useRandomKey = false;
    /**
     * handleMessage runs on the main thread whichever thread queued the message. Message 3 emits
     * an OTP and requeues itself after one second, but when no key loads it queues binding and
     * returns without requeueing, which stops the tick.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    if (mContext == null) {
                        Log.d("LingLongUtil", "handleMessage: mContext is null");
                    } else {
                        OtpKey otpKey = loadOtpKey(mContext);
                        if (otpKey == null) {
                            Log.d("LingLongUtil", "handleMessage: otpKey is null");
                            scheduleFirstOpen();
                            return;
                        }
                        int[] ttl = new int[1];
                        String otpString = generateOtp(mContext, otpKey, null, ttl);
                        sendOtpEvent(otpString, ttl[0], otpKey.getTimeSlice());
                    }
                    scheduleOtpTick(1000);
                    break;
                case 4:
                    firstTimeOpen(mContext);
                    break;
                case 5:
                    verifyYooeCode(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 如果出现key丢失的情况，先reset，然后再发起首次开启流程
     */
    private void resetAndNotify() {
        resetKeys();
        scheduleFirstOpen();
        sendCode(10001);
    }

    /**
     * The hasMessages check keeps at most one binding request queued, so repeated failures within
     * the 21-second delay don't stack up extra bind calls.
     */
    private void scheduleFirstOpen() {
        if (handler.hasMessages(4))
            return;
        handler.sendEmptyMessageDelayed(4, 21_000);
    }

    /**
     * A ttl of 0 sends code 3 with only the OTP. Otherwise code 2 also carries lockTime, which is
     * the phone's epoch seconds plus the saved offset, and left = timeSlice - ttl; with timeSlice
     * 30 and ttl 12, left is 18.
     */
    private void sendOtpEvent(String otp, int ttl, int otpTimeSlice) {
        WritableMap writableMap = Arguments.createMap();
        if (ttl == 0) {
            writableMap.putInt("code", 3);
        } else {
            writableMap.putInt("code", 2);
            int offset = TimeOffset.get(mContext);
            long currentTimeMillis = System.currentTimeMillis();
            writableMap.putString("lockTime", String.valueOf(currentTimeMillis / 1_000 + offset));
            writableMap.putInt("timeSlice", otpTimeSlice);
            writableMap.putInt("left", otpTimeSlice - ttl);
        }
        writableMap.putString("OTP", otp);
        emitEvent(writableMap);
    }

    private void sendCode(int code) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("code", code);
        emitEvent(writableMap);
    }

    /**
     * getInstance is null until a LingLongEmitter is built, and LingLongPackage builds it after
     * LingLongModule, whose constructor runs init. Events sent before then are dropped with a log
     * line instead of throwing.
     */
    private void emitEvent(WritableMap writableMap) {
        try {
            LingLongEmitter.getInstance().sendEvent("LL_EVENTS", writableMap);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("LingLongUtil", "sendParam2ReactNative: LingLongEmitter is null");
        }
    }

    /**
     * Removing first keeps a single pending tick, since both handleMessage and generateOtp requeue
     * message 3.
     */
    private void scheduleOtpTick(int delay) {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, delay);
    }

    private void scheduleVerify(int delay) {
        handler.removeMessages(5);
        handler.sendEmptyMessageDelayed(5, delay);
    }

    /**
     * Needs an OTP from the stored key plus the SN and lock key; if any is missing it only reports
     * and returns without counting an attempt. A result code of 0 sends code 0 and starts the OTP
     * tick at once. Any other result code discards the keys and requeues binding. A non-200 reply
     * goes to retryVerify, and a 200 reply with an empty body ends the chain with no event.
     */
    private void verifyYooeCode(Context context) {
        String otp = getOtpString(context);
        if (TextUtils.isEmpty(otp)) {
            EventReporter.reportPairs("desc", "verifyYooeCode fail, yooeCode is empty");
            return;
        }
        String sn = getLockSN(false);
        String key = getLockKey(false);
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(key)) {
            EventReporter.reportPairs("desc", "verifyYooeCode fail, sn or key is lost");
            return;
        }
        // Counted before the request so retryVerify sees this attempt. After handleBindData sets
        // it to 0, failed attempts 1 and 2 each schedule another try one second later, and a
        // failed third attempt sends code 14.
        retryCount++;
        SecurityApi.verifyYooeCode(context, sn, key, otp, new ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                Log.d("LingLongUtil", "verifyYooeCode: code = " + responseCode);
                if (200 == responseCode) {
                    if (TextUtils.isEmpty(responseBody)) {
                        return;
                    }
                    Logger.log(TAG, "verifyYooeCode: " + responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int resultCode = jsonObject.getInt("code");
                        Logger.log(TAG, "verifyYooeCode: resultCode = " + resultCode);
                        if (resultCode == 0) {
                            sendCode(0);
                            scheduleOtpTick(0);
                        } else {
                            EventReporter.reportPairs("desc", "verifyYooeCode fail code " + resultCode);
                            resetKeys();
                            scheduleFirstOpen();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable reply is retried as a failed request.
                        retryVerify();
                    }
                } else {
                    retryVerify();
                }
            }
        });
    }

    private void retryVerify() {
        if (retryCount < 3) {
            scheduleVerify(1000);
        } else {
            sendCode(14);
        }
    }

    /**
     * Each non-200 reply sends code 7 and requeues binding after 21 seconds. A 200 reply with an
     * empty body stops the chain without an event.
     */
    private void firstTimeOpen(Context context) {
        SecurityApi.bindDevice(context, new ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                Log.d("LingLongUtil", "firstTimeOpen: code = " + responseCode);
                if (200 == responseCode) {
                    if (TextUtils.isEmpty(responseBody)) {
                        return;
                    }
                    handleBindData(context, responseBody);
                } else {
                    scheduleFirstOpen();
                    sendCode(7);
                }
            }
        });
    }

    private String getHour() {
        int offset = TimeOffset.get(mContext);
        // The offset-adjusted clock is formatted as "HH:mm" and split, so "09:45" gives "09" here
        // and "45" in getMinute; "00" is returned when formatting yields null.
        String time = OtpUtils.formatTime(new Date(), offset, "HH:mm");
        if (time != null) {
            return time.split(":")[0];
        }
        return "00";
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock stops two threads from each creating one.
     */
    public static LingLongUtil getInstance() {
        if (instance == null) {
            synchronized (LingLongUtil.class) {
                if (instance == null) {
                    instance = new LingLongUtil();
                }
            }
        }
        return instance;
    }

    private String getMinute() {
        int offset = TimeOffset.get(mContext);
        String time = OtpUtils.formatTime(new Date(), offset, "HH:mm");
        if (time != null) {
            return time.split(":")[1];
        }
        return "00";
    }

    private void handleBindData(Context context, String responseBody) {
        Logger.log(TAG, "handleBindDeviceData: ");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);
            int resultCode = jsonObject.getInt("code");
            Logger.log(TAG, "handleBindDeviceData: resultCode = " + resultCode);
            if (resultCode == 0) {
                // "data" holds a JSON string that is parsed a second time. Key, sn and yooeKey are
                // each saved as soon as they are read, so an exception partway through leaves the
                // earlier ones stored.
                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                key = dataObj.getString("key");
                StoreUtil.saveString(context, "keyfile", key);
                sn = dataObj.getString("sn");
                StoreUtil.saveString(context, "snfile", sn);
                String yooeKey = dataObj.getString("yooeKey");
                StoreUtil.saveString(context, "yooekeyfile", yooeKey);
                // A short yooeKey is only reported, and processing goes on with it.
                if (yooeKey.length() < 10) {
                    EventReporter.reportPairs("desc", "handleBindDeviceData yooeKey length error " + yooeKey.length());
                }
                byte[] yooeKeyByte = OtpUtils.decode(yooeKey);
                // While useRandomKey is false this is null, and the decoded bytes are inserted
                // without decryption.
                byte[] randomKey = getRandomKey();
                byte[] decryptedKey = yooeKeyByte;
                //解码处理
                if (randomKey != null) {
                    RawKey keySpec = new RawKey(randomKey);
                    decryptedKey = OtpUtils.decrypt(keySpec, yooeKeyByte);
                    if (decryptedKey == null) {
                        Logger.log(TAG, "handleBindDeviceData: decryptedKey is null");
                    }
                }
                KeyDatabase db = new KeyDatabase(context, new SqlErrorLogger(context));
                long keyId = db.insertKey(HttpConfig.getInstance(), sn, decryptedKey);
                StoreUtil.saveString(context, "idfile", String.valueOf(keyId));
                //获取一次密码
                if (keyId != -1) {
                    retryCount = 0;
                    scheduleVerify(0);
                }
            } else if (resultCode == 15) {
                EventReporter.reportPairs("desc", "handleBindDeviceData fail code " + resultCode);
                sendCode(9);
                resetKeys();
                scheduleFirstOpen();
            } else {
                EventReporter.reportPairs("desc", "handleBindDeviceData fail code " + resultCode);
                sendCode(10);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // A malformed reply is handled as a failed request: binding is retried.
            scheduleFirstOpen();
            sendCode(7);
        }
    }

    public void resetKeys() {
        // The id falls back to 1 both when nothing is stored and when the stored text is not a
        // number, so key 1 is deleted in those cases.
        String idString = StoreUtil.getString(mContext, "idfile", "1");
        long keyId = 1;
        try {
            keyId = Long.parseLong(idString);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        Logger.log(TAG, "keyId " + keyId + " reset " + new KeyDatabase(mContext, new SqlErrorLogger(mContext)).deleteKey(keyId));
        StoreUtil.deleteFromAll(mContext, "idfile");
        StoreUtil.deleteFromAll(mContext, "snfile");
        StoreUtil.deleteFromAll(mContext, "keyfile");
        StoreUtil.deleteFromAll(mContext, "yooekeyfile");
        StoreUtil.deleteFromAll(mContext, "security_random_file");
        // Clearing the caches makes the next getLockSN or getLockKey reread storage, which is now
        // empty.
        sn = null;
        key = null;
    }

    public void autoCalibrate() {
        // With no network, code 8 is sent and no request is made. On a 200 reply with code 0,
        // "data" is read as server epoch milliseconds, and both clocks are sent in seconds.
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            sendCode(8);
            Log.w(TAG, "autoCalibrationTime: 网络似乎出现问题");
            return;
        }
        HttpSender.send("https://timesync.example:443/security_extend_server/security/ntp_date", false, new ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                if (responseCode == 200) {
                    if (!TextUtils.isEmpty(responseBody)) {
                        // A 200 reply with an empty body, or one that fails to parse, sends no
                        // event.
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            int returnCode = jsonObject.getInt("code");
                            String time = jsonObject.optString("data");
                            if (returnCode == 0) {
                                WritableMap writableMap = Arguments.createMap();
                                long phoneTime = System.currentTimeMillis();
                                long serverTime = Long.parseLong(time);
                                writableMap.putString("phoneTime", String.valueOf(phoneTime / 1_000));
                                writableMap.putString("serverTime", String.valueOf(serverTime / 1_000));
                                // Divided into seconds before the cast, so large gaps don't overflow.
                                int offset = (int) ((serverTime - phoneTime) / 1000);
                                Log.d(TAG, "autoCalibrationTime: offset = " + offset);
                                // Only offsets strictly inside one hour are saved, with code 1.
                                // For example, a server 5,400 ms ahead gives 5 and is saved, while
                                // one 4,000 s ahead sends code 5 and keeps the old offset.
                                if (offset < 3600 && offset > -3600) {
                                    TimeOffset.save(mContext, offset);
                                    writableMap.putInt("code", 1);
                                } else {
                                    writableMap.putInt("code", 5);
                                }
                                emitEvent(writableMap);
                            } else {
                                sendCode(8);
                                Log.w(TAG, "callback: 自动校准时间失败");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } else {
                    sendCode(8);
                    Log.w(TAG, "callback: 自动校准时间失败");
                }
            }
        });
    }

    /**
     * Returns the cached key, or else the stored one. When both are empty the miss is reported,
     * and with refresh true all key data is reset and binding is requeued. init and verifyYooeCode
     * pass false, so a miss there triggers no reset from this method.
     */
    public String getLockKey(boolean refresh) {
        if (TextUtils.isEmpty(key)) {
            key = StoreUtil.getString(mContext, "keyfile", null);
        }
        if (TextUtils.isEmpty(key)) {
            EventReporter.reportPairs("desc", "getLockKey fail");
            if (refresh)
                resetAndNotify();
        }
        return key;
    }

    /**
     * Same lookup and refresh rule as getLockKey, applied to the SN.
     */
    public String getLockSN(boolean refresh) {
        if (TextUtils.isEmpty(sn)) {
            sn = StoreUtil.getString(mContext, "snfile", null);
        }
        if (TextUtils.isEmpty(sn)) {
            EventReporter.reportPairs("desc", "getLockSN fail");
            if (refresh)
                resetAndNotify();
        }
        return sn;
    }

    /**
     * Reads the key through KeyDatabase using the "key_pref" preferences and HttpConfig. Callers
     * treat a null result as no key and start binding.
     */
    public OtpKey loadOtpKey(Context context) {
        KeyDatabase db = new KeyDatabase(context, new SqlErrorLogger(context));
        SharedPreferences data = context.getSharedPreferences("key_pref", Context.MODE_PRIVATE);
        return db.loadKey(data, HttpConfig.getInstance());
    }

    public String getOtpString(Context context) {
        OtpKey otpKey = loadOtpKey(context);
        int[] ttl = new int[1];
        return generateOtp(context, otpKey, null, ttl);
    }

    /**
     * Returns "" when there is no key or it fails to decrypt, and null when computeOtp throws, so
     * callers test the result with TextUtils.isEmpty. A DecryptException is only logged, and
     * computation still goes ahead. ttl is the caller's one-element out-parameter.
     */
    protected String generateOtp(Context context, OtpKey otpKey, byte[] secret, int[] ttl) {
        if (otpKey == null) {
            Logger.log(TAG, "getOTPString: otpKey is null");
            return "";
        }
        try {
            if (!otpKey.ensureDecrypted(context, true)) {
                Logger.log(TAG, "getOTPString: otpKey hasBeenDecrypted is false");
                return "";
            }
        } catch (OtpKey.DecryptException e) {
            e.printStackTrace();
        }
        String otpString = null;
        // Every call that gets this far queues the one-second tick, so getOtp, getOtpString and
        // init also start the repeating OTP events.
        scheduleOtpTick(1000);
        try {
            //获取动态密码
            otpString = otpKey.computeOtp(secret, OtpKey.currentTime(context), ttl);
        } catch (OtpKey.BadInputException e) {
            e.printStackTrace();
        } catch (OtpKey.LockedException e) {
            e.printStackTrace();
        } catch (OtpKey.NotLoadedException e) {
            e.printStackTrace();
        }
        return otpString;
    }

    public String getOtp(Context context, int[] otpTTL) {
        OtpKey otpKey = loadOtpKey(context);
        // Unlike getOtpString, a missing key here queues binding before returning "".
        if (otpKey == null) {
            scheduleFirstOpen();
            return "";
        }
        return generateOtp(context, otpKey, null, otpTTL);
    }

    public byte[] getRandomKey() {
        if (!useRandomKey) {
            return null;
        }
        //随机生成16位字节码
        if (randomKey == null) {
            randomKey = new byte[16];
            SecureRandom r = new SecureRandom();
            r.nextBytes(randomKey);
        }
        return randomKey;
    }

    /**
     * Must run before the other methods because it sets mContext. With no stored key it binds at
     * once rather than after the 21-second delay. With a key, a missing SN, lock key or OTP resets
     * everything and requeues binding, and generating the check OTP also starts the one-second
     * tick.
     */
    public void init(Context context) {
        Log.d(TAG, "init: context = " + context);
        mContext = context;
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        OtpKey otpKey = loadOtpKey(context);
        if (otpKey == null) {
            Log.d(TAG, "init: first time open, key not exist");
            firstTimeOpen(context);
        } else {
            String sn = getLockSN(false);
            String lockKey = getLockKey(false);
            String otp = getOtpString(context);
            if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(lockKey) || TextUtils.isEmpty(otp)) {
                resetAndNotify();
                Log.d(TAG, "init: init fail, lost data");
                EventReporter.reportPairs("desc", "init fail, lost data");
            } else {
                Log.d(TAG, "init: init success");
            }
        }
    }

    public void manualCalibrate(String time) {
        Log.d(TAG, "manualCalibrationTime: time = " + time);
        long targetMillis = Long.parseLong(time);
        long currentTimeMillis = System.currentTimeMillis();
        // Time is epoch milliseconds, made seconds before the cast. Non-numeric input throws
        // NumberFormatException.
        int offset = (int) ((targetMillis - currentTimeMillis) / 1000);
        // For example, a target 90,500 ms ahead of the phone saves 90, and one 1,500 ms behind
        // saves -1, because the division truncates toward zero. Unlike autoCalibrate, no range
        // check or event follows.
        TimeOffset.save(mContext, offset);
        Log.d(TAG, "manualCalibrationTime: " + getHour() + " : " + getMinute());
    }
}
