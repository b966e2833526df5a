/*
 * Provides the ISys system services for the terminal. These cover beeps through a shared
 * ToneGenerator or a Ringtone, a local date string, random bytes, screen brightness, system
 * language, terminal information and a stored user data string. Audio state is static and set up
 * by initAudio from the constructor, with toneLock guarding the single ToneGenerator. Random bytes
 * and user data go through CloudPosManager proxy commands, while terminal details and the language
 * change use hidden framework APIs reached by reflection. Failures are mostly logged and reported
 * as null, an empty string or a negative code rather than thrown.
 */
package com.talveza.uranuslite.impl;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;

import com.cloudpos.DeviceException;
import com.cloudpos.POSTerminal;
import com.talveza.hdm.ISys;
import com.talveza.hdm.entity.EBeepMode;
import com.talveza.hdm.entity.ENavigationKey;
import com.talveza.hdm.entity.ETermInfoKey;
import com.talveza.hdm.utils.AppLog;
import com.jcheng.sdk.CloudPosManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SystemImpl implements ISys {
    public final static String TAG = "SYS";
    public static volatile SystemImpl instance;
    /**
     * Static and overwritten by each constructor call; it holds the application context, so no
     * Activity is retained.
     */
    public static Context context;
    /**
     * The ringtone last started by playRingtone, kept so the next call can wait for it to finish
     * and then stop it.
     */
    public Ringtone ringtone = null;

    /**
     * Created once by initAudio under toneLock and left null if construction fails, in which case
     * playTone stays silent.
     */
    public static ToneGenerator toneGenerator;
    /**
     * Read only in initAudio from the dial tone setting, defaulting to enabled when the setting is
     * missing.
     */
    public static boolean dtmfToneEnabled;
    public static AudioManager audioManager;

    // Used to synchronize access to toneGenerator
    public final static Object toneLock = new Object();


    public SystemImpl(Context c, POSTerminal m_posTerminal) {
        context = c.getApplicationContext();
        initAudio();
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance.
     */
    public static SystemImpl getInstance(POSTerminal m_posTerminal, Context c) {
        if (null == instance) {
            synchronized (SystemImpl.class) {
                if (null == instance) {
                    instance = new SystemImpl(c, m_posTerminal);
                }
            }
        }
        return instance;
    }


    /**
     * Returns false only when no ringtone can be created for the URI; tone paths report true even
     * when playTone stays silent.
     */
    @Override
    public boolean beep(EBeepMode beepMode, Uri url) {
        boolean prepared = true;
        if (null != url) {
            AppLog.e("beep", "beep uri>>>" + url);
            if (EBeepMode.PROMT == beepMode) {
                playTone(ToneGenerator.TONE_PROP_BEEP);
            } else {
                prepared = playRingtone(url);
            }
        } else {
            // Without a URI, PROMT and SUCCESS share one beep, ERROR uses the second tone, and any
            // other mode plays nothing.
            if (EBeepMode.PROMT == beepMode) {
                playTone(ToneGenerator.TONE_PROP_BEEP);
            } else if (EBeepMode.SUCCESS == beepMode)
                playTone(ToneGenerator.TONE_PROP_BEEP);
            else if (EBeepMode.ERROR == beepMode)
                playTone(ToneGenerator.TONE_PROP_BEEP2);
        }
        return prepared;

    }


    /**
     * Produces 14 digits from year to second in the default time zone; a new formatter is built on
     * each call because SimpleDateFormat is not thread safe.
     */
    @Override
    public String getDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.CHINA);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }




    /**
     * The first element of the proxy 8 reply is taken as the random bytes; a device error gives
     * null.
     */
    @Override
    public byte[] getRandom(int length) {
        try {
            Object[] result = CloudPosManager.proxy(8)
                    .transmitIgnoreOpen(Commands.CryptoCommand.GET_RANDOM.getCode(),
                            new Object[]{length});
            return (byte[]) result[0];
        } catch (DeviceException e) {
            AppLog.e(TAG, "getRandom:" + e.toString());
        }
        return null;
    }

    /**
     * Returns 0 when the setting is missing; the value uses the same 0 to 255 scale that
     * setScreenBrightness writes.
     */
    @Override
    public int getSystemBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    @Override
    public String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public Map<ETermInfoKey, String> getTermInfo() {
        Map<ETermInfoKey, String> map = new HashMap<>();
        map.put(ETermInfoKey.AP_VER, Build.DISPLAY);
        // getSystemProperty gives an empty string when reflection fails, so these keys are still
        // present but may hold empty values.
        map.put(ETermInfoKey.SP_VER, (String) getSystemProperty("vendor.jchsmart.device.spBootVersion"));
        map.put(ETermInfoKey.SP_CORE_VER, (String) getSystemProperty("vendor.jchsmart.device.spCoreVersion"));
        map.put(ETermInfoKey.SN, (String) getSystemProperty("vendor.jchsmart.device.sn"));
        map.put(ETermInfoKey.BAN_VER, (String) getSystemProperty("gsm.version.baseband"));
        map.put(ETermInfoKey.MODEL, Build.MODEL);
        map.put(ETermInfoKey.IMEI, DeviceIds.getImei(context, 0));
        map.put(ETermInfoKey.MEID, DeviceIds.getMeid(context, 0));
        return map;
    }

    @Override
    public String readTUSN() {
        // Reads the same property as the SN entry of getTermInfo.
        return (String) getSystemProperty("vendor.jchsmart.device.sn");
    }

    /**
     * Returns an empty string both when nothing is stored and on a device error; bytes are decoded
     * with the platform default charset, matching the encoding in saveUserData.
     */
    @Override
    public String restoreUserData() {
        try {
            Object[] result = CloudPosManager.proxy(4)
                    .transmitIgnoreOpen(Commands.SysCommand.GET_CUSTOM_DATA.getCode(),
                            new Object[]{});
            byte[] data = (byte[]) result[0];
            if (null == data) {
                return "";
            }
            return new String(data);
        } catch (DeviceException e) {
            AppLog.e(TAG, "restoreUserData:" + e.toString());
        }
        return "";
    }

    /**
     * Returns -1 for null input, the device error code on failure and 0 on success.
     */
    @Override
    public int saveUserData(String userData) {
        if (null == userData) {
            return -1;
        }
        try {
            CloudPosManager.proxy(4).transmitIgnoreOpen(Commands.SysCommand.SET_CUSTOM_DATA.getCode(),
                    new Object[]{userData.getBytes()});
        } catch (DeviceException e) {
            AppLog.e(TAG, "saveUserData:" + e.toString());
            return e.getCode();
        }
        return 0;
    }

    /**
     * The 0 to 255 value is scaled to the window's 0.0 to 1.0 range, so 128 gives about 0.502, and
     * the same raw value is written to the system setting.
     */
    @Override
    public void setScreenBrightness(Activity activity, int brightnessValue) {
        if (null == activity) {
            return;
        }

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightnessValue / 255.0f;
        activity.getWindow().setAttributes(lp);
        setBrightnessSetting(activity.getContentResolver(), brightnessValue);

    }

    /**
     * Any failure in the reflective calls, such as a missing hidden class or method, ends in -1; 0
     * means updateConfiguration was invoked.
     */
    @Override
    public int setSystemLanguage(Locale locale) {
        try {
            Class<?> clzIActMag = Class.forName("android.app.IActivityManager");
            Class<?> clzActMagNative = Class.forName("android.app.ActivityManagerNative");

            Object objIActMag;

            Method mtdActMagNative$getDefault = clzActMagNative.getDeclaredMethod("getDefault");
            objIActMag = mtdActMagNative$getDefault.invoke(clzActMagNative);
            // IActMag.getConfiguration
            Method mtdIActMag$getConfiguration = clzIActMag.getDeclaredMethod("getConfiguration");
            Configuration config = (Configuration) mtdIActMag$getConfiguration.invoke(objIActMag);
            // set Configuration.locale
            config.locale = locale;
            // set User Set Locale
            Class<?> clzConfig = Class.forName("android.content.res.Configuration");
            // The userSetLocale field is looked up by reflection rather than set directly.
            java.lang.reflect.Field userSetLocale = clzConfig.getField("userSetLocale");
            userSetLocale.set(config, true);

            // IActMag.updateConfiguration(Configuration)
            Class<?>[] clzParams = {Configuration.class};
            Method mtdIActMag$updateConfiguration
                    = clzIActMag.getDeclaredMethod("updateConfiguration", clzParams);
            mtdIActMag$updateConfiguration.invoke(objIActMag, config);

            // save in backup
            BackupManager.dataChanged("com.android.providers.settings");
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void showStatusBar(boolean b) {
    }

    @Override
    public void enableStatusBar(boolean b) {
    }

    @Override
    public void showNavigationBar(boolean bEnable) {
    }

    @Override
    public void enableNavigationBar(boolean bEnable) {
    }

    @Override
    public void enableNavigationKey(ENavigationKey key, boolean b) {
    }

    @Override
    public int setEMVLock(boolean b) {
        return 0;

    }

    /**
     * The music stream volume is set to a fixed index, and the ToneGenerator plays on the same
     * stream at volume 100, the ToneGenerator maximum; it is only created when none exists, so
     * later instances share it.
     */
    private void initAudio() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dtmfToneEnabled = Settings.System.getInt(context.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(
                            AudioManager.STREAM_MUSIC, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    toneGenerator = null;
                }
            }
        }

    }

    /**
     * Each tone lasts 50 ms and is skipped when dial tones are disabled or the ringer is silent or
     * vibrating; holding toneLock keeps the generator from being replaced mid-call.
     */
    private void playTone(int tone) {
        if (!dtmfToneEnabled) {
            return;
        }
        // Also do nothing if the device is in silent or vibrate mode.
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        synchronized (toneLock) {
            if (toneGenerator == null) {
                return;
            }
            toneGenerator.startTone(tone, 50);
        }
    }


    /**
     * Calls the hidden android.os.SystemProperties.get through reflection; any exception is
     * printed and the empty string is returned, which callers cast to String.
     */
    private Object getSystemProperty(String propStr) {
        Object obj = "";
        try {

            Class c = Class.forName("android.os.SystemProperties");
            Method func = c.getDeclaredMethod("get",
                    new Class[]{String.class});

            obj = (String) func.invoke(null, propStr);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Synchronized so overlapping beeps queue. A call blocks in 50 ms sleeps until the previous
     * ringtone finishes, then stops and drops it before loading the new one.
     */
    private synchronized boolean playRingtone(Uri uri) {
        AppLog.e(TAG, "playTone url>>>" + uri);

        if (null != ringtone) {
            while (ringtone.isPlaying()) {
                SystemClock.sleep(50);
            }
            ringtone.stop();
            ringtone = null;
        }
        // getRingtone returns null for an unplayable URI, which beep reports as false.
        ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone == null) {
            return false;
        }
        ringtone.play();
        return true;

    }


    /**
     * Manual mode is set first so automatic brightness cannot override the written value;
     * notifyChange then tells observers of the brightness URI about the update.
     */
    private void setBrightnessSetting(ContentResolver resolver, int value) {
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS, value);
        resolver.notifyChange(uri, null);
    }
}
