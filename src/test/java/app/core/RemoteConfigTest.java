package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.SdkFactory;

import com.fenredor.gamemgr.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void servedSwitchesAreStoredAndReportedAndServerTimeStampsMessages() throws Exception {
        long serverTime = System.currentTimeMillis() + 3_600_000L;
        Collector.SERVER.setSwitch("enable_bt", "1");
        Collector.SERVER.setSwitch("enable_gdt", "0");
        Collector.SERVER.setSwitch("enable_ocean", "1");
        Collector.SERVER.setSwitch("stime", serverTime);
        Collector.SERVER.startConfig();
        Collector.SERVER.startCollector();

        Context context = RuntimeEnvironment.getApplication();
        Map<String, Boolean> heard = new ConcurrentHashMap<>();
        RemoteConfig.getInstance().init(context, heard::put);
        Host.until(() -> heard.size() == 3);
        assertTrue(heard.get("enable_bt"));
        assertFalse(heard.get("enable_gdt"));
        assertTrue(heard.get("enable_ocean"));
        SharedPreferences prefs = context.getSharedPreferences("whalesdk", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("enable_ocean", false));
        assertFalse(prefs.getBoolean("enable_gdt", true));
        assertTrue(RemoteConfig.getInstance().isTimeSynced());

        SdkFactory.getApi().init(context);
        JSONObject connect = Collector.await("device.connect", null);
        assertEquals("bt_time_type_service", connect.getString("btTimeType"));
        long stamped = Long.parseLong(connect.getString("btCreateTimeStamp"));
        assertTrue(Math.abs(stamped - serverTime) < 60_000);
    }
}
