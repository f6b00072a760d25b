/*
 * Produces one stable device identifier and keeps it in a hidden .WhaleSDKDevice file in two
 * places: the app's private files directory and the root of external storage, so either copy can
 * restore the other. getDeviceId tries its sources in order: the in-memory cache, the internal
 * file, the external file, the caller's oaId, the system ANDROID_ID and finally a random UUID. The
 * winning value is cached in the singleton and written to the copies that lacked it. External
 * reads and writes happen only when the storage permission check passes.
 */
package device.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

public class DeviceIdHelper {
    private static DeviceIdHelper instance;

    private DeviceIdHelper() {
    }

    /**
     * Lazy creation with a double check: the unlocked test skips the lock once the instance
     * exists, and the test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static DeviceIdHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceIdHelper.class) {
                if (instance == null) {
                    instance = new DeviceIdHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Cache of the resolved id; once it is non-empty, getDeviceId returns it without touching
     * files or settings.
     */
    private String deviceId;

    /**
     * Treats null, empty, or a string made only of '-' and '0' characters as no id. For example
     * "0-0-0" becomes "" after both replacements and is blank, while "a0-1" becomes "a1" and is
     * kept.
     */
    private boolean isBlankId(String id) {
        if (id == null || id.length() == 0) {
            return true;
        }
        if (id.contains("-")) {
            id = id.replace("-", "");
        }
        if (id.contains("0")) {
            id = id.replace("0", "");
        }
        if (id.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * On Android M and later the runtime check runs first. If it throws, control falls through to
     * the package-manager check, which is also the only check on older versions. An exception
     * there counts as not granted.
     */
    private boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return result == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            int result = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    context.getPackageName());
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first line of the internal id file, or "" when the file is missing or an
     * IOException occurs.
     */
    private String readIdFromInternal(Context context) {
        String id = "";
        try {
            String internalPath = context.getFilesDir().toString();
            File dir = new File(internalPath);
            File idFile = new File(dir, ".WhaleSDKDevice");
            if (!idFile.exists()) {
                Log.d("DeviceIdUtil", "1file not exists");
                return id;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(idFile)));
            // readLine gives null for an empty file, so callers can receive null; isBlankId treats
            // that as no id.
            id = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    /**
     * Same read as the internal one but against the external storage root, and it returns ""
     * without opening the file when the storage permission is not granted.
     */
    private String readIdFromExternal(Context context) {
        String id = "";
        if (!hasStoragePermission(context)) {
            return id;
        }
        try {
            String externalPath = Environment.getExternalStorageDirectory().toString();
            File dir = new File(externalPath);
            File idFile = new File(dir, ".WhaleSDKDevice");
            if (!idFile.exists()) {
                Log.d("DeviceIdUtil", "2file not exists");
                return id;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(idFile)));
            id = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    /**
     * Overwrites the internal id file with exactly the id string; mkdirs lets the write succeed
     * even if the files directory does not exist yet. IOExceptions are only printed, so a failed
     * write leaves the old file or none.
     */
    private void writeIdToInternal(Context context, String deviceId) {
        try {
            String internalPath = context.getFilesDir().toString();
            File dir = new File(internalPath);
            dir.mkdirs();
            File idFile = new File(dir, ".WhaleSDKDevice");
            FileOutputStream fileOutputStream = new FileOutputStream(idFile);
            Writer outputStream = new OutputStreamWriter(fileOutputStream);
            outputStream.write(deviceId);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when the storage permission is granted; otherwise the external copy is silently
     * left as it is.
     */
    private void writeIdToExternal(Context context, String deviceId) {
        if (!hasStoragePermission(context)) {
            return;
        }
        try {
            String externalPath = Environment.getExternalStorageDirectory().toString();
            File dir = new File(externalPath);
            dir.mkdirs();     //创建文件夹dir
            File idFile = new File(dir, ".WhaleSDKDevice");
            // If the external file already holds the same id on its first line, the rewrite is
            // skipped; any other content, including an empty file, is replaced. deviceId must be
            // non-null here because equals is called on it.
            if (idFile.exists()) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(idFile)));
                String id = bufferedReader.readLine();
                bufferedReader.close();
                if (deviceId.equals(id)) {
                    Log.d("DeviceIdUtil", "file exists");
                    return;
                }
            }
            FileOutputStream fileOutputStream = new FileOutputStream(idFile);
            Writer outputStream = new OutputStreamWriter(fileOutputStream);
            outputStream.write(deviceId);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example of the two-way restore: if the internal file is gone but the external file still
     * holds "abc", "abc" is returned and rewritten internally instead of a new id being made. An
     * id found internally is likewise mirrored outward.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceId(Context context, String oaId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = readIdFromInternal(context);
        if (!isBlankId(deviceId)) {
            // 兼容处理
            writeIdToExternal(context, deviceId);
            return deviceId;
        }
        deviceId = readIdFromExternal(context);
        if (!isBlankId(deviceId)) {
            writeIdToInternal(context, deviceId);
            return deviceId;
        }
        // oaId is tried before ANDROID_ID. A blank oaId falls through to the settings lookup, and
        // a failure there is printed and leaves deviceId as the blank oaId.
        deviceId = oaId;
        if (isBlankId(oaId)) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The random UUID is the last resort, so from here on deviceId is never blank. It is
        // persisted to both locations so later runs read it back instead of generating another.
        if (isBlankId(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        Log.d("DeviceIdUtil", "getDeviceId: deviceId = " + deviceId);
        if (!TextUtils.isEmpty(deviceId)) {
            writeIdToExternal(context, deviceId);
            writeIdToInternal(context, deviceId);
        } else {
            Log.w("DeviceIdUtil", "getDeviceId: id is empty");
            deviceId = "";
        }
        return deviceId;
    }
}
