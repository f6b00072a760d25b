/*
 * Checks the analytics SDK's delivery end to end under Robolectric. The first test starts the SDK
 * while no collector listens, waits for failed messages to pile up in the resend store, then
 * starts the collector. It expects the launch, device and statistics events to arrive, the store
 * to drain and the batch head to carry the app's identity. The second test gives the sender a
 * transport that always throws and checks that a failure is not retried at once, even with a full
 * batch of 50 stored.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.message.sender.ResendableMessageSender;
import app.model.SdkFactory;
import app.store.sqlite.ResendMessageStore;

import com.fenredor.gamemgr.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void initReportsLaunchDeviceAndStatisticsAndResendsOnceTheCollectorIsUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkFactory.getApi().init(context);

        // Same database name the SDK writes to, so count() sees the SDK's own failed rows.
        ResendMessageStore failed = new ResendMessageStore(context, "whalesdk_message_db");
        Host.until(() -> failed.count() > 0, 40_000);
        // Nothing may reach the collector before it is started.
        assertTrue(Collector.SERVER.getBatches().isEmpty());

        Collector.SERVER.startCollector();
        JSONObject first = Collector.await("bteventfirst", null);
        Collector.await("device.connect", null);
        JSONObject stats = Collector.await("custom.event", "btStatistics");
        assertTrue(stats.getJSONObject("eventBody").has("activityNumber"));
        assertTrue(first.has("msgId") && first.has("msgSeq") && first.has("timestamp"));
        // The store drains only once the resends succeed.
        Host.until(() -> failed.count() == 0, 20_000);

        JSONObject head = Collector.SERVER.getBatches().get(0).getJSONObject("head");
        assertEquals("gamemgr", head.getString("appId"));
        assertEquals("official", head.getString("channel"));
        assertEquals("gamemgr", head.getString("btAppId"));
        assertEquals("3.0.10", head.getString("sdkVersion"));
        assertEquals("com.fenredor.gamemgr", head.getString("packageName"));
        assertEquals("2.0", head.getString("msgVersion"));
        assertFalse(head.getString("deviceId").isEmpty());
        assertFalse(head.getString("network").isEmpty());
    }

    @Test
    public void aFailedResendWaitsForTheNextIntervalEvenWithAFullBatchStored() throws Exception {
        ResendMessageStore store = new ResendMessageStore(RuntimeEnvironment.getApplication(), "whalesdk_message_db");
        for (int i = 0; i < 50; i++) {
            store.save("{\"n\":" + i + "}");
        }
        AtomicInteger attempts = new AtomicInteger();
        new ResendableMessageSender(msg -> {
            attempts.incrementAndGet();
            throw new IllegalStateException("collector down");
        }, store).send("{\"n\":50}");
        // Waits for the send and one further attempt; the count must then stay at two for another
        // second, so the 50 stored rows trigger no immediate retry.
        Host.until(() -> attempts.get() >= 2);
        Thread.sleep(1000);
        assertEquals(2, attempts.get());
    }
}
