/*
 * Guesses whether the app runs on an emulator from build properties, the telephony operator name,
 * whether any activity handles a dial intent, and whether a light sensor exists. getEmulatorFlag
 * combines the checks into the string "1" or "0" that BatchPayloadBuilder puts in upload headers.
 */
package device.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class EmulatorDetector {

    public static boolean isEmulatorByFeatures(Context context) {

        // A dial intent for a sample number that no installed activity can handle counts as an
        // emulator sign at the end of the expression below.
        Intent i = new Intent();
        i.setData(Uri.parse("tel:" + "123456"));
        i.setAction(Intent.ACTION_DIAL);
        boolean canResolveIntent = i.resolveActivity(context.getPackageManager()) != null;
        Log.i("checkEmulatorByFeatures", "!canResolveIntent:" + !canResolveIntent);

        String fingerprint = Build.FINGERPRINT;
        // Any single match makes the result true. Because || short-circuits, later checks such as
        // the telephony lookup run only when every earlier one is false. Comparisons are
        // case-sensitive except where toLowerCase or equalsIgnoreCase is used.
        boolean isEmulator = fingerprint.startsWith("generic")
                || fingerprint.toLowerCase().contains("vbox")
                || fingerprint.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu")
                || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.CPU_ABI.equals("x86")
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName()
                .toLowerCase()
                .equals("android")
                || !canResolveIntent;
        Log.i("checkEmulatorByFeatures", "isEmulator:" + isEmulator);
        return isEmulator;
    }

    /**
     * 是否是模拟器，返回字符串
     *
     * @return isEmulator 1是 0否
     */
    public static String getEmulatorFlag(Context context) {
        int isEmulator = 0;
        try {

            // The light-sensor check runs only when the feature checks return false. Any exception
            // thrown by either check is caught here and leaves the flag at "0", so a failure reads
            // as not an emulator.
            if (isEmulatorByFeatures(context) || lacksLightSensor(context)) {
                isEmulator = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmulator != 0 ? "1" : "0";
    }

    // 检测光传感器
    public static boolean lacksLightSensor(Context context) {
        // The sensor is only looked up, not registered; a null default light sensor means it is
        // lacking.
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }
}
